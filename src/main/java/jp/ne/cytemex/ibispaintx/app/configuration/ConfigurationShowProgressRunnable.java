/*
 * Runnable whose run blocks touch input on the held configuration activity, the reverse of the
 * runnables that call enableTouch.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

/**
 * 進捗表示 表示 スレッド
 *
 */
class ConfigurationShowProgressRunnable implements Runnable {

    /** 上位クラス */
    final ConfigurationActivity _activity;

    ConfigurationShowProgressRunnable(ConfigurationActivity activity) {
        _activity = activity;
    }

    @Override
    public void run() {
        _activity.disableTouch();
    }
}
