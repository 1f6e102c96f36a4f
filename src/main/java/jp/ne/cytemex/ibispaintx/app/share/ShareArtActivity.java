/*
 * Shows a share dialog for one published art: it can share the art to Twitter or Facebook through
 * AccountManager, or open the art's web page. onCreate checks the intent extras, sets the title
 * and configures the account manager, and each lifecycle callback is then forwarded to that
 * manager. A share button either starts a login, whose success callback retries the share on the
 * UI thread, or hands a finished message to the account manager. For Twitter, the local vector
 * files are searched for the one whose stored URL matches this art, and its device name and last
 * image become the tweet's text and preview. Login, tweet and post callbacks show or hide a wait
 * indicator that blocks all input, and a successful tweet or post closes the activity.
 */
package jp.ne.cytemex.ibispaintx.app.share;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.account.AccountManager;
import jp.ne.cytemex.ibispaintx.app.account.LoginDialogListener;
import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.dump.VectorFileFixLogReporter;
import jp.ne.cytemex.ibispaintx.app.jni.ArtMetaInformation;
import jp.ne.cytemex.ibispaintx.app.jni.ArtVectorFileInformation;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.jni.NativeInvoker;
import jp.ne.cytemex.ibispaintx.app.network.BrowserActivity;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.DeviceUtil;
import jp.ne.paintx.app.R;

/**
 * Share dialog for one published art, named by the ART_ID and ART_NAME extras. Lifecycle calls are
 * forwarded to accountManager, and all input is blocked while the wait indicator is shown.
 */
public class ShareArtActivity extends Activity implements LoginDialogListener {
	/**
	 * Built when the activity object is constructed, before onCreate, with this activity as both
	 * arguments. So it exists even when onCreate finishes early, and onDestroy still forwards to
	 * it although loadConfiguration was never called. It is package-visible because
	 * LayoutChangeListener reads it.
	 */
	AccountManager accountManager = new AccountManager(this, this);
	private String artId = null;
	private String artName = null;
	/**
	 * Stays null until onCreate looks it up, so showWaitIndicator and hideWaitIndicator must not
	 * run before that point.
	 */
	private FrameLayout waitIndicatorContainer = null;
	/**
	 * False while the wait indicator is visible; the dispatch overrides read it to swallow input.
	 * It is only written on the UI thread, because show and hide repost themselves there first.
	 */
	private boolean interactive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Crashlytics.log("ShareArtActivity.onCreate");

		ApplicationUtil.onActivityCreate(this, savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_art);

		RelativeLayout dialogView = (RelativeLayout)this.findViewById(R.id.dialog_share_art_wrapper);
		// Registered before the extras are checked, so it is also attached when the activity is
		// about to finish.
		dialogView.addOnLayoutChangeListener(new LayoutChangeListener(this));

		TextView titleView = (TextView)this.findViewById(R.id.dialog_share_art_title_text_view);
		this.waitIndicatorContainer = (FrameLayout)this.findViewById(R.id.dialog_share_art_wait_indicator_container);

		Intent intent = this.getIntent();
		this.artId = intent.getStringExtra("ART_ID");
		this.artName = intent.getStringExtra("ART_NAME");
		// Both extras must be non-null and non-empty. Otherwise the activity closes before the
		// title or the account manager is set up.
		if(this.artId == null || this.artId.length() <= 0
				|| this.artName == null || this.artName.length() <= 0) {
			DebugLog.warn("ShareArt", String.format("Can't get data from intent artId:%s artName:%s", this.artId, this.artName));
			this.finish();
			return;
		}

		// Every "###ART_NAME###" in the title resource is replaced; for an art named "Sunset", a
		// template "Published ###ART_NAME###" becomes "Published Sunset".
		titleView.setText(this.getString(R.string.remote_notification_publish_title).replace(
				"###ART_NAME###", this.artName));

		// The account manager is only configured once the extras are known to be valid.
		this.accountManager.enableAccessTokenLogging(savedInstanceState);
		this.accountManager.loadConfiguration();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Crashlytics.log("ShareArtActivity.onStart");

		this.accountManager.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		Crashlytics.log("ShareArtActivity.onRestart");

		this.accountManager.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Crashlytics.log("ShareArtActivity.onResume");

		this.accountManager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		Crashlytics.log("ShareArtActivity.onPause");

		this.accountManager.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		Crashlytics.log("ShareArtActivity.onStop");

		this.accountManager.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Crashlytics.log("ShareArtActivity.onDestroy");

		this.accountManager.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		Crashlytics.log("ShareArtActivity.onRestoreInstanceState");

