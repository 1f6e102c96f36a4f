/*
 * Holds one touch sample for the canvas: its phase, timestamp, and current and previous position
 * and pressure. Callers write current values through the setters. savePrevious copies those into
 * the previous fields, so calling it before storing a new sample keeps the last one for
 * comparison. The copy constructor duplicates every field of another event, so a snapshot stays
 * fixed while the source keeps changing.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

class TouchEvent {
    final CanvasGLView view;
    private float nowPressure;
    private float prevPressure;
    private TouchPhase phase;
    private long time;
    private float nowX;
    private float nowY;
    private float prevX;
    private float prevY;

    public TouchEvent(CanvasGLView view) {
        this.view = view;

        phase = TouchPhase.None;
        nowX = 0.0f;
        nowY = 0.0f;
        // Pressure starts at 1.0 for both samples rather than 0.
        nowPressure = 1.0f;
        prevX = 0.0f;
        prevY = 0.0f;
        prevPressure = 1.0f;
        time = 0;
    }

    /**
     * The view is passed separately, so the copy may belong to a different view than its source.
     */
    public TouchEvent(CanvasGLView view, TouchEvent other) {
        this.view = view;

        phase = other.phase;
        nowX = other.nowX;
        nowY = other.nowY;
        nowPressure = other.nowPressure;
        prevX = other.prevX;
        prevY = other.prevY;
        prevPressure = other.prevPressure;
        time = other.time;
    }

    public TouchPhase getPhase() {
        return phase;
    }

    public void setPhase(TouchPhase phase) {
        this.phase = phase;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getNowX() {
        return nowX;
    }

    public void setNowX(float nowX) {
        this.nowX = nowX;
    }

    public float getNowY() {
        return nowY;
    }

    public void setNowY(float nowY) {
        this.nowY = nowY;
    }

    public float getNowPressure() {
        return nowPressure;
    }

    public void setNowPressure(float nowPressure) {
        this.nowPressure = nowPressure;
    }

    public float getPrevX() {
        return prevX;
    }

    public float getPrevY() {
        return prevY;
    }

    public float getPrevPressure() {
        return prevPressure;
    }

    /**
     * Previous values have no setters, and this is their only way to change after construction.
     * For example, now (10, 20, 0.5) is copied to prev (10, 20, 0.5), and now stays as it was.
     */
    public void savePrevious() {
        prevX = nowX;
        prevY = nowY;
        prevPressure = nowPressure;
    }

    @Override
    public String toString() {
        // Unknown remains only if the phase matches no case; a null phase throws a
        // NullPointerException in the switch instead.
        String typeName = "Unknown";
        switch (phase) {
            case None:
                typeName = "None";
                break;
            case Began:
                typeName = "Began";
                break;
            case Moved:
                typeName = "Moved";
                break;
            case Ended:
                typeName = "Ended";
                break;
            case Cancelled:
                typeName = "Cancelled";
                break;
        }
        // Floats print with one decimal, so an x of 12.34 shows as 12.3.
        return String.format("type; %s, nowX: %.1f, nowY: %.1f, nowPressure: %.1f, prevX: %.1f, prevY: %.1f, prevPressure: %.1f, time: %d", typeName, nowX, nowY, nowPressure, prevX, prevY, prevPressure, time);
    }
}
