/*
 * Tests the purchase screen under Robolectric. openFromSettings clicks the settings screen's
 * remove-ads button, checks that the started intent targets PurchaseActivity, then builds that
 * activity from the intent and drains the main looper. The first test fetches the loaded page from
 * the service that ServiceStandIn runs and pulls the buy link out with a regex. It hands that link
 * to the WebView client twice, as a script result and as a navigation, and checks the error texts
 * in the evaluated script and in dialogs. The second test sends the client a load error and checks
 * the error frame and the reload button.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.ne.cytemex.ibispaintx.app.configuration.ConfigurationActivity;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.paintx.app.R;
import standin.ServiceStandIn;

/** The purchase screen, opened from the settings screen's remove-ads entry. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    /**
     * Looks up localized text by key, so each expected string comes from the same resource the
     * screens use.
     */
    private static String text(String key) {
        return StringResource.getInstance().getText(key);
    }

    /**
     * Reads the message of the most recently shown alert dialog, so each call must come after the
     * step that opens that dialog.
     */
    private static String lastDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Opens the screen the way a user does, so the intent comes from the settings screen rather
     * than being built by the test.
     */
    private static PurchaseActivity openFromSettings() {
        ConfigurationActivity settings = Robolectric.buildActivity(ConfigurationActivity.class, new Intent()).setup().get();
        settings.findViewById(R.id.configuration_addon_remove_advertisement_button).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), intent.getComponent().getClassName());
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        // Runs anything posted to the main looper during setup before the caller inspects the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void thePageOffersTheItemButThePurchaseIsNotPaidAndNothingIsRestored() throws Exception {
        // Each run uses a fresh temporary directory as the service data, and the finally block
        // stops the service even if an assertion fails.
        ServiceStandIn service = ServiceStandIn.start(Files.createTempDirectory("service").toFile());
        try {
            PurchaseActivity activity = openFromSettings();
            WebView web = (WebView) activity.findViewById(R.id.purchase_web_view);
            WebViewClient client = shadowOf(web).getWebViewClient();
            String url = shadowOf(web).getLastLoadedUrl();
            // The purchase URL puts the item type first and has more query parameters after it,
            // hence the trailing ampersand in the prefix.
            assertTrue(url.startsWith(ApplicationUtil.getServiceUrl() + "purchase.jsp?type=remove_advertisements&"));

            // The page's buy link is read once it has loaded, and its price is asked for.
            String page;
            // The page is fetched directly from the service because Robolectric's WebView records
            // the loaded URL but does not load it.
            try (InputStream in = new URL(url).openStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Captures the href of the element with id install_link; the pattern only matches when
            // id comes right before href in the markup.
            Matcher link = Pattern.compile("id=\"install_link\" href=\"([^\"]*)\"").matcher(page);
            assertTrue(link.find());
            // Finishing the page makes the client evaluate script; its callback gets the link as a
            // JSON string value, which is why quotes are added around it.
            client.onPageFinished(web, url);
            shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + link.group(1) + "\"");
            shadowOf(Looper.getMainLooper()).idle();
            // Expected script text: the get-price error template with %ls replaced by the
            // no-product-id text and newlines turned into br tags.
            assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains(text("Purchase_Error_GetPrice").replace("%ls", text("Purchase_Error_No_Product_Id")).replace("\n", "<br>")));

            // Buying through the link is not paid for.
            assertTrue(client.shouldOverrideUrlLoading(web, link.group(1)));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(text("Purchase_Error_Purchase").replace("%ls", "No payment was made."), lastDialogMessage());
            // The unpaid purchase leaves the item unbought in the activity's purchase manager.
            assertFalse(activity.purchaseManager.isPurchased(PaymentItem.REMOVE_ADVERTISEMENTS));

            // A payment:restore URL starts a restore; with nothing bought, the second restore
            // finish message is shown.
            assertTrue(client.shouldOverrideUrlLoading(web, "payment:restore"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(text("RestorePurchase_Finish_Message2"), lastDialogMessage());

            // Passes null as the clicked view and expects the done button to finish the activity.
            activity.onClickDoneButton(null);
            assertTrue(activity.isFinishing());
        } finally {
            service.stop();
        }
    }

    @Test
    public void aConnectionErrorIsShownAndReloadLoadsThePageAgain() {
        PurchaseActivity activity = openFromSettings();
        WebView web = (WebView) activity.findViewById(R.id.purchase_web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // Reports a load error for the page's own URL, with the description host lookup failed.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup failed", url);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.purchase_connection_error_frame).getVisibility());
        // The error frame's description text includes the description passed to the client.
        assertTrue(((TextView) activity.findViewById(R.id.purchase_connection_error_description_text_view)).getText().toString().contains("host lookup failed"));

        // Loading a different URL first changes the last loaded URL, so the check below proves
        // that reload loads the purchase page again.
        web.loadUrl("about:blank");
        activity.findViewById(R.id.purchase_reload_button).performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
