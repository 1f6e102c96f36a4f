package com.symerel.android.gms.measurement.internal;

import android.os.Looper;
import android.util.Log;

/** Plain stand-in for the outside measurement library: its worker-thread check and its log. */
public class MeasurementRuntime {
    private final Logger logger = new Logger();

    public void checkOnWorkerThread() {
        // Refuses only the main thread; the library requires its own worker thread and refuses
        // every other one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    public Logger getLogger() {
        return this.logger;
    }

    public static class Logger {
        private final Level error = new Level(Log.ERROR);

        public Level error() {
            return this.error;
        }
    }

    public static class Level {
        private final int priority;

        Level(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            Log.println(this.priority, "Measurement", message);
        }
    }
}
