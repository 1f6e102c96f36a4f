/*
 * Runs a settings screen that loads notification, agreement and account choices from
 * SharedConfigurations into switches, writes them back, and hands them to a
 * RegisterDeviceTokenTask when the user leaves with Done or Back. Account state comes from an
 * AccountManager and purchase state from a PurchaseManager. Both are built with this activity, are
 * told about each lifecycle step, and report back through the LoginDialogListener and
 * PurchaseListener callbacks implemented here. Those callbacks may arrive off the UI thread, so
 * each one moves to it before touching views. Intent extras decide whether the upload button
 * appears and which account an upload must match. While touchEnabled is false, every dispatch
 * override swallows input and a wait indicator is shown.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import jp.ne.cytemex.ibispaintx.app.account.AccountManager;
import jp.ne.cytemex.ibispaintx.app.account.LoginDialogListener;
import jp.ne.cytemex.ibispaintx.app.advertisement.AdBannerHolderView;
import jp.ne.cytemex.ibispaintx.app.advertisement.AdPublisher;
import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;
import jp.ne.cytemex.ibispaintx.app.configuration.a.YesNo;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.network.BrowserActivity;
import jp.ne.cytemex.ibispaintx.app.purchase.PaymentItem;
import jp.ne.cytemex.ibispaintx.app.purchase.PurchaseActivity;
import jp.ne.cytemex.ibispaintx.app.purchase.PurchaseListener;
import jp.ne.cytemex.ibispaintx.app.purchase.PurchaseManager;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.paintx.app.R;

/**
 * 設定アクティビティ
 */
public class ConfigurationActivity extends Activity implements LoginDialogListener, PurchaseListener {

	// ■フィールド
	// UI
	/** レイアウト */
	private RelativeLayout wrapperLayout = null;
	/**
	 * updateAdvertisement rewrites this view's RelativeLayout rules: it sits above the ad banner,
	 * or it reaches the parent's bottom once ads are removed.
	 */
	private ScrollView scrollView = null;
	/** ibis アカウント */
	private RadioGroup ibisAccountGroup = null;
	/**
	 * Shows either the signed-in account's display name or a placeholder string; see
	 * updateAccountView.
	 */
	private Button ibisAccountButton = null;
	/**
	 * Made INVISIBLE rather than GONE when there are no credentials, so the row keeps its width.
	 */
	private ImageButton ibisAccountDeleteButton = null;
	/**
	 * Shown only when the current service reports an expired or refreshable token; otherwise GONE.
	 */
	private TextView ibisAccountTokenExpiredText = null;
	private TextView ibisAccountDescriptionText = null;
	/** 他のアカウント */
	private Switch secondaryAccountSwitch = null;
	/**
	 * These four views always change visibility together, through animateSecondaryAccountShow and
	 * animateSecondaryAccountHide.
	 */
	Button secondaryAccountButton = null;
	ImageButton secondaryAccountDeleteButton = null;
	TextView secondaryAccountExpiredText = null;
	TextView secondaryAccountDescriptionText = null;
	/** プッシュ通知 */
	private Switch publishOnTwitterSwitch = null;
	private Switch publishNotifySwitch = null;
	private Switch artLikeSwitch = null;
	private Switch commentSwitch = null;
	private Switch artistCommentSwitch = null;
	private Switch systemNewsSwitch = null;
	/** 利用規約 */
	private TextView agreementText = null;
	/**
	 * Its checked state is read directly by validateUpload, so an upload can't pass validation
	 * while it is off.
	 */
	private Switch agreeAgreementSwitch = null;
	/** 仕上がり作品の投稿 */
	private TextView aboutUploadText = null;
	private Button uploadButton = null;
	/** 広告関連 */
	private Button removeAdvertisementButton = null;
	/**
	 * Shown in place of removeAdvertisementButton once the remove-advertisements item counts as
	 * purchased.
	 */
	private TextView removeAdvertisementPurchasedText = null;
	private TextView restoreText = null;
	/** 広告枠 */
	private AdBannerHolderView advertisementView = null;
	/** 待機インジケーター */
	private LinearLayout waitIndicatorContainer = null;
	/** アプリ内課金 */
	PurchaseManager purchaseManager = new PurchaseManager(this);
	/** タッチの有効・無効状態 */
	private boolean touchEnabled = true;
	/** アカウント管理 */
	AccountManager accountManager = new AccountManager(this, this);
	/**
	 * Null unless the intent carries ART_UPLOAD_ACCOUNT_TYPE with a value other than -1.
	 */
	private SnsService uploadAccountType = null;
	/**
	 * These three come from intent extras and may be null; onClickUploadButton passes them to
	 * AccountManager.isAccountMatching.
	 */
	private String uploadAccountId = null;
	private String uploadAccountName = null;
	private String uploadUrl = null;
	// 値
	/** 復元したアイテムの個数 */
	int restoreCount = 0;

	// ■通常メソッド
	// 通常メソッド［オーバーライド］
	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		// Leaves a Crashlytics breadcrumb; each lifecycle method below does the same, so crash
		// reports show the call order.
		Crashlytics.log("ConfigurationActivity.onCreate");
		ApplicationUtil.onActivityCreate(this, savedInstanceState);
	    setContentView(R.layout.activity_configuration);

		// Billing is attached and its state loaded before any view code, because updateAddOnViews
		// and updateAdvertisement later in this method query purchaseManager.isPurchased.
		purchaseManager.attachActivity(this);
		purchaseManager.setUpBilling(savedInstanceState);
		purchaseManager.loadPurchaseState();

	    wrapperLayout = (RelativeLayout)findViewById(R.id.configuration_wrapper);
	    // The listener holds this activity and runs on every later layout change of the root
	    // layout.
	    wrapperLayout.addOnLayoutChangeListener(new LayoutChangeListener(this));
	    accountManager.setDialogSize(wrapperLayout.getWidth(), wrapperLayout.getHeight());
	    scrollView = (ScrollView)findViewById(R.id.configuration_scroll_view);
	    
	    // iBISアカウント
	    ibisAccountGroup = (RadioGroup)findViewById(R.id.configuration_ibis_account_group);
		ibisAccountButton = (Button)findViewById(R.id.configuration_ibis_account_button);
		this.ibisAccountDeleteButton = (ImageButton)findViewById(R.id.configuration_ibis_account_delete_button);
		this.ibisAccountTokenExpiredText = (TextView)findViewById(R.id.configuration_ibis_account_token_expired_text_view);
		ibisAccountDescriptionText = (TextView)findViewById(R.id.configuration_ibis_account_description_text_view);
		
