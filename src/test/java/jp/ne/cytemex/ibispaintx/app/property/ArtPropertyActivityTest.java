/*
 * Exercises ArtPropertyActivity under Robolectric as My Gallery opens it. The tests cover display,
 * save, validation, rename and its rollback, rotation, movie type, description editing, upload
 * state, the URL and movie menus, and the restore and upload requests. placeArt replaces the
 * stored art list with a single art and writes its vector file, and some tests then edit that
 * file's meta information through NativeInvoker handles before opening the screen. open builds the
 * screen and drains the main looper; work that finishes later is awaited with waitFor, which keeps
 * idling the looper. Assertions read views, dialogs, the activity result, the file's meta
 * information and the stored list.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.facebook.widget.WebDialog;

import jp.ne.cytemex.ibispaintx.app.account.TweetDialog;
import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.ConfigurationActivity;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;
import jp.ne.cytemex.ibispaintx.app.configuration.a.YesNo;
import jp.ne.cytemex.ibispaintx.app.jni.ArtMetaInformation;
import jp.ne.cytemex.ibispaintx.app.jni.NativeInvoker;
import jp.ne.cytemex.ibispaintx.app.network.BrowserActivity;
import jp.ne.cytemex.ibispaintx.app.player.VectorPlayerActivity;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.paintx.app.R;
import standin.ServiceStandIn;

/**
 * The art property screen as My Gallery opens it: an art in the settings store with its vector file in
 * storage, and the intent carrying ART_NAME.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtPropertyActivityTest {

    /** Puts the art into the settings store and a non-empty vector file into storage. */
    private static ArtInformation placeArt(String name) throws Exception {
        // The art starts with a name, the artist Painter and a 320x240 size, and no description,
        // tags or upload state.
        ArtInformation art = new ArtInformation();
        art.setArtName(name);
        art.setArtistName("Painter");
        art.setWidth(320);
        art.setHeight(240);
        List<ArtInformation> arts = new ArrayList<>();
        arts.add(art);
        // The whole stored list is replaced with this single art, so get(0) in later checks always
        // refers to the art under test.
        SharedConfigurations.getInstance().setArtInfoArray(arts);
        File vector = new File(ApplicationUtil.getMyGalleryVectorFilePath(name));
        vector.getParentFile().mkdirs();
        // Three bytes are enough for the file to exist; its meta information is later read and
        // written at this path through NativeInvoker.
        Files.write(vector.toPath(), new byte[] {1, 2, 3});
        return art;
    }

    private static ArtMetaInformation readMeta(String name, ArtInformation art) throws Exception {
        NativeInvoker invoker = NativeInvoker.getInvoker();
        // Opens the vector file by path together with the art, passing false for the last
        // argument. The handle is closed in finally, so a failed read does not leave it open.
        int handle = invoker.openPaintVectorFile(ApplicationUtil.getMyGalleryVectorFilePath(name), art, false);
        try {
            return invoker.readArtMetaInformationFromPaintVectorFile(handle);
        } finally {
            invoker.closePaintVectorFile(handle);
        }
    }

    private static void writeUploadState(String name, ArtInformation art, int state, String artUrl) throws Exception {
        NativeInvoker invoker = NativeInvoker.getInvoker();
        int handle = invoker.openPaintVectorFile(ApplicationUtil.getMyGalleryVectorFilePath(name), art, false);
        // Reads the current meta information, changes only the upload state and art URL, and
        // writes it back. The screen opened afterwards therefore starts from that state.
        ArtMetaInformation meta = invoker.readArtMetaInformationFromPaintVectorFile(handle);
        meta.setArtUploadState(state);
        meta.setArtUrl(artUrl);
        invoker.writeArtMetaInformationToPaintVectorFile(handle, meta);
        invoker.closePaintVectorFile(handle);
    }

    /** Starts the screen with the intent My Gallery gives it. */
    private static ArtPropertyActivity open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtPropertyActivity.class).putExtra("ART_NAME", name);
        // setup runs the lifecycle through resume, and the idle that follows runs anything posted
        // during it.
        ArtPropertyActivity activity = Robolectric.buildActivity(ArtPropertyActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the looper and then sleeps 10 ms, for up to 1000 rounds. Sleeping gives
        // other threads time to finish, and idling delivers the results they posted to the main
        // looper.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void setText(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // performClick runs the listener at once, and the idle then runs anything that listener
        // posted.
        idle();
    }

    private static AlertDialog latestDialog() {
        // The cast holds only for alert dialogs. The tweet and feed dialogs are read through
        // ShadowDialog instead.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String dialogMessage() {
        return shadowOf(latestDialog()).getMessage().toString();
    }

    /** Taps the link span of a text view, as LinkMovementMethod does. */
    private static void tapSpan(TextView view) {
        Spanned spanned = (Spanned) view.getText();
        // Clicks only the first clickable span, so the link has to be the first span in the view's
        // text.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(view);
        idle();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void showsTheArtReadFromItsVectorFile() throws Exception {
        placeArt("Show Art");
        ArtPropertyActivity activity = open("Show Art");

        assertEquals("Show Art", text(activity, R.id.art_property_art_name_input_view));
        assertEquals("Painter", text(activity, R.id.art_property_artist_input_view));
        // The size text is the stored width and height joined by an x.
        assertEquals("320x240", text(activity, R.id.art_property_size_value_text_view));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.art_property_storage_value_text_view).getVisibility());
        // A new art with no description shows 140 characters remaining.
        assertEquals(string(R.string.art_property_description_rest).replace("###COUNT###", "140"),
                text(activity, R.id.art_property_description_rest_text_view));
        assertEquals(string(R.string.art_property_movie_type_normal), text(activity, R.id.art_property_movie_type_button));
        // With no upload state, the URL line shows the not-yet-uploaded text.
        assertEquals(string(R.string.art_property_status_not_yet_upload), text(activity, R.id.art_property_upload_url_text_view));
        // No movie file exists for this art, so the movie line stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.art_property_mov_file_text_view).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void saveWritesTheMetaInformationAndReturnsTheArtName() throws Exception {
        ArtInformation art = placeArt("Save Art");
        ArtPropertyActivity activity = open("Save Art");
        // The spaces around the artist name check that it is trimmed on save.
        setText(activity, R.id.art_property_artist_input_view, " New Painter ");
        setText(activity, R.id.art_property_description_input_view, "A quiet lake");
        setText(activity, R.id.art_property_tag_input_view, " lake , blue ");
        // The 12 characters of "A quiet lake" leave 128 of 140, so the remaining count updates as
        // soon as the text is set.
        assertEquals(string(R.string.art_property_description_rest).replace("###COUNT###", "128"),
                text(activity, R.id.art_property_description_rest_text_view));

        // Back is the save path here: it validates, writes the file and the store, and finishes
        // with the art name.
        activity.onBackPressed();
        idle();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Save Art", shadow.getResultIntent().getStringExtra("ART_NAME"));
        ArtMetaInformation meta = readMeta("Save Art", art);
        assertEquals("New Painter", meta.getArtistName());
        assertEquals("A quiet lake", meta.getDescription());
        // Tags are split on commas, each one is trimmed, and they are rejoined without spaces, so
        // " lake , blue " becomes "lake,blue".
        assertEquals("lake,blue", meta.getArtTag());
        // The stored list is updated as well as the file.
        assertEquals("New Painter", SharedConfigurations.getInstance().getArtInfoArray().get(0).getArtistName());
    }

    @Test
    public void validationRejectsBadInputsAndKeepsTheScreenOpen() throws Exception {
        placeArt("Valid Art");
        File other = new File(ApplicationUtil.getMyGalleryVectorFilePath("Other Art"));
        // Only a vector file exists for Other Art, not a stored entry, so a file alone is enough
        // to make the name collide.
        Files.write(other.toPath(), new byte[] {1});
        ArtPropertyActivity activity = open("Valid Art");
        String title = string(R.string.art_property_art_name);
        String tag = string(R.string.art_property_tag);

        setText(activity, R.id.art_property_art_name_input_view, "   ");
        activity.onBackPressed();
        idle();
        // A blank name gives two messages run together with no separator: the whitespace error
        // first, then the required error, both naming the title field.
        assertEquals(string(R.string.art_property_validation_error_whitespace).replace("###FIELD###", title)
                + string(R.string.art_property_validation_error_required).replace("###FIELD###", title), dialogMessage());

        setText(activity, R.id.art_property_art_name_input_view, "Other Art");
        activity.onBackPressed();
        idle();
        // The collision message quotes the title that is already taken.
        assertEquals(string(R.string.art_property_validation_error_art_name_collision).replace("###TITLE###", "Other Art"), dialogMessage());

        setText(activity, R.id.art_property_art_name_input_view, "Valid Art");
        setText(activity, R.id.art_property_artist_input_view, "");
        // "x" is a single character against a reported minimum of 2, while "ok" passes. Errors
        // from different fields are joined, with the artist error before the tag error.
        setText(activity, R.id.art_property_tag_input_view, "ok,x");
        activity.onBackPressed();
        idle();
        assertEquals(string(R.string.art_property_validation_error_required).replace("###FIELD###", string(R.string.art_property_artist))
                + string(R.string.art_property_validation_error_under_length_tag).replace("###LENGTH###", "2").replace("###FIELD###", tag),
                dialogMessage());

        setText(activity, R.id.art_property_artist_input_view, "Painter");
        // Twenty-six letters exceed the reported limit of 25.
        setText(activity, R.id.art_property_tag_input_view, "abcdefghijklmnopqrstuvwxyz");
        activity.onBackPressed();
        idle();
        assertEquals(string(R.string.art_property_validation_error_over_length_tag).replace("###LENGTH###", "25").replace("###FIELD###", tag),
                dialogMessage());
        // All four rejected saves leave the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void renameMovesTheArtFilesAndReturnsTheNewName() throws Exception {
        placeArt("Old Name");
        File thumbnail = new File(ApplicationUtil.getMyGalleryThumbnailPath("Old Name"));
        thumbnail.getParentFile().mkdirs();
        // A thumbnail and a movie are written under the old name, so the rename has to move them
        // as well.
        Files.write(thumbnail.toPath(), new byte[] {1});
        File movie = new File(ApplicationUtil.getMovieFilePath("Old Name"));
        movie.getParentFile().mkdirs();
        Files.write(movie.toPath(), new byte[] {1});
        ArtPropertyActivity activity = open("Old Name");

        setText(activity, R.id.art_property_art_name_input_view, "New Name");
        // The rename completes later rather than within the click, so the test waits for the
        // screen to finish instead of idling once.
        click(activity, R.id.art_property_save_button);
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("New Name", shadowOf(activity).getResultIntent().getStringExtra("ART_NAME"));
        assertFalse(new File(ApplicationUtil.getMyGalleryVectorFilePath("Old Name")).exists());
        assertTrue(new File(ApplicationUtil.getMyGalleryVectorFilePath("New Name")).exists());
        assertTrue(new File(ApplicationUtil.getMyGalleryThumbnailPath("New Name")).exists());
        assertTrue(new File(ApplicationUtil.getMovieFilePath("New Name")).exists());
        // A cache folder exists under the new name even though none was ever made for the old one.
        assertTrue(new File(ApplicationUtil.getArtCacheFolderPath("New Name")).isDirectory());
        assertEquals("New Name", SharedConfigurations.getInstance().getArtInfoArray().get(0).getArtName());
    }

    @Test
    public void failedRenameIsRolledBack() throws Exception {
        placeArt("Keep Name");
        File movie = new File(ApplicationUtil.getMovieFilePath("Keep Name"));
        movie.getParentFile().mkdirs();
        Files.write(movie.toPath(), new byte[] {1});
        // A folder that is not empty stands where the renamed movie must go, so that step fails.
        File blocker = new File(ApplicationUtil.getMovieFilePath("Blocked Name"));
        blocker.mkdirs();
        // The file inside keeps the blocking folder non-empty.
        Files.write(new File(blocker, "inside").toPath(), new byte[] {1});
        ArtPropertyActivity activity = open("Keep Name");

        setText(activity, R.id.art_property_art_name_input_view, "Blocked Name");
        click(activity, R.id.art_property_save_button);
        // The message is matched against the error text with its detail placeholder emptied, so
        // whatever detail was filled in is not compared.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && dialogMessage().contains(
                string(R.string.art_property_rename_error_movie).replace("###DETAIL###", "")));

        assertFalse(activity.isFinishing());
        // Every file and the stored name are back under the old name, so the steps done before the
        // failing one were undone.
        assertTrue(new File(ApplicationUtil.getMyGalleryVectorFilePath("Keep Name")).exists());
        assertFalse(new File(ApplicationUtil.getMyGalleryVectorFilePath("Blocked Name")).exists());
        assertTrue(movie.exists());
        assertEquals("Keep Name", SharedConfigurations.getInstance().getArtInfoArray().get(0).getArtName());
    }

    @Test
    public void tappingTheImageRotatesTheArt() throws Exception {
        ArtInformation art = placeArt("Turn Art");
        ArtPropertyActivity activity = open("Turn Art");

        click(activity, R.id.art_property_art_image_button);
        // Advances the looper clock by two seconds so that delayed work started by the tap has run
        // before the angle is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(90f, activity.findViewById(R.id.art_property_art_image_button).getRotation(), 0f);

        activity.onBackPressed();
        idle();
        // One quarter turn is stored as direction 1, both in the file and in the store.
        assertEquals(1, readMeta("Turn Art", art).getArtDirection());
        assertEquals(1, SharedConfigurations.getInstance().getArtInfoArray().get(0).getArtDirection());
    }

    @Test
    public void pickedMovieTypeIsSavedAndPreviewedInThePlayer() throws Exception {
        ArtInformation art = placeArt("Movie Art");
        ArtPropertyActivity activity = open("Movie Art");

        click(activity, R.id.art_property_movie_type_button);
        // Item 1 of the type menu is no-window, and the button then shows the picked type.
        shadowOf(latestDialog()).clickOnItem(1);
        idle();
        assertEquals(string(R.string.art_property_movie_type_no_window), text(activity, R.id.art_property_movie_type_button));

        click(activity, R.id.art_property_movie_type_preview_button);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VectorPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Movie Art", player.getStringExtra("ART_NAME"));
        // The preview passes the picked type as FORCE_MOVIE_TYPE, here 1. That is the same value
        // the save below writes to the file.
        assertEquals(1, player.getIntExtra("FORCE_MOVIE_TYPE", -1));

        activity.onBackPressed();
        idle();
        assertEquals(1, readMeta("Movie Art", art).getMovieType());
    }

    @Test
    public void descriptionIsEditedInTheTextInputScreen() throws Exception {
        placeArt("Text Art");
        ArtPropertyActivity activity = open("Text Art");
        setText(activity, R.id.art_property_description_input_view, "Line one");

        click(activity, R.id.art_property_description_detail_button);
        // The input screen is started for a result, so its intent is taken from the shadow and
        // built as a separate activity.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        TextLimitInputActivity input = Robolectric.buildActivity(TextLimitInputActivity.class, started).setup().get();
        assertEquals("Line one", text(input, R.id.text_limit_input_edit_text));
        // 132 remain, which is 140 less the 8 characters of "Line one".
        assertEquals(string(R.string.text_limit_input_ristriction).replace("###COUNT###", "132"),
                text(input, R.id.text_limit_input_title_bar_text_view));
        // Single line: a pasted line break becomes a space.
        setText(input, R.id.text_limit_input_edit_text, "Line one\nLine two");
        // A line break in the new text is replaced by a space as soon as the text is set.
        assertEquals("Line one Line two", text(input, R.id.text_limit_input_edit_text));

        click(input, R.id.text_limit_input_save_button);
        assertTrue(input.isFinishing());
        // Hands the input screen's result back to the property screen, as the system would when it
        // returns.
        shadowOf(activity).receiveResult(started, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals("Line one Line two", text(activity, R.id.art_property_description_input_view));
    }

    @Test
    public void uploadStateIsCheckedWithTheService() throws Exception {
        // The service starts from an empty data folder, so it knows no art.
        ServiceStandIn service = ServiceStandIn.start(Files.createTempDirectory("service").toFile());
        try {
            ArtInformation art = placeArt("Status Art");
            // Upload state 1 with an address under art/999, which the service cannot find.
            writeUploadState("Status Art", art, 1, ApplicationUtil.getServiceUrl() + "art/999");
            ArtPropertyActivity activity = open("Status Art");

            // The state check finishes after open has returned, so the test waits for the error
            // state to show.
            waitFor(() -> text(activity, R.id.art_property_upload_state_text_view).equals(string(R.string.art_property_status_upload_error)));
            assertEquals("Unknown art.", text(activity, R.id.art_property_upload_url_text_view));
            ArtMetaInformation meta = readMeta("Status Art", art);
            assertEquals(4, meta.getArtUploadState());
            // The file is rewritten with state 4 and an empty URL, and the service's reason
            // replaces the URL line.
            assertEquals("", meta.getArtUrl());
        } finally {
            service.stop();
        }
    }

    @Test
    public void privateVideoErrorIsShownInTheUserLanguage() throws Exception {
        ArtInformation art = placeArt("Private Art");
        // No service is started here; the state, the URL and the error text are all written to the
        // file before the screen opens.
        writeUploadState("Private Art", art, 4, ApplicationUtil.getServiceUrl() + "art/5");
        NativeInvoker invoker = NativeInvoker.getInvoker();
        int handle = invoker.openPaintVectorFile(ApplicationUtil.getMyGalleryVectorFilePath("Private Art"), art, false);
        ArtMetaInformation meta = invoker.readArtMetaInformationFromPaintVectorFile(handle);
        meta.setArtUploadError("Private video");
        invoker.writeArtMetaInformationToPaintVectorFile(handle, meta);
        invoker.closePaintVectorFile(handle);

        ArtPropertyActivity activity = open("Private Art");

        // The stored raw error text is shown as the app's own private-video string.
        assertEquals(string(R.string.art_property_upload_error_detail_private_video), text(activity, R.id.art_property_upload_url_text_view));
    }

    @Test
    public void urlMenuOpensSharesAndCopiesTheArtPage() throws Exception {
        ArtInformation art = placeArt("Url Art");
        String url = ApplicationUtil.getArtPageUrl("7");
        // State 3 with the art page URL makes the URL line a tappable link.
        writeUploadState("Url Art", art, 3, url);
        SharedConfigurations conf = SharedConfigurations.getInstance();
        try {
            conf.setTwitterId("token");
            conf.setTwitterToken("key");
            conf.setTwitterTokenSecret("secret");
            conf.setFacebookId("reader");
            conf.setFacebookToken("facebook-token");
            // Both accounts get values, and the Facebook token gets an expiry one hour ahead,
            // which is 3600000 ms.
            conf.setFacebookTokenExpireDate(System.currentTimeMillis() + 3600000L);
            ArtPropertyActivity activity = open("Url Art");
            TextView urlView = activity.findViewById(R.id.art_property_upload_url_text_view);
            assertEquals(url, urlView.getText().toString());

            tapSpan(urlView);
            // Each tap reopens the URL menu. Its items 0 to 4 are, in order: the in-app browser,
            // an outside viewer, a tweet, a feed post and a copy.
            shadowOf(latestDialog()).clickOnItem(0);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(url, page.getStringExtra("URL"));

            tapSpan(urlView);
            shadowOf(latestDialog()).clickOnItem(1);
            Intent outside = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals(url, outside.getDataString());

            tapSpan(urlView);
            shadowOf(latestDialog()).clickOnItem(2);
            // The tweet text is the template with the device name left empty and the art name and
            // URL filled in.
            assertEquals(string(R.string.art_property_tweet_message).replace("###DEVICE_NAME###", "")
                    .replace("###ART_NAME###", "Url Art").replace("###ART_URL###", url),
                    ((TweetDialog) ShadowDialog.getLatestDialog()).getTweetText());
            ShadowDialog.getLatestDialog().cancel();

            tapSpan(urlView);
            shadowOf(latestDialog()).clickOnItem(3);
            Dialog feed = ShadowDialog.getLatestDialog();
            assertTrue(feed instanceof WebDialog);
            // Reads the post text from the first child of the first child of the feed dialog's
            // content view. It must name both the page URL and the original image URL.
            String post = ((TextView) ((ViewGroup) ((ViewGroup) feed.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString();
            assertTrue(post, post.contains(url) && post.contains(ApplicationUtil.getArtOriginalImageUrl("7")));

            tapSpan(urlView);
            shadowOf(latestDialog()).clickOnItem(4);
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            // Clears the account values so that later tests start without them.
            conf.setTwitterId("");
            conf.setFacebookId("");
            conf.setFacebookToken("");
        }
    }

    @Test
    public void movieFileIsExportedToMoviesAndDeleted() throws Exception {
        placeArt("Film Art");
        File movie = new File(ApplicationUtil.getMovieFilePath("Film Art"));
        movie.getParentFile().mkdirs();
        Files.write(movie.toPath(), new byte[] {4, 5, 6});
        ArtPropertyActivity activity = open("Film Art");
        TextView movieView = activity.findViewById(R.id.art_property_mov_file_text_view);
        assertEquals(View.VISIBLE, movieView.getVisibility());

        // External storage is reported as mounted before export is chosen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tapSpan(movieView);
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.alert_mov_file_export_button).performClick();
        File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Film Art.mp4");
        // The export is named after the art with .mp4 in the public Movies folder. Waiting for a
        // length of 3 checks that all bytes were copied.
        waitFor(() -> exported.length() == 3);
        assertEquals(3, exported.length());

        tapSpan(movieView);
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.alert_mov_file_delete_button).performClick();
        idle();
        assertFalse(movie.exists());
        // Deleting removes the movie file and hides the movie line.
        assertEquals(View.GONE, movieView.getVisibility());
    }

    @Test
    public void restoreRequestIsReturnedToMyGallery() throws Exception {
        placeArt("Restore Art");
        ArtPropertyActivity activity = open("Restore Art");

        click(activity, R.id.art_property_restore_button);
        // Confirming the restore dialog finishes the screen with the art name and
        // REQUEST_PLAY_RESTORE set.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Restore Art", shadowOf(activity).getResultIntent().getStringExtra("ART_NAME"));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("REQUEST_PLAY_RESTORE", false));
    }

    @Test
    public void uploadOpensTheSettingsUntilReadyThenConfirmsAndReturnsTheRequest() throws Exception {
        SharedConfigurations conf = SharedConfigurations.getInstance();
        // With no Twitter id, the upload button opens ConfigurationActivity with
        // REQUEST_VALIDATION instead of going on.
        conf.setTwitterId("");
        ArtInformation art = placeArt("Upload Art");
        writeUploadState("Upload Art", art, 3, ApplicationUtil.getArtPageUrl("9"));
        ArtPropertyActivity activity = open("Upload Art");

        click(activity, R.id.art_property_upload_button);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ConfigurationActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("REQUEST_VALIDATION", false));
        assertFalse(activity.isFinishing());

        try {
            conf.setUploadServiceId(SnsService.Twitter);
            conf.setTwitterId("token");
            conf.setTwitterToken("key");
            conf.setTwitterTokenSecret("secret");
            conf.setUploadMyYouTubeAccount(false);
            conf.setWebSiteAgreement(YesNo.Yes);
            // Fills in the settings the configuration screen would provide, then returns RESULT_OK
            // with REQUEST_UPLOAD as it would after validating.
            shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("REQUEST_UPLOAD", true));
            idle();
            // Uploaded before and without a movie file: asks before uploading again.
            assertEquals(string(R.string.art_property_already_uploaded), dialogMessage());
            // An edit not yet saved: OK saves it first and asks again.
            setText(activity, R.id.art_property_description_input_view, "Edited");
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertFalse(activity.isFinishing());
            // The edited description is in the file while the screen is still open, before any
            // upload request is returned.
            assertEquals("Edited", readMeta("Upload Art", art).getDescription());
            // The second OK finishes the screen with the upload request.
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        } finally {
            // Clears the Twitter id so that later tests start without an account.
            conf.setTwitterId("");
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Upload Art", shadowOf(activity).getResultIntent().getStringExtra("ART_NAME"));
        // The result carries the art name and REQUEST_UPLOAD, so My Gallery can start the upload.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("REQUEST_UPLOAD", false));
    }
}
