/*
 * Connects the canvas' RewardManager and the engine in both directions. Engine queries read the
 * current manager and fall back to fixed defaults when none is set: the default mode, zero visits,
 * false, or NONE. watchVideo posts the request to the UI thread through the callback. The
 * manager's listener events are queued to the engine through send, with items as indices and modes
 * as ordinals. The expected order is initialize, then setRewardManager, then terminate.
 */
package jp.ne.cytemex.ibispaintx.app.jni;

import jp.ne.cytemex.ibispaintx.app.reward.RewardItem;
import jp.ne.cytemex.ibispaintx.app.reward.RewardManager;
import jp.ne.cytemex.ibispaintx.app.reward.RewardManagerListener;
import jp.ne.cytemex.ibispaintx.app.reward.RewardMode;

/**
 * Gives the engine the reward state and the reward videos of the canvas' RewardManager, and
 * passes the manager's events on to the engine. Items cross as their indices, modes as their
 * ordinals.
 */
public class RewardManagerAdapter implements RewardManagerListener {
    public interface Callback extends RendererCallback {
    }

    /**
     * Null before initialize and after terminate. While it is null, send drops events and
     * watchVideo does nothing.
     */
    private Callback callback = null;
    private RewardManager rewardManager = null;

    public RewardManagerAdapter() {
    }

    /**
     * The callback is stored before initializeNative so that a failure of that call can be
     * reported through it.
     */
    public void initialize(Callback callback) {
        this.callback = callback;
        try {
            this.initializeNative();
        } catch (NativeException e) {
            callback.catchNativeException(e);
        }
    }

    /**
     * Listens to the given manager instead of the previous one; null only stops listening.
     */
    public void setRewardManager(RewardManager rewardManager) {
        // The old manager is left before the new one is joined, so events come from at most one
        // manager.
        if (this.rewardManager != null) {
            this.rewardManager.removeListener(this);
        }
        this.rewardManager = rewardManager;
        if (this.rewardManager != null) {
            this.rewardManager.addListener(this);
        }
    }

    public void terminate() {
        // Listening stops before the native side is terminated. The callback is cleared last so a
        // failure can still be reported.
        this.setRewardManager(null);
        try {
            this.terminateNative();
        } catch (NativeException e) {
            this.callback.catchNativeException(e);
        }
        this.callback = null;
    }

    /**
     * Called by the engine. The default mode while no manager is set.
     */
    public int getRewardMode() {
        RewardManager manager = this.rewardManager;
        // Modes cross as ordinals, so the numbers the engine sees depend on RewardMode's
        // declaration order.
        return (manager != null ? manager.getMode() : RewardMode.DEFAULT).ordinal();
    }

    /**
     * Called by the engine.
     */
    public int getCurrentVisitCount(int itemIndex) {
        RewardManager manager = this.rewardManager;
        // Reports 0 visits while no manager is set.
        return manager != null ? manager.getCurrentVisitCount(RewardItem.fromIndex(itemIndex)) : 0;
    }

    /**
     * Called by the engine.
     */
    public boolean isCompleted(int itemIndex) {
        RewardManager manager = this.rewardManager;
        return manager != null && manager.isCompleted(RewardItem.fromIndex(itemIndex));
    }

    /**
     * Called by the engine.
     */
    public boolean isAdColonyReady() {
        RewardManager manager = this.rewardManager;
        // Reads the manager's AdColony readiness, false without a manager.
        return manager != null && manager.isAdColonyReady();
    }

    /**
     * Called by the engine. The outcome comes back through the listener methods.
     */
    public void watchVideo(final int itemIndex) {
        // The manager is captured when the engine calls, so a later setRewardManager does not
        // redirect this request. Without a manager or a callback the request is dropped silently.
        final RewardManager manager = this.rewardManager;
        if (manager != null && this.callback != null) {
            this.callback.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    manager.watchVideo(RewardItem.fromIndex(itemIndex));
                }
            });
        }
    }

    /**
     * Called by the engine. The index of the item just completed, or NONE's.
     */
    public int takeCompletedItem() {
        RewardManager manager = this.rewardManager;
        // Without a manager this is RewardItem.NONE's index.
        return (manager != null ? manager.takeCompletedItem() : RewardItem.NONE).getIndex();
    }

    private void send(RendererCallback.NativeCall call) {
        // The callback is read once. While it is null the event is dropped, not kept for later.
        Callback current = this.callback;
        if (current != null) {
            current.queueNativeCall(call);
        }
    }

    @Override
    public void onRewardManagerRewardModeChanged(RewardMode oldMode, RewardMode newMode) {
        this.send(new RendererCallback.NativeCall() {
            @Override
            public void call() throws NativeException {
                // Both ordinals are computed when the queued call runs on the engine side.
                onRewardModeChangedNative(oldMode.ordinal(), newMode.ordinal());
            }
        });
    }

    @Override
    public void onRewardManagerRewardItemCompleted(RewardItem item) {
        this.send(new RendererCallback.NativeCall() {
            @Override
            public void call() throws NativeException {
                onRewardItemCompletedNative(item.getIndex());
            }
        });
    }

    @Override
    public void onRewardManagerRewardItemVisitCountUpdated(RewardItem item, int visitCount) {
        this.send(new RendererCallback.NativeCall() {
            @Override
            public void call() throws NativeException {
                // The visit count is the value the event carried, captured when the event arrived.
                onRewardItemVisitCountUpdatedNative(item.getIndex(), visitCount);
            }
        });
    }

    @Override
    public void onRewardManagerFailedWatchVideo(RewardItem item) {
        this.send(new RendererCallback.NativeCall() {
            @Override
            public void call() throws NativeException {
                // Failure and not-available events pass only the item index, so the engine cannot
                // tell their causes apart beyond which method is called.
                onFailedWatchVideoNative(item.getIndex());
            }
        });
    }

    @Override
    public void onRewardManagerVideoNotAvailable(RewardItem item) {
        this.send(new RendererCallback.NativeCall() {
            @Override
            public void call() throws NativeException {
                onVideoNotAvailableNative(item.getIndex());
            }
        });
    }

    private native void initializeNative() throws NativeException;
    private native void terminateNative() throws NativeException;
    private native void onRewardModeChangedNative(int oldMode, int newMode) throws NativeException;
    private native void onRewardItemCompletedNative(int itemIndex) throws NativeException;
    private native void onRewardItemVisitCountUpdatedNative(int itemIndex, int visitCount) throws NativeException;
    private native void onFailedWatchVideoNative(int itemIndex) throws NativeException;
    private native void onVideoNotAvailableNative(int itemIndex) throws NativeException;
}
