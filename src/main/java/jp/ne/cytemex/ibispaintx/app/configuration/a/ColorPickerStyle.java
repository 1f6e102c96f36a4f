/*
 * Decodes an index into hue circle (0) or palette (1), and throws IllegalArgumentException for any
 * index outside that range.
 */
package jp.ne.cytemex.ibispaintx.app.configuration.a;

/**
 * カラーピッカーのスタイルを表す列挙型です。
 *
 */
public enum ColorPickerStyle {
    /** 色相環を表す値です。 */
    HueCircle,
    /** パレットを表す値です。 */
    ColorPalette;

    /**
     * Held once because values() copies the array on each call; declaration order defines each
     * index.
     */
    private static ColorPickerStyle[] constants = values();

    /**
     * ColorPickerStyleをインデックスから取得します。<br>
     *
     * @param index ColorPickerStyleのインデックス。
     * @return ColorPickerStyle
     * @exception IllegalArgumentException インデックスの値が範囲外の場合。
     */
    public static ColorPickerStyle fromIndex(int index) {
        if (index < 0 || index >= constants.length) {
            throw new IllegalArgumentException("A value is out of range: " + index);
        }
        return constants[index];
    }
}
