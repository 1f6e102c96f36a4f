/*
 * Exercises the My Gallery item actions and the background tasks they start: duplicate, save,
 * export, share, import, register, thumbnail repair, storage move and restore. Each test places
 * art files and store entries through GalleryTestSupport, starts the gallery, and taps menu
 * options or runs a task directly. It then polls the main looper until the files, the lists or the
 * operation flag show the task's end. Storage failures are made by marking the external storage
 * read-only or by putting a file or folder where a copy must go. Tests then check the error
 * message and that nothing partial is kept.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import static java.util.Arrays.asList;
import static jp.ne.cytemex.ibispaintx.app.artlist.GalleryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.ne.cytemex.ibispaintx.app.canvas.CanvasActivity;
import jp.ne.cytemex.ibispaintx.app.clipstudio.ClipStudioActivity;
import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.jni.ArtMetaInformation;
import jp.ne.cytemex.ibispaintx.app.jni.NativeInvoker;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.player.VectorPlayerActivity;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.paintx.app.R;

/**
 * The item actions of My Gallery and the background tasks they start, on files placed in the storage folders.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtListTasksTest {

	@Before
	public void setUp() {
		clearArts();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// Tests that switch to external storage leave both the static flag and the stored setting
		// on; both are turned off so the next test starts on internal storage.
		ApplicationUtil.setIsUseExternalStorage(false);
		SharedConfigurations.migrateConfigurations().setUseExternalStorage(false);
	}

	private static MyGalleryActivity openWith(String artName) throws Exception {
		// The gallery starts holding this single art, which the tests then use as the selected
		// item.
		placeArt(artName, 1000, false);
		return start(MyGalleryActivity.class);
	}

	private static void itemMenu(MyGalleryActivity activity, String option) {
		// Opens the action menu of the selected art and taps the option with this label.
		activity.findViewById(R.id.art_list_action_button).performClick();
		tapOption(option);
	}

	private static String external(MyGalleryActivity activity, int id) {
		// The external-storage labels hold a "###TYPE###" placeholder, filled with the storage
		// type name the same way the screen fills it, so the text matches the option's button.
		return activity.getString(id).replace("###TYPE###", ApplicationUtil.getExternalStorageTypeCapitalizeString());
	}

	private static File publicFile(String type, String name) {
		return new File(Environment.getExternalStoragePublicDirectory(type), name);
	}

	/** The file sent by the latest share chooser, after checking its type. */
	private static File sharedFile(ShadowActivity shadow, String type) throws Exception {
		// The share chooser is started after posted work runs, so the test waits for a started
		// activity.
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(type, send.getType());
		// The stream URI's path is read as a file path, so the shared item must be a file URI.
		return new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void duplicateAddsACopyWithAUniqueNameItsMetaAndThumbnail() throws Exception {
		MyGalleryActivity activity = openWith("Art");
		itemMenu(activity, activity.getString(R.string.my_gallery_duplicate_art));
		waitFor(() -> activity.artInformationList.size() == 2);

		// The copy is whichever of the two entries is not "Art", because the order of the entries
		// is not asserted.
		String copy = names(activity.artInformationList).get(0).equals("Art") ? activity.artInformationList.get(1).getArtName() : activity.artInformationList.get(0).getArtName();
		assertFalse(copy.equals("Art"));
		assertEquals(2, SharedConfigurations.getInstance().getArtInfoArray().size());
		assertTrue(new File(ApplicationUtil.getMyGalleryVectorFilePath(copy)).length() > 0);
		assertTrue(new File(ApplicationUtil.getMyGalleryThumbnailPath(copy)).exists());
		NativeInvoker invoker = NativeInvoker.getInvoker();
		// Opening the copy's vector file natively and reading its meta shows that the name inside
		// the file was changed to the copy's name.
		int handle = invoker.openPaintVectorFile(ApplicationUtil.getMyGalleryVectorFilePath(copy), null, false);
		ArtMetaInformation meta = invoker.readArtMetaInformationFromPaintVectorFile(handle);
		invoker.closePaintVectorFile(handle);
		assertEquals(copy, meta.getArtName());
	}

	@Test
	public void duplicateOnAStorageThatCantBeWrittenShowsTheError() throws Exception {
		ApplicationUtil.setIsUseExternalStorage(true);
		MyGalleryActivity activity = openWith("Art");
		// External storage is chosen before the gallery opens and then made read-only, so the
		// duplicate task finds its target unwritable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);

		new DuplicateArtTask(activity, activity.getSelectedItem()).execute();
		// The operation flag comes back on when the task ends; the message fills "###ERROR###"
		// with the unwritable text, and the list keeps its single art.
		waitFor(() -> activity.isOperationEnabled);
		assertEquals(activity.getString(R.string.art_list_duplicate_art_fail).replace("###ERROR###", ApplicationUtil.getStorageUnwritableMessage()), dialogMessage());
		assertEquals(1, activity.artInformationList.size());
	}

	@Test
	public void savesPngAndJpegToPicturesAndSharesThem() throws Exception {
		MyGalleryActivity activity = openWith("Picture");
		ShadowActivity shadow = shadowOf(activity);
		StringResource text = StringResource.getInstance();

		itemMenu(activity, text.getText("MyGallery_SavePng"));
		// Each save waits for both the file in the public Pictures folder and the re-enabled
		// screen, so the next menu is not opened while a task still runs.
		waitFor(() -> publicFile(Environment.DIRECTORY_PICTURES, "Picture.png").length() > 0 && activity.isOperationEnabled);
		itemMenu(activity, text.getText("MyGallery_SaveJpeg"));
		waitFor(() -> publicFile(Environment.DIRECTORY_PICTURES, "Picture.jpg").length() > 0 && activity.isOperationEnabled);
		// Decoding the file proves a real JPEG image was written, not just some bytes.
		assertNotNull(BitmapFactory.decodeFile(publicFile(Environment.DIRECTORY_PICTURES, "Picture.jpg").getPath()));

		activity.findViewById(R.id.art_list_share_button).performClick();
		tapOption(text.getText("MyGallery_ExportJpg"));
		assertTrue(sharedFile(shadow, "image/jpeg").length() > 0);
	}

	@Test
	public void exportsTheMovieToMoviesAndSharesIt() throws Exception {
		MyGalleryActivity activity = openWith("Movie");
		// A three-byte movie file is placed, so length 3 in the Movies folder shows the export is
		// a full copy.
		write(ApplicationUtil.getMovieFilePath("Movie"), new byte[] {7, 7, 7});

		itemMenu(activity, activity.getString(R.string.art_list_export_movie));
		waitFor(() -> publicFile(Environment.DIRECTORY_MOVIES, "Movie.mp4").length() == 3 && activity.isOperationEnabled);

		itemMenu(activity, StringResource.getInstance().getText("MyGallery_ExportMov"));
		// Sharing the movie sends the app's own movie file, not the exported copy.
		assertEquals(new File(ApplicationUtil.getMovieFilePath("Movie")), sharedFile(shadowOf(activity), "video/mp4"));
	}

	@Test
	public void exportsTheArtFileToTheExternalFolderAndSharesIt() throws Exception {
		MyGalleryActivity activity = openWith("Vector");
		itemMenu(activity, external(activity, R.string.my_gallery_export_art));
		File exported = new File(ApplicationUtil.getExternalStorageAppDirectoryPath(), "Vector.ipv");
		// The vector file placed by placeArt is three bytes long, so length 3 shows the exported
		// .ipv is complete.
		waitFor(() -> exported.length() == 3 && activity.isOperationEnabled);

		activity.findViewById(R.id.art_list_share_button).performClick();
		tapOption(activity.getString(R.string.art_list_share_art_file));
		// Sharing the art file sends the gallery's own vector file, typed with the app's vector
		// MIME type.
		assertEquals(new File(ApplicationUtil.getMyGalleryVectorFilePath("Vector")), sharedFile(shadowOf(activity), ApplicationUtil.getArtVectorFileMimeType()));
	}

	@Test
	public void theClipStudioUploadStartsFromTheArtsMenu() throws Exception {
		MyGalleryActivity activity = openWith("Clip");
		itemMenu(activity, activity.getString(R.string.my_gallery_upload_to_clip_studio));
		// The upload option starts its activity right away, with the art's name in the "ART_NAME"
		// extra.
		Intent upload = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClipStudioActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals("Clip", upload.getStringExtra("ART_NAME"));
	}

	/** The import check list of the latest dialog, with its first file checked. */
	private static void checkFirstImportFile() {
		AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView items = list.getListView();
		// Clicks row 0 of the dialog's list, passing a freshly built row view, which checks the
		// first file.
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
	}

	@Test
	public void importsTheCheckedFilesIntoAnEmptyGallery() throws Exception {
		MyGalleryActivity activity = start(MyGalleryActivity.class);
		// This two-byte .ipv is the only file in the external app folder, so it becomes the first
		// row of the import list.
		write(new File(ApplicationUtil.getExternalStorageAppDirectoryPath(), "Imported.ipv").getPath(), new byte[] {1, 2});
		String importOption = external(activity, R.string.my_gallery_import_art);

		itemMenu(activity, importOption);
		// The list dialog appears only after the folder is scanned, so the test waits for a dialog
		// that has a list view.
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView() != null);
		checkFirstImportFile();
		tapButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> names(activity.artInformationList).contains("Imported"));
		assertTrue(names(SharedConfigurations.getInstance().getArtInfoArray()).contains("Imported"));
	}

	@Test
	public void theImportReportsTheFilesThatCouldNotBeCopied() throws Exception {
		MyGalleryActivity activity = start(MyGalleryActivity.class);
		write(new File(ApplicationUtil.getExternalStorageAppDirectoryPath(), "Blocked.ipv").getPath(), new byte[] {1, 2});
		// A plain file where the art folder should be: the copy fails.
		File folder = new File(ApplicationUtil.getMyGalleryVectorFileFolderPath());
		folder.delete();
		write(folder.getPath(), new byte[] {0});

		itemMenu(activity, external(activity, R.string.my_gallery_import_art));
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView() != null);
		checkFirstImportFile();
		tapButton(DialogInterface.BUTTON_POSITIVE);
		// The report replaces the list dialog, so the test waits for an alert without a list; each
		// failed file appears on its own line as "name: error".
		waitFor(() -> activity.isOperationEnabled && ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView() == null);
		assertEquals(activity.getString(R.string.art_list_import_file_fail).replace("###ERROR###", "\nBlocked.ipv: " + activity.getString(R.string.iwt_error_file_copy)), dialogMessage());
		assertTrue(activity.artInformationList.isEmpty());
	}

	@Test
	public void registersTheUnlistedArtFilesOfTheArtFolder() throws Exception {
		// A vector file with no list entry is registered when the gallery starts, with a thumbnail
		// generated for it and a thumbnail width above zero.
		write(ApplicationUtil.getMyGalleryVectorFilePath("Found"), new byte[] {1, 2});
		MyGalleryActivity activity = start(MyGalleryActivity.class);
		waitFor(() -> names(activity.artInformationList).contains("Found"));
		assertEquals(asList("Found"), names(SharedConfigurations.getInstance().getArtInfoArray()));
		assertTrue(new File(ApplicationUtil.getMyGalleryThumbnailPath("Found")).length() > 0);
		assertTrue(activity.artInformationList.get(0).getThumbnailWidth() > 0);
	}

	@Test
	public void rebuildsBrokenThumbnailsAndDropsTheArtsWhoseFileIsGone() throws Exception {
		placeArt("Gone", 1000, false);
		// "Gone" keeps its list entry but loses its file, and "Broken" gets a one-byte thumbnail
		// that cannot be decoded.
		new File(ApplicationUtil.getMyGalleryVectorFilePath("Gone")).delete();
		placeArt("Broken", 2000, false);
		write(ApplicationUtil.getMyGalleryThumbnailPath("Broken"), new byte[] {9});
		MyGalleryActivity activity = start(MyGalleryActivity.class);
		View root = activity.getWindow().getDecorView();
		// Measuring and laying out the window at 1080 by 1920 gives the list a real size before
		// the test waits for the thumbnail check.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);

		// The thumbnail that can't be read asks for the check.
		waitFor(() -> activity.isInitializing);
		// The check question is shown while isInitializing is true; confirming it rebuilds the
		// thumbnail as a decodable PNG and drops "Gone", leaving only "Broken" in both lists.
		assertEquals(activity.getString(R.string.art_list_need_check_thumbnail_image), dialogMessage());
		tapButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !activity.isInitializing);
		assertNotNull(BitmapFactory.decodeFile(ApplicationUtil.getMyGalleryThumbnailPath("Broken")));
		waitFor(() -> names(activity.artInformationList).equals(asList("Broken")));
		assertEquals(asList("Broken"), names(SharedConfigurations.getInstance().getArtInfoArray()));
	}

	@Test
	public void anArtWhoseFileIsGoneCanBeDroppedFromTheList() throws Exception {
		placeArt("Here", 1000, false);
		// "Lost" has the later start time (2000 against 1000) and is the selected item, as the
		// assert below confirms.
		placeArt("Lost", 2000, false);
		MyGalleryActivity activity = start(MyGalleryActivity.class);
		// The file is removed after the gallery has started, so the list still holds "Lost".
		new File(ApplicationUtil.getMyGalleryVectorFilePath("Lost")).delete();
		assertEquals("Lost", activity.getSelectedItem().getArtName());

		itemMenu(activity, StringResource.getInstance().getText("MyGallery_SavePng"));
		// Any action on an art whose file is gone first asks to drop the missing arts; confirming
		// leaves only "Here" in both lists.
		assertEquals(activity.getString(R.string.art_list_delete_removed_arts_confirm), dialogMessage());
		tapButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> names(activity.artInformationList).equals(asList("Here")));
		assertEquals(asList("Here"), names(SharedConfigurations.getInstance().getArtInfoArray()));
	}

	@Test
	public void movesTheArtsToTheExternalStorageAndRollsBackAFailedCopy() throws Exception {
		MyGalleryActivity activity = openWith("Mover");
		String toExternal = external(activity, R.string.art_list_change_to_external_storage);
		// A folder where the thumbnail's copy must go makes the copy fail: the move is rolled back.
		File blocker = new File(ApplicationUtil.getMyGalleryThumbnailPath("Mover", true));
		// A non-empty folder at the thumbnail's external path makes the thumbnail copy fail.
		blocker.mkdirs();
		new File(blocker, "inside").createNewFile();

		itemMenu(activity, toExternal);
		tapButton(DialogInterface.BUTTON_POSITIVE);
		// The error alert appears after the rollback; the setting stays internal and the internal
		// vector file is still there.
		waitFor(() -> activity.isOperationEnabled && ShadowAlertDialog.getLatestDialog().isShowing());
		assertFalse(SharedConfigurations.getInstance().getUseExternalStorage());
		assertTrue(new File(ApplicationUtil.getMyGalleryVectorFilePath("Mover", false)).length() > 0);

		new File(blocker, "inside").delete();
		blocker.delete();
		// The art's cache folder is moved with its subfolders.
		write(new File(ApplicationUtil.getArtCacheFolderPath("Mover", false), "layers/1.dat").getPath(), new byte[] {8});
		write(ApplicationUtil.getMovieFilePath("Mover", false), new byte[] {6, 6});
		itemMenu(activity, toExternal);
		tapButton(DialogInterface.BUTTON_POSITIVE);
		// The stored setting changes first, and the operation flag returns only after that, so the
		// test waits for both.
		waitFor(() -> SharedConfigurations.getInstance().getUseExternalStorage());
		waitFor(() -> activity.isOperationEnabled);
		assertTrue(new File(ApplicationUtil.getMyGalleryVectorFilePath("Mover", true)).length() > 0);
		assertFalse(new File(ApplicationUtil.getMyGalleryVectorFilePath("Mover", false)).exists());
		// After the move the vector file exists only on the external side, and the cache file (one
		// byte) and the movie (two bytes) sit at their external paths.
		assertEquals(1, new File(ApplicationUtil.getArtCacheFolderPath("Mover", true), "layers/1.dat").length());
		assertEquals(2, new File(ApplicationUtil.getMovieFilePath("Mover", true)).length());
		assertEquals(asList("Mover"), names(activity.artInformationList));
	}

	@Test
	public void aFailedMoveKeepsTheTargetsOwnArtOfTheSameName() throws Exception {
		MyGalleryActivity activity = openWith("Twin");
		// The target already holds a "Twin", so the art is copied as "Twin_1", whose thumbnail copy fails.
		write(ApplicationUtil.getMyGalleryVectorFilePath("Twin", true), new byte[] {5});
		File blocker = new File(ApplicationUtil.getMyGalleryThumbnailPath("Twin_1", true));
		blocker.mkdirs();
		new File(blocker, "inside").createNewFile();

		itemMenu(activity, external(activity, R.string.art_list_change_to_external_storage));
		tapButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> activity.isOperationEnabled && ShadowAlertDialog.getLatestDialog().isShowing());
		assertFalse(SharedConfigurations.getInstance().getUseExternalStorage());
		// The target's own one-byte "Twin" survives the rollback while the partly copied "Twin_1"
		// is gone, so the rollback removes only what the move wrote.
		assertEquals(1, new File(ApplicationUtil.getMyGalleryVectorFilePath("Twin", true)).length());
		assertFalse(new File(ApplicationUtil.getMyGalleryVectorFilePath("Twin_1", true)).exists());
	}

	@Test
	public void switchingToTheExternalStorageWithoutMovingStartsAnEmptyList() throws Exception {
		MyGalleryActivity activity = openWith("Stay");
		itemMenu(activity, external(activity, R.string.art_list_change_to_external_storage));
		// The neutral button switches the storage without moving the arts: the external list
		// starts empty and the internal file stays.
		tapButton(DialogInterface.BUTTON_NEUTRAL);
		waitFor(() -> SharedConfigurations.getInstance().getUseExternalStorage());
		waitFor(() -> activity.isOperationEnabled);
		assertTrue(activity.artInformationList.isEmpty());
		assertTrue(new File(ApplicationUtil.getMyGalleryVectorFilePath("Stay", false)).exists());
	}

	@Test
	public void theRestoreWaitsForTheDeviceLimitsThenOpensTheArt() throws Exception {
		MyGalleryActivity activity = openWith("Damaged");
		ShadowActivity shadow = shadowOf(activity);
		ArtInformation art = activity.getSelectedItem();
		ApplicationUtil.setMaxTextureSize(0);
		ApplicationUtil.setTotalRamSize(0);

		// Before the texture size and RAM are known the restore fails; the player's restore mode is offered.
		new AutomaticRestoreArtTask(activity, art, ArtListAction.Edit).execute();
		waitFor(() -> activity.isOperationEnabled && ShadowAlertDialog.getLatestDialog() != null);
		assertEquals(activity.getString(R.string.art_list_restore_error), dialogMessage());
		// Confirming the error opens the player in restore mode, with the Edit action's ordinal as
		// the job to finish afterwards.
		tapButton(DialogInterface.BUTTON_POSITIVE);
		Intent player = shadow.getNextStartedActivity();
		assertEquals(VectorPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertTrue(player.getBooleanExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_RESTORE_MODE, false));
		assertEquals(ArtListAction.Edit.ordinal(), player.getIntExtra(VectorPlayerActivity.INTENT_EXTRA_DATA_RESTORE_COMPLETE_JOB, -1));

		// With a 4096 texture size, 1 << 30 bytes of RAM and free blocks registered for the files
		// folder, the same restore succeeds and opens the canvas on "Damaged".
		ApplicationUtil.setMaxTextureSize(4096);
		ApplicationUtil.setTotalRamSize(1L << 30);
		ShadowStatFs.registerStats(ApplicationUtil.getFileDirectoryPath(), 100000, 100000, 100000);
		new AutomaticRestoreArtTask(activity, art, ArtListAction.Edit).execute();
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		Intent canvas = shadow.getNextStartedActivity();
		assertEquals(CanvasActivity.class.getName(), canvas.getComponent().getClassName());
		assertEquals("Damaged", canvas.getStringExtra(CanvasActivity.INTENT_EXTRA_DATA_ART_NAME));
	}
}
