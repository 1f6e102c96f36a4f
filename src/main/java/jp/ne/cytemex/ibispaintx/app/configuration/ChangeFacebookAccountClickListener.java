/*
 * Dialog button handler that logs out of Facebook, refreshes the account view to show the reset
 * state, and only then starts a new Facebook login.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.content.DialogInterface;

/**
 * データ他引き継ぎOK クリックリスナ
 *
 */
class ChangeFacebookAccountClickListener implements DialogInterface.OnClickListener  {

    /** 上位クラス */
    final ConfigurationActivity _activity;

    ChangeFacebookAccountClickListener(ConfigurationActivity activity) {
        _activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // アカウント状態をリセットして画面を更新
        _activity.accountManager.logoutFacebook();
        _activity.updateAccountView();

        // 引き継ぎ処理を実行
        _activity.accountManager.startFacebookLogin();
    }
}
