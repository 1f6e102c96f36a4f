/*
 * Keeps an in-memory record of one app's measurement state: identifiers, version and installer,
 * install, open, session and bundle timestamps, a bundle counter and an upload switch. Every
 * method, the constructor included, calls the runtime's worker-thread check, so all reads and
 * writes belong on that thread. Each setter compares the new value with the stored one and ORs the
 * result into a shared changed flag. A real change therefore keeps the flag raised until
 * clearChanged lowers it. Storing a value equal to the current one never raises it on its own.
 */
package com.symerel.android.gms.measurement.internal;

import android.text.TextUtils;

import com.symerel.android.gms.common.internal.Preconditions;

/**
 * Holds APP 偏好配置
 */
class AppPrefs {
    /**
     * Runtime used for the worker-thread check on every call, and by incrementBundleIndex to log
     * an overflow error.
     */
    private final MeasurementRuntime helper;
    /**
     * Fixed for the life of the object; the constructor rejects a null or empty id before storing
     * it.
     */
    private final String appId;

    private String gmpAppId;
    private long installTime;
    private long lastOpenTime;
    private long firstOpenTime;
    private long sessionCount;
    private long lastBundleStart;
    private long lastBundleEnd;
    private long lastCheckTime;
    private long lastLogTime;
    private long lastSnapshot;
    private long bundleIndex;
    private String appInstanceId;
    private String appIdentifier;
    private boolean uploadEnabled;
    private String appVersion;
    private String installerPackage;
    private long lastSessionTime;
    /**
     * Becomes true once any setter stores a value different from the previous one, or
     * incrementBundleIndex runs; clearChanged is the only method that sets it back to false.
     */
    private boolean changed;

    /**
     * Both arguments are validated before anything is assigned, so a bad helper or app id leaves
     * no partially built object in use.
     */
    AppPrefs(MeasurementRuntime helper, String appId) {
        Preconditions.checkNotNull(helper);
        Preconditions.checkNotEmpty(appId);
        this.helper = helper;
        this.appId = appId;
        this.helper.checkOnWorkerThread();
    }

    /**
     * 清除 修改状态标记
     */
    public void clearChanged() {
        helper.checkOnWorkerThread();
        changed = false;
    }

    public void setSessionCount(long sessionCount) {
        helper.checkOnWorkerThread();
        // The bitwise OR keeps an earlier true: with changed false and an old count of 3, passing
        // 3 leaves it false, passing 4 sets it true, and a later call passing 4 again keeps it
        // true.
        changed = (changed | (this.sessionCount != sessionCount));
        this.sessionCount = sessionCount;
    }

    public String getGmpAppId() {
        helper.checkOnWorkerThread();
        return gmpAppId;
    }

    public void setGmpAppId(String gmpAppId) {
        helper.checkOnWorkerThread();
        // TextUtils.equals treats two nulls as equal, so replacing null with null does not count
        // as a change.
        changed = changed | !TextUtils.equals(this.gmpAppId, gmpAppId);
        this.gmpAppId = gmpAppId;
    }

    public void setUploadEnabled(boolean flag) {
        helper.checkOnWorkerThread();
        changed = (changed | (uploadEnabled != flag));
        uploadEnabled = flag;
    }


    public String getAppId() {
        helper.checkOnWorkerThread();
        return appId;
    }

    public void setInstallTime(long installTime) {
        helper.checkOnWorkerThread();
        changed = changed | this.installTime != installTime;
        this.installTime = installTime;
    }

    public void setAppInstanceId(String appInstanceId) {
        String newId;
        helper.checkOnWorkerThread();
        // Empty strings are turned into null before the comparison, so going from null to an empty
        // id counts as no change, and the stored id is either null or non-empty.
        if (TextUtils.isEmpty(appInstanceId))
            newId = null;
        else
            newId = appInstanceId;
        changed = changed | !TextUtils.equals(this.appInstanceId, newId);
        this.appInstanceId = newId;
    }

    public void setAppIdentifier(String appIdentifier) {
        helper.checkOnWorkerThread();
        changed = changed | !TextUtils.equals(this.appIdentifier, appIdentifier);
        this.appIdentifier = appIdentifier;
    }

    public void setLastOpenTime(long lastOpenTime) {
        helper.checkOnWorkerThread();
        changed = changed | lastOpenTime != this.lastOpenTime;
        this.lastOpenTime = lastOpenTime;
    }

    public String getAppInstanceId() {
        helper.checkOnWorkerThread();
        return appInstanceId;
    }

    public void setAppVersion(String appVersion) {
        helper.checkOnWorkerThread();
        changed = changed | !TextUtils.equals(this.appVersion, appVersion);
        this.appVersion = appVersion;
    }

