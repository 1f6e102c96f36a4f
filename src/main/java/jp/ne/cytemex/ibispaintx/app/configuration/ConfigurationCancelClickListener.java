/*
 * Dialog click listener whose onClick has an empty body; it keeps a reference to the configuration
 * activity but does not read it.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.content.DialogInterface;

/**
 * キャンセルクリック リスナ
 *
 */
class ConfigurationCancelClickListener implements DialogInterface.OnClickListener {

    /** 上位クラス */
    final ConfigurationActivity _activity;

    ConfigurationCancelClickListener(ConfigurationActivity activity) {
        _activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
