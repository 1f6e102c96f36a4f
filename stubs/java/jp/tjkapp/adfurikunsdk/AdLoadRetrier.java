package jp.tjkapp.adfurikunsdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Plain stand-in for a piece of the Adfurikun ad SDK, an ad service that can't be had here: the
 * timer that retries the SDK's requests. There is no ad server to ask, so a retry sends nothing
 * and the results stay as recorded.
 */
class AdLoadRetrier {
    final Context context;
    final AdLogger logger;
    final Map<String, Boolean> resultMap = new HashMap<String, Boolean>();
    final Map<String, Boolean> loadingMap = new HashMap<String, Boolean>();
    final String statusKey = "status";
    final String simpleStatusKey = "simple_status";
    boolean forceRetry = false;
    int maxRetryCount = 3;
    int retryCount = 0;
    String targetData;
    private Timer timer;

    AdLoadRetrier(Context context) {
        this.context = context;
        this.logger = AdLogger.getInstance(context);
    }

    /** True when every recorded request succeeded. */
    boolean isAllSucceeded() {
        return !this.resultMap.isEmpty() && !this.resultMap.containsValue(false);
    }

    void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /** 1 when the status request has not succeeded, else 3. */
    int getRetryMode() {
        return Boolean.TRUE.equals(this.resultMap.get(this.statusKey)) ? 3 : 1;
    }

    void sendFirstRequest() {
    }

    void sendSecondRequest() {
    }

    void sendThirdRequest() {
    }

    /** Starts retrying from scratch. */
    void refresh() {
        stopTimer();
        this.retryCount = 0;
        this.timer = new Timer();
        this.timer.schedule(new RetryTimerTask(this), 0, 30000);
    }

    /** Stops retrying once everything succeeded. */
    void check() {
        if (isAllSucceeded()) {
            stopTimer();
        }
    }
}
