/*
 * Shows the user's locally stored artworks as a list and supplies the storage, menu and new-canvas
 * behavior that the base list screen asks for through overrides. The art list is held in the
 * shared configuration singleton: loadArtList reads it, saveArtList writes and saves it, and the
 * display mode is stored the same way. New canvases come from a size popup built from fixed pixel
 * sizes and paper sizes converted at a given dpi, and a preset appears only when its maximum
 * editable layer count is positive. A picked photo returns through onActivityResult, its pixels go
 * to native code, and then a canvas of the same size opens. A counter of open artworks temporarily
 * swaps a zoom display for table mode and restores it when the count returns to zero, while
 * downloads finishing in the singleton downloader refresh the list on the UI thread.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.configuration.a.ViewMode;
import jp.ne.cytemex.ibispaintx.app.jni.ArtVectorFileInformation;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.jni.NativeInvoker;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.network.VectorFileDownloadListener;
import jp.ne.cytemex.ibispaintx.app.network.VectorFileDownloader;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.ButtonStyle;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.DialogOption;
import jp.ne.cytemex.ibispaintx.app.util.FileUtil;
import jp.ne.cytemex.ibispaintx.app.util.ImageUtil;
import jp.ne.cytemex.ibispaintx.app.util.OptionDialog;
import jp.ne.cytemex.ibispaintx.app.util.TextReplacement;
import jp.ne.paintx.app.R;

/**
 * マイギャラリーアクティビティー。
 * マイギャラリーの画像を一覧表形式で見ることができる。
 *
 */
public class MyGalleryActivity extends ArtListActivity implements VectorFileDownloadListener {
	
	/**
	 * キャンバスサイズ選択ダイアログ。
	 */
	CanvasSizePopup canvasSizeDialog = null;
	
	/**
	 * Number of artworks opened and not yet counted down; onArtOpening increments it and
	 * updateZoomState decrements it, floored at zero, both under the instance lock.
	 */
	private int zoomDepth = 0;
	/**
	 * True while the zoom display has been replaced by table mode for an open artwork and still
	 * has to be restored once zoomDepth is back to zero.
	 */
	private boolean zoomTablePending = false;
	/**
	 * Set from outside through setReloadPending and consumed by onStart, so one request causes at
	 * most one refresh.
	 */
	private boolean reloadPending = false;
	
	/**
	 * 正方形サイズのキャンバスのサイズを取得する。
	 * @return 正方形サイズのキャンバスのサイズ。
	 */
	private static Point getSquareCanvasSize() {
		// Fixed 768x768 preset; showNewCanvasDialog skips it when it equals the SD or HD screen
		// canvas size.
		return new Point(768, 768);
	}
	/**
	 * x:yの比率で定義可能な最小サイズを取得する。
	 * @return x:yの比率で定義可能な最小サイズ。
	 */
	private static Point getUnitCanvasSize() {
		// Only x and y (1 and 1) are used, to fill the placeholders of the square preset's aspect
		// label.
		return new Point(1, 1);
	}
	/**
	 * 4:3の解像度を持つキャンバスのサイズを取得する。
	 * @param orientation 画面の向き。Configuration.ORIENTATION_LANDSCAPE: ランドスケープ、それ以外: ポートレート。
	 * @return 4:3の解像度を持つキャンバスのサイズ。
	 */
	private static Point get4by3CanvasSize(int orientation) {
		// Landscape gives 1024x768; any other orientation value, undefined included, gives
		// portrait 768x1024. The other orientation-dependent sizes below swap their values by the
		// same rule.
		return orientation == Configuration.ORIENTATION_LANDSCAPE ? new Point(1024, 768) : new Point(768, 1024);
	}
	/**
	 * 4:3のアスペクト比を取得する。
	 * @param orientation 画面の向き。Configuration.ORIENTATION_LANDSCAPE: ランドスケープ、それ以外: ポートレート。
	 * @return 4:3のアスペクト比。
	 */
	private static Point getAspectRatio4by3(int orientation) {
		// Supplies only the numbers for the label; the pixel size of the same preset comes from
		// get4by3CanvasSize.
		return orientation == Configuration.ORIENTATION_LANDSCAPE ? new Point(4, 3) : new Point(3, 4);
	}
	/**
	 * 16:9の解像度を持つキャンバスのサイズを取得する。
	 * @param orientation 画面の向き。Configuration.ORIENTATION_LANDSCAPE: ランドスケープ、それ以外: ポートレート。
	 * @return 16:9の解像度を持つキャンバスのサイズ。
	 */
	private static Point get16by9CanvasSize(int orientation) {
		return orientation == Configuration.ORIENTATION_LANDSCAPE ? new Point(1280, 720) : new Point(720, 1280);
	}
	/**
	 * 16:9のアスペクト比を取得する。
	 * @param orientation 画面の向き。Configuration.ORIENTATION_LANDSCAPE: ランドスケープ、それ以外: ポートレート。
	 * @return 16:9のアスペクト比。
	 */
	private static Point getAspectRatio16by9(int orientation) {
		// Label numbers for the 16:9 preset, swapped to 9:16 outside landscape to match
		// get16by9CanvasSize.
		return orientation == Configuration.ORIENTATION_LANDSCAPE ? new Point(16, 9) : new Point(9, 16);
	}
	/**
	 * 300dpiの国内レターサイズのキャンバスのサイズを取得する。
	 * @param orientation 画面の向き。Configuration.ORIENTATION_LANDSCAPE: ランドスケープ、それ以外: ポートレート。
	 * @return 300dpiの国内レターサイズのキャンバスのサイズ。
	 */
	private static Point getA4CanvasSize(int orientation) {
		// Same landscape swap as the other presets; showNewCanvasDialog labels this size with 300
		// dpi.
		return orientation == Configuration.ORIENTATION_LANDSCAPE ? new Point(1748, 1181) : new Point(1181, 1748);
	}
	/**
	 * These fixed presets ignore orientation. Unlike the square and ratio presets,
	 * showNewCanvasDialog does not compare them with the screen sizes, and it calls them again
	 * each time it needs x or y.
	 */
	private static Point getTwitterHeaderCanvasSize() {
		return new Point(1500, 500);
	}
	private static Point getLineStampCanvasSize() {
		return new Point(370, 320);
	}

