package jp.ne.cytemex.ibispaintx.app.jni;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Runs the engine's timers on the UI thread. The engine starts and stops them by id; each elapse
 * is reported to the callback of the current canvas view.
 */
public class TimerAdapter {
    public interface Callback extends RendererCallback {
        void onTimerElapsed(int timerId);
    }

    private static Callback callback = null;
    private static Handler handler = null;
    private static final SparseArray<Runnable> timers = new SparseArray<Runnable>();

    public static synchronized void initialize(Callback callback) {
        TimerAdapter.callback = callback;
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Cancels every timer, if the callback is still the current one.
     */
    public static synchronized void terminate(Callback callback) {
        if (TimerAdapter.callback != callback) {
            return;
        }
        for (int i = 0; i < timers.size(); i++) {
            handler.removeCallbacks(timers.valueAt(i));
        }
        timers.clear();
        TimerAdapter.callback = null;
    }

    /**
     * Called by the engine. A timer with the same id is replaced.
     * @param interval seconds until the first, and between repeated, elapses
     */
    public static synchronized void startTimer(final int timerId, double interval, final boolean repeat) {
        if (callback == null) {
            return;
        }
        stopTimer(timerId);
        final long delay = (long) (interval * 1000.0);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Callback current;
                synchronized (TimerAdapter.class) {
                    if (timers.get(timerId) != this) {
                        return;
                    }
                    if (repeat) {
                        handler.postDelayed(this, delay);
                    } else {
                        timers.remove(timerId);
                    }
                    current = callback;
                }
                if (current != null) {
                    current.onTimerElapsed(timerId);
                }
            }
        };
        timers.put(timerId, runnable);
        handler.postDelayed(runnable, delay);
    }

    /**
     * Called by the engine.
     */
    public static synchronized void stopTimer(int timerId) {
        Runnable runnable = timers.get(timerId);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            timers.remove(timerId);
        }
    }
}