		// The "###HOST###" placeholder in the resource string is replaced with the service host
		// name before the text is shown.
		String text = getString(R.string.configuration_account_description).replace("###HOST###", ApplicationUtil.getServiceHostName());
		ibisAccountDescriptionText.setText(text);
	    
	    // hxbhzfアカウント欄
	    secondaryAccountSwitch = (Switch)findViewById(R.id.configuration_select_symerel_account_switch);
	    // setChecked calls made later by updateSecondaryAccountView also reach this listener when
	    // the state changes.
	    secondaryAccountSwitch.setOnCheckedChangeListener(new SettingCheckedChangeListener(this));
	    secondaryAccountButton = (Button)findViewById(R.id.configuration_symerel_account_button);
	    secondaryAccountDeleteButton = (ImageButton)findViewById(R.id.configuration_symerel_account_delete_button);
	    secondaryAccountExpiredText = (TextView)findViewById(R.id.configuration_symerel_account_token_expired_text_view);
	    secondaryAccountDescriptionText = (TextView)findViewById(R.id.configuration_symerel_account_description_text_view);
	    
	    
	    // プッシュ通知設定
	    publishOnTwitterSwitch = (Switch)findViewById(R.id.configuration_notify_publish_on_twitter_switch);
	    publishNotifySwitch = (Switch)findViewById(R.id.configuration_notify_publish_switch);
	    artLikeSwitch = (Switch)findViewById(R.id.configuration_notify_art_like_switch);
	    commentSwitch = (Switch)findViewById(R.id.configuration_notify_comment_switch);
	    artistCommentSwitch = (Switch)findViewById(R.id.configuration_notify_art_artist_comment_switch);
	    systemNewsSwitch = (Switch)findViewById(R.id.configuration_notify_system_news_switch);
        
