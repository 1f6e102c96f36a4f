/*
 * Decodes an index into a social service, Twitter at 0 and Facebook at 1, and throws
 * IllegalArgumentException for anything else.
 */
package jp.ne.cytemex.ibispaintx.app.configuration.a;

public enum SnsService {
    /** ツイッターを表します。 */
    Twitter,
    /** フェイスブックを表します。 */
    Facebook;

    private static SnsService[] constants = values();

    /**
     * SnsServiceをインデックスから取得します。<br>
     *
     * @param index SnsServiceのインデックス。
     * @return SnsService
     * @exception IllegalArgumentException インデックスの値が範囲外の場合。
     */
    public static SnsService fromIndex(int index) {
        // The guard keeps the array access within range.
        if (index < 0 || index >= constants.length) {
            throw new IllegalArgumentException("A value is out of range: " + index);
        }
        return constants[index];
    }
}
