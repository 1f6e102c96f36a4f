/*
 * Registers the device for push messages on a background thread and reports the outcome to an
 * optional RegisterCallback on the main thread. It writes the shared gcmService and registrationId
 * fields of the GCMManager it was given, and persists a received token through
 * SharedConfigurations. Callback order is onRegisterStart, then onRegisterSuccess or
 * onRegisterError, or onRegisterAborted if the task is cancelled.
 */
package jp.ne.cytemex.ibispaintx.app.gcm;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * symerel クラウドに端末を登録する処理を行います。
 */
class RegisterDeviceTask extends AsyncTask<Void, Void, Boolean> {

	//================================================================================
	// Variables
	//================================================================================

	final GCMManager manager;
	private RegisterCallback callback;
	/**
	 * Holds the IOException from a failed request for onPostExecute; stays null when the failure
	 * was a missing gcmService.
	 */
	private IOException error;

	//================================================================================
	// Constructor
	//================================================================================

	/**
	 * コンストラクタを呼び出します。
	 * @param gcmManager GCMManager インスタンスを渡します。RegistrationID をここで受け取ります。
	 * @param callback 処理完了をレシーブするための RegisterCallback インスタンスを渡します。
	 */
	public RegisterDeviceTask(
			GCMManager gcmManager,
			RegisterCallback callback) {
		super();
		this.manager = gcmManager;
		this.callback = callback;
		this.error = null;
	}

	//================================================================================
	// AsyncTask implements
	//================================================================================

	/**
	 * メインスレッドで処理を開始時に呼び出されます。
	 * @see AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		if (this.callback != null)
			this.callback.onRegisterStart();
	}

	/**
	 * バックグラウンドで symerel クラウドに端末を登録します。
	 * @see AsyncTask#doInBackground(Params...)
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		// Obtains gcmService itself when initGcmService has not succeeded, storing it on the
		// manager so later handleIntent calls can use it.
		if (this.manager.gcmService == null) {
			Context context = IbisPaintApplication.getInstance().getApplicationContext();
			this.manager.gcmService = com.symerel.android.gms.b.b_2.a(context);
		}

		if (this.manager.gcmService == null) {
			DebugLog.error("GCMManager.RegisterDeviceTask", "Can't get GCM service.");
			return false;
		}

		try {
			String regId = this.manager.gcmService.a(ApplicationUtil.gethxbhzfCloudProjectNumber());
			// A null or empty result is not treated as an error: the method still returns true and
			// the stored token is left as it was.
			if (regId != null && regId.length() > 0) {
				DebugLog.debug("GCMManager.RegisterDeviceTask", "regId:" + regId);
				// レジストレーションをローカルに保存
				this.manager.registrationId = regId;
				// 設定保存
				SharedConfigurations config = SharedConfigurations.getInstance();

				config.setPushDeviceToken(this.manager.registrationId);
				config.save();

			}
		} catch (IOException ex) {
			DebugLog.error("GCMManager.RegisterDeviceTask", "An I/O error occurred.", ex);
			this.error = ex;
			return false;
		}

		return true;
	}

	/**
	 * メインスレッドで処理が完了したときに呼び出されます。
	 * @see AsyncTask#onPostExecute(Object)
	 */
	@Override
	protected void onPostExecute(Boolean success) {
		// A false result with no IOException passes null to onRegisterError.
		if (success) {
			if (this.callback != null)
				this.callback.onRegisterSuccess();
		} else {
			if (this.callback != null)
				this.callback.onRegisterError(this.error);
		}
	}

	/**
	 * 処理がキャンセルされた時に呼び出されます。
	 * @see AsyncTask#onCancelled(Object)
	 */
	@Override
	protected void onCancelled(Boolean success) {
		// AsyncTask calls this instead of onPostExecute after cancellation, so a cancelled task
		// reports only onRegisterAborted.
		if (this.callback != null) {
			this.callback.onRegisterAborted();
		}
	}
}
