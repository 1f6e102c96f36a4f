/*
 * Runnable whose run only calls enableTouch on the held configuration activity, undoing
 * ConfigurationShowProgressRunnable's disableTouch.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

/**
 * ダイアログ 表示を隠す スレッド
 *
 */
class ConfigurationHideDialogRunnable implements Runnable {

    /** 上位クラス */
    final ConfigurationActivity _activity;

    ConfigurationHideDialogRunnable(ConfigurationActivity activity) {
        _activity = activity;
    }

    @Override
    public void run() {
        _activity.enableTouch();
    }
}
