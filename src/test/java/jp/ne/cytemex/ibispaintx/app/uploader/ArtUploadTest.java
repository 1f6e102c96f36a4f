package jp.ne.cytemex.ibispaintx.app.uploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;
import jp.ne.cytemex.ibispaintx.app.jni.NativeInvoker;
import jp.ne.cytemex.ibispaintx.app.uploader.api.PublishArtUrlRequest;
import jp.ne.cytemex.ibispaintx.app.uploader.api.UploadArtVectorRequest;
import jp.ne.cytemex.ibispaintx.app.uploader.api.UploadMovieRequest;
import jp.ne.cytemex.ibispaintx.app.uploader.youtube.UploadYouTubeMovieRequest;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import standin.ServiceStandIn;

/**
 * The upload as the engine drives it from the uploader screen: publish the art URL for the
 * account, send the vector file in blocks, then the movie to the service or to YouTube.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtUploadTest {

	private static byte[] zip(String name, byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(data);
		}
		return out.toByteArray();
	}

	private static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	@Test
	public void anArtIsPublishedUploadedInBlocksAndGivenItsMovie() throws Exception {
		SharedConfigurations config = SharedConfigurations.getInstance();
		config.setUploadServiceId(SnsService.Twitter);
		config.setTwitterId("1000");
		config.setTwitterToken("token");
		config.setTwitterTokenSecret("secret");
		ServiceStandIn service = ServiceStandIn.start(Files.createTempDirectory("service").toFile());
		try {
			PublishArtUrlRequest publish = new PublishArtUrlRequest(1);
			publish.publish("en");
			publish.join();
			String artUrl = (String) field(publish, "publishedUrl");
			assertEquals(ApplicationUtil.getArtPageUrl("1"), artUrl);
			assertEquals("twitter", service.received("publishArtID.jsp").get(0).get("serviceID"));
			assertEquals(config.getDeviceUUID(), service.received("publishArtID.jsp").get(0).get("terminalID"));

			UploadArtVectorRequest vector = new UploadArtVectorRequest();
			assertNull(vector.uploadVectorBlock(artUrl, 1, "Art.ipv", zip("Art.ipv", new byte[] {1, 2}), 1));
			assertNull(vector.uploadLastBlock(artUrl, 2, "hash", "Art.ipv", zip("Art.ipv", new byte[] {3}), "Art", "", MovieService.IbisAws.ordinal(), "status", "device-art", "", 1));
			assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(service.getArtFile(artUrl).toPath()));
			// An art URL the service never gave is refused with its message.
			assertEquals("Unknown art.", vector.uploadVectorBlock(ApplicationUtil.getArtPageUrl("9"), 1, "Art.ipv", new byte[] {1}, 1));

			File movie = new File(Files.createTempDirectory("movie").toFile(), "Art.mp4");
			Files.write(movie.toPath(), new byte[] {7, 7, 7, 7});
			UploadMovieRequest upload = new UploadMovieRequest(1);
			upload.setArtUrl(artUrl);
			upload.setUploadMovieFilePath(movie.getPath());
			upload.startUpload();
			upload.join();
			assertNull(field(upload, "errorMessage"));
			assertEquals(ApplicationUtil.getServiceUrl() + "movie/1", field(upload, "successValue"));
			assertArrayEquals(new byte[] {7, 7, 7, 7}, Files.readAllBytes(service.getMovieFile(artUrl).toPath()));
		} finally {
			service.stop();
		}
	}

	@Test
	public void theMovieGoesToYouTubeForTheLinkedAccount() throws Exception {
		SharedConfigurations config = SharedConfigurations.getInstance();
		config.setSymerelId("artist@example.com");
		config.setSymerelToken("access-token");
		config.setSymerelRefreshToken("refresh-token");
		File movie = new File(Files.createTempDirectory("movie").toFile(), "Art.mp4");
		Files.write(movie.toPath(), new byte[300000]);

		UploadYouTubeMovieRequest upload = new UploadYouTubeMovieRequest(1);
		upload.setUploadMovieTitle("Art");
		upload.setUploadMovieDescription("");
		upload.setUploadMovieKeywords("drawing, art");
		upload.setUploadArtUrl(ApplicationUtil.getArtPageUrl("1"));
		upload.setUploadMovieFilePath(movie.getPath());
		upload.startUpload();
		upload.join();
		assertNull(field(upload, "errorMessage"));
		assertEquals(11, ((String) field(upload, "uploadedVideoId")).length());

		// Without a signed-in account nothing is sent.
		config.setSymerelToken("");
		UploadYouTubeMovieRequest refused = new UploadYouTubeMovieRequest(1);
		refused.setUploadMovieTitle("Art");
		refused.setUploadMovieDescription("");
		refused.setUploadMovieKeywords("");
		refused.setUploadArtUrl(ApplicationUtil.getArtPageUrl("1"));
		refused.setUploadMovieFilePath(movie.getPath());
		refused.startUpload();
		refused.join();
		assertEquals("Invalid authentication data", field(refused, "errorMessage"));
	}

	@Test
	public void theUploaderScreenTakesTheAccountIntoTheArtAndReturnsIt() throws Exception {
		SharedConfigurations config = SharedConfigurations.getInstance();
		config.setUploadServiceId(SnsService.Twitter);
		config.setTwitterId("1000");
		config.setTwitterAccount("artist");
		ArtInformation art = new ArtInformation();
		art.setArtName("Upload Art");
		art.setWidth(300);
		art.setHeight(400);
		List<ArtInformation> arts = new ArrayList<>(config.getArtInfoArray());
		arts.add(art);
		config.setArtInfoArray(arts);
		File vector = new File(ApplicationUtil.getMyGalleryVectorFilePath("Upload Art"));
		vector.getParentFile().mkdirs();
		Files.write(vector.toPath(), new byte[] {1, 2, 3});

		Intent intent = new Intent().putExtra("ART_NAME", "Upload Art").putExtra("ART_WIDTH", 300).putExtra("ART_HEIGHT", 400);
		ArtUploaderActivity activity = Robolectric.buildActivity(ArtUploaderActivity.class, intent).setup().get();
		assertFalse(activity.isFinishing());
		NativeInvoker invoker = NativeInvoker.getInvoker();
		int handle = invoker.openPaintVectorFile(vector.getPath(), art, false);
		try {
			assertEquals("1000", invoker.readArtMetaInformationFromPaintVectorFile(handle).getArtistAccountId());
		} finally {
			invoker.closePaintVectorFile(handle);
		}

		// Back ends the engine's canvas, which reports the tap; the art goes back to the caller.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Upload Art", shadowOf(activity).getResultIntent().getStringExtra("ART_NAME"));

		// An art the store doesn't hold closes the screen as cancelled.
		Intent missing = new Intent().putExtra("ART_NAME", "Missing").putExtra("ART_WIDTH", 100).putExtra("ART_HEIGHT", 100);
		ArtUploaderActivity closed = Robolectric.buildActivity(ArtUploaderActivity.class, missing).create().get();
		assertTrue(closed.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
	}
}
