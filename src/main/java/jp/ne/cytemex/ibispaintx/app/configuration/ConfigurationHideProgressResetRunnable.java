package jp.ne.cytemex.ibispaintx.app.configuration;

/**
 * 進捗表示を隠す スレッド
 *
 */
class ConfigurationHideProgressResetRunnable implements Runnable {

    /** 上位クラス */
    final ConfigurationActivity _activity;

    ConfigurationHideProgressResetRunnable(ConfigurationActivity activity) {
        _activity = activity;
    }

    @Override
    public void run() {
        // Re-enables touch first, then refreshes the secondary account view with the argument false.
        _activity.enableTouch();
        ConfigurationActivity.updateSecondaryAccountView(_activity, false);
    }
}
