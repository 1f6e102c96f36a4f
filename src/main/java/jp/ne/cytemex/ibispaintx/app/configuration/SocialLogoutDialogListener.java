package jp.ne.cytemex.ibispaintx.app.configuration;

import android.content.DialogInterface;

/**
 * SNS接続ユーザのログアウトリスナ
 *
 */
class SocialLogoutDialogListener implements DialogInterface.OnClickListener {
    //<editor-fold desc="フィールド">
    final ConfigurationActivity activity;
    final AccountSettings.SnsService socialNetwork;
    //</editor-fold>

    /**
     * インスタンスを生成します
     * @param activity アクティビティ
     * @param socialNetwork 切断するSNS種類
     */
    SocialLogoutDialogListener(
            ConfigurationActivity activity, AccountSettings.SnsService socialNetwork) {
        this.activity = activity;
        this.socialNetwork = socialNetwork;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only Twitter and Facebook disconnect; any other service disconnects nothing but still
        // refreshes the view.
        if (this.socialNetwork == AccountSettings.SnsService.Twitter) {
            this.activity.accountManager.disconnectTwitter();
        } else if (this.socialNetwork == AccountSettings.SnsService.Facebook) {
            this.activity.accountManager.disconnectFacebook();
        }
        // Runs after the disconnect so the refreshed view shows the disconnected state.
        this.activity.updateAccountView();
    }
}
