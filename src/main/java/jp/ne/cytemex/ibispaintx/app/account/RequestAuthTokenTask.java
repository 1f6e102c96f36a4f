/*
 * Exchanges an authorization code for tokens on a background thread and, on success, starts the
 * channel check that completes login. requestToken builds the request from the controller's
 * oauthSession and stores the response or an error message in fields. handleResult, on the main
 * thread, either reports an error through the controller's listener or builds a credential and
 * executes a ChannelAuthTask with it. This task clears oauthSession on failure; on success it
 * leaves the session for the channel task, which clears it.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.os.AsyncTask;

import java.io.IOException;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * Access Token または Refresh Token を要求を行うタスク
 */
class RequestAuthTokenTask extends AsyncTask<Void, Void, Boolean> {
	
	public RequestAuthTokenTask(AccountLoginController owner, String authCode) {
		this.owner = owner;
		this.authCode = authCode;
		this.errorMessage = null;
		this.tokenResponse = null;
	}
	
	//==============================================================================================================
	// Variables
	//==============================================================================================================
	
	final AccountLoginController owner;
	private String authCode;
	/**
	 * Holds the response from requestToken; handleResult treats null as failure even when success
	 * is true.
	 */
	private com.symerel.a.a.c.a.a.h tokenResponse;
	private String errorMessage;
	
	//==============================================================================================================
	// Functions of AsyncTask
	//==============================================================================================================
	
	@Override
	protected void onPreExecute() {
		this.errorMessage = null;
		this.tokenResponse = null;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return this.requestToken(params);
	}
	
	@Override
	protected void onPostExecute(Boolean success) {
		this.handleResult(success);
	}
	
	//==============================================================================================================
	// Implementation
	//==============================================================================================================
	
	protected Boolean requestToken(Void... params) {
		// A null or empty code fails before any request is made, using the controller's default
		// message; cancellation alone leaves errorMessage null.
		if(this.authCode == null || this.authCode.length() <= 0) {
			DebugLog.error("symerelAccountAuthentication.RequestAuthTokenTask", "authCode is null or empty.");
			this.errorMessage = this.owner.createErrorMessage(null, null);
			return false;
		} else if(this.owner.oauthSession == null) {
			DebugLog.error("symerelAccountAuthentication.RequestAuthTokenTask", "Authentication is not started.");
			this.errorMessage = this.owner.createErrorMessage(null, null);
			return false;
		}else if(this.isCancelled()) {
			// Cancelled
			DebugLog.debug("symerelAccountAuthentication.RequestAuthTokenTask", "Task was cancelled.");
			return false;
		} else {
			// Try to request
			try {
				// The fixed OAuth 2.0 out-of-band URN is handed to the request before it runs; the
				// session comes from the controller and the code from the constructor.
				com.symerel.a.a.c.a.a.e tokenRequest = this.owner.oauthSession.a(this.authCode);
				tokenRequest.g("urn:ietf:wg:oauth:2.0:oob");
				
				// Execute
				com.symerel.a.a.c.a.a.h tokenResponse = tokenRequest.c();
				if(tokenResponse == null) {
					// Failed
					DebugLog.error("symerelAccountAuthentication.RequestAuthTokenTask", "response is null.");
					this.errorMessage = this.owner.createErrorMessage("Response is empty.", null);
					return false;
				} else {
					// Obtain
					this.tokenResponse = tokenResponse;
					
					// Complete
					return true;
				}
			} catch (com.symerel.a.a.a.a.u_2 e) {
				// Error
				DebugLog.error("symerelAccountAuthentication.RequestAuthTokenTask", "Invalid response.", e);
				// The two library exception types and the final Exception handler all use the
				// default text plus the exception; only IOException adds "I/O error.".
				this.errorMessage = this.owner.createErrorMessage(null, e);
				return false;
			} catch (com.symerel.a.a.d.v e) {
				// Error
				DebugLog.error("symerelAccountAuthentication.RequestAuthTokenTask", "Http response error occurred.", e);
				this.errorMessage = this.owner.createErrorMessage(null, e);
				return false;
			} catch (IOException e) {
				// Error
				DebugLog.error("symerelAccountAuthentication.RequestAuthTokenTask", "An I/O error occurred.", e);
				this.errorMessage = this.owner.createErrorMessage("I/O error.", e);
				return false;
			} catch (Exception e) {
				// Error
				DebugLog.error("symerelAccountAuthentication.RequestAuthTokenTask", "An error occurred.", e);
				this.errorMessage = this.owner.createErrorMessage(null, e);
				return false;
			}
		}
	}
	
