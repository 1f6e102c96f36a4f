/*
 * Decodes an index into transparency (0) or color (1); any other index throws
 * IllegalArgumentException.
 */
package jp.ne.cytemex.ibispaintx.app.configuration.a;

/**
 * 透明か色かを表す列挙型です。
 *
 */
public enum ColorOrTransparency {
    /** 透明を表す値です。 */
    Transparency,
    /** 色を表す値です。 */
    Color;

    private static ColorOrTransparency[] constants = values();

    /**
     * ColorOrTransparencyをインデックスから取得します。<br>
     *
     * @param index ColorOrTransparencyのインデックス。
     * @return ColorOrTransparency
     * @exception IllegalArgumentException インデックスの値が範囲外の場合。
     */
    public static ColorOrTransparency fromIndex(int index) {
        // Both ends are checked, so -1 and 2 are rejected with a message that carries the bad
        // value.
        if (index < 0 || index >= constants.length) {
            throw new IllegalArgumentException("A value is out of range: " + index);
        }
        return constants[index];
    }
}
