/*
 * Forwards a chosen canvas width, height and dpi to openNewCanvas, narrowing dpi to short, so 350
 * passes unchanged.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

class MyGallerySizeListener implements SizeListener {
    final MyGalleryActivity activity;

    MyGallerySizeListener(MyGalleryActivity a) {
        activity = a;
    }

    @Override
    public void onSizeSelected(int width, int height, int dpi) {
        activity.openNewCanvas(width, height, (short)dpi);
    }
}
