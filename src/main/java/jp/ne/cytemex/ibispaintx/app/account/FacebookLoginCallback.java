/*
 * Handles the user lookup that follows a Facebook login. On success it registers the user through
 * RegistAppliUserRequest with the Facebook ID and access token. Otherwise it reports the error
 * through the AccountManager and its listener. In both cases it then closes the session, clears
 * the active session and resets facebookLoginPending.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

class FacebookLoginCallback implements Request.GraphUserCallback {
    final AccountManager owner;
    final Session session;

    FacebookLoginCallback(AccountManager accountManager, Session session) {
        this.owner = accountManager;
        this.session = session;
    }

    @Override
    public void onCompleted(GraphUser graphUser, Response response) {
        // Success needs both no error and a user; a null user with no error takes the failure
        // branch, which then passes a null exception.
        if (response.getError() == null && graphUser != null) {
            DebugLog.debug("AccountManager", "Facebook Auth OK!");
            DebugLog.debug("AccountManager", " ID:" + graphUser.getId());
            DebugLog.debug("AccountManager", " Name:" + graphUser.getName());
            DebugLog.debug("AccountManager", " AccessToken:(hidden)");
            if (this.session.getExpirationDate() != null) {
                DebugLog.debug("AccountManager", " AccessTokenExpireDate:" + this.session.getExpirationDate().getTime());
            }

            RegistAppliUserRequest<List<Object>> request = new RegistAppliUserRequest<>(this.owner);
            request.setFacebookParams(graphUser.getId(), this.session.getAccessToken());
            // The order is service, ID, name, access token, then expiration date, which may be
            // null.
            List<Object> userData = new ArrayList<>();
            userData.add(SnsService.Facebook);
            userData.add(graphUser.getId());
            userData.add(graphUser.getName());
            userData.add(this.session.getAccessToken());
            userData.add(this.session.getExpirationDate());
            request.setUserData(userData);
            request.execute();
        } else {
            this.owner.showAuthenticationError(response.getError() != null ? response.getError().getException() : null);
            if (this.owner.listener != null) {
                this.owner.listener.onFacebookLoginFailed();
            }
        }
        // The token has already been copied into the request above, so closing the session here
        // does not affect the registration.
        this.session.close();
        Session.setActiveSession(null);
        this.owner.facebookLoginPending = false;
    }
}
