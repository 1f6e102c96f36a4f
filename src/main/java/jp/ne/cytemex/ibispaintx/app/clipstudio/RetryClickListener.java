/*
 * Retry handler for the error dialogs. It turns on user selection so the reloaded authorization
 * URL carries "&ra=1", then loads that page again.
 */
package jp.ne.cytemex.ibispaintx.app.clipstudio;

import android.content.DialogInterface;

/**
 * @brief エラー時の再試行リスナー
 */
class RetryClickListener implements DialogInterface.OnClickListener {
	final ClipStudioActivity activity;

	RetryClickListener(ClipStudioActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// リトライ
		activity.requestUserSelect = true;
		activity.loadAuthorizationPage();
	}
}
