/*
 * Tests the share dialog that ShareArtActivity shows for a published art, opened with ART_ID and
 * ART_NAME extras. The helpers build the activity and drain the main looper, poll with waitFor for
 * work that finishes on other threads, fill in and confirm the login alert, and place a My Gallery
 * art whose vector file records its art page URL. The Twitter and Facebook tests run against the
 * service from ServiceStandIn and read what it received, looked up by request path. One Twitter
 * test runs with no service at all so the login fails. Accounts and the art list are cleared
 * before and after each test.
 */
package jp.ne.cytemex.ibispaintx.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.LoginActivity;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.ne.cytemex.ibispaintx.app.account.AccountManager;
import jp.ne.cytemex.ibispaintx.app.account.TweetDialog;
import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.jni.ArtMetaInformation;
import jp.ne.cytemex.ibispaintx.app.jni.NativeInvoker;
import jp.ne.cytemex.ibispaintx.app.network.BrowserActivity;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.paintx.app.R;
import standin.ServiceStandIn;

/** The share dialog as a push message opens it: ART_ID and ART_NAME of a published art. */
@RunWith(RobolectricTestRunner.class)
public class ShareArtActivityTest {

    /**
     * Builds the activity from the two extras and idles the looper so work posted during creation
     * has run.
     */
    private static ShareArtActivity open(String artId, String artName) {
        Intent intent = new Intent().putExtra("ART_ID", artId).putExtra("ART_NAME", artName);
        ShareArtActivity activity = Robolectric.buildActivity(ShareArtActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the looper and sleeps 10 ms between up to 1000 checks, then asserts the condition, so
     * a stuck test fails after about ten seconds instead of hanging.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Reads the message of the most recently shown alert dialog, so each call must come after the
     * step that opens it.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Fills in the login alert that is showing now and presses its positive button; the caller
     * must have opened that alert first.
     */
    private static void login(String userId, String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.alert_login_user_id_input_view)).setText(userId);
        ((EditText) dialog.findViewById(R.id.alert_login_password_input_view)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Places a My Gallery art whose vector file records the art page of artId. */
    private static void placePublishedArt(String name, String artId) throws Exception {
        ArtInformation art = new ArtInformation();
        art.setArtName(name);
        art.setWidth(40);
        art.setHeight(30);
        List<ArtInformation> arts = new ArrayList<>();
        arts.add(art);
        // Makes this art the only My Gallery entry, replacing any list already stored.
        SharedConfigurations.getInstance().setArtInfoArray(arts);
        // Creates the parent folders and writes three bytes at the art's vector path, so the
        // native invoker has a file to open.
        File vector = new File(ApplicationUtil.getMyGalleryVectorFilePath(name));
        vector.getParentFile().mkdirs();
        Files.write(vector.toPath(), new byte[] {1, 2, 3});
        NativeInvoker invoker = NativeInvoker.getInvoker();
        // Opens the file and reads its meta information, sets the art URL for artId and writes it
        // back; the handle is closed last.
        int handle = invoker.openPaintVectorFile(vector.getPath(), art, false);
        ArtMetaInformation meta = invoker.readArtMetaInformationFromPaintVectorFile(handle);
        meta.setArtUrl(ApplicationUtil.getArtPageUrl(artId));
        invoker.writeArtMetaInformationToPaintVectorFile(handle, meta);
        invoker.closePaintVectorFile(handle);
    }

    /** The settings store outlives a test: each test starts and ends without accounts and arts. */
    @Before
    @After
    public void clearAccounts() {
        // Loads the saved account settings, drops the Twitter, Facebook and YouTube logins, and
        // saves again so the clearing reaches the store.
        AccountManager accounts = new AccountManager();
        accounts.loadConfiguration();
        accounts.clearTwitterCredentials();
        accounts.logoutFacebook();
        accounts.clearYoutubeCredentials();
        accounts.saveConfiguration();
        // Also empties the My Gallery art list that placePublishedArt fills.
        SharedConfigurations.getInstance().setArtInfoArray(new ArrayList<ArtInformation>());
    }

    @Test
    public void opensArtPageOrCloses() {
        ShareArtActivity activity = open("12", "Flower");
        // The title is the publish-notification template with ###ART_NAME### replaced by the art
        // name.
        assertEquals(activity.getString(R.string.remote_notification_publish_title).replace("###ART_NAME###", "Flower"),
                ((TextView) activity.findViewById(R.id.dialog_share_art_title_text_view)).getText().toString());

        activity.onClickOpenWebsiteButton(null);
        // Opening the website starts BrowserActivity with the art page URL in its URL extra and
        // finishes the share dialog.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(ApplicationUtil.getArtPageUrl("12"), browser.getStringExtra("URL"));
        assertTrue(activity.isFinishing());

        // A second activity shows that the close button on its own finishes the dialog.
        ShareArtActivity other = open("12", "Flower");
        other.onClickCloseButton(null);
        assertTrue(other.isFinishing());

        // An empty art name finishes the activity during creation.
        assertTrue(open("12", "").isFinishing());
    }

    @Test
    public void logsInToTwitterAndTweetsTheArt() throws Exception {
        ServiceStandIn service = ServiceStandIn.start(Files.createTempDirectory("service").toFile());
        try {
            // The art is placed before the dialog opens, so it already exists when the dialog
            // starts.
            placePublishedArt("Flower", "12");
            ShareArtActivity activity = open("12", "Flower");

            // Without an account the Twitter button asks for one; empty fields are refused.
            activity.onClickTwitterShareButton(null);
            // An empty user ID and password are rejected with the empty-field validation message;
            // only its first five characters are compared.
            login("", "");
            assertTrue(dialogMessage().contains(activity.getString(R.string.account_validation_error_empty).substring(0, 5)));
            // The neutral button closes the error, and after the idle the login alert is back for
            // the real attempt.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            idle();
            login("painter", "secret");

            // The login finishes off the main thread, so the test polls until the latest dialog is
            // the tweet dialog.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof TweetDialog);
            // The first registAppUser.jsp request the service received has serviceID twitter and a
            // userID equal to the saved Twitter ID.
            Map<String, String> registered = service.received("registAppUser.jsp").get(0);
            assertEquals("twitter", registered.get("serviceID"));
            assertEquals(registered.get("userID"), SharedConfigurations.getInstance().getTwitterId());

            // The tweet dialog holds the art's message and image, and counts down from 140.
            TweetDialog tweet = (TweetDialog) ShadowDialog.getLatestDialog();
            String message = ((EditText) tweet.findViewById(R.id.dialog_tweet_tweet_input_view)).getText().toString();
            assertTrue(message.contains("Flower") && message.contains(ApplicationUtil.getArtPageUrl("12")));
            assertEquals(View.VISIBLE, tweet.findViewById(R.id.dialog_tweet_image_view).getVisibility());
            // The rest label is the template with ###COUNT### set to 140 minus the message length;
            // a 40-character message, for example, shows 100.
            assertEquals(activity.getString(R.string.art_property_description_rest).replace("###COUNT###", String.valueOf(140 - message.length())),
                    ((TextView) tweet.findViewById(R.id.dialog_tweet_rest_text_view)).getText().toString());

            // Tweeting posts to the service and then finishes the activity; the posted status
            // equals the text in the dialog.
            tweet.findViewById(R.id.dialog_tweet_tweet_button).performClick();
            waitFor(activity::isFinishing);
            Map<String, String> posted = service.received("twitter/statuses/update").get(0);
            assertEquals(message, posted.get("status"));
        } finally {
            service.stop();
        }
    }

    @Test
    public void failedTwitterLoginOffersRetry() throws Exception {
        // No service is running: the login cannot reach it.
        ShareArtActivity activity = open("12", "Flower");
        // With no service running, the login fails, and the test waits for the alert titled with
        // the authentication error.
        activity.onClickTwitterShareButton(null);
        login("painter", "secret");
        waitFor(() -> activity.getString(R.string.account_authentication_error_title).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

        // Its neutral button opens a new login alert that keeps the entered user ID, while the
        // share activity stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("painter", ((EditText) retry.findViewById(R.id.alert_login_user_id_input_view)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedTweetShowsErrorAndKeepsDialog() throws Exception {
        ServiceStandIn service = ServiceStandIn.start(Files.createTempDirectory("service").toFile());
        try {
            SharedConfigurations configurations = SharedConfigurations.getInstance();
            // Saved Twitter credentials let the button go straight to the tweet dialog without a
            // login.
            configurations.setTwitterId("1001");
            // With these credentials the tweet is refused, as the authentication error below
            // shows.
            configurations.setTwitterToken("1001-revoked");
            configurations.setTwitterTokenSecret("secret");
            ShareArtActivity activity = open("12", "Flower");

            activity.onClickTwitterShareButton(null);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tweet_tweet_button).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // The message starts with the authentication template minus its ###DETAIL### marker,
            // and the marker must be replaced, not left in.
            assertTrue(dialogMessage().startsWith(activity.getString(R.string.account_authentication_error_message).replace("###DETAIL###", "")));
            assertFalse(dialogMessage().contains("###DETAIL###"));
            assertFalse(activity.isFinishing());
            // After the error the activity stays open and its wait indicator is hidden again.
            assertEquals(View.GONE, activity.findViewById(R.id.dialog_share_art_wait_indicator_container).getVisibility());
        } finally {
            service.stop();
        }
    }

    @Test
    public void logsInToFacebookAndSharesTheArt() throws Exception {
        ServiceStandIn service = ServiceStandIn.start(Files.createTempDirectory("service").toFile());
        try {
            ShareArtActivity activity = open("12", "Flower");
            // With no saved Facebook login, the button starts the login screen for a result.
            activity.onClickFacebookShareButton(null);

            // The login screen hands back a token.
            Intent loginIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
            // The login screen's content root holds a form: the first child is the name field and
            // the second the submit button.
            ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(0)).setText("Painter");
            form.getChildAt(1).performClick();
            // Returns the login screen's result intent to the share activity with RESULT_OK.
            shadowOf(activity).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());

            // Waits for the Facebook feed dialog; by then the service has registered the user with
            // serviceID facebook and the account name is saved.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
            assertEquals("facebook", service.received("registAppUser.jsp").get(0).get("serviceID"));
            assertEquals("Painter", SharedConfigurations.getInstance().getFacebookAccount());

            // The feed dialog shows the art; sharing closes the share dialog.
            Dialog feed = ShadowDialog.getLatestDialog();
            // The feed dialog's first content child is the post text, holding the art name, page
            // URL and share description; the second is the share button.
            ViewGroup post = (ViewGroup) ((ViewGroup) feed.findViewById(android.R.id.content)).getChildAt(0);
            String text = ((TextView) post.getChildAt(0)).getText().toString();
            assertTrue(text.contains("Flower") && text.contains(ApplicationUtil.getArtPageUrl("12"))
                    && text.contains(activity.getString(R.string.dialog_facebook_share_description)));
            ((Button) post.getChildAt(1)).performClick();
            idle();
            assertTrue(activity.isFinishing());

            // An expired token asks for a login again instead of sharing.
            SharedConfigurations.getInstance().setFacebookTokenExpireDate(System.currentTimeMillis() - 1000);
            ShareArtActivity again = open("12", "Flower");
            again.onClickFacebookShareButton(null);
            // The new dialog starts the login screen again and shows no feed dialog.
            assertNotNull(shadowOf(again).getNextStartedActivityForResult());
            assertFalse(ShadowDialog.getLatestDialog() instanceof WebDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            service.stop();
        }
    }
}
