/*
 * Wraps a named configuration value that can come from three sources: an override, a remote value
 * and a local default. The static factories create a RemoteValue under the flag's name with a
 * remote default, and keep a separate local default. The plain variants use one default for both.
 * The WithDefault variants let the two defaults differ. getValue and resolve choose among the
 * sources in the same priority order.
 */
package com.symerel.android.gms.measurement.internal;

import com.symerel.android.gms.cipher.RemoteValue;
import com.symerel.android.gms.common.internal.GmsFlags;
import com.symerel.android.gms.common.internal.Preconditions;

public final class ConfigFlag<V> {
    /**
     * Takes precedence over every other source whenever it is non-null.
     */
    private V overrideValue;
    private final RemoteValue<V> flag;
    /**
     * Returned when remote values are switched off in GmsFlags or RemoteValue is not yet
     * initialized.
     */
    private final V defaultValue;
    private final String flagName;

    private ConfigFlag(String name, RemoteValue<V> remote, V localDefault) {
        Preconditions.checkNotNull(remote);
        flag = remote;
        defaultValue = localDefault;
        flagName = name;
    }

    static ConfigFlag<Integer> ofInt(String name, int flagDefault) {
        RemoteValue remote = RemoteValue.of(name, Integer.valueOf(flagDefault));
        return new ConfigFlag(name, remote, Integer.valueOf(flagDefault));
    }

    static ConfigFlag<Long> ofLong(String name, long flagDefault) {
        RemoteValue remote = RemoteValue.of(name, Long.valueOf(flagDefault));
        return new ConfigFlag(name, remote, Long.valueOf(flagDefault));
    }

    static ConfigFlag<String> ofString(String name, String flagDefault) {
        RemoteValue remote = RemoteValue.of(name, flagDefault);
        return new ConfigFlag(name, remote, flagDefault);
    }

    static ConfigFlag<Boolean> ofBoolean(String name, boolean flagDefault) {
        RemoteValue remote = RemoteValue.of(name, flagDefault);
        return new ConfigFlag(name, remote, Boolean.valueOf(flagDefault));
    }

    /**
     * remoteDefault goes to RemoteValue.of, while localDefault is what getValue returns when the
     * remote lookup is unavailable.
     */
    static ConfigFlag<Integer> ofIntWithDefault(String name, int localDefault, int remoteDefault) {
        RemoteValue remote = RemoteValue.of(name, Integer.valueOf(remoteDefault));
        return new ConfigFlag(name, remote, Integer.valueOf(localDefault));
    }

    static ConfigFlag<Long> ofLongWithDefault(String name, long localDefault, long remoteDefault) {
        RemoteValue remote = RemoteValue.of(name, Long.valueOf(remoteDefault));
        return new ConfigFlag(name, remote, Long.valueOf(localDefault));
    }

    static ConfigFlag<String> ofStringWithDefault(String name, String localDefault, String remoteDefault) {
        RemoteValue remote = RemoteValue.of(name, remoteDefault);
        return new ConfigFlag(name, remote, localDefault);
    }

    static ConfigFlag<Boolean> ofBooleanWithDefault(String name, boolean localDefault, boolean remoteDefault) {
        RemoteValue remote = RemoteValue.of(name, remoteDefault);
        return new ConfigFlag(name, remote, Boolean.valueOf(localDefault));
    }

    public V getValue() {
        // Order: the override; otherwise the remote value, read only when
        // GmsFlags.remoteValuesEnabled is true and RemoteValue is initialized; otherwise the local
        // default.
        return overrideValue != null ? overrideValue
                : GmsFlags.remoteValuesEnabled && RemoteValue.isInitialized() ? flag.get() : defaultValue;
    }

    /**
     * Unlike getValue, a non-null caller value beats both the remote value and the default, but an
     * override still beats the caller. For example, with no override, value 5 returns 5, while a
     * null value falls through to the remote-or-default lookup.
     */
    public V resolve(V value) {
        if (overrideValue != null) {
            value = overrideValue;
        } else if (value == null) {
            if (GmsFlags.remoteValuesEnabled && RemoteValue.isInitialized()) {
                value = flag.get();
            } else {
                value = defaultValue;
            }
        }

        return value;
    }

    public String getName() {
        return flagName;
    }
}
