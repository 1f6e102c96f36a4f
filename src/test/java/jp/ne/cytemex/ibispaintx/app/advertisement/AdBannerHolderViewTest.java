/*
 * Checks that the banner of the configuration screen runs, then loads an art ranking from a local
 * service whose settings file sets the ad ratios. After the refresh, the stored normal ratio reads
 * "4:1" and the holder's banner is an AdMob banner that is running. The activity's pause, stop,
 * restart and destroy steps then turn the banner's running flag off and back on. The static
 * publisher setting is put back to "1:1" at the end, so later tests start from the same value.
 */
package jp.ne.cytemex.ibispaintx.app.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.ne.cytemex.ibispaintx.app.configuration.ConfigurationActivity;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.title.ranking.ArtRankingView;
import jp.ne.paintx.app.R;
import standin.ServiceStandIn;

/** The ad banner: its publisher comes from the service's ratios, and it follows its screen. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerHolderViewTest {

    @Test
    public void theServiceRatiosPickAndRestartTheBannerWhichFollowsItsScreen() throws Exception {
        ActivityController<ConfigurationActivity> controller = Robolectric.buildActivity(ConfigurationActivity.class, new Intent()).setup();
        AdBannerHolderView holder = (AdBannerHolderView) controller.get().findViewById(R.id.configuration_advertisement);
        assertTrue(((AdBannerView) holder.getChildAt(0)).running);

        File data = Files.createTempDirectory("service").toFile();
        // The service reads its settings from this folder; the two lines give the normal ratio and
        // the canvas ratio.
        Files.write(new File(data, "settings.properties").toPath(), "adRatioNormal=4:1\nadRatioCanvas=1:1\n".getBytes());
        ServiceStandIn service = ServiceStandIn.start(data);
        try {
            ArtRankingView ranking = new ArtRankingView(controller.get());
            ranking.refresh();
            // Polls at most 1000 rounds of 10 ms while the ranking loads, idling the main looper
            // so its posted results are handled.
            for (int i = 0; i < 1000 && ranking.isLoading(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // One more idle after the loop delivers anything posted by the last step.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Stopped in finally so a failed load does not leave the service running for later
            // tests.
            service.stop();
        }
        assertEquals("4:1", SharedConfigurations.getInstance().getAdShowRatioNormal());
        AdBannerView banner = (AdBannerView) holder.getChildAt(0);
        assertTrue(banner instanceof AdMobBannerView);
        assertTrue(banner.running);

        controller.pause();
        assertFalse(banner.running);
        controller.stop().restart().start().resume();
        assertTrue(banner.running);
        controller.pause().stop().destroy();
        assertFalse(banner.running);
        AdBannerHolderView.setPrimaryPublishers("1:1");
    }
}
