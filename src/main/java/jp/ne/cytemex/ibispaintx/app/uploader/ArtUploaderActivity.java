package jp.ne.cytemex.ibispaintx.app.uploader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.canvas.CanvasGLView;
import jp.ne.cytemex.ibispaintx.app.canvas.CanvasMode;
import jp.ne.cytemex.ibispaintx.app.canvas.CanvasViewEventListener;
import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;
import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.dump.VectorFileFixLogReporter;
import jp.ne.cytemex.ibispaintx.app.jni.ArtMetaInformation;
import jp.ne.cytemex.ibispaintx.app.jni.ArtVectorFileInformation;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.jni.NativeInvoker;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.network.BrowserActivity;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

/**
 * The art uploader activity.
 */
public class ArtUploaderActivity extends Activity implements CanvasViewEventListener {
	public static final String INTENT_EXTRA_DATA_ART_NAME = "ART_NAME";
	public static final String INTENT_EXTRA_DATA_ART_WIDTH = "ART_WIDTH";
	public static final String INTENT_EXTRA_DATA_ART_HEIGHT = "ART_HEIGHT";
	public static final String INTENT_EXTRA_DATA_IS_SAVE_MODE = "SAVE_MODE";

	/**
	 * The art information.
	 */
	private ArtInformation artInfo = null;

	/**
	 * The layout wrapping the glView.
	 */
	FrameLayout wrapperLayout = null;

	/**
	 * The view to draw in the OpenGL ES.
	 */
	CanvasGLView glView = null;

	/**
	 * The wait indicator container.
	 */
	LinearLayout waitIndicatorContainer;

	/**
	 * The wait indicator bar.
	 */
	ProgressBar waitIndicatorBar;

	/**
	 * The width of the art.
	 */
	private int artWidth = 0;

	/**
	 * The height of the art.
	 */
	private int artHeight = 0;

	/**
	 * Represents whether the back button is pressed.
	 */
	private boolean backPressed = false;

	/**
	 * The wake lock.
	 */
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Represents whether the save mode.
	 */
	private boolean saveMode = false;

	/**
	 * Set when the activity closes on an error, so that finish() reports RESULT_CANCELED.
	 */
	private boolean errorExit = false;

