/*
 * Robolectric test of the program's start. It checks that the application singleton exists, that
 * its version strings match, and that the device UUID is non-empty. It then sets up the title
 * activity, clicks three title buttons and asserts the activity class each button starts. Finally
 * it destroys the title activity and checks that the application no longer reports a current
 * activity.
 */
package jp.ne.cytemex.ibispaintx.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.ne.cytemex.ibispaintx.app.artlist.CollectionActivity;
import jp.ne.cytemex.ibispaintx.app.artlist.MyGalleryActivity;
import jp.ne.cytemex.ibispaintx.app.configuration.ConfigurationActivity;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.title.TitleActivity;
import jp.ne.paintx.app.R;

/** The program's start: the application, then the launcher with its entries. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	/**
	 * Drains the shadow's queue of started intents first, so the intent read after the click is
	 * the one the click produced and not one queued during setup or by an earlier click. It then
	 * compares the target class by name and returns the intent.
	 */
	private static Intent startedAfterClick(TitleActivity activity, int buttonId, Class<?> expected) {
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// drops what the title screen started by itself (tutorial on the first launch)
		}
		activity.findViewById(buttonId).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void launcherStartsTheApplicationAndShowsTheTitleScreen() {
		IbisPaintApplication app = IbisPaintApplication.getInstance();
		assertNotNull(app);
		assertEquals("5.1.0", app.getVersionName());
		assertEquals("5.1.0.0", app.getFullVersion());
		assertFalse(SharedConfigurations.getInstance().getDeviceUUID().isEmpty());

		ActivityController<TitleActivity> controller = Robolectric.buildActivity(TitleActivity.class).setup();
		// Runs tasks posted to the main looper during setup before the test checks the current
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
		TitleActivity title = controller.get();
		assertSame(title, app.getCurrentActivity());

		startedAfterClick(title, R.id.title_my_gallery_button, MyGalleryActivity.class);
		startedAfterClick(title, R.id.title_collection_button, CollectionActivity.class);
		startedAfterClick(title, R.id.title_configuration_button, ConfigurationActivity.class);

		// Walks the activity through the rest of its lifecycle, so the application must clear its
		// current activity on destroy.
		controller.pause().stop().destroy();
		assertNull(app.getCurrentActivity());
	}
}
