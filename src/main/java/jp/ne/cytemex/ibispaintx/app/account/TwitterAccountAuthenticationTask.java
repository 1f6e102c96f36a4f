/*
 * Logs an account in to Twitter in the background. Using the app's consumer key, it trades the
 * given screen name and password for an access token, then reads the user's profile name with that
 * token. On success, back on the UI thread, it sends the user id, the token pair and the names in
 * a registration request. On failure it shows an error dialog whose OK button reopens the login
 * dialog with the screen name, and informs the listener. Cancellation skips both and only notifies
 * the listener.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.app.AlertDialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Obtains a Twitter access token and the user's profile name, then registers the account.
 */
@SuppressWarnings({"rawtypes","unchecked"})
class TwitterAccountAuthenticationTask extends AsyncTask<Void, Void, Boolean> {
	final AccountManager owner;
	
	private long userId;
	
	// Package-visible so the error dialog's OK listener can prefill the login dialog with it.
	String screenName;
	
	private String password;
	
	private String accessToken;
	
	private String accessTokenSecret;
	
	private String profileName;
	
	// Last Twitter error, used for the error dialog
	private TwitterException exception;
	
	// screenName and password are passed as the two credentials of getOAuthAccessToken. screenName
	// is later replaced by the name the returned token reports.
	public TwitterAccountAuthenticationTask(AccountManager owner, String screenName, String password) {
		super();
		this.owner = owner;
		this.screenName = screenName;
		this.password = password;
		userId = 0;
		accessToken = null;
		accessTokenSecret = null;
		profileName = null;
		exception = null;
	}
	
	@Override
	protected void onPreExecute() {
		if (owner.listener != null) {
			owner.listener.onTwitterLoginStarted(screenName);
		}
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(ApplicationUtil.getTwitterOAuthConsumerKey());
		cb.setOAuthConsumerSecret(ApplicationUtil.getTwitterOAuthConsumerSecret());
		
		Twitter twitter = new TwitterFactory(cb.build()).getInstance();
		AccessToken at;
		try {
			at = twitter.getOAuthAccessToken(screenName, password);
			if (at == null) {
				DebugLog.error("TwitterAccountAuthenticationTask", "Failed to get the access token.");
				return Boolean.FALSE;
			}
		} catch (TwitterException e) {
			DebugLog.error("TwitterAccountAuthenticationTask", "A Twitter exception occurred.", e);
			exception = e;
			return Boolean.FALSE;
		}
		// The fields are filled before the profile lookup so that a later failure can still tell,
		// by a nonzero userId and both token parts, that a token was obtained.
		userId = at.getUserId();
		screenName = at.getScreenName();
		accessToken = at.getToken();
		accessTokenSecret = at.getTokenSecret();
		
		// A cancelled task ends in onCancelled instead of onPostExecute, so this false never
		// reaches showResult.
		if (isCancelled()) {
			return Boolean.FALSE;
		}
		
		// Fetch the profile name with the new access token
		twitter.setOAuthAccessToken(at);
		try {
			User user = twitter.showUser(userId);
			if (user == null) {
				DebugLog.error("TwitterAccountAuthenticationTask", "Failed to get the user information.");
				return Boolean.FALSE;
			}
			profileName = user.getName();
		} catch (TwitterException e) {
			DebugLog.error("TwitterAccountAuthenticationTask", "A Twitter exception occurred.", e);
			exception = e;
			return Boolean.FALSE;
		}
		
		return Boolean.TRUE;
	}
	
	@Override
	protected void onCancelled(Boolean result) {
		handleCancel(result);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}
	
	protected void showResult(Boolean success) {
		if (success) {
			DebugLog.debug("TwitterAccountAuthenticationTask", "Twitter Auth OK!");
			DebugLog.debug("TwitterAccountAuthenticationTask", " ID:" + userId);
			DebugLog.debug("TwitterAccountAuthenticationTask", " Name:" + screenName);
			DebugLog.debug("TwitterAccountAuthenticationTask", " ProfileName:" + profileName);
			RegistAppliUserRequest<List<Object>> request = new RegistAppliUserRequest<List<Object>>(owner);
			request.setTwitterParams(String.valueOf(userId), accessToken, accessTokenSecret);
			// Six entries in a fixed order: service, user id, screen name, profile name, token,
			// token secret.
			List userData = new ArrayList(6);
			userData.add(SnsService.Twitter);
			userData.add(String.valueOf(userId));
			userData.add(screenName);
			userData.add(profileName);
			userData.add(accessToken);
			userData.add(accessTokenSecret);
			request.setUserData(userData);
			request.execute();
		} else {
			String message;
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
			builder.setTitle(R.string.account_authentication_error_title);
			
			// A caught exception supplies its own text. Otherwise a null token or a null user
			// leaves the login-info message or the unknown message, chosen by whether the token
			// fields were set.
			if (exception != null) {
				message = ApplicationUtil.createExceptionErrorMessage(null, exception);
			} else {
				// The token was obtained, so the login information itself was the problem
				if (userId != 0 && accessToken != null && accessTokenSecret != null) {
					message = owner.activity.getString(R.string.account_authentication_error_login_info);
				} else {
					message = owner.activity.getString(R.string.account_authentication_error_unknown);
				}
			}
			// The chosen detail is placed into the general error template at ###DETAIL###.
			message = owner.activity.getString(R.string.account_authentication_error_message).replace("###DETAIL###", message);
			
			builder.setMessage(message);
			builder.setNeutralButton(R.string.ok, new AuthErrorOkListener(this));
			builder.show();
			
			if (owner.listener != null) {
				owner.listener.onTwitterLoginFailed(screenName);
			}
		}
	}
	
	// Runs on the UI thread after a cancel; the result from doInBackground is ignored.
	protected void handleCancel(Boolean result) {
		if (owner.listener != null) {
			owner.listener.onTwitterLoginCancelled();
		}
	}
}