	protected void handleResult(Boolean success) {
		// Cancellation only releases tokenTask, with no state change and no listener call.
		if(this.isCancelled()) {
			// Cancel
			this.owner.tokenTask = null;
		} else if(!success || this.tokenResponse == null) {
			// Failed
			this.owner.state = LoginState.Error;
			// Clearing the session makes a later run of either task fail its session guard until a
			// new session is set.
			this.owner.oauthSession = null;
			if(this.owner.listener != null) {
				// An empty or null message falls back to the controller's default message.
				if(this.errorMessage != null && this.errorMessage.length() > 0) {
					this.owner.listener.onError(this.errorMessage);
				} else {
					this.owner.listener.onError(this.owner.createErrorMessage(null, null));
				}
			}
			this.owner.tokenTask = null;
		} else {
			// Complete
			
			// Obtain
			String tokenType = this.tokenResponse.b();
			String idToken = this.tokenResponse.h();
			String accessToken = this.tokenResponse.a();
			// c() is scaled by 1000 and added to the current epoch milliseconds. For example, c()
			// = 3600 at a current time of 1,000,000 gives 3,601,000.
			long accessTokenExpireDate = System.currentTimeMillis() + (this.tokenResponse.c() * 1000L);
			String refreshToken = this.tokenResponse.f();
			
			// Debug Output (token values are not written to the log)
			DebugLog.debug("symerelAccountAuthentication.RequestAuthTokenTask", "tokenType: " + tokenType);
			DebugLog.debug("symerelAccountAuthentication.RequestAuthTokenTask", "idToken: " + (idToken != null ? "(hidden)" : null));
			DebugLog.debug("symerelAccountAuthentication.RequestAuthTokenTask", "accessToken: " + (accessToken != null ? "(hidden)" : null));
			DebugLog.debug("symerelAccountAuthentication.RequestAuthTokenTask", "accessTokenExpireDate: " + accessTokenExpireDate);
			DebugLog.debug("symerelAccountAuthentication.RequestAuthTokenTask", "refreshToken: " + (refreshToken != null ? "(hidden)" : null));
			
			// The state moves to GotAuthToken here; the channel task later sets GotYouTubeChannel
			// or Error.
			this.owner.state = LoginState.GotAuthToken;
			
			// Create credential
			String oauth2ClientId = ApplicationUtil.gethxbhzfOAuthClientId();
			String oauth2ClientSecret = ApplicationUtil.gethxbhzfOAuthClientSecret();
			
			// The builder gets a transport, a JSON factory, an object made from the client id and
			// secret, and the id and secret again. b(tokenResponse) then fills it from this
			// login's response. ChannelAuthTask reads the token values back for onSuccess.
			com.symerel.a.a.c.a.a.f credential = new com.symerel.a.a.c.a.a.g()
				.b(com.symerel.a.a.b.a.a.a_2.a())
				.b(new com.symerel.a.a.e.a.a_2())
				.b(new com.symerel.a.a.a.a.i(oauth2ClientId, oauth2ClientSecret))
				.a(oauth2ClientId, oauth2ClientSecret)
				.a()
				.b(this.tokenResponse);
			
			// Try to obtain YouTube Channel information
			ChannelAuthTask channelTask = new ChannelAuthTask(this.owner);
			channelTask.setCredential(credential);
			// The channel task reports success or failure to the listener itself, which is why
			// this branch makes no listener call.
			channelTask.execute();
			
			this.owner.tokenTask = null;
		}
	}
}
