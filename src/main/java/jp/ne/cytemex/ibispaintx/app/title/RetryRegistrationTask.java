/*
 * Runnable posted by the GCM registration listener after a SERVICE_NOT_AVAILABLE error. When run,
 * it starts a new registration through that listener's activity, passing the listener's retry
 * count plus one.
 */
package jp.ne.cytemex.ibispaintx.app.title;

/**
 * 失敗したGCMサービスへの再登録を行う{@link Runnable}です。
 */
class RetryRegistrationTask implements Runnable {

    final GcmRegistrationListener registration;

    RetryRegistrationTask(GcmRegistrationListener registration) {
        this.registration = registration;
    }

    @Override
    public void run() {
        // 再度登録を行う（リトライ回数を＋１して与える）
        registration.activity.registerToGcm(registration.retryCount + 1);
    }

}
