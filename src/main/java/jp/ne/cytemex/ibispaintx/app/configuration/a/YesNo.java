package jp.ne.cytemex.ibispaintx.app.configuration.a;

/**
 * YES、NOを表す列挙型です。
 *
 */
public enum YesNo {
    /** NO。 */
    No,
    /** YES。 */
    Yes;

    private static YesNo[] constants = values();

    /**
     * YesNoをインデックスから取得します。<br>
     *
     * @param index YesNoのインデックス。
     * @return YesNo
     * @exception IllegalArgumentException インデックスの値が範囲外の場合。
     */
    public static YesNo fromIndex(int index) {
        // No is declared first, so index 0 means No and index 1 means Yes, matching false and
        // true.
        if (index < 0 || index >= constants.length) {
            throw new IllegalArgumentException("A value is out of range: " + index);
        }
        return constants[index];
    }
}
