/*
 * Turns a stored index back into its operation, and rejects anything outside 0 to 2 with
 * IllegalArgumentException instead of an array index error.
 */
package jp.ne.cytemex.ibispaintx.app.configuration.a;

/**
 * オペレーションの種別を表す列挙型です。
 *
 */
public enum ChangeOperation {
    /** 設定を表す値です。 */
    Set,
    /** 追加を表す値です。 */
    Add,
    /** 削除を表す値です。 */
    Delete
    ;

    /**
     * Cached copy of values(); indexes follow declaration order, so reordering the constants
     * changes what each stored index means.
     */
    private static ChangeOperation[] constants = values();

    /**
     * ChangeOperationをインデックスから取得します。<br>
     *
     * @param index ChangeOperationのインデックス。
     * @return ChangeOperation
     * @exception IllegalArgumentException インデックスの値が範囲外の場合。
     */
    public static ChangeOperation fromIndex(int index) {
        if (index < 0 || index >= constants.length) {
            throw new IllegalArgumentException("A value is out of range: " + index);
        }
        return constants[index];
    }
}
