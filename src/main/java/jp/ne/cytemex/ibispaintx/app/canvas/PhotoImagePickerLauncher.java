package jp.ne.cytemex.ibispaintx.app.canvas;

import android.content.Intent;

/**
 * Opens the image picker; the picked image comes back to onActivityResult as request 256.
 */
class PhotoImagePickerLauncher implements Runnable {
    final CanvasActivity activity;

    PhotoImagePickerLauncher(CanvasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 256);
    }
}
