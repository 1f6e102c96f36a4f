/*
 * Keeps the login state for three account kinds (Twitter, Facebook and the youtube-named service)
 * in memory, and copies it to and from SharedConfigurations through loadConfiguration and
 * saveConfiguration. Twitter login runs from showTwitterLogin through an ID and password dialog to
 * TwitterAccountAuthenticationTask. Facebook login opens a library Session whose state changes go
 * to SessionStatusCallback. The youtube-named authorization runs through AccountLoginController.
 * The overridden callbacks at the end receive the results: they fill the fields, clear the
 * per-service pending flag and notify the optional LoginDialogListener, but they do not save
 * anything. Package-private fields are read and written directly by the listener classes in this
 * package, and sharing reuses the stored tokens through a TweetDialog or a Facebook feed dialog.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.Settings;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

/**
 * アカウント管理クラス。
 * ログイン・ログアウト処理を管理する。
 */
public class AccountManager implements AuthCallback, RegistAppliUserListener<List<Object>>
{
	/**
	 * ログイン時に利用するSNSサーバの種別
	 */
	private SnsService serviceType = null;
	
	/**
	 * Twitter連携時のID
	 */
	private String twitterUserId = null;
	
	/**
	 * Twitter連携時のアカウントのスクリーン名
	 */
	private String twitterScreenName = null;
	
	/**
	 * Twitter連携時のアカウントのプロフィール名
	 */
	private String twitterProfileName = null;
	
	/**
	 * Twitter連携時のトークン
	 */
	private String twitterAccessToken = null;
	
	/**
	 * Twitter連携時のトークンシークレット
	 */
	private String twitterAccessTokenSecret = null;
	
	/**
	 * Twitter連携時アクセストークン期限.
	 */
	private long twitterExpireTime = 0;
	
	/**
	 * Facebook連携時のID
	 */
	private String facebookUserId = null;
	
	/**
	 * Facebook連携時のアカウント名
	 */
	private String facebookUserName = null;
	
	/**
	 * Facebook連携に利用するアクセストークン文字列
	 */
	String facebookAccessToken = null;
	
	/**
	 * Facebook連携時のトークンシークレット
	 */
	private String facebookTokenSource = null;
	
	/**
	 * Facebook連携時アクセストークン期限.
	 * Facebookのアクセストークンには有効期限がある.
	 */
	long facebookExpireTime = 0;
	
	/**
	 * アップロード後の共有の有無
	 */
	private boolean shareEnabled = false;
	
	/**
	 * hxbhzf連携時のID
	 */
	private String youtubeAccountId = null;
	
	/**
	 * hxbhzf連携時のアカウントのパスワード
	 */
	private String youtubePassword = null;
	
	/**
	 * hxbhzf連携時のトークン
	 */
	private String youtubeAccessToken = null;
	
	/**
	 * hxbhzf連携時アクセストークン期限
	 */
	private long youtubeExpireTime = 0;
	
	/**
	 * hxbhzf連携時のリフレッシュトークン
	 */
	private String youtubeRefreshToken = null;
	
	/**
	 * hxbhzf連携時リフレッシュトークン期限
	 */
	private long youtubeRefreshTokenExpireTime = 0;
	
	/**
	 * ログイン処理で利用するコンテキスト
	 */
	Activity activity = null;
	
	/**
	 * コールバックを受け取るリスナー
	 */
	LoginDialogListener listener = null;
	
	/**
	 * ログイン中であることを管理するフラグ。
	 * ログイン処理中は再度のログイン処理要求を受け付けたり、各種プロパティを操作しない。
	 */
	boolean twitterLoginPending = false;
	
	/**
	 * ログイン中であることを管理するフラグ。
	 * ログイン処理中は再度のログイン処理要求を受け付けたり、各種プロパティを操作しない。
	 */
	boolean facebookLoginPending = false;
	
	/**
	 * ログイン中であること判断するフラグ。
	 * ログインダイアログ中は再度のログイン処理を受け付けない。
	 */
	private boolean youtubeAuthorizing = false;
	
	
	/**
	 * 最後にDialogを表示したときのサイズ
	 */
	private int dialogWidth = 0;
	/**
	 * Both stay 0 until setDialogSize is called, and they are passed on as they stand to
	 * AccountLoginController and TweetDialog.setSize, so a 0 by 0 size reaches those dialogs when
	 * it was never set.
	 */
	private int dialogHeight = 0;
	
	/**
	 * ログイン完了後のツイート処理で利用する情報。
	 */
	TweetDialog shareDialog = null;
	
	
	/**
	 * デフォルトコンストラクタ
	 */
	public AccountManager()
	{
	}
	
	/**
	 * AccountManagerのインスタンスを生成する.
	 * @param activity ログイン処理で利用する
	 * @param listener コールバックを通知するリスナー。nullの場合、コールバック通知を行わない。
	 */
	public AccountManager(Activity activity, LoginDialogListener listener)
	{
		// The default constructor is empty, so every field keeps its declared default and a new
		// manager has no credentials until loadConfiguration or a login callback fills them.
		this();
		// The dialog methods call activity.getString, getSystemService and getWindow directly, so
		// any login, error or share path needs this to be non-null.
		this.activity = activity;
		// May be null; every notification in this class is guarded by a null check.
		this.listener = listener;
	}
	
