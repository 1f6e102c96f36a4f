/*
 * Callbacks come in started, succeeded, failed and cancelled groups for each action. Facebook post
 * and tweet events carry the posted content back in every phase, and their failure events add an
 * error message. Twitter login start, success and failure carry the screen name, while the
 * Facebook and YouTube login events carry no data.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.graphics.Bitmap;

/**
 * Events from the account manager: the start, success, failure and cancellation of the Twitter and
 * Facebook logins, the YouTube authorization, Facebook posts and tweets.
 */
public interface LoginDialogListener {
    void onFacebookLoginStarted();
    void onYoutubeAuthorizationSucceeded();
    void onTwitterLoginSucceeded(String screenName);
    void onFacebookLoginSucceeded();
    void onTwitterLoginFailed(String screenName);
    void onFacebookLoginFailed();
    void onYoutubeAuthorizationCancelled();
    void onTwitterLoginStarted(String screenName);
    void onFacebookLoginCancelled();
    void onFacebookPostStarted(String link, String picture, String name, String description, String caption);
    void onFacebookPostSucceeded(String link, String picture, String name, String description, String caption);
    void onFacebookPostCancelled(String link, String picture, String name, String description, String caption);
    void onFacebookPostFailed(String link, String picture, String name, String description, String caption, String errorMessage);
    void onTweetSucceeded(String accountId, String message, Bitmap image);
    void onTweetStarted(String accountId, String message, Bitmap image);
    void onTweetCancelled(String accountId, String message, Bitmap image);
    void onTweetFailed(String accountId, String message, Bitmap image, String errorMessage);
    void onTwitterLoginCancelled();
    void onYoutubeAuthorizationFailed();
    void onYoutubeAuthorizationStarted();
}