	private static Point getComicoCanvasSize() {
		return new Point(690, 4096);
	}
	/**
	 * 指定した解像度を持つA4サイズのキャンバスのサイズを取得する。
	 * @param dpi 解像度(dpi)。
	 * @param orientation 画面の向き。Configuration.ORIENTATION_LANDSCAPE: ランドスケープ、それ以外: ポートレート。
	 * @return 指定した解像度を持つA4サイズのキャンバスのサイズ。
	 */
	private static Point getA4CanvasSizeAtDpi(int dpi, int orientation) {
		Point result;
		// A zero or negative dpi yields a 0x0 point instead of an exception.
		if(dpi <= 0) {
			result = new Point();
		}
		else{
			final float A4WidthInch = 8.267716f;	// 210mm
			final float A4HeightInch = 11.692914f;	// 297mm
			// At the 150 dpi used by showNewCanvasDialog: 8.267716 * 150 = 1240.16 rounds to 1240
			// and 11.692914 * 150 = 1753.94 rounds to 1754, so portrait is 1240x1754 and landscape
			// 1754x1240.
			int width = Math.round(A4WidthInch * dpi);
			int height = Math.round(A4HeightInch * dpi);
			result = (orientation == Configuration.ORIENTATION_LANDSCAPE ? new Point(height, width) : new Point(width, height));
		}
		return result;
	}
	/**
	 * 指定した解像度を持つB5サイズのキャンバスのサイズを取得する。
	 * @param dpi 解像度(dpi)。
	 * @param orientation 画面の向き。Configuration.ORIENTATION_LANDSCAPE: ランドスケープ、それ以外: ポートレート。
	 * @return 指定した解像度を持つB5サイズのキャンバスのサイズ。
	 */
	private static Point getB5CanvasSizeAtDpi(int dpi, int orientation) {
		Point result;
		if(dpi <= 0) {
			result = new Point();
		}
		else {
			// The country code is upper-cased with a fixed English locale so the comparison below
			// does not depend on the device language's case rules.
			String country = Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
			// Default 176x250 mm; at 150 dpi that is 26400 / 25.4 = 1039.37, rounding to 1039, by
			// 37500 / 25.4 = 1476.38, rounding to 1476 pixels.
			int b5WidthMM = 176, b5HeightMM = 250;
			// 日本・中国・台湾ではJIS B5のサイズを使用する。
			if("JP".equals(country) || "CN".equals(country) || "TW".equals(country)) {
				// The JIS size 182x257 mm gives 1075x1518 pixels at 150 dpi (1074.80 and 1517.72
				// rounded).
				b5WidthMM = 182;
				b5HeightMM = 257;
			}
			float b5WidthInch = b5WidthMM / 25.4f;
			float b5HeightInch = b5HeightMM / 25.4f;
			int width = Math.round(b5WidthInch * dpi);
			int height = Math.round(b5HeightInch * dpi);
			result = (orientation == Configuration.ORIENTATION_LANDSCAPE ? new Point(height, width) : new Point(width, height));
		}
		return result;
	}
	
	/**
	 * 初期化を行う。
	 */
	public MyGalleryActivity() {
		// Passes this screen's name string to the base list screen constructor.
		super("MyGalleryActivity");
	}
	
	/**
	 * アクティビティーの生成に呼び出される。
	 * 画像のダウンロードの進捗状況を受け取るように設定する。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The registration below is paired with removeListener in onDestroy. The downloader is a
		// process-wide singleton, so without the removal it would keep calling back a destroyed
		// screen.
		super.onCreate(savedInstanceState);
		
		// ダウンロードの進捗状況を受け取るように設定する。
		VectorFileDownloader.getInstance().addListener(this);
	}
	
	/**
	 * アクティビティーの終了に呼び出される。
	 * 画像のダウンロードの進捗状況を受け取らないように設定する。
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// ダウンロードの進捗状況を受け取らないように設定する。
		VectorFileDownloader.getInstance().removeListener(this);
	}
	
	/**
	 * アクティビティーの開始に呼び出される。
	 * 再読込が保留されていたらアートリストを再読込する。
	 */
	@Override
	public void onStart() {
		// Runs the base start first, so a pending refresh happens only after the base list screen
		// has started.
		super.onStart();
		
		// 再読込が保留されていたらアートリストを再読込する。
		if(reloadPending) {
			// The flag is cleared even when the list view is not available yet, so in that case
			// the pending reload is dropped rather than retried.
			reloadPending = false;
			if(getArtListView() != null) {
				refreshList();
			}
		}
	}
	
	/**
	 * アートリストの再読込が保留されていることを設定する。
	 * @param reloadPending アートリストの再読込が保留されているかどうか。
	 */
	public void setReloadPending(boolean reloadPending) {
		// Only stores the flag; nothing happens until the next onStart.
		this.reloadPending = reloadPending;
	}
	
	/**
	 * アクティビティーの実行結果を受け取る。
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
		
		// ネイティブライブラリーからオープンしたファイルを取得するアクティビティーからの戻りの場合の処理。
		if(REQUEST_CODE_OPEN_FILE == requestCode) {
			
			// This branch does not return. After the native file list is cleared, control goes on
			// to the picker check below, and the result still reaches the base class unless the
			// request code is 261.
			try {
				// ネイティブライブラリーのPhotoManagerのファイルリストをクリアする。
				clearPhotoManagerNative();
			} catch(NativeException e) {
				// A failure to clear is only logged and result handling continues.
				DebugLog.debug(MyGalleryActivity.class.getSimpleName(), "clearPhotoManager failed");
			}

		}

		// 画像選択からの戻りの場合の処理。
		if(261 == requestCode) {
			
			// 画像の選択に成功した場合の処理。
			if(Activity.RESULT_OK == resultCode) {
				// Decodes the picked image, hands it to native code and, on success, opens a
				// canvas of its size.
				importImageFromIntent(intent);
			}
			// それ以外の場合はキャンバスサイズを選択するダイアログを表示する。
			else {
				// Any non-OK result, a cancel included, reopens the canvas size popup.
				showNewCanvasDialog();
			}
		}
		// それ以外の場合は親のonActivityResultを呼び出す。
		else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
		
	}
	
	/**
	 * アートリストのタイプを呼び出す。
	 * @return アートリストのタイプ。
	 */
	@Override
	public ArtListViewMode getArtListType() {
		return ArtListViewMode.MyGallery;
	}
	
	/**
	 * アートリストの表示タイプを取得する。
	 * @return アートリストの表示タイプ。
	 */
	@Override
	public ViewMode getDisplayConfig() {
		// Read from the shared configuration on every call, so changes from setArtListViewMode,
		// including the temporary table switch while editing, are seen at once.
		return SharedConfigurations.getInstance().getArtListViewMode();
	}
	