    public void setFirstOpenTime(long firstOpenTime) {
        helper.checkOnWorkerThread();
        changed = changed | this.firstOpenTime != firstOpenTime;
        this.firstOpenTime = firstOpenTime;
    }

    public String getAppIdentifier() {
        helper.checkOnWorkerThread();
        return appIdentifier;
    }

    public void setInstallerPackage(String installerPackage) {
        helper.checkOnWorkerThread();
        changed = changed | !TextUtils.equals(this.installerPackage, installerPackage);
        this.installerPackage = installerPackage;
    }

    public void setBundleIndex(long bundleIndex) {
        // Negative indices are rejected before the thread check runs; apart from this setter, the
        // index only moves through incrementBundleIndex.
        Preconditions.checkArgument(bundleIndex >= 0);
        helper.checkOnWorkerThread();
        changed = (changed | (this.bundleIndex != bundleIndex));
        this.bundleIndex = bundleIndex;
    }

    public long getSessionCount() {
        helper.checkOnWorkerThread();
        return sessionCount;
    }

    public void setLastSnapshot(long lastSnapshot) {
        helper.checkOnWorkerThread();
        changed = changed | lastSnapshot != this.lastSnapshot;
        this.lastSnapshot = lastSnapshot;
    }

    public long getInstallTime() {
        helper.checkOnWorkerThread();
        return installTime;
    }

    public void setLastCheckTime(long lastCheckTime) {
        helper.checkOnWorkerThread();
        changed = changed | this.lastCheckTime != lastCheckTime;
        this.lastCheckTime = lastCheckTime;
    }

    public String getAppVersion() {
        helper.checkOnWorkerThread();
        return appVersion;
    }

    public void setLastBundleStart(long lastBundleStart) {
        helper.checkOnWorkerThread();
        changed = changed | this.lastBundleStart != lastBundleStart;
        this.lastBundleStart = lastBundleStart;
    }

    public String getInstallerPackage() {
        helper.checkOnWorkerThread();
        return installerPackage;
    }

    public void setLastBundleEnd(long lastBundleEnd) {
        helper.checkOnWorkerThread();
        changed = changed | this.lastBundleEnd != lastBundleEnd;
        this.lastBundleEnd = lastBundleEnd;
    }

    public long getLastOpenTime() {
        helper.checkOnWorkerThread();
        return lastOpenTime;
    }

    public void setLastLogTime(long lastLogTime) {
        helper.checkOnWorkerThread();
        changed = changed | this.lastLogTime != lastLogTime;
        this.lastLogTime = lastLogTime;
    }

    public long getFirstOpenTime() {
        helper.checkOnWorkerThread();
        return firstOpenTime;
    }

    public void setLastSessionTime(long lastSessionTime) {
        helper.checkOnWorkerThread();
        changed = changed | this.lastSessionTime != lastSessionTime;
        this.lastSessionTime = lastSessionTime;
    }

    public boolean isUploadEnabled() {
        helper.checkOnWorkerThread();
        return uploadEnabled;
    }

    public long getBundleIndex() {
        helper.checkOnWorkerThread();
        return bundleIndex;
    }

    public long getLastSnapshot() {
        helper.checkOnWorkerThread();
        return lastSnapshot;
    }

    public long getLastCheckTime() {
        helper.checkOnWorkerThread();
        return lastCheckTime;
    }

    /**
     * Advances the bundle counter by one and restarts it at 0 once it passes the int range.
     */
    public void incrementBundleIndex() {
        helper.checkOnWorkerThread();
        // With bundleIndex at 2147483647 the sum is 2147483648, which is above the limit, so the
        // error is logged and the index becomes 0; a smaller value such as 41 simply becomes 42.
        long incrementedBundleIndex = bundleIndex + 1;
        long newIndex = incrementedBundleIndex;
        // Wraps back to 0 once the index passes Integer.MAX_VALUE
        if (incrementedBundleIndex > 2147483647L) {
            helper.getLogger().error().log("Bundle index overflow");
            newIndex = 0;
        }
        // Raised without a comparison because the stored index differs after every call, whether
        // it was incremented or wrapped to 0.
        changed = true;
        bundleIndex = newIndex;
    }

    public long getLastBundleStart() {
        helper.checkOnWorkerThread();
        return lastBundleStart;
    }

    public long getLastBundleEnd() {
        helper.checkOnWorkerThread();
        return lastBundleEnd;
    }

    public long getLastLogTime() {
        helper.checkOnWorkerThread();
        return lastLogTime;
    }

    public long getLastSessionTime() {
        helper.checkOnWorkerThread();
        return lastSessionTime;
    }
}
