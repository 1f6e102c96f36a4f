/*
 * OK-button handler for the registration failure alert. It finishes the activity with RESULT_OK
 * just as a successful registration does, attaching the callback's result intent when that is
 * non-null. It reaches the activity and intent through the callback's fields instead of holding
 * its own.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 失敗ダイアログの「OK」ボタンに付与するリスナクラスです。
 *
 */
class RegisterFailureOkListener implements DialogInterface.OnClickListener {

    /** コールバック */
    final ConfigurationRegisterCallback _callback;

    /**
     * コンストラクタ
     *
     * @param callback コンフィグレーションコールバック
     */
    RegisterFailureOkListener(ConfigurationRegisterCallback callback) {
        _callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(_callback._resultIntent != null){
            _callback._activity.setResult(Activity.RESULT_OK, _callback._resultIntent);
        }else {
            _callback._activity.setResult(Activity.RESULT_OK);
        }
        _callback._activity.finish();
    }
}
