/*
 * Pairs each data reset kind with an explicit integer code, 1 or 2, which getCode returns
 * regardless of declaration order.
 */
package jp.ne.cytemex.ibispaintx.app.configuration.a;

/**
 * データの処理種別を表す列挙型です。
 *
 */
public enum ResetDataType {
    /** コレクションの複製を表す値です。 */
    DuplicateCollection(1),
    /** ブラー配列の削除を表す値です。 */
    RemovedBlurArray(2),
    ;

    private static ResetDataType[] constants = values();

    /**
     * Explicit code, so the constant at ordinal 0 reports code 1.
     */
    private int code;

    /**
     * 既定のコンストラクタです。
     *
     * @param code 種別。
     */
    ResetDataType(int code) {
        this.code = code;
    }

    /**
     * 種別値を取得します。
     *
     * @return 種別値。
     */
    public int getCode() {
        return code;
    }
}
