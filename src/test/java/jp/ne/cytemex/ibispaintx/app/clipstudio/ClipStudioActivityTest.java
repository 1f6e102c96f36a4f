/*
 * Drives ClipStudioActivity under Robolectric with a prepared gallery art. The first test fetches
 * the service's sign-in page over HTTP and follows its app-scheme callback to the upload page. It
 * then follows the upload link and checks the form the service received, the stored file and the
 * closing dialog. The open helper writes the art list, a vector file and a thumbnail before
 * building the activity, because the screen reads them by the ART_NAME extra. waitFor polls while
 * advancing the main looper, since page building and uploading finish off the main thread. The
 * other two tests check that a failed upload and a link no app opens leave the screen open.
 */
package jp.ne.cytemex.ibispaintx.app.clipstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import standin.ServiceStandIn;

/** The Clip Studio upload as the art list starts it: sign in, upload with progress, result. */
@RunWith(RobolectricTestRunner.class)
public class ClipStudioActivityTest {

	/**
	 * Runs up to 1000 rounds, each advancing the paused main looper by 10 ms and sleeping 10 ms so
	 * background threads progress. After roughly ten seconds the final assertTrue fails the test
	 * instead of letting it hang.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Makes the art the only entry of the shared art list and writes its files at the gallery
	 * paths the activity derives from the name. setup() then runs the activity through create,
	 * start and resume.
	 */
	private static ActivityController<ClipStudioActivity> open(String artName) throws Exception {
		ArtInformation art = new ArtInformation();
		art.setArtName(artName);
		List<ArtInformation> arts = new ArrayList<>();
		arts.add(art);
		SharedConfigurations.getInstance().setArtInfoArray(arts);
		File vector = new File(ApplicationUtil.getMyGalleryVectorFilePath(artName));
		vector.getParentFile().mkdirs();
		// Three bytes, so the upload test can pick out the stored .ipv by its length of 3.
		Files.write(vector.toPath(), new byte[] {1, 2, 3});
		File thumbnail = new File(ApplicationUtil.getMyGalleryThumbnailPath(artName));
		thumbnail.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(thumbnail)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent().putExtra("ART_NAME", artName);
		return Robolectric.buildActivity(ClipStudioActivity.class, intent).setup();
	}

	@Test
	public void theArtIsUploadedAfterSignInAndTheResultShown() throws Exception {
		File data = Files.createTempDirectory("service").toFile();
		ServiceStandIn service = ServiceStandIn.start(data);
		try {
			ClipStudioActivity activity = open("Art").get();
			WebView webView = activity.webView;
			WebViewClient client = shadowOf(webView).getWebViewClient();
			String signIn = shadowOf(webView).getLastLoadedUrl();
			// The first load is the service's authorization redirect, with a tid query appended to
			// it.
			assertTrue(signIn.startsWith(ApplicationUtil.getServiceUrl() + "clip/redirectAuthorization.jsp?tid="));

			// The service's sign-in page leads back to the app, which shows its upload page.
			String page;
			// The page is read over real HTTP from the running service, and it carries the
			// ibispaintclip callback link that the sign-in would lead to.
			try (InputStream in = new URL(signIn).openStream()) {
				page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			Matcher link = Pattern.compile("href=\"(ibispaintclip://[^\"]*)\"").matcher(page);
			assertTrue(link.find());
			String callback = link.group(1);
			// Returning true means the client consumed the app-scheme link itself instead of
			// letting the WebView navigate.
			assertTrue(client.shouldOverrideUrlLoading(webView, callback));
			// The upload page is built asynchronously and handed to loadDataWithBaseURL, so the
			// test waits until such a load is recorded.
			waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
			String uploadPage = shadowOf(webView).getLastLoadDataWithBaseURL().data;
			// The upload link keeps everything after the callback's show.upload.storage.page host
			// and puts it under the upload.storage host.
			String uploadLink = "ibispaintclip://upload.storage/" + callback.substring("ibispaintclip://show.upload.storage.page/".length());
			assertTrue(uploadPage.contains("Art"));

			// Upload: the .ipv and its thumbnail reach the storage, then the complete dialog.
			assertTrue(client.shouldOverrideUrlLoading(webView, uploadLink));
			// The completion dialog appears only after the upload thread ends, so the test polls
			// for it.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(StringResource.getInstance().getText("ClipUpload_Complete_Title"), shadowOf(dialog).getTitle().toString());
			assertEquals("Art", service.received("clip/upload.jsp").get(0).get("contents_name"));
			// The service stores each upload in a subfolder of data/clip. The .ipv in the first
			// subfolder should be 3 bytes long, matching the file written by open.
			File[] stored = new File(data, "clip").listFiles()[0].listFiles((dir, name) -> name.endsWith(".ipv"));
			assertEquals(3, stored[0].length());
			// The click finishes the activity, but only once the looper has run the queued
			// handler.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
		} finally {
			service.stop();
		}
	}

	@Test
	public void comingBackAfterAnUploadFailedBeforeAnyProgressKeepsTheScreen() throws Exception {
		ActivityController<ClipStudioActivity> controller = open("Art");
		WebView webView = controller.get().webView;
		// Nothing listens on port 1, so the upload fails before its first progress.
		String upload = "ibispaintclip://upload.storage/User/token/" + URLEncoder.encode("http://127.0.0.1:1/clip/upload.jsp", "UTF-8");
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, upload));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Leaving and returning while the failure dialog is up must not end the activity.
		controller.pause().stop().restart().start().resume();
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void aLinkNoAppOpensKeepsTheScreen() throws Exception {
		ClipStudioActivity activity = open("Art").get();
		// With checkActivities(true), Robolectric's startActivity throws when no activity resolves
		// the intent, so the link below has no app to open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WebView webView = activity.webView;
		// The client still reports the link as handled, and the failed start leaves the activity
		// running.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "nosuchapp://open"));
		assertFalse(activity.isFinishing());
	}
}