		ApplicationUtil.onActivityRestoreInstanceState(this, savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Crashlytics.log("ShareArtActivity.onSaveInstanceState");

		ApplicationUtil.onActivitySaveInstanceState(this, outState);

		this.accountManager.saveSessionState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The account manager sees the result before the base class handles it.
		this.accountManager.handleActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		// Only levels below TRIM_MEMORY_UI_HIDDEN are logged, which are the TRIM_MEMORY_RUNNING_*
		// levels raised while the activity is still in use. Higher levels pass to the base class
		// without a log entry.
		if(level < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			Crashlytics.log("ShareArtActivity.onTrimMemory: " + level);
		}
	}

	public void onClickOpenWebsiteButton(View v) {
		Intent intent = new Intent(this, BrowserActivity.class);
		// The page URL is built from artId, the same value that shareToTwitter compares against
		// the URL stored in the vector files.
		intent.putExtra("URL", ApplicationUtil.getArtPageUrl(this.artId));
		this.startActivity(intent);

		this.overridePendingTransition(R.anim.activity_slide_from_bottom, R.anim.activity_no_animation);

		// Finishing closes the share dialog, so leaving the browser does not return to it.
		this.finish();
	}

	public void onClickTwitterShareButton(View v) {
		this.shareToTwitter();
	}

	void shareToTwitter() {
		// A refreshable account is treated like a missing one and sent to login.
		// onTwitterLoginSucceeded() calls back into this method once login reports back.
		if(this.accountManager.hasTwitterCredentials() == false || this.accountManager.isAccountRefreshable() != false) {
			this.accountManager.showTwitterLogin();
			return;
		}

		// The same URL serves two purposes: it selects the matching local vector file and it fills
		// ###ART_URL### in the tweet.
		String artUrl = ApplicationUtil.getArtPageUrl(this.artId);
		Bitmap previewImage = null;

		List<ArtInformation> infoArray = SharedConfigurations.getInstance().getArtInfoArray();
		ArtInformation artInfo = null;
		// Used as the device name only when no local vector file matches this art's URL.
		String deviceName = DeviceUtil.getDeviceName();
		// Only the first art whose vector file yields a result is used. If none matches, artInfo
		// keeps the last entry examined but previewImage stays null, so the rotation below is
		// skipped and the tweet carries no image.
		for(int i = 0, count = infoArray.size(); i < count; i++) {
			artInfo = infoArray.get(i);
			Object[] previewObjects = this.loadArtPreviewFromVectorFile(artInfo, artUrl);
			// A match can still bring a null bitmap when memory ran out after the device name was
			// read. In that case the file's device name is used and the tweet has no preview.
			if(previewObjects != null && previewObjects.length >= 2) {
				deviceName = (String)previewObjects[0];
				previewImage = (Bitmap)previewObjects[1];
				break;
			}
		}

		// Rotation happens only for a matched art with a non-zero direction. If
		// createRotatedBitmap runs out of memory, the unrotated preview is kept. On success the
		// original bitmap is recycled because the rotated copy replaces it.
		if(artInfo != null && previewImage != null && artInfo.getArtDirection() != 0) {
			Bitmap rotatedImage = null;
			try {
				rotatedImage = ApplicationUtil.createRotatedBitmap(previewImage, artInfo.getArtDirection());
			}
			catch(OutOfMemoryError ex) {
				DebugLog.error("ShareArt", "Can't rotate the image.", ex);
				rotatedImage = null;
			}
			if(rotatedImage != null) {
				previewImage.recycle();
				previewImage = rotatedImage;
			}
		}

		// String.replace substitutes every occurrence of each placeholder. The device name comes
		// from the matched vector file or from DeviceUtil.
		String shareMessage = this.getString(R.string.art_property_tweet_message)
				.replace("###DEVICE_NAME###", deviceName)
				.replace("###ART_NAME###", this.artName)
				.replace("###ART_URL###", artUrl);

		// previewImage may be null here; the message is passed along in either case.
		this.accountManager.showShareDialog(shareMessage, previewImage);
	}

