/*
 * Replaces a page's zoom image with the full bitmap and reapplies its image filter. It marks the
 * page as fully loaded rather than thumbnail loaded and redraws it. Then it shows the art time
 * read from the vector file information.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.graphics.Bitmap;

import jp.ne.cytemex.ibispaintx.app.jni.ArtVectorFileInformation;

class VectorImageShowRunnable implements Runnable {
    final ArtZoomPageView holder;
    final Bitmap bitmap;
    final ArtVectorFileInformation fileInfo;

    VectorImageShowRunnable(ArtZoomPageView h, Bitmap b, ArtVectorFileInformation f) {
        holder = h;
        bitmap = b;
        fileInfo = f;
    }

    @Override
    public void run() {
        holder.zoomImageView.setImageBitmap(bitmap);
        holder.updateImageFilter();
        holder.fullLoaded = true;
        holder.thumbnailLoaded = false;
        holder.zoomImageView.invalidate();

        // artTime is set before updateTime, which displays the value stored here.
        holder.artTime = fileInfo.getTime();
        holder.updateTime();
    }
}