	/**
	 * Called when the activity is starting.
	 * This initializes frame layout, title bar and other views.
	 * @param savedInstanceState The bundle data of the activity state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Crashlytics.log("ArtUploaderActivity.onCreate");
		ApplicationUtil.onActivityCreate(this, savedInstanceState);

		// Remove title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set view.
		setContentView(R.layout.activity_art_uploader);

		wrapperLayout = (FrameLayout) findViewById(R.id.art_uploader_wrapper);
		glView = (CanvasGLView) findViewById(R.id.art_uploader_gl_view);

		waitIndicatorContainer = (LinearLayout) findViewById(R.id.art_uploader_wait_indicator_container);
		waitIndicatorBar = (ProgressBar) findViewById(R.id.art_uploader_wait_indicator_progress_bar);
		waitIndicatorBar.setProgress(0);
		waitIndicatorBar.setMax(100);
		waitIndicatorBar.setVisibility(View.INVISIBLE);

		// Load information from the intent.
		Intent intent = this.getIntent();
		String artName = intent.getStringExtra(ArtUploaderActivity.INTENT_EXTRA_DATA_ART_NAME);
		this.artWidth = intent.getIntExtra(ArtUploaderActivity.INTENT_EXTRA_DATA_ART_WIDTH, -1);
		this.artHeight = intent.getIntExtra(ArtUploaderActivity.INTENT_EXTRA_DATA_ART_HEIGHT, -1);
		this.saveMode = intent.getBooleanExtra(ArtUploaderActivity.INTENT_EXTRA_DATA_IS_SAVE_MODE, false);
		// A null or empty name is treated as missing and leads to finish() below.
		if(artName != null && artName.length() > 0) {
			this.artInfo = this.findArtInfo(artName);
		}

		// Calling finish() inside onCreate makes Android go straight to onDestroy without onStart
		// or onResume. On that path wakeLock stays null.
		if(this.artInfo == null) {
			// Error
			this.errorExit = true;
			this.finish();
		}
		else {
			// Set the orientation of the activity.
			this.updateScreenOrientation();
			// Square art (width == height) counts as vertical, matching updateScreenOrientation.
			// When both size extras are missing they default to -1, so -1 <= -1 also picks
			// vertical.
			if(this.artWidth <= this.artHeight) {
				this.glView.setCurrentScreenOrientation(1);  // Vertical screen orientation.
			}
			else {
				this.glView.setCurrentScreenOrientation(2);  // Horizontal orientation.
			}

			// Create the wake lock.
			PowerManager powerManager = (PowerManager)this.getSystemService(POWER_SERVICE);
			// ON_AFTER_RELEASE keeps the screen on briefly after release. The lock is acquired in
			// onResume and released in onPause, so each resume/pause pair holds it once.
			this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ArtUploader");

			// On failure an error dialog is already showing. Returning here leaves glView
			// uncreated, and the dialog's OK closes the activity.
			if(!this.applyAccountInformation(this.artInfo)) {
				// Failed to update the uploader information.
				return ;
			}

			// Initialize an OpenGL ES view.
			this.glView.create();
			this.glView.setWindow(this.getWindow());
			this.glView.setArtInformation(this.artInfo, false, (short)0, true);
			this.glView.setDisplayMode(this.saveMode ? CanvasMode.Save : CanvasMode.Convert);

			Display display = this.getWindowManager().getDefaultDisplay();
			Point point = new Point();
			display.getSize(point);
			float displayScale = this.getResources().getDisplayMetrics().density;  // Get the display scale.

			// Update the display resolution.
			DebugLog.debug("ArtUploader", "displayWidth=" + point.x + " displayHeight=" + point.y + " displayScale=" + displayScale);
			// The size is in pixels and the scale is the density factor; for example 1080x1920 at
			// density 3.0.
			this.glView.setDisplaySize(point.x, point.y, displayScale);

			this.glView.setDrawScale(1.0f);
			// The canvas uses the art's own pixel size at a draw scale of 1.
			this.glView.setCanvasSize(this.artWidth, this.artHeight);

			this.glView.setViewFrameLayout(this.wrapperLayout);

			this.glView.initializeCanvas();
			this.glView.setEventListener(this);
		}
	}

	/**
	 * Finds the specified art information from the configurations.
	 * @param artName The name of the art to find.
	 * @return the art information. If the art information is not found, returns null.
	 */
	private ArtInformation findArtInfo(String artName) {
		// Returns the first entry whose name equals artName exactly, or null if none matches.
		// artName must not be null; onCreate checks this before calling.
		ArtInformation result = null;

		// Find the art information by name.
		SharedConfigurations config = SharedConfigurations.migrateConfigurations();
		List<ArtInformation> artInfoArray = config.getArtInfoArray();
		for(ArtInformation artInfo : artInfoArray) {
			if(artName.equals(artInfo.getArtName())) {
				result = artInfo;
				break;
			}
		}

		return result;
	}

