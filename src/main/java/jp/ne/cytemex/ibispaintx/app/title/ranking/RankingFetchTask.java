package jp.ne.cytemex.ibispaintx.app.title.ranking;

import android.os.AsyncTask;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * Raw AsyncTask: the arguments are cast to RankingPeriod[], and the result is a Boolean.
 */
class RankingFetchTask extends AsyncTask {
	final ArtRankingView rankingView;
	RankingFetcher loader;

	@Override
	protected java.lang.Object doInBackground(final java.lang.Object[] args) {
		return fetchRanking(((RankingPeriod[]) args));
	}

	@Override
	protected void onCancelled(final java.lang.Object result) {
		// handleCancel does not read the result, so a null result is harmless here.
		handleCancel(((Boolean) result));
	}

	@Override
	protected void onPostExecute(final java.lang.Object result) {
		handleResult(((Boolean) result));
	}

	public RankingFetchTask(final ArtRankingView rankingView) {
		this.rankingView = rankingView;
		loader = null;
	}

	@Override
	protected void onPreExecute() {
		// Runs before the background work: the view is reset and the loading indicator is shown.
		rankingView.reset();
		if (rankingView.loadingIndicator != null) {
			rankingView.loadingIndicator.setVisibility(android.view.View.VISIBLE);
		}
	}

	protected java.lang.Boolean fetchRanking(final jp.ne.cytemex.ibispaintx.app.title.ranking.RankingPeriod... period) {
		DebugLog.info("ArtRankingView", "Task start");
		final long t = java.lang.System.currentTimeMillis();
		loader = new RankingFetcher();
		java.lang.String acceptLang = ApplicationUtil.getLanguage();
		// Runs on the background thread; a false return reaches handleResult as a fetch error.
		if (!loader.fetch(period.length > 0 ? period[0] : ArtRankingView.defaultPeriod, 20, acceptLang, null)) {
			DebugLog
					.info(
							"ArtRankingView",
							"Task fail time:"
									+ (java.lang.System.currentTimeMillis()
											- t) + "ms");
			return false;
		}
		DebugLog.info("ArtRankingView",
				"Task success time:"
						+ (java.lang.System.currentTimeMillis() - t) + "ms");
		return true;
	}

	protected void handleResult(final java.lang.Boolean result) {
		if (rankingView.loadingIndicator != null) {
			rankingView.loadingIndicator.setVisibility(android.view.View.GONE);
		}
		// A missing loader counts as a failure as well.
		if (!result || loader == null) {
			rankingView.showFetchError();
		} else if (loader.getErrorMessage() != null) {
			DebugLog.error("ArtRankingView",
					"Failed to fetch art raking: " + loader.getErrorMessage());
			rankingView.showFetchError();
		} else {
			rankingView.setPeriodTitle(loader.getPeriod());
			rankingView.populateArts(loader.getArts());
			java.lang.String adRatio = loader.getAdRatio();
			java.lang.String adRatioPrimary = loader.getAdRatioNormal();
			java.lang.String adRatioSecondary = loader.getAdRatioCanvas();
			jp.ne.cytemex.ibispaintx.app.reward.RewardMode rewardMode = loader.getRewardMode();
			java.lang.String rewardPriority = loader.getRewardPriority();
			// The slot-specific ratio wins, and the shared adRatio is the fallback for each slot
			// on its own; empty strings count as absent.
			if (adRatioPrimary != null && adRatioPrimary.length() > 0) {
				jp.ne.cytemex.ibispaintx.app.advertisement.AdBannerHolderView
						.setPrimaryPublishers(adRatioPrimary);
			} else if (adRatio != null && adRatio.length() > 0) {
				jp.ne.cytemex.ibispaintx.app.advertisement.AdBannerHolderView
						.setPrimaryPublishers(adRatio);
			}
			if (adRatioSecondary != null && adRatioSecondary.length() > 0) {
				jp.ne.cytemex.ibispaintx.app.advertisement.AdBannerHolderView
						.setSecondaryPublishers(adRatioSecondary);
			} else if (adRatio != null && adRatio.length() > 0) {
				jp.ne.cytemex.ibispaintx.app.advertisement.AdBannerHolderView
						.setSecondaryPublishers(adRatio);
			}
			boolean hasRewardMode = rewardMode != null;
			boolean hasRewardPriority = rewardPriority != null && rewardPriority.length() > 0;
			// Stored reward settings are loaded, changed only for the values received, and saved;
			// nothing is written when both are absent.
			if (hasRewardMode || hasRewardPriority) {
				jp.ne.cytemex.ibispaintx.app.reward.RewardManager reward = new jp.ne.cytemex.ibispaintx.app.reward.RewardManager();
				reward.loadReward();
				if (hasRewardMode) {
					reward.setMode(rewardMode);
				}
				if (hasRewardPriority) {
					reward.setRewardPriority(rewardPriority);
				}
				reward.saveReward();
			}
		}
		loader = null;
		// Clear the reference only if it still points at this task, so a newer task is not
		// dropped.
		if (rankingView.loadTask == this) {
			rankingView.loadTask = null;
		}
	}

	protected void handleCancel(final java.lang.Boolean result) {
		if (rankingView.loadingIndicator != null) {
			rankingView.loadingIndicator.setVisibility(android.view.View.GONE);
		}
		loader = null;
		if (rankingView.loadTask == this) {
			rankingView.loadTask = null;
		}
	}
}