        // 利用規約
	    agreementText = (TextView)findViewById(R.id.configuration_agreement_text_view);
	    // The local SpannableString has the same name as the field, so the field must be reached
	    // through this.
	    SpannableString agreementText = new SpannableString(this.agreementText.getText());
	    // A single span from 0 to length makes the whole text one tap target.
	    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
	    agreementText.setSpan(new AgreementLinkSpan(this), 0, agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    this.agreementText.setText(agreementText);
	    // LinkMovementMethod routes taps on the TextView to its clickable spans; without it the
	    // span would never receive the click.
	    this.agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		agreeAgreementSwitch = (Switch)findViewById(R.id.configuration_agree_agreement_switch);

		// 仕上がり作品の投稿
	    aboutUploadText = (TextView)findViewById(R.id.configuration_about_upload_text_view);
	    SpannableString aboutUploadText = new SpannableString(this.aboutUploadText.getText());
	    // Same pattern as the agreement text: the whole string becomes one span that holds this
	    // activity.
	    aboutUploadText.setSpan(new ConfigurationAboutUploadSpan(this), 0, aboutUploadText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    this.aboutUploadText.setText(aboutUploadText);
	    this.aboutUploadText.setMovementMethod(LinkMovementMethod.getInstance());
	    uploadButton = (Button)findViewById(R.id.configuration_upload_button);
	    
	    // 広告関連
	    removeAdvertisementButton = (Button)findViewById(R.id.configuration_addon_remove_advertisement_button);
	    removeAdvertisementPurchasedText = (TextView)findViewById(R.id.configuration_addon_remove_advertisement_purchased_text_view);
	    restoreText = (TextView)findViewById(R.id.configuration_addon_restore_text_view);
	    SpannableString restoreText = new SpannableString(this.restoreText.getText());
        // Same whole-text span setup, this time for the restore-purchases link.
        restoreText.setSpan(new ConfigurationResetSpan(this), 0, restoreText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    this.restoreText.setText(restoreText);
	    this.restoreText.setMovementMethod(LinkMovementMethod.getInstance());

		advertisementView = (AdBannerHolderView)findViewById(R.id.configuration_advertisement);
	    
	    // 待機インジケーター
		waitIndicatorContainer = (LinearLayout)findViewById(R.id.configuration_wait_indicator_container);
		
		Intent intent = getIntent();
		// The button stays visible only when the caller passes SHOW_UPLOAD_BUTTON=true; a missing
		// extra defaults to false and the button is removed with GONE.
		boolean showUploadButton = intent.getBooleanExtra("SHOW_UPLOAD_BUTTON", false);
		if (!showUploadButton) {
			uploadButton.setVisibility(View.GONE);
		}
		// -1 means the extra is absent. For example, a caller that passes 1 gets
		// SnsService.fromIndex(1), and one that passes nothing leaves uploadAccountType null.
		int v = intent.getIntExtra("ART_UPLOAD_ACCOUNT_TYPE", -1);
		if (v != -1) {
			uploadAccountType = SnsService.fromIndex(v);
		}
		uploadAccountId = intent.getStringExtra("ART_UPLOAD_ACCOUNT_ID");
		uploadAccountName = intent.getStringExtra("ART_UPLOAD_ACCOUNT_NAME");
		uploadUrl = intent.getStringExtra("ART_URL");
		// Read here but acted on only after loadSettings, because validateUpload inspects the
		// agreement switch.
		boolean requestValidation = intent.getBooleanExtra("REQUEST_VALIDATION", false);
	    
		accountManager.enableAccessTokenLogging(savedInstanceState);
		// loadSettings must run before validateUpload. Otherwise the agreement switch would still
		// show its layout default rather than the saved YesNo value.
		loadSettings();
		updateAccountView();
		// false applies visibility directly, with no fade, for the first draw.
		updateSecondaryAccountView(false);
		updateAddOnViews();
		// The result is ignored. When validation fails, the only effect is the dialog that
		// validateUpload shows.
		if (requestValidation) {
		    validateUpload();
		}
		
		// The banner gets this activity before createBanner; onDestroy undoes this with
		// setActivity(null).
		advertisementView.setActivity(this);
		advertisementView.createBanner(savedInstanceState);
		
		// Runs after createBanner so the banner exists when its publisher is set and it is
		// resumed.
		updateAdvertisement();
	}

	/**
	 * 設定をロードします。
	 */
	private void loadSettings() {
		// Account settings load before the shared notice flags; saveSettings writes them in the
		// same order.
		accountManager.loadConfiguration();
		// 共通設定
		SharedConfigurations sharedConfigurations = SharedConfigurations.getInstance();
		publishOnTwitterSwitch.setChecked(sharedConfigurations.getNoticePublishOnTwitter());
		publishNotifySwitch.setChecked(sharedConfigurations.getNoticePublish());
		artLikeSwitch.setChecked(sharedConfigurations.getNoticeArtLike());
		commentSwitch.setChecked(sharedConfigurations.getNoticeComment());
        artistCommentSwitch.setChecked(sharedConfigurations.getNoticeArtArtistComment());
        systemNewsSwitch.setChecked(sharedConfigurations.getNoticeSystemNews());
        
        // 利用規約の同意
        agreeAgreementSwitch.setChecked(sharedConfigurations.getWebSiteAgreement() == YesNo.Yes);
	}
	
	/**
	 * 設定を保存します。
	 */
	private void saveSettings() {
		// アカウント設定
		accountManager.saveConfiguration();

        // 共通設定
		SharedConfigurations sharedConfigurations = SharedConfigurations.getInstance();
        // Copies each switch back into SharedConfigurations. Together with the agreement below,
        // this mirrors loadSettings field for field.
        sharedConfigurations.setNoticePublishOnTwitter(publishOnTwitterSwitch.isChecked());
        sharedConfigurations.setNoticePublish(publishNotifySwitch.isChecked());
        sharedConfigurations.setNoticeArtLike(artLikeSwitch.isChecked());
        sharedConfigurations.setNoticeComment(commentSwitch.isChecked());
        sharedConfigurations.setNoticeArtArtistComment(artistCommentSwitch.isChecked());
        sharedConfigurations.setNoticeSystemNews(systemNewsSwitch.isChecked());
        
        // 利用規約の同意
        sharedConfigurations.setWebSiteAgreement(agreeAgreementSwitch.isChecked() ? YesNo.Yes : YesNo.No);

        // save() comes last so that all seven values are set on the instance before it runs.
        sharedConfigurations.save();
	}

	/**
	 * アカウント表示を更新します。
	 */
	final void updateAccountView() {
        // Only Twitter and Facebook are handled; any other service type leaves every account view
        // as it was.
        SnsService snsService = accountManager.getServiceType();
        if (snsService == SnsService.Twitter) {
            // Keeps the radio group in step with the stored service type, including when the type
            // was changed by onClickIbisAccountTwitterButton.
            ibisAccountGroup.check(R.id.configuration_ibis_account_twitter_button);
            if (accountManager.hasTwitterCredentials()) {
                // The label is built from both the profile name and the screen name by
                // ApplicationUtil.
                ibisAccountButton.setText(ApplicationUtil.getTwitterAccountDisplayName(accountManager.getTwitterProfileName(), accountManager.getTwitterScreenName()));
				ibisAccountDeleteButton.setVisibility(View.VISIBLE);
				// For Twitter the expiry notice depends on isAccountRefreshable, whereas the
				// Facebook branch uses isFacebookTokenExpired.
				if (accountManager.isAccountRefreshable()) {
					// 期限切れなのでアカウント更新が必要です。
					ibisAccountTokenExpiredText.setVisibility(View.VISIBLE);
				} else {
					ibisAccountTokenExpiredText.setVisibility(View.GONE);
				}
            } else {
            	ibisAccountButton.setText(R.string.configuration_twitter_account);
				// INVISIBLE keeps the delete button's space, while the expiry text is collapsed
				// with GONE.
				ibisAccountDeleteButton.setVisibility(View.INVISIBLE);
				ibisAccountTokenExpiredText.setVisibility(View.GONE);
			}
        } else if (snsService == SnsService.Facebook) {
            ibisAccountGroup.check(R.id.configuration_ibis_account_facebook_button);
            if (accountManager.hasFacebookCredentials()) {
                ibisAccountButton.setText(accountManager.getFacebookUserName());
                ibisAccountDeleteButton.setVisibility(View.VISIBLE);
				if (accountManager.isFacebookTokenExpired()) {
					// 期限切れなのでアカウント更新が必要です。
					ibisAccountTokenExpiredText.setVisibility(View.VISIBLE);
				} else {
					ibisAccountTokenExpiredText.setVisibility(View.GONE);
				}
            } else {
				ibisAccountButton.setText(R.string.configuration_facebook_account);
				ibisAccountDeleteButton.setVisibility(View.INVISIBLE);
				ibisAccountTokenExpiredText.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Static package-level entry point, so classes that hold only this activity reference can
	 * reach the private instance method.
	 */
	static void updateSecondaryAccountView(ConfigurationActivity activity, boolean animation) {
		activity.updateSecondaryAccountView(animation);
	}

	/**
	 * hxbhzfアカウント表示を更新します。
	 * @param animation アニメーションの有無
	 */
	private void updateSecondaryAccountView(boolean animation) {
	    // The switch always follows accountManager.isShareEnabled, which keeps the switch and the
	    // stored share flag from drifting apart.
	    boolean secondaryEnabled = accountManager.isShareEnabled();
	    secondaryAccountSwitch.setChecked(secondaryEnabled);
	    // The animated path only fades the views. The button text is refreshed only in the
	    // non-animated branch, so a call with animation=true leaves the label as it was.
	    if (animation) {
	        if (secondaryEnabled) {
	           animateSecondaryAccountShow(true);
	        } else {
	            animateSecondaryAccountHide(true);
	        }
	    } else {
	        if (secondaryEnabled) {
	            animateSecondaryAccountShow(false);
				if (accountManager.hasYoutubeCredentials()) {
		            // With YouTube credentials the button shows the account id; without them it
		            // shows the placeholder string.
		            secondaryAccountButton.setText(accountManager.getYoutubeAccountId());
				} else {
					secondaryAccountButton.setText(R.string.configuration_symerel_account);
				}
	        } else {
	            animateSecondaryAccountHide(false);
	        }
	    }
	}

	// 通常メソッド［オーバーライド ライフサイクル］
	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

		Crashlytics.log("ConfigurationActivity.onStart");
		// Each lifecycle step is forwarded to the account manager, the purchase manager and the
		// banner in the same order; onStop and onPause mirror this.
		accountManager.onStart();
		purchaseManager.onStartPurchase();

		advertisementView.startBanner();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		Crashlytics.log("ConfigurationActivity.onRestart");
        accountManager.onRestart();
        // A restart is passed to the purchase manager as a resume, separate from the refresh done
        // in onResume.
        purchaseManager.onResumePurchase();
        advertisementView.restartBanner();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Crashlytics.log("ConfigurationActivity.onResume");
        accountManager.onResume();
        // Purchases are refreshed and the add-on views redrawn on every resume. This is how a
        // purchase made in PurchaseActivity, opened by showPurchase, shows up on return.
        purchaseManager.refreshPurchases();

        advertisementView.resumeBanner();
        updateAdvertisement();
        updateAddOnViews();
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		Crashlytics.log("ConfigurationActivity.onPause");
        accountManager.onPause();
        purchaseManager.onPausePurchase();
        advertisementView.pauseBanner();
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();

		Crashlytics.log("ConfigurationActivity.onStop");
        accountManager.onStop();
        purchaseManager.onStopPurchase();

        advertisementView.stopBanner();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Crashlytics.log("ConfigurationActivity.onDestroy");
        accountManager.onDestroy();
        // Billing is disposed before the activity is detached from the purchase manager, the
        // reverse of the attach-then-setup order in onCreate.
        purchaseManager.disposeBilling();
        purchaseManager.detachActivity(this);

       	// Guarded because onDestroy can run for an instance whose onCreate did not reach the
       	// findViewById for the banner.
       	if (advertisementView != null) {
	    	advertisementView.destroyBanner();
	    	advertisementView.setActivity(null);
        }
	}

	// 通常メソッド［オーバーライド その他］
	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// 直接戻るボタンを押下したときの設定保存
		saveSettings();
		// super.onBackPressed is not called, so Back does not finish the activity here. It saves,
		// then submits with a null follow-up intent.
		submitSettings(null);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onTrimMemory(int)
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

    	// Only levels below TRIM_MEMORY_UI_HIDDEN are logged, meaning the running-state levels 5,
    	// 10 and 15, while the UI is still in use.
    	if (level < TRIM_MEMORY_UI_HIDDEN) {
    		Crashlytics.log("ConfigurationActivity.onTrimMemory: " + level);
    	}
	}

	/**
	 * 設定を送信します。
	 * @param intent 送信後のインテント
	 */
	private void submitSettings(Intent intent) {
        // Reads from SharedConfigurations, not from the switches, so saveSettings must run first.
        // Both onClickDoneButton and onClickUploadButton do so.
        RegisterDeviceTokenTask task =  new RegisterDeviceTokenTask();
        SharedConfigurations sharedConfigurations = SharedConfigurations.getInstance();
        task.setTerminalId(sharedConfigurations.getDeviceUUID());
        task.setDeviceToken(sharedConfigurations.getPushDeviceToken());
        task.setPushOnPublish(sharedConfigurations.getNoticePublish());
        task.setPushOnArtLike(sharedConfigurations.getNoticeArtLike());
        task.setPushOnComment(sharedConfigurations.getNoticeComment());
        task.setPushOnArtArtistComment(sharedConfigurations.getNoticeArtArtistComment());
        task.setPushOnSystemNews(sharedConfigurations.getNoticeSystemNews());
        // The language goes with the notice flags so the server can localise the pushes.
        task.setLanguage(ApplicationUtil.getLanguage());
        // The follow-up intent is null for a plain exit and carries REQUEST_UPLOAD=true when the
        // upload button started the submit.
        task.setListener(new ConfigurationRegisterCallback(this, intent));
        task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The account manager gets the first chance at the result and the purchase manager the
		// second. Only results neither claims reach the superclass.
		if (accountManager.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		if (purchaseManager.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Crashlytics.log("ConfigurationActivity.onRestoreInstanceState");
        ApplicationUtil.onActivityRestoreInstanceState(this, savedInstanceState);

		// Purchase state is restored here rather than in onCreate. This runs after onStart, so the
		// manager first sees a fresh state from setUpBilling.
		purchaseManager.onCreateState(savedInstanceState);
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Crashlytics.log("ConfigurationActivity.onSaveInstanceState");
		ApplicationUtil.onActivitySaveInstanceState(this, outState);

        // Both managers add their own state to the same Bundle after the ApplicationUtil entries.
        accountManager.saveSessionState(outState);
		purchaseManager.onSaveState(outState);
	}

	// XMLレイアウトと紐づくメソッド
	/**
	 * 完了ボタンを押下したときの処理
	 * @param v 完了ボタン
	 */
	public void onClickDoneButton(View v) {
		// Same save-then-submit sequence as the Back key.
		saveSettings();
		submitSettings(null);
	}

	/**
	 * Twitterアカウントを選択します。
	 * @param v
	 */
	public void onClickIbisAccountTwitterButton(View v) {
		// The stored service type changes first, so updateAccountView draws the newly chosen
		// service.
		accountManager.setServiceType(SnsService.Twitter);
        updateAccountView();
	}
	
	/**
	 * Facebookアカウントを選択します。
	 * @param v
	 */
	public void onClickIbisAccountFacebookButton(View v) {
		accountManager.setServiceType(SnsService.Facebook);
        updateAccountView();
	}
	
	/**
	 * ibisアカウントを設定します。
	 * @param v
	 */
	public void onClickIbisAccountButton(View v) {
        SnsService snsService = accountManager.getServiceType();
		// Below API level 16 no login is attempted; an error dialog names the chosen service. A
		// service other than Twitter or Facebook does nothing at any API level.
		if (Build.VERSION.SDK_INT < 16) {
			if (snsService == SnsService.Twitter) {
				showApiLevelError(R.string.twitter);
			} else if (snsService == SnsService.Facebook) {
				showApiLevelError(R.string.facebook);
			}
		} else {
			if (snsService == SnsService.Twitter) {
				accountManager.showTwitterLogin();
			} else if (snsService == SnsService.Facebook) {
				// Existing Facebook credentials trigger a Yes/No confirmation before a new login
				// replaces them; with no credentials the login starts straight away.
				if (accountManager.hasFacebookCredentials()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(StringResource.getInstance().getText("Confirm"));
					builder.setMessage(R.string.configuration_facebook_confirm_change_account);
					builder.setNegativeButton(StringResource.getInstance().getText("No"), new ConfigurationIgnoreClickListener(this));
					builder.setPositiveButton(StringResource.getInstance().getText("Yes"), new ChangeFacebookAccountClickListener(this));
					builder.show(); 
				} else {
					accountManager.startFacebookLogin();
				}
			}
		}
	}

    /**
     * API 16未満の場合のエラーダイアログを表示します。
     * @param resourceId 対象のサービス名のStringリソースのID
     */
	private void showApiLevelError(int resourceId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringResource.getInstance().getText("Error"));
		// "###TYPE###" in the message is replaced with the service's display name, for example the
		// twitter string when called for Twitter.
		builder.setMessage(getString(R.string.account_error_api_level).replace("###TYPE###", getString(resourceId)));
		builder.setNeutralButton(R.string.ok, new ConfigurationNoopClickListener(this));
		builder.show(); 
	}

	/**
	 * ibisアカウントをクリアします。
	 * @param v
	 */
	public void onClickIbisAccountDeleteButton(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.configuration_clear_information_title);
		// A service other than Twitter or Facebook returns before show(), so no dialog appears.
		SnsService snsService = accountManager.getServiceType();
		String snsServiceName;
		if (snsService == SnsService.Twitter) {
			snsServiceName = getString(R.string.twitter);
		} else if (snsService == SnsService.Facebook) {
			snsServiceName = getString(R.string.facebook);
		} else {
			return;
		}
		// "###SERVICE###" becomes the service name; the OK listener receives the service so it
		// knows which account to log out.
		builder.setMessage(getString(R.string.configuration_clear_information_message).replace("###SERVICE###", snsServiceName));
		builder.setNegativeButton(R.string.cancel, new DialogDismissListener(this));
		builder.setPositiveButton(R.string.ok, new SocialLogoutDialogListener(this, snsService));
		builder.show();			
	}

	/**
	 * Youtubeアカウントを選択します。
	 * @param v
	 */
	public void onClickhxbhzfAccountButton(View v) {
		// Same API level 16 gate as the primary account button.
		if (Build.VERSION.SDK_INT < 16) {
			showApiLevelError(R.string.youtube);
		} else {
			accountManager.startYoutubeAuthorization();
		}
	}

	/**
	 * Youtubeアカウントをクリアします。
	 * @param v
	 */
	public void onClickhxbhzfAccountDeleteButton(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.configuration_clear_information_title);
		// Same clear-confirmation text as the primary account, with the youtube string in place of
		// "###SERVICE###".
		builder.setMessage(getString(R.string.configuration_clear_information_message).replace("###SERVICE###", getString(R.string.youtube)));
		builder.setNegativeButton(R.string.cancel, new NeutralDialogListener(this));
		builder.setPositiveButton(R.string.ok, new YoutubeLogoutDialogListener(this));
		builder.show();			
	}

	/**
	 * 投稿ボタンを押下したときの処理
	 * @param v 投稿ボタン
	 */
	public void onClickUploadButton(View v) {
		// Saves first so that the later submitSettings call reads the values now on screen.
		saveSettings();
		if (validateUpload()) {
			// Even after validation passes, the signed-in account must match the one passed in by
			// the caller's extras. Otherwise an error dialog names the expected account.
			if (AccountManager.isAccountMatching(uploadAccountType, uploadAccountId, uploadAccountName, uploadUrl)) {
				Intent intent = new Intent();
				intent.putExtra("REQUEST_UPLOAD", true);
				submitSettings(intent);
			} else {
				// 別のアカウントでログインしないと投稿設定が出来ません。
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(StringResource.getInstance().getText("Error"));
				builder.setMessage(getString(R.string.uploading_validation_error_other_account).replace("###ACCOUNT###", uploadAccountName));
				builder.setNeutralButton(R.string.ok, new CancelDialogListener(this));
				builder.show();
			}
		}
	}

	/**
	 * 広告削除ボタンを押下したときの処理
	 * @param v 広告削除ボタン
	 */
	public void onClickAddOnRemoveAdButton(View v) {
		// Opens the purchase screen for the remove-advertisements item; the result shows up
		// through onResume.
		showPurchase(PaymentItem.REMOVE_ADVERTISEMENTS);
	}

	/**
	 * 仕上がり作品の投稿設定が正しいかどうかを検証します。
	 * @return 正しい場合はtrue
	 */
	private boolean validateUpload() {
		// Below API level 16 uploads are refused with an information dialog, and no account checks
		// run.
		if (Build.VERSION.SDK_INT < 16) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringResource.getInstance().getText("Information"));
			builder.setMessage(R.string.art_property_upload_error_api_level);
			builder.setNeutralButton(R.string.ok, new ConfirmDialogListener(this));
			builder.show();

			return false;
		} else {
			// Each problem is appended instead of returning early, so one dialog lists them all.
			// For example, Twitter without credentials plus an unchecked agreement switch yields
			// two messages.
			StringBuffer sb = new StringBuffer();
			SnsService snsService = accountManager.getServiceType();
			if (snsService == SnsService.Twitter) {
				if (!accountManager.hasTwitterCredentials()) {
					// アカウントが設定されていません。
					sb.append(getString(R.string.uploading_validation_error_account).replace("###ACCOUNT###", getString(R.string.twitter)));
				} else if (accountManager.isAccountRefreshable()) {
					// 期限切れなのでアカウント更新が必要です。
					sb.append(getString(R.string.uploading_validation_error_account_expired).replace("###ACCOUNT###", getString(R.string.twitter)));
				}
			} else if (snsService == SnsService.Facebook) {
				if (!accountManager.hasFacebookCredentials()) {
					// アカウントが設定されていません。
					sb.append(getString(R.string.uploading_validation_error_account).replace("###ACCOUNT###", getString(R.string.facebook)));
				} else if (accountManager.isFacebookTokenExpired()) {
					// 期限切れなのでアカウント更新が必要です。
					sb.append(getString(R.string.uploading_validation_error_account_expired).replace("###ACCOUNT###", getString(R.string.facebook)));
				}
			} else {
				// A service type that is neither Twitter nor Facebook fails validation silently,
				// with no dialog.
				return false;
			}
			// The secondary account is checked only when sharing is enabled; with sharing off,
			// missing YouTube credentials don't matter.
			if (accountManager.isShareEnabled()) {
				if (!accountManager.hasYoutubeCredentials()) {
					// アカウントが設定されていません。
					sb.append(getString(R.string.uploading_validation_error_account).replace("###ACCOUNT###", getString(R.string.symerel)));
				} else if (accountManager.isYoutubeTokenExpired()) {
					// 期限切れなのでアカウント更新が必要です。
					sb.append(getString(R.string.uploading_validation_error_account_expired).replace("###ACCOUNT###", getString(R.string.symerel)));
				}
			}
			if (!agreeAgreementSwitch.isChecked()) {
				sb.append(getString(R.string.uploading_validation_error_agreement));
			}
			// Any appended text counts as failure; true is returned only when the buffer is empty.
			if (sb.length() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(StringResource.getInstance().getText("Error"));
				builder.setMessage(sb);
				builder.setNeutralButton(R.string.ok, new OkDialogListener(this));
				builder.show();
				return false;
			} else {
				return true;
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#dispatchGenericMotionEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		// Returning true marks the event as consumed, so no view receives it while touch is
		// disabled. The five overrides below follow the same rule.
		if (!touchEnabled) {
			return true;
		}
		return super.dispatchGenericMotionEvent(ev);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events are swallowed too, including Back, so onBackPressed cannot save or submit
		// while the wait indicator is up.
		if (!touchEnabled) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#dispatchKeyShortcutEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		if (!touchEnabled) {
			return true;
		}
		return super.dispatchKeyShortcutEvent(event);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#dispatchPopulateAccessibilityEvent(android.view.accessibility.AccessibilityEvent)
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		// Accessibility population is also blocked while disabled, so no view adds its content to
		// the event.
		if (!touchEnabled) {
			return true;
		}
		return super.dispatchPopulateAccessibilityEvent(event);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!touchEnabled) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#dispatchTrackballEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		if (!touchEnabled) {
			return true;
		}
		return super.dispatchTrackballEvent(ev);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();

