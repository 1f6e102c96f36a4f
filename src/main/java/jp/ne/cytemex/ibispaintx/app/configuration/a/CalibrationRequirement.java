/*
 * Maps each calibration request to a fixed integer code and back; fromCode does a linear search
 * over the cached constants and returns null for any code that no constant holds.
 */
package jp.ne.cytemex.ibispaintx.app.configuration.a;

/**
 * キャリブレーションの要求種別を表す列挙型です。
 *
 */
public enum CalibrationRequirement {
    /** 要求なしを表す値です。 */
    None(0),
    /** iPen キャリブレーションの開始を要求することを表す値です。 */
    NeedIPenCalibration(1),
    /** APen キャリブレーションの開始を要求することを表す値です。 */
    NeedAPenCalibration(2),
    /** StudioPen キャリブレーションの開始を要求することを表す値です。 */
    NeedStudioPenCalibraion(4),
    /** キャンバス回転通知を要求することを表す値です。 */
    NeedNotifyCanvasRotation(8)
    ;

    /**
     * Cached once, because values() returns a new array copy on every call.
     */
    private static CalibrationRequirement[] constants = values();

    /**
     * 種別のコードからCalibrationRequirementインスタンスを取得します。
     *
     * @param code 種別のコード。
     * @return CalibrationRequirementインスタンス。該当するインスタンスが存在しない場合はnull。
     */
    public static CalibrationRequirement fromCode(int code) {
        for (CalibrationRequirement value : constants) {
            if (code == value.code) {
                return value;
            }
        }
        // Reached for unlisted codes, such as 3 (the sum of 1 and 2) or 16, so callers must handle
        // null.
        return null;
    }

    private int code;

    /**
     * 既定のコンストラクタです。
     *
     * @param code 種別のコード。
     */
    CalibrationRequirement(int code) {
        this.code = code;
    }

    /**
     * 種別のコードを取得します。
     *
     * @return 種別のコード。
     */
    public int getCode() {
        return code;
    }
}
