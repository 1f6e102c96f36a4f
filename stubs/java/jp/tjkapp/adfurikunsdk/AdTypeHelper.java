package jp.tjkapp.adfurikunsdk;

/** Plain stand-in for a piece of the Adfurikun ad SDK, an ad service that can't be had here: ad type helpers. */
class AdTypeHelper {
    static String copyString(String value) {
        return value != null ? new String(value) : "";
    }

    /** The index of an ad type (0 banner, 1 rectangle, 2 interstitial, 3 native), or -1. */
    static int getAdTypeIndex(int adType) {
        return (adType >= 0 && adType <= 3) ? adType : -1;
    }
}