		// The exit slides downward, the reverse of the slide_from_bottom entry used by openUrl and
		// showPurchase.
		overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_slide_to_bottom);
	}

	// 通常メソッド(その他)
	/**
	 * hxbhzfアカウント欄を表示します。
	 * @param enableAnimation アニメーションの有無
	 */
	private void animateSecondaryAccountShow(boolean enableAnimation) {
		if (enableAnimation) {
	        // All four fades share the duration from the resources, so they start and end
	        // together.
	        final int duration = getResources().getInteger(R.integer.default_animation_duration);
	        AlphaAnimation a0;
	        a0 = new AlphaAnimation(0.0f, 1.0f);
	        a0.setDuration(duration);
	        // This path does not set VISIBLE on the animated views itself; each animation gets a
	        // listener object that holds this activity.
	        a0.setAnimationListener(new ShowSecondaryButtonAnimationListener(this));
	        secondaryAccountButton.startAnimation(a0);
	        // The delete button fades in only when YouTube credentials exist; otherwise it is made
	        // INVISIBLE at once and keeps its space.
	        if (accountManager.hasYoutubeCredentials()) {
		        AlphaAnimation a1;
		        a1 = new AlphaAnimation(0.0f, 1.0f);
		        a1.setDuration(duration);
		        a1.setAnimationListener(new ShowSecondaryDeleteAnimationListener(this));
		        secondaryAccountDeleteButton.startAnimation(a1);
	        } else {
	        	secondaryAccountDeleteButton.setVisibility(View.INVISIBLE);
	        }
            // The expiry notice fades in only for an expired YouTube token; otherwise it is
            // collapsed with GONE.
            if (accountManager.isYoutubeTokenExpired()) {
                AlphaAnimation a2;
                a2 = new AlphaAnimation(0.0f, 1.0f);
                a2.setDuration(duration);
                a2.setAnimationListener(new ShowSecondaryExpiredAnimationListener(this));
                secondaryAccountExpiredText.startAnimation(a2);
            } else {
            	secondaryAccountExpiredText.setVisibility(View.GONE);
            }
	        AlphaAnimation a3;
	        a3 = new AlphaAnimation(0.0f, 1.0f);
	        a3.setDuration(duration);
	        a3.setAnimationListener(new ShowSecondaryDescriptionAnimationListener(this));
	        secondaryAccountDescriptionText.startAnimation(a3);
		} else {
			// Non-animated path: the same rules as above, applied straight to visibility.
			secondaryAccountButton.setVisibility(View.VISIBLE);
            if (accountManager.hasYoutubeCredentials()) {
				secondaryAccountDeleteButton.setVisibility(View.VISIBLE);
 			} else {
            	secondaryAccountDeleteButton.setVisibility(View.INVISIBLE);
 			}
            if (accountManager.isYoutubeTokenExpired()) {
            	secondaryAccountExpiredText.setVisibility(View.VISIBLE);
 			} else {
            	secondaryAccountExpiredText.setVisibility(View.GONE);
 			}
			secondaryAccountDescriptionText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * hxbhzfアカウント欄を非表示にします。
	 * @param enableAnimation アニメーションの有無
	 */
	private void animateSecondaryAccountHide(boolean enableAnimation) {
		if (enableAnimation) {
	        final int duration = getResources().getInteger(R.integer.default_animation_duration);
			AlphaAnimation a0;
	        // The reverse fade, from alpha 1 to 0, with matching Hide listeners for each view.
	        a0 = new AlphaAnimation(1.0f, 0.0f);
	        a0.setDuration(duration);
	        a0.setAnimationListener(new HideSecondaryButtonAnimationListener(this));
	        secondaryAccountButton.startAnimation(a0);
            if (accountManager.hasYoutubeCredentials()) {
	        	AlphaAnimation a1;
	        	a1 = new AlphaAnimation(1.0f, 0.0f);
	        	a1.setDuration(duration);
	        	a1.setAnimationListener(new HideSecondaryDeleteAnimationListener(this));
	        	secondaryAccountDeleteButton.startAnimation(a1);
            } else {
            	secondaryAccountDeleteButton.setVisibility(View.INVISIBLE);
            }
            if (accountManager.isYoutubeTokenExpired()) {
            	AlphaAnimation a2;
            	a2 = new AlphaAnimation(1.0f, 0.0f);
            	a2.setDuration(duration);
            	a2.setAnimationListener(new HideSecondaryExpiredAnimationListener(this));
            	secondaryAccountExpiredText.startAnimation(a2);
            } else {
            	secondaryAccountExpiredText.setVisibility(View.GONE);
            }
	        AlphaAnimation a3;
	        a3 = new AlphaAnimation(1.0f, 0.0f);
	        a3.setDuration(duration);
	        a3.setAnimationListener(new HideSecondaryDescriptionAnimationListener(this));
	        secondaryAccountDescriptionText.startAnimation(a3);
		} else {
			// Instant hide: the button, delete button and description stay INVISIBLE and keep
			// their layout space, while the expiry text collapses with GONE.
			secondaryAccountButton.setVisibility(View.INVISIBLE);
			secondaryAccountDeleteButton.setVisibility(View.INVISIBLE);
            secondaryAccountExpiredText.setVisibility(View.GONE);
			secondaryAccountDescriptionText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * アプリ内ブラウザーを開きます。
	 * @param url URL
	 */
	final void openUrl(String url) {
        Intent intent = new Intent(this, BrowserActivity.class);
      	// BrowserActivity receives the address under the "URL" extra.
      	intent.putExtra("URL", url);
        startActivity(intent);

        overridePendingTransition(R.anim.activity_slide_from_bottom, R.anim.activity_no_animation);
	}

	/**
	 * アプリ内課金画面を開きます。
	 * @param item 項目
	 */
    private void showPurchase(PaymentItem item) {
    	// A null item opens nothing.
    	if (item != null) {
	        Intent intent = new Intent(this, PurchaseActivity.class);
	      	// The item is passed as its code, not as the enum, under "PAYMENT_ITEM".
	      	intent.putExtra("PAYMENT_ITEM", item.getCode());
	        startActivity(intent);

	        overridePendingTransition(R.anim.activity_slide_from_bottom, R.anim.activity_no_animation);
    	}
    }

    /**
     * タッチ操作を有効にします。
     */
	final void enableTouch() {
		// Clears the input block used by the dispatch overrides and hides the wait indicator.
		touchEnabled = true;
		waitIndicatorContainer.setVisibility(View.GONE);
	}

	/**
	 * タッチ操作を無効にします。
	 */
	final void disableTouch() {
		// Sets the block and shows the indicator over the screen until enableTouch is called.
		touchEnabled = false;
		waitIndicatorContainer.setVisibility(View.VISIBLE);;
	}

	/**
	 * 購入状態に応じて画面にアドオンボタンを表示または非表示にします。
	 */
	private void updateAddOnViews() {
		// The purchased state of this one item switches between the buy button and the purchased
		// label; one is always GONE while the other is VISIBLE.
		if (purchaseManager.isPurchased(PaymentItem.REMOVE_ADVERTISEMENTS)) {
			removeAdvertisementButton.setVisibility(View.GONE);
			removeAdvertisementPurchasedText.setVisibility(View.VISIBLE);
		} else {
			removeAdvertisementButton.setVisibility(View.VISIBLE);
			removeAdvertisementPurchasedText.setVisibility(View.GONE);
		}
		// The restore link is offered only while the manager reports no purchased items at all.
		if (purchaseManager.hasPurchasedItems()) {
			restoreText.setVisibility(View.GONE);
		} else {
			restoreText.setVisibility(View.VISIBLE);;
		}
	}

	/**
	 * 広告枠を有効または無効にします。
	 */
	protected void updateAdvertisement() {
		// Guard for calls that arrive before onCreate has found these views.
		if (scrollView == null || advertisementView == null) {
			return;
		}
		
		// The ScrollView's own layout params are changed in place, so the rule changes take effect
		// on the next layout pass requested below.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
		if (purchaseManager.isPurchased(PaymentItem.REMOVE_ADVERTISEMENTS)) {
			// Layout is changed only when the visibility actually differs, so repeated calls from
			// onResume and the purchase callbacks don't re-request layout.
			if (advertisementView.getVisibility() != View.GONE) {
				advertisementView.setVisibility(View.GONE);
				advertisementView.setPublisher(AdPublisher.None);
				// A value of 0 removes the ABOVE anchor, and ALIGN_PARENT_BOTTOM lets the scroll
				// view extend to the bottom where the banner was.
				p.addRule(RelativeLayout.ABOVE, 0);
				p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				// The shared advertisement height becomes 0 once ads are removed; the branch below
				// restores the default.
				ApplicationUtil.setAdvertisementHeight(0);
		    	wrapperLayout.requestLayout();
		    	wrapperLayout.invalidate();
			}
		} else {
			if (advertisementView.getVisibility() != View.VISIBLE) {
				advertisementView.setVisibility(View.VISIBLE);
				// The reverse swap: the scroll view is anchored above the banner and its bottom
				// alignment is cleared with 0.
				p.addRule(RelativeLayout.ABOVE, R.id.configuration_advertisement);
				p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				ApplicationUtil.setDefaultAdvertisementHeight();
		    	wrapperLayout.requestLayout();
		    	wrapperLayout.invalidate();
			}
	    	// This runs on every call while ads are active, even when visibility did not change,
	    	// so onResume resumes the banner a second time here.
	    	advertisementView.setPublisher(AdBannerHolderView.getPrimaryPublisher());
		    advertisementView.resumeBanner();
		}
	}

	@Override
	public void onTwitterLoginStarted(String screenName) {
		// Callback pattern used by every login callback below: the runnable runs at once on the UI
		// thread, otherwise it is posted with runOnUiThread, because views may only be touched
		// there.
		Runnable runnable = new DisableTouchRunnable(this);
        if (!ApplicationUtil.isUIThread()) {
            runOnUiThread(runnable);
        } else {
    		runnable.run();
        }
	}

	/**
	 * Tweet callbacks need no UI change on this screen.
	 */
	@Override
	public void onTweetStarted(String accountId, String message, Bitmap image) {
	}

	@Override
	public void onTwitterLoginSucceeded(String screenName) {
		// On success, touch is restored and the account row redrawn together in one runnable, so
		// the new name shows as soon as input returns.
		Runnable runnable = new EnableTouchAndUpdateAccountViewRunnable(this);
        if (!ApplicationUtil.isUIThread()) {
            runOnUiThread(runnable);
        } else {
    		runnable.run();
        }
	}

	@Override
	public void onTwitterLoginFailed(String screenName) {
		// Failure and cancellation restore input without redrawing, because the stored account did
		// not change.
		Runnable runnable = new EnableTouchRunnable(this);
        if (!ApplicationUtil.isUIThread()) {
            runOnUiThread(runnable);
        } else {
    		runnable.run();
        }
	}

	@Override
	public void onTwitterLoginCancelled() {
		Runnable runnable = new EnableTouchRunnable(this);
        if (!ApplicationUtil.isUIThread()) {
            runOnUiThread(runnable);
        } else {
    		runnable.run();
        }
	}

	@Override
	public void onTweetSucceeded(String accountId, String message, Bitmap image) {
	}

	@Override
	public void onFacebookLoginStarted() {
		// Same thread rule as onTwitterLoginStarted.
		Runnable runnable = new DisableTouchRunnable(this);
        if (!ApplicationUtil.isUIThread()) {
            runOnUiThread(runnable);
        } else {
    		runnable.run();
        }
	}

	@Override
	public void onFacebookLoginSucceeded() {
		Runnable runnable = new EnableTouchAndUpdateAccountViewRunnable(this);
        if (!ApplicationUtil.isUIThread()) {
            runOnUiThread(runnable);
        } else {
    		runnable.run();
        }
	}

	@Override
	public void onTweetFailed(String accountId, String message, Bitmap image, String errorMessage) {
	}

	@Override
	public void onTweetCancelled(String accountId, String message, Bitmap image) {
	}

	@Override
	public void onFacebookLoginFailed() {
		// Facebook failure hands a different runnable, ConfigurationHideProgressRunnable, to the
		// same thread rule.
		Runnable runnable = new ConfigurationHideProgressRunnable(this);
        if (!ApplicationUtil.isUIThread()) {
            runOnUiThread(runnable);
        } else {
    		runnable.run();
        }
	}

	@Override
	public void onFacebookPostStarted(String link, String picture, String name, String description, String caption) {
	}

	@Override
	public void onFacebookLoginCancelled() {
		Runnable runnable = new ConfigurationHideLoadingRunnable(this);
        if (!ApplicationUtil.isUIThread()) {
            runOnUiThread(runnable);
        } else {
    		runnable.run();
        }
	}

	@Override
	public void onFacebookPostSucceeded(String link, String picture, String name, String description, String caption) {
	}

	@Override
	public void onYoutubeAuthorizationStarted() {
		// YouTube authorization follows the same thread rule, each stage with its own runnable
		// class.
		Runnable runnable = new ConfigurationShowProgressRunnable(this);
        if (!ApplicationUtil.isUIThread()) {
            runOnUiThread(runnable);
        } else {
    		runnable.run();
        }
	}

	@Override
	public void onYoutubeAuthorizationSucceeded() {
		Runnable runnable = new ConfigurationHideProgressResetRunnable(this);
        if (!ApplicationUtil.isUIThread()) {
            runOnUiThread(runnable);
        } else {
    		runnable.run();
        }
	}

	@Override
	public void onFacebookPostCancelled(String link, String picture, String name, String description, String caption) {
	}

	@Override
	public void onFacebookPostFailed(String link, String picture, String name, String description, String caption, String errorMessage) {
	}

	@Override
	public void onYoutubeAuthorizationFailed() {
		Runnable runnable = new ConfigurationHideDialogRunnable(this);
        if (!ApplicationUtil.isUIThread()) {
            runOnUiThread(runnable);
        } else {
    		runnable.run();
        }
	}

	@Override
	public void onYoutubeAuthorizationCancelled() {
		Runnable runnable = new ConfigurationHideSpinnerRunnable(this);
        if (!ApplicationUtil.isUIThread()) {
            runOnUiThread(runnable);
        } else {
    		runnable.run();
        }
	}

	@Override
	public void onPurchaseManagerNotifyAlreadyPurchasedPaymentItem(PaymentItem item) {
		// Only the remove-advertisements item changes the ad layout, but the add-on views are
		// redrawn for any item.
		if (item == PaymentItem.REMOVE_ADVERTISEMENTS) {
			updateAdvertisement();
		}
		updateAddOnViews();
	}

	@Override
	public void onPurchaseManagerSuccessPurchasePaymentItem(PaymentItem item) {
		if (item == PaymentItem.REMOVE_ADVERTISEMENTS) {
			updateAdvertisement();
		}
		updateAddOnViews();
	}

	@Override
	public void onPurchaseManagerFailPurchasePaymentItem(PaymentItem item, String message) {
	}

	@Override
	public void onPurchaseManagerCancelPurchasePaymentItem(PaymentItem item) {
	}

	@Override
	public void onPurchaseManagerRestorePaymentItem(PaymentItem item) {
		if (item == PaymentItem.REMOVE_ADVERTISEMENTS) {
			// restoreCount counts only remove-advertisements restores; other restored items leave
			// it unchanged.
			++restoreCount;
			updateAdvertisement();
		}
       	updateAddOnViews();
	}

	@Override
	public void onPurchaseManagerSuccessGetPaymentItemInformation(PaymentItem item, String price, String itemName, String priceCurrencyCode, String description) {
	}

	@Override
	public void onPurchaseManagerFailGetPaymentItemInformation(PaymentItem item, String message) {
	}

	@Override
	public void onPurchaseManagerFinishPurchase() {
	}

	@Override
	public void onPurchaseManagerFinishRestorePurchase() {
        // Input is unblocked before the dialog so the OK button can be tapped.
        enableTouch();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringResource.getInstance().getText("RestorePurchase_Finish_Title"));
        // Message1 is chosen when at least one remove-advertisements item came back in this
        // restore, Message2 when none did. For example, one restored item gives restoreCount=1 and
        // Message1.
        if (restoreCount > 0) {
        	builder.setMessage(StringResource.getInstance().getText("RestorePurchase_Finish_Message1"));
        } else {
        	builder.setMessage(StringResource.getInstance().getText("RestorePurchase_Finish_Message2"));
        }
        builder.setNeutralButton(R.string.ok, new ConfigurationCancelClickListener(this));
        builder.show();
        
        // Reset after the dialog is built so the next restore starts counting from 0.
        restoreCount = 0;
	}

	@Override
	public void onPurchaseManagerFinishRestorePurchaseWithError(String message) {
        enableTouch();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringResource.getInstance().getText("RestorePurchase_Error_Title"));
        // The "%ls" placeholder in the localized text is replaced with the manager's error
        // message.
        builder.setMessage(StringResource.getInstance().getText("RestorePurchase_Error_Message").replace("%ls", message));
        builder.setNeutralButton(R.string.ok, new ConfigurationDismissClickListener(this));
        builder.show(); 		
        
        restoreCount = 0;
	}

	@Override
	public void onPurchaseManagerCancelRestorePurchase() {
        enableTouch();

        // Cancelling also resets the counter, so a later restore doesn't see items counted from an
        // abandoned run.
        restoreCount = 0;
	}
}
