package jp.ne.cytemex.ibispaintx.app.configuration.a;

/**
 * カラーセレクターの種類をあらわす列挙型です。
 *
 */
public enum ColorSelectorType {
    /**
     * 色見本。
     * 色見本のモードです。
     */
    Palette,
    /**
     * ホイール。
     * ホイールのモードです。
     */
    Wheel,
    /**
     * RGB。
     * RGBのモードです。
     */
    Rgb,
    /**
     * グラデーション。
     * グラデーションのモードです。
     */
    Gradation,
    /**
     * The index is the declaration position, Palette 0 to Gradation 3. Adding a kind at the end
     * keeps stored indices valid.
     */
    ;

    /**
     * デフォルトの値です。
     */
    public final static ColorSelectorType DEFAULT = ColorSelectorType.Wheel;

    private static ColorSelectorType[] constants = values();

    /**
     * ColorSelectorTypeをインデックスから取得します。<br>
     *
     * @param index ColorSelectorTypeのインデックス。
     * @return ColorSelectorType
     * @exception IllegalArgumentException インデックスの値が範囲外の場合。
     */
    public static ColorSelectorType fromIndex(int index) {
        // Only 0 to 3 are accepted. Any other value throws rather than falling back to DEFAULT.
        if (index < 0 || index >= constants.length) {
            throw new IllegalArgumentException("A value is out of range: " + index);
        }
        return constants[index];
    }
}
