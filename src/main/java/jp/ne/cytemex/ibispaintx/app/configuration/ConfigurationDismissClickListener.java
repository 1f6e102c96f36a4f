/*
 * Dialog click listener with an empty onClick; clicking changes no state, and the stored activity
 * reference is not used.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.content.DialogInterface;

/**
 * ダイアログ クリック リスナ
 *
 */
class ConfigurationDismissClickListener implements DialogInterface.OnClickListener {

    /** 上位クラス */
    final ConfigurationActivity _activity;

    ConfigurationDismissClickListener(ConfigurationActivity activity) {
        _activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
