package jp.ne.cytemex.ibispaintx.app.jni;

import jp.ne.cytemex.ibispaintx.app.reward.RewardItem;
import jp.ne.cytemex.ibispaintx.app.reward.RewardManager;
import jp.ne.cytemex.ibispaintx.app.reward.RewardManagerListener;
import jp.ne.cytemex.ibispaintx.app.reward.RewardMode;

/**
 * Passes the events of the canvas' RewardManager on to the engine. Items cross as their
 * indices, modes as their ordinals.
 */
public class RewardManagerAdapter implements RewardManagerListener {
    public interface Callback extends RendererCallback {
    }

    private Callback callback = null;
    private RewardManager rewardManager = null;

    public RewardManagerAdapter() {
    }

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
        if (this.rewardManager != null) {
            this.rewardManager.removeListener(this);
        }
        this.rewardManager = rewardManager;
        if (this.rewardManager != null) {
            this.rewardManager.addListener(this);
        }
    }

    public void terminate() {
        this.setRewardManager(null);
        try {
            this.terminateNative();
        } catch (NativeException e) {
            this.callback.catchNativeException(e);
        }
        this.callback = null;
    }

    private void send(RendererCallback.NativeCall call) {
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
                onRewardItemVisitCountUpdatedNative(item.getIndex(), visitCount);
            }
        });
    }

    @Override
    public void onRewardManagerFailedWatchVideo(RewardItem item) {
        this.send(new RendererCallback.NativeCall() {
            @Override
            public void call() throws NativeException {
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
