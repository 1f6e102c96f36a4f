/*
 * Runs CanvasActivity under Robolectric with the intents My Gallery gives it: a width, height and
 * dpi for a new canvas, or the name of a stored art. In place of the engine, the tests call the
 * activity's listener methods and the adapters directly. They then check the stored art list,
 * dialogs, wait overlay, orientation, ad banner and result codes. Back finishes with RESULT_OK and
 * the art's name. An engine error or an unknown art name ends the screen, and the error case
 * reports RESULT_CANCELED.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.jni.AlertBoxAdapter;
import jp.ne.cytemex.ibispaintx.app.jni.PurchaseManagerAdapter;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.network.BrowserActivity;
import jp.ne.cytemex.ibispaintx.app.purchase.PaymentItem;
import jp.ne.cytemex.ibispaintx.app.purchase.billing.BillingService;
import jp.ne.paintx.app.R;

/**
 * The canvas editor started with the intents My Gallery gives it; the tests take the engine's part
 * by calling the listener methods it calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasActivityTest {

    private static CanvasActivity start(Intent intent) {
        // setup() runs create, start and resume, so the canvas view exists when the test body
        // runs.
        return Robolectric.buildActivity(CanvasActivity.class, intent).setup().get();
    }

    private static Intent newCanvasIntent() {
        // An 800 by 600 canvas, with the dpi extra passed as a short.
        return new Intent(RuntimeEnvironment.getApplication(), CanvasActivity.class)
                .putExtra(CanvasActivity.INTENT_EXTRA_DATA_CANVAS_WIDTH, 800)
                .putExtra(CanvasActivity.INTENT_EXTRA_DATA_CANVAS_HEIGHT, 600)
                .putExtra(CanvasActivity.INTENT_EXTRA_DATA_CANVAS_DPI, (short) 350);
    }

    /** Back as the user presses it; the engine answers by reporting the tap. */
    private static void pressBack(CanvasActivity activity) {
        activity.onBackPressed();
        // Back is answered through tasks posted to the main looper. Running them lets the finish
        // and its result take effect before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newCanvasIsStoredUnderTheNextUntitledNameAndBackReturnsIt() {
        SharedConfigurations configurations = SharedConfigurations.getInstance();
        // The stored highest art number before the canvas starts. The new canvas must raise it.
        int maxArtNo = configurations.getMaxArtNo();

        CanvasActivity activity = start(newCanvasIntent());

        // The first number above the stored one whose vector file doesn't exist yet.
        assertTrue(configurations.getMaxArtNo() > maxArtNo);
        // The expected name is the untitled template with ###ART_NO### replaced by the new highest
        // number.
        String expected = activity.getString(R.string.canvas_untitled).replace("###ART_NO###", String.valueOf(configurations.getMaxArtNo()));
        List<ArtInformation> arts = configurations.getArtInfoArray();
        // The new art is appended at the end of the stored list, with the width from the intent.
        ArtInformation art = arts.get(arts.size() - 1);
        assertEquals(expected, art.getArtName());
        assertEquals(800, art.getWidth());

        long now = SystemClock.uptimeMillis();
        // A down at (10, 10) and an up 10 ms later at (20, 20). The canvas view must accept both.
        assertTrue(activity.canvasView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertTrue(activity.canvasView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 20, 20, 0)));

        pressBack(activity);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(expected, shadow.getResultIntent().getStringExtra(CanvasActivity.INTENT_EXTRA_DATA_ART_NAME));
    }

    @Test
    public void existingArtOpensByName() {
        // A 300 by 400 art appended to the store, so the canvas can open it by name.
        ArtInformation art = new ArtInformation();
        art.setArtName("Canvas Existing");
        art.setArtistName("");
        art.setStartDate(new Date());
        art.setLastEditDate(new Date());
        art.setWidth(300);
        art.setHeight(400);
        SharedConfigurations configurations = SharedConfigurations.getInstance();
        List<ArtInformation> arts = new ArrayList<>(configurations.getArtInfoArray());
        arts.add(art);
        configurations.setArtInfoArray(arts);

        CanvasActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), CanvasActivity.class)
                .putExtra(CanvasActivity.INTENT_EXTRA_DATA_ART_NAME, "Canvas Existing"));
        assertFalse(activity.isFinishing());
        // Opening a stored art adds no entry to the list.
        assertEquals(arts.size(), configurations.getArtInfoArray().size());

        pressBack(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Canvas Existing", shadowOf(activity).getResultIntent().getStringExtra(CanvasActivity.INTENT_EXTRA_DATA_ART_NAME));

        // A name the store doesn't hold closes the screen at once.
        CanvasActivity missing = Robolectric.buildActivity(CanvasActivity.class, new Intent(RuntimeEnvironment.getApplication(), CanvasActivity.class)
                .putExtra(CanvasActivity.INTENT_EXTRA_DATA_ART_NAME, "Canvas Missing")).create().get();
        assertTrue(missing.isFinishing());
    }

    @Test
    public void photoPickedWhenTheEngineAsksReachesTheEngineAndAnUnreadableOneShowsAnError() throws Exception {
        CanvasActivity activity = start(newCanvasIntent());
        activity.onCanvasViewCalledPhotoImagePicker(1f, 1f, 480f, 800f, 64);

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(256, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());

        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 100 by 50 PNG, which loads without an error dialog and leaves the canvas not
            // failed.
            Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.canvasView.isFailed());

        File broken = new File(activity.getCacheDir(), "broken.png");
        // Three bytes that are no image make the import fail.
        Files.write(broken.toPath(), new byte[] {1, 2, 3});
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message must begin with the error text before ###DETAIL###, and the placeholder must
        // have been replaced.
        String prefix = activity.getString(R.string.canvas_import_library_error).split("###DETAIL###")[0];
        assertTrue(message, message.startsWith(prefix));
        assertFalse(message.contains("###DETAIL###"));
    }

    @Test
    public void engineCallbacksDriveTheWaitOverlayProgressBarOrientationAndInteraction() {
        CanvasActivity activity = start(newCanvasIntent());
        // The engine hid the indicator once the canvas started, which enables back.
        assertFalse(activity.backNavigationDisabled);

        // While the wait indicator shows, the orientation is locked to portrait or landscape and
        // Back does not finish the screen.
        activity.onCanvasViewChangedWaitIndicatorVisible(true, 0);
        assertEquals(View.VISIBLE, activity.waitIndicatorContainer.getVisibility());
        assertTrue(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.onCanvasViewChangedProgressBarVisible(true);
        // 0.429 becomes progress 42, as the assertion expects for 42.9 out of 100.
        activity.onCanvasViewChangedProgressBarValue(0.429f, true);
        assertEquals(View.VISIBLE, activity.waitIndicatorProgressBar.getVisibility());
        assertEquals(42, activity.waitIndicatorProgressBar.getProgress());

        // Disabling user interaction turns the canvas view off, and enabling it turns the view
        // back on.
        activity.onCanvasViewNeedUserInteractionDisabled(true);
        assertFalse(activity.canvasView.isEnabled());
        activity.onCanvasViewNeedUserInteractionDisabled(false);
        assertTrue(activity.canvasView.isEnabled());

        // Hiding the indicator unlocks the orientation again.
        activity.onCanvasViewChangedWaitIndicatorVisible(false, 0);
        assertEquals(View.GONE, activity.waitIndicatorContainer.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // A rotation reaches the canvas view, which tells the engine.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The new orientation is passed on to the canvas view's orientation field.
        activity.onConfigurationChanged(landscape);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.canvasView.orientation);
    }

    @Test
    public void engineAlertBoxShowsAsADialogOverTheCanvas() {
        CanvasActivity activity = start(newCanvasIntent());
        // The second button label shows as the negative button. Pressing the positive button
        // closes the dialog and does not mark the canvas as failed.
        AlertBoxAdapter.showAlertBox(3, "Layer", "Rename the layer?", new String[] {"OK", "Cancel"}, new String[] {"Name"});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.canvasView.isFailed());
    }

    @Test
    public void engineErrorShowsItsDialogAndClosesTheCanvasCancelled() {
        CanvasActivity activity = start(newCanvasIntent());
        // A native exception marks the canvas as failed and shows an error dialog. Only the part
        // before %ls is compared, because the rest is filled in.
        activity.onCanvasViewThrowNativeException(0x1001000100000000L, "open failed", "detail");

        assertTrue(activity.canvasView.isFailed());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith(StringResource.getInstance().getText("Canvas_Error").split("%ls")[0]));
        // The neutral button closes the dialog, and the canvas then finishes with RESULT_CANCELED.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void urlFromTheCanvasOpensInTheInAppBrowser() {
        CanvasActivity activity = start(newCanvasIntent());
        // A URL the engine asks to open goes to BrowserActivity in its "URL" extra.
        activity.onCanvasViewNeedOpenUrl("http://localhost:18080/help.html");

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://localhost:18080/help.html", browser.getStringExtra("URL"));
    }

    @Test
    public void theEnginesRestoreRequestReachesThePurchaseManagerAndHidesTheAd() throws Exception {
        CanvasActivity activity = start(newCanvasIntent());
        // The engine reaches the adapter through the canvas view's field.
        Field field = CanvasGLView.class.getDeclaredField("purchaseManagerAdapter");
        field.setAccessible(true);
        PurchaseManagerAdapter adapter = (PurchaseManagerAdapter) field.get(activity.canvasView);
        int item = PaymentItem.REMOVE_ADVERTISEMENTS.getCode();
        assertFalse(adapter.isPurchased(item));

        // The remove-advertisements product is marked bought before the restore. The restore's
        // work runs on the main looper, so the test idles it, and the item then counts as
        // purchased with the banner hidden.
        BillingService.setBought("remove_advertisements", true);
        try {
            adapter.restorePurchases();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(adapter.isPurchased(item));
            assertEquals(View.GONE, activity.adBanner.getVisibility());
        } finally {
            // The bought flag and the stored purchase set are reset even when an assertion fails.
            BillingService.setBought("remove_advertisements", false);
            SharedConfigurations.getInstance().setUuidPurchaseDataSet(new HashSet<String>());
        }
    }

    @Test
    public void adBannerAboveTheCanvasReportsItsHeightAndHidesWhenAsked() {
        CanvasActivity activity = start(newCanvasIntent());
        assertEquals(View.VISIBLE, activity.adBanner.getVisibility());
        // Lays the banner out 75 pixels high, and the reported ad height follows it. After the
        // hide request the banner is gone and the height reported is 0.
        activity.adBanner.layout(0, 0, 480, 75);
        assertEquals(75f, activity.onCanvasViewNeedAdHeight(), 0f);
        activity.onCanvasViewNeedHideAd();
        assertEquals(View.GONE, activity.adBanner.getVisibility());
        assertEquals(0f, activity.onCanvasViewNeedAdHeight(), 0f);
    }
}
