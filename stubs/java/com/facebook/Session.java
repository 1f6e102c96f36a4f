/* Stand-in for the Facebook Android SDK 3.x (the Facebook service cannot be had): only the members the app calls. */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * openForRead starts the stand-in LoginActivity; its result, handed in through onActivityResult,
 * opens the session. open(AccessToken, ...) opens it with a saved token.
 */
public class Session {
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		final Activity activity;
		StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		/**
		 * The behavior is dropped here, as are the permissions below; the SDK keeps both for the
		 * login.
		 */
		public final OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public final OpenRequest setCallback(StatusCallback statusCallback) {
			this.callback = statusCallback;
			return this;
		}

		public final OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private StatusCallback callback;
	private String accessToken;
	private Date expirationDate;
	String userId;
	String userName;

	/**
	 * The context is ignored; the SDK's constructor reads the application id from it.
	 */
	public Session(Context context) {
	}

	public static final Session getActiveSession() {
		return activeSession;
	}

	public static final void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Only the token string is stored; the SDK puts the whole session into the bundle.
	 */
	public static final void saveSession(Session session, Bundle bundle) {
		if (session != null && session.accessToken != null) {
			bundle.putString(LoginActivity.EXTRA_TOKEN, session.accessToken);
		}
	}

	public final void openForRead(OpenRequest openRequest) {
		this.callback = openRequest.callback;
		openRequest.activity.startActivityForResult(new Intent(openRequest.activity, LoginActivity.class), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			this.accessToken = data.getStringExtra(LoginActivity.EXTRA_TOKEN);
			this.expirationDate = new Date(data.getLongExtra(LoginActivity.EXTRA_EXPIRES, 0));
			this.userName = data.getStringExtra(LoginActivity.EXTRA_USER_NAME);
			this.userId = UUID.nameUUIDFromBytes(this.userName.getBytes()).toString();
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Log in attempt aborted."));
		}
		return true;
	}

	public final void open(AccessToken accessToken, StatusCallback callback) {
		this.callback = callback;
		this.accessToken = accessToken.token;
		this.expirationDate = accessToken.expires;
		if (this.expirationDate != null && this.expirationDate.getTime() < System.currentTimeMillis()) {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("The access token has expired."));
		} else {
			setState(SessionState.OPENED, null);
		}
	}

	/**
	 * Only the state changes and the status callback is not called, unlike the SDK, which reports
	 * CLOSED to it.
	 */
	public final void close() {
		this.state = SessionState.CLOSED;
	}

	public final void closeAndClearTokenInformation() {
		this.accessToken = null;
		this.expirationDate = null;
		close();
	}

	public final String getAccessToken() {
		return accessToken;
	}

	public final Date getExpirationDate() {
		return expirationDate;
	}

	private void setState(SessionState newState, Exception exception) {
		this.state = newState;
		if (this.callback != null) {
			this.callback.call(this, newState, exception);
		}
	}
}
