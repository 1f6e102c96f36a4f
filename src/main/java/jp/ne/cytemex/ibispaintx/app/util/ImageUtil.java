/*
 * Saves encoded image bytes into the shared Pictures folder, and turns an image picked through an
 * Intent into a Bitmap that is scaled down and rotated or flipped to match its EXIF orientation.
 * The two paths report failure differently. Saving returns null on success or a user-facing error
 * message. Loading returns a bitmap or throws IOException, and internal UtilException failures are
 * converted into IOException. The three loading overloads all funnel into one method, whose Point
 * argument chooses between square-bound scaling and an app-chosen target size.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore.MediaColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.paintx.app.R;

public final class ImageUtil {
	/**
	 * Returns null on success; every failure path returns a localized message instead of throwing,
	 * so callers must test for non-null. FileOutputStream truncates and overwrites an existing
	 * file of the same name.
	 */
	public static String saveToPhotoLibrary(String fileName, byte[] rawImageData) {
		String result = null;
		Context context = IbisPaintApplication.getInstance().getApplicationContext();
		if(fileName == null || fileName.length() <= 0 || rawImageData == null) {
			DebugLog.warn("ImageUtil", "Parameter(s) is/are invalid.");
			result = StringResource.getInstance().getText("Iwt_Error_General_Invalid_Parameter");
		}else {
			if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				DebugLog.error("ImageUtil", "The external storage is unavailable:" + Environment.getExternalStorageState());
				result = context.getString(R.string.art_list_error_external_storage_unavailable);
			}else {
				File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				if(path == null) {
					DebugLog.error("ImageUtil", "Failed to get the public directory path of pictures.");
					result = context.getString(R.string.art_list_error_external_storage_unavailable);
					return result;
				}else if(path.exists() || path.mkdirs()) {
					File imageFile = new File(path, fileName);
					DebugLog.debug("ImageUtil", "export image file path:" + imageFile.getAbsolutePath());
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(imageFile);
						fos.write(rawImageData);
						fos.flush();
					}catch(IOException e) {
						DebugLog.error("ImageUtil", "Failed to write file:" + imageFile.getAbsolutePath(), e);
						result = ApplicationUtil.createExceptionErrorMessage(StringResource.getInstance().getText("Iwt_Error_File_Write"), e);
						// The finally block still closes the stream before this return, and
						// gallery registration is skipped.
						return result;
					}finally {
						if(fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								DebugLog.warn("ImageUtil", "close() failed.", e);
							}
						}
					}
					// Reached only after the write succeeded; a failed close is just logged and
					// does not stop registration.
					ApplicationUtil.registerMediaFileToGallery(imageFile.getAbsolutePath(), null);
				}else {
					DebugLog.error("ImageUtil", "Failed to create the directory:" + path.getAbsolutePath());
					result = StringResource.getInstance().getText("Iwt_Error_File_Create_Directory");
				}
			}
		}
		return result;
	}

	/**
	 * A null size selects the non-square mode, where the target size comes from
	 * ApplicationUtil.getAppropriateImageSizeForSize.
	 */
	public static Bitmap convertIntentToBitmap(Intent intent, ContentResolver contentResolver) throws IOException {
		return convertIntentToBitmap(intent, contentResolver, null);
	}

	/**
	 * Bounds the image within an imageUnit-by-imageUnit square while keeping its aspect ratio.
	 */
	public static Bitmap convertIntentToBitmap(Intent intent, ContentResolver contentResolver, int imageUnit) throws IOException {
		return convertIntentToBitmap(intent, contentResolver, new Point(imageUnit, imageUnit));
	}

	/**
	 * imageSize is an upper bound the image is shrunk to fit; images already within it keep their
	 * size. The path resolved from the URI is used only to read EXIF orientation, while pixels are
	 * always decoded from contentResolver.openInputStream on the URI itself. Returns a non-null
	 * bitmap or throws IOException.
	 */
	public static Bitmap convertIntentToBitmap(Intent intent, ContentResolver contentResolver, Point imageSize) throws IOException {
		Bitmap result = null;
		InputStream imageInputStream = null;
		Cursor cursor = null;
		try {
			if(intent != null && intent.getData() != null) {
				DebugLog.debug("ImageUtil", "import image uri=" + intent.getData().toString());
				String imagePath = null, scheme = intent.getData().getScheme();
				// For these URIs the MediaColumns.DATA column gives a filesystem path; any query
				// failure is logged and swallowed, leaving imagePath null so the image still loads
				// without orientation correction.
				if("content".equals(scheme) || "android.resource".equals(scheme)) {
					try {
						cursor = contentResolver.query(intent.getData(), new String[] { MediaColumns.DATA }, null, null, null);
						if(cursor != null && cursor.moveToFirst()) {
							imagePath = cursor.getString(0);
						}else {
							DebugLog.error("ImageUtil", "Can't get the cursor of the image.");
						}
					}catch(Exception e) {
						DebugLog.error("ImageUtil", "ContentResolver.query() failed.", e);
					}finally {
						if(cursor != null) {
							try {
								cursor.close();
							} catch (Exception e) {
								DebugLog.warn("ImageUtil", "close() failed.", e);
							}
						}
					}
				}else if("file".equals(scheme)) {
					imagePath = intent.getData().toString().substring(scheme.length()+"://".length());
				}else {
					// For other schemes, everything after the first "://" is taken as the path, or
					// the whole string if it has none.
					imagePath = intent.getData().toString();
					if(imagePath.indexOf("://") != -1) {
						imagePath = imagePath.substring(imagePath.indexOf("://") + "://".length());
					}
				}
				DebugLog.debug("ImageUtil", "import image path=" + imagePath);
				Bitmap bitmap = null;
				// Stays NORMAL when there is no path or EXIF reading throws; a readable file
				// without the tag yields UNDEFINED, which the switch treats the same way.
				int orientation = ExifInterface.ORIENTATION_NORMAL;
				if(imagePath != null && imagePath.length() > 0) {
					try {
						ExifInterface exif = new ExifInterface(imagePath);
						orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
					}catch(IOException e) {
						DebugLog.warn("ImageUtil", "Can't read the EXIF of the image.", e);
					}
					DebugLog.debug("ImageUtil", "image orientation=" + orientation);
					imageInputStream = contentResolver.openInputStream(intent.getData());
					bitmap = BitmapFactory.decodeStream(imageInputStream);
					if(bitmap == null) {
						DebugLog.error("ImageUtil", "Can't decode the image.");
						throw new UtilException("Can't decode the image.");
					}
				}else {
					imageInputStream = contentResolver.openInputStream(intent.getData());
					bitmap = BitmapFactory.decodeStream(imageInputStream);
					if(bitmap == null) {
						DebugLog.error("ImageUtil", "Can't decode the image.");
						throw new UtilException("Can't decode the image.");
					}
				}
				int originalWidth = bitmap.getWidth();
				int originalHeight = bitmap.getHeight();
				DebugLog.debug("ImageUtil", "image width=" + originalWidth + " height=" + originalHeight);
				// A caller-supplied size means square-bound mode; otherwise imageSize is replaced
				// with the app's chosen size for these dimensions.
				boolean isSquare = (imageSize != null);
				if(!isSquare) {
					imageSize = ApplicationUtil.getAppropriateImageSizeForSize(new Point(originalWidth, originalHeight));
				}
				Matrix matrix = new Matrix();
				matrix.reset();
				int width = originalWidth, height = originalHeight;
				if(originalWidth > imageSize.x || originalHeight > imageSize.y) {
					float xScale = 1.0f , yScale = 1.0f;
					if(isSquare) {
						// Uniform scale by the tighter axis. If an axis would truncate to 0
						// pixels, its scale is raised so it keeps one pixel: a 4000x10 image into
						// 100x100 gets scale 0.025, giving height 0, so yScale becomes 0.1 and the
						// result is 100x1.
						xScale = yScale = Math.min(((float)imageSize.x / (float)originalWidth), ((float)imageSize.y / (float)originalHeight));
						if((int)((float)originalWidth * xScale) == 0) {
							xScale = Math.max(xScale, 1.0f / originalWidth);
						}
						if((int)((float)originalHeight * yScale) == 0) {
							yScale = Math.max(yScale, 1.0f / originalHeight);
						}
						width = (int)((float)originalWidth * xScale);
						height = (int)((float)originalHeight * yScale);
						matrix.postScale(xScale, yScale);
					}else {
						// Zero target dimensions are clamped to 1 so the scale cannot be 0. Here
						// width and height take the target size rather than the scaled image size.
						if(imageSize.x == 0) imageSize.x = 1;
						if(imageSize.y == 0) imageSize.y = 1;
						xScale = yScale = Math.min(((float)imageSize.x / (float)originalWidth), ((float)imageSize.y / (float)originalHeight));
						width = imageSize.x;
						height = imageSize.y;
						matrix.postScale(xScale, yScale);
					}
					DebugLog.debug("ImageUtil", "image xScale=" + xScale + " width=" + width + " yScale=" + yScale + " height=" + height);
				}
				// Orientation transforms are appended after the scale, and their translation
				// offsets use the width and height computed above.
				switch(orientation) {
				case ExifInterface.ORIENTATION_UNDEFINED:
				case ExifInterface.ORIENTATION_NORMAL:{
					break;
				}
				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:{
					matrix.postTranslate(width, 0);
					matrix.postScale(-1, 1);
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_180:{
					matrix.postTranslate(width, height);
					matrix.postRotate(180);
					break;
				}
				case ExifInterface.ORIENTATION_FLIP_VERTICAL:{
					matrix.postTranslate(0, height);
					matrix.postScale(1, -1);
					break;
				}
				case ExifInterface.ORIENTATION_TRANSPOSE:{
					matrix.postTranslate(width, height);
					matrix.postRotate(90);
					matrix.postScale(-1, 1);
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_90:{
					matrix.postTranslate(width, 0);
					matrix.postRotate(90);
					break;
				}
				case ExifInterface.ORIENTATION_TRANSVERSE:{
					matrix.postRotate(-90);
					matrix.postScale(-1, 1);
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_270:{
					matrix.postTranslate(0, height);
					matrix.postRotate(-90);
					break;
				}
				default:
					DebugLog.warn("ImageUtil", "Unknown orientation:" + orientation);
					break;
				}
				// An identity matrix means neither scaling nor an orientation change, so the
				// decoded bitmap is returned as is, without a copy.
				if(!matrix.isIdentity()) {
					Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					if(newBitmap == null) {
						DebugLog.error("ImageUtil", "Can't convert the image.");
						bitmap.recycle();
						throw new UtilException("Can't convert the image.");
					}
					DebugLog.debug("ImageUtil", "newBitmap width=" + newBitmap.getWidth() + " height=" + newBitmap.getHeight());
					// createBitmap may hand back its source; recycling only when a new object was
					// made avoids recycling the bitmap being returned.
					if(newBitmap != bitmap) {
						bitmap.recycle();
						bitmap = newBitmap;
					}
				}
				result = bitmap;
			}else {
				DebugLog.error("ImageUtil", "Intent data is null.");
				throw new UtilException("Can't get the image.");
			}
		}catch(OutOfMemoryError e) {
			DebugLog.error("ImageUtil", "A memory error occurred.", e);
			throw e;
		}catch(IOException e) {
			DebugLog.error("ImageUtil", "An exception occurred.", e);
			throw new IOException(ApplicationUtil.createExceptionErrorMessage("I/O error: ", e), e);
		}catch(UtilException e) {
			throw new IOException(e.getMessage(), e);
		}finally {
			if(imageInputStream != null) {
				try {
					imageInputStream.close();
				} catch (IOException e) {
					DebugLog.warn("ImageUtil", "close() failed.", e);
				}
			}
		}
		if(result == null) {
			throw new IOException("Can't get the bitmap.");
		}
		return result;
	}
}
