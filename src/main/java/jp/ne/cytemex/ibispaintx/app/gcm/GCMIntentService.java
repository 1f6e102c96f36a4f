/*
 * Handles each incoming push intent on a worker thread named "IbisPaintGCMIntentService" by
 * passing it to the GCMManager singleton, then passing the same intent to
 * GCMBroadcastReceiver.completeWakefulIntent.
 */
package jp.ne.cytemex.ibispaintx.app.gcm;

import android.app.IntentService;
import android.content.Intent;

import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * GCMIntentService class.
 */
public class GCMIntentService extends IntentService {

	//================================================================================
	// Constructor
	//================================================================================

	/**
	 * @see IntentService#IntentService(String)
	 */
	public GCMIntentService() {
		super("IbisPaintGCMIntentService");
	}

	//================================================================================
	// IntentService implements
	//================================================================================

	@Override
	protected void onHandleIntent(Intent intent) {
		DebugLog.debug("GCMIntentService", "onHandleIntent:" + intent);

		GCMManager.getInstance().handleIntent(this, intent);

		// Runs after handleIntent on every path that does not throw, including its early returns
		// for null intents or empty extras.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}
}
