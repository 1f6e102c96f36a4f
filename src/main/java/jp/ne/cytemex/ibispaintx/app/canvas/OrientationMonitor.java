/*
 * Listens to device orientation readings. When the canvas view reports that an angle lies at a
 * screen edge, it has the view recompute its device direction and logs the orientation, display
 * rotation and direction.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

import android.content.Context;
import android.view.OrientationEventListener;

import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

class OrientationMonitor extends OrientationEventListener {
    final CanvasGLView view;

    OrientationMonitor(CanvasGLView view, Context context, int rate) {
        super(context, rate);
        this.view = view;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Android reports ORIENTATION_UNKNOWN when the device lies close to flat, so such readings
        // are skipped.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        if (view.isInScreenEdge(orientation)) {
            view.updateDeviceDirection(false);
            DebugLog.debug("CanvasGLView", String.format("orientation=%d,  rotation=%d, direction=%d", view.orientation, view.displayRotation, view.deviceDirection));
        }
    }
}
