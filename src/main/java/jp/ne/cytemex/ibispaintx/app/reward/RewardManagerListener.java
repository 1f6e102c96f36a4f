/*
 * Callbacks a reward manager sends about mode changes, item completion, visit counts and video
 * failures for a RewardItem.
 */
package jp.ne.cytemex.ibispaintx.app.reward;

/** RewardManager からの通知を受けるリスナー. */
public interface RewardManagerListener {
    void onRewardManagerRewardModeChanged(RewardMode oldMode, RewardMode newMode);

    void onRewardManagerRewardItemCompleted(RewardItem item);

    /**
     * visitCount is the item's updated count, compared against RewardItem.getRequiredVisitCount.
     */
    void onRewardManagerRewardItemVisitCountUpdated(RewardItem item, int visitCount);

    void onRewardManagerFailedWatchVideo(RewardItem item);

    void onRewardManagerVideoNotAvailable(RewardItem item);
}
