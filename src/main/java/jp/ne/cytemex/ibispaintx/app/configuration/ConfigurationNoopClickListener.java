/*
 * Click listener with an empty onClick that ignores both the dialog and the id; the held activity
 * stays unused.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.content.DialogInterface;

/**
 * 空のクリック リスナ
 *
 */
class ConfigurationNoopClickListener implements DialogInterface.OnClickListener {

    /** 上位クラス */
    final ConfigurationActivity _activity;

    ConfigurationNoopClickListener(ConfigurationActivity activity) {
        _activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