	/**
	 * アートリストの表示タイプを設定する。
	 * @param viewMode アートリストの表示タイプ。
	 */
	@Override
	public void setArtListViewMode(ViewMode viewMode) {
		SharedConfigurations shared = SharedConfigurations.getInstance();
		shared.setArtListViewMode(viewMode);
		// save persists the mode; without it the change would exist only in memory.
		shared.save();
	}
	
	/**
	 * アートリストのタイトルのリソースIDを取得する。
	 * @return アートリストのタイトルのリソースID。
	 */
	@Override
	protected int getTitleResId() {
		return R.string.my_gallery_title;
	}
	
	/**
	 * 画像が存在しない場合に表示するテキストのリソースIDを取得する。
	 * @return 画像が存在しない場合に表示するテキストのリソースID。
	 */
	@Override
	protected int getEmptyMessageResId() {
		return R.string.my_gallery_no_art_message;
	}
	
	/**
	 * ArtInformationのリストを取得する。
	 * @return ArtInformationのリスト。
	 */
	@Override
	protected List<ArtInformation> loadArtList() {
		// Never returns null: a missing stored list becomes a new empty ArrayList.
		List<ArtInformation> artList = SharedConfigurations.getInstance().getArtInfoArray();
		if(artList == null) {
			artList = new ArrayList<ArtInformation>();
		}
		return artList;
	}
	
	/**
	 * ArtInformationのリストを設定する。
	 * @param artList ArtInformationのリスト。
	 */
	@Override
	protected void saveArtList(List<ArtInformation> artList) {
		// A null list is stored as an empty one, so passing null clears the saved gallery instead
		// of failing.
		if(artList == null) {
			artList = new ArrayList<ArtInformation>();
		}
		SharedConfigurations shared = SharedConfigurations.getInstance();
		shared.setArtInfoArray(artList);
		shared.save();
	}
	
	/**
	 * ArtInformationの選択が可能かどうかを判定する。
	 * @param hasArt ArtInformationの選択リストにアイテムが存在するかどうか。
	 * @param allowCreateArt ArtInformationを作成可能かどうか。
	 * @param allowEdit ArtInformationを編集可能かどうか。
	 * @return ArtInformationの選択が可能かどうか。true: 可能、false: 不可能。
	 */
	@Override
	protected boolean isListEnabled(boolean hasArt, boolean allowCreateArt, boolean allowEdit) {
		// A non-empty list is always enabled. With no items, internal-storage mode enables it only
		// when external storage is readable, while external-storage mode passes allowCreateArt
		// through unchanged.
		boolean result;
		// アイテムが存在する場合は選択可能。
		if(hasArt) {
			result = true;
		}
		// アイテムが存在しない場合の処理。
		else{
			// 外部ストレージを使用していない場合は外部ストレージが読み込み可能かどうかで判定する。
			if(!SharedConfigurations.getInstance().getUseExternalStorage()) {
				result = ApplicationUtil.isExternalStorageReadable();
			}
			// 外部ストレージを使用している場合は引数の値をそのまま返す。
			else{
				result = allowCreateArt;
			}
		}
		return result;
	}
	
	/**
	 * ArtInformationを比較するためのクラスを取得する。
	 * @return ArtInformationを比較するためのクラス。
	 */
	@Override
	protected Comparator<ArtInformation> getArtComparator() {
		// Sort order comes entirely from MyGalleryDateComparator, which is built with this
		// activity.
		return new MyGalleryDateComparator(this);
	}
	
	/**
	 * 指定されたArtInformationのUndoキャッシュファイルが存在するかどうかを取得する。
	 * @param art ArtInformation。
	 * @return 指定されたArtInformationのUndoキャッシュファイルが存在するかどうか。
	 */
	@Override
	protected boolean isUndoCacheExists(ArtInformation art) {
		// A null art or a NativeException both give false, so the art is treated as having no undo
		// cache.
		boolean result = false;
		if(art != null) {
			try {
				result = NativeInvoker.getInvoker().isArtUndoCacheFileExist(art.getArtName());
			} catch(NativeException e) {
				DebugLog.warning(logTag, "Couldn't check whether the undo cache file exists: ", e);
			}
		}
		return result;
	}
	
	/**
	 * アートの編集が可能かどうかを確認する。
	 * @param art ArtInformation。
	 * @param invoker NativeInvoker。
	 * @param commandType アートの編集を行うコマンドのタイプ。
	 * @param vectorFileInfo ArtVectorFileInformation
	 * @return アートの編集の可否の結果コード。0: 成功。その他: 失敗。
	 */
	@Override
	protected int checkStorageForEdit(ArtInformation art, NativeInvoker invoker, int commandType, ArtVectorFileInformation vectorFileInfo) {
		// Any null argument, or commandType -1, returns 1 without calling the base check. The
		// free-space test runs only when the base check returns 0. The required size is converted
		// from bytes to megabytes with one decimal for the message: 157286400 bytes / 1024 / 1024
		// = 150.0 replaces ###FREE_SIZE###, and the result becomes 1.
		int result;
		// 情報の取得に成功した場合の処理。
		if(art != null && invoker != null && commandType != -1 && vectorFileInfo != null) {
			// 親のメソッドを呼び出す。
			result = super.checkStorageForEdit(art, invoker, commandType, vectorFileInfo);
			// 成功した場合の処理。
			if(result == 0) {
				// 編集時に必要な空き容量を取得する。
				long freeSize = ApplicationUtil.getMinimumRequiredStorageFreeSpaceForEdit(vectorFileInfo.getSize(), vectorFileInfo.getLayerNum());
				// 空き容量が足りない場合の処理。
				if(freeSize > FileUtil.getStorageFreeSize()) {
					// エラーメッセージを表示する。
					showErrorMessage(getString(R.string.my_gallery_error_edit_strorage_full).replace("###FREE_SIZE###", String.format("%.1f", freeSize / 1024.0 / 1024.0)));
					// 空き容量が足りないことを記録する。
					result = 1;
				}
			}
		}
		// 情報の取得に失敗した場合の処理。
		else {
			// 編集不可能であることを設定する。
			result = 1;
		}
		return result;
	}
	
