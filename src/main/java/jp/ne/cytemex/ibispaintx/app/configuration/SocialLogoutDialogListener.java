/*
 * Handles the click of a logout dialog for one social network chosen at construction: Twitter
 * clears stored credentials, Facebook logs out, and the account view is refreshed afterwards in
 * every case.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.content.DialogInterface;

import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;

/**
 * SNS接続ユーザのログアウトリスナ
 *
 */
class SocialLogoutDialogListener implements DialogInterface.OnClickListener {
    //<editor-fold desc="フィールド">
    final ConfigurationActivity activity;
    final SnsService socialNetwork;
    //</editor-fold>

    /**
     * インスタンスを生成します
     * @param activity アクティビティ
     * @param socialNetwork 切断するSNS種類
     */
    SocialLogoutDialogListener(
            ConfigurationActivity activity, SnsService socialNetwork) {
        this.activity = activity;
        this.socialNetwork = socialNetwork;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other SnsService value, or null, matches neither branch, so only the refresh below
        // runs.
        if (this.socialNetwork == SnsService.Twitter) {
            this.activity.accountManager.clearTwitterCredentials();
        } else if (this.socialNetwork == SnsService.Facebook) {
            this.activity.accountManager.logoutFacebook();
        }
        // Runs after either logout call so the refresh reads the updated account state.
        this.activity.updateAccountView();
    }
}