	/**
	 * Returns {deviceName, previewImage} only when the vector file for this art opens, is
	 * undamaged or marked fixed, and stores exactly artUrl. Otherwise it returns null, except
	 * after the out-of-memory case handled below.
	 */
	private Object[] loadArtPreviewFromVectorFile(ArtInformation artInfo, String artUrl) {
		Bitmap previewImage = null;
		// Both arguments must be non-null: artInfo supplies the file name, and artUrl is later
		// compared with the stored URL by calling equals on it.
		if(artInfo == null || artUrl == null) {
			return null;
		}

		String vectorFilePath = ApplicationUtil.getMyGalleryVectorFilePath(artInfo.getArtName());
		if(vectorFilePath == null) {
			DebugLog.error("ShareArt", "Can't access to the storage.");
			return null;
		}

		// -1 means "not opened". The finally block checks it so that only a handle that really
		// opened gets closed.
		int vectorFile = -1;
		NativeInvoker nativeInvoker = null;
		String deviceName = null;
		try {
			nativeInvoker = NativeInvoker.getInvoker();
			vectorFile = nativeInvoker.openPaintVectorFile(vectorFilePath, artInfo, false);
			if(vectorFile == -1) {
				DebugLog.error("ShareArt", " Can't open the vector file:" + vectorFilePath);
				return null;
			}

			ArtVectorFileInformation vectorFileInfo = nativeInvoker.readPaintVectorFileInformation(vectorFile);
			if(vectorFileInfo == null) {
				DebugLog.error("ShareArt", "Can't read the information of the vector file:" + vectorFilePath);
				return null;
			}

			// A damaged file is still accepted when isFixed reports it was repaired.
			if(vectorFileInfo.isDamaged() != false && vectorFileInfo.isFixed() == false) {
				DebugLog.error("ShareArt", "The vector file is damaged:" + vectorFilePath);
				return null;
			}

			ArtMetaInformation metaInfo = nativeInvoker.readArtMetaInformationFromPaintVectorFile(vectorFile);
			if(metaInfo == null) {
				DebugLog.error("ShareArt", "Can't read the meta information from the vector file:" + vectorFilePath);
				return null;
			}

			// The equals call is made on artUrl, which is known to be non-null, so a null stored
			// URL simply counts as different.
			if(artUrl.equals(metaInfo.getArtUrl()) == false) {
				DebugLog.warn("ShareArt", "ArtUrl is different:" + metaInfo.getArtUrl());
				return null;
			}

			deviceName = nativeInvoker.readDeviceNameFromPaintVectorFile(vectorFile);
			// The device name is read before the image. An out-of-memory error while loading the
			// image therefore still leaves a name for the catch block to return.
			previewImage = nativeInvoker.readLastImageFromPaintVectorFile(vectorFile);

			return new Object[]{deviceName, previewImage};
		}
		catch(IOException ex) {
			DebugLog.error("ShareArt", "An I/O error occurred.", ex);
			return null;
		}
		catch(NativeException ex) {
			DebugLog.error("ShareArt", "A native exception occurred.", ex);
			// Only a non-empty detail message is sent to VectorFileFixLogReporter; null or empty
			// details are only logged.
			if(ex.getDetailMessage() != null && ex.getDetailMessage().length() > 0) {
				VectorFileFixLogReporter.getInstance().report(10, ex.getDetailMessage());
			}
			return null;
		}
		catch(OutOfMemoryError ex) {
			DebugLog.error("ShareArt", "An out of memory error occurred.", ex);
			// Returns the name with a null image when the name was read before memory ran out. If
			// nothing was read yet, it returns null.
			if(deviceName != null) {
				return new Object[]{deviceName, previewImage};
			}
			return null;
		}
		finally {
			// Runs on every exit path, including the early returns and the catches, once the file
			// is open. A failure to close is logged but not rethrown, so it cannot replace the
			// value already being returned.
			if(nativeInvoker != null && vectorFile != -1) {
				try {
					nativeInvoker.closePaintVectorFile(vectorFile);
				}
				catch(NativeException ex) {
					DebugLog.warn("ShareArt", "closePaintVectorFile() failed.", ex);
				}
			}
		}
	}

	public void onClickFacebookShareButton(View v) {
		this.shareToFacebook();
	}

	void shareToFacebook() {
		// Sharing requires both credentials and an unexpired token. Otherwise login starts, and
		// onFacebookLoginSucceeded() retries this method.
		if(this.accountManager.hasFacebookCredentials() != false && this.accountManager.isFacebookTokenExpired() == false) {
			// The Facebook share passes the art page as the link, the original image URL, the art
			// name as the title, a fixed description string and the service host name as the
			// caption.
			String artUrl = ApplicationUtil.getArtPageUrl(this.artId);
			String imageUrl = ApplicationUtil.getArtOriginalImageUrl(this.artId);
			String description = this.getString(R.string.dialog_facebook_share_description);
			String caption = ApplicationUtil.getServiceHostName();

			this.accountManager.shareToFacebook(artUrl, imageUrl, this.artName, description, caption);
		}
		else {
			this.accountManager.startFacebookLogin();
		}
	}

	public void onClickCloseButton(View v) {
		this.finish();
	}

