package jp.tjkapp.adfurikunsdk;

/** Plain stand-in for a piece of the Adfurikun ad SDK, an ad service that can't be had here: the load progress of an ad web view. */
interface ProgressCallback {
    void onStart();

    void onPageVisible();

    void onProgress(int progress);

    void onFinish();
}
