package jp.ne.cytemex.ibispaintx.app.title;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import jp.ne.cytemex.ibispaintx.app.artlist.CollectionActivity;
import jp.ne.cytemex.ibispaintx.app.artlist.MyGalleryActivity;
import jp.ne.cytemex.ibispaintx.app.configuration.ConfigurationActivity;
import jp.ne.cytemex.ibispaintx.app.configuration.RegisterDeviceTokenTask;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.gcm.GCMManager;
import jp.ne.cytemex.ibispaintx.app.network.BrowserActivity;
import jp.ne.cytemex.ibispaintx.app.title.ranking.ArtRankingView;
import jp.ne.cytemex.ibispaintx.app.title.ranking.RankingArt;
import jp.ne.cytemex.ibispaintx.app.title.ranking.RankingArtListener;
import jp.ne.cytemex.ibispaintx.app.title.sampleart.SampleDownloadTask;
import jp.ne.cytemex.ibispaintx.app.tutorial.TutorialActivity;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;

import jp.ne.paintx.app.R;

/**
 * タイトル画面
 */
public class TitleActivity extends Activity implements RankingArtListener {
	private ArtRankingView rankingView = null;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A launch that only brings the running task to the front closes this copy, unless a
		// notification asked for the title screen.
		Intent intent = getIntent();
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
				&& !intent.getBooleanExtra("ACCEPT_FLAG_ACTIVITY_BROUGHT_TO_FRONT", false)) {
			finish();
			return;
		}

		setContentView(R.layout.activity_title);

		// Ranking strip; a tapped art opens its page.
		rankingView = (ArtRankingView) findViewById(R.id.title_art_ranking_view);
		rankingView.setOnArtSelectedListener(this);
		rankingView.refresh();
		// A long press on the app name shows the device UUID, which can be copied.
		findViewById(R.id.title_app_name_text_view).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String uuid = SharedConfigurations.getInstance().getDeviceUUID();
				new AlertDialog.Builder(TitleActivity.this).setTitle("UUID").setMessage(uuid)
						.setPositiveButton(R.string.title_copy_uuid, new CopyUuidClickListener(TitleActivity.this, uuid))
						.setNegativeButton(R.string.ok, new EmptyClickListener(TitleActivity.this)).show();
				return true;
			}
		});
		registerToGcm(0);

		SharedConfigurations config = SharedConfigurations.getInstance();
		// A failure of the settings store at start is shown here, on the first screen.
		config.showLastError(this);
		if (savedInstanceState == null) {
			if (config.getFirstLaunch()) {
				startActivity(new Intent(this, TutorialActivity.class).putExtra("IS_TUTORIAL_KEY", true));
			} else if (config.getVersionChanged()) {
				new AlertDialog.Builder(this).setMessage(R.string.title_new_feature_message)
						.setPositiveButton(R.string.title_new_feature_show, new NewFeatureClickListener(this))
						.setNegativeButton(R.string.cancel, new NoOpClickListener(this)).show();
			}
			// An art file opened from another app is imported into My Gallery.
			IntentFileCopier.getInstance().importIntentFile(this, intent);
		}
		// The sample arts are fetched until one download of them succeeds.
		if (!config.getSuccessDownloadSample()) {
			new SampleDownloadTask(this).execute();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (rankingView != null) {
			rankingView.startScrolling();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (rankingView != null) {
			rankingView.stopScrolling();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (rankingView != null) {
			rankingView.cancelLoading();
			rankingView.releaseThumbnails();
		}
	}

	@Override
	public void onArtSelected(RankingArt ranking) {
		openUrl(ranking.getArtUrl());
	}

	public void onClickMyGalleryButton(View view) {
		startActivity(new Intent(this, MyGalleryActivity.class));
	}

	public void onClickCollectionButton(View view) {
		startActivity(new Intent(this, CollectionActivity.class));
	}

	public void onClickConfigurationButton(View view) {
		startActivity(new Intent(this, ConfigurationActivity.class));
	}

	/** Opens the page in the in-app browser. */
	void openUrl(String url) {
		startActivity(new Intent(this, BrowserActivity.class).putExtra("URL", url));
	}

	/** Registers the device for push notifications; retryCount counts the earlier attempts. */
	void registerToGcm(int retryCount) {
		GCMManager gcm = GCMManager.getInstance();
		gcm.initGcmService();
		if (gcm.hasRegistrationId()) {
			return;
		}
		if (gcm.isGcmServiceReady()) {
			gcm.register(new GcmRegistrationListener(this, retryCount, handler));
		}
	}

	/** Sends the new push token and the notification settings to the service. */
	void onGcmRegistered() {
		SharedConfigurations config = SharedConfigurations.getInstance();
		RegisterDeviceTokenTask task = new RegisterDeviceTokenTask();
		task.setTerminalId(config.getDeviceUUID());
		task.setDeviceToken(config.getPushDeviceToken());
		task.setPushOnPublish(config.getNoticePublish());
		task.setPushOnArtLike(config.getNoticeArtLike());
		task.setPushOnComment(config.getNoticeComment());
		task.setPushOnArtArtistComment(config.getNoticeArtArtistComment());
		task.setPushOnSystemNews(config.getNoticeSystemNews());
		task.setLanguage(ApplicationUtil.getLanguage());
		task.execute();
	}
}
