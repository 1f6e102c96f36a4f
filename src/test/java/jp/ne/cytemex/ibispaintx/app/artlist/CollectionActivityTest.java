/*
 * Starts the Collection screen over arts placed in the store's local list and checks the order it
 * lists them in. It also checks that sharing the selected art as PNG sends a .png file through a
 * chooser. A second test downloads the sample arts from a local service started from a data
 * folder, then waits until the sample appears in the store, in the screen's list and as a vector
 * file.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import static java.util.Arrays.asList;
import static jp.ne.cytemex.ibispaintx.app.artlist.GalleryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.paintx.app.R;
import standin.ServiceStandIn;

/**
 * The Collection as the title screen starts it: downloaded arts and the service's sample arts.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	@Before
	public void setUp() {
		clearArts();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void listsTheDownloadedArtsAndSharesTheSelectedOneAsPng() throws Exception {
		// "Second" has the later start time, 2000 against 1000, and is expected first in the list.
		placeArt("First", 1000, true);
		placeArt("Second", 2000, true);
		CollectionActivity activity = start(CollectionActivity.class);
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(asList("Second", "First"), names(activity.artInformationList));

		activity.findViewById(R.id.art_list_share_button).performClick();
		// The PNG export writes a .png file, which the chooser sends with ACTION_SEND and the
		// image/png type.
		tapOption(StringResource.getInstance().getText("MyGallery_ExportPng"));
		waitFor(() -> shadow.peekNextStartedActivity() != null);

		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(shared.getName().endsWith(".png") && shared.length() > 0);
	}

	@Test
	public void theSampleDownloadAddsTheServiceSamples() throws Exception {
		// The service serves its data folder, which offers a sample named "Sample"; it is stopped
		// in finally even if a wait fails.
		ServiceStandIn service = ServiceStandIn.start(new File("stubs/server/data"));
		try {
			CollectionActivity activity = start(CollectionActivity.class);
			activity.findViewById(R.id.art_list_action_button).performClick();
			tapOption(activity.getString(R.string.collection_download_sample_arts));

			// The download adds the sample to the store's local list first, then to the screen's
			// list, so the test waits for each in turn.
			waitFor(() -> names(SharedConfigurations.migrateConfigurations().getLocalArtInfoArray()).contains("Sample"));
			waitFor(() -> names(activity.artInformationList).contains("Sample"));
			assertTrue(new File(activity.getVectorFilePath("Sample")).length() > 0);
		} finally {
			service.stop();
		}
	}
}
