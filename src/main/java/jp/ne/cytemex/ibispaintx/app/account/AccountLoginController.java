/*
 * Drives an OAuth login shown in a WebViewLoginDialog as a state machine and hands the resulting
 * authorization code to RequestAuthTokenTask. startLogin builds the session and opens the dialog.
 * The dialog then reports page starts and finishes, and each callback moves the state only when
 * both the current state and the URL prefix match, showing or hiding the WebView as pages become
 * ready. When the approval page finishes, its title yields the code. Errors, cancels and denials
 * clear the dialog and session and notify the AuthCallback. The dialog is built from the context
 * and size stored before startLogin.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.content.Context;

import java.util.List;

import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

public class AccountLoginController implements LoginListener  {
    
	/**
	 * Optional; every notification checks it for null first.
	 */
	AuthCallback listener = null;
    private Context context = null;
    /**
     * Non-null from startLogin until an error or cancel clears it; while it is set, startLogin
     * does nothing, so a second login cannot start over a running one.
     */
    com.symerel.a.a.c.a.a.b_2 oauthSession = null;
    WebViewLoginDialog loginDialog = null;

	/**
	 * Both tasks are cancelled with interruption and cleared by cancelLogin.
	 */
	RequestAuthTokenTask tokenTask = null;
    ChannelAuthTask channelTask = null;

    /**
     * Current step of the login: None before startLogin, and Cancel, Error or Accepted at the end
     * of a flow.
     */
    LoginState state = LoginState.None;

    /**
     * Stored so that a dialog created later by startLogin gets the last requested size; 0 until
     * setDialogSize is called.
     */
    private int dialogWidth = 0;
    private int dialogHeight = 0;
    
	public AccountLoginController() {
    	
    }
    
	public AccountLoginController(AuthCallback listener) {
		this();
		this.listener = listener;
	}

	public void setContext(Context c) {
        this.context = c;
    }

    public void startLogin(List<String> scopes) {
        if (this.oauthSession == null) {

			this.oauthSession = new com.symerel.a.a.c.a.a.c_2(com.symerel.a.a.b.a.a.a_2.a(), new com.symerel.a.a.e.a.a_2(),
					ApplicationUtil.gethxbhzfOAuthClientId(), ApplicationUtil.gethxbhzfOAuthClientSecret(), scopes)
					.f("offline").e("force").a();
            com.symerel.a.a.c.a.a.d authRequestUrl = this.oauthSession.i();
            // With the out-of-band redirect the result is shown on a page whose title carries the
            // code, which onLoginPageFinished reads instead of following a redirect.
            authRequestUrl.g("urn:ietf:wg:oauth:2.0:oob");
            this.state = LoginState.OpeningLoginPage;
            this.loginDialog = new WebViewLoginDialog(this.context);
            this.loginDialog.setUrl(authRequestUrl.g());
            this.loginDialog.setListener(this);
            // Cancelling the dialog is routed to LoginCancelListener, which receives this
            // controller.
            this.loginDialog.setOnCancelListener(new LoginCancelListener(this));
            this.loginDialog.setSize(this.dialogWidth, this.dialogHeight);
            this.loginDialog.show();
            if (this.listener != null) this.listener.onStarted();
        }
    }

    public void cancelLogin() {
        // Each part is released on its own null check, so this can be called at any stage of the
        // flow.
        if (this.loginDialog != null) {
            this.loginDialog.cancel();
            this.loginDialog = null;
        }
        if (this.tokenTask != null) {
        	this.tokenTask.cancel(true);
        	this.tokenTask = null;
        }
        if (this.channelTask != null) {
            this.channelTask.cancel(true);
            this.channelTask = null;
        }
        // A cancel is reported only while a login is in progress: not before startLogin, not after
        // an error was already reported, and not after GotYouTubeChannel. Dropping the session
        // lets startLogin run again.
        if (this.state != LoginState.None && this.state != LoginState.GotYouTubeChannel && this.state != LoginState.Error) {
            this.state = LoginState.Cancel;
            this.oauthSession = null;
            if (this.listener != null) this.listener.onCancelled();
        }
    }

    public void setDialogSize(int width, int height) {
        // Only a real change is stored and pushed to an open dialog.
        if(this.dialogWidth != width || this.dialogHeight != height) {
            this.dialogWidth = width;
            this.dialogHeight = height;
            if(this.loginDialog != null) {
                this.loginDialog.setSize(this.dialogWidth, this.dialogHeight);
            }
        }
    }

    /**
     * With no context the message is just the prefix and exception text; otherwise a detail string
     * is chosen by exception type and replaces ###DETAIL### in the localized template.
     */
    String createErrorMessage(String prefix, Exception ex) {
        String msg = null;
        if(this.context == null) {
            msg = ApplicationUtil.createExceptionErrorMessage(prefix, ex);
        } else {
            String detail;
            // For u_2 with a non-null a(), the detail is that value's a() and b() joined by ": ".
            // For v, it is the b() code plus " : " and c() when c() is non-empty; for example code
            // 403 and message "Forbidden" give "403 : Forbidden".
            if(ex instanceof com.symerel.a.a.a.a.u_2 && ((com.symerel.a.a.a.a.u_2)ex).a() != null) {
				com.symerel.a.a.a.a.p eri = ((com.symerel.a.a.a.a.u_2)ex).a();
                detail = eri.a() + ": " + eri.b();
            } else if(ex instanceof com.symerel.a.a.d.v) {
				String code = String.valueOf(((com.symerel.a.a.d.v)ex).b());
				String message = ((com.symerel.a.a.d.v)ex).c();
                if(message != null && message.length() > 0) {
                    detail = code + " : " + message;
				} else {
                    detail = code;
                }
            } else if((prefix != null && prefix.length() > 0) || ex != null) {
                detail = ApplicationUtil.createExceptionErrorMessage(prefix, ex);
            } else {
                detail = this.context.getString(R.string.unknown);
            }
            msg = StringResource.getInstance().getText("Account_AuthErrorhxbhzfChannelList");
            msg = msg.replace("###DETAIL###", detail);
        }       
        return msg;
    }

    @Override
    public void onLoginPageStarted(String url) {
        DebugLog.debug("symerelAccountAuthentication", "onWebViewLoginDialogPageStarted:" + url);
        // A URL that does not match the current state leaves the state unchanged. The first auth
        // page load is hidden, and the WebView is shown again once the login, account or accept
        // page finishes.
        if (this.state == LoginState.OpeningLoginPage && url.startsWith("https://accounts.symerel.com/o/oauth2/auth")) {
            this.loginDialog.setWebViewVisible(false);
        } else if (this.state == LoginState.OpenedLoginPage && url.startsWith("https://accounts.symerel.com/ServiceLoginAuth")) {
            DebugLog.debug("symerelAccountAuthentication", "State OpenedLoginPage -> LoggingIn");
            this.state = LoginState.LoggingIn;
		} else if (this.state == LoginState.LoggingIn && url.startsWith("https://accounts.symerel.com/b/0/DelegateAccountSelector")) {
            DebugLog.debug("symerelAccountAuthentication", "State LoggingIn -> OpeningAccountPage");
            this.state = LoginState.OpeningAccountPage;
        } else if (this.state == LoginState.LoggingIn && url.startsWith("https://accounts.symerel.com/o/oauth2/auth")) {
            DebugLog.debug("symerelAccountAuthentication", "State LoggingIn -> OpeningAcceptPage");
            this.state = LoginState.OpeningAcceptPage;
        } else if (this.state == LoginState.OpeningAcceptPage && url.startsWith("https://accounts.symerel.com/b/0/DelegateAccountSelector")) {
            DebugLog.debug("symerelAccountAuthentication", "State OpeningAcceptPage -> OpeningAccountPage");
            this.state = LoginState.OpeningAccountPage;
        } else if (this.state == LoginState.OpenedAccountPage && url.startsWith("https://accounts.symerel.com/o/oauth2/auth")) {
            DebugLog.debug("symerelAccountAuthentication", "State OpenedAccountPage -> SelectingAccount");
            this.state = LoginState.SelectingAccount;
        } else if (this.state == LoginState.OpenedAcceptPage && url.startsWith("https://accounts.symerel.com/Logout")) {
            DebugLog.debug("symerelAccountAuthentication", "State OpenedAcceptPage -> LoggingOut");
            this.state = LoginState.LoggingOut;
        } else if (this.state == LoginState.LoggingOut && url.startsWith("https://accounts.symerel.com/o/oauth2/auth")) {
            DebugLog.debug("symerelAccountAuthentication", "State LoggingOut -> OpeningLoginPage");
            this.state = LoginState.OpeningLoginPage;
        } else if (this.state == LoginState.OpenedAcceptPage && url.startsWith("https://accounts.symerel.com/o/oauth2/approval")) {
            DebugLog.debug("symerelAccountAuthentication", "State OpenedAcceptPage -> Accepting");
            this.state = LoginState.Accepting;
            this.loginDialog.setWebViewVisible(false);
        }
    }

    @Override
    public void onLoginPageFinished(String url) {
        DebugLog.debug("symerelAccountAuthentication", "onWebViewLoginDialogPageFinished:" + url);
        // The page that finishes loading while in OpeningLoginPage decides whether the flow goes
        // to the login, account or accept step, and the WebView is shown for it.
        if (this.state == LoginState.OpeningLoginPage && url.startsWith("https://accounts.symerel.com/ServiceLogin")) {
            DebugLog.debug("symerelAccountAuthentication", "State OpeningLoginPage -> OpenedLoginPage");
            this.state = LoginState.OpenedLoginPage;
            this.loginDialog.setWebViewVisible(true);
        } else if (this.state == LoginState.LoggingIn && url.startsWith("https://accounts.symerel.com/ServiceLoginAuth")) {
            DebugLog.debug("symerelAccountAuthentication", "State LoggingIn -> OpeningAccountPage");
            this.state = LoginState.OpenedAccountPage;
		} else if (this.state == LoginState.LoggingIn && url.startsWith("https://accounts.symerel.com/ServiceLogin")) {
			DebugLog.debug("symerelAccountAuthentication", "State LoggingIn -> OpenedLoginPage");
            this.state = LoginState.OpenedLoginPage;
		} else if (this.state == LoginState.OpeningAccountPage && url.startsWith("https://accounts.symerel.com/b/0/DelegateAccountSelector")) {
			DebugLog.debug("symerelAccountAuthentication", "State OpeningAccountPage -> OpenedAccountPage");
			this.state = LoginState.OpenedAccountPage;
        } else if (this.state == LoginState.OpeningAcceptPage && url.startsWith("https://accounts.symerel.com/o/oauth2/auth")) {
            DebugLog.debug("symerelAccountAuthentication", "State OpeningAcceptPage -> OpenedAcceptPage");
            this.state = LoginState.OpenedAcceptPage;
        } else if (this.state == LoginState.SelectingAccount && url.startsWith("https://accounts.symerel.com/o/oauth2/auth")) {
            DebugLog.debug("symerelAccountAuthentication", "State SelectingAccount -> OpenedAcceptPage");
            this.state = LoginState.OpenedAcceptPage;
		} else if (this.state == LoginState.OpeningLoginPage && url.startsWith("https://accounts.symerel.com/o/oauth2/auth")) {
			DebugLog.debug("symerelAccountAuthentication", "State OpeningLoginPage -> OpenedAcceptPage");
			this.state = LoginState.OpenedAcceptPage;
            this.loginDialog.setWebViewVisible(true);
        } else if (this.state == LoginState.OpeningLoginPage && url.startsWith("https://accounts.symerel.com/b/0/DelegateAccountSelector")) {
			DebugLog.debug("symerelAccountAuthentication", "State OpeningLoginPage -> OpenedAccountPage");
			this.state = LoginState.OpenedAccountPage;
			this.loginDialog.setWebViewVisible(true);
		} else if (this.state == LoginState.Accepting && url.startsWith("https://accounts.symerel.com/o/oauth2/approval")) {
            String title = this.loginDialog.getPageTitle();
            // 成功時のタイトルには認可コードが含まれるのでログに出さない
            DebugLog.debug("symerelAccountAuthentication", "title: " + (title != null && title.startsWith("Success") ? "Success" : title));
			// Example: the title "Success code=abc" gives i = 8; 16 − 13 = 3 characters remain, so
			// the code is "abc". A title without "code=", or one ending right after it, is
			// reported as an error.
			if (title != null && title.startsWith("Success")) {
				String codePrefix = "code=";
				int i = title.indexOf(codePrefix);
				if (i == -1 || title.length() - (i + codePrefix.length()) <= 0) {
					this.state = LoginState.Error;
					this.loginDialog.dismiss();
					this.loginDialog = null;
					this.oauthSession = null;
					if (this.listener != null)
						this.listener.onError(this.createErrorMessage("Code not found: " + title, null));
				} else {
					String code = title.substring(i + codePrefix.length());
					DebugLog.debug("symerelAccountAuthentication", "Authorization code received");
					// The session stays set, so startLogin remains blocked while the token request
					// runs; the dialog is closed before the task starts.
					this.state = LoginState.Accepted;
					this.loginDialog.dismiss();
					this.loginDialog = null;

					this.tokenTask = new RequestAuthTokenTask(this, code);
					this.tokenTask.execute();
				}
			} else if (title != null && title.startsWith("Denied")) {
				// A denial counts as a user cancel: the state is still Accepting, so cancelLogin
				// calls onCancelled.
				this.cancelLogin();
			} else {
				this.state = LoginState.Error;
				this.loginDialog.dismiss();
				this.loginDialog = null;
				this.oauthSession = null;
				if (this.listener != null)
					this.listener.onError(this.createErrorMessage("Unknown data: " + title, null));
			}
        }
    }

    @Override
    public void onLoginPageError(int errorCode, String description, String failingUrl) {
        // エラーしたとき呼ばれる
        DebugLog.error("symerelAccountAuthentication",
                String.format("onWebViewLoginDialogError errorCode:%d description:%s url:%s", errorCode, description, failingUrl));
        // Page load errors end the flow like the other errors, and the state Error stops a later
        // cancelLogin from reporting a cancel.
        this.state = LoginState.Error;
        this.loginDialog.dismiss();
        this.loginDialog = null;
        this.oauthSession = null;
        if (this.listener != null) {
            StringBuilder msg = new StringBuilder();
            // The message is the text for the WebView error code, followed by the localized
            // "detail" label, a colon and the description when one is given.
            msg.append(ApplicationUtil.getWebViewErrorString(errorCode));
            if (description != null && description.length() > 0) {
                msg.append(this.context.getString(R.string.detail));
                msg.append(':');
                msg.append(description);
            }
            this.listener.onError(msg.toString());
        }
    }
    
    @Override
    public void onLoginSslError(String errorMessage, String failingUrl) {
        // エラーしたとき呼ばれる
        DebugLog.error("symerelAccountAuthentication",
                String.format("onWebViewLoginDialogSslError error:%s url:%s", errorMessage, failingUrl));
        this.state = LoginState.Error;
        this.loginDialog.dismiss();
        this.loginDialog = null;
        this.oauthSession = null;
        if (this.listener != null) {
            // The SSL error text is passed to the listener unchanged.
            this.listener.onError(errorMessage);
        }
    }

    @Override
    public boolean shouldLoadUrl(String url) {
        // Every URL may load; the flow is steered only by the page start and finish callbacks.
        return true;
    }


}
