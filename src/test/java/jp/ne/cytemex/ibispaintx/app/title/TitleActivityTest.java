/*
 * Drives TitleActivity under Robolectric as the launcher would. Each test builds it through
 * start(), which runs setup() and then drains the main looper, and checks the views, dialogs and
 * started intents that result. Tests that need the network run a ServiceStandIn on a temporary
 * folder made by serviceData() and stop it in finally. waitFor() keeps draining the looper until
 * background results reach the views. Tests that need a given launch state first change the shared
 * SharedConfigurations or GCMManager singletons, some through reflection.
 */
package jp.ne.cytemex.ibispaintx.app.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.gcm.GCMManager;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.network.BrowserActivity;
import jp.ne.cytemex.ibispaintx.app.title.ranking.ArtRankingThumbnailView;
import jp.ne.cytemex.ibispaintx.app.title.ranking.ArtRankingView;
import jp.ne.cytemex.ibispaintx.app.tutorial.TutorialActivity;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.paintx.app.R;
import standin.ServiceStandIn;

/** The title screen's jobs, started as the launcher starts them. */
@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {

	/**
	 * Runs the tasks already queued on the main looper, so callbacks posted by background work
	 * reach the views before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls at most 1000 times, draining the looper and sleeping 10 ms each round, so it waits
	 * about ten seconds. The final assertTrue turns a timeout into a failure instead of letting
	 * the test go on.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * setup() takes the activity through creation, start and resume. The extra idle() then
	 * delivers what those steps posted, such as a started tutorial or a shown dialog.
	 */
	private static TitleActivity start(Intent intent) {
		TitleActivity activity = Robolectric.buildActivity(TitleActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Collects depth-first in child order, so index 0 is the first thumbnail in layout order. It
	 * does not search inside a thumbnail once it has found one.
	 */
	private static void thumbnails(View view, List<ArtRankingThumbnailView> found) {
		if (view instanceof ArtRankingThumbnailView) {
			found.add((ArtRankingThumbnailView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				thumbnails(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	private static List<ArtRankingThumbnailView> thumbnails(View view) {
		List<ArtRankingThumbnailView> found = new ArrayList<>();
		thumbnails(view, found);
		return found;
	}

	/**
	 * Only each TextView's own visibility is checked. The text must equal the whole string;
	 * containing it is not enough.
	 */
	private static boolean showsText(View view, String text) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (showsText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each sample becomes samples/<name>.ipv holding the name's own bytes, so "Cat" gives a
	 * three-byte samples/Cat.ipv. With no samples, only the empty samples folder exists.
	 */
	private static File serviceData(String... samples) throws IOException {
		File data = Files.createTempDirectory("service").toFile();
		new File(data, "samples").mkdirs();
		for (String sample : samples) {
			Files.write(new File(data, "samples/" + sample + ".ipv").toPath(), sample.getBytes());
		}
		return data;
	}

	@Test
	public void theRankingStripShowsTheServiceArtsAndOpensTheTappedOne() throws Exception {
		ServiceStandIn service = ServiceStandIn.start(serviceData("Cat", "Dog"));
		try {
			TitleActivity activity = start(new Intent());
			ArtRankingView ranking = (ArtRankingView) activity.findViewById(R.id.title_art_ranking_view);
			// Waits for both served samples and for loading to end, so the checks below see a
			// finished load.
			waitFor(() -> thumbnails(ranking).size() == 2 && !ranking.isLoading());

			// "default" asks the service for its current period, which it names.
			assertTrue(showsText(ranking, StringResource.getInstance().getText("Title_DailyRanking")));
			ArtRankingThumbnailView first = thumbnails(ranking).get(0);
			assertEquals("Cat", first.getArtRanking().getArtName());
			assertEquals(1, first.getArtRanking().getRank());
			assertTrue(showsText(first, "Cat"));

			// The thumbnail button reports the art, and its page opens in the in-app browser.
			View button = ((ViewGroup) ((ViewGroup) first.getChildAt(1))).getChildAt(0);
			// The button is the first child of the thumbnail's second child. Its click must start
			// BrowserActivity with the page URL for id "1" in the URL extra.
			button.performClick();
			Intent browser = shadowOf(activity).getNextStartedActivity();
			assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
			assertEquals(ApplicationUtil.getArtPageUrl("1"), browser.getStringExtra("URL"));

			// Without the service the strip shows the fetch error.
			service.stop();
			// After stop(), refresh() must fail, show the error text and drop the earlier
			// thumbnails.
			ranking.refresh();
			waitFor(() -> showsText(ranking, activity.getString(R.string.art_ranking_fetch_error)));
			assertTrue(thumbnails(ranking).isEmpty());
		} finally {
			service.stop();
		}
	}

	@Test
	public void theFirstLaunchOpensTheTutorialPage() throws Exception {
		SharedConfigurations config = SharedConfigurations.getInstance();
		// This test treats an empty stored version followed by initialize() as a first launch,
		// which makes the title screen start TutorialActivity at once.
		config.setAppVersion("");
		config.initialize();
		TitleActivity title = start(new Intent());
		Intent tutorial = shadowOf(title).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());

		TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.tutorial_web_view);
		String url = shadowOf(webView).getLastLoadedUrl();
		assertEquals(ApplicationUtil.getServiceUrl() + "tutorial/android_smartphone.jsp?lang=" + ApplicationUtil.getLanguage(), url);

		// A failed load shows the connection error; Reload loads the page again.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup failed", url);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP. The error frame must show, and its text must
		// include the description passed in.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorial_connection_error_frame).getVisibility());
		assertTrue(((TextView) activity.findViewById(R.id.tutorial_connection_error_description_text_view)).getText().toString().contains("host lookup failed"));
		// Loading about:blank first changes the last loaded URL, so the next assertion can pass
		// only if Reload loads the tutorial URL again.
		webView.loadUrl("about:blank");
		activity.findViewById(R.id.tutorial_reload_button).performClick();
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());

		activity.onClickDoneButton(null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aNewVersionOffersItsNewFeaturesAndTheUuidCanBeCopied() throws Exception {
		SharedConfigurations config = SharedConfigurations.getInstance();
		// Both flags are private fields of SharedConfigurations' superclass, so they are reached
		// through getSuperclass(). Clearing firstLaunch and setting versionChanged makes this run
		// count as an update rather than a first launch.
		Field firstLaunch = SharedConfigurations.class.getSuperclass().getDeclaredField("firstLaunch");
		Field versionChanged = SharedConfigurations.class.getSuperclass().getDeclaredField("versionChanged");
		firstLaunch.setAccessible(true);
		versionChanged.setAccessible(true);
		// The old firstLaunch value is kept so finally can restore it on the shared instance.
		// versionChanged is reset to false, not to its old value.
		boolean wasFirstLaunch = firstLaunch.getBoolean(config);
		firstLaunch.setBoolean(config, false);
		versionChanged.setBoolean(config, true);
		try {
			TitleActivity activity = start(new Intent());
			AlertDialog dialog = null;
			// Keeps the last shown AlertDialog whose message is the new-feature text. If none
			// matches, dialog stays null and the click below fails the test.
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				if (shown instanceof AlertDialog && activity.getString(R.string.title_new_feature_message).equals(shadowOf((AlertDialog) shown).getMessage().toString())) {
					dialog = (AlertDialog) shown;
				}
			}
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			Intent browser = shadowOf(activity).getNextStartedActivity();
			assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
			assertEquals(ApplicationUtil.getServiceUrl() + "newFeature.jsp", browser.getStringExtra("URL"));

			// A long press on the app name shows the device UUID, which Copy puts on the clipboard.
			activity.findViewById(R.id.title_app_name_text_view).performLongClick();
			AlertDialog uuidDialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(config.getDeviceUUID(), shadowOf(uuidDialog).getMessage().toString());
			uuidDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals(config.getDeviceUUID(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		} finally {
			firstLaunch.setBoolean(config, wasFirstLaunch);
			versionChanged.setBoolean(config, false);
		}
	}

	@Test
	public void anArtFileOpenedFromAnotherAppIsImportedIntoMyGallery() throws Exception {
		File opened = new File(Files.createTempDirectory("download").toFile(), "Opened.ipv");
		Files.write(opened.toPath(), new byte[] {1, 2, 3});
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(opened));

		start(view);
		SharedConfigurations config = SharedConfigurations.getInstance();
		// The import runs in the background, and the array may be null until it does.
		waitFor(() -> config.getArtInfoArray() != null && config.getArtInfoArray().stream().anyMatch(art -> "Opened".equals(art.getArtName())));
		assertTrue(new File(ApplicationUtil.getMyGalleryVectorFilePath("Opened")).exists());
		// The opened file must still exist, so the import copies it rather than moving it.
		assertTrue(opened.exists());
		// On fresh storage too, the art gets its thumbnail and the thumbnail's size.
		assertTrue(new File(ApplicationUtil.getMyGalleryThumbnailPath("Opened")).length() > 0);
		assertTrue(config.getArtInfoArray().stream().anyMatch(art -> "Opened".equals(art.getArtName()) && art.getThumbnailWidth() > 0));
	}

	@Test
	public void aSharedContentNoProviderAnswersIsSkippedWithoutACrash() throws Exception {
		// No provider serves this address, so the name query returns no cursor.
		TitleActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://unknown.provider/Shared.ipv")));
		// No name can be read for this URI, so the activity must stay open and must write no
		// "Shared" art.
		assertFalse(activity.isFinishing());
		assertFalse(new File(ApplicationUtil.getMyGalleryVectorFilePath("Shared")).exists());
	}

	@Test
	public void pushRegistrationIsSentToTheServiceAndRetriedOnATemporaryFailure() throws Exception {
		// As on a fresh install: no push token yet.
		Field registrationId = GCMManager.class.getDeclaredField("registrationId");
		registrationId.setAccessible(true);
		// Both the manager's cached id and the stored token are cleared, so this launch must
		// register again and report the result to the service.
		registrationId.set(GCMManager.getInstance(), null);
		SharedConfigurations.getInstance().setPushDeviceToken((String) null);
		ServiceStandIn service = ServiceStandIn.start(serviceData());
		try {
			TitleActivity activity = start(new Intent());
			// The first logged registDeviceToken.jsp request must carry the device UUID as
			// terminalID and the token now stored as deviceToken.
			waitFor(() -> !service.received("registDeviceToken.jsp").isEmpty());
			assertEquals(SharedConfigurations.getInstance().getDeviceUUID(), service.received("registDeviceToken.jsp").get(0).get("terminalID"));
			assertEquals(SharedConfigurations.getInstance().getPushDeviceToken(), service.received("registDeviceToken.jsp").get(0).get("deviceToken"));

			// SERVICE_NOT_AVAILABLE schedules a retry within 5 s on the first failure; other
			// errors are not retried.
			HandlerThread thread = new HandlerThread("retry");
			thread.start();
			Handler handler = new Handler(thread.getLooper());
			new GcmRegistrationListener(activity, 0, handler).onRegisterError(new IOException("INVALID_SENDER"));
			// A next scheduled time of Duration.ZERO means nothing is queued, so INVALID_SENDER
			// schedules no retry.
			assertEquals(Duration.ZERO, shadowOf(thread.getLooper()).getNextScheduledTaskTime());
			// Taken before the call. With now = 1000, any retry time from 1000 to 6000 passes.
			long now = SystemClock.uptimeMillis();
			new GcmRegistrationListener(activity, 0, handler).onRegisterError(new IOException("SERVICE_NOT_AVAILABLE"));
			long retryAt = shadowOf(thread.getLooper()).getNextScheduledTaskTime().toMillis();
			assertTrue(retryAt >= now && retryAt <= now + 5000);
			thread.quit();
		} finally {
			service.stop();
		}
	}
}
