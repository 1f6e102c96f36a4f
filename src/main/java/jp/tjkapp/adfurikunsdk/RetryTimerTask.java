/*
 * Runs on each timer tick to re-send the retrier's requests. It stops the timer once all requests
 * have succeeded, once the retry limit is passed, or when there is no data to send.
 */
package jp.tjkapp.adfurikunsdk;

import java.util.TimerTask;

/**
 * タイマー処理
 * タイマーが時間ごとにif文の条件を判定し、
 * リクエスト処理を繰り返すクラス
 *
 */
class RetryTimerTask extends TimerTask {
    final AdLoadRetrier owner;

    RetryTimerTask(AdLoadRetrier retrier) {
        owner = retrier;
    }

    @Override
    public void run() {

        if(!owner.forceRetry && owner.isAllSucceeded()) {
            owner.logger.verbose( Constants.TAG, "全部成功したのでタイマー終了");
            owner.stopTimer();
        } else if(owner.maxRetryCount < owner.retryCount) {
            owner.logger.verbose( Constants.TAG, "リトライ上限を超えたのでタイマー終了");
            owner.stopTimer();
        } else if (!HttpClient2.isNetworkAvailable(owner.context)) {
            owner.retryCount++;
        } else if(owner.targetData != null && owner.targetData.length() > 0) {
            int m = owner.getRetryMode();;
            if(owner.forceRetry) {
                m = 1;
            }
            // 以降のリクエストも順に実行する
            switch (m) {
                // The cases fall through: mode 1 sends all three requests, mode 2 the second and
                // third, and mode 3 only the third. forceRetry always starts at the first.
                case 1:
                    owner.sendFirstRequest();
                case 2:
                    owner.sendSecondRequest();
                case 3:
                    owner.sendThirdRequest();
                default:
                    break;
            }
            owner.logger.verbose(Constants.TAG, "retry counter: " + String.valueOf(owner.retryCount));
            owner.retryCount++;
        } else {
            owner.stopTimer();
        }
    }
}
