/*
 * Helpers shared by the gallery tests. They place arts in the store's lists together with their
 * vector file and PNG thumbnail, and they start activities and idle the main looper. They also
 * poll until a condition holds and tap buttons of the latest alert. The store lives as long as the
 * process, so tests clear it first and add to it by replacing whole lists. Option dialogs are
 * driven by finding a button by its exact label anywhere in the dialog's view tree.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;

/** What the gallery tests share: arts placed in the store and storage, and taps on the dialogs. */
final class GalleryTestSupport {
	private GalleryTestSupport() {
	}

	/** Empties both art lists of the store (it lives as long as the process). */
	static void clearArts() {
		SharedConfigurations store = SharedConfigurations.migrateConfigurations();
		// Both lists are replaced with new empty lists rather than cleared in place.
		store.setArtInfoArray(new ArrayList<ArtInformation>());
		store.setLocalArtInfoArray(new ArrayList<ArtInformation>());
	}

	/** An art of My Gallery (collection=false) or of the Collection, with its vector file and thumbnail. */
	static ArtInformation placeArt(String name, long startTime, boolean collection) throws Exception {
		ArtInformation art = new ArtInformation();
		art.setArtName(name);
		// The 8 by 6 thumbnail size matches the bitmap writePng saves; start, last edit and
		// download share one date, so startTime alone sets the order of the arts.
		art.setWidth(320);
		art.setHeight(240);
		art.setThumbnailWidth(8);
		art.setThumbnailHeight(6);
		art.setStartDate(new Date(startTime));
		art.setLastEditDate(new Date(startTime));
		art.setDownloadDate(new Date(startTime));
		SharedConfigurations store = SharedConfigurations.migrateConfigurations();
		// The current list (null counts as empty) is copied and then set back whole, so the stored
		// list is replaced, not changed in place.
		List<ArtInformation> arts = new ArrayList<>(collection ? list(store.getLocalArtInfoArray()) : list(store.getArtInfoArray()));
		arts.add(art);
		if (collection) {
			store.setLocalArtInfoArray(arts);
		} else {
			store.setArtInfoArray(arts);
		}
		// The vector file is always three bytes, which the export tests check as length 3.
		write(collection ? ApplicationUtil.getCollectionVectorFilePath(name) : ApplicationUtil.getMyGalleryVectorFilePath(name), new byte[] {1, 2, 3});
		writePng(collection ? ApplicationUtil.getCollectionThumbnailPath(name) : ApplicationUtil.getMyGalleryThumbnailPath(name));
		return art;
	}

	private static List<ArtInformation> list(List<ArtInformation> arts) {
		return arts != null ? arts : new ArrayList<ArtInformation>();
	}

	static void write(String path, byte[] data) throws Exception {
		File file = new File(path);
		// Parent folders are created first so paths under folders that don't exist yet can be
		// written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	static void writePng(String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			// A blank 8 by 6 ARGB bitmap saved as PNG; PNG is lossless, so the quality of 100 has
			// no effect.
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static List<String> names(List<ArtInformation> arts) {
		List<String> names = new ArrayList<>();
		for (ArtInformation art : arts) {
			names.add(art.getArtName());
		}
		return names;
	}

	static <T extends Activity> T start(Class<T> type) {
		// setup takes the activity through create, start and resume; the idle then delivers the
		// work it posted.
		T activity = Robolectric.buildActivity(type).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 1000 rounds of 10 ms, about ten seconds, idling the main looper each
		// round.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String dialogMessage() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	/** Taps the option of the latest option dialog (an alert holding one button per option), which closes it. */
	static void tapOption(String text) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The option's button is searched for in the dialog's custom view, not among the alert's
		// own buttons.
		Button button = findButton(shadowOf(dialog).getView(), text);
		assertTrue("no option " + text, button != null);
		button.performClick();
		idle();
		// The tap must also close the option dialog, or the test fails.
		assertTrue("option dialog still shown", !dialog.isShowing());
	}

	/** Taps a button of the latest alert. */
	static void tapButton(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		// Idling delivers whatever the button's click posted before the test goes on.
		idle();
	}

	private static Button findButton(View view, String text) {
		// Depth-first search: returns the first Button whose text equals the label exactly, or
		// null when none does.
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
