/*
 * Runnable that only re-enables touch on the configuration activity, with no view update, for code
 * that executes a Runnable.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

/**
 * タッチを有効にする処理
 *
 */
class EnableTouchRunnable implements Runnable {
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
    EnableTouchRunnable(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.enableTouch();
    }
}
