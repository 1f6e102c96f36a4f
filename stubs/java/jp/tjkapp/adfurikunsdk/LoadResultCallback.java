package jp.tjkapp.adfurikunsdk;

/** Plain stand-in for a piece of the Adfurikun ad SDK, an ad service that can't be had here. */
interface LoadResultCallback {
    void onLoadResult(Integer resultCode);
}