	/**
	 * アートに対する操作メニューを表示する。
	 * @param art ArtInformation。
	 */
	@Override
	protected void showItemMenu(ArtInformation art) {
		
		// 選択可能なメニューを表示する。
		OptionDialog optionDialog = new OptionDialog();
		
		// タイトルを設定する。
		optionDialog.setTitle(StringResource.getInstance().getText("PleaseSelect"));
		
		// ArtInformationが存在するかどうか。
		boolean hasArt = (art != null);
		
		// 外部ストレージを使用しているかどうかを取得する。
		boolean isSDCard = SharedConfigurations.getInstance().getUseExternalStorage();
		
		// ストレージに対して読み込み可能かどうかを取得する。
		boolean isStorageReadable = ApplicationUtil.isStorageReadable();
		
		// ストレージに対して書き込み可能かどうかを取得する。
		boolean isStorageWritable = ApplicationUtil.isStorageWritable();
		
		// 外部ストレージに対して読み込み可能かどうかを取得する。
		boolean isExternalStorageReadable = ApplicationUtil.isExternalStorageReadable();
		
		// 外部ストレージに対して書き込み可能かどうかを取得する。
		boolean isExternalStorageWritable = ApplicationUtil.isExternalStorageWritable();
		
		// データの削除が可能な場合の処理。
		if(isStorageWritable && canDeleteArt()) {
			// The delete entry needs only writable storage and canDeleteArt, not an art, so it can
			// appear when art is null. Its runnable is built with this activity alone.
			optionDialog.addOption(
				new DialogOption()
		        	.setTextResId(R.string.delete)
		        	.setStyle(ButtonStyle.redText)
					.setAction(new MyGalleryDeleteDialogRunnable(this))
			);
		}
		
		// ArtInformationが存在する場合の処理。
		if(hasArt) {
			// ストレージが書き込み可能な場合の処理。
			if(isStorageWritable) {
				// 複製するメニューを追加する。
				optionDialog.addOption(
				    new DialogOption()
				    	.setTextResId(R.string.my_gallery_duplicate_art)
				        .setAction(new MyGalleryDuplicateRunnable(this, art))
				);
			}
			// ストレージが読み込み可能かつ外部ストレージが書き込み可能な場合の処理。
			if(isStorageReadable && isExternalStorageWritable) {
				// PNG保存メニューを追加する。
				optionDialog.addOption(
					new DialogOption()
						.setText(StringResource.getInstance().getText("MyGallery_SavePng"))
						.setAction(new MyGallerySavePngRunnable(this, art))
				);
				// JPEG保存メニューを追加する。
				optionDialog.addOption(
					new DialogOption()
						.setText(StringResource.getInstance().getText("MyGallery_SaveJpeg"))
						.setAction(new MyGallerySaveJpegRunnable(this, art))
				);
			}
			// 動画ファイルが存在する場合の処理。
			String movieFilePath = ApplicationUtil.getMovieFilePath(art.getArtName());
			// The movie export entry requires the movie file to exist at this moment and external
			// storage to be writable; a null path hides it.
			if(movieFilePath != null && new File(movieFilePath).exists()) {
				// 外部ストレージが書き込み可能な場合の処理。
				if(isExternalStorageWritable) {
					// 動画のエクスポートメニューを追加する。
					optionDialog.addOption(
						new DialogOption()
						    .setTextResId(R.string.art_list_export_movie)
						    .setAction(new MyGalleryExportMovieRunnable(this, art))
					);
				}
			}
			// Android 4.1以上の場合の処理。
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// MOVエクスポートメニューを追加する。
				StringResource sr = StringResource.getInstance();
				// This entry depends only on the API level being 16 or higher, not on storage
				// state or on a movie file existing.
				optionDialog.addOption(
					new DialogOption()
						.setText(sr.getText("MyGallery_ExportMov"))
						.setAction(new MyGalleryShareMovieRunnable(this, art))
				);
			}
			// 外部ストレージを使用していない、かつ、ストレージが読み込み可能で外部ストレージが書き込み可能な場合の処理。
			if(!isSDCard && isStorageReadable && isExternalStorageWritable) {
				// 外部ストレージへ書き出すメニューを追加する。
				optionDialog.addOption(
				    new DialogOption()
				    	.setTextResId(R.string.my_gallery_export_art)
				    	.setAction(new MyGalleryExportArtRunnable(this, art))
				);
			}
			// The upload to Clip Studio.
			if(isStorageReadable) {
				// The upload entry requires only readable storage and hands the art to
				// ApplyItemModeRunnable with an upload action.
				optionDialog.addOption(
					new DialogOption()
						.setTextResId(R.string.my_gallery_upload_to_clip_studio)
						.setAction(new ApplyItemModeRunnable(this, art, ArtListAction.UploadToClipStudio))
				);
			}
		}
		
		// 外部ストレージを使用していない、かつ、ストレージが書き込み可能で外部ストレージが読み込み可能な場合の処理。
		if(!isSDCard && isStorageWritable && isExternalStorageReadable) {
			// インポートメニューを追加する。
			optionDialog.addOption(
				new DialogOption()
					.setTextResId(R.string.my_gallery_import_art)
					.setAction(new MyGalleryImportRunnable(this))
			);
		}
		
		// ストレージと外部ストレージの両方に書き込み可能な場合の処理。
		if(isStorageWritable && isExternalStorageWritable) {
			// When both storages are writable, exactly one switch entry appears, pointing away
			// from the storage currently in use.
			if (isSDCard) {
				// 内部ストレージへ切り替えるメニューを追加する。
				optionDialog.addOption(
					new DialogOption()
						.setTextResId(R.string.art_list_change_to_internal_storage)
						.setAction(new MyGalleryChangeToInternalStorageRunnable(this))
				);
			} else {
				// 外部ストレージへ切り替えるメニューを追加する。
				optionDialog.addOption(
					new DialogOption()
						.setTextResId(R.string.art_list_change_to_external_storage)
						.setAction(new MyGalleryChangeToExternalStorageRunnable(this))
				);
			}
		}
		
		// 外部ストレージを使用している、かつ、外部ストレージが読み込み可能な場合の処理。
		if(isSDCard && isExternalStorageReadable) {
			// 保存フォルダの場所を表示するメニューを追加する。
			optionDialog.addOption(
				new DialogOption()
					.setTextResId(R.string.art_list_display_storage_folder_path)
					.setAction(new MyGalleryStorageMessageRunnable(this))
			);
		} else if(!isSDCard && isExternalStorageReadable) {
			// インポートフォルダの場所を表示するメニューを追加する。
			optionDialog.addOption(
				new DialogOption()
					.setTextResId(R.string.art_list_display_import_folder_path)
					.setAction(new MyGalleryImportMessageRunnable(this))
			);
		}

