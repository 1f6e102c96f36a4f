/*
 * Runs one ranking fetch as an AsyncTask. onPreExecute clears the view and shows its loading
 * indicator on the UI thread, doInBackground fetches the ranking for the first given period or the
 * view's default, and onPostExecute or onCancelled hides the indicator again. On success the
 * results fill the view's period title and arts, and the ad publisher ratios and reward settings
 * are passed to their managers; a failure shows the view's fetch error. Either ending clears the
 * view's loadTask only if it still points to this task.
 */
package jp.ne.cytemex.ibispaintx.app.title.ranking;

import android.os.AsyncTask;
import android.view.View;

import jp.ne.cytemex.ibispaintx.app.advertisement.AdBannerHolderView;
import jp.ne.cytemex.ibispaintx.app.reward.RewardManager;
import jp.ne.cytemex.ibispaintx.app.reward.RewardMode;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * Fetches the ranking of the given period in the background; the result tells whether it succeeded.
 */
class RankingFetchTask extends AsyncTask<RankingPeriod, Void, Boolean> {
	final ArtRankingView rankingView;
	/**
	 * Created in the background step and read in onPostExecute; either ending resets it to null.
	 */
	RankingFetcher loader;

	@Override
	protected Boolean doInBackground(final RankingPeriod... args) {
		return fetchRanking(args);
	}

	@Override
	protected void onCancelled(final Boolean result) {
		handleCancel(result);
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		handleResult(result);
	}

	public RankingFetchTask(final ArtRankingView rankingView) {
		this.rankingView = rankingView;
		loader = null;
	}

	@Override
	protected void onPreExecute() {
		rankingView.reset();
		if (rankingView.loadingIndicator != null) {
			rankingView.loadingIndicator.setVisibility(View.VISIBLE);
		}
	}

	protected Boolean fetchRanking(final RankingPeriod... period) {
		DebugLog.info("ArtRankingView", "Task start");
		final long t = System.currentTimeMillis();
		loader = new RankingFetcher();
		String acceptLang = ApplicationUtil.getLanguage();
		// Falls back to the view's default period when no argument is passed; a false return from
		// fetch ends the task as failed, and the elapsed time is logged either way.
		if (!loader.fetch(period.length > 0 ? period[0] : ArtRankingView.defaultPeriod, 20, acceptLang, null)) {
			DebugLog
					.info(
							"ArtRankingView",
							"Task fail time:"
									+ (System.currentTimeMillis()
											- t) + "ms");
			return false;
		}
		DebugLog.info("ArtRankingView",
				"Task success time:"
						+ (System.currentTimeMillis() - t) + "ms");
		return true;
	}

	protected void handleResult(final Boolean result) {
		if (rankingView.loadingIndicator != null) {
			rankingView.loadingIndicator.setVisibility(View.GONE);
		}
		// A false result or a missing loader shows the fetch error, and a loader that finished
		// with an error message is handled the same way.
		if (!result || loader == null) {
			rankingView.showFetchError();
		} else if (loader.getErrorMessage() != null) {
			DebugLog.error("ArtRankingView",
					"Failed to fetch art raking: " + loader.getErrorMessage());
			rankingView.showFetchError();
		} else {
			rankingView.setPeriodTitle(loader.getPeriod());
			rankingView.populateArts(loader.getArts());
			String adRatio = loader.getAdRatio();
			String adRatioPrimary = loader.getAdRatioNormal();
			String adRatioSecondary = loader.getAdRatioCanvas();
			RewardMode rewardMode = loader.getRewardMode();
			String rewardPriority = loader.getRewardPriority();
			// The ratio for the specific placement wins when it is non-empty; otherwise the
			// generic ratio is used, and with neither the publishers stay as they were.
			if (adRatioPrimary != null && adRatioPrimary.length() > 0) {
				AdBannerHolderView.setPrimaryPublishers(adRatioPrimary);
			} else if (adRatio != null && adRatio.length() > 0) {
				AdBannerHolderView.setPrimaryPublishers(adRatio);
			}
			if (adRatioSecondary != null && adRatioSecondary.length() > 0) {
				AdBannerHolderView.setSecondaryPublishers(adRatioSecondary);
			} else if (adRatio != null && adRatio.length() > 0) {
				AdBannerHolderView.setSecondaryPublishers(adRatio);
			}
			boolean hasRewardMode = rewardMode != null;
			boolean hasRewardPriority = rewardPriority != null && rewardPriority.length() > 0;
			// Reward settings are loaded, changed and saved only when the response carries a mode
			// or a non-empty priority, so an empty response leaves the stored values alone.
			if (hasRewardMode || hasRewardPriority) {
				RewardManager reward = new RewardManager();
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
		// A newer task may already be stored in loadTask; the identity check keeps this task from
		// clearing it.
		if (rankingView.loadTask == this) {
			rankingView.loadTask = null;
		}
	}

	/**
	 * Runs instead of handleResult when the task is cancelled, so no arts, title or error is
	 * shown.
	 */
	protected void handleCancel(final Boolean result) {
		if (rankingView.loadingIndicator != null) {
			rankingView.loadingIndicator.setVisibility(View.GONE);
		}
		loader = null;
		if (rankingView.loadTask == this) {
			rankingView.loadTask = null;
		}
	}
}