	/**
	 * 設定情報を読み込む.
	 */
	public void loadConfiguration()
	{
		// 最新の情報をロードし直す
		SharedConfigurations conf = SharedConfigurations.getInstance();
		
		// 設定の読み込み対象はログインステータス、
		// API接続に必要な情報とする。
		// ログイン完了状態以外が現れるのは不正な状態と判断しる.
		
		// サーバ種別
		this.serviceType = conf.getUploadServiceId();
		
		// Twitter連携設定
		this.twitterUserId = conf.getTwitterId();
		this.twitterScreenName = conf.getTwitterAccount();
		this.twitterProfileName = conf.getTwitterProfileName();
		this.twitterAccessToken = conf.getTwitterToken();
		this.twitterAccessTokenSecret = conf.getTwitterTokenSecret();
		this.twitterExpireTime = conf.getTwitterTokenExpireDate();
		
		// Only the user ID, access token and access token secret are checked; if any is empty,
		// every Twitter value is dropped together, so no partial account survives a load.
		if(this.hasTwitterCredentials() == false)
		{
			this.twitterUserId = null;
			this.twitterScreenName = null;
			this.twitterProfileName = null;
			this.twitterAccessToken = null;
			this.twitterAccessTokenSecret = null;
			this.twitterExpireTime = 0;
		}
		
		// Facebook連携設定
		this.facebookUserId = conf.getFacebookId();
		this.facebookUserName = conf.getFacebookAccount();
		this.facebookAccessToken = conf.getFacebookToken();
		this.facebookTokenSource = conf.getFacebookTokenSecret();
		this.facebookExpireTime = conf.getFacebookTokenExpireDate();
		
		// Facebook needs a user ID, an access token and an expire time above zero; the user name
		// and token source are not checked, but they are dropped together with the rest when the
		// check fails.
		if(this.hasFacebookCredentials() == false)
		{
			this.facebookUserId = null;
			this.facebookUserName = null;
			this.facebookAccessToken = null;
			this.facebookTokenSource = null;
			this.facebookExpireTime = 0;
		}
		
		// YouTube連携設定
		this.shareEnabled = conf.getUploadMyYouTubeAccount();
		// The youtube-named values come from the Symerel getters, which match the setters used in
		// saveConfiguration; the password is loaded too, although hasYoutubeCredentials does not
		// look at it.
		this.youtubeAccountId = conf.getSymerelId();
		this.youtubePassword = conf.getSymerelPassword();
		this.youtubeAccessToken = conf.getSymerelToken();
		this.youtubeExpireTime = conf.getSymerelTokenExpireDate();
		this.youtubeRefreshToken = conf.getSymerelRefreshToken();
		this.youtubeRefreshTokenExpireTime = conf.getSymerelRefreshTokenExpireDate();
		
		// Requires youtubeAccountId, youtubeAccessToken and youtubeExpireTime above zero;
		// otherwise all six values are dropped, while shareEnabled read above is kept.
		if(this.hasYoutubeCredentials() == false)
		{
			this.youtubeAccountId = null;
			this.youtubePassword = null;
			this.youtubeAccessToken = null;
			this.youtubeExpireTime = 0;
			this.youtubeRefreshToken = null;
			this.youtubeRefreshTokenExpireTime = 0;
		}
	}
	
	/**
	 * 設定情報を保存する.
	 */
	public void saveConfiguration()
	{
		// Passes every field as it stands, nulls and zeros included, so calling a clear method and
		// then saving hands empty values to the store.
		SharedConfigurations conf = SharedConfigurations.getInstance();
		
		// アップロード先サーバ
		conf.setUploadServiceId(this.serviceType);
		
		// Twitter連携設定
		conf.setTwitterId(twitterUserId);
		conf.setTwitterAccount(twitterScreenName);
		conf.setTwitterProfileName(twitterProfileName);
		conf.setTwitterToken(twitterAccessToken);
		conf.setTwitterTokenSecret(twitterAccessTokenSecret);
		// After a login through onSuccess this is 0, and that 0 is what gets stored.
		conf.setTwitterTokenExpireDate(twitterExpireTime);
		
		// Facebook連携設定
		conf.setFacebookId(facebookUserId);
		conf.setFacebookAccount(facebookUserName);
		conf.setFacebookToken(facebookAccessToken);
		conf.setFacebookTokenSecret(facebookTokenSource);
		// This can be Long.MAX_VALUE when the login or a token update reported no expiry date.
		conf.setFacebookTokenExpireDate(facebookExpireTime);
		
		// YouTube連携設定
		conf.setUploadMyYouTubeAccount(this.shareEnabled);
		conf.setSymerelId(this.youtubeAccountId);
		conf.setSymerelPassword(this.youtubePassword);
		conf.setSymerelToken(this.youtubeAccessToken);
		conf.setSymerelTokenExpireDate(this.youtubeExpireTime);
		conf.setSymerelRefreshToken(this.youtubeRefreshToken);
		conf.setSymerelRefreshTokenExpireDate(this.youtubeRefreshTokenExpireTime);
	}
	
	//========================================================================
	// Activityの状態に連動してFacebook連携に必要な処理を実行するためのメソッド群
	
	/**
	 * アクセストークンをログ情報に含めるようにする.
	 * 設定を行うとログ情報にアクセストークンが出力されるようになるので
	 * 取り扱いに注意が必要。
	 * @param savedInstanceState Bundleインスタンス
	 */
	public void enableAccessTokenLogging(final Bundle savedInstanceState)
	{
		// The Bundle argument is not read; Settings is called statically, so the logging change
		// applies to the whole process and not to this instance.
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
	}
	
	/**
	 * Activity#onPause()
	 */
	public void onPause()
	{
	}
	
	/**
	 * Activity#onResume()
	 */
	public void onResume()
	{
	}
	
	/**
	 * Activity#onStop()
	 */
	public void onStop()
	{
	}
	
	/**
	 * Activity#onDestroy()
	 */
	public void onDestroy()
	{
	}
	
	/**
	 * Activity#onRestart()
	 */
	public void onRestart()
	{
	}
	
	/**
	 * Activity#onStart()
	 */
	public void onStart()
	{
	}
	