		// 表示するメニューが存在する場合の処理。
		if(optionDialog.getOptionCount() > 0) {
			// キャンセルを追加する。
			optionDialog.addOption(
		    	new DialogOption()
		    		.setTextResId(R.string.cancel)
			);
			// メニュー中の表記を修正する。
			optionDialog.addReplacement(new TextReplacement("###TYPE###", ApplicationUtil.getInternalStorageTypeCapitalizeString())
				.addIds(R.string.art_list_change_to_internal_storage)
			);
			// ###TYPE### becomes the internal-storage word only in the switch-to-internal label,
			// and the external word in the switch-to-external, export and import labels. Cancel is
			// appended only when another entry exists, so with nothing to offer no dialog is shown
			// at all.
			optionDialog.addReplacement(new TextReplacement("###TYPE###", ApplicationUtil.getExternalStorageTypeCapitalizeString())
				.addIds(R.string.art_list_change_to_external_storage, R.string.my_gallery_export_art, R.string.my_gallery_import_art)
			);
			// ダイアログを表示する。
			optionDialog.show(this);
		}
	}
	
	/**
	 * アートの持つファイルを削除する。
	 * @param artName アートの名前。
	 */
	@Override
	protected void deleteArtFiles(String artName) {
		// アートの名前が有効な場合の処理。
		if(artName != null && artName.length() > 0) {
			// ストレージに書き込み不可能な場合の処理。
			if(!ApplicationUtil.isStorageWritable()) {
				// Returns before any deletion, so the base class deletion is skipped too.
				DebugLog.warning(MyGalleryActivity.class.getSimpleName(), "The storage is read only or unavailable.");
				return;
			}
			// 動画ファイルのパスを取得する。
			String filePath = ApplicationUtil.getMovieFilePath(artName);
			// A null path here, or for the old meta info, redo or temporary movie file below,
			// stops the method at that point. Every later file and the base deleteArtFiles are
			// then skipped.
			if(filePath == null) {
				DebugLog.warning(MyGalleryActivity.class.getSimpleName(), "Can't access to the storage.");
				return;
			}
			// 動画ファイルが存在する場合の処理。
			File file = new File(filePath);
			if(file.exists()) {
				// ファイルの削除を試みる。
				if(!file.delete()) {
					// A failed delete of one file is only logged and the method moves on to the
					// next file.
					DebugLog.warning(logTag, "Couldn't delete the movie file: " + filePath);
				}
			}
			// メタデータファイルのパスを取得する。
			filePath = ApplicationUtil.getTemporaryMetaInfoFileOldPath(artName);
			if(filePath == null) {
				DebugLog.warning(MyGalleryActivity.class.getSimpleName(), "Can't access to the storage.");
				return;
			}
			// メタデータが存在する場合の処理。
			file = new File(filePath);
			if(file.exists()) {
				// ファイルの削除を試みる。
				if(!file.delete()) {
					DebugLog.warning(logTag, "Couldn't delete the temporary meta info file old: " + filePath);
				}
			}
			// メタデータファイルのパスを取得する。
			filePath = ApplicationUtil.getTemporaryMetaInfoFilePath(artName, false);
			// メタデータが存在する場合の処理。
			file = new File(filePath);
			// The false and then true variants of getTemporaryMetaInfoFilePath are removed in
			// turn, each only if it exists.
			if(file.exists()) {
				// ファイルの削除を試みる。
				if(!file.delete()) {
					DebugLog.warning(logTag, "Couldn't delete the temporary meta info file: " + filePath);
				}
			}
			// メタデータの一時ファイルパスを取得する。
			filePath = ApplicationUtil.getTemporaryMetaInfoFilePath(artName, true);
			// メタデータの一時ファイルが存在する場合の処理。
			file = new File(filePath);
			if(file.exists()) {
				// ファイルの削除を試みる。
				if(!file.delete()) {
					DebugLog.warning(logTag, "Couldn't delete the temporary meta info temporary file: " + filePath);
				}
			}
			// Redoの記録ファイルのパスを取得する。
			filePath = ApplicationUtil.getRedoFilePath(artName);
			if(filePath == null) {
				DebugLog.warning(MyGalleryActivity.class.getSimpleName(), "Can't access to the storage.");
				return;
			}
			// Redoの記録ファイルが存在する場合の処理。
			file = new File(filePath);
			if(file.exists()) {
				// ファイルの削除を試みる。
				if(!file.delete()) {
					DebugLog.warning(logTag, "Couldn't delete the redo file: " + filePath);
				}
			}
			// A NativeException while removing the undo cache is logged and does not stop the
			// remaining steps.
			try {
				// アートのUndoキャッシュファイルを削除する。
				NativeInvoker.getInvoker().deleteArtUndoCacheFile(artName);
			} catch(NativeException e) {
				DebugLog.warning(logTag, "Couldn't delete the undo cache file: ", e);
			}
			// レイヤー画像ファイルの一覧を取得して削除する。
			for(String path : ApplicationUtil.enumerateLayerImageFile(artName, true, true)) {
				// Runs for each path from enumerateLayerImageFile(artName, true, true); missing
				// files are skipped and failed deletes are only logged.
				file = new File(path);
				if(file.exists()) {
					if(!file.delete()) {
						DebugLog.warning(logTag, "Couldn't delete the layer image file: " + path);
					}
				}
			}
			// 一時動画のパスを取得する。
			filePath = ApplicationUtil.getTemporaryMovieFilePath(artName);
			if(filePath == null) {
				DebugLog.warning(MyGalleryActivity.class.getSimpleName(), "Can't access to the storage.");
				return;
			}
			// 一時動画が存在する場合の処理。
			file = new File(filePath);
			if(file.exists()) {
				// ファイルの削除を試みる。
				if(!file.delete()) {
					DebugLog.warning(logTag, "Couldn't delete the temporary movie file: " + filePath);
				}
			}
			// アート情報のキャッシュフォルダーを取得する。
			filePath = ApplicationUtil.getArtCacheFolderPath(artName);
			// キャッシュフォルダーが存在する場合の処理。
			if(filePath != null) {
				// A null cache folder path is only logged and the method continues, unlike the
				// early returns above. File.delete removes a directory only when it is empty; a
				// false result is logged.
				file = new File(filePath);
				if(file.exists()) {
					// ファイルの削除を試みる。
					if(!file.delete()) {
						DebugLog.warning(logTag, "Couldn't delete the cache folder: " + filePath);
					}
				}
			}
			// フォルダを取得できなかった場合の処理。
			else{
				DebugLog.warning(logTag, "Couldn't get the path of the cache folder");
			}
			// アート情報の一時編集用フォルダーを取得する。
			filePath = ApplicationUtil.getArtEditingFolderPath(artName);
			// 一時編集ファイルが存在する場合の処理。
			if(filePath != null) {
				// Handled like the cache folder; after it, the base class removes whatever else it
				// owns for this art.
				file = new File(filePath);
				if(file.exists()) {
					// ファイルの削除を試みる。
					if(!file.delete()) {
						DebugLog.warning(logTag, "Couldn't delete the editing folder: " + filePath);
					}
				}
			}
			// フォルダを取得できなかった場合の処理。
			else{
				DebugLog.warning(logTag, "Couldn't get the path of the editing folder");
			}
			// 親のメソッドを呼び出す。
			super.deleteArtFiles(artName);
		}
	}
	
	/**
	 * 新しくキャンバスを作成するダイアログを表示する。
	 */
	@Override
	protected void showNewCanvasDialog()
	{
		// Closes and forgets any popup already shown, so canvasSizeDialog never refers to two
		// popups.
		dismissNewCanvasDialog();
		
		Resources resources = getResources();
		CanvasSizePopup dialog = new CanvasSizePopup();
		
		// タイトルを設定する。
		dialog.setTitle(StringResource.getInstance().getText("MyGallery_NewCanvas"));
		
		// 標準サイズ(SD)のキャンバスを追加する。
		int spWidth = ApplicationUtil.getScreenCanvasWidth(false);
		// The SD screen preset is always added, even when its layer count is not positive.
		int spHeight = ApplicationUtil.getScreenCanvasHeight(false);
		Point spSize = new Point(spWidth, spHeight);
		int spMaxLayerNum = ApplicationUtil.getMaxEditableArtLayerNum(spSize);
		dialog.addNormalItem(resources.getString(R.string.my_gallery_canvas_size_sd), spWidth, spHeight, 0, spMaxLayerNum, false);
		
		// 標準サイズ(HD)のキャンバスを追加する。
		int hpWidth = ApplicationUtil.getScreenCanvasWidth(true);
		int hpHeight = ApplicationUtil.getScreenCanvasHeight(true);
		Point hpSize = new Point(hpWidth, hpHeight);
		int hpMaxLayerNum = ApplicationUtil.getMaxEditableArtLayerNum(hpSize);
		// The HD preset appears only when at least one layer fits at that size.
		if(hpMaxLayerNum > 0) {
			dialog.addNormalItem(resources.getString(R.string.my_gallery_canvas_size_hd), hpWidth, hpHeight, 0, hpMaxLayerNum, false);
		}

		// The current Resources configuration decides whether the ratio and paper presets are
		// built in portrait or landscape.
		int orientation = resources.getConfiguration().orientation;
		
		// Label template whose placeholders are filled with the ratio numbers of each preset.
		final String CANVAS_ASPECT = resources.getString(R.string.my_gallery_canvas_size_aspect);
		final String CANVAS_ASPECT_WIDTH = "###ASPECT_WIDTH###";
		final String CANVAS_ASPECT_HEIGHT = "###ASPECT_HEIGHT###";
		
		// 正方形サイズのキャンバスを追加する。
		Point squareSize = getSquareCanvasSize();
		int squareMaxLayerNum = ApplicationUtil.getMaxEditableArtLayerNum(squareSize);
		// Point.equals compares x and y, so the square preset is dropped when it duplicates the SD
		// or HD size, or when no layer fits.
		boolean squareEnabled = !spSize.equals(squareSize) && !hpSize.equals(squareSize) && squareMaxLayerNum > 0;
		if(squareEnabled) {
			Point unitSize = getUnitCanvasSize();
			String squareText = CANVAS_ASPECT.replace(CANVAS_ASPECT_WIDTH, String.valueOf(unitSize.x)).replace(CANVAS_ASPECT_HEIGHT, String.valueOf(unitSize.y));
			dialog.addNormalItem(squareText, squareSize.x, squareSize.y, 0, squareMaxLayerNum, false);
		}
		
		// 4:3のキャンバスを追加する。
		Point fsWidthHeight = get4by3CanvasSize(orientation);
		int fsMaxLayerNum = ApplicationUtil.getMaxEditableArtLayerNum(fsWidthHeight);
		// If, for example, the SD screen canvas is 768x1024 in portrait, the 4:3 preset is also
		// 768x1024 and is left out.
		boolean fsEnabled = !spSize.equals(fsWidthHeight) && !hpSize.equals(fsWidthHeight) && fsMaxLayerNum > 0;
		if(fsEnabled) {
			Point unitSize = getAspectRatio4by3(orientation);
			// In landscape the width placeholder becomes 4 and the height placeholder 3; in
			// portrait they become 3 and 4.
			String aspectText = CANVAS_ASPECT.replace(CANVAS_ASPECT_WIDTH, String.valueOf(unitSize.x)).replace(CANVAS_ASPECT_HEIGHT, String.valueOf(unitSize.y));
			dialog.addNormalItem(aspectText, fsWidthHeight.x, fsWidthHeight.y, 0, fsMaxLayerNum, false);
		}
		
		// 16:9のキャンバスを追加する。
		Point wsWidthHeight = get16by9CanvasSize(orientation);
		int wsMaxLayerNum = ApplicationUtil.getMaxEditableArtLayerNum(wsWidthHeight);
		boolean wsEnabled = !spSize.equals(wsWidthHeight) && !hpSize.equals(wsWidthHeight) && wsMaxLayerNum > 0;
		if(wsEnabled) {
			Point unitSize = getAspectRatio16by9(orientation);
			String aspectText = CANVAS_ASPECT.replace(CANVAS_ASPECT_WIDTH, String.valueOf(unitSize.x)).replace(CANVAS_ASPECT_HEIGHT, String.valueOf(unitSize.y));
			dialog.addNormalItem(aspectText, wsWidthHeight.x, wsWidthHeight.y, 0, wsMaxLayerNum, false);
		}
		
		// 自由な大きさのキャンバスを追加する。(幅・高さは32〜4096の範囲に制限する。)
		dialog.addDynamicItem(32, Math.min(4096, ApplicationUtil.getMaxEditableArtSize().x), 32, Math.min(4096, ApplicationUtil.getMaxEditableArtSize().y),
			SharedConfigurations.getInstance().getFreeCanvasWidth(), SharedConfigurations.getInstance().getFreeCanvasHeight(), 999);
		
		// 区切りを追加する。
		dialog.addSeparator();
		// Photo import entry after the separator, followed by the fixed and paper presets.
		dialog.addImageItem();
		
		// Twitterヘッダーのキャンバスを追加する。
		int twMaxLayerNum = ApplicationUtil.getMaxEditableArtLayerNum(getTwitterHeaderCanvasSize());
		// Each fixed preset below is added only when its layer count is positive.
		if(twMaxLayerNum > 0) {
			dialog.addNormalItem(resources.getString(R.string.my_gallery_canvas_size_twitter_header), getTwitterHeaderCanvasSize().x, getTwitterHeaderCanvasSize().y, 0, twMaxLayerNum, false);
		}
		
		// LINEスタンプ一つ当たりサイズのキャンバスを追加する。
		int lineMaxLayerNum = ApplicationUtil.getMaxEditableArtLayerNum(getLineStampCanvasSize());
		if(lineMaxLayerNum > 0) {
			dialog.addNormalItem(resources.getString(R.string.my_gallery_canvas_size_line_stamp), getLineStampCanvasSize().x, getLineStampCanvasSize().y, 0, lineMaxLayerNum, false);
		}

		// comicoのキャンバスを追加する。
		int comicoLayerNum = ApplicationUtil.getMaxEditableArtLayerNum(getComicoCanvasSize());
		if(comicoLayerNum > 0) {
			dialog.addNormalItem(resources.getString(R.string.my_gallery_canvas_size_comico), getComicoCanvasSize().x, getComicoCanvasSize().y, 0, comicoLayerNum, false);
		}

		// 国内レターサイズのキャンバスを追加する。
		Point letterSize = getA4CanvasSize(orientation);
		int letterMaxLayerNum = ApplicationUtil.getMaxEditableArtLayerNum(letterSize);
		if(letterMaxLayerNum > 0) {
			// Paper presets pass their dpi (300 here, 150 below) as the fourth argument and true
			// as the last, while screen and ratio presets pass 0 and false.
			dialog.addNormalItem(resources.getString(R.string.my_gallery_canvas_size_letter_jp).replace("###DPI###", String.valueOf(300)), letterSize.x, letterSize.y, 300, letterMaxLayerNum, true);
		}
		// A4のキャンバスを追加する。
		Point a4Size = getA4CanvasSizeAtDpi(150, orientation);
		// At 150 dpi this is 1240x1754 in portrait, as traced in getA4CanvasSizeAtDpi.
		int a4MaxLayerNum = ApplicationUtil.getMaxEditableArtLayerNum(a4Size);
		if(a4MaxLayerNum > 0) {
			dialog.addNormalItem(resources.getString(R.string.my_gallery_canvas_size_a4).replace("###DPI###", String.valueOf(150)), a4Size.x, a4Size.y, 150, a4MaxLayerNum, true);
		}
		// B5のキャンバスを追加する。
		Point b5Size = getB5CanvasSizeAtDpi(150, orientation);
		// The size depends on the device locale's country: 1075x1518 or 1039x1476 in portrait at
		// 150 dpi.
		int b5MaxLayerNum = ApplicationUtil.getMaxEditableArtLayerNum(b5Size);
		if(b5MaxLayerNum > 0) {
			dialog.addNormalItem(resources.getString(R.string.my_gallery_canvas_size_b5).replace("###DPI###", String.valueOf(150)), b5Size.x, b5Size.y, 150, b5MaxLayerNum, true);
		}
		
		// リスナーを設定する。
		dialog.setSizeListener(new MyGallerySizeListener(this));
		// Each of the three listeners is given this activity.
		dialog.setCancelListener(new MyGalleryDismissListener(this));
		dialog.setPhotoListener(new MyGalleryPhotoListener(this));
		// ダイアログを表示する。
		dialog.show(this);
		
		// Stored only after show, so dismissNewCanvasDialog can close this popup later.
		canvasSizeDialog = dialog;
	}
	
	/**
	 * 画像を選択するアクティビティーからインテントを使用して画像を受け取る。
	 * @param intent インテント。
	 */
	private void importImageFromIntent(Intent intent) {
		Bitmap bitmap = null;
		try {
			// An IOException shows the import error with its message and an OutOfMemoryError shows
			// the memory dialog. Both leave bitmap null, so nothing further happens.
			bitmap = ImageUtil.convertIntentToBitmap(intent, getContentResolver());
		}
		// 何らかのエラーが発生した場合の処理。
		catch(IOException e) {
			showImportError(e.getMessage());
		}
		// メモリ不足の場合の処理。
		catch(OutOfMemoryError e) {
			showMemoryErrorDialog();
		}
		// Bitmapの取得に成功した場合の処理。
		if(bitmap != null) {
			// Bitmapをインポートし、成功した場合だけキャンバスを開く。
			// Width and height are read before recycle; the bitmap must not be used after recycle.
			if(importBitmap(bitmap)) {
				// The canvas opens only after the native import succeeds, using the bitmap's own
				// width and height and (short) 0.
				openNewCanvas(bitmap.getWidth(), bitmap.getHeight(), (short) 0);
			}
			// recycle runs whether or not the import succeeded.
			bitmap.recycle();
		}
	}
	
	/**
	 * Bitmapをインポートする。
	 * @param bitmap Bitmap。
	 * @return インポートに成功した場合はtrue。
	 */
	private boolean importBitmap(Bitmap bitmap) {
		// Bitmapが有効な場合の処理。
		if(bitmap != null) {
			// Bitmapの画像情報を配列に格納する。先頭2要素は幅と高さ。
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// A 100x50 bitmap gives 5000 pixels and an array of 5002 ints. getPixels writes from
			// index 2 with a stride equal to the width, one ARGB int per pixel, row after row.
			int size = width * height;
			int[] pixels = new int[size + 2];
			pixels[0] = width;
			pixels[1] = height;
			bitmap.getPixels(pixels, 2, width, 0, 0, width, height);
			try {
				// ネイティブライブラリーにBitmapのインポートを依頼する。
				importGalleryImageToManagerNative(pixels);
			} catch(NativeException e) {
				// The native failure is reported with a fixed message and false is returned, so
				// the caller opens no canvas.
				DebugLog.error(MyGalleryActivity.class.getSimpleName(), "A native exception occurred.", e);
				showImportError("Can't get the bitmap.");
				return false;
			}
		}
		// True only for a non-null bitmap whose native import did not throw.
		return bitmap != null;
	}
	
	/**
	 * メモリ容量が足りずにインポートに失敗した場合に表示するエラーダイアログを表示する。
	 */
	private void showMemoryErrorDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(StringResource.getInstance().getText("Error"));
		alert.setMessage(StringResource.getInstance().getText("Canvas_Import_Library_Memory_Error"));
		// The OK button uses a no-op listener, so the dialog only informs and changes nothing.
		alert.setNeutralButton(R.string.ok, new MyGalleryNoOpClickListener(this));
		alert.show();
	}
	
	/**
	 * 読み込み失敗時の処理を行う
	 * @param errorMessage エラーメッセージ
	 */
	private void showImportError(String errorMessage)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(StringResource.getInstance().getText("Error"));
		// A null or empty message is replaced by the localized unknown text before it fills
		// ###DETAIL###.
		alert.setMessage(getString(R.string.canvas_import_library_error).replace("###DETAIL###", 
			((errorMessage == null || errorMessage.length() <= 0) ? getString(R.string.unknown) : errorMessage)));
		alert.setNeutralButton(R.string.ok, new MyGalleryNoOpClickListener(this));
		
		alert.show();
	}
	
	/**
	 * 新しく作成するキャンバスのサイズを選択するダイアログを閉じる。
	 */
	@Override
	protected void dismissNewCanvasDialog() {
		// 新しく作成するキャンバスのサイズを選択するダイアログが開かれている場合は閉じる。
		if(canvasSizeDialog != null) {
			// Cleared after dismiss, so a second call does nothing.
			canvasSizeDialog.dismiss();
			canvasSizeDialog = null;
		}
	}
	
	/**
	 * ベクターファイルのフォルダーのパスを取得する。
	 * @return ベクターファイルのフォルダーのパス。
	 */
	@Override
	protected String getVectorFileFolderPath() {
    	return ApplicationUtil.getMyGalleryVectorFileFolderPath();
	}
	
	/**
	 * 動画ファイルのパスを取得する。
	 * @param artName アートの名前。
	 * @return 動画ファイルのパス。
	 */
	@Override
	protected String getMovieFilePath(String artName) {
		return ApplicationUtil.getMovieFilePath(artName);
	}
	
	/**
	 * アートのサムネイルファイルのパスを取得する。
	 * @param artName アートの名前。
	 * @return サムネイルファイルのパス。
	 */
	@Override
	public String getThumbnailPath(String artName) {
		return ApplicationUtil.getMyGalleryThumbnailPath(artName);
	}
	
	/**
	 * ベクターファイルのパスを取得する。
	 * @param artName アートの名前。
	 * @return ベクターファイルのパス。
	 */
	@Override
	public String getVectorFilePath(String artName) {
		return ApplicationUtil.getMyGalleryVectorFilePath(artName);
	}

	@Override
	public boolean isNetworkSyncEnabled() {
		// The gallery list never syncs over the network.
		return false;
	}

	@Override
	protected void onArtSelected(ArtInformation art, final ArtListAction onSelectedPost) {
		
		// In zoom mode, selecting an art first counts down the open-art counter with force before
		// the base handling runs.
		if(artListView.getCurrentMode() == ViewMode.Zoom) {
			updateZoomState(art, true);
		}
		
		super.onArtSelected(art, onSelectedPost);

	}

	@Override
	public void onArtOpening(ArtInformation art) {
		
		// zoomDepth++ == 0 tests the old value, so only an opening from zero can switch modes.
		// With the display in zoom, opening A moves the counter from 0 to 1, sets table mode and
		// marks it pending; opening B before A is counted down moves it to 2 without switching.
		synchronized(this) {
			
			// 最初のアートを開く時にズーム表示なら一時的に表形式に切り替える。
			if(zoomDepth++ == 0 && getDisplayConfig() == ViewMode.Zoom) {
				zoomTablePending = true;
				// setArtListViewMode saves the table mode into the shared configuration, so the
				// temporary mode is persisted until it is restored.
				setArtListViewMode(ViewMode.Table);
			}
			
		}
		
		super.onArtOpening(art);
		
	}
	
	@Override
	public void onArtClosing(ArtInformation art) {
		
		// Closing always counts down, whichever art is selected.
		updateZoomState(art, true);
		
		super.onArtClosing(art);

	}

	@Override
	public void onArtUnloaded(ArtInformation art) {
		
		// Unloading counts down only when the art is not the currently selected one, because force
		// is false.
		updateZoomState(art, false);
		
		super.onArtUnloaded(art);

	}

	/**
	 * A null art is ignored. After A was opened (counter 1, pending), onArtClosing(A) brings the
	 * counter to 0, restores zoom and clears pending. A later countdown stays at 0 thanks to
	 * Math.max and changes nothing while pending is false.
	 */
	private void updateZoomState(ArtInformation art, boolean force) {

		if(art == null) {
			return;
		}
		
		if(force || art != artListView.getSelectedArt()) {
			
			synchronized(this) {
				
				zoomDepth = Math.max(0, zoomDepth - 1);
				
				// 全てのアートが閉じられたらズーム表示に戻す。
				if(zoomDepth == 0 && zoomTablePending) {
					// Restored through setArtListViewMode, so the zoom mode is saved again.
					setArtListViewMode(ViewMode.Zoom);
					zoomTablePending = false;
				}
				
			}
			
		}
		
	}

	/**
	 * Name and progress updates are ignored by this screen.
	 */
	@Override
	public void onDownloadFileNameDecided(String url, String title) {
	}
	
	@Override
	public void onDownloadProgress(String url, String title,
			long bytes, long max) {
	}
	@Override
	public boolean onDownloadSuccess(String url, String filePath) {
		// Every finished download posts a list refresh to the UI thread and returns false, so
		// this screen stays registered. The other download callbacks do nothing.
		runOnUiThread(new MyGalleryRefreshRunnable(this));
		return false;
	}
	
	
	/**
	 * A failed download triggers no refresh and returns false, like the success handler.
	 */
	@Override
	public boolean onDownloadFailure(String url, String error) {
		return false;
	}
	
	/**
	 * PhotoManagerの画像ファイルリストをクリアする。
	 */
	private native void clearPhotoManagerNative() throws NativeException;
	
	/**
	 * ギャラリーにあるBitmapをインポートする。
	 * @param array 先頭2要素に幅と高さ、続けてピクセルを格納した配列。
	 */
	private native void importGalleryImageToManagerNative(int[] array) throws NativeException;
	
	@Override
	public void onDownloadStart(String url) {
	}
	
	/**
	 * Cancellation is ignored and answered with false, like failure.
	 */
	@Override
	public boolean onDownloadCancel(String url) {
		return false;
	}
	
}
