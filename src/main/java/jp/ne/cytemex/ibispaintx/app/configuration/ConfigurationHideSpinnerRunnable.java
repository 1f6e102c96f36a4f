/*
 * Runnable that calls enableTouch on the held configuration activity when it runs; it changes no
 * other state.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

/**
 * スピナー 表示を隠す スレッド
 *
 */
class ConfigurationHideSpinnerRunnable implements Runnable {

    /** 上位クラス */
    final ConfigurationActivity _activity;

    ConfigurationHideSpinnerRunnable(ConfigurationActivity activity) {
        _activity = activity;
    }

    @Override
    public void run() {
        _activity.enableTouch();
    }
}
