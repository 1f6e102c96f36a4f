package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.Intent;

/**
 * The "from photo" row of the canvas size dialog: an image is picked for the new canvas
 * (its result comes back to MyGalleryActivity.onActivityResult with request code 261).
 */
class MyGalleryPhotoListener implements PhotoListener {
	final MyGalleryActivity activity;

	MyGalleryPhotoListener(MyGalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPhotoSelected() {
		activity.dismissNewCanvasDialog();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 261);
	}
}
