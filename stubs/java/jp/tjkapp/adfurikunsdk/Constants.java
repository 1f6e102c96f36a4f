package jp.tjkapp.adfurikunsdk;

/** Plain stand-in for a piece of the Adfurikun ad SDK, an ad service that can't be had here: its shared constants. */
class Constants {
    static final String TAG = "adfurikun";
    static final int DEFAULT_RESULT_CODE = 200;
    static final int NETWORK_UNAVAILABLE_CODE = -1;
}
