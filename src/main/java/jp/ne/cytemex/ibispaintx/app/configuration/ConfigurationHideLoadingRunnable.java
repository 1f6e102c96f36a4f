/*
 * Runnable that restores touch input on the held configuration activity by calling enableTouch
 * when run.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

/**
 * 通信中 表示を隠す スレッド
 *
 */
class ConfigurationHideLoadingRunnable implements Runnable {

    /** 上位クラス */
    final ConfigurationActivity _activity;

    ConfigurationHideLoadingRunnable(ConfigurationActivity activity) {
        _activity = activity;
    }

    @Override
    public void run() {
        _activity.enableTouch();
    }
}
