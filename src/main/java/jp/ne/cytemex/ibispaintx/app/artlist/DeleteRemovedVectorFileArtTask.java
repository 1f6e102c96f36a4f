package jp.ne.cytemex.ibispaintx.app.artlist;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * Class that represents the asynchronous process to delete removed vector file art in the art list.<br>
 */
public class DeleteRemovedVectorFileArtTask extends AsyncTask<Void, Void, Void> {

	/*
	 * Member variables
	 */

	/** The indexes of removed item */
	private List<Integer> removedIndexes;
	/** The art list activity */
	final ArtListActivity activity;


	/*
	 * Member methods
	 */

	/**
	 * Initializes this instance.<br>
	 *
	 * @param activity The art list activity
	 */
	public DeleteRemovedVectorFileArtTask(ArtListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Executes the pre process of this task.<br>
	 */
	@Override
	protected void onPreExecute() {
		// Prepare the arrays to store removed items
		removedIndexes = new ArrayList<Integer>(this.activity.artInformationList.size());

		// Disable operations during the task
		this.activity.isOperationEnabled = false;
		// Show the wait indicator
		this.activity.artListView.setVisibleWaitIndicator(true);
	}

	/**
	 * Executes the process of delete removed vector file arts.<br>
	 *
	 * @param params Unused
	 */
	@Override
	protected Void doInBackground(Void... params) {
		// With unwritable storage removedIndexes stays empty, so removeItems later receives an
		// empty list.
		if (!ApplicationUtil.isStorageWritable()) {
			DebugLog.error("DeleteRemovedVectorFileArtTask", "Can't write to the storage.");
			return null;
		}

		long start = System.currentTimeMillis();
		DebugLog.info("DeleteRemovedVectorFileArtTask", "Start task");

		// Search removed items
		this.activity.artListLock.lock();

		// The lock is held for the whole scan, so the recorded indexes match positions in
		// artInformationList. Every early return below unlocks first.
		int n = this.activity.artInformationList.size();

		for (int i = 0; i < n; i++) {
			ArtInformation item = this.activity.artInformationList.get(i);

			String imagePath = this.activity.getVectorFilePath(item.getArtName());
			if (imagePath == null) {
				DebugLog.error("DeleteRemovedVectorFileArtTask", "Can't access to the storage.");
				this.activity.artListLock.unlock();
				return null;
			}
			File imageFile = new File(imagePath);
			// Only the vector file is checked here. A missing or zero-length file removes the item
			// and its thumbnail, and thumbnails of the remaining items are left untouched.
			if (!imageFile.exists() || imageFile.length() <= 0) {
				// Invalid item
				// Delete the thumbnail
				this.activity.deleteThumbnail(item.getArtName());
				removedIndexes.add(i);
				continue;
			}

		}

		this.activity.artListLock.unlock();

		DebugLog.info("DeleteRemovedVectorFileArtTask", "End task time:" + (System.currentTimeMillis() - start) + "ms");

		return null;
	}

	/**
	 * Executes the process after delete removed art.<br>
	 *
	 * @param result Unused
	 */
	@Override
	protected void onPostExecute(Void result) {
		handleDeleteResult(result);
	}

	/**
	 * Performs to remove the deleted items from the view.<br>
	 *
	 * @param result Unused
	 */
	protected void handleDeleteResult(Void result) {
		// Enable operations again
		this.activity.isOperationEnabled = true;
		// Hide the wait indicator
		this.activity.artListView.setVisibleWaitIndicator(false);

// Delete invalid items

		// Update the view
		this.activity.removeItems(removedIndexes);
		// The list is released here; onPreExecute creates a new one on each run.
		removedIndexes = null;
	}
}
