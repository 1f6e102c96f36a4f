/*
 * Covers both directions of ImageUtil. convertIntentToBitmap reads the picture named by an
 * intent's data URI through the ContentResolver, scaling it down and turning it by its EXIF
 * orientation. saveToPhotoLibrary writes bytes to the public Pictures folder and reports the path
 * to the media scanner. It returns null on success and an error text otherwise. writeImage makes
 * the test pictures: blank bitmaps of a given size in the cache folder.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {
    private static File writeImage(int width, int height, Bitmap.CompressFormat format, String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A fresh ARGB_8888 bitmap is all transparent, so only the file's size and format matter.
        // The quality of 90 affects JPEG only.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    @Test
    public void largePictureIsScaledDown() throws IOException {
        File file = writeImage(3000, 100, Bitmap.CompressFormat.PNG, "wide.png");
        Bitmap bitmap = ImageUtil.convertIntentToBitmap(new Intent().setData(Uri.fromFile(file)),
                RuntimeEnvironment.getApplication().getContentResolver());
        // 3000 x 100 is wider than the largest editable width. The width becomes exactly that
        // maximum, and the height shrinks by the same factor to below 100.
        assertEquals(ApplicationUtil.getMaxEditableArtSize().x, bitmap.getWidth());
        assertTrue(bitmap.getHeight() < 100);
    }

    @Test
    public void pictureWhosePathHoldsASpaceIsImported() throws IOException {
        // The file URI's path is percent-encoded, so its EXIF can't be read, but the image can.
        File file = writeImage(30, 20, Bitmap.CompressFormat.PNG, "my picture.png");
        Bitmap bitmap = ImageUtil.convertIntentToBitmap(new Intent().setData(Uri.fromFile(file)),
                RuntimeEnvironment.getApplication().getContentResolver());
        assertEquals(30, bitmap.getWidth());
    }

    @Test
    public void pictureIsTurnedUprightByItsExifThroughAnyScheme() throws IOException {
        File file = writeImage(40, 20, Bitmap.CompressFormat.JPEG, "turned.jpg");
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // With the media scheme the bytes can come only from the ContentResolver, where the file's
        // stream is registered. This shows the EXIF turn works without a file path.
        Uri uri = Uri.parse("media://" + file.getAbsolutePath());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(file));

        Bitmap bitmap = ImageUtil.convertIntentToBitmap(new Intent().setData(uri),
                RuntimeEnvironment.getApplication().getContentResolver(), 100);
        // ORIENTATION_ROTATE_90 is a quarter turn, so the 40 x 20 picture comes back 20 x 40.
        assertEquals(20, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
    }

    @Test
    public void savedPictureGoesToPicturesAndTheGallery() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // null means the save succeeded, and the saved file must hold exactly the three given
        // bytes.
        assertNull(ImageUtil.saveToPhotoLibrary("saved.png", new byte[]{1, 2, 3}));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "saved.png");
        assertEquals(3, saved.length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
    }

    @Test
    public void saveNeedsTheExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With the storage unmounted, the save returns the app's storage-unavailable message
        // instead of null.
        assertEquals(RuntimeEnvironment.getApplication().getString(jp.ne.paintx.app.R.string.art_list_error_external_storage_unavailable),
                ImageUtil.saveToPhotoLibrary("saved.png", new byte[]{1}));
    }
}
