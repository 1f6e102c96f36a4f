/*
 * Defines three reward modes, with ON as the default; fromIndex maps an ordinal back to a mode and
 * throws outside 0 to 2.
 */
package jp.ne.cytemex.ibispaintx.app.reward;

public enum RewardMode {
    ON,
    TEMPORARY_OFF,
    OFF;

    public static final RewardMode DEFAULT = ON;

    private static RewardMode[] VALUES = values();

    public static RewardMode fromIndex(int index) {
        if (index < 0 || index >= VALUES.length) {
            throw new IllegalArgumentException("A value is out of range: " + index);
        }
        return VALUES[index];
    }
}
