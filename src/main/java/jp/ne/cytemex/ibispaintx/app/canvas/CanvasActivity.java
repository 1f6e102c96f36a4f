/*
 * Hosts the painting canvas screen. On creation it picks the artwork to open from saved state or
 * the launching intent, and makes a new untitled entry when no name is given. It then configures a
 * CanvasGLView with display metrics and the purchase and reward managers, and forwards each
 * lifecycle step to those managers, the ad banner and the canvas. The canvas reports back through
 * the CanvasViewEventListener methods, which post UI-thread tasks for the wait indicator, progress
 * bar, image picker, browser and banner. Artwork metadata lives in a shared configuration list
 * that is saved when a new art is added or the canvas sends updated fields. The backButtonTapped
 * flag, set once the canvas reports its back action, changes how pause and destroy release the
 * canvas.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import jp.ne.cytemex.ibispaintx.app.advertisement.AdBannerHolderView;
import jp.ne.cytemex.ibispaintx.app.advertisement.AdPublisher;
import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.purchase.PaymentItem;
import jp.ne.cytemex.ibispaintx.app.purchase.PurchaseListener;
import jp.ne.cytemex.ibispaintx.app.purchase.PurchaseManager;
import jp.ne.cytemex.ibispaintx.app.reward.RewardManager;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.ImageUtil;
import jp.ne.paintx.app.R;

public class CanvasActivity extends Activity implements CanvasViewEventListener, PurchaseListener {
    /**
     * These four keys name the intent extras and are reused as the keys in the saved-instance
     * Bundle, so onCreate can read either source the same way.
     */
    public static final String INTENT_EXTRA_DATA_ART_NAME = "ART_NAME";
    public static final String INTENT_EXTRA_DATA_CANVAS_WIDTH = "CANVAS_WIDTH";
    public static final String INTENT_EXTRA_DATA_CANVAS_HEIGHT = "CANVAS_HEIGHT";
    public static final String INTENT_EXTRA_DATA_CANVAS_DPI = "CANVAS_DPI";

    /**
     * Metadata of the artwork being edited; it stays null only when onCreate finished early. It is
     * either an element found in the shared list or a new entry that onCreate adds to it.
     */
    private ArtInformation artInfo = null;

    AdBannerHolderView adBanner = null;
    /**
     * adVisible tracks whether the banner is currently shown and starts true to match the banner's
     * initial layout; adEnabled is the canvas's own show/hide request. Both must allow ads, and
     * the ad-removal item must be unowned, for updateAdvertisement to show the banner.
     */
    private boolean adVisible = true;
    private boolean adEnabled = true;
    /**
     * Banner height reported to the canvas; onCanvasViewNeedAdHeight returns it only while
     * adVisible is true and returns 0 otherwise.
     */
    float adHeight = 0;

    private LinearLayout wrapper = null;

    FrameLayout canvasFrame = null;
    CanvasGLView canvasView = null;
    LinearLayout waitIndicatorContainer = null;
    ProgressBar waitIndicatorProgressBar = null;

    /**
     * Both managers are built in the field initialisers with this activity, before onCreate runs,
     * so every lifecycle method can reach them even if onCreate finishes early.
     */
    private PurchaseManager purchaseManager = new PurchaseManager(this);
    private RewardManager rewardManager = new RewardManager(this);

    /**
     * Set once by onCanvasViewBackButtonTapped and never cleared; it keeps a second back action
     * from posting another finish, and makes onPause use finishPause and onDestroy skip
     * finalizeCanvas.
     */
    private boolean backButtonTapped = false;

    /**
     * Largest bitmap edge the canvas accepts, taken from onCanvasViewCalledPhotoImagePicker; it
     * bounds imported images and survives recreation through the MAX_TEXTURE_SIZE key.
     */
    private int maxTextureSize = 0;

    /**
     * Starts true, so the hardware back button does nothing until this package-private field is
     * cleared elsewhere.
     */
    boolean backNavigationDisabled = true;

    Timer timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.debug("CanvasActivity", "onCreate");

        super.onCreate(savedInstanceState);
        Crashlytics.log("CanvasActivity.onCreate");

        ApplicationUtil.onActivityCreate(this, savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws when the
        // window decor has already been set up.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_canvas);
        ApplicationUtil.fixActivityScreenOrientation(this);

        // Without writable storage there is nowhere to keep the artwork, so the activity closes
        // before any manager, banner or view is set up; later callbacks then see null views.
        if (!ApplicationUtil.isStorageWritable()) {
            DebugLog.error("CanvasActivity", "Can't write to the storage.");
            finish();
            return;
        }

        this.purchaseManager.attachActivity(this);
        this.purchaseManager.setUpBilling(savedInstanceState);
        this.purchaseManager.loadPurchaseState();

        this.rewardManager.onActivityCreate(savedInstanceState, this.purchaseManager.hasPurchasedItems());
        this.rewardManager.loadReward();

        String artName = null;
        int canvasWidth = 0;
        int canvasHeight = 0;
        short canvasDpi = 0;
        // Saved state takes priority over the intent, so a recreated activity reopens the same
        // art. The dpi is not saved, so in this path canvasDpi stays 0.
        if (savedInstanceState != null) {
            artName = savedInstanceState.getString(INTENT_EXTRA_DATA_ART_NAME);
            canvasWidth = savedInstanceState.getInt(INTENT_EXTRA_DATA_CANVAS_WIDTH, 0);
            canvasHeight = savedInstanceState.getInt(INTENT_EXTRA_DATA_CANVAS_HEIGHT, 0);
            // -1 is the default for an absent key, which keeps the field's initial 0 unless a real
            // size was saved.
            int savedMaxTextureSize = savedInstanceState.getInt("MAX_TEXTURE_SIZE", -1);
            if (savedMaxTextureSize != -1) {
                this.maxTextureSize = savedMaxTextureSize;
            }
        }
        // A missing or empty saved name falls back to the intent extras, which hold the name, size
        // and dpi the launcher supplied.
        if (artName == null || artName.length() <= 0) {
            Intent intent = this.getIntent();
            artName = intent.getStringExtra(INTENT_EXTRA_DATA_ART_NAME);
            canvasWidth = intent.getIntExtra(INTENT_EXTRA_DATA_CANVAS_WIDTH, 0);
            canvasHeight = intent.getIntExtra(INTENT_EXTRA_DATA_CANVAS_HEIGHT, 0);
            canvasDpi = intent.getShortExtra(INTENT_EXTRA_DATA_CANVAS_DPI, (short)0);
        }

        // With a name, the art is looked up in the shared list. Without one, a fresh untitled name
        // is reserved and a new entry is built from the requested size, which needs width and
        // height above 0 or the result is null.
        boolean newArt = false;
        if (artName != null && artName.length() > 0) {
            this.artInfo = this.findArtInformationByName(artName);
        } else {
            artName = this.generateUntitledArtName();
            if (artName == null) {
                this.finish();
                return;
            }
            this.artInfo = this.createArtInformation(artName, canvasWidth, canvasHeight);
            newArt = true;
        }
        // Either a name that matches no stored art, or an invalid size for a new art, leaves
        // artInfo null and ends the activity.
        if (this.artInfo == null) {
            this.finish();
            return;
        }

        this.adBanner = (AdBannerHolderView)this.findViewById(R.id.canvas_advertisement);
        this.adBanner.createBanner(savedInstanceState);
        this.adBanner.setActivity(this);
        this.adBanner.addOnLayoutChangeListener(new LayoutChangeListener(this));
        this.updateAdvertisement();

        this.wrapper = (LinearLayout)this.findViewById(R.id.canvas_wrapper);
        // Turning off layout transitions makes the banner's show and hide resize the canvas area
        // at once instead of animating.
        this.wrapper.setLayoutTransition(null);

        this.canvasFrame = (FrameLayout)this.findViewById(R.id.canvas_frame);
        this.canvasFrame.setLayoutTransition(null);

        this.canvasView = (CanvasGLView)this.findViewById(R.id.canvas_gl_view);

        this.waitIndicatorContainer = (LinearLayout)this.findViewById(R.id.canvas_wait_indicator_container);
        this.waitIndicatorProgressBar = (ProgressBar)this.findViewById(R.id.canvas_wait_indicator_progress_bar);
        // The bar starts as an invisible 0..100 gauge; the canvas callbacks later change its
        // visibility, value and maximum.
        this.waitIndicatorProgressBar.setProgress(0);
        this.waitIndicatorProgressBar.setMax(100);
        this.waitIndicatorProgressBar.setVisibility(View.INVISIBLE);

        this.canvasView.create();
        this.canvasView.setWindow(this.getWindow());
        this.canvasView.setArtInformation(this.artInfo, newArt, canvasDpi, true);
        this.canvasView.setDisplayMode(CanvasMode.Edit);

        // getSize gives the usable display size in pixels, and density is the dp-to-pixel factor
        // (for example 2.0), both passed to the canvas before initializeCanvas.
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float displayScale = this.getResources().getDisplayMetrics().density;
        DebugLog.debug("CanvasActivity", "displayWidth=" + size.x + " displayHeight=" + size.y + " displayScale=" + displayScale);

        this.canvasView.setDisplaySize(size.x, size.y, displayScale);
        this.canvasView.setDrawScale(1.0f);
        this.canvasView.setCanvasSize(canvasWidth, canvasHeight);

        this.canvasView.setPurchaseManager(this.purchaseManager);
        this.canvasView.setRewardManager(this.rewardManager);
        this.canvasView.setViewFrameLayout(this.canvasFrame);

        this.canvasView.initializeCanvas();

        this.canvasView.setEventListener(this);

        // A new art is added only after the canvas initialised. The list is copied into a new
        // ArrayList, the entry appended, the list set back and the configuration saved.
        if (newArt) {
            SharedConfigurations sharedConfigurations = SharedConfigurations.migrateConfigurations();
            ArrayList<ArtInformation> artInfoArray = new ArrayList<>(sharedConfigurations.getArtInfoArray());
            artInfoArray.add(this.artInfo);
            sharedConfigurations.setArtInfoArray(artInfoArray);
            sharedConfigurations.save();
        }
    }

    /**
     * Reserves the next free untitled name by filling the "###ART_NO###" placeholder with
     * ascending numbers until no vector file with that name exists. Returns null when the gallery
     * path cannot be built.
     */
    private String generateUntitledArtName() {
        String untitledName = null;
        SharedConfigurations sharedConfigurations = SharedConfigurations.migrateConfigurations();
        String untitledFormat = this.getResources().getString(R.string.canvas_untitled);
        int maxArtNo = sharedConfigurations.getMaxArtNo();
        // Starts one past the stored counter: with maxArtNo 5 the first candidate is numbered 6.
        // If file 6 exists it tries 7, and on success stores 7 as the new maximum.
        for (int i = maxArtNo; i <= Integer.MAX_VALUE; i++) {
            String testName = untitledFormat.replace("###ART_NO###", String.valueOf(i + 1));
            String vectorPath = ApplicationUtil.getMyGalleryVectorFilePath(testName);
            if (vectorPath == null) {
                DebugLog.error("CanvasActivity", "Can't access to the storage.");
                break;
            }
            File vectorFile = new File(vectorPath);
            if (!vectorFile.exists()) {
                maxArtNo = i + 1;
                untitledName = testName;
                break;
            }
        }
        // The counter is saved only when a name was found, so a storage failure leaves it
        // unchanged.
        if (untitledName != null) {
            sharedConfigurations.setMaxArtNo(maxArtNo);
            sharedConfigurations.save();
        }
        return untitledName;
    }

    /**
     * Builds metadata for a new canvas, or returns null when the name is empty or either size is
     * not positive. The last artist name is reused when present.
     */
    private ArtInformation createArtInformation(String artName, int canvasWidth, int canvasHeight) {
        ArtInformation artInfo = null;
        if (artName != null && artName.length() > 0 && canvasWidth > 0 && canvasHeight > 0) {
            final SharedConfigurations sharedConfigurations = SharedConfigurations.migrateConfigurations();
            long now = System.currentTimeMillis();
            artInfo = new ArtInformation();
            int thumbnailWidth = 0;
            int thumbnailHeight = 0;
            artInfo.setArtName(artName);
            if (sharedConfigurations.getLastArtistName() != null && sharedConfigurations.getLastArtistName().length() > 0) {
                artInfo.setArtistName(sharedConfigurations.getLastArtistName());
            } else {
                artInfo.setArtistName("");
            }
            artInfo.setArtDirection(0);
            artInfo.setStartDate(new Date(now));
            artInfo.setLastEditDate(new Date(now));
            artInfo.setWidth(canvasWidth);
            artInfo.setHeight(canvasHeight);
            // The longer side gets the thumbnail maximum and the other side is scaled by integer
            // division, clamped to at least 1. If the maximum width were 256, a 2000x1000 canvas
            // gives 256x128 and a 10000x1 canvas gives 256x1. Square canvases take the height
            // branch.
            if (canvasWidth > canvasHeight) {
                thumbnailWidth = ApplicationUtil.getThumbnailImageMaxWidth();
                thumbnailHeight = Math.max(1, thumbnailWidth * canvasHeight / canvasWidth);
                artInfo.setThumbnailWidth(thumbnailWidth);
                artInfo.setThumbnailHeight(thumbnailHeight);
            } else {
                thumbnailHeight = ApplicationUtil.getThumbnailImageMaxHeight();
                thumbnailWidth = Math.max(1, thumbnailHeight * canvasWidth / canvasHeight);
                artInfo.setThumbnailWidth(thumbnailWidth);
                artInfo.setThumbnailHeight(thumbnailHeight);
            }
        }
        return artInfo;
    }

    /**
     * Linear search of the shared list by exact, case-sensitive name; the first match wins and
     * null means no match.
     */
    private ArtInformation findArtInformationByName(String artName) {
        ArtInformation artInfo = null;
        SharedConfigurations sharedConfigurations = SharedConfigurations.migrateConfigurations();
        for (ArtInformation otherInfo : sharedConfigurations.getArtInfoArray()) {
            if (artName.equals(otherInfo.getArtName())) {
                artInfo = otherInfo;
                break;
            }
        }
        return artInfo;
    }

    /**
     * When shown, the indicator is raised above the GL view, and the frame is laid out and redrawn
     * so the new child order takes effect. When hidden it is GONE and takes no space.
     */
    public void setWaitIndicatorVisibility(boolean visibility) {
        this.waitIndicatorContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
        if (visibility) {
            this.waitIndicatorContainer.bringToFront();
            this.canvasFrame.requestLayout();
            this.canvasFrame.invalidate();
        }
    }

    public void setWaitIndicatorProgressBarVisibility(boolean visibility) {
        this.waitIndicatorProgressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setWaitIndicatorProgressBarProgress(final int progress) {
        this.waitIndicatorProgressBar.setProgress(progress);
    }

    public void setWaitIndicatorProgressBarMax(final int max) {
        this.waitIndicatorProgressBar.setMax(max);
    }

    @Override
    protected void onStart() {
        DebugLog.debug("CanvasActivity", "onStart");

        super.onStart();
        Crashlytics.log("CanvasActivity.onStart");

        this.purchaseManager.onStartPurchase();

        this.rewardManager.onActivityStart();

        this.adBanner.startBanner();

        // Each lifecycle method follows the same order: call super, then the purchase manager, the
        // reward manager, the ad banner and finally the canvas view.
        this.canvasView.start();
    }

    @Override
    protected void onRestart() {
        DebugLog.debug("CanvasActivity", "onRestart");

        super.onRestart();
        Crashlytics.log("CanvasActivity.onRestart");

        // On restart the purchase manager is resumed and the canvas view is sent stop(), before
        // onStart later calls canvasView.start().
        this.purchaseManager.onResumePurchase();

        this.rewardManager.onActivityRestart();

        this.adBanner.restartBanner();

        this.canvasView.stop();
    }

    @Override
    protected void onResume() {
        DebugLog.debug("CanvasActivity", "onResume");

        super.onResume();
        Crashlytics.log("CanvasActivity.onResume");

        // Resuming refreshes purchases and re-runs updateAdvertisement, so an ad-removal item
        // bought while away hides the banner.
        this.purchaseManager.refreshPurchases();

        this.rewardManager.onActivityResume();

        this.adBanner.resumeBanner();
        this.updateAdvertisement();

        this.canvasView.resume();
    }

    @Override
    protected void onPause() {
        DebugLog.debug("CanvasActivity", "onPause");

        super.onPause();
        Crashlytics.log("CanvasActivity.onPause");

        this.purchaseManager.onPausePurchase();

        this.rewardManager.onActivityPause();

        this.adBanner.pauseBanner();

        // Once the canvas has reported its back action, finishPause is used instead of the normal
        // pause.
        if (this.backButtonTapped) {
            canvasView.finishPause();
        } else {
            canvasView.pause();
        }
    }

    @Override
    protected void onStop() {
        DebugLog.debug("CanvasActivity", "onStop");

        super.onStop();
        Crashlytics.log("CanvasActivity.onStop");

        this.purchaseManager.onStopPurchase();

        this.rewardManager.onActivityStop();

        this.adBanner.stopBanner();

        // The canvas releases its resources on every stop, and onStart calls start() to bring it
        // back.
        this.canvasView.release();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Crashlytics.log("CanvasActivity.onRestoreInstanceState");

        ApplicationUtil.onActivityRestoreInstanceState(this, savedInstanceState);

        // The managers restore their own state from the same Bundle that onSaveInstanceState
        // filled.
        this.purchaseManager.onCreateState(savedInstanceState);

        this.rewardManager.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Crashlytics.log("CanvasActivity.onSaveInstanceState");

        ApplicationUtil.onActivitySaveInstanceState(this, outState);

        // Name and size are saved under the intent-extra keys so onCreate's saved-state branch can
        // reopen the art. The texture size is saved only after the canvas supplied one.
        if (this.artInfo != null) {
            outState.putString(INTENT_EXTRA_DATA_ART_NAME, this.artInfo.getArtName());
            outState.putInt(INTENT_EXTRA_DATA_CANVAS_WIDTH, this.artInfo.getWidth());
            outState.putInt(INTENT_EXTRA_DATA_CANVAS_HEIGHT, this.artInfo.getHeight());
        }

        if (this.maxTextureSize != 0) {
            outState.putInt("MAX_TEXTURE_SIZE", this.maxTextureSize);
        }

        this.purchaseManager.onSaveState(outState);

        this.rewardManager.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        DebugLog.debug("CanvasActivity", "onDestroy");

        super.onDestroy();
        Crashlytics.log("CanvasActivity.onDestroy");

        this.purchaseManager.disposeBilling();
        this.purchaseManager.detachActivity(this);

        this.rewardManager.onActivityDestroy();

        // adBanner and canvasView stay null when onCreate returned early, hence the null checks.
        // References to the window and managers are cleared after destroy.
        if (this.adBanner != null) {
            this.adBanner.destroyBanner();
            this.adBanner.setActivity((Activity)null);
        }

        if (this.canvasView != null) {
            // finalizeCanvas is skipped when the back flow already ran, since onPause used
            // finishPause in that case.
            if (!this.backButtonTapped) {
                this.canvasView.finalizeCanvas();
            }
            this.canvasView.destroy();
            this.canvasView.setWindow(null);
            this.canvasView.setPurchaseManager(null);
            this.canvasView.setRewardManager(null);
            this.canvasView.setViewFrameLayout((FrameLayout)null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result for request code 256 goes to the image import. Otherwise the
        // purchase and then the reward manager are asked, and each returns true when it handled
        // the result; the empty branches end the chain. Anything left goes to super.
        if (requestCode == 256 && resultCode == Activity.RESULT_OK) {
            this.handleImportedImage(data);
        } else if (this.purchaseManager.handleActivityResult(requestCode, resultCode, data)) {
        } else if (this.rewardManager.onActivityResult(requestCode, resultCode, data)) {
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleImportedImage(Intent data) {
        // The decoded bitmap is limited to maxTextureSize in both directions. A 0 bound is passed
        // unchanged if the canvas never reported a size.
        final Point size = new Point(this.maxTextureSize, this.maxTextureSize);
        Bitmap bitmap = null;
        // An I/O failure shows the error text and an OutOfMemoryError shows the memory dialog. In
        // both cases bitmap stays null and nothing is imported.
        try {
            bitmap = ImageUtil.convertIntentToBitmap(data, this.getContentResolver(), size);
        } catch (IOException e) {
            this.showImportErrorDialog(e.getMessage());
        } catch (OutOfMemoryError oe) {
            this.showImportMemoryErrorDialog();
        }
        if (bitmap != null) {
            this.canvasView.importGalleryImage(bitmap);
            // The bitmap is recycled right after importGalleryImage returns, so the canvas must
            // not keep a reference to it.
            bitmap.recycle();
        }
    }

    private void showImportErrorDialog(final String detail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringResource.getInstance().getText("Error"));
        // "###DETAIL###" in the localized message is replaced by the exception text, or by the
        // "unknown" string when the text is null or empty.
        builder.setMessage(this.getString(R.string.canvas_import_library_error).replace("###DETAIL###", detail != null && detail.length() > 0 ? detail : this.getString(R.string.unknown)));
        builder.setNeutralButton(R.string.ok, new NoOpActivityClickListener(this));
        builder.show();
    }

    private void showImportMemoryErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringResource.getInstance().getText("Error"));
        builder.setMessage(StringResource.getInstance().getText("Canvas_Import_Library_Memory_Error"));
        builder.setNeutralButton(R.string.ok, new NoOpDialogClickListener(this));
        builder.show();
    }

    /**
     * Does nothing until both views exist. Shows the banner when the canvas allows ads and the
     * ad-removal item is not owned, and hides it otherwise.
     */
    protected void updateAdvertisement() {
        if (this.wrapper == null || this.adBanner == null) {
            return;
        }
        if (this.adEnabled && !this.purchaseManager.isPurchased(PaymentItem.REMOVE_ADVERTISEMENTS)) {
            // Visibility, the stored ad height and layout change only when the state flips. The
            // publisher, top placement and resume are applied on every call that shows ads.
            if (!this.adVisible) {
                this.adBanner.setVisibility(View.VISIBLE);
                this.adVisible = true;
                ApplicationUtil.setDefaultAdvertisementHeight();
                this.wrapper.requestLayout();
                this.wrapper.invalidate();
            }
            this.adBanner.setPublisher(AdBannerHolderView.getSecondaryPublisher());
            this.adBanner.setIsTop(true);
            this.adBanner.resumeBanner();
        } else {
            if (this.adVisible) {
                this.adBanner.setVisibility(View.GONE);
                this.adBanner.setPublisher(AdPublisher.None);
                this.adVisible = false;
                // A hidden banner sets the shared advertisement height to 0, so the canvas can use
                // the full height.
                ApplicationUtil.setAdvertisementHeight(0);
                this.wrapper.requestLayout();
                this.wrapper.invalidate();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while disabled or once the back flow has started. Otherwise the canvas
        // is told to terminate, and the activity finishes only after onCanvasViewBackButtonTapped
        // is called.
        if (this.backButtonTapped || this.backNavigationDisabled) return;
        this.canvasView.terminateCanvas(true);
    }

    @Override
    public void finish() {
        // A failed canvas returns RESULT_CANCELED. Otherwise the art name goes back with
        // RESULT_OK, and no result is set when artInfo is null. The slide animation runs after
        // super.finish().
        if (this.canvasView != null && this.canvasView.isFailed()) {
            this.setResult(Activity.RESULT_CANCELED);
        } else if (this.artInfo != null) {
            Intent intent = new Intent();
            intent.putExtra(INTENT_EXTRA_DATA_ART_NAME, this.artInfo.getArtName());
            this.setResult(Activity.RESULT_OK, intent);
        }

        super.finish();
        this.overridePendingTransition(R.anim.activity_slide_from_left, R.anim.activity_slide_to_right);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DebugLog.warn("CanvasActivity", "onLowMemory");
        this.canvasView.onMemoryWarning();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        DebugLog.warn("CanvasActivity", "onTrimMemory:" + level);
        // Only the levels below TRIM_MEMORY_UI_HIDDEN (the RUNNING_MODERATE, LOW and CRITICAL
        // levels, sent while the app is in the foreground) trigger a canvas memory warning.
        // Background levels are only logged.
        if (level < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Crashlytics.log("CanvasActivity.onTrimMemory: " + level);
            this.canvasView.onMemoryWarning();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.canvasView.updateConfiguration(newConfig);
    }

    @Override
    public void onCanvasViewBackButtonTapped(boolean immediately) {
        // Guards against more than one call, so FinishActivityTask is posted at most once.
        if (!this.backButtonTapped) {
            this.backButtonTapped = true;
            this.runOnUiThread(new FinishActivityTask(this));
        }
    }

    /**
     * Each listener callback posts its view work through runOnUiThread, so the views are touched
     * on the UI thread whichever thread the canvas calls from.
     */
    @Override
    public void onCanvasViewChangedWaitIndicatorVisible(final boolean isVisible, final double autoHideDuration) {
        DebugLog.debug("CanvasActivity", "onCanvasViewChangedWaitIndicatorVisible:" + isVisible);
        this.runOnUiThread(new SetWaitIndicatorVisibleTask(this, isVisible, autoHideDuration));
    }

    @Override
    public void onCanvasViewChangedProgressBarVisible(final boolean isVisible) {
        DebugLog.debug("CanvasActivity", "onCanvasViewChangedProgressBarVisible:" + isVisible);
        this.runOnUiThread(new SetProgressBarVisibleTask(this, isVisible));
    }

    @Override
    public void onCanvasViewChangedProgressBarValue(final float value, boolean animated) {
        DebugLog.debug("CanvasActivity", "onCanvasViewChangedProgressBarValue:" + value + "," + animated);
        this.runOnUiThread(new SetProgressTask(this, value));
    }

    @Override
    public void onCanvasViewCalledPhotoImagePicker(float drawScale, float defaultDrawScale, float displayWidth, float displayHeight, int maxTextureSize) {
        DebugLog.debug("CanvasActivity", "onCanvasViewCalledPhotoImagePicker:(" + drawScale + ", " + defaultDrawScale + ", " + displayWidth + ", " + displayHeight + ", " + maxTextureSize + ")");
        // The size is stored before the picker launches so that handleImportedImage can bound the
        // picked image when the result arrives.
        this.maxTextureSize = maxTextureSize;
        this.runOnUiThread(new PhotoImagePickerLauncher(this));
    }

    @Override
    public void onCanvasViewNeedUserInteractionDisabled(final boolean isDisabled) {
        DebugLog.debug("CanvasActivity", "onCanvasViewNeedUserInteractionDisabled:" + isDisabled);
        this.runOnUiThread(new SetInteractionDisabledTask(this, isDisabled));
    }

    @Override
    public void onCanvasViewNeedOpenUrl(String url) {
        DebugLog.debug("CanvasActivity", "onCanvasViewNeedOpenUrl:" + url);
        this.runOnUiThread(new BrowserLauncher(this, url));
    }

    @Override
    public void onCanvasViewNeedShowAd() {
        DebugLog.debug("CanvasActivity", "onCanvasViewNeedShowAd");
        // The flags are set on the calling thread right away, so onCanvasViewNeedAdVisibleState
        // reports the requested state even before the posted banner task runs.
        this.adVisible = true;
        this.adEnabled = true;
        this.runOnUiThread(new ShowAdBannerTask(this));
    }

    @Override
    public void onCanvasViewNeedHideAd() {
        DebugLog.debug("CanvasActivity", "onCanvasViewNeedHideAd");
        this.adVisible = false;
        this.adEnabled = false;
        this.runOnUiThread(new HideAdBannerTask(this));
    }

    @Override
    public boolean onCanvasViewNeedAdVisibleState() {
        DebugLog.debug("CanvasActivity", "onCanvasViewNeedAdVisibleState");
        return this.adVisible;
    }

    @Override
    public float onCanvasViewNeedAdHeight() {
        DebugLog.debug("CanvasActivity", "onCanvasViewNeedAdHeight");
        return this.adVisible ? this.adHeight : 0f;
    }

    /**
     * Replaces the current art's fields with the serialized record sent by the canvas, then saves
     * the shared configuration. Null or empty data, or a missing art, returns without saving.
     */
    @Override
    public void onCanvasViewSaveArtInfo(byte[] artInfoData) {
        DebugLog.debug("CanvasActivity", "onCanvasViewSaveArtInfo");

        DataInputStream in = null;

        if (artInfoData == null || artInfoData.length <= 0) {
            DebugLog.warn("CanvasActivity", "artInfoData is empty.");
            return;
        }
        if (this.artInfo == null) {
            DebugLog.warn("CanvasActivity", "artInformation is null.");
            return;
        }
        // artInfo.read consumes the record from a DataInputStream. An IOException is logged and
        // the configuration is still saved below with whatever fields were read.
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(artInfoData);
            in = new DataInputStream(inputStream);

            this.artInfo.read(in);
        } catch (IOException e) {
            DebugLog.error("CanvasActivity", "I/O error occurred.", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    DebugLog.info("CanvasActivity", "close() failed", e);
                }
            }
        }
        DebugLog.debug("CanvasActivity", this.artInfo.toString());

        SharedConfigurations sharedConfigurations = SharedConfigurations.migrateConfigurations();
        // The stored list is set back to itself and saved, so the configuration is written after
        // artInfo was updated in place.
        sharedConfigurations.setArtInfoArray(sharedConfigurations.getArtInfoArray());
        sharedConfigurations.save();
    }

    @Override
    public void onCanvasViewThrowNativeException(final long exceptionType, final String message, final String trace) {
        // A native error is wrapped as a NativeException and handed back to the canvas view to
        // handle.
        final NativeException exception = new NativeException(exceptionType, message, trace);
        this.canvasView.catchNativeException(exception);
    }

    @Override
    public void onPurchaseManagerNotifyAlreadyPurchasedPaymentItem(PaymentItem item) {
        // Of all the purchase callbacks, only the ad-removal item matters here: owning it, buying
        // it or restoring it re-runs updateAdvertisement to hide the banner.
        if (item == PaymentItem.REMOVE_ADVERTISEMENTS) {
            this.updateAdvertisement();
        }
    }

    @Override
    public void onPurchaseManagerSuccessPurchasePaymentItem(PaymentItem item) {
        if (item == PaymentItem.REMOVE_ADVERTISEMENTS) {
            this.updateAdvertisement();
        }
    }

    /**
     * Failed or cancelled purchases leave ownership unchanged, so the banner state stays as it is.
     */
    @Override
    public void onPurchaseManagerFailPurchasePaymentItem(PaymentItem item, String errorMessage) {
    }

    @Override
    public void onPurchaseManagerCancelPurchasePaymentItem(PaymentItem item) {
    }

    @Override
    public void onPurchaseManagerRestorePaymentItem(PaymentItem item) {
        if (item == PaymentItem.REMOVE_ADVERTISEMENTS) {
            this.updateAdvertisement();
        }
    }

    /**
     * Item information and purchase or restore completion are not shown on this screen, so these
     * callbacks do nothing.
     */
    @Override
    public void onPurchaseManagerSuccessGetPaymentItemInformation(PaymentItem item, String displayTitle, String displayDescription, String priceString, String priceCurrencyCode) {
    }

    @Override
    public void onPurchaseManagerFailGetPaymentItemInformation(PaymentItem item, String errorMessage) {
    }

    @Override
    public void onPurchaseManagerFinishPurchase() {
    }

    @Override
    public void onPurchaseManagerFinishRestorePurchase() {
    }

    @Override
    public void onPurchaseManagerFinishRestorePurchaseWithError(String errorMessage) {
    }

    @Override
    public void onPurchaseManagerCancelRestorePurchase() {

    }
}
