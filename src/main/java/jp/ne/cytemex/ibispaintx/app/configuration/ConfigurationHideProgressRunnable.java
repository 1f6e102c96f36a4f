/*
 * Runnable whose run re-enables touch on the held configuration activity through enableTouch, and
 * does nothing else.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

/**
 * 進捗表示を隠す スレッド
 *
 */
class ConfigurationHideProgressRunnable implements Runnable {

    /** 上位クラス */
    final ConfigurationActivity _activity;

    ConfigurationHideProgressRunnable(ConfigurationActivity activity) {
        _activity = activity;
    }

    @Override
    public void run() {
        _activity.enableTouch();
    }
}
