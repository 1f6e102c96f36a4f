/*
 * Dialog click listener whose onClick does nothing; the configuration activity passed in is stored
 * but not read by the click.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.content.DialogInterface;

/**
 * 何も行わない クリック リスナ
 *
 */
class ConfigurationIgnoreClickListener implements DialogInterface.OnClickListener {

    /** 上位クラス */
    final ConfigurationActivity _activity;

    ConfigurationIgnoreClickListener(ConfigurationActivity activity) {
        _activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
