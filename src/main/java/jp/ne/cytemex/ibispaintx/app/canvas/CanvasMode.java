/*
 * Lists the canvas modes: Edit, Play, Convert, Restore and Save.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

public enum CanvasMode {
    Edit,
    Play,
    Convert,
    Restore,
    Save;

    private static CanvasMode[] cachedValues = values();
}
