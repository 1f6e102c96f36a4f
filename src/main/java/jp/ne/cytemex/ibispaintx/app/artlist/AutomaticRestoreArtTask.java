package jp.ne.cytemex.ibispaintx.app.artlist;

import android.os.AsyncTask;

import java.io.IOException;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.dump.VectorFileFixLogReporter;
import jp.ne.cytemex.ibispaintx.app.jni.ArtVectorFileInformation;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.jni.NativeInvoker;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * Class that represents the asynchronous process to automatically restore damaged art file in the art list.<br>
 */
public class AutomaticRestoreArtTask extends AsyncTask<Void, Void, Boolean> {
	/*
	 * Member variables
	 */

	/** The art list activity */
	final ArtListActivity activity;
	/** The art information to restore */
	private ArtInformation artItem;
	/** The origin of this action */
	private ArtListAction origin;


	/*
	 * Member methods
	 */

	/**
	 * Initializes this instance.<br>
	 *
	 * @param activity The art list activity
	 * @param artItem The art information to restore
	 * @param origin The origin of this action
	 */
	public AutomaticRestoreArtTask(ArtListActivity activity, ArtInformation artItem, ArtListAction origin) {
		super();
		this.activity = activity;
		this.artItem = artItem;
		this.origin = origin;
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
	 * Executes the process of auto restoring damaged art file.<br>
	 *
	 * @param params Unused
	 * @return true if success to auto restoring, false otherwise.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		// A null item counts as a failure, so handleRestoreResult shows the restore error dialog
		// instead of opening anything.
		if (this.artItem == null) {
			return false;
		} else {
			String removedVectorFilePath = activity.getVectorFilePath(this.artItem.getArtName());
			if (removedVectorFilePath == null) {
				return false;
			}

			// The native file cannot be opened until both the maximum texture size and the total
			// RAM size have been recorded; if either is missing, the task fails instead.
			if (!ApplicationUtil.isSetMaxTextureSize() || !ApplicationUtil.isSetTotalRamSize()) {
				return false;
			}

			long start = System.currentTimeMillis();
			DebugLog.info("AutomaticRestoreArtTask", "Start task");

			NativeInvoker invoker = null;
			// -1 means no handle is open; the finally block checks this before closing.
			int fileHandle = -1;
			try {
				invoker = NativeInvoker.getInvoker();
				fileHandle = invoker.openPaintVectorFile(removedVectorFilePath, this.artItem, true);
				if (fileHandle == -1) {
					return false;
				}

				ArtVectorFileInformation vectorFileInfo = invoker.readPaintVectorFileInformation(fileHandle);
				if (vectorFileInfo == null) {
					return false;
				} else {
					// A nonzero fix class is reported together with its log, but only when a log
					// could be read.
					if (vectorFileInfo.getFixClass() != 0) {
						String fixErrorLog = invoker.readFixLogFromPaintVectorFile(fileHandle);
						if (fixErrorLog != null) {
							VectorFileFixLogReporter.getInstance().report(vectorFileInfo.getFixClass(), fixErrorLog);
						}
					}
					// The file must be undamaged or fixed, and also editable. A fixed file that
					// cannot be edited still fails.
					return (!vectorFileInfo.isDamaged() || vectorFileInfo.isFixed()) &&
							vectorFileInfo.canEdit();
				}
			} catch (IOException ex) {
				DebugLog.error("AutomaticRestoreArtTask", "I/O error occurred.", ex);
				return false;
			} catch (NativeException ex) {
				DebugLog.error("AutomaticRestoreArtTask", "A native exception occurred.", ex);
				final String detailMessage = ex.getDetailMessage();
				if (detailMessage != null && detailMessage.length() > 0) {
					// Only a non-empty detail message is reported.
					VectorFileFixLogReporter.getInstance().report(10, detailMessage);
				}
				return false;
			} finally {
				// A failed close is only logged, so it cannot replace the result already returned
				// from the try block.
				if (invoker != null && fileHandle != -1) {
					try {
						invoker.closePaintVectorFile(fileHandle);
					} catch (NativeException ex) {
						DebugLog.debug("AutomaticRestoreArtTask", "closePaintVectorFile() failed", ex);
					}
				}
				// This runs on every exit path, including the early returns, so the time is always
				// logged once the task has started.
				DebugLog.info("AutomaticRestoreArtTask", "End task time:" + (System.currentTimeMillis() - start) + "ms");
			}
		}
	}

	/**
	 * Executes the process after auto restoring damaged art file.<br>
	 *
	 * @param result true if success to auto restoring, false otherwise.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		handleRestoreResult(result);
	}

	/**
	 * Performs to open or show error dialog.<br>
	 *
	 * @param result true if success to auto restoring, false otherwise.
	 */
	protected void handleRestoreResult(Boolean result) {
		// Enable operations again
		this.activity.isOperationEnabled = true;
		// Hide the wait indicator
		this.activity.artListView.setVisibleWaitIndicator(false);

		if (result) {
			// -1 means the art is no longer in the list; the art is then opened without selecting
			// a row.
			int position = this.activity.getArtIndex(this.artItem.getArtName());
			if (position != -1) {
				this.activity.artListView.setCurrentSelectedArtIndex(position);
			}
			// Open
			this.activity.openArt(this.artItem, this.origin);
		} else {
			// Show the error dialog
			this.activity.showRestoreErrorDialog(this.artItem, this.origin);
		}
	}
}
