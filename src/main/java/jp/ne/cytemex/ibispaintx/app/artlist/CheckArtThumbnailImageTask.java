package jp.ne.cytemex.ibispaintx.app.artlist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * Class that represents the asynchronous process to verify the thumbnail or regenerate for vector file art in the art list.<br>
 */
public class CheckArtThumbnailImageTask extends AsyncTask<Void, Void, Void> {

	/*
	 * Member variables
	 */

	/** The indexes of invalid item */
	List<Integer> invalidIndexes;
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
	public CheckArtThumbnailImageTask(ArtListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Executes the pre process of this task.<br>
	 */
	@Override
	protected void onPreExecute() {
		// Prepare the arrays to store invalid items
		invalidIndexes = new ArrayList<Integer>(this.activity.artInformationList.size());

		// Disable operations during the task
		this.activity.isOperationEnabled = false;
		// Show the wait indicator
		this.activity.artListView.setVisibleWaitIndicator(true);
	}

	/**
	 * Executes the process of verify or regenerate thumbnail for each art.<br>
	 *
	 * @param params Unused
	 */
	@Override
	protected Void doInBackground(Void... params) {
		// With unwritable storage nothing is checked and invalidIndexes stays empty, so the post
		// step only refreshes the whole view.
		if (!ApplicationUtil.isStorageWritable()) {
			DebugLog.error("CheckArtThumbnailImageTask", "Can't write to the storage.");
			return null;
		}

		long start = System.currentTimeMillis();
		DebugLog.info("CheckArtThumbnailImageTask", "Start task");

		// Search valid items
		this.activity.artListLock.lock();

		// The lock is held for the whole scan, so the recorded indexes match positions in
		// artInformationList. Every early return below unlocks first.
		int n = this.activity.artInformationList.size();

		for (int i = 0; i < n; i++) {
			ArtInformation item = this.activity.artInformationList.get(i);

			String imagePath = this.activity.getVectorFilePath(item.getArtName());
			if (imagePath == null) {
				DebugLog.error("CheckArtThumbnailImageTask", "Can't access to the storage.");
				this.activity.artListLock.unlock();
				return null;
			}
			File imageFile = new File(imagePath);
			// A missing or zero-length vector file drops the item: its thumbnail is deleted and
			// its index is recorded. Indexes are added in ascending order.
			if (!imageFile.exists() || imageFile.length() <= 0) {
				// Invalid item
				// Delete the thumbnail
				this.activity.deleteThumbnail(item.getArtName());
				invalidIndexes.add(i);
				continue;
			}

			imagePath = this.activity.getThumbnailPath(item.getArtName());
			if (imagePath == null) {
				DebugLog.error("CheckArtThumbnailImageTask", "Can't access to the storage.");
				this.activity.artListLock.unlock();
				return null;
			}
			File thumb = new File(imagePath);
			// A missing or empty thumbnail is regenerated, and the item stays in the list.
			if (!thumb.exists() || thumb.length() <= 0) {
				// Invalid item
				this.activity.createThumbnail(item, true);
				continue;
			} else {
				// Verify the thumbnail
				try {
					// The decode is only a validity check. The bitmap is recycled at once, and a
					// thumbnail that does not decode is regenerated.
					Bitmap bmp = BitmapFactory.decodeFile(imagePath);
					if (bmp != null) {
						bmp.recycle();
					} else {
						this.activity.createThumbnail(item, true);
					}
				} catch (OutOfMemoryError ex) {
					// On out-of-memory the existing thumbnail is kept as is, and the scan moves on
					// to the next item.
					DebugLog.error("CheckArtThumbnailImageTask", "A memory error occurred.", ex);
				}
			}
		}

		this.activity.artListLock.unlock();

		DebugLog.info("CheckArtThumbnailImageTask", "End task time:" + (System.currentTimeMillis() - start) + "ms");

		return null;
	}

	/**
	 * Executes the process after verify and regenerate thumbnail for art.<br>
	 *
	 * @param result Unused
	 */
	@Override
	protected void onPostExecute(Void result) {
		handleThumbnailCheckResult(result);
	}

	/**
	 * Performs to show thumbnail, delete invalid thumbnail and show error dialog.<br>
	 *
	 * @param result Unused
	 */
	protected void handleThumbnailCheckResult(Void result) {
		// Enable operations again
		this.activity.isOperationEnabled = true;
		// Hide the wait indicator
		this.activity.artListView.setVisibleWaitIndicator(false);

		// A full view refresh happens only when no item is removed.
		if (invalidIndexes.size() > 0) {
			// Delete invalid items

			// Update the view
			this.activity.removeItems(invalidIndexes);
		} else {
			// Update the view
			this.activity.updateViews();
			// Show the empty list message
			this.activity.updateEmptyState();
		}
		// The list is released here; onPreExecute creates a new one on each run.
		invalidIndexes = null;

		// Finish the initialization
		this.activity.isInitializing = false;
	}
}
