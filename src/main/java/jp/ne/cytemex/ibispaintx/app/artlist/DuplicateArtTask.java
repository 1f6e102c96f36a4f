package jp.ne.cytemex.ibispaintx.app.artlist;

import android.os.AsyncTask;

import java.io.IOException;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.dump.VectorFileFixLogReporter;
import jp.ne.cytemex.ibispaintx.app.jni.ArtMetaInformation;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.jni.NativeInvoker;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.FileUtil;
import jp.ne.paintx.app.R;

/**
 * Class that represents the asynchronous process to duplicate art file in the art list.<br>
 */
public class DuplicateArtTask extends AsyncTask<Void, Void, Object> {

	/*
	 * Member variables
	 */

	/** The art list activity */
	final ArtListActivity activity;
	/** The art information to duplicate */
	private ArtInformation artItem;


	/*
	 * Member methods
	 */

	/**
	 * Initializes this instance.<br>
	 *
	 * @param activity The art list activity
	 * @param artItem The art information to duplicate
	 */
	public DuplicateArtTask(ArtListActivity activity, ArtInformation artItem) {
		this.activity = activity;
		this.artItem = artItem;
	}

	/**
	 * Executes the pre process of this task.<br>
	 */
	@Override
	protected void onPreExecute() {
		// Disable operations during the task
		this.activity.isOperationEnabled = false;
		// Show the wait indicator
		this.activity.artListView.setVisibleWaitIndicator(true);
	}

	/**
	 * Executes the process of duplicating art file.<br>
	 *
	 * @param params Unused
	 * @return A new {@link ArtInformation} instance if success to duplicate, or error message.
	 */
	@Override
	protected Object doInBackground(Void... params) {
		// Check the storage
		if (!ApplicationUtil.isStorageWritable()) {
			// The result is either an ArtInformation on success or a message String. onPostExecute
			// tells them apart by type.
			return ApplicationUtil.getStorageUnwritableMessage();
		}

		// Check the content
		try {
			if (this.activity.isDamagedPaintVectorFile(this.artItem, true)) {
				// This exact string is matched in onPostExecute to start AutomaticRestoreArtTask
				// with the Duplicate origin. When that restore succeeds, the art is opened rather
				// than duplicated.
				return "RESULT_NEED_RESTORE";
			}
		} catch (IOException ex) {
			DebugLog.error("DuplicateArtTask", "I/O error occurred.", ex);
			return ApplicationUtil.createExceptionErrorMessage("I/O error: ", ex);
		} catch (NativeException ex) {
			DebugLog.error("DuplicateArtTask", "A native exception occurred.", ex);
			return ApplicationUtil.getErrorMessageFromNativeException(ex);
		}

		String srcFilePath = this.activity.getVectorFilePath(this.artItem.getArtName());
		if (srcFilePath == null) {
			return ApplicationUtil.getStorageUnreadableMessage();
		}

		// Generate the file name
		String newVectorFilePath = ApplicationUtil.createUniqueIdentifierIpvFilePath(srcFilePath);
		String newVectorFileName = ApplicationUtil.getNonExtentionIPVNameFromPath(newVectorFilePath);

		// A null name means no unique file name could be derived from the source path.
		if (newVectorFileName == null) {
			return "Too many art works.";
		}

		// Duplicate the file
		ArtInformation newItem = null;
		try {
			newItem = copyArtFile(this.artItem, newVectorFileName);
		} catch (IOException ex) {
			DebugLog.error("DuplicateArtTask", "I/O error occurred.", ex);
			return ApplicationUtil.createExceptionErrorMessage("I/O error: ", ex);
		} catch (NativeException ex) {
			DebugLog.error("DuplicateArtTask", "A native exception occurred.", ex);
			final String detailMessage = ex.getDetailMessage();
			if (detailMessage != null && detailMessage.length() > 0) {
				// As in AutomaticRestoreArtTask, only a non-empty detail message is reported.
				VectorFileFixLogReporter.getInstance().report(10, detailMessage);
			}
			return ApplicationUtil.getErrorMessageFromNativeException(ex);
		}

		// Generate and save the thumbnail
		this.activity.createThumbnail(newItem, false);

		return newItem;
	}

