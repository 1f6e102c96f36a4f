/*
 * Reports device facts to callers through static methods: build strings, OS and API level, locale,
 * a boot-time estimate, a CPU name read from /proc/cpuinfo, and the default display's size,
 * density, PPI and diagonal. Each display query fetches the default display anew from the
 * application context's WindowManager, so nothing is cached between calls. Width and height are
 * swapped when the configuration is landscape. The "real" size methods reach the full display
 * through reflection and, on any failure, fall back to the plain size methods with the same flags.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;

/**
 * このクラスはデバイスに関するユーティリティを提供します。
 */
public final class DeviceUtil {

	/**
	 * マシン名を取得します。
	 * @return		マシン名
	 */
	public static String getMachineName() {

		return Build.HARDWARE;
	}

	/**
	 * スクリーンの幅を取得します。
	 * @param oldFlags	未使用
	 * @return		スクリーンの幅
	 */
	public static int getScreenWidth(final int oldFlags) {

		final Context context = IbisPaintApplication.getInstance().getApplicationContext();
		final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);
		// In landscape, getSize gives the long side as x, so returning y reports the width as it
		// would be in portrait; for a 1920x1080 landscape display this returns 1080.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			return size.y;
		}

		return size.x;
	}

	/**
	 * スクリーンの高さを取得します。
	 * @param oldFlags	未使用
	 * @return		スクリーンの高さ
	 */
	public static int getScreenHeight(final int oldFlags) {

		final Context context = IbisPaintApplication.getInstance().getApplicationContext();
		final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);
		// Mirrors getScreenWidth: in landscape the x value is returned, so 1920x1080 landscape
		// gives 1920 as the height.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			return size.x;
		}

		return size.y;
	}

	/**
	 * スクリーンの密度を取得します(@1x=1.0を基本)。
	 * @param oldFlags	未使用
	 * @return		スクリーンの密度
	 */
	public static float getScreenScale(final int oldFlags) {

		final WindowManager wm = (WindowManager)IbisPaintApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		return displayMetrics.density;
	}

	/**
	 * スクリーンのPPIを取得します。
	 * @param oldFlags	未使用
	 * @return		スクリーンのPPI
	 */
	public static int getScreenPpi(final int oldFlags) {

		final WindowManager wm = (WindowManager)IbisPaintApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		// densityDpi is the bucketed density the system reports, so it can differ from the
		// measured xdpi and ydpi used by getScreenInchSize.
		return displayMetrics.densityDpi;
	}

	/**
	 * ディスプレイの対角線の長さ(インチ)を取得します。
	 * @param oldFlags	未使用
	 * @return インチ。取得に失敗した場合は-1
	 */
	@SuppressLint("NewApi")
	public static float getScreenInchSize(final int oldFlags) {

		final WindowManager windowManager = (WindowManager)IbisPaintApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		try {

			final DisplayMetrics metrics = new DisplayMetrics();
			int physicalWidth, physicalHeight;
			// API 17 and above use getRealSize and getRealMetrics, which measure the whole
			// display; older levels look up getRawWidth and getRawHeight by name, and any missing
			// method or failed invoke lands in the catch.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

				final Method getRealSize = Display.class.getMethod("getRealSize", new Class[] {Point.class});
				final Point p = new Point();
				getRealSize.invoke(display, p);
				physicalWidth = p.x;
				physicalHeight = p.y;

				final Method getRealMetrics = Display.class.getMethod("getRealMetrics", new Class[] {DisplayMetrics.class});
				getRealMetrics.invoke(display, metrics);
			} else {

				final Method getRawWidth = Display.class.getMethod("getRawWidth");
				final Method getRawHeight = Display.class.getMethod("getRawHeight");
				physicalWidth = (Integer)getRawWidth.invoke(display);
				physicalHeight = (Integer)getRawHeight.invoke(display);

				display.getMetrics(metrics);
			}
			// Pixels divided by dots per inch give inches on each axis, then Pythagoras gives the
			// diagonal; 1080 px at 480 xdpi is 2.25 in and 1920 px at 480 ydpi is 4.0 in, so
			// sqrt(5.0625 + 16) is about 4.59. No orientation swap is needed because the diagonal
			// is the same either way.
			final double diagonalSize = Math.sqrt(Math.pow((double)physicalWidth / metrics.xdpi, 2) + Math.pow((double)physicalHeight / metrics.ydpi, 2));

			return (float)diagonalSize;
		} catch (final Exception ex) {

			DebugLog.error("DeviceUtil", "Failed to invoke the method.", ex);
		}
		// Reached only after an exception, so -1 marks failure to the caller.
		return -1;
	}

	/**
	 * スクリーンの実際の幅を取得します。
	 * @param oldFlags	未使用
	 * @return	実際の幅
	 */
	public static int getScreenRealWidth(final int oldFlags) {

		final Context context = IbisPaintApplication.getInstance().getApplicationContext();
		final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		try {

			int physicalWidth;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

				final Method getRealSize = Display.class.getMethod("getRealSize", new Class[] {Point.class});
				final Point p = new Point();
				getRealSize.invoke(display, p);
				// Uses the same landscape swap as getScreenWidth, so both methods agree on which
				// axis counts as the width.
				if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

					physicalWidth = p.y;
				} else {

					physicalWidth = p.x;
				}
			} else {

				// On older APIs the raw method is chosen by orientation, so this variable holds
				// getRawHeight in landscape despite its name.
				final Method getRawWidth;
				if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

					getRawWidth = Display.class.getMethod("getRawHeight");
				} else {

					getRawWidth = Display.class.getMethod("getRawWidth");
				}
				physicalWidth = (Integer)getRawWidth.invoke(display);
			}

			return physicalWidth;
		} catch (final Exception ex) {

			DebugLog.error("DeviceUtil", "Failed to invoke the method.", ex);
			// Falls back to the application-area width, which can be smaller than the real width.
			return getScreenWidth(oldFlags);
		}
	}

	/**
	 * スクリーンの実際の高さを取得します。
	 * @param oldFlags	未使用
	 * @return	実際の高さ
	 */
	public static int getScreenRealHeight(final int oldFlags) {

		final Context context = IbisPaintApplication.getInstance().getApplicationContext();
		final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		try {

			int physicalHeight;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

				final Method getRealSize = Display.class.getMethod("getRealSize", new Class[] {Point.class});
				final Point p = new Point();
				getRealSize.invoke(display, p);
				if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

					physicalHeight = p.x;
				} else {

					physicalHeight = p.y;
				}
			} else {

				// The variable named getRawWidth holds getRawHeight in portrait and getRawWidth in
				// landscape.
				final Method getRawWidth;
				if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

					getRawWidth = Display.class.getMethod("getRawWidth");
				} else {

					getRawWidth = Display.class.getMethod("getRawHeight");
				}
				physicalHeight = (Integer)getRawWidth.invoke(display);
			}

			return physicalHeight;
		} catch (final Exception ex) {

			DebugLog.error("DeviceUtil", "Failed to invoke the method.", ex);
			// Falls back to the application-area height on any reflection failure.
			return getScreenHeight(oldFlags);
		}
	}

	/**
	 * デバイス名を取得します。
	 * @return デバイス名
	 */
	public static String getDeviceName() {

		final StringBuffer ret = new StringBuffer();
		// Result is the manufacturer and model joined by a single space.
		ret.append(Build.MANUFACTURER);
		ret.append(" ");
		ret.append(Build.MODEL);

		return ret.toString();
	}

	/**
	 * エミュレータを使用しているかどうかを取得します。
	 * @return	エミュレータを使用している場合はtrue, そうでない場合はfalse。
	 */
	public static boolean isEmulator() {

		// Both exact, case-sensitive matches are required; any other manufacturer or model string
		// gives false.
		return Build.MANUFACTURER.equals("unknown") && Build.MODEL.equals("sdk");
	}

	/**
	 * OSのバージョンを取得します。
	 * @return OS のバージョン
	 */
	public static String getOSVersion() {

		return Build.VERSION.RELEASE;
	}

	/**
	 * APIのバージョンを取得します。
	 * @return API のバージョン
	 */
	public static int getAPILevel() {

		return Build.VERSION.SDK_INT;
	}

	/**
	 * CPUのハードウェア情報を取得します。
	 * @return ハードウェア情報
	 */
	public static String getCpuHardwareName() {
		// Stays null only until one of the branches below assigns it, so the method never returns
		// null.
		String cpu_type = null;

		File cpuInfoFile = new File("/proc/cpuinfo");
		if (!cpuInfoFile.exists()) {
			// 情報が存在しない
			DebugLog.warn("DeviceUtil", "getCpuHardwareName: File[" + cpuInfoFile.getAbsolutePath() + "] doesn't exist.");

			// 空を返す
			cpu_type = "";
		} else {

			BufferedReader reader = null;
			String hardwareStr = null;
			String modelNameStr = null;

			try {

				// ファイルをオープン
				reader = new BufferedReader(new FileReader(cpuInfoFile));

				// Hardware行を検索
				String line;
				// Stops at the first Hardware line with a non-empty value, but keeps overwriting
				// modelNameStr, so the last non-empty model name read wins when several cores list
				// one.
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("Hardware")) {
						int index = line.indexOf(':');
						// Needs a colon that is not the final character, so a line like
						// "Hardware:" is skipped.
						if (index != -1 && (index + 1) < line.length()) {
							String name = line.substring(index + 1).trim();
							if (name.length() != 0) {
								hardwareStr = name;
								break;
							}
						}
					} else if(line.startsWith("model name")) {
						int index = line.indexOf(':');
						if(index != -1 && (index + 1) < line.length()) {
							String name = line.substring(index + 1).trim();
							if(name.length() != 0) {
								modelNameStr = name;
							}
						}
					}
				}

			} catch (IOException e) {
				// An IOException, including failure to open the file, drops any Hardware value so
				// that a model name read before the error can still be used.
				DebugLog.error("DeviceUtil", "getCpuHardwareName: I/O error occurred.", e);

				// 読み取れた分のmodel nameがあればそれを使う
				hardwareStr = null;

			} finally {

				// reader stays null when the FileReader constructor throws, so close is attempted
				// only for an opened file.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						DebugLog.warn("DeviceUtil", "getCpuHardwareName: close() failed.", e);

					}
				}
			}

			// 取得結果をチェック
			if(hardwareStr != null && hardwareStr.length() > 0) {
				cpu_type = hardwareStr;
			} else if(modelNameStr != null && modelNameStr.length() > 0) {
				cpu_type = modelNameStr;
			} else {

				// 空を返す
				cpu_type = "";
			}
		}

		return cpu_type;
	}

	/**
	 * 現在のロケールを取得します。
	 * @return 現在のロケール
	 */
	public static String getCurrentLocale() {

		final Locale locale = IbisPaintApplication.getInstance().getApplicationContext().getResources().getConfiguration().locale;
		// Builds a resource-qualifier style tag such as "en-rUS"; an empty country yields "en-r".
		final String ret = locale.getLanguage() + "-r" + locale.getCountry();

		return ret;
	}

	/**
	 * システムアップタイムを取得します。
	 * @return System.currentTimeMillis - SystemClock.elapsedRealtime
	 */
	public static long getSystemUpTime() {

		final long systemTime = System.currentTimeMillis();
		final long elapsedTime = SystemClock.elapsedRealtime();
		// Subtracting the time since boot from the wall clock gives the wall-clock moment of boot
		// in epoch milliseconds, not a duration; at 1,000,000,000,000 with 3,600,000 elapsed this
		// returns 999,996,400,000. The result moves if the user changes the clock.
		return systemTime - elapsedTime;
	}

	/**
	 * コンストラクタ。
	 */
	private DeviceUtil() {

		// Private, so the class is used only through its static methods.
		super();
	}

}
