/*
 * Delivers push messages the way the platform does, as an ordered broadcast that the receiver
 * turns into a started GCMIntentService. It then checks the notification each message posts.
 * deliver runs the broadcast, takes the started service's intent and calls onHandleIntent
 * directly, so handling ends before deliver returns. Each message's news-id becomes the
 * notification id, and its news-type decides which screen the content intent opens. A message
 * whose device-uuid does not match this device posts nothing.
 */
package jp.ne.cytemex.ibispaintx.app.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.network.BrowserActivity;
import jp.ne.cytemex.ibispaintx.app.share.ShareArtActivity;
import jp.ne.cytemex.ibispaintx.app.title.TitleActivity;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.paintx.app.R;

/** Push messages, received as the push service delivers them. */
@RunWith(RobolectricTestRunner.class)
public class GCMManagerTest {

    /**
     * Builds a message with the receive action and fixed art and user extras. Only the device
     * UUID, the news id and the news type change between calls.
     */
    private static Intent push(String deviceUuid, String newsId, String newsType) {
        return new Intent("com.symerel.android.c2dm.intent.RECEIVE")
                .putExtra("device-uuid", deviceUuid).putExtra("news-id", newsId).putExtra("news-type", newsType)
                .putExtra("art-id", "42").putExtra("art-name", "Cat").putExtra("user-id", "7")
                .putExtra("service-id", "twitter").putExtra("user-name", "Bob");
    }

    /** Delivers the message through the receiver and the service it starts. */
    private static void deliver(Intent message) {
        Application application = RuntimeEnvironment.getApplication();
        // The receiver only runs once the main looper is idled, and it starts the service instead
        // of posting the notification itself.
        application.sendOrderedBroadcast(message, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Calling onHandleIntent on the test thread means the notification already exists when
        // this method returns.
        Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
    }

    /** The screens the notification's content intent opens, root first. */
    private static List<Intent> opens(Notification notification) {
        // getSavedIntents gives the PendingIntent's intents in order, and the last one is the
        // screen that appears.
        return Arrays.asList(shadowOf(notification.contentIntent).getSavedIntents());
    }

    @Test
    public void aMessageForThisDeviceBecomesANotificationThatOpensItsScreen() {
        Application application = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        String uuid = SharedConfigurations.getInstance().getDeviceUUID();

        // News type 1 posts a notification whose title fills the art and user names into the like
        // template. It opens the art page in BrowserActivity, stacked on TitleActivity.
        deliver(push(uuid, "1", "1"));
        Notification like = shadowOf(manager).getNotification(1);
        assertEquals(application.getString(R.string.remote_notification_art_like_title).replace("###ART_NAME###", "Cat").replace("###USER_NAME###", "Bob"),
                shadowOf(like).getContentTitle().toString());
        List<Intent> browser = opens(like);
        assertEquals(TitleActivity.class.getName(), browser.get(0).getComponent().getClassName());
        assertEquals(BrowserActivity.class.getName(), browser.get(browser.size() - 1).getComponent().getClassName());
        assertEquals(ApplicationUtil.getArtPageUrl("42"), browser.get(browser.size() - 1).getStringExtra("URL"));

        // News type 4 opens ShareArtActivity with the art id from the message.
        deliver(push(uuid, "2", "4"));
        List<Intent> share = opens(shadowOf(manager).getNotification(2));
        assertEquals(ShareArtActivity.class.getName(), share.get(share.size() - 1).getComponent().getClassName());
        assertEquals("42", share.get(share.size() - 1).getStringExtra("ART_ID"));

        // News type 6 opens TitleActivity itself, flagged to accept being brought to the front.
        deliver(push(uuid, "3", "6"));
        List<Intent> title = opens(shadowOf(manager).getNotification(3));
        assertEquals(TitleActivity.class.getName(), title.get(title.size() - 1).getComponent().getClassName());
        assertTrue(title.get(title.size() - 1).getBooleanExtra("ACCEPT_FLAG_ACTIVITY_BROUGHT_TO_FRONT", false));

        // A message for another device is dropped.
        deliver(push("another-device", "4", "1"));
        // Only the three messages carrying this device's UUID posted notifications.
        assertEquals(3, shadowOf(manager).size());
    }
}