	/**
	 * Copies art file.<br>
	 *
	 * @param art The art information to copy
	 * @param copyName The name of a new art
	 * @return A new {@link ArtInformation} instance if success to duplicate, null otherwise.
	 * @throws IOException when the exception occurred in an input/output.
	 * @throws NativeException when the exception occurred in the native code.
	 */
	private ArtInformation copyArtFile(ArtInformation art, String copyName) throws IOException, NativeException {
		// Returns null without touching any file when there is nothing to copy or no usable name.
		if (art == null || copyName == null || copyName.length() <= 0) {
			return null;
		}

		String srcFilePath = this.activity.getVectorFilePath(art.getArtName());
		String copyFilePath = this.activity.getVectorFilePath(copyName);

		// Both paths must resolve before anything is copied.
		if (srcFilePath == null || copyFilePath == null) {
			throw new IOException(ApplicationUtil.getStorageUnreadableMessage());
		}

		if (!ApplicationUtil.isStorageWritable()) {
			throw new IOException(ApplicationUtil.getStorageUnwritableMessage());
		}

		if (!FileUtil.copyFile(srcFilePath, copyFilePath, false)) {
			throw new IOException(this.activity.getString(R.string.art_list_error_copy_file));
		}

		// The copy starts from the source information and is renamed, so the new entry and the
		// metadata written below share copyName.
		ArtInformation copyArtInfo = new ArtInformation(art);
		copyArtInfo.setArtName(copyName);

		NativeInvoker invoker = null;
		int fileHandle = -1;
		try {
			invoker = NativeInvoker.getInvoker();
			fileHandle = invoker.openPaintVectorFile(copyFilePath, copyArtInfo, false);
			if (fileHandle == -1) {
				String message = "Can't open the vector file:" + copyFilePath;
				DebugLog.debug("DuplicateArtTask", message);
				// The path goes only to the debug log; the exception carries the shorter message
				// shown to the user.
				throw new IOException("Can't open the vector file.");
			}

			ArtMetaInformation metaInfo = invoker.readArtMetaInformationFromPaintVectorFile(fileHandle);
			if (metaInfo == null) {
				String message = "Can't read the meta information from the vector file:" + copyFilePath;
				DebugLog.debug("DuplicateArtTask", message);
				throw new IOException("Can't read the meta information from the vector file.");
			}

			// The copied file still holds the source name in its metadata until it is rewritten
			// here.
			metaInfo.setArtName(copyName);

			invoker.writeArtMetaInformationToPaintVectorFile(fileHandle, metaInfo);
		} finally {
			// A failed close is only logged, so it cannot hide an exception from the try block.
			if (invoker != null && fileHandle != -1) {
				try {
					invoker.closePaintVectorFile(fileHandle);
				} catch (NativeException ex) {
					DebugLog.info("DuplicateArtTask", "closePaintVectorFile() failed.", ex);
				}
			}
		}

		return copyArtInfo;
	}

	/**
	 * Executes the process after duplicating art file.<br>
	 *
	 * @param result A new {@link ArtInformation} instance if success to duplicate, or error message.
	 */
	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof ArtInformation) {
			// Add the duplicated item to the list
			ArtInformation artInfo = (ArtInformation) result;
			// The duplicate is appended at the end of the list before the list view is rebuilt.
			this.activity.artInformationList.add(artInfo);
			// Update the view
			this.activity.updateArtList(this.activity.artInformationList);
		} else {
			// Every non-ArtInformation result from doInBackground is a String.
			String message = (String) result;
			if ("RESULT_NEED_RESTORE".equals(message)) {
				new AutomaticRestoreArtTask(this.activity, this.artItem, ArtListAction.Duplicate).execute();
				// Returning here skips re-enabling operations and hiding the indicator. The
				// restore task's handleRestoreResult does both.
				return;
			} else {
				// The ###ERROR### placeholder in the resource string is replaced by the error
				// message.
				message = this.activity.getString(R.string.art_list_duplicate_art_fail).replace("###ERROR###", message);
				// Show error message
				this.activity.showErrorMessage(message);
			}
		}

		// Update the view
		this.activity.updateViews();
		// Show the empty list message
		this.activity.updateEmptyState();
		// Enable operations again
		this.activity.isOperationEnabled = true;
		// Hide the wait indicator
		this.activity.artListView.setVisibleWaitIndicator(false);
	}
}
