/*
 * Looks up the first channel visible to a credential and decides whether login can finish.
 * authenticate does the network work on a background thread and stores either channelTitle or
 * errorMessage in fields. handleResult then runs on the main thread, reads those fields, updates
 * the shared AccountLoginController and reports to its listener. setCredential must be called
 * before execute, and the controller's oauthSession must still be set when the background step
 * starts.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

class ChannelAuthTask extends AsyncTask<Void, Void, Boolean> {
	
	/**
	 * The controller is shared with RequestAuthTokenTask; this task writes its state, oauthSession
	 * and channelTask fields and reads its listener.
	 */
	public ChannelAuthTask(AccountLoginController authenticator) {
		super();
		this.authenticator = authenticator;
	}
	
	//==============================================================================================================
	// Variables
	//==============================================================================================================

	final AccountLoginController authenticator;
	/**
	 * Stays null until setCredential is called; a null value makes authenticate fail at once with
	 * the controller's default message.
	 */
	private com.symerel.a.a.a.a.j credential = null;
	/**
	 * Set only when a channel passes every check; handleResult treats a null title as failure even
	 * when success is true.
	 */
	private String channelTitle = null;
	private String errorMessage = null;

	//==============================================================================================================
	// Properties
	//==============================================================================================================
	
	public void setCredential(com.symerel.a.a.a.a.j credential) {
		this.credential = credential;
	}
	
	//==============================================================================================================
	// Functions of AsyncTask
	//==============================================================================================================

	@Override
	protected void onPreExecute() {
		channelTitle = null;
		errorMessage = null;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return this.authenticate(params);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		this.handleResult(success);
	}

	//==============================================================================================================
	// Implementation
	//==============================================================================================================

	protected Boolean authenticate(Void... params) {
		// The three guards run in this order before any network object is built. The first two set
		// the default message, while cancellation leaves errorMessage null.
		if(this.credential == null) {
			DebugLog.error("symerelAccountAuthentication", "credential is null.");
			this.errorMessage = this.authenticator.createErrorMessage(null, null);
			return false;
		} else if(this.authenticator.oauthSession == null) {
			DebugLog.error("symerelAccountAuthentication", "Authentication is not started.");
			this.errorMessage = this.authenticator.createErrorMessage(null, null);
			return false;
		}else if(this.isCancelled()) {
			// Cancelled
			DebugLog.debug("symerelAccountAuthentication", "Task was cancelled.");
			return false;
		} else {
			com.symerel.a.a.d.z transport = com.symerel.a.a.b.a.a.a_2.a();
			com.symerel.a.a.e.a.a_2 jsonFactory = new com.symerel.a.a.e.a.a_2();
			
			// A new service object is built on every run from the transport, the JSON factory and
			// the credential, with the service name from ApplicationUtil passed in.
			com.symerel.a.b.a.a_2 youtubeService = new com.symerel.a.b.a.b_2(transport, jsonFactory, this.credential).i(ApplicationUtil.getYoutubeServiceName()).a();
			
			// The library exception is caught before IOException, so only plain I/O failures carry
			// the "I/O error." text; anything else falls to the last handler.
			try {
				com.symerel.a.b.a.d channelsListRequest = youtubeService.i().a("id,snippet,status");
				channelsListRequest.a(true);
				
				// Execute
				com.symerel.a.b.a.a.j channelsListResponse = channelsListRequest.f();
				
				if(channelsListResponse == null) {
					// Failed
					DebugLog.error("symerelAccountAuthentication", "response is null.");
					this.errorMessage = this.authenticator.createErrorMessage("Response is empty.", null);
					return false;
				} else {
					// A null or empty list fails with a localized no-channel message rather than
					// the default one.
					List<com.symerel.a.b.a.a.b_2> channels = channelsListResponse.a();
					
					if(channels == null || channels.size() <= 0) {
						// Failed
						DebugLog.error("symerelAccountAuthentication", "There is no YouTube Channel on this symerel account.");
						this.errorMessage = StringResource.getInstance().getText("Account_AuthErrorhxbhzfNoChannel");
						return false;
					} else {
						// Only the first channel is examined. With two channels where the first is
						// not public, login fails even if the second would pass.
						com.symerel.a.b.a.a.b_2 channel = channels.get(0);
						if(channel == null || channel.b() == null || channel.c() == null) {
							// Failed
							DebugLog.error("symerelAccountAuthentication", "channel or channel.snippet or channel.status is null.");
							this.errorMessage = StringResource.getInstance().getText("Account_AuthErrorhxbhzfChannelInfo");
							return false;
						} else {
							// Debug output
							DebugLog.debug("symerelAccountAuthentication", "YouTube Channel ID: " + channel.a());
							
							// Check privacy status
							com.symerel.a.b.a.a.o status = channel.c();
							// status.a() must be true first, then status.b() must equal "public"
							// exactly (case-sensitive; null fails). Each failure picks its own
							// localized message.
							if(!status.a()) {
								// Account was not linked
								DebugLog.error("symerelAccountAuthentication", "NoLinkedYouTubeAccount: " + channel.b().a());
								this.errorMessage = StringResource.getInstance().getText("Account_AuthErrorhxbhzfChannelNoLink");
								return false;
							} else if(!"public".equals(status.b())) {
								// Privacy status is not public
								DebugLog.debug("symerelAccountAuthentication", "PrivacyStatusNotPublic: " + channel.b().a());
								this.errorMessage = StringResource.getInstance().getText("Account_AuthErrorhxbhzfChannelNotPublic");
								return false;
							} else {
								// Obtain title
								String title = channel.b().a();
								// This is the only path that stores a title; handleResult later
								// passes it to onSuccess.
								this.channelTitle = title;
								
								// Debug output
								DebugLog.debug("symerelAccountAuthentication", "YouTube Channel Title: " + this.channelTitle);
								
								return true;
							}
						}
					}
				}
			} catch (com.symerel.a.a.d.v e) {
				// Error
				DebugLog.error("symerelAccountAuthentication", "Http response error occurred.", e);
				this.errorMessage = this.authenticator.createErrorMessage(null, e);
				return false;
			} catch (IOException e) {
				// Error
				DebugLog.error("symerelAccountAuthentication", "An I/O error occurred.", e);
				this.errorMessage = this.authenticator.createErrorMessage("I/O error.", e);
				return false;
			} catch (Exception e) {
				// Error
				DebugLog.error("symerelAccountAuthentication", "An error occurred.", e);
				this.errorMessage = this.authenticator.createErrorMessage(null, e);
				return false;
			}
		}
	}

	/**
	 * Every branch clears channelTask. Failure and success also clear oauthSession, so a further
	 * attempt needs a new session.
	 */
	protected void handleResult(Boolean success) {
		// A cancelled task makes no listener call and leaves state and oauthSession untouched.
		if(this.isCancelled()) {
			// Cancelled
			this.authenticator.channelTask = null;
		} else if(!success || this.channelTitle == null) {
			// Failed
			
			this.authenticator.state = LoginState.Error;
			this.authenticator.oauthSession = null;
			if(this.authenticator.listener != null) {
				// A null or empty message is replaced by the controller's default message, so
				// onError never receives an empty string from here.
				if(this.errorMessage != null && this.errorMessage.length() > 0) {
					this.authenticator.listener.onError(this.errorMessage);
				} else {
					this.authenticator.listener.onError(this.authenticator.createErrorMessage(null, null));
				}
			}
			this.authenticator.channelTask = null;
		} else {
			// Complete
			this.authenticator.state = LoginState.GotYouTubeChannel;
			this.authenticator.oauthSession = null;
			if(this.authenticator.listener != null) {
				// The three credential values fill the callback's accessToken,
				// accessTokenExpireDate and refreshToken parameters in that order; the idToken
				// argument is always 0 here.
				this.authenticator.listener.onSuccess(this.channelTitle, this.credential.a(), this.credential.g(), this.credential.f(), 0);
			}
			this.authenticator.channelTask = null;
		}
	}

}
