package jp.ne.cytemex.ibispaintx.app.configuration.a;

/**
 * 表示モードをあらわす列挙型です。
 *
 */
public enum ViewMode {
    /** テーブルモードです。 */
    Table,
    /** ズームモードです。 */
    Zoom;
    /**
     * Cached because values() returns a new copy of the array on every call.
     */
    private static ViewMode[] constants = values();

    /**
     * ViewModeをインデックスから取得します。<br>
     *
     * @param index ViewModeのインデックス。
     * @return ViewMode
     * @exception IllegalArgumentException インデックスの値が範囲外の場合。
     */
    public static ViewMode fromIndex(int index) {
        // Indices follow declaration order, 0 Table and 1 Zoom, so reordering the constants
        // changes what stored indices mean.
        if (index < 0 || index >= constants.length) {
            throw new IllegalArgumentException("A value is out of range: " + index);
        }
        return constants[index];
    }
}
