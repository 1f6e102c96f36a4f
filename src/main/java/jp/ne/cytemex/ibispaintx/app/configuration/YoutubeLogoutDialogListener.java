/*
 * Clears the stored YouTube credentials when the dialog button is clicked and then refreshes the
 * secondary account view, passing false.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.content.DialogInterface;

/**
 * ダイアログのリスナ
 *
 */
class YoutubeLogoutDialogListener implements DialogInterface.OnClickListener {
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
    YoutubeLogoutDialogListener(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Credentials are cleared first so the refresh that follows reads the logged-out state.
        this.activity.accountManager.clearYoutubeCredentials();
        ConfigurationActivity.updateSecondaryAccountView(
                this.activity, false);
    }
}
