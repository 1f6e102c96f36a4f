/*
 * Receives the outcome of a device-token registration and drives the configuration activity from
 * it. Touch is disabled when registration starts and re-enabled on success, error or cancel.
 * Success sets RESULT_OK, with the stored intent when one exists, and finishes the activity. An
 * error shows an alert whose OK button does the same through RegisterFailureOkListener.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

/**
 * プッシュ通知設定書き込みの結果を受け取るコールバックです。
 *
 */
class ConfigurationRegisterCallback implements RegisterDeviceTokenListener {

    /** 上位クラス */
    final ConfigurationActivity _activity;

    /** 戻り値 */
    final Intent _resultIntent;

    /**
     * コンストラクタ
     *
     * @param activity コンフィグアクティビティ
     * @param resultIntent 結果として返すIntent
     */
    ConfigurationRegisterCallback(ConfigurationActivity activity, Intent resultIntent) {
        _activity = activity;
        _resultIntent = resultIntent;
    }

    @Override
    public void onSuccess() {
        DebugLog.debug("ConfigurationActivity", "onSuccessRegisterDeviceToken");
        _activity.enableTouch();

        if(_resultIntent != null){
            _activity.setResult(Activity.RESULT_OK, _resultIntent);
        }else {
            _activity.setResult(Activity.RESULT_OK);
        }

        _activity.finish();
    }

    @Override
    public void onStart() {
        DebugLog.debug("ConfigurationActivity", "onStartRegisterDeviceToken");
        _activity.disableTouch();
    }

    @Override
    public void onError(String error) {
        DebugLog.debug("ConfigurationActivity", "onFailRegisterDeviceToken:" + error);
        _activity.enableTouch();

        AlertDialog.Builder dialog = new AlertDialog.Builder(_activity);
        dialog.setTitle(StringResource.getInstance().getText("Alert"));
        // A null or empty message is replaced by the localized unknown text, so the ###DETAIL###
        // placeholder always gets a value.
        if(error == null || error.length() <= 0){
            error = _activity.getString(R.string.unknown);
        }
        dialog.setMessage(_activity.getString(R.string.configuration_push_notify_save_error).replace("###DETAIL###", error));
        dialog.setNeutralButton(R.string.ok, new RegisterFailureOkListener(this));
        dialog.show();
    }

    @Override
    public void onCancel() {
        DebugLog.debug("ConfigurationActivity", "onCancelRegisterDeviceToken");
        // Cancel only restores touch; no result is set and the activity stays open.
        _activity.enableTouch();
    }
}
