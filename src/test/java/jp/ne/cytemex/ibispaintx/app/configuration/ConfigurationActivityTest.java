/*
 * Exercises ConfigurationActivity as reached from TitleActivity's settings button. The tests cover
 * saving options and posting the push settings, the error path without the service, the agreement
 * links, clearing a stored account, and migrating the old SharedPreferences store into
 * NewConfigurations. open drains the intents the title screen started until it finds the settings
 * one, builds that activity, and idles so posted work settles. waitFor polls while idling, because
 * saving and posting finish off the main thread. SharedConfigurations is a singleton shared by all
 * tests, so the migration tests blank its app version before constructing NewConfigurations.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;
import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;
import jp.ne.cytemex.ibispaintx.app.network.BrowserActivity;
import jp.ne.cytemex.ibispaintx.app.title.TitleActivity;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.paintx.app.R;
import standin.ServiceStandIn;

/** The settings screen's jobs. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

    /**
     * Runs the tasks that are due on the paused main looper, without moving its clock forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs up to 1000 rounds of idling plus a 10 ms sleep, about ten seconds, before the final
     * assertion fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the settings screen from the title screen's settings entry. */
    static ConfigurationActivity open() {
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class, new Intent()).setup().get();
        title.findViewById(R.id.title_configuration_button).performClick();
        Intent intent = shadowOf(title).getNextStartedActivity();
        // The title screen may start other activities first, so intents are taken until the
        // settings one turns up. If none does, getNextStartedActivity yields null and the loop
        // stops with a NullPointerException.
        while (!ConfigurationActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(title).getNextStartedActivity();
        }
        // Building from the captured intent gives the activity the same extras the title screen
        // passed.
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void doneSavesTheOptionsAndSendsThePushSettingsToTheService() throws Exception {
        ServiceStandIn service = ServiceStandIn.start(Files.createTempDirectory("service").toFile());
        try {
            ConfigurationActivity activity = open();
            // The comment-notification switch is flipped from whatever state it had, so the saved
            // value and the sent flag are both derived from commentWas.
            Switch comment = (Switch) activity.findViewById(R.id.configuration_notify_comment_switch);
            boolean commentWas = comment.isChecked();
            comment.performClick();
            activity.findViewById(R.id.configuration_done_button).performClick();
            // The screen finishes only after the push settings are posted. The second half of this
            // test shows that it stays open when the post fails.
            waitFor(activity::isFinishing);

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            SharedConfigurations config = SharedConfigurations.getInstance();
            assertEquals(!commentWas, config.getNoticeComment());
            // The newest registDeviceToken.jsp form is checked. terminalID must equal the device
            // UUID, and pushOnComment holds yes or no, so a switch that started on is sent as no.
            List<Map<String, String>> sent = service.received("registDeviceToken.jsp");
            assertEquals(config.getDeviceUUID(), sent.get(sent.size() - 1).get("terminalID"));
            assertEquals(commentWas ? "no" : "yes", sent.get(sent.size() - 1).get("pushOnComment"));
        } finally {
            service.stop();
        }

        // Without the service the error is shown, and OK still closes the screen.
        ConfigurationActivity activity = open();
        // Removing the detail placeholder leaves the fixed text around it, which is matched with
        // startsWith. This works only while the detail comes at the end of the template.
        String error = activity.getString(R.string.configuration_push_notify_save_error).replace("###DETAIL###", "");
        // Back saves and posts just like Done. With the service stopped the post fails, and the
        // error dialog keeps the screen open.
        activity.onBackPressed();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message(ShadowAlertDialog.getLatestAlertDialog()).startsWith(error));
        assertFalse(activity.isFinishing());
        // The error dialog's neutral button is its OK, and pressing it closes the screen anyway.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAgreementAndAboutUploadLinksOpenTheirPagesInTheBrowser() {
        ConfigurationActivity activity = open();
        int[] links = {R.id.configuration_agreement_text_view, R.id.configuration_about_upload_text_view};
        String[] pages = {"agreement.jsp", "aboutUpload.jsp"};
        for (int i = 0; i < links.length; i++) {
            TextView link = (TextView) activity.findViewById(links[i]);
            Spanned text = (Spanned) link.getText();
            // Each link's text carries a ClickableSpan. Clicking the first one starts
            // BrowserActivity with the full service URL of the page in its URL extra.
            text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
            assertEquals(ApplicationUtil.getServiceUrl() + pages[i], browser.getStringExtra("URL"));
        }
    }

    @Test
    public void theAccountRowLogsInAndItsClearButtonAsksThenClearsTheAccount() {
        SharedConfigurations config = SharedConfigurations.getInstance();
        // An SnsService.Twitter account is stored and saved before opening, so the row starts in
        // its logged-in state.
        config.setUploadServiceId(SnsService.Twitter);
        config.setTwitterId("access-token");
        config.setTwitterToken("consumer-key");
        config.setTwitterTokenSecret("consumer-secret");
        config.setTwitterProfileName("painter");
        config.save();

        ConfigurationActivity activity = open();
        Button account = (Button) activity.findViewById(R.id.configuration_ibis_account_button);
        // The button shows the display name built from the stored profile name.
        assertEquals(ApplicationUtil.getTwitterAccountDisplayName("painter", null), account.getText().toString());

        activity.findViewById(R.id.configuration_ibis_account_delete_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message is the template with the service's name placed in its
        // ###SERVICE### slot.
        assertEquals(activity.getString(R.string.configuration_clear_information_message).replace("###SERVICE###", activity.getString(R.string.twitter)), message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming clears the account at once, and the button falls back to its login label.
        assertEquals(activity.getString(R.string.configuration_twitter_account), account.getText().toString());

        // Logged out, the row starts the Twitter login; Back saves the cleared account.
        ShadowAlertDialog.reset();
        // The earlier dialogs were reset just above, so any dialog found now must come from this
        // click.
        account.performClick();
        assertTrue(ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        ShadowAlertDialog.getLatestDialog().dismiss();
        // Back saves the cleared settings, which leaves the stored token absent.
        activity.onBackPressed();
        assertEquals(null, config.getTwitterId());
    }

    @Test
    public void settingsOfTheOldPreferencesStoreAreMigratedOnFirstStartThenCleared() throws Exception {
        IbisPaintApplication application = IbisPaintApplication.getInstance();
        // Seeds the old preference file. The int entry is the broken value the comment below
        // refers to, and the other entries must still come through.
        application.getSharedPreferences("configurations", 0).edit()
                .putString("AppVer", "1")
                .putString("DeviceUUID", "0f8fad5b-d9cb-469f-a165-70867728950e")
                .putString("LastArtistName", "Old Painter")
                .putBoolean("NoticeComment", false)
                .putInt("FloodFillReferenceLayerType", 99)
                .commit();
        SharedConfigurations config = SharedConfigurations.getInstance();
        // A blank app version makes this a first start for NewConfigurations, which then reads the
        // old store.
        config.setAppVersion("");

        // The broken stored value falls back to its default instead of stopping the migration.
        NewConfigurations migrated = new NewConfigurations();
        assertEquals("Old Painter", migrated.getLastArtistName());
        assertEquals("0f8fad5b-d9cb-469f-a165-70867728950e", migrated.getDeviceUUID());
        assertFalse(migrated.getNoticeComment());
        // The migration empties the old preference file.
        assertTrue(application.getSharedPreferences("configurations", 0).getAll().isEmpty());
    }

    @Test
    public void artsStoredWithoutAnArtistNameSurviveTheMigration() throws Exception {
        // The single stored art has no ArtistName key at all.
        IbisPaintApplication.getInstance().getSharedPreferences("configurations", 0).edit()
                .putString("AppVer", "1")
                .putString("DeviceUUID", "0f8fad5b-d9cb-469f-a165-70867728950e")
                .putString("ArtInfoArray", "[{\"ArtName\":\"Old Art\",\"ArtDirection\":0,\"Width\":640,"
                        + "\"Height\":480,\"ThumbnailWidth\":120,\"ThumbnailHeight\":90}]")
                .commit();
        SharedConfigurations.getInstance().setAppVersion("");

        // The old store left the key out for an art without an artist; the list still migrates.
        NewConfigurations migrated = new NewConfigurations();
        List<ArtInformation> arts = migrated.getArtInfoArray();
        // The list is read first and then replaced with an empty one, so the migrated art does not
        // stay in the singleton for other tests.
        migrated.setArtInfoArray(new ArrayList<ArtInformation>());
        assertEquals(1, arts.size());
        assertEquals("Old Art", arts.get(0).getArtName());
        // The missing key becomes an empty artist name rather than null.
        assertEquals("", arts.get(0).getArtistName());
    }
}
