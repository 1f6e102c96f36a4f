/*
 * Drives VectorPlayerActivity under Robolectric with the extras My Gallery sends, and covers
 * replay and restore. placeArt registers an art in the shared configuration, and playIntent turns
 * it into the launch intent. artBytesWithArtist produces the serialized art info that the engine
 * would pass to onCanvasViewSaveArtInfo. The tests act in the engine's place by calling that
 * listener method directly, and then read the orientation, the wake lock, the started activities
 * and the result intent.
 */
package jp.ne.cytemex.ibispaintx.app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import jp.ne.cytemex.ibispaintx.app.artlist.ArtListAction;
import jp.ne.cytemex.ibispaintx.app.artlist.ArtListViewMode;
import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.network.BrowserActivity;

/**
 * The player started with the intents My Gallery gives it; the tests take the engine's part by
 * calling the listener methods it calls.
 */
@RunWith(RobolectricTestRunner.class)
public class VectorPlayerActivityTest {

    /**
     * placeArt copies the stored list and appends to the copy, so arts placed by other tests stay
     * in the store. Each test therefore uses its own art name.
     */
    private static ArtInformation placeArt(String name, int width, int height) {
        ArtInformation art = new ArtInformation();
        art.setArtName(name);
        art.setArtistName("Painter");
        art.setStartDate(new Date());
        art.setLastEditDate(new Date());
        art.setWidth(width);
        art.setHeight(height);
        List<ArtInformation> arts = new ArrayList<>(SharedConfigurations.getInstance().getArtInfoArray());
        arts.add(art);
        // The whole list is stored back, with the new art last. The returned object is the same
        // instance that is now held in the list.
        SharedConfigurations.getInstance().setArtInfoArray(arts);
        return art;
    }

    /**
     * Width and height travel as the canvas size, and the activity chooses its orientation from
     * them. A 600x800 canvas gives sensor portrait and an 800x600 canvas gives sensor landscape.
     */
    private static Intent playIntent(ArtInformation art) {
        return new Intent(RuntimeEnvironment.getApplication(), VectorPlayerActivity.class)
                .putExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_ART_LIST_TYPE, ArtListViewMode.MyGallery.ordinal())
                .putExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_ART_NAME, art.getArtName())
                .putExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_CANVAS_WIDTH, art.getWidth())
                .putExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_CANVAS_HEIGHT, art.getHeight());
    }

    private static byte[] artBytesWithArtist(ArtInformation art, String artist) throws Exception {
        // Works on a copy, so the stored art keeps its artist and only the serialized bytes carry
        // the new name. The replay test depends on this when it checks the original object
        // afterwards.
        ArtInformation changed = new ArtInformation(art);
        changed.setArtistName(artist);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        changed.write(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    private static void pressBack(VectorPlayerActivity activity) {
        activity.onBackPressed();
        // Idling the main looper runs whatever onBackPressed posted before the test reads the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void replayFollowsTheArtsAspectKeepsTheScreenOnAndReturnsTheArt() throws Exception {
        ArtInformation art = placeArt("Player Replay", 600, 800);
        // As the property screen's preview starts it, with a forced movie type.
        VectorPlayerActivity activity = Robolectric.buildActivity(VectorPlayerActivity.class, playIntent(art)
                .putExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_FORCE_MOVIE_TYPE, WindowMode.NoWindow.getValue())).setup().get();

        // The GL view must start without failing when the movie type is forced to NoWindow.
        assertFalse(activity.glView.isFailed());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        // The wake lock is held during playback, which is what keeps the screen on.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Replaying never writes the art info back.
        activity.onCanvasViewSaveArtInfo(artBytesWithArtist(art, "Changed"));
        // The art is the instance held in the stored list. Its unchanged artist therefore shows
        // that the saved bytes were ignored in replay mode.
        assertEquals("Painter", art.getArtistName());

        // An open-URL request from the engine must start the in-app BrowserActivity, with the
        // address in the URL extra.
        activity.onCanvasViewNeedOpenUrl("http://localhost:18080/art.html");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://localhost:18080/art.html", browser.getStringExtra("URL"));

        pressBack(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Player Replay", result.getStringExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_ART_NAME));
        // Replay returns only the art name. The complete-job extra comes back only when restore
        // mode set one at launch.
        assertFalse(result.hasExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_RESTORE_COMPLETE_JOB));
    }

    @Test
    public void restoreModeSavesTheArtInfoBackAndReturnsTheCompleteJob() throws Exception {
        // The canvas is wider than it is tall, so the expected orientation is landscape, unlike
        // the replay test.
        ArtInformation art = placeArt("Player Restore", 800, 600);
        VectorPlayerActivity activity = Robolectric.buildActivity(VectorPlayerActivity.class, playIntent(art)
                .putExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_RESTORE_MODE, true)
                .putExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_RESTORE_COMPLETE_JOB, ArtListAction.Edit.ordinal())).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        activity.onCanvasViewSaveArtInfo(artBytesWithArtist(art, "Restored"));
        // Searches a fresh read of the stored list by name instead of keeping the placed object.
        // The check then holds whether the activity updated that object or stored a new one.
        ArtInformation stored = null;
        for (ArtInformation each : SharedConfigurations.getInstance().getArtInfoArray()) {
            if ("Player Restore".equals(each.getArtName())) {
                stored = each;
            }
        }
        assertEquals("Restored", stored.getArtistName());

        pressBack(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The Edit ordinal passed at launch must come back unchanged. The default of -1 makes a
        // missing extra fail the check.
        assertEquals(ArtListAction.Edit.ordinal(), shadowOf(activity).getResultIntent().getIntExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_RESTORE_COMPLETE_JOB, -1));
    }
}
