/*
 * Tracks how many rewarded AdColony videos have been watched for each reward item, and persists
 * those counts through SharedConfigurations. The counts are packed two per byte, stored as Base64,
 * and guarded by an MD5 hash over the device UUID, a fixed tag, the packed bytes, the mode ordinal
 * and the priority text. loadReward checks that hash and resets the stored record when it does not
 * match; saveReward writes a fresh record. watchVideo records the item and shows a V4VC ad, then
 * the reward callback adds one visit, notifies listeners and saves. The hosting activity must
 * forward its lifecycle calls: onActivityCreate configures AdColony, saveState and restoreState
 * carry adAvailable and currentItem across recreation, and onActivityDestroy unregisters the
 * listeners.
 */
package jp.ne.cytemex.ibispaintx.app.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.Md5Util;

/**
 * Manages reward items that are unlocked by watching AdColony videos.
 */
public class RewardManager implements AdColonyAdAvailabilityListener, AdColonyAdListener, AdColonyV4VCListener {
    /** Activity this manager is attached to. */
    private Activity activity;
    /** Visit count of each reward item, indexed by item index. */
    private List<Integer> visitCounts;
    /** Current reward mode. */
    private RewardMode mode;
    /** Hash of the reward data last loaded or saved. */
    private String lastHash;
    /** Reward priority as a comma separated text. */
    private String priorityText;
    /** Reward priority parsed from the priority text. */
    private List<Integer> priorities;
    /** Registered listeners. */
    private List<RewardManagerListener> listeners;

    /** Whether AdColony has been configured. */
    private boolean adColonyConfigured;
    /** Whether an AdColony ad is available. */
    private boolean adAvailable;
    /** Unused flag. */
    private boolean unusedFlag;
    /** Item for which a video is being watched. */
    private RewardItem currentItem;
    /** Item that has been completed by the last video. */
    private RewardItem completedItem;

    /**
     * Creates a reward manager.
     */
    public RewardManager() {
        super();

        this.activity = null;
        this.visitCounts = new ArrayList<Integer>();
        this.mode = RewardMode.DEFAULT;
        this.lastHash = null;
        this.priorityText = null;
        this.priorities = new ArrayList<Integer>();
        this.listeners = new ArrayList<RewardManagerListener>();
        this.adColonyConfigured = false;
        this.adAvailable = false;
        // NONE means no video is in progress; watchVideo refuses to start another while this is
        // set.
        this.currentItem = RewardItem.NONE;
        this.completedItem = RewardItem.NONE;
        this.unusedFlag = false;
    }

    /**
     * Creates a reward manager.
     * @param activity Activity this manager is attached to.
     */
    public RewardManager(Activity activity) {
        // Without an activity, onActivityCreate skips all AdColony setup and only restores saved
        // state.
        this();
        this.activity = activity;
    }