	@Override public void onTwitterLoginStarted(String screenName) {
		// The indicator stays up until one of the Twitter login success, failure or cancel
		// callbacks hides it.
		this.showWaitIndicator();
	}
	/**
	 * The three YouTube authorization callbacks do nothing here.
	 */
	@Override public void onYoutubeAuthorizationSucceeded() {
	}
	@Override public void onYoutubeAuthorizationFailed() {
	}
	@Override public void onYoutubeAuthorizationStarted() {
	}
	@Override public void onFacebookLoginFailed() {
		this.hideWaitIndicator();
	}
	@Override public void onFacebookLoginCancelled() {
		this.hideWaitIndicator();
	}
	@Override public void onYoutubeAuthorizationCancelled() {
	}

	@Override public void onTwitterLoginSucceeded(String screenName) {
		this.hideWaitIndicator();
		// Login results arrive on a worker thread; the account is saved and the tweet dialog built
		// on the UI thread.
		this.runOnUiThread(new ShareAfterLoginTask(this, false));
	}
	@Override public void onTwitterLoginFailed(String screenName) {
		this.hideWaitIndicator();
	}
	@Override public void onTwitterLoginCancelled() {
		this.hideWaitIndicator();
	}

	@Override public void onFacebookLoginStarted() {
		this.showWaitIndicator();
	}
	@Override public void onFacebookLoginSucceeded() {
		this.hideWaitIndicator();

		// The same task is posted with true here and with false after a Twitter login.
		this.runOnUiThread(new ShareAfterLoginTask(this, true));
	}

	/**
	 * A completed link share closes the dialog, while onFacebookPostFailed only hides the
	 * indicator.
	 */
	@Override public void onFacebookPostSucceeded(String link, String picture, String name, String description, String caption) {
		this.hideWaitIndicator();
		this.finish();
	}
	@Override public void onFacebookPostFailed(String link, String picture, String name, String description, String caption, String errorMessage) {
		this.hideWaitIndicator();
	}

	@Override public void onTweetStarted(String accountId, String message, Bitmap image) {
		this.showWaitIndicator();
	}
	@Override public void onTweetSucceeded(String accountId, String message, Bitmap image) {
		this.hideWaitIndicator();
		// Only a successful tweet closes the dialog. A failed or cancelled tweet just hides the
		// indicator, so the user can try again.
		this.finish();
	}
	@Override public void onTweetFailed(String accountId, String message, Bitmap image, String errorMessage) {
		this.hideWaitIndicator();
	}
	@Override public void onTweetCancelled(String accountId, String message, Bitmap image) {
		this.hideWaitIndicator();
	}

	@Override public void onFacebookPostStarted(String link, String picture, String name, String description, String caption) {
		this.showWaitIndicator();
	}
	@Override public void onFacebookPostCancelled(String link, String picture, String name, String description, String caption) {
		this.hideWaitIndicator();
	}

	final void hideWaitIndicator() {
		// When called off the UI thread, it posts HideWaitIndicatorTask, which calls this method
		// again on the UI thread and reaches the code below. The view is therefore only touched on
		// the UI thread.
		if(ApplicationUtil.isUIThread() == false) {
			this.runOnUiThread(new HideWaitIndicatorTask(this));
			return;
		}
		// Input is re-enabled together with hiding the indicator, so the two always change
		// together.
		this.interactive = true;
		this.waitIndicatorContainer.setVisibility(View.GONE);
	}

	final void showWaitIndicator() {
		// Same repost pattern as hideWaitIndicator, using ShowWaitIndicatorTask.
		if(ApplicationUtil.isUIThread() == false) {
			this.runOnUiThread(new ShowWaitIndicatorTask(this));
			return;
		}
		this.interactive = false;
		this.waitIndicatorContainer.setVisibility(View.VISIBLE);
	}

	// Disables UI interaction while this activity is processing.
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		// Returning true marks the event as consumed, so no view receives it. The other dispatch
		// overrides below block keys, shortcuts, accessibility population, touches and trackball
		// input in the same way.
		if(this.interactive == false) {
			return true;
		}
		return super.dispatchGenericMotionEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event ) {
		if(this.interactive == false) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event ) {
		if(this.interactive == false) {
			return true;
		}
		return super.dispatchKeyShortcutEvent(event);
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		if(this.interactive == false) {
			// Accessibility population is also cut off while the indicator is shown, so no content
			// description is collected for it.
			return true;
		}
		return super.dispatchPopulateAccessibilityEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(this.interactive == false) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		if(this.interactive == false) {
			return true;
		}
		return super.dispatchTrackballEvent(ev);
	}
}
