package com.symerel.android.gms.cipher;

/**
 * Plain stand-in for the outside play-services client library: a value that remote configuration
 * may set. There is no remote configuration here, so it is never initialized and holds its
 * default.
 */
public class RemoteValue<V> {
    private final V defaultValue;

    private RemoteValue(V defaultValue) {
        this.defaultValue = defaultValue;
    }

    public static RemoteValue<Integer> of(String key, Integer defaultValue) {
        return new RemoteValue<Integer>(defaultValue);
    }

    public static RemoteValue<Long> of(String key, Long defaultValue) {
        return new RemoteValue<Long>(defaultValue);
    }

    public static RemoteValue<String> of(String key, String defaultValue) {
        return new RemoteValue<String>(defaultValue);
    }

    public static RemoteValue<Boolean> of(String key, boolean defaultValue) {
        return new RemoteValue<Boolean>(defaultValue);
    }

    public static boolean isInitialized() {
        return false;
    }

    public V get() {
        return this.defaultValue;
    }
}