	/**
	 * Activity#onActivityResult()
	 * Facebookログイン操作を処理する。
	 * @param requestCode requestCode
	 * @param resultCode resultCode
	 * @param data Intent
	 */
	public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Only the active Session gets the result; openFacebookSession and shareToFacebook make
		// their new Session active before opening it, so a login or share started here receives
		// it.
		Session session = Session.getActiveSession();
		if(session != null)
		{
			return session.onActivityResult(this.activity, requestCode, resultCode, data);
		}
		// false tells the caller that no session consumed the result.
		return false;
	}
	
	/**
	 * Activity#onSaveInstanceState()
	 * Activityの保存状態にFacebook Sessionを保存する.
	 * @param ob Bundle
	 */
	public void saveSessionState(final Bundle ob)
	{
		// The active Session can be null here if none was opened; it is passed to saveSession
		// unchanged.
		Session session = Session.getActiveSession();
		Session.saveSession(session, ob);
	}
	
	//========================================================================
	// アカウント接続処理
	
	/**
	 * Twitter連携に必要な情報がロードされているか判定する.
	 * @return Twitter連携に必要な情報が取得済みの場合、true
	 */
	public boolean hasTwitterCredentials()
	{
		// Expire time is not part of this check, since onSuccess stores 0 for it; screen name and
		// profile name may also be empty.
		return twitterUserId != null && twitterUserId.length() > 0
				&& twitterAccessToken != null && twitterAccessToken.length() > 0
				&& twitterAccessTokenSecret != null && twitterAccessTokenSecret.length() > 0;
	}
	
	/**
	 * アカウント情報を更新可能か判定する.
	 * この実装では常にfalseで応答する。
	 * @return アカウント情報更新可能の場合、true
	 */
	public boolean isAccountRefreshable()
	{
		// Because this is constant, the refreshable test in showShareDialog never blocks a share.
		return false;
	}
	
	/**
	 * Facebook連携に必要な情報がロードされているか判定する.
	 * @return Facebook連携に必要な情報が取得済みの場合、true
	 */
	public boolean hasFacebookCredentials()
	{
		// An expiry of 0 means no login; onSuccess stores Long.MAX_VALUE for a token without an
		// expiry date, so such a login still counts as present.
		return facebookUserId != null && facebookUserId.length() > 0
				&& facebookAccessToken != null && facebookAccessToken.length() > 0
				&& facebookExpireTime > 0;
	}
	
	/**
	 * Facebook連携トークンが有効期限切れかどうかを判定する.
	 * @return 連携情報があり、tokenが期限切れの場合、true
	 */
	public boolean isFacebookTokenExpired()
	{
		// Without credentials the token is reported as not expired, so callers must test
		// hasFacebookCredentials separately, as shareToFacebook does.
		if(hasFacebookCredentials() == false)
		{
			return false;
		}
		
		// Compares epoch milliseconds: an expiry of 1000 with a current time of 2000 gives true,
		// and Long.MAX_VALUE never expires.
		return facebookExpireTime < System.currentTimeMillis();
	}
	
	/**
	 * hxbhzf連携に必要な情報がロードされているか判定する.
	 * @return hxbhzf連携に必要な情報が取得済みの場合、true
	 */
	public boolean hasYoutubeCredentials()
	{
		// onSuccess copies its expireTime argument directly, so a successful callback with an
		// expireTime of 0 still leaves the account counted as absent.
		return youtubeAccountId != null && youtubeAccountId.length() > 0
				&& youtubeAccessToken != null && youtubeAccessToken.length() > 0
				&& youtubeExpireTime > 0;
	}
	
	/**
	 * hxbhzf連携トークンが有効期限切れかどうかを判定する.
	 * @return 連携情報があり、tokenが期限切れの場合、true
	 */
	public boolean isYoutubeTokenExpired()
	{
		if(hasYoutubeCredentials() == false)
		{
			// No credentials means false, even if the stored expiry is in the past.
			return false;
		}
		
		// A past access token expiry counts only when the refresh token passed to onSuccess is
		// empty. youtubeRefreshTokenExpireTime is not consulted.
		if(youtubeExpireTime < System.currentTimeMillis())
		{
			// リフレッシュトークンが存在する場合は期限切れとしない
			return youtubeRefreshToken == null || youtubeRefreshToken.length() <= 0;
		}
		
		// Reached only with an unexpired token; for example, an expiry one minute ahead gives
		// false whatever the refresh token holds.
		return false;
	}
	
	/**
	 * ログイン時に利用するサーバの種別を取得する.
	 * @return サーバ種別
	 */
	public SnsService getServiceType()
	{
		return this.serviceType;
	}
	
	/**
	 * ログイン時に利用するサーバの種別を設定する.
	 * @param v サーバ種別
	 */
	public void setServiceType(
			final SnsService v)
	{
		// Held only in memory until saveConfiguration writes it as the upload service ID, which
		// isAccountMatching compares against.
		this.serviceType = v;
	}
	
	/**
	 * Twitter連携時のユーザスクリーン名を返す.
	 * @return Twitter連携時のユーザスクリーン名
	 */
	public String getTwitterScreenName()
	{
		return twitterScreenName;
	}
	
	/**
	 * Twitter連携時のユーザプロフィール名を返す.
	 * @return Twitter連携時のユーザプロフィール名
	 */
	public String getTwitterProfileName()
	{
		return twitterProfileName;
	}
	
	/**
	 * Facebook連携時のアカウント名を返す.
	 * @return Facebook連携時のアカウント名
	 */
	public String getFacebookUserName()
	{
		return facebookUserName;
	}
	
	/**
	 * アップロード後の共有情報を取得する
	 * @return 自分のYoutubeアカウントで共有
	 */
	public boolean isShareEnabled()
	{
		return this.shareEnabled;
	}
	
	/**
	 * アップロード後の共有情報を設定する
	 * @param v 自分のYoutubeアカウントで共有
	 */
	public void setShareEnabled(final boolean v)
	{
		this.shareEnabled = v;
	}
	
	/**
	 * hxbhzf連携時のIDを返す.
	 * @return hxbhzf連携時のID
	 */
	public String getYoutubeAccountId()
	{
		// Returns youtubeAccountId, the field filled from the id argument of onSuccess and from
		// getSymerelId.
		return youtubeAccountId;
	}
	
	/**
	 * ログイン時に表示するダイアログのサイズを設定する.
	 * @param width ダイアログの幅
	 * @param height ダイアログの高さ
	 */
	public void setDialogSize(final int width, final int height)
	{
		// サイズが異なる場合のみ更新を行う
		if(dialogWidth != width
				|| dialogHeight != height)
		{
			// The size is only remembered; it takes effect the next time startYoutubeAuthorization
			// or showShareDialog creates a dialog, and a TweetDialog already on screen is not
			// resized.
			dialogWidth = width;
			dialogHeight = height;
		}
	}
	
	//========================================================================
	// Twitterログイン処理
	
	/**
	 * Twitterアカウントによるログインをする.
	 */
	public void showTwitterLogin()
	{
		// In the shown code the flag is set back to false by onSuccess, by onCancel for Twitter
		// and by LoginCancelClickListener; while it is true, further calls do nothing and
		// clearTwitterCredentials refuses to clear.
		if(twitterLoginPending == false)
		{
			twitterLoginPending = true;
			// Null arguments give an empty form with the focus on the ID field.
			this.showLoginDialog(null, null);
		}
	}
	
	/**
	 * アカウント入力ダイアログを表示する.
	 * @param userId 入力済みのID。まだユーザが入力しない場合はnull。
	 * @param password 入力済みのパスワード。ユーザが入力しない場合はnull。
	 */
	void showLoginDialog(
			final String userId,
			final String password)
	{
		// ログインフォームを提示するためのダイアログを表示する
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		// ログイン情報を入力してもらう
		builder.setTitle(StringResource
				.getInstance()
				.getText("Account_Title")
				.replace("###SERVICE###", activity.getString(R.string.twitter)));
		
		// ログイン画面のViewレイアウトを設定
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup rootView = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
		// The content view only supplies layout parameters; with attachToRoot false the inflated
		// layout is not added to it, and setView hands it to the dialog.
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.alert_login, rootView, false);
		builder.setView(layout);
		
		// アカウント入力欄
		EditText aidInput = (EditText)layout.findViewById(R.id.alert_login_user_id_input_view);
		// Only non-empty values are prefilled, so an empty string leaves the field blank with just
		// its hint.
		if(userId != null
				&& userId.length() > 0)
		{
			aidInput.setText(userId);
		}
		aidInput.setHint(R.string.account_id_hint_twitter);
		
		// パスワード入力欄
		EditText pwdInput = (EditText)layout.findViewById(R.id.alert_login_password_input_view);
		if(password != null
				&& password.length() > 0)
		{
			pwdInput.setText(password);
		}
		pwdInput.setHint(StringResource
				.getInstance()
				.getText("Account_Password"));
		
		// The cancel button only clears twitterLoginPending, through LoginCancelClickListener.
		builder.setNegativeButton(R.string.cancel, new LoginCancelClickListener(this));
		
		// Loginボタン
		LoginRunnable loginRunnable = new LoginRunnable(this, aidInput, pwdInput);
		// The same LoginRunnable is shared by the OK button and the password field's editor
		// action, so both paths submit the same two inputs.
		builder.setPositiveButton(R.string.ok, new RunClickListener(this, loginRunnable));
		
		// ダイアログは強制閉鎖可能に設定する
		builder.setCancelable(true);
		// Cancelling with back or outside the dialog goes to CancelListener and not to the
		// negative-button listener.
		builder.setOnCancelListener(new CancelListener(this));
		
		// フォーカスの初期値設定
		if(userId != null
				&& userId.length() > 0)
		{
			// Focus cases: an ID without a password focuses the password field, an ID with a
			// password calls requestFocus on neither field, and no ID focuses the ID field.
			if(password == null
					|| password.length() <= 0)
			{
				pwdInput.requestFocus();
			}
		}
		else
		{
			aidInput.requestFocus();
		}
		
		// The editor action listener takes the built dialog, so it can only be attached after
		// create() and before show().
		final AlertDialog dialog = builder.create();
		pwdInput.setOnEditorActionListener(new EditorActionListener(this, loginRunnable, dialog));
		dialog.show();
	}
	
	/**
	 * ログイン情報入力値をチェックする.
	 * @param userId ユーザID 
	 * @param password パスワード
	 * @param type アカウント設定種別
	 * @return 問題ない場合、true。ログイン処理を継続してもよい。問題がある場合、false。
	 */
	boolean validateLoginInput(final String userId, final String password, final int type)
	{
		// Both checks run, so with both fields empty the message holds two errors, one per field,
		// appended back to back.
		StringBuffer errorMessage = new StringBuffer();
		if(userId == null
				|| userId.length() <= 0)
		{
			errorMessage.append(activity.getString(R.string.account_validation_error_empty).replace(
					"###FIELD###",
					StringResource.getInstance().getText("Account_ID")));
		}
		if(password == null
				|| password.length() <= 0)
		{
			errorMessage.append(activity.getString(R.string.account_validation_error_empty).replace(
					"###FIELD###",
					StringResource.getInstance().getText("Account_Password")));
		}
		
		if(errorMessage.length() == 0)
		{
			// An empty buffer means both checks passed and no dialog is shown.
			return true;
		}
		
		// エラーメッセージを表示する
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(StringResource
				.getInstance()
				.getText("Error"));
		builder.setMessage(errorMessage);
		// The OK button hands the type and the entered values to ActionClickListener; type is not
		// read anywhere else in this method.
		builder.setNeutralButton(R.string.ok, new ActionClickListener(this, type, userId, password));
		builder.show();
		
		// Returned after the error dialog is shown, so the caller should stop the login.
		return false;
	}
	
	/**
	 * 指定されたアカウント情報でTwitterへのログインを実行する.
	 * @param userId スクリーン名またはID
	 * @param password アカウントのパスワード
	 */
	void loginWithTwitterAccount(final String userId, final String password)
	{
		// Returns silently on empty input; showing errors is left to validateLoginInput.
		if(userId == null
				|| userId.length() <= 0
				|| password == null
				|| password.length() <= 0)
		{
			return;
		}
		
		// The task gets this manager, the ID and the password; this method does not change
		// twitterLoginPending.
		TwitterAccountAuthenticationTask task = new TwitterAccountAuthenticationTask(this, userId, password);
		task.execute(new Void[] {});
	}
	
	/**
	 * Twitter連携情報を初期化する.
	 */
	public void clearTwitterCredentials()
	{
		// The pending guard keeps a running login's result from being mixed with a cleared
		// account.
		if(twitterLoginPending == true)
		{
			// ログイン中なので操作を受け付けない
			return;
		}
		
		this.twitterUserId = null;
		this.twitterScreenName = null;
		this.twitterProfileName = null;
		this.twitterAccessToken = null;
		this.twitterAccessTokenSecret = null;
	}
	
	//========================================================================
	// Facebookログイン処理
	
	/**
	 * Facebookアカウントによるログインをする.
	 */
	public void startFacebookLogin()
	{
		// Same guard pattern as Twitter; onSuccess, onError and onCancel for Facebook set the flag
		// back to false.
		if(facebookLoginPending == false)
		{
			facebookLoginPending = true;
			
			if(listener != null)
			{
				// The listener hears about the start before the Session is opened.
				listener.onFacebookLoginStarted();
			}
			
			// Sessionを開始する。Sessionの状態はコールバック(call()呼び出し)で通知される。
			this.openFacebookSession();
		}
	}
	
	/**
	 * Facebookのセッション管理移譲を開始する.
	 */
	private void openFacebookSession()
	{
		// A fresh Session replaces any active one, so handleActivityResult and saveSessionState
		// work on this one from now on.
		Session session = new Session(activity);
		Session.setActiveSession(session);
		Session.OpenRequest request = new Session.OpenRequest(activity);
		// SingleSignOnを使わずに認証を行う。
		request.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		request.setCallback(new SessionStatusCallback(this));
		// The list holds one entry, public_profile; shareToFacebook rebuilds its AccessToken with
		// the same list.
		request.setPermissions(this.getFacebookReadPermissions());
		// openForRead starts the login; state changes arrive at SessionStatusCallback, which holds
		// this manager.
		session.openForRead(request);
	}
	
	/**
	 * Facebook連携時に必要なアクセス許可リストを返す.
	 * @return パーミッションリスト
	 */
	private List<String> getFacebookReadPermissions()
	{
		// Facebook連携時にアクセス許可（パーミッション）の設定を行う
		List<String> permissions = new ArrayList<String>(1);
		
		// 基本情報のみ取得する
		permissions.add("public_profile");
		
		return permissions;
	}
	
	/**
	 * Facebook APIへの接続よりアカウント情報を取得する.
	 * 結果はコールバックで受け取る。
	 * @param session Session
	 */
	void fetchFacebookProfile(final Session session)
	{
		// The me request runs asynchronously, and its result goes to FacebookLoginCallback
		// together with the same session.
		Request.newMeRequest(session, new FacebookLoginCallback(this, session)).executeAsync();
	}
	
	/**
	 * 認証エラーに応じたエラーダイアログを表示する.
	 * Exceptionが渡された場合はそれに応じたメッセージを、
	 * nullの場合は意味不明であることを表すメッセージを表示する。
	 * @param e Exception
	 */
	void showAuthenticationError(final Exception e)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(R.string.account_authentication_error_title);
		
		String message = null;
		if(e != null)
		{
			message = ApplicationUtil.createExceptionErrorMessage(null, e);
		}
		else
		{
			message = activity.getString(R.string.account_authentication_error_unknown);
		}
		// The chosen detail replaces the ###DETAIL### placeholder; showAuthErrorDialog,
		// showTweetError and showFacebookError fill the same template.
		builder.setMessage(
				activity.getString(R.string.account_authentication_error_message).replace("###DETAIL###", message));
		
		builder.setNeutralButton(R.string.ok, new NoOpDialogClickListener(this));
		builder.show();
	}
	
	/**
	 * Facebook連携情報を初期化する.
	 */
	public void logoutFacebook()
	{
		// Refuses while a login is pending, like the Twitter and youtube-named clear methods.
		if(facebookLoginPending == true)
		{
			return;
		}
		
		// facebookExpireTime is not reset, but hasFacebookCredentials already fails once the ID
		// and the token are null.
		this.facebookUserId = null;
		this.facebookUserName = null;
		this.facebookAccessToken = null;
		this.facebookTokenSource = null;
		
		// A new Session for the activity is used to close and clear the library's stored token
		// information.
		Session session = new Session(activity);
		session.closeAndClearTokenInformation();
	}
	
	//========================================================================
	// hxbhzfログイン処理
	
	/**
	 * hxbhzfアカウント連携のための認証処理を行う。
	 */
	public void startYoutubeAuthorization()
	{
		// youtubeAuthorizing is set back to false by onSuccess(id, ...), onError(message) and
		// onCancelled.
		if(youtubeAuthorizing == false)
		{
			youtubeAuthorizing = true;
			
			// The controller gets this manager as its callback target, the activity, the last
			// dialog size and the scope list.
			AccountLoginController loginController = new AccountLoginController(this);
			loginController.setContext(activity);
			loginController.setDialogSize(dialogWidth, dialogHeight);
			loginController.startLogin(this.getYoutubeScopes());
		}
	}
	
	/**
	 * hxbhzfの認証スコープを表す文字列のリストを取得する.
	 * @return hxbhzfの認証スコープリスト
	 */
	private List<String> getYoutubeScopes()
	{
		// Two scopes in a fixed order, read-only first and upload second.
		List<String> scopes = new ArrayList<String>();
		
		scopes.add("https://www.hxbhzfapis.com/auth/youtube.readonly");
		scopes.add("https://www.hxbhzfapis.com/auth/youtube.upload");
		
		return scopes;
	}
	
	/**
	 * hxbhzf認証エラーメッセージ表示のためのダイアログを生成する.
	 * 与えられたメッセージ、あるいはExceptionメッセージをエラーメッセージとして表示する。
	 * @param e Exception
	 * @param message 表示するメッセージ。両方nullの場合は意味不明であることを表すメッセージを表示する。
	 */
	private void showAuthErrorDialog(final Exception e, final String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(R.string.account_authentication_error_title);
		
		// エラーメッセージ
		String displayMessage = null;
		// The exception wins and the message is handed to createExceptionErrorMessage with it; for
		// example, with e null and message "timeout" the detail is "timeout", and with both null
		// the unknown-error text is used.
		if(e != null)
		{
			displayMessage = ApplicationUtil.createExceptionErrorMessage(message, e);
		}
		else if(message != null)
		{
			displayMessage = message;
		}
		else
		{
			displayMessage = activity.getString(R.string.account_authentication_error_unknown);
		}
		builder.setMessage(
				activity.getString(R.string.account_authentication_error_message).replace(
						"###DETAIL###",
						displayMessage));
		
		builder.setNeutralButton(R.string.ok, new AuthErrorDialogClickListener(this));
		builder.show();
	}
	
	/**
	 * hxbhzf連携情報を初期化する.
	 */
	public void clearYoutubeCredentials()
	{
		// Refuses while authorization is running; otherwise all six values are cleared, and
		// shareEnabled is kept.
		if(youtubeAuthorizing == true)
		{
			return;
		}
		
		this.youtubeAccountId = null;
		this.youtubePassword = null;
		this.youtubeAccessToken = null;
		this.youtubeExpireTime = 0;
		this.youtubeRefreshToken = null;
		this.youtubeRefreshTokenExpireTime = 0;
	}
	
	
	//========================================================================
	// 共通処理
	
	/**
	 * 指定されたSNS種別、ユーザID、ユーザ名、アクセストークンがSNSプロファイルとして適切か判定する.
	 * ユーザID、ユーザ名、アクセストークンのいずれかが空の場合、正常とみなす。
	 * そうでない場合は、ユーザIDの検証を行い、結果を返す。
	 * 
	 * @param type SNS種別
	 * @param userId ユーザID
	 * @param userName ユーザ名
	 * @param token アクセストークン文字列
	 * @return 適切な場合、true
	 */
	public static boolean isAccountMatching(
			final SnsService type,
			final String userId,
			final String userName,
			final String token)
	{
		boolean valid = false;
		
		// Reads the stored configuration directly, not any manager's fields, so values that have
		// not been saved are not seen.
		SharedConfigurations conf = SharedConfigurations.getInstance();
		// Cases: any of the three values empty gives true; all present but a service other than
		// the stored upload service gives false; a service other than Twitter or Facebook also
		// stays false.
		if(userId != null
				&& userId.length() > 0
				&& userName != null
				&& userName.length() > 0
				&& token != null
				&& token.length() > 0)
		{
			// Example: type Twitter, stored service Twitter and stored ID "42"; a userId of "42"
			// gives true and "7" gives false.
			if(type == conf.getUploadServiceId())
			{
				// サービス内にアカウントが現在の情報と一致するかの検証
				if(type == SnsService.Twitter)
				{
					// getTwitterId is the value loadConfiguration puts into twitterUserId, so
					// userId is compared with that.
					valid = userId.equals(conf.getTwitterId());
				}
				else if(type == SnsService.Facebook)
				{
					valid = userId.equals(conf.getFacebookId());
				}
			}
		}
		else
		{
			valid = true;
		}
		
		return valid;
	}
	
	
	//========================================================================
	// ツイート処理

	/**
	 * ツイート入力画面を表示.
	 * @param message 添付メッセージ
	 * @param image 添付画像
	 */
	public void showShareDialog(String message, Bitmap image)
	{
		// Only the Twitter credential test can stop the share here, since isAccountRefreshable is
		// constant false.
		if(this.hasTwitterCredentials() == false
				|| this.isAccountRefreshable() == true)
		{
			return;
		}

		// A non-null shareDialog is the one on screen; both of its listeners set the field back to
		// null, so a second call only replaces the text and image instead of opening another
		// dialog.
		if(this.shareDialog != null)
		{
			// 表示中なのでデータ更新だけ行う
			this.shareDialog.setTweetText(message);
			this.shareDialog.setImage(image);
		}
		else
		{
			// 新規生成してツイート入力画面を表示する
			this.shareDialog = new TweetDialog(activity);
			// The shown account name is built by ApplicationUtil from the profile and screen
			// names, either of which may be empty.
			this.shareDialog.setAccountName(ApplicationUtil.getTwitterAccountDisplayName(
					this.twitterProfileName,
					this.twitterScreenName));
			this.shareDialog.setTweetText(message);
			this.shareDialog.setImage(image);
			
			// The dismiss listener posts the tweet, and the cancel listener clears shareDialog so
			// that the dismiss listener finds null and posts nothing.
			this.shareDialog.setOnDismissListener(new ShareDialogDismissListener(this));
			this.shareDialog.setOnCancelListener(new ShareDialogCancelListener(this));
			
			// Uses the size from setDialogSize, which is 0 by 0 if it was never called.
			this.shareDialog.setSize(this.dialogWidth, this.dialogHeight);
			this.shareDialog.show();
		}
	}
	
	/**
	 * Twitterにツイート投稿.
	 * @param message ツイートメッセージ
	 * @param image 投稿する画像
	 */
	void postTweet(String message, Bitmap image)
	{
		// Empty text posts nothing and shows nothing; the image may be null and is passed on as it
		// is.
		if(message == null
				|| message.length() <= 0)
		{
			return;
		}

		TwitterTweetTask tweet = new TwitterTweetTask(this);
		// The screen name, not the numeric user ID, is given as the account ID.
		tweet.setAccountId(this.twitterScreenName);
		// The access token and its secret are what the task takes as token and token secret.
		tweet.setToken(this.twitterAccessToken);
		tweet.setTokenSecret(this.twitterAccessTokenSecret);
		tweet.setMessage(message);
		tweet.setImage(image);
		tweet.execute(new Void[] {});
	}

	/**
	 * ツイートエラーダイアログを表示する.
	 * @param detail 表示するエラー情報
	 */
	void showTweetError(String detail)
	{
		AlertDialog.Builder notifyBuilder = new AlertDialog.Builder(activity);
		notifyBuilder.setTitle(StringResource.getInstance().getText("Error"));
		// detail replaces the ###DETAIL### placeholder.
		notifyBuilder.setMessage(activity.getString(R.string.account_authentication_error_message).replace("###DETAIL###", detail));
		notifyBuilder.setNeutralButton(R.string.ok, new TweetErrorClickListener(this));
		notifyBuilder.show();
	}
	
	/**
	 * Facebookへフィード書き込みを行う.
	 * nullまたは0文字の文字列が指定された場合、そのパラメータは未使用とする。
	 * @param dataLink 共有データ本体への参照先
	 * @param picture データを代表する画像URL
	 * @param name フィードに表示されるタイトル名
	 * @param description フィードに表示される説明用テキスト
	 * @param caption 表示される補足情報
	 */
	public void shareToFacebook(
			final String dataLink,
			final String picture,
			final String name,
			final String description,
			final String caption)
	{
		// Facebookログイン状態になっていることを確認
		if(this.hasFacebookCredentials() == false
				|| this.isFacebookTokenExpired() == true)
		{
			// Returns before any listener call, so onFacebookPostStarted fires only for an attempt
			// that goes ahead.
			return;
		}
		
		if(this.listener != null)
		{
			this.listener.onFacebookPostStarted(
					dataLink,
					picture,
					name,
					description,
					caption);
		}
		
		// 保存済みのアクセストークンでセッションを開く
		Session session = new Session(activity);
		Session.setActiveSession(session);
		// The token is rebuilt from the stored string and expiry with source WEB_VIEW and the
		// login permission list; a stored Long.MAX_VALUE turns into a far-future Date.
		AccessToken accessToken = AccessToken.createFromExistingAccessToken(this.facebookAccessToken, new Date(this.facebookExpireTime), null, AccessTokenSource.WEB_VIEW, this.getFacebookReadPermissions());
		// State changes go to FacebookShareStatusCallback, which receives the five share values
		// and shows the feed dialog once the session opens.
		session.open(accessToken, new FacebookShareStatusCallback(this, dataLink, picture, name, description, caption));
	}
	
	/**
	 * ユーザに対するFacebookフィード投稿を依頼するためのダイアログの表示を担当する.
	 * 認証情報更新後、本メソッドを呼び、ダイアログを表示する。
	 * @param session Session
	 * @param dataLink 共有データ本体への参照先
	 * @param picture データを代表する画像URL
	 * @param name フィードに表示されるタイトル名
	 * @param description フィードに表示される説明用テキスト
	 * @param caption 表示される補足情報
	 */
	final void showFeedDialog(
			final Session session,
			final String dataLink,
			final String picture,
			final String name,
			final String description,
			final String caption)
	{
		// With a null session nothing is shown and no listener is called.
		if(session == null)
		{
			return;
		}
		
		WebDialog.FeedDialogBuilder builder = new WebDialog.FeedDialogBuilder(activity, session);
		
		// Each of the five values is set only when it is non-empty, so null or "" leaves that part
		// of the dialog at the library default.
		if(dataLink != null
				&& dataLink.length() > 0)
		{
			builder.setLink(dataLink);
		}
		if(picture != null
				&& picture.length() > 0)
		{
			builder.setPicture(picture);
		}
		if(name != null
				&& name.length() > 0)
		{
			builder.setName(name);
		}
		if(description != null
				&& description.length() > 0)
		{
			builder.setDescription(description);
		}
		if(caption != null
				&& caption.length() > 0)
		{
			builder.setCaption(caption);
		}
		
		// 投稿完了を通知するリスナーを登録
		builder.setOnCompleteListener(new WebDialogCompleteListener(this, dataLink, picture, name, description, caption, session));
		
		// 投稿を促す表示を行う
		WebDialog feedDialog = builder.build();
		// Completion is reported to WebDialogCompleteListener with the same five values and the
		// session.
		feedDialog.show();
	}
	
	/**
	 * Facebook連携エラーダイアログを表示する.
	 * @param message 表示するエラーメッセージ
	 */
	final void showFacebookError(String message)
	{
		AlertDialog.Builder notifyBuilder = new AlertDialog.Builder(activity);
		notifyBuilder.setTitle(StringResource.getInstance().getText("Error"));
		notifyBuilder.setMessage(activity.getString(R.string.account_authentication_error_message).replace("###DETAIL###", message));
		// detail goes into the ###DETAIL### placeholder, as in showTweetError.
		notifyBuilder.setNeutralButton(R.string.ok, new EmptyClickListener(this));
		notifyBuilder.show();
	}
	
	//========================================================================
	// 認証処理に応じて展開されるコールバック処理
	
	/**
	 * 認証処理の開始時に実行される処理.
	 * @param key コマンド識別子
	 * @param serviceId サーバ種別
	 * @param data リクエストに指定されたパラメータリスト
	 */
	@Override
	public void onStart(final String key, final SnsService serviceId, final List<Object> data)
	{
		// データの妥当性をチェックする
		if(data == null || data.size() <= 0)
		{
			DebugLog.warn("AccountManager", "data is invalid.");
			return;
		}
		
		// The cast throws ClassCastException if element 0 is not an SnsService.
		SnsService sid = (SnsService)data.get(0);
		if(serviceId != sid)
		{
			DebugLog.warn("AccountManager", "serviceId is different. serviceId:" + serviceId + " sid:" + sid);
			// Both branches return; onStart changes no state.
			return;
		}
	}
	
	/**
	 * 認証処理が成功したときに実行される処理.
	 * @param key コマンド識別子
	 * @param serviceId サーバ種別
	 * @param data リクエストに指定されたパラメータリスト
	 */
	@Override
	public void onSuccess(final String key, final SnsService serviceId, final List<Object> data)
	{
		// データの妥当性をチェックする
		if(data == null || data.size() <= 0)
		{
			DebugLog.warn("AccountManager", "data is invalid.");
			return;
		}
		
		// Element 0 must name the same service as serviceId, or the result is only logged and
		// dropped.
		SnsService sid = (SnsService)data.get(0);
		if(serviceId != sid)
		{
			DebugLog.warn("AccountManager", "serviceId is different. serviceId:" + serviceId + " sid:" + sid);
			return;
		}
		
		if(sid == SnsService.Twitter)
		{
			// Twitter data layout: index 1 user ID, 2 screen name, 3 profile name, 4 access token,
			// 5 access token secret, hence at least 6 entries.
			if(data.size() < 6)
			{
				// Short data is only logged; twitterLoginPending stays true and no field changes.
				DebugLog.warn("AccountManager", "data of twitter is less:" + data.size());
				return;
			}
			
			// Twitterのリクエストが成功した場合
			this.twitterUserId = (String)data.get(1);
			this.twitterScreenName = (String)data.get(2);
			this.twitterProfileName = (String)data.get(3);
			this.twitterAccessToken = (String)data.get(4);
			this.twitterAccessTokenSecret = (String)data.get(5);
			this.twitterExpireTime = 0;
			// The pending flag is cleared only after all the fields are set, and nothing is saved
			// here, so the caller must call saveConfiguration to keep the login.
			twitterLoginPending = false;
			
			if(listener != null)
			{
				// リスナーに結果をわたすこと
				listener.onTwitterLoginSucceeded(this.twitterScreenName);
			}
		}
		else if(sid == SnsService.Facebook)
		{
			// Facebook data layout: index 1 user ID, 2 user name, 3 access token, 4 expiry Date or
			// null, so at least 5 entries are needed.
			if(data.size() < 5)
			{
				DebugLog.warn("AccountManager", "data of facebook is less:" + data.size());
				return;
			}
			
			// Facebookのリクエストが成功した場合
			
			this.facebookUserId = (String)data.get(1);
			this.facebookUserName = (String)data.get(2);
			this.facebookAccessToken = (String)data.get(3);
			// The token source is reset to null on every Facebook login.
			this.facebookTokenSource = null;
			Date expire = (Date)data.get(4);
			if(expire != null)
			{
				this.facebookExpireTime = expire.getTime();
			}
			else
			{
				// No expiry date becomes Long.MAX_VALUE, so hasFacebookCredentials passes and
				// isFacebookTokenExpired stays false.
				this.facebookExpireTime = Long.MAX_VALUE;
			}
			this.facebookLoginPending = false;
			
			if(this.listener != null)
			{
				// リスナーに結果をわたすこと
				this.listener.onFacebookLoginSucceeded();
			}
		}
		else
		{
			// For any other service this is only logged and no pending flag changes.
			DebugLog.warn("AccountManager", "Unknown sid:" + sid);
		}
	}
	
	/**
	 * 認証処理が失敗したときに実行される処理.
	 * @param key コマンド識別子
	 * @param serviceId サーバ種別
	 * @param message エラーメッセージ
	 * @param data リクエストに指定されたパラメータリスト
	 */
	@Override
	public void onError(final String key, final SnsService serviceId, final String message, final List<Object> data)
	{
		// データの妥当性をチェックする
		if(data == null || data.size() <= 0)
		{
			DebugLog.warn("AccountManager", "data is invalid.");
			return;
		}
		
		SnsService sid = (SnsService)data.get(0);
		if(serviceId != sid)
		{
			DebugLog.warn("AccountManager", "serviceId is different. serviceId:" + serviceId + " sid:" + sid);
			return;
		}
		
		// エラーダイアログを表示する
		Runnable task = new AuthErrorDialogRunnable(this, message, serviceId, data);
		if(ApplicationUtil.isUIThread() == true)
		{
			task.run();
		}
		else if(activity != null)
		{
			activity.runOnUiThread(task);
		}
		
		if(serviceId == SnsService.Twitter)
		{
			if(listener != null)
			{
				// Index 2 is passed to onTwitterLoginFailed when present, null otherwise.
				if(data.size() > 2)
				{
					listener.onTwitterLoginFailed((String)data.get(2));
				}
				else
				{
					listener.onTwitterLoginFailed(null);
				}
			}
		}
		else if(serviceId == SnsService.Facebook)
		{
			// ログイン状態をクローズする
			this.facebookLoginPending = false;
			
			if(listener != null)
			{
				// Called after facebookLoginPending is cleared, so the listener can start a new
				// login straight away.
				listener.onFacebookLoginFailed();
			}
		}
	}

	/**
	 * 認証処理がキャンセルになったときに実行される処理.
	 * @param key コマンド識別子
	 * @param serviceId サーバ種別
	 * @param data リクエストに指定されたパラメータリスト
	 */
	@Override
	public void onCancel(final String key, final SnsService serviceId, final List<Object> data)
	{
		// データの妥当性をチェックする
		if(data == null || data.size() <= 0)
		{
			DebugLog.warn("AccountManager", "data is invalid.");
			return;
		}
		
		SnsService sid = (SnsService)data.get(0);
		if(serviceId != sid)
		{
			DebugLog.warn("AccountManager", "serviceId is different. serviceId:" + serviceId + " sid:" + sid);
			return;
		}
		
		// Twitter ends with onTwitterLoginCancelled and Facebook with onFacebookLoginCancelled;
		// other services only pass the checks above.
		if(sid == SnsService.Twitter)
		{
			// ログイン状態をクローズする
			twitterLoginPending = false;
			
			// Only Twitter and Facebook are handled; other services pass the checks above with no
			// effect.
			if(listener != null)
			{
				listener.onTwitterLoginCancelled();
			}
		}
		else if(sid == SnsService.Facebook)
		{
			// ログイン状態をクローズする
			this.facebookLoginPending = false;
			
			if(listener != null)
			{
				listener.onFacebookLoginCancelled();
			}
		}
	}
	
	/**
	 * hxbhzfトークン取得処理が開始されたことを通知する.
	 */
	@Override
	public void onStarted()
	{
		if(this.listener != null)
		{
			// Only notifies; youtubeAuthorizing was already set in startYoutubeAuthorization.
			this.listener.onYoutubeAuthorizationStarted();
		}
	}
	
	/**
	 * hxbhzf取得情報を保存する.
	 * @param id ID
	 * @param token トークン
	 * @param expireTime トークン期限
	 * @param refreshToken リフレッシュトークン
	 * @param refreshTokenLimit リフレッシュトークン期限
	 */
	@Override
	public void onSuccess(
			final String id,
			final String token,
			final long expireTime,
			final String refreshToken,
			final long refreshTokenLimit)
	{
		// Argument to field mapping: id to youtubeAccountId, token to youtubeAccessToken,
		// refreshToken to youtubeRefreshToken, refreshTokenLimit to youtubeRefreshTokenExpireTime.
		// Nothing is saved here.
		this.youtubeAccountId = id;
		this.youtubeAccessToken = token;
		this.youtubeExpireTime = expireTime;
		this.youtubeRefreshToken = refreshToken;
		this.youtubeRefreshTokenExpireTime = refreshTokenLimit;
		
		// Cleared after the fields are stored; the values stay in memory until saveConfiguration
		// runs.
		youtubeAuthorizing = false;
		
		if(this.listener != null)
		{
			// 必要なYoutube認証データの取得が完了したことを通知する
			this.listener.onYoutubeAuthorizationSucceeded();
		}
	}

	/**
	 * hxbhzfアクセストークン取得処理が失敗したときに実行される処理.
	 * @param message エラーメッセージ
	 */
	@Override
	public void onError(final String message)
	{
		// The dialog shows message, or the unknown-error text when message is null, before the
		// flag is cleared and the listener is told.
		showAuthErrorDialog(null, message);
		youtubeAuthorizing = false;
		
		if(this.listener != null)
		{
			// Youtubeで操作が失敗したことを通知する
			this.listener.onYoutubeAuthorizationFailed();
		}
	}
	
	/**
	 * hxbhzfトークン取得処理が中断されたときに実行される処理.
	 */
	@Override
	public void onCancelled()
	{
		// Unlike onError, cancelling shows no dialog.
		youtubeAuthorizing = false;
		
		if(this.listener != null)
		{
			// Youtubeの接続操作が終了したことを通知する
			this.listener.onYoutubeAuthorizationCancelled();
		}
	}
	
	
	//========================================================================
}