	/**
	 * Updates the screen orientation to rotation or fixed, depending on the rects of the art.
	 */
	final void updateScreenOrientation() {
		// Square art locks to portrait. The SENSOR_ variants still allow the 180-degree flip
		// within the chosen orientation.
		if(this.artWidth <= this.artHeight) {
			// Fix the screen orientation to vertical.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

	}

	/**
	 * Updates the account information of the specified art.
	 * @param artInfo The art information to update.
	 * @return true if the account information was updated successfully, false if the update was failed.
	 */
	private boolean applyAccountInformation(ArtInformation artInfo) {
		// Opens the art's vector file and rejects it if it is damaged and not fixed. It then
		// replaces the artist account in its meta information with the current upload account and
		// writes it back. Every failure shows an error dialog whose OK button finishes with
		// RESULT_CANCELED, and returns false. If the upload service is neither Twitter nor
		// Facebook, the meta information is written back unchanged and the result is still true.
		boolean result = false;

		if(artInfo != null) {
			String fileName = ApplicationUtil.getMyGalleryVectorFilePath(artInfo.getArtName());
			if(fileName != null) {
				NativeInvoker invoker = null;
				// -1 marks "not opened", so the finally block closes only a handle that was
				// actually opened.
				int fileHandle = -1;
				try {
					invoker = NativeInvoker.getInvoker();

					// Open the art file.
					fileHandle = invoker.openPaintVectorFile(fileName, artInfo, false);
					if(fileHandle == -1) {
						DebugLog.error("ArtUploader", "[setAccountInformation] Can't open the vector file:" + fileName);
						this.showError("Can't open the vector file.", true);
					}
					else {
						// Read the information of the art vector.
						ArtVectorFileInformation vectorInfo = invoker.readPaintVectorFileInformation(fileHandle);
						if(vectorInfo == null) {
							// Failed to read the information of the vector file.
							DebugLog.error("ArtUploader", "[setAccountInformation] Can't read the information of the vector file:" + fileName);
							this.showError("Can't read the information of the vector file.", true);
						}
						else {
							// Check the vector file damaged or not.
							if(vectorInfo.isDamaged() && !vectorInfo.isFixed()) {
								DebugLog.error("ArtUploader", "[setAccountInformation] The vector file is damaged:" + fileName);
								this.showError(StringResource.getInstance().getText("VectorPlayer_Error_File_Damaged"), true);
							}
							else {
								// Read the meta information.
								ArtMetaInformation artMetaInfo = invoker.readArtMetaInformationFromPaintVectorFile(fileHandle);
								if(artMetaInfo == null) {
									// Failed to read the meta information.
									DebugLog.error("ArtUploader", "[setAccountInformation] Can't read the meta information from the vector file:" + fileName);
									this.showError("Can't read the meta information from the vector file.", true);
								}
								else {
									// Replace the account information.
									SharedConfigurations config = SharedConfigurations.migrateConfigurations();
									if(config.getUploadServiceId() == SnsService.Twitter) {
										artMetaInfo.setArtistAccountId(config.getTwitterId());
										artMetaInfo.setArtistAccountType(SnsService.Twitter);
										// Twitter goes through a display-name helper; the Facebook
										// account below is stored as returned by the
										// configuration.
										artMetaInfo.setArtistAccount(ApplicationUtil.getTwitterAccountDisplayName(null, config.getTwitterAccount()));
									}
									else if(config.getUploadServiceId() == SnsService.Facebook) {
										artMetaInfo.setArtistAccountId(config.getFacebookId());
										artMetaInfo.setArtistAccountType(SnsService.Facebook);
										artMetaInfo.setArtistAccount(config.getFacebookAccount());
									}
									invoker.writeArtMetaInformationToPaintVectorFile(fileHandle, artMetaInfo);

									result = true;
								}
							}
						}
					}
				}
				catch(IOException error) {
					DebugLog.error("ArtUploader", "An I/O error occurred.", error);
					this.showError(ApplicationUtil.createExceptionErrorMessage("I/O error: ", error), true);
				}
				catch(NativeException error) {
					DebugLog.error("ArtUploader", "A native exception occurred.", error);
					this.showError(ApplicationUtil.getErrorMessageFromNativeException(error), true);
					if(error.getDetailMessage() != null && error.getDetailMessage().length() > 0) {
						// Only a non-empty detail message is reported.
						VectorFileFixLogReporter.getInstance().report(10, error.getDetailMessage());
					}
				}
				finally {
					// A close failure is only logged and does not change the result.
					if(invoker != null && fileHandle != -1) {
						// Close the vector file.
						try {
							invoker.closePaintVectorFile(fileHandle);
						}
						catch(NativeException error) {
							DebugLog.warn("ArtUploader", "closePaintVectorFile() faile.", error);
						}
					}
				}
			}
			else {
				this.showError(ApplicationUtil.getStorageUnreadableMessage(), true);
			}
		}

		return result;
	}

	/**
	 * Displays an error message.
	 * @param message The detail message.
	 * @param canClose Set true if the error dialog can be closed.
	 */
	private void showError(String message, boolean canClose) {
		// The localized template must contain ###DETAIL###; the detail text is put in its place.
		this.showErrorDialog(StringResource.getInstance().getText("Uploading_Save_Account_Error").replace("###DETAIL###", message), canClose);
	}

	/**
	 * Displays an error dialog.
	 * @param message The detail message.
	 * @param canClose Set true if the error dialog can be closed.
	 */
	private void showErrorDialog(String message, final boolean canClose) {
		// Show alert dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringResource.getInstance().getText("Error"));
		builder.setMessage(message);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With canClose false, OK only closes the dialog and the activity stays open.
				// Every caller here passes true.
				if(canClose) {
					ArtUploaderActivity.this.errorExit = true;
					ArtUploaderActivity.this.finish();
				}
			}
		});

		builder.show();
	}

	/**
	 * Called when the activity is start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Crashlytics.log("ArtUploaderActivity.onStart");

		this.glView.start();
	}

	/**
	 * Called when the activity restarted.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Crashlytics.log("ArtUploaderActivity.onRestart");

		this.glView.stop();
	}

	/**
	 * Called when the activity is resuming.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Crashlytics.log("ArtUploaderActivity.onResume");

		this.glView.resume();

		if(this.wakeLock != null) {
			this.wakeLock.acquire();
		}
	}

	/**
	 * Called when the activity is pausing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Crashlytics.log("ArtUploaderActivity.onPause");

		if(this.backPressed) {
			this.glView.finishPause();
		}
		else {
			this.glView.pause();
		}

		if(this.wakeLock != null) {
			// Paired with acquire in onResume. The null check covers the path where onCreate
			// finished before creating the lock.
			this.wakeLock.release();
		}
	}

	/**
	 * Called when the activity is stopping.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Crashlytics.log("ArtUploaderActivity.onStop");

		this.glView.release();
	}

	/**
	 * Called when the activity is destroying.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Crashlytics.log("ArtUploaderActivity.onDestroy");

		if(this.glView != null) {
			// backPressed is set only in onCanvasViewBackButtonTapped, which then finishes the
			// activity. On that path the canvas is not finalized here.
			if(!this.backPressed) {
				// Destroy the canvas.
				this.glView.finalizeCanvas();
			}

			this.glView.destroy();
			this.glView.setWindow((Window)null);
			this.glView.setViewFrameLayout((FrameLayout)null);
		}
	}

	/**
	 * Called when the activity is restoring the state from the saved state.
	 * @param savedInstanceState The saved state data.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Crashlytics.log("ArtUploaderActivity.onRestoreInstanceState");
		ApplicationUtil.onActivityRestoreInstanceState(this, savedInstanceState);
	}

	/**
	 * Called to save the state in the bundle data.
	 * @param outState The bundle data to save the state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Crashlytics.log("ArtUploaderActivity.onSaveInstanceState");
		ApplicationUtil.onActivitySaveInstanceState(this, outState);
	}

	/**
	 * Called when the back button is pressed.
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so the back key does not finish the activity
		// directly. It only asks the canvas to terminate. Finishing happens in
		// onCanvasViewBackButtonTapped.
		if(!this.backPressed) {
			this.glView.terminateCanvas(false);
		}
	}

	/**
	 * Called when the activity is finishing.
	 */
	@Override
	public void finish() {
		// An error exit, a missing view or a failed canvas returns RESULT_CANCELED, whatever
		// saveMode is.
		if(this.errorExit || this.glView == null || this.glView.isFailed()) {
			this.setResult(RESULT_CANCELED);  // Set a error.
		}
		else {
			// Set the extra data.
			Intent intent = new Intent();
			if(this.artInfo != null) {
				intent.putExtra(ArtUploaderActivity.INTENT_EXTRA_DATA_ART_NAME, this.artInfo.getArtName());
			}
			intent.putExtra(ArtUploaderActivity.INTENT_EXTRA_DATA_IS_SAVE_MODE, this.saveMode);

			// SAVE_MODE is always put just above, so the extras are never null here and a working
			// canvas always returns RESULT_OK.
			if(intent.getExtras() != null) {
				this.setResult(RESULT_OK, intent);
			}
			else {
				this.setResult(RESULT_CANCELED);
			}
		}
		// overridePendingTransition only takes effect when called right after finish(), so keep
		// this order.
		super.finish();

		// Close the activity by page transition.
		this.overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_fade_out);
	}

	/**
	 * Called when the configuration is changed.
	 * @param newConfig The new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.glView.updateConfiguration(newConfig);
	}

	/**
	 * Called when the system asks to trim memory.
	 * @param level The level of the memory.
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only the levels below TRIM_MEMORY_UI_HIDDEN, sent while the app is still running, are
		// logged.
		if(level < TRIM_MEMORY_UI_HIDDEN) {
			Crashlytics.log("ArtUploaderActivity.onTrimMemory: " + level);
		}
	}

	/**
	 * Called when the back button is tapped.
	 * @param isTransitionAnimation Set true if the page transition animation is playing.
	 */
	@Override
	public void onCanvasViewBackButtonTapped(final boolean isTransitionAnimation) {
		if(!this.backPressed) {
			// Set before anything else, so a second tap neither registers the movie again nor
			// finishes twice.
			this.backPressed = true;

			if(this.artInfo != null && SharedConfigurations.migrateConfigurations().getUseExternalStorage()) {
				String fileName = ApplicationUtil.getMovieFilePath(this.artInfo.getArtName());
				if(fileName != null) {
					File file = new File(fileName);
					// A missing or zero-length movie file is not registered in the gallery.
					if(file.exists() && file.length() > 0) {
						ApplicationUtil.registerMediaFileToGallery(fileName, ApplicationUtil.getMovieFileMimeType());
					}
				}
				else {
					DebugLog.info("ArtUploader", "Can't access to the storage.");
				}
			}

			// Finish this activity on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArtUploaderActivity.this.finish();
				}
			});
		}
	}

	/**
	 * Called when the visibility of the wait indicator is changed.
	 * @param isVisible Set true if the wait indicator is visible.
	 * @param animationDuration The duration time of the page transition animation.
	 */
	@Override
	public void onCanvasViewChangedWaitIndicatorVisible(final boolean isVisible, double animationDuration) {
		// Update a view on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isVisible) {
					// The orientation stays fixed while the indicator is shown. Hiding it restores
					// the art-based orientation through updateScreenOrientation.
					ApplicationUtil.fixActivityScreenOrientation(ArtUploaderActivity.this);
					// Show the wait indicator.
					ArtUploaderActivity.this.waitIndicatorContainer.setVisibility(View.VISIBLE);
					ArtUploaderActivity.this.waitIndicatorContainer.bringToFront();
					// Update the layout.
					ArtUploaderActivity.this.wrapperLayout.requestLayout();
					ArtUploaderActivity.this.wrapperLayout.invalidate();
				}
				else {
					updateScreenOrientation();

					// Hide the wait indicator.
					ArtUploaderActivity.this.waitIndicatorContainer.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Called when the visibility of the progress bar is changed.
	 * @param isVisible Set true if the progress bar is visible.
	 */
	@Override
	public void onCanvasViewChangedProgressBarVisible(final boolean isVisible) {
		// Update a view on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isVisible) {
					ArtUploaderActivity.this.waitIndicatorBar.setVisibility(View.VISIBLE);
				}
				else {
					ArtUploaderActivity.this.waitIndicatorBar.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Called when the value of the progress bar is changed.
	 * @param rate Progressing rate.
	 * @param isVisible The visibility of the progress bar.
	 */
	@Override
	public void onCanvasViewChangedProgressBarValue(final float rate, boolean isVisible) {
		// Update a view on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The rate is scaled to the bar's 0..100 range and truncated, for example 0.375
				// becomes 37.
				ArtUploaderActivity.this.waitIndicatorBar.setProgress((int)(rate * 100.0f));
			}
		});
	}

	/**
	 * Called to call the image picker of the photo.
	 * @param frameX The X coordinate of the image frame.
	 * @param frameY The Y coordinate of the image frame.
	 * @param frameWidth The width of the image frame.
	 * @param frameHeight The height of the image frame.
	 * @param messageKey The key of the message to send.
	 */
	@Override
	public void onCanvasViewCalledPhotoImagePicker(final float frameX, final float frameY, final float frameWidth, final float frameHeight, final int messageKey) {
		// Not needed.
	}

	/**
	 * Called when to disable the user interaction.
	 * @param disabled Set true to disable the user interaction.
	 */
	@Override
	public void onCanvasViewNeedUserInteractionDisabled(final boolean disabled) {
		// Update a view on the UI thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ArtUploaderActivity.this.glView.setEnabled(!disabled);
			}
		});
	}

	/**
	 * Called when to open the URL.
	 * @param url The URL.
	 */
	@Override
	public void onCanvasViewNeedOpenUrl(final String url) {
		// Open the URL with the browser.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(ArtUploaderActivity.this, BrowserActivity.class);
				intent.putExtra("URL", url);
				ArtUploaderActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Called when the ad needs to be shown.
	 */
	@Override
	public void onCanvasViewNeedShowAd() {
		// Not needed.
	}

	/**
	 * Called when the ad needs to be hidden.
	 */
	@Override
	public void onCanvasViewNeedHideAd() {
		// Not needed.
	}

	/**
	 * Called when to the invoker needs to know the visible state of the ad.
	 * @return true if to show the ad, false if to hide the ad.
	 */
	@Override
	public boolean onCanvasViewNeedAdVisibleState() {
		return false;
	}

	/**
	 * Called when to the invoker needs to know the height of the ad view.
	 * @return the height of the ad view.
	 */
	@Override
	public float onCanvasViewNeedAdHeight() {
		return 0;
	}

	/**
	 * Called when the art information need to save.
	 * @param artInfoData The serialized art information data.
	 */
	@Override
	public void onCanvasViewSaveArtInfo(byte[] artInfoData) {
		// Null or empty data is ignored and nothing is saved.
		if(artInfoData == null || artInfoData.length <= 0) {
			DebugLog.info("ArtUploader", "artInfoData is empty.");
		}
		else {
			if(this.artInfo == null) {
				DebugLog.info("ArtUploader", "artInformation is null.");
			}
			else {
				DataInputStream dataInputStream = null;
				try {
					// Load the art info data.
					ByteArrayInputStream inputStream = new ByteArrayInputStream(artInfoData);
					dataInputStream = new DataInputStream(inputStream);
					// Reads into the existing artInfo object in place; no new instance is created.
					this.artInfo.read(dataInputStream);
				}
				catch(IOException error) {
					DebugLog.error("ArtUploader", "I/O error occurred.", error);
				}
				finally {
					if(dataInputStream != null) {
						try {
							dataInputStream.close();
						}
						catch(IOException error) {
							DebugLog.warn("ArtUploader", "close() failed", error);
						}
					}
				}

				// Save the art information.
				DebugLog.debug("ArtUploader", this.artInfo.toString());
				// This runs even when reading artInfoData failed above, because the IOException is
				// only logged. The configuration is saved either way.
				SharedConfigurations config = SharedConfigurations.migrateConfigurations();
				config.setArtInfoArray(config.getArtInfoArray());
				config.save();
			}
		}
	}

	/**
	 * Called when a native exception is thrown.
	 * @param nativeExceptionId The native exception information.
	 * @param nativeExceptionClassName The native exception class name.
	 * @param nativeExceptionDetail The native exception detailed message.
	 */
	@Override
	public void onCanvasViewThrowNativeException(long nativeExceptionId, String nativeExceptionClassName, String nativeExceptionDetail) {
		NativeException nativeException = new NativeException(nativeExceptionId, nativeExceptionClassName, nativeExceptionDetail);
		// The exception is handed to the view instead of being thrown on this thread.
		this.glView.catchNativeException(nativeException);
	}
}
