/*
 * A dialog button click handler bound to the configuration activity; clicking does not touch the
 * activity or its account state.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.content.DialogInterface;

/**
 * ダイアログのリスナ
 *
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    //<editor-fold desc="フィールド">
    /**
     * アクティビティ
     */
    final ConfigurationActivity activity;
    //</editor-fold>

    /**
     * インスタンスを生成します
     * @param activity アクティビティ
     */
    CancelDialogListener(ConfigurationActivity activity) {
        this.activity = activity;
    }

    /**
     * Every button index ends here with the same result: the dialog and which arguments are
     * ignored and nothing runs.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
