package jp.ne.cytemex.ibispaintx.app.configuration;

/**
 * タッチを無効にする処理
 *
 */
class DisableTouchRunnable implements Runnable {
    //<editor-fold desc="フィールド">
    /**
     * アクティビティ
     */
    final ConfigurationActivity activity;
    //</editor-fold>

    /**
     * インスタンスを生成します
     * @param activity アクティビティ
     */
    DisableTouchRunnable(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only blocks touch; enabling it again is left to a later runnable such as
        // EnableTouchRunnable.
        this.activity.disableTouch();
    }
}
