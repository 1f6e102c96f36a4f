/*
 * Tests RewardManager's settings and saved data. The first test puts a reward mode and priority
 * into the service's settings.properties and refreshes an ArtRankingView so the reply is handled.
 * A new RewardManager and SharedConfigurations then read the values back. The second test saves a
 * mode and a visit count, loads them into a fresh manager, then overwrites the stored item data to
 * show that loading rejects data that no longer matches its hash. The third registers a listener
 * and asks for a video under the Japanese locale, expecting one video-not-available callback.
 */
package jp.ne.cytemex.ibispaintx.app.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.title.ranking.ArtRankingView;
import standin.ServiceStandIn;

/** Reward settings from the service, the saved visit counts, and the reward videos. */
@RunWith(RobolectricTestRunner.class)
public class RewardManagerTest {

    @Test
    public void theRankingReplySetsTheRewardModeAndPriorityWhichAreSavedWithTheirHash() throws Exception {
        // Written before the service starts, so the ranking reply carries rewardMode 1, which the
        // test expects to read as TEMPORARY_OFF, and the given priority list.
        File data = Files.createTempDirectory("service").toFile();
        Files.write(new File(data, "settings.properties").toPath(), "rewardMode=1\nrewardPriority=0,4,5,2,1,6,3\n".getBytes());
        ServiceStandIn service = ServiceStandIn.start(data);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ArtRankingView ranking = new ArtRankingView(activity);
            ranking.refresh();
            // Polls up to 1000 times with 10 ms sleeps, about ten seconds at most, running the
            // main looper so the background reply can post back; it stops once loading ends.
            for (int i = 0; i < 1000 && ranking.isLoading(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // One more idle runs anything posted as loading finished.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            service.stop();
        }

        // A new manager reads only saved state, which shows the reply was stored and not just held
        // by the view.
        RewardManager reward = new RewardManager();
        reward.loadReward();
        assertEquals(RewardMode.TEMPORARY_OFF, reward.getMode());
        assertEquals("0,4,5,2,1,6,3", SharedConfigurations.getInstance().getRewardPriority());
    }

    @Test
    public void savedVisitCountsLoadBackUnlessTheStoredDataWasChanged() {
        RewardManager saved = new RewardManager();
        // OFF and a count of 2 are not the defaults, so the reload check cannot pass on defaults
        // alone.
        saved.setMode(RewardMode.OFF);
        saved.updateVisitCount(RewardItem.ITEM_2, 2);
        saved.saveReward();

        RewardManager loaded = new RewardManager();
        loaded.loadReward();
        assertEquals(2, loaded.getCurrentVisitCount(RewardItem.ITEM_2));
        assertEquals(RewardMode.OFF, loaded.getMode());

        // Raising a count in the store without its hash wipes the reward data.
        SharedConfigurations config = SharedConfigurations.getInstance();
        // Overwrites the stored item data and leaves its saved hash unchanged.
        config.setRewardItemData("APAAAA==");
        RewardManager tampered = new RewardManager();
        // Loading detects the mismatch, so the count drops to zero and the stored mode goes back
        // to DEFAULT.
        tampered.loadReward();
        assertEquals(0, tampered.getCurrentVisitCount(RewardItem.ITEM_2));
        assertEquals(RewardMode.DEFAULT, config.getRewardMode());
    }

    @Test
    public void noRewardVideoIsAvailable() {
        Locale locale = Locale.getDefault();
        // Forces the Japanese locale for this test; the finally block puts the old default back so
        // other tests are unaffected.
        Locale.setDefault(Locale.JAPAN);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RewardManager reward = new RewardManager(activity);
            // Runs the create step with a null saved state before any video is requested, and the
            // matching destroy step at the end.
            reward.onActivityCreate(null, false);
            final List<RewardItem> notAvailable = new ArrayList<RewardItem>();
            // Only the not-available callback records anything; the other callbacks do nothing.
            reward.addListener(new RewardManagerListener() {
                public void onRewardManagerRewardModeChanged(RewardMode oldMode, RewardMode newMode) {
                }

                public void onRewardManagerRewardItemCompleted(RewardItem item) {
                }

                public void onRewardManagerRewardItemVisitCountUpdated(RewardItem item, int visitCount) {
                }

                public void onRewardManagerFailedWatchVideo(RewardItem item) {
                }

                public void onRewardManagerVideoNotAvailable(RewardItem item) {
                    notAvailable.add(item);
                }
            });
            // The network counts as available, so this run reaches the video request itself.
            assertTrue(reward.isNetworkAvailable());
            reward.watchVideo(RewardItem.ITEM_0);
            // Exactly one not-available callback arrives, before watchVideo returns, because there
            // is no idle in between.
            assertEquals(1, notAvailable.size());
            reward.onActivityDestroy();
        } finally {
            Locale.setDefault(locale);
        }
    }
}
