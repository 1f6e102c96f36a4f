/*
 * Decodes an index into the RGB (0) or HSB (1) slider type; any other index throws
 * IllegalArgumentException.
 */
package jp.ne.cytemex.ibispaintx.app.configuration.a;

/**
 * スライダーのタイプを表す列挙型です。
 *
 */
public enum SliderType {
    /** RGBスライダを表す値です。 */
    RGBSlider,
    /** HSBスライダを表す値です。 */
    HSBSlider;

    private static SliderType[] constants = values();

    /**
     * SliderTypeをインデックスから取得します。<br>
     *
     * @param index SliderTypeのインデックス。
     * @return SliderType
     * @exception IllegalArgumentException インデックスの値が範囲外の場合。
     */
    public static SliderType fromIndex(int index) {
        // Negative and too-large indexes are rejected alike; for example, 2 fails with "A value is
        // out of range: 2".
        if (index < 0 || index >= constants.length) {
            throw new IllegalArgumentException("A value is out of range: " + index);
        }
        return constants[index];
    }
}
