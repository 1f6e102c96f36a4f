/*
 * Drives MyGalleryActivity under Robolectric through the paths a user takes: listing arts placed
 * in the settings store and folders, switching between table and zoom, the new-canvas popup,
 * making arts by running CanvasActivity and handing its result back, uploading to a service each
 * upload test starts in a temp folder, picking photos, opening an art elsewhere, deleting, and
 * reloading after the share target. Screens talk only through intents. Each step takes the next
 * intent the shadow recorded with getNextStartedActivity and answers with receiveResult, so the
 * order of calls matters. The helpers build on each other: makeArt relies on tapCanvasRow, and
 * uploadIntent relies on openProperty, which always picks index 0, the newest art. Tests that log
 * an account in clear its id in a finally block.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import static java.util.Arrays.asList;
import static jp.ne.cytemex.ibispaintx.app.artlist.GalleryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import jp.ne.cytemex.ibispaintx.app.canvas.CanvasActivity;
import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;
import jp.ne.cytemex.ibispaintx.app.configuration.a.ViewMode;
import jp.ne.cytemex.ibispaintx.app.configuration.a.YesNo;
import jp.ne.cytemex.ibispaintx.app.jni.EngineStandIn;
import jp.ne.cytemex.ibispaintx.app.jni.NativeInvoker;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.player.VectorPlayerActivity;
import jp.ne.cytemex.ibispaintx.app.property.ArtPropertyActivity;
import jp.ne.cytemex.ibispaintx.app.uploader.ArtUploaderActivity;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.paintx.app.R;
import standin.ServiceStandIn;

/**
 * My Gallery as the title screen starts it, on arts placed in the settings store and the storage folders.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGalleryActivityTest {

	/**
	 * Every test starts with no arts and in table mode. The stored view mode is what the gallery
	 * opens in, and the zoom test leaves Zoom stored.
	 */
	@Before
	public void setUp() {
		clearArts();
		SharedConfigurations.getInstance().setArtListViewMode(ViewMode.Table);
	}

	/** Lays the screen out, so that the table makes and loads its thumbnails. */
	private static void layOut(Activity activity) {
		// Without a measure and layout pass the table has no size, so it makes no thumbnail views.
		// The exact 1080 by 1920 specs give it a fixed size, and idle() then runs the loads this
		// posts.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		idle();
	}

	@Test
	public void listsTheArtsNewestFirstZoomsIntoOneAndShowsTheThumbnails() throws Exception {
		// The number orders the list. The art placed with 2000 is listed before the one placed
		// with 1000, as the assertion on names shows.
		placeArt("Old", 1000, false);
		placeArt("New", 2000, false);
		MyGalleryActivity activity = start(MyGalleryActivity.class);
		ArtListView view = activity.artListView;
		assertEquals(asList("New", "Old"), names(activity.artInformationList));
		assertEquals(View.VISIBLE, view.tableView.getVisibility());

		// In the newest-first list, index 1 is "Old".
		view.tableView.setCurrentSelectedArtIndex(1);
		assertEquals("Old", activity.getSelectedItem().getArtName());
		// A double tap on the thumbnail zooms into it, and the mode is kept.
		view.onTableArtTapped(1, activity.getSelectedItem());
		waitFor(() -> view.getCurrentMode() == ViewMode.Zoom);
		assertEquals(View.VISIBLE, view.zoomView.getVisibility());
		assertEquals("Old", view.getSelectedArt().getArtName());
		// Entering zoom also writes the mode to the settings store, so the gallery would reopen
		// zoomed.
		assertEquals(ViewMode.Zoom, SharedConfigurations.getInstance().getArtListViewMode());

		// Pinching the zoomed art goes back to the table, which loads the thumbnails.
		view.onArtPinchedIn(1, view.getSelectedArt());
		waitFor(() -> view.getCurrentMode() == ViewMode.Table);
		assertEquals(ViewMode.Table, SharedConfigurations.getInstance().getArtListViewMode());
		// The test lays out only after returning to the table, so the thumbnail views are made for
		// table mode.
		layOut(activity);
		// Loading finishes off the main thread, so the test waits until both views exist and the
		// second one reports it is loaded.
		waitFor(() -> view.tableView.thumbnailViews.size() == 2 && view.tableView.thumbnailViews.get(1).isLoaded());
		assertEquals("Old", view.tableView.thumbnailViews.get(1).getArtInfo().getArtName());
	}

	@Test
	public void aZoomedListWithoutSelectionDropsAnArtAndKeepsTheRest() throws Exception {
		placeArt("A", 1000, false);
		placeArt("B", 2000, false);
		placeArt("C", 3000, false);
		MyGalleryActivity activity = start(MyGalleryActivity.class);
		ArtListView view = activity.artListView;
		// Index 0 is "C", the newest of C, B, A.
		view.onTableArtTapped(0, activity.getSelectedItem());
		waitFor(() -> view.getCurrentMode() == ViewMode.Zoom);
		// No selection, as refreshList leaves it when the selected art is gone; a check then drops another art.
		view.setCurrentSelectedArtIndex(-1);
		// Index 1 of C, B, A is "B". The zoom view keeps the other two in order, so the result is
		// C then A.
		activity.removeItems(asList(1));
		assertEquals(asList("C", "A"), names(view.zoomView.arts));
	}

	@Test
	public void showsTheEmptyMessageWithoutArts() {
		MyGalleryActivity activity = start(MyGalleryActivity.class);
		ArtListView view = activity.artListView;
		String message = activity.getString(R.string.my_gallery_no_art_message);
		boolean shown = false;
		// Checks only the direct children of the list view. The |= makes one visible TextView with
		// the exact message enough.
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			shown |= child instanceof TextView && message.equals(((TextView) child).getText().toString()) && child.getVisibility() == View.VISIBLE;
		}
		assertTrue(shown);
		assertEquals(View.GONE, view.tableView.getVisibility());
	}

	/** Taps the row of the new-canvas popup for which the test holds. */
	private static View tapCanvasRow(Class<?> rowType, int skip, int buttonId) {
		// Reads the rows of the popup the "+" menu just opened, through the adapter of its list.
		ListView list = (ListView) latestDialog().findViewById(R.id.item_list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The && means skip counts down only on rows of the wanted type. With skip 0 the first
			// such row is taken, with skip 1 the second.
			if (rowType.isInstance(list.getAdapter().getItem(i)) && skip-- == 0) {
				// getView with a null convert view builds a new row, so the clicks below and the
				// returned row both act on that new view.
				View row = list.getAdapter().getView(i, null, list);
				if (buttonId != 0) {
					// A non-zero buttonId means the row's control is pressed before its OK button.
					// Zero means the row is tapped as a list item.
					row.findViewById(buttonId).performClick();
					row.findViewById(R.id.ok_button).performClick();
				} else {
					list.performItemClick(row, i, i);
				}
				idle();
				return row;
			}
		}
		// No row of that type with that skip means the popup does not offer it.
		throw new AssertionError("no row " + rowType.getSimpleName());
	}

	@Test
	public void theNewCanvasPopupOpensTheCanvasOfTheChosenSize() {
		MyGalleryActivity activity = start(MyGalleryActivity.class);
		ShadowActivity shadow = shadowOf(activity);

		shadow.clickMenuItem(R.id.menu_art_list_add);
		tapCanvasRow(NormalItem.class, 0, 0);
		Intent canvas = shadow.getNextStartedActivity();
		assertEquals(CanvasActivity.class.getName(), canvas.getComponent().getClassName());
		// The first normal row opens a canvas at the screen canvas size, which ApplicationUtil
		// computes here with false.
		assertEquals(ApplicationUtil.getScreenCanvasWidth(false), canvas.getIntExtra(CanvasActivity.INTENT_EXTRA_DATA_CANVAS_WIDTH, 0));
		assertEquals(ApplicationUtil.getScreenCanvasHeight(false), canvas.getIntExtra(CanvasActivity.INTENT_EXTRA_DATA_CANVAS_HEIGHT, 0));

		// The free size: one pixel wider with the plus button, then OK.
		SharedConfigurations.getInstance().setFreeCanvasSize(500, 400);
		shadow.clickMenuItem(R.id.menu_art_list_add);
		View row = tapCanvasRow(DynamicItem.class, 0, R.id.width_seekbar_plus);
		assertFalse(((TextView) row.findViewById(R.id.layer_limit_count)).getText().toString().isEmpty());
		canvas = shadow.getNextStartedActivity();
		assertEquals(501, canvas.getIntExtra(CanvasActivity.INTENT_EXTRA_DATA_CANVAS_WIDTH, 0));
		assertEquals(400, canvas.getIntExtra(CanvasActivity.INTENT_EXTRA_DATA_CANVAS_HEIGHT, 0));
	}

	/** "+" → the first size → the canvas → Back, as a user makes an art; the gallery gets the canvas' answer. */
	private static String makeArt(MyGalleryActivity gallery) {
		shadowOf(gallery).clickMenuItem(R.id.menu_art_list_add);
		tapCanvasRow(NormalItem.class, 0, 0);
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		// The canvas is built from the same intent the gallery started, so it creates the new
		// untitled art. Back then finishes it with the art's name.
		CanvasActivity canvas = Robolectric.buildActivity(CanvasActivity.class, intent).setup().get();
		canvas.onBackPressed();
		idle();
		// The canvas's result code and intent go back to the gallery as the answer to that intent,
		// and the gallery reloads its list from them.
		shadowOf(gallery).receiveResult(intent, shadowOf(canvas).getResultCode(), shadowOf(canvas).getResultIntent());
		idle();
		return shadowOf(canvas).getResultIntent().getStringExtra(CanvasActivity.INTENT_EXTRA_DATA_ART_NAME);
	}

	@Test
	public void newCanvasesAreSavedListedWithThumbnailsAndReopen() throws Exception {
		MyGalleryActivity activity = start(MyGalleryActivity.class);
		String first = makeArt(activity);
		String second = makeArt(activity);
		// The art made second is newer, so it is listed first.
		assertEquals(asList(second, first), names(activity.artInformationList));
		layOut(activity);
		ArtListTableView table = activity.artListView.tableView;
		waitFor(() -> table.thumbnailViews.size() == 2 && table.thumbnailViews.get(0).isLoaded() && table.thumbnailViews.get(1).isLoaded());
		// After making two arts, the gallery shows no alert dialog.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(prompt != null && prompt.isShowing());

		// Each reopens in the canvas, its size read back from its vector file.
		ShadowStatFs.registerStats(ApplicationUtil.getFileDirectoryPath(), 100000, 100000, 100000);
		for (int i = 0; i < 2; i++) {
			table.setCurrentSelectedArtIndex(i);
			ArtInformation art = activity.getSelectedItem();
			shadowOf(activity).clickMenuItem(R.id.menu_art_list_edit);
			assertEquals(art.getArtName(), shadowOf(activity).getNextStartedActivity().getStringExtra(CanvasActivity.INTENT_EXTRA_DATA_ART_NAME));
			String path = ApplicationUtil.getMyGalleryVectorFilePath(art.getArtName());
			// The width and height stored in the list must equal the size read back from the art's
			// vector file.
			assertEquals(new Point(art.getWidth(), art.getHeight()), ArtListActivity.readVectorFileInformation(path, null, false).getSize());
		}
	}

	/** The property screen of the newest art, as the gallery opens it. */
	private static ArtPropertyActivity openProperty(MyGalleryActivity gallery) {
		// Index 0 is the newest art, so this opens the art the tests made last.
		gallery.artListView.tableView.setCurrentSelectedArtIndex(0);
		shadowOf(gallery).clickMenuItem(R.id.menu_art_list_property);
		ArtPropertyActivity property = Robolectric.buildActivity(ArtPropertyActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
		idle();
		return property;
	}

	/** Property → Upload, with the account logged in and the terms agreed: the intent with which the gallery opens the uploader. */
	private static Intent uploadIntent(MyGalleryActivity gallery) {
		// These settings make Upload go straight to the uploader, with no login step or terms
		// prompt first.
		SharedConfigurations config = SharedConfigurations.getInstance();
		config.setUploadServiceId(SnsService.Twitter);
		config.setTwitterId("1000");
		config.setTwitterToken("token");
		config.setTwitterTokenSecret("secret");
		// false keeps the movie from going to an outside account, so the movie goes to the
		// service's own movie upload.
		config.setUploadMyYouTubeAccount(false);
		config.setWebSiteAgreement(YesNo.Yes);
		ArtPropertyActivity property = openProperty(gallery);
		property.findViewById(R.id.art_property_upload_button).performClick();
		idle();
		// The property screen finishes with its request. Handing that result to the gallery makes
		// the gallery start the uploader, whose intent is the next one recorded.
		shadowOf(gallery).receiveResult(property.getIntent(), shadowOf(property).getResultCode(), shadowOf(property).getResultIntent());
		return shadowOf(gallery).getNextStartedActivity();
	}

	private static ArtUploaderActivity upload(MyGalleryActivity gallery) {
		return Robolectric.buildActivity(ArtUploaderActivity.class, uploadIntent(gallery)).setup().get();
	}

	private static String uploadUrlText(ArtPropertyActivity property) {
		return ((TextView) property.findViewById(R.id.art_property_upload_url_text_view)).getText().toString();
	}

	@Test
	public void anArtMadeHereIsUploadedForTheAccountAndShownUploaded() throws Exception {
		ServiceStandIn service = ServiceStandIn.start(Files.createTempDirectory("service").toFile());
		try {
			MyGalleryActivity gallery = start(MyGalleryActivity.class);
			String name = makeArt(gallery);
			// The art has a movie; without a YouTube account to use, it goes to the service's own movie upload.
			write(ApplicationUtil.getMovieFilePath(name), "movie".getBytes(StandardCharsets.US_ASCII));
			ArtUploaderActivity uploader = upload(gallery);
			// The uploader finishes itself once the upload is done, and its progress bar then
			// stands at 100.
			waitFor(uploader::isFinishing);
			assertEquals(100, ((ProgressBar) uploader.findViewById(R.id.art_uploader_wait_indicator_progress_bar)).getProgress());
			NativeInvoker invoker = NativeInvoker.getInvoker();
			// The uploaded art's vector file now names the configured account id "1000" as its
			// artist, and the handle is closed after reading.
			int handle = invoker.openPaintVectorFile(ApplicationUtil.getMyGalleryVectorFilePath(name), null, false);
			assertEquals("1000", invoker.readArtMetaInformationFromPaintVectorFile(handle).getArtistAccountId());
			invoker.closePaintVectorFile(handle);
			// Asks the service started above for its daily ranking. The uploaded art must be
			// listed there under account 1000.
			String ranking = new String(new URL(ApplicationUtil.getServiceUrl() + "getArtRankingData.jsp?mode=daily&size=10").openStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(ranking, ranking.contains("<artistID>1000</artistID><artName>" + name + "</artName>"));

			// The property screen asks the service for the art's state, and shows it uploaded at its URL.
			ArtPropertyActivity property = openProperty(gallery);
			TextView state = property.findViewById(R.id.art_property_upload_state_text_view);
			// The upload state comes from a request to the service, so the test polls until the
			// text reads uploaded.
			waitFor(() -> state.getText().toString().equals(property.getString(R.string.art_property_status_uploaded)));
			// The upload URL shown on the screen is the key under which the service holds both the
			// art file and the movie file.
			assertNotNull(service.getArtFile(uploadUrlText(property)));
			assertNotNull(service.getMovieFile(uploadUrlText(property)));
			assertEquals(View.GONE, property.findViewById(R.id.art_property_youtube_text_view).getVisibility());
		} finally {
			// The service is stopped and the account id cleared even when an assertion fails.
			service.stop();
			SharedConfigurations.getInstance().setTwitterId("");
		}
	}

	@Test
	public void backDuringTheUploadCancelsItAndTheArtStaysNotUploaded() throws Exception {
		ServiceStandIn service = ServiceStandIn.start(Files.createTempDirectory("service").toFile());
		try {
			MyGalleryActivity gallery = start(MyGalleryActivity.class);
			makeArt(gallery);
			Intent intent = uploadIntent(gallery);
			// The service answers nothing while the test holds it, so Back comes while the art's URL is asked for.
			synchronized (service) {
				ArtUploaderActivity uploader = Robolectric.buildActivity(ArtUploaderActivity.class, intent).setup().get();
				uploader.onBackPressed();
				idle();
				assertTrue(uploader.isFinishing());
			}
			// Waits for every EngineStandIn thread to end, so the cancelled upload has finished
			// before the test reads the art's state.
			for (Thread run : Thread.getAllStackTraces().keySet()) {
				if (run instanceof EngineStandIn) {
					run.join();
				}
			}
			// After a cancelled upload, the URL text shows the not-uploaded message.
			assertEquals(gallery.getString(R.string.art_property_status_not_yet_upload), uploadUrlText(openProperty(gallery)));
		} finally {
			service.stop();
			SharedConfigurations.getInstance().setTwitterId("");
		}
	}

	@Test
	public void withTheServiceStoppedTheUploadShowsItsErrorAndTheArtStaysNotUploaded() throws Exception {
		try {
			MyGalleryActivity gallery = start(MyGalleryActivity.class);
			makeArt(gallery);
			ArtUploaderActivity uploader = upload(gallery);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			// Only the text before the first %ls placeholder is compared, because the rest is
			// filled in at run time.
			assertTrue(dialogMessage().startsWith(StringResource.getInstance().getText("Uploading_ErrorMessage_Step1").split("%ls")[0]));
			tapButton(AlertDialog.BUTTON_NEUTRAL);
			assertTrue(uploader.isFinishing());
			assertEquals(uploader.getString(R.string.art_property_status_not_yet_upload), uploadUrlText(openProperty(gallery)));

			// An art the store doesn't hold closes the uploader as cancelled.
			ArtUploaderActivity missing = Robolectric.buildActivity(ArtUploaderActivity.class, new Intent().putExtra("ART_NAME", "Missing")).create().get();
			assertTrue(missing.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());
		} finally {
			SharedConfigurations.getInstance().setTwitterId("");
		}
	}

	@Test
	public void thePhotoRowPicksAnImageForTheCanvasAndAFailedPickOpensNoCanvas() throws Exception {
		MyGalleryActivity activity = start(MyGalleryActivity.class);
		ShadowActivity shadow = shadowOf(activity);
		shadow.clickMenuItem(R.id.menu_art_list_add);
		tapCanvasRow(PhotoItem.class, 0, 0);

		// The photo row asks for an image with GET_CONTENT and request code 261, and that code
		// routes the answer back.
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals(261, pick.requestCode);
		// Clears the same start from the plain started-activity queue, so the null check below
		// sees only what the answer starts.
		shadow.getNextStartedActivity();

		// An answer without an image: the error shows and no canvas opens.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		idle();
		assertTrue(dialogMessage().startsWith(activity.getString(R.string.canvas_import_library_error).substring(0, 10)));
		assertNull(shadow.getNextStartedActivity());

		// A picked image opens a canvas of its size.
		File photo = new File(activity.getCacheDir(), "photo.png");
		// The canvas takes the picked image's size, 8 by 6 for the image writePng writes.
		writePng(photo.getPath());
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		idle();
		Intent canvas = shadow.getNextStartedActivity();
		assertEquals(CanvasActivity.class.getName(), canvas.getComponent().getClassName());
		assertEquals(8, canvas.getIntExtra(CanvasActivity.INTENT_EXTRA_DATA_CANVAS_WIDTH, 0));
		assertEquals(6, canvas.getIntExtra(CanvasActivity.INTENT_EXTRA_DATA_CANVAS_HEIGHT, 0));
	}

	@Test
	public void anArtOpensInTheCanvasTheDetailAndThePlayer() throws Exception {
		placeArt("Open Me", 1000, false);
		MyGalleryActivity activity = start(MyGalleryActivity.class);
		ShadowActivity shadow = shadowOf(activity);
		assertEquals("Open Me", activity.getSelectedItem().getArtName());

		// Editing needs free space: without it the error tells how much, and no canvas opens.
		shadow.clickMenuItem(R.id.menu_art_list_edit);
		// The message is checked by the text after the ###FREE_SIZE### placeholder. No '#' may
		// remain, which shows the size was filled in.
		assertTrue(dialogMessage().endsWith(activity.getString(R.string.my_gallery_error_edit_strorage_full).replaceAll(".*###FREE_SIZE###", "")));
		assertFalse(dialogMessage().contains("#"));
		assertNull(shadow.getNextStartedActivity());
		ShadowStatFs.registerStats(ApplicationUtil.getFileDirectoryPath(), 100000, 100000, 100000);
		shadow.clickMenuItem(R.id.menu_art_list_edit);
		Intent canvas = shadow.getNextStartedActivity();
		assertEquals(CanvasActivity.class.getName(), canvas.getComponent().getClassName());
		assertEquals("Open Me", canvas.getStringExtra(CanvasActivity.INTENT_EXTRA_DATA_ART_NAME));

		shadow.clickMenuItem(R.id.menu_art_list_property);
		Intent property = shadow.getNextStartedActivity();
		assertEquals(ArtPropertyActivity.class.getName(), property.getComponent().getClassName());
		assertEquals("Open Me", property.getStringExtra("ART_NAME"));
		// The detail screen's restore request plays the art in the player's restore mode.
		shadow.receiveResult(property, Activity.RESULT_OK, new Intent().putExtra("ART_NAME", "Open Me").putExtra("REQUEST_PLAY_RESTORE", true));
		Intent restore = shadow.getNextStartedActivity();
		assertEquals(VectorPlayerActivity.class.getName(), restore.getComponent().getClassName());
		assertTrue(restore.getBooleanExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_RESTORE_MODE, false));

		activity.findViewById(R.id.art_list_play_button).performClick();
		Intent player = shadow.getNextStartedActivity();
		assertEquals(VectorPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("Open Me", player.getStringExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_ART_NAME));
		// The player is told which list it came from by the ordinal of the MyGallery list mode.
		assertEquals(ArtListViewMode.MyGallery.ordinal(), player.getIntExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_ART_LIST_TYPE, -1));
	}

	@Test
	public void deleteRemovesTheArtItsFilesAndSavesTheList() throws Exception {
		placeArt("Keep", 1000, false);
		placeArt("Drop", 2000, false);
		// Gives "Drop" a movie file as well, so the test can check that delete removes it.
		write(ApplicationUtil.getMovieFilePath("Drop"), new byte[] {5});
		MyGalleryActivity activity = start(MyGalleryActivity.class);
		// The newest art, "Drop", starts selected.
		assertEquals("Drop", activity.getSelectedItem().getArtName());

		// The action button opens a menu. Delete leads to a confirmation, where the delete-art
		// option is tapped.
		activity.findViewById(R.id.art_list_action_button).performClick();
		tapOption(activity.getString(R.string.delete));
		tapOption(activity.getString(R.string.art_list_delete_art));

		// The delete finishes later. The test waits until the selection is either gone or has
		// moved to "Keep".
		waitFor(() -> activity.artListView.getSelectedArt() == null || "Keep".equals(activity.artListView.getSelectedArt().getArtName()));
		// The stored list and the on-screen list both lose the art. Its vector, thumbnail and
		// movie files go, while the other art's files stay.
		assertEquals(asList("Keep"), names(SharedConfigurations.getInstance().getArtInfoArray()));
		assertEquals(asList("Keep"), names(activity.artInformationList));
		assertFalse(new File(ApplicationUtil.getMyGalleryVectorFilePath("Drop")).exists());
		assertFalse(new File(ApplicationUtil.getMyGalleryThumbnailPath("Drop")).exists());
		assertFalse(new File(ApplicationUtil.getMovieFilePath("Drop")).exists());
		assertTrue(new File(ApplicationUtil.getMyGalleryVectorFilePath("Keep")).exists());
	}

	@Test
	public void theShareTargetMarksMyGalleryForReload() throws Exception {
		// The gallery starts with no arts, and the art is placed only after it started, so the
		// gallery's list does not have it yet.
		ActivityController<MyGalleryActivity> controller = Robolectric.buildActivity(MyGalleryActivity.class).setup();
		idle();
		assertTrue(controller.get().artInformationList.isEmpty());
		placeArt("Shared In", 1000, false);

		ArtListShareTargetActivity target = Robolectric.buildActivity(ArtListShareTargetActivity.class).setup().get();
		assertTrue(target.isFinishing());
		// The share target finishes at once. After it has marked the gallery for reload, a stop
		// and restart makes the gallery read the stored list again.
		controller.pause().stop().restart().start().resume();
		idle();
		assertEquals(asList("Shared In"), names(controller.get().artInformationList));
	}
}
