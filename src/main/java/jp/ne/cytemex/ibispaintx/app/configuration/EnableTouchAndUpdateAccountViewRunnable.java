/*
 * Runnable that re-enables touch on the configuration activity and then refreshes its account
 * view, both in a single run.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

/**
 * タッチを有効にしてアカウント表示を更新する処理
 *
 */
class EnableTouchAndUpdateAccountViewRunnable implements Runnable {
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
    EnableTouchAndUpdateAccountViewRunnable(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Touch is re-enabled first and the account view refreshed second, both within this one
        // run call.
        this.activity.enableTouch();
        this.activity.updateAccountView();
    }
}
