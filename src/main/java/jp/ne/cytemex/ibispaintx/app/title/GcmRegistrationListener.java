/*
 * Receives the outcome of one GCM registration attempt for the title activity. Success hands
 * control back through onGcmRegistered, while start and abort only log. An error whose message is
 * SERVICE_NOT_AVAILABLE schedules another attempt on the given handler after a random delay. The
 * posted RetryRegistrationTask reads retryCount back from this listener.
 */
package jp.ne.cytemex.ibispaintx.app.title;

import android.os.Handler;

import jp.ne.cytemex.ibispaintx.app.gcm.RegisterCallback;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * GCMサービスへの登録処理に対するイベントリスナです。
 */
class GcmRegistrationListener implements RegisterCallback {
    final TitleActivity activity;
    final int retryCount;
    final Handler handler;

    GcmRegistrationListener(TitleActivity activity, int retryCount, Handler handler) {
        this.activity = activity;
        this.retryCount = retryCount;
        this.handler = handler;
    }

    /**
     * GCMサービスへの登録処理が成功した時に呼び出されます。
     */
    @Override
    public void onRegisterSuccess(){
        DebugLog.debug("TitleActivity", "Registering the device to GCM service was success.");

        activity.onGcmRegistered();
    }

    /**
     * GCMサービスへの登録処理が開始された時に呼び出されます。
     */
    @Override
    public void onRegisterStart(){
        DebugLog.debug("TitleActivity", "Registering the device to GCM service was started.");
    }

    /**
     * GCMサービスへの登録処理が失敗時に呼び出されます。
     * <p>
     * SERVICE_NOT_AVAILABLEが返ってきた場合、乱数でばらつかせた時間の後に
     * 登録処理を再試行します。
     * </p>
     */
    @Override
    public void onRegisterError(Throwable t){
        DebugLog.error("TitleActivity", "Registering the device to GCM service was failure.", t);

        // Only this message causes a retry; any other error, or a null message, ends after
        // logging.
        if( "SERVICE_NOT_AVAILABLE".equals(t.getMessage()) == true ){
            // 失敗した際はリトライ回数に応じた時間間隔で再度リトライしてみる
            // ただし乱数を使用して、ある程度リトライをばらつかせるようにする
            final int exponent = retryCount + 1;
            // The delay is a random fraction of 5000 × (2^(retryCount+1) − 1) ms. For example,
            // retryCount 0 gives 0 to 5000 ms and retryCount 2 gives 0 to 35000 ms.
            final long milliSeconds = (long)(5000.0 * (Math.pow(2, exponent)-1) * Math.random());
            handler.postDelayed( new RetryRegistrationTask(this), milliSeconds );
        }
    }

    /**
     * GCMサービスへの登録処理がキャンセルされた時に呼び出されます。
     */
    @Override
    public void onRegisterAborted(){
        DebugLog.debug("TitleActivity", "Registering the device to GCM service was cancelled.");
    }

}
