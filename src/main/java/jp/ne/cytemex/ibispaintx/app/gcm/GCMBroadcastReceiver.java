/*
 * Forwards each received push intent to GCMIntentService in this app's package and then reports
 * RESULT_OK to the broadcast.
 */
package jp.ne.cytemex.ibispaintx.app.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * プッシュメッセージを受信して GCMIntentService に渡すレシーバーです。
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName component = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
		// startWakefulService holds a wake lock until the service calls completeWakefulIntent.
		startWakefulService(context, intent.setComponent(component));
		setResultCode(Activity.RESULT_OK);
	}
}