    /** Loads the reward data from the configurations. */
    public void loadReward() {
        SharedConfigurations configurations = SharedConfigurations.getInstance();
        String itemData = configurations.getRewardItemData();
        String hash = configurations.getRewardItemHash();
        String deviceUuid = configurations.getDeviceUUID();
        RewardMode mode = configurations.getRewardMode();
        String priority = configurations.getRewardPriority();
        // If the data, hash, device UUID or mode is missing, the current counts, mode and priority
        // stay untouched; a null priority is allowed.
        if (itemData == null || hash == null || hash.length() <= 0 || deviceUuid == null || deviceUuid.length() <= 0 || mode == null) {
            return;
        }

        ByteArrayOutputStream byteArrayOutputStream = null;
        byte[] itemDatas;
        try {
            Charset charset = Charset.forName("UTF-8");
            // This is only a capacity hint: Base64 text decodes to about three quarters of its
            // length, e.g. 8 characters to 6 bytes. The stream grows if the estimate is short.
            int needSize = deviceUuid.length() + "PlayCount".length() + (itemData.length() * 3 / 4);
            byteArrayOutputStream = new ByteArrayOutputStream(needSize);
            // The hashed bytes follow exactly the layout saveReward writes: device UUID, the fixed
            // tag, the decoded counts, one mode byte, then the priority text if it is non-empty.
            // Changing the order on one side makes every stored record fail the check.
            byteArrayOutputStream.write(deviceUuid.getBytes(charset));
            byteArrayOutputStream.write("PlayCount".getBytes(charset));
            // Base64.decode throws IllegalArgumentException on malformed text; the catch below
            // returns without touching the counts.
            itemDatas = Base64.decode(itemData, Base64.NO_WRAP);
            byteArrayOutputStream.write(itemDatas);
            // write(int) keeps only the low byte, so the mode adds a single byte.
            byteArrayOutputStream.write(mode.ordinal());
            if (priority != null && priority.length() > 0) {
                byteArrayOutputStream.write(priority.getBytes(charset));
            }
            byteArrayOutputStream.flush();
            byte[] targetBytes = byteArrayOutputStream.toByteArray();
            String targetHash = Md5Util.md5OfBytes(targetBytes);
            // The device UUID is part of the hash, so data copied from a device with another UUID
            // also fails this comparison.
            if (!hash.equals(targetHash)) {
                // Stored data was tampered with or broken: reset it
                DebugLog.error("RewardManager", "loadReward: Invalid data: MD5 hash is different.");
                configurations.setRewardItemData(null);
                configurations.setRewardItemHash(null);
                configurations.setRewardMode(RewardMode.DEFAULT);
                configurations.setRewardPriority(null);
                configurations.save();
                // Clearing lastHash while the stored hash is also null keeps onActivityResume from
                // reloading.
                lastHash = null;
                return;
            }
            lastHash = targetHash;
        } catch (IllegalArgumentException e) {
            DebugLog.error("RewardManager", "loadReward: itemData is invalid.", e);
            return;
        } catch (NoSuchAlgorithmException e) {
            DebugLog.error("RewardManager", "loadReward: Failed to calculate hash.", e);
            return;
        } catch (IOException e) {
            DebugLog.error("RewardManager", "loadReward: An I/O error occurred.", e);
            return;
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException ignored) {
                    DebugLog.info("RewardManager", "loadReward: close() failed.", ignored);
                }
            }
        }

        // Each visit count is stored as 4 bits, two counts per byte
        this.visitCounts.clear();
        int length = itemDatas.length;
        int itemCount = RewardItem.getItemCount();
        // The loop stops at whichever runs out first. With 3 items and 1 byte, only two counts
        // load, and the third reads as 0 through getCurrentVisitCount.
        for (int i = 0; i < itemCount; i++) {
            int byteIndex = i / 2;
            if (byteIndex >= length) {
                break;
            }
            // Even indices read the high nibble and odd indices the low nibble: for byte 0x35,
            // item 0 gets 3 and item 1 gets 5. The mask also drops the sign bits that >> copies
            // from a negative byte.
            int value = (itemDatas[byteIndex] >> (1 - (i & 1)) * 4) & 0x0F;
            this.visitCounts.add(value);
        }
        // setMode notifies listeners only when the mode differs, and setRewardPriority re-parses
        // only when the text changed.
        this.setMode(mode);
        this.setRewardPriority(priority);
    }

    /** Saves the reward data to the configurations. */
    public void saveReward() {
        SharedConfigurations configurations = SharedConfigurations.getInstance();
        String deviceUuid = configurations.getDeviceUUID();
        // Without a device UUID nothing is written, because loadReward would return early on such
        // a record anyway.
        if (deviceUuid == null || deviceUuid.length() <= 0) {
            return;
        }

        // Pack each visit count into 4 bits, two counts per byte
        int length = this.visitCounts.size();
        // The size rounds up to whole bytes: 3 counts need 2 bytes.
        byte[] itemDatas = new byte[(length / 2) + (length & 1)];
        int itemCount = RewardItem.getItemCount();
        for (int i = 0; i < itemCount && i < length; i++) {
            int value = this.visitCounts.get(i);
            if ((i & 1) == 0) {
                // An even index starts a fresh byte in the high nibble and an odd index ORs into
                // the low nibble. Only the low 4 bits survive, so 17 is stored as 1. Counts [3, 5,
                // 2] become bytes 0x35 and 0x20.
                itemDatas[i / 2] = (byte) ((value & 0x0F) << 4);
            } else {
                itemDatas[i / 2] |= (byte) (value & 0x0F);
            }
        }

        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            Charset charset = Charset.forName("UTF-8");
            // This is only a capacity hint; the stream grows as needed.
            int needSize = deviceUuid.length() + "PlayCount".length() + (itemDatas.length * 4 / 3);
            byteArrayOutputStream = new ByteArrayOutputStream(needSize);
            byteArrayOutputStream.write(deviceUuid.getBytes(charset));
            byteArrayOutputStream.write("PlayCount".getBytes(charset));
            byteArrayOutputStream.write(itemDatas);
            byteArrayOutputStream.write(this.mode.ordinal());
            if (this.priorityText != null && this.priorityText.length() > 0) {
                byteArrayOutputStream.write(this.priorityText.getBytes(charset));
            }
            byteArrayOutputStream.flush();
            byte[] targetBytes = byteArrayOutputStream.toByteArray();
            String targetHash = Md5Util.md5OfBytes(targetBytes);
            // Config values are written only after hashing succeeds, so an exception leaves the
            // previous record and lastHash in place.
            configurations.setRewardItemData(Base64.encodeToString(itemDatas, Base64.NO_WRAP));
            configurations.setRewardItemHash(targetHash);
            configurations.setRewardMode(this.mode);
            configurations.setRewardPriority(this.priorityText);
            configurations.save();
            // Recording the new hash stops the next onActivityResume from reloading what was just
            // saved.
            this.lastHash = targetHash;
        } catch (IllegalArgumentException e) {
            DebugLog.error("RewardManager", "saveReward: itemData is invalid.", e);
        } catch (NoSuchAlgorithmException e) {
            DebugLog.error("RewardManager", "saveReward: Failed to calculate hash.", e);
        } catch (IOException e) {
            DebugLog.error("RewardManager", "saveReward: An I/O error occurred.", e);
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException ignored) {
                    DebugLog.info("RewardManager", "saveReward: close() failed.", ignored);
                }
            }
        }
    }


    /**
     * Returns the reward mode.
     * @return Reward mode.
     */
    public RewardMode getMode() {
        return this.mode;
    }

    /**
     * Sets the reward mode.
     * @param mode Reward mode.
     */
    public void setMode(RewardMode mode) {
        if (mode == null) {
            throw new NullPointerException("Parameter mode can't be a null.");
        }
        // Listeners hear only real changes, with the old and new values; setting the same mode
        // again does nothing.
        if (this.mode != mode) {
            RewardMode oldValue = this.mode;
            this.mode = mode;

            for (RewardManagerListener listener : this.listeners) {
                listener.onRewardManagerRewardModeChanged(oldValue, this.mode);
            }
        }
    }

    /**
     * Sets the reward priority.
     * @param priority Comma separated list of item indices, e.g. "0,4,5,2,1,6,3".
     */
    public void setRewardPriority(String priority) {
        // Returns early when both texts are null or equal, so an unchanged priority keeps the
        // already parsed list.
        if ((this.priorityText == null && priority == null) || (this.priorityText != null && this.priorityText.equals(priority))) {
            return;
        }

        this.priorityText = priority;
        this.priorities.clear();
        if (this.priorityText != null) {
            // Tokens that are not plain integers are logged and skipped, e.g. "0,x,2" gives [0,
            // 2]. Surrounding spaces also make a token fail to parse. An empty string splits into
            // one empty token, which is skipped too.
            String[] split = priority.split(",");
            for (int i = 0; i < split.length; i++) {
                try {
                    int value = Integer.parseInt(split[i]);
                    this.priorities.add(value);
                } catch (NumberFormatException e) {
                    DebugLog.error("RewardManager", "setRewardPriority: Reward priority value is invalid.", e);
                }
            }
        }
    }

    /**
     * Returns the current visit count of a reward item.
     * @param item Reward item.
     * @return Visit count of the item, or 0 if it is invalid or has no count.
     */
    public int getCurrentVisitCount(RewardItem item) {
        // Null, NONE and items beyond the loaded counts all read as 0, so a missing count behaves
        // like no visits.
        if (item == null) {
            DebugLog.warn("RewardManager", "getCurrentVisitCount: Parameter item is null.");
        } else if (item == RewardItem.NONE) {
            DebugLog.warn("RewardManager", "getCurrentVisitCount: Item[" + item.name() + "] is invalid.");
        } else if (item.getIndex() < this.visitCounts.size()) {
            return this.visitCounts.get(item.getIndex());
        }
        return 0;
    }

    /**
     * Returns whether a reward item has reached its required visit count.
     * @param item Reward item.
     * @return true if the item is completed, false otherwise.
     */
    public boolean isCompleted(RewardItem item) {
        if (item == null) {
            DebugLog.warn("RewardManager", "isCompleted: Parameter item is null.");
        } else if (item == RewardItem.NONE) {
            DebugLog.warn("RewardManager", "isCompleted: Item[" + item.name() + "] is invalid.");
        } else if (item.getIndex() < this.visitCounts.size()) {
            // The guards match getCurrentVisitCount. An item with no stored count is never
            // completed, even if its required count is 0.
            if (getCurrentVisitCount(item) >= item.getRequiredVisitCount()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the visit count of a reward item and notifies the listeners.
     * @param item Reward item.
     * @param newValue New visit count.
     */
    public void updateVisitCount(RewardItem item, int newValue) {
        // oldValue stays 0 for a newly appended entry, so appending a 0 sends no notification.
        int oldValue = 0;
        if (item == null) {
            DebugLog.warn("RewardManager", "updateVisitCount: Parameter item is null.");
        } else if (item == RewardItem.NONE) {
            DebugLog.warn("RewardManager", "updateVisitCount: Item[" + item.name() + "] is invalid.");
        } else {
            // Example: with 2 stored counts and an item at index 4, zeros fill indices 2 and 3,
            // and the new value lands at index 4.
            if (this.visitCounts.size() <= item.getIndex()) {
                // Pad missing counts with 0
                while (this.visitCounts.size() < item.getIndex()) {
                    this.visitCounts.add(0);
                }
                this.visitCounts.add(newValue);
            } else {
                oldValue = this.visitCounts.get(item.getIndex());
                this.visitCounts.set(item.getIndex(), newValue);
            }
            // This method only updates memory and notifies listeners; callers must call saveReward
            // to persist the change.
            if (oldValue != newValue) {
                notifyVisitCountUpdate(item, oldValue, newValue);
            }
        }
    }

    /**
     * Notifies the listeners of a visit count change.
     * @param item Reward item.
     * @param oldValue Previous visit count.
     * @param newValue New visit count.
     */
    private void notifyVisitCountUpdate(RewardItem item, int oldValue, int newValue) {
        // Negative counts produce no notification.
        if (item == null || item == RewardItem.NONE || oldValue < 0 || newValue < 0) {
            DebugLog.warn("RewardManager", "notifyVisitCount: Parameter(s) is/are invalid.");
            return;
        }

        if (oldValue == newValue) {
            return;
        }

        DebugLog.debug("RewardManager", "notifyVisitCountUpdate: " + "item: " + item + " oldCount: " + oldValue + " newCount: " + newValue);
        // Only crossing the threshold counts as completion. With a required count of 3, going from
        // 2 to 3 fires onRewardManagerRewardItemCompleted. Going from 3 to 4, from 1 to 2, or
        // dropping from 3 to 2 fires onRewardManagerRewardItemVisitCountUpdated.
        if (oldValue < item.getRequiredVisitCount() && newValue >= item.getRequiredVisitCount()) {
            // The item has just been completed
            for (RewardManagerListener listener : this.listeners) {
                listener.onRewardManagerRewardItemCompleted(item);
            }
        } else {
            for (RewardManagerListener listener : this.listeners) {
                listener.onRewardManagerRewardItemVisitCountUpdated(item, newValue);
            }
        }
    }

    /** Clears all visit counts. */
    public void clearVisitCounts() {
        // Only memory is cleared; the stored record stays until saveReward runs.
        this.visitCounts.clear();
    }

    /**
     * Starts playing a video for a reward item.
     * @param item Reward item to earn.
     */
    public void watchVideo(RewardItem item) {
        DebugLog.debug("RewardManager", "watchVideo: start item: " + item);

        // Each check that fails ends the call. An invalid item, or a video already in progress, is
        // only logged. No network sends the failed-watch callback. A language other than "ja", or
        // AdColony not ready, sends the not-available callback.
        if (item == null || item == RewardItem.NONE) {
            DebugLog.warn("RewardManager", "watchVideo: Parameter item is invalid: " + item);
            return;
        }
        if (this.currentItem != RewardItem.NONE) {
            DebugLog.warn("RewardManager", "watchVideo: Now watching for other item: " + this.currentItem);
            return;
        }
        if (!isNetworkAvailable()) {
            DebugLog.warn("RewardManager", "watchVideo: The Internet is not available: " + item);
            for (RewardManagerListener listener : this.listeners) {
                listener.onRewardManagerFailedWatchVideo(item);
            }
            return;
        }
        if (!"ja".equals(ApplicationUtil.getLanguage())) {
            for (RewardManagerListener listener : this.listeners) {
                listener.onRewardManagerVideoNotAvailable(item);
            }
            return;
        }
        if (!isAdColonyReady()) {
            DebugLog.warn("RewardManager", "watchVideo: AdColony Ad is not available.");
            for (RewardManagerListener listener : this.listeners) {
                listener.onRewardManagerVideoNotAvailable(item);
            }
            return;
        }

        // This is set before show() so the AdColony callbacks know which item to credit. It stays
        // set until an attempt fails, a reward arrives, or onActivityResume clears it.
        this.currentItem = item;

        DebugLog.debug("RewardManager", "watchVideo: " + item.name());
        new AdColonyV4VCAd().withListener(this).show();
    }

    /**
     * Returns the completed item and clears it.
     * @return Completed item, or RewardItem.NONE if there is none.
     */
    public RewardItem takeCompletedItem() {
        // One-shot: the item is handed out once and then reset, so a second call returns NONE.
        if (this.completedItem != RewardItem.NONE) {
            RewardItem item = this.completedItem;
            this.completedItem = RewardItem.NONE;
            return item;
        }
        return RewardItem.NONE;
    }

    /**
     * Adds a listener.
     * @param listener Listener.
     */
    public void addListener(RewardManagerListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified once per event,
        // in the order they were added.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Removes a listener.
     * @param listener Listener.
     */
    public void removeListener(RewardManagerListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Returns whether the network is available.
     * @return true if the network is connected, false otherwise.
     */
    public boolean isNetworkAvailable() {
        return ApplicationUtil.isNetworkConnected();
    }

    /**
     * Returns whether an AdColony ad can be played.
     * @return true if AdColony is configured and an ad is available, false otherwise.
     */
    public boolean isAdColonyReady() {
        // Both flags must hold. adColonyConfigured is set in onActivityCreate and cleared in
        // onActivityDestroy; adAvailable follows the zone status, the restored bundle and the
        // availability callback.
        return this.adColonyConfigured && this.adAvailable;
    }

    /**
     * Removes a directory recursively.
     */
    private boolean removeDirectory(String dirPath) {
        // Deletion continues after a failure so as much as possible is removed, but the method
        // then returns false. A null or empty path, or a path that is not a directory, returns
        // false at once.
        boolean result = true;

        if (dirPath == null || dirPath.length() <= 0) {
            return false;
        }

        File dirFile = new File(dirPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        File[] fileList = dirFile.listFiles();
        if (fileList != null && fileList.length > 0) {
            for (int i = 0; i < fileList.length; i++) {
                File file = fileList[i];
                if (file.isDirectory()) {
                    // &= records a failure in any subdirectory without stopping the loop.
                    result &= removeDirectory(file.getAbsolutePath());
                } else {
                    if (!file.delete()) {
                        DebugLog.error("RewardManager", "removeDirectory: Failed to remove a file: " + file.getAbsolutePath());
                        result = false;
                    }
                }
            }
        }

        // The directory itself can only be deleted once it is empty, so this step comes after its
        // contents.
        if (!dirFile.delete()) {
            DebugLog.error("RewardManager", "removeDirectory: Failed to remove a directory: " + dirPath);
            result = false;
        }

        return result;
    }


    public void onActivityCreate(Bundle savedInstanceState, boolean isRestarted) {
        // Without an activity, only the saved state below is restored.
        if (this.activity != null) {
            IbisPaintApplication application = (IbisPaintApplication) this.activity.getApplication();

            // A first creation configures AdColony and registers the listeners. A restart only
            // deletes the "adc" directory under the app's files directory.
            if (!isRestarted) {
                String app_id = "YOUR_ADCOLONY_APP_ID";
                String zone = "YOUR_ADCOLONY_ZONE_ID";
                String version = "version:" + application.getVersionName() + ",store:" + "symerel";
                String status = AdColony.statusForZone(zone);
                DebugLog.debug("RewardManager", "onActivityCreate: status: " + status);
                // configure runs only when the zone status is "unknown"; any other status means
                // AdColony was already set up. adColonyConfigured is set in either case.
                if ("unknown".equals(status)) {
                    AdColony.configure(this.activity, version, app_id, zone);
                    DebugLog.debug("RewardManager", "onActivityCreate: AdColony.configure called.");
                } else {
                    DebugLog.debug("RewardManager", "onActivityCreate: AdColony.configure has been already called.");
                }
                this.adColonyConfigured = true;

                // An "invalid" or unrecognised status leaves adAvailable unchanged here.
                if ("active".equals(status)) {
                    DebugLog.debug("RewardManager", "onActivityCreate: AdColony ads are available.");
                    this.adAvailable = true;
                } else if ("loading".equals(status)) {
                    DebugLog.debug("RewardManager", "onActivityCreate: AdColony ads are not available.");
                    this.adAvailable = false;
                } else if ("off".equals(status)) {
                    DebugLog.debug("RewardManager", "onActivityCreate: AdColony zone was disabled.");
                    this.adAvailable = false;
                } else if ("invalid".equals(status)) {
                    DebugLog.warn("RewardManager", "onActivityCreate: AdColony zone is invalid.");
                }

                // These registrations feed onAdColonyAdAvailabilityChange and
                // onAdColonyV4VCReward.
                AdColony.addAdAvailabilityListener(this);
                AdColony.addV4VCListener(this);
            } else {
                // On restart, remove the AdColony data directory
                if (!removeDirectory(this.activity.getFilesDir().getAbsolutePath() + File.separator + "adc")) {
                    DebugLog.warn("RewardManager", "onActivityCreate: Failed to remove the AdColony directory.");
                }
            }
        }

        // This runs in every case, after the status checks, so a saved AD_COLONY_AD_AVAILABLE
        // value overrides the one just derived.
        restoreState(savedInstanceState);
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Each key applies only if present, so a bundle without it keeps the current value.
            if (savedInstanceState.containsKey("AD_COLONY_AD_AVAILABLE")) {
                this.adAvailable = savedInstanceState.getBoolean("AD_COLONY_AD_AVAILABLE", false);
            }
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("CURRENT_REWARD_ITEM")) {
                // Restoring currentItem lets a reward that arrives after recreation still be
                // credited to the right item.
                this.currentItem = RewardItem.fromIndex(savedInstanceState.getInt("CURRENT_REWARD_ITEM", RewardItem.NONE.getIndex()));
            }
        }
    }

    /**
     * Start, pause, restart and stop need no work; only create, resume, destroy and the state
     * methods act.
     */
    public void onActivityStart() {
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
        // Reload when the stored data was changed elsewhere
        String savedHash = SharedConfigurations.getInstance().getRewardItemHash();
        // The record reloads whenever the stored hash differs from lastHash, including when only
        // one of them is null; two nulls count as equal.
        if ((this.lastHash == null && savedHash != null) || (this.lastHash != null && !this.lastHash.equals(savedHash))) {
            loadReward();
        }
        // A pending item is cleared here. It becomes completedItem only if its count has already
        // reached the required count. A reward callback that arrives afterwards finds currentItem
        // NONE and returns without crediting.
        if (this.currentItem != RewardItem.NONE) {
            if (getCurrentVisitCount(this.currentItem) >= this.currentItem.getRequiredVisitCount()) {
                this.completedItem = this.currentItem;
            }
            this.currentItem = RewardItem.NONE;
        }
    }

    public void onActivityRestart() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        if (this.currentItem == RewardItem.NONE) {
            // While a video is playing, the reward listener stays registered until the reward arrives
            AdColony.removeV4VCListener(this);
        }
        AdColony.removeAdAvailabilityListener(this);
        // The AdColony callbacks use this cleared flag to tell that the activity is gone and to
        // remove the reward listener themselves.
        this.adColonyConfigured = false;
    }

    public void saveState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("AD_COLONY_AD_AVAILABLE", this.adAvailable);
        }

        if (savedInstanceState != null) {
            // A null currentItem is stored as the NONE index, so restoreState always finds an int.
            if (this.currentItem != null) {
                savedInstanceState.putInt("CURRENT_REWARD_ITEM", this.currentItem.getIndex());
            } else {
                savedInstanceState.putInt("CURRENT_REWARD_ITEM", RewardItem.NONE.getIndex());
            }
        }
    }

    /**
     * Always returns false: no activity result is handled here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    /**
     * AdColony calls this after the registration in onActivityCreate; the latest value wins, and
     * watchVideo reads it through isAdColonyReady.
     */
    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
        DebugLog.debug("RewardManager", "onAdColonyAdAvailabilityChange: available:" + available + " zone_id:" + zone_id);
        this.adAvailable = available;
    }

    /**
     * This callback only logs; it changes no state.
     */
    @Override
    public void onAdColonyAdStarted(AdColonyAd adColonyAd) {
        DebugLog.debug("RewardManager", "onAdColonyAdStarted: ");
        if (adColonyAd == null) {
            DebugLog.warn("RewardManager", " adColonyAd = null");
        } else {
            DebugLog.debug("RewardManager", " adColonyAd.shown:" + adColonyAd.shown());
            DebugLog.debug("RewardManager", " adColonyAd.notShown:" + adColonyAd.notShown());
            DebugLog.debug("RewardManager", " adColonyAd.canceled:" + adColonyAd.canceled());
            DebugLog.debug("RewardManager", " adColonyAd.noFill:" + adColonyAd.noFill());
            DebugLog.debug("RewardManager", " adColonyAd.skipped:" + adColonyAd.skipped());
            DebugLog.debug("RewardManager", " adColonyAd.iapEnabled:" + adColonyAd.iapEnabled());
            DebugLog.debug("RewardManager", " adColonyAd.iapEngagementType:" + adColonyAd.iapEngagementType());
            DebugLog.debug("RewardManager", " adColonyAd.iapProductID:" + adColonyAd.iapProductID());
        }
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd) {
        DebugLog.debug("RewardManager", "onAdColonyAdAttemptFinished: ");
        if (adColonyAd == null) {
            DebugLog.warn("RewardManager", " adColonyAd = null");
            // A null ad ends the attempt, so another video can be started.
            this.currentItem = RewardItem.NONE;
        } else {
            DebugLog.debug("RewardManager", " adColonyAd.shown:" + adColonyAd.shown());
            DebugLog.debug("RewardManager", " adColonyAd.notShown:" + adColonyAd.notShown());
            DebugLog.debug("RewardManager", " adColonyAd.canceled:" + adColonyAd.canceled());
            DebugLog.debug("RewardManager", " adColonyAd.noFill:" + adColonyAd.noFill());
            DebugLog.debug("RewardManager", " adColonyAd.skipped:" + adColonyAd.skipped());
            DebugLog.debug("RewardManager", " adColonyAd.iapEnabled:" + adColonyAd.iapEnabled());
            DebugLog.debug("RewardManager", " adColonyAd.iapEngagementType:" + adColonyAd.iapEngagementType());
            DebugLog.debug("RewardManager", " adColonyAd.iapProductID:" + adColonyAd.iapProductID());
            // A shown ad keeps currentItem so the reward callback can credit it; an ad that was
            // not shown or was canceled ends the attempt.
            if (adColonyAd.notShown() || adColonyAd.canceled()) {
                this.currentItem = RewardItem.NONE;
                // The activity is already destroyed: the reward listener is no longer needed
                if (!this.adColonyConfigured) {
                    AdColony.removeV4VCListener(this);
                }
            }
        }
    }

    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward adColonyV4VCReward) {
        DebugLog.debug("RewardManager", "onAdColonyV4VCReward: ");
        if (adColonyV4VCReward == null) {
            DebugLog.warn("RewardManager", " adColonyV4VCReward = null");
        } else {
            // A reward with no pending item, e.g. after onActivityResume cleared it, is dropped.
            if (this.currentItem == RewardItem.NONE) {
                DebugLog.warn("RewardManager", "onAdColonyV4VCReward: currentRewardItem is none.");
                return;
            }

            DebugLog.debug("RewardManager", " adColonyV4VCReward.success:" + adColonyV4VCReward.success());
            DebugLog.debug("RewardManager", " adColonyV4VCReward.name:" + adColonyV4VCReward.name());
            DebugLog.debug("RewardManager", " adColonyV4VCReward.amount:" + adColonyV4VCReward.amount());
            if (adColonyV4VCReward.success()) {
                // On success, one visit is added, which may fire the completed callback. The
                // record is then saved at once, so lastHash matches and the next resume does not
                // reload.
                int count = getCurrentVisitCount(this.currentItem);
                updateVisitCount(this.currentItem, count + 1);
                saveReward();
                this.currentItem = RewardItem.NONE;
            } else {
                // A failed reward is reported with its item before currentItem is cleared.
                for (RewardManagerListener listener : this.listeners) {
                    listener.onRewardManagerFailedWatchVideo(this.currentItem);
                }
                this.currentItem = RewardItem.NONE;
            }
            // The activity is already destroyed: the reward listener is no longer needed
            if (!this.adColonyConfigured) {
                AdColony.removeV4VCListener(this);
            }
        }
    }

}
