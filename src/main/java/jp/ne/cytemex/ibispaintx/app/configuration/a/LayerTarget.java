/*
 * Decodes an index into current layer (0), designated layer (1) or whole canvas (2); other indexes
 * throw IllegalArgumentException.
 */
package jp.ne.cytemex.ibispaintx.app.configuration.a;

/**
 * レイヤーの対象を表す列挙型です。
 *
 */
public enum LayerTarget {
    /** 「現在のレイヤ」を表す値です。 */
    CurrentLayer,
    /** 「指定レイヤ」を表す値です。 */
    DesignatedLayer,
    /** 「キャンバス全体」を表す値です。 */
    Canvas;

    private static LayerTarget[] constants = values();

    /**
     * LayerTargetをインデックスから取得します。<br>
     *
     * @param index LayerTargetのインデックス。
     * @return LayerTarget
     * @exception IllegalArgumentException インデックスの値が範囲外の場合。
     */
    public static LayerTarget fromIndex(int index) {
        if (index < 0 || index >= constants.length) {
            throw new IllegalArgumentException("A value is out of range: " + index);
        }
        // A valid index equals the constant's ordinal, so 2 gives Canvas.
        return constants[index];
    }
}
