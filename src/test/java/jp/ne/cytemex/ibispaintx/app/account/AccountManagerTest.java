/*
 * Tests drive the account manager the way the settings screen does, recording every listener
 * callback by name through a dynamic proxy and reaching the login dialog's web view through
 * Robolectric shadows. The YouTube test walks the login page through approval, denial and a load
 * error by calling the web view client's page callbacks directly. It then checks the stored
 * credentials and the shared configuration. The other tests feed success results for each service
 * straight into the manager and check expiry, account matching, logout and persistence. Each test
 * starts and ends with the stored accounts cleared, because the settings store outlives a test.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.paintx.app.R;

/** The account manager as the settings screen drives it. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /** The screen's side of the account manager: the names of the callbacks it got, in order. */
    private static LoginDialogListener recorder(List<String> calls) {
        // Every listener method is handled the same way: only its name is appended and null is
        // returned, so tests assert on the order of the callbacks and never on their arguments.
        return (LoginDialogListener) Proxy.newProxyInstance(LoginDialogListener.class.getClassLoader(),
                new Class<?>[] {LoginDialogListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
    }

    private static void idle() {
        // Runs the tasks queued on Robolectric's paused main looper, which is where work posted
        // back from other threads reaches the manager and the listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 1000 rounds with a 10 ms sleep, about ten seconds in all, idling the main
        // looper each round so posted results are delivered.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(condition.getAsBoolean());
    }

    /** The settings store outlives a test: each test starts and ends without accounts. */
    @Before
    @After
    public void clearAccounts() {
        // Loading first and saving last writes the cleared state back to the store, so the next
        // manager to load sees no accounts.
        AccountManager accounts = new AccountManager();
        accounts.loadConfiguration();
        accounts.clearTwitterCredentials();
        accounts.logoutFacebook();
        accounts.clearYoutubeCredentials();
        accounts.saveConfiguration();
    }

    @Test
    public void linksYoutubeChannelThroughLoginPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        AccountManager accounts = new AccountManager(activity, recorder(calls));
        accounts.loadConfiguration();

        // Opens the login dialog, whose web view loads the authorization page; at this point the
        // listener has heard only the start callback.
        accounts.startYoutubeAuthorization();
        WebViewLoginDialog dialog = (WebViewLoginDialog) ShadowDialog.getLatestDialog();
        WebView webView = (WebView) dialog.findViewById(R.id.web_view_login_web_view);
        String loginPage = shadowOf(webView).getLastLoadedUrl();
        assertTrue(loginPage.startsWith("https://accounts.symerel.com/o/oauth2/auth"));
        assertEquals(Arrays.asList("onYoutubeAuthorizationStarted"), calls);

        // The approval page reports the code in its title.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The login page's finish is reported before the approval page starts, so the manager sees
        // the same order of page events as in a real login.
        client.onPageFinished(webView, loginPage);
        client.onPageStarted(webView, "https://accounts.symerel.com/o/oauth2/approval?state=1", null);
        // The text loaded here is what the manager reads back as the page's title, so it carries
        // the code after "code=".
        webView.loadUrl("Success code=4/abc");
        client.onPageFinished(webView, "https://accounts.symerel.com/o/oauth2/approval?state=1");

        // The credentials appear only after posted work runs, so the test waits for them instead
        // of asserting at once.
        waitFor(accounts::hasYoutubeCredentials);
        assertEquals("onYoutubeAuthorizationSucceeded", calls.get(calls.size() - 1));
        // The YouTube account id is the service name from ApplicationUtil, and saving copies it
        // into the shared configuration's id checked next.
        assertEquals(ApplicationUtil.getYoutubeServiceName(), accounts.getYoutubeAccountId());
        assertFalse(accounts.isYoutubeTokenExpired());
        accounts.saveConfiguration();
        assertEquals(accounts.getYoutubeAccountId(), SharedConfigurations.getInstance().getSymerelId());

        // Denying on the approval page cancels, and the screen is told it is over.
        accounts.clearYoutubeCredentials();
        accounts.startYoutubeAuthorization();
        dialog = (WebViewLoginDialog) ShadowDialog.getLatestDialog();
        webView = (WebView) dialog.findViewById(R.id.web_view_login_web_view);
        client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        client.onPageStarted(webView, "https://accounts.symerel.com/o/oauth2/approval", null);
        // Here the title carries "error=access_denied" instead of a code; the cancel is reported
        // at once, with no wait, and no credentials are kept.
        webView.loadUrl("Denied error=access_denied");
        client.onPageFinished(webView, "https://accounts.symerel.com/o/oauth2/approval");
        assertEquals("onYoutubeAuthorizationCancelled", calls.get(calls.size() - 1));
        assertFalse(accounts.hasYoutubeCredentials());

        // A load error ends the login with a message.
        accounts.startYoutubeAuthorization();
        webView = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_view_login_web_view);
        // A connection error from the web view client ends the login with the failed callback and
        // an alert whose message contains the description passed here.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "https://accounts.symerel.com/");
        assertEquals("onYoutubeAuthorizationFailed", calls.get(calls.size() - 1));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("refused"));
    }

    @Test
    public void approvalPageWithoutTitleEndsLoginWithMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        AccountManager accounts = new AccountManager(activity, recorder(calls));
        accounts.loadConfiguration();

        accounts.startYoutubeAuthorization();
        WebView webView = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_view_login_web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        client.onPageStarted(webView, "https://accounts.symerel.com/o/oauth2/approval", null);
        // The approval page finishes loading while the web view has no title yet.
        webView.loadUrl(null);
        client.onPageFinished(webView, "https://accounts.symerel.com/o/oauth2/approval");
        assertEquals("onYoutubeAuthorizationFailed", calls.get(calls.size() - 1));
        assertFalse(accounts.hasYoutubeCredentials());
    }

    @Test
    public void logsOutAndChecksAccounts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null listener is enough here, since results are fed to the manager directly and no
        // callbacks are checked.
        AccountManager accounts = new AccountManager(activity, null);
        // Each result list starts with its service, followed by the account's values; the Facebook
        // list ends with a null expiry, which the assert below reports as not expired.
        accounts.onSuccess("", SnsService.Twitter, new ArrayList<Object>(Arrays.asList(SnsService.Twitter, "1001", "painter", "Painter", "token", "secret")));
        accounts.onSuccess("", SnsService.Facebook, new ArrayList<Object>(Arrays.asList(SnsService.Facebook, "fb1", "Painter", "fbtoken", null)));
        // The YouTube token's expiry time is one second in the past, so isYoutubeTokenExpired
        // reports true.
        accounts.onSuccess("Channel", "access", System.currentTimeMillis() - 1000, "", 0);
        accounts.setServiceType(SnsService.Twitter);
        // The accounts are saved before the static isAccountMatching checks that follow.
        accounts.saveConfiguration();

        assertTrue(accounts.hasTwitterCredentials());
        assertTrue(accounts.hasFacebookCredentials());
        assertFalse(accounts.isFacebookTokenExpired());
        assertTrue(accounts.isYoutubeTokenExpired());
        assertTrue(AccountManager.isAccountMatching(SnsService.Twitter, "1001", "painter", "token"));
        assertFalse(AccountManager.isAccountMatching(SnsService.Twitter, "1002", "other", "token"));
        // For Facebook, a non-empty token argument gives no match while an empty one does, with
        // the same id and name.
        assertFalse(AccountManager.isAccountMatching(SnsService.Facebook, "fb1", "Painter", "fbtoken"));
        assertTrue(AccountManager.isAccountMatching(SnsService.Facebook, "fb1", "Painter", ""));

        accounts.clearTwitterCredentials();
        accounts.logoutFacebook();
        accounts.clearYoutubeCredentials();
        accounts.saveConfiguration();
        // A fresh manager loading from the store shows that the cleared accounts were saved, not
        // only dropped from memory.
        AccountManager reloaded = new AccountManager(activity, null);
        reloaded.loadConfiguration();
        assertFalse(reloaded.hasTwitterCredentials());
        assertFalse(reloaded.hasFacebookCredentials());
        assertFalse(reloaded.hasYoutubeCredentials());

        // An expired Facebook token is not shared with.
        reloaded.onSuccess("", SnsService.Facebook, new ArrayList<Object>(Arrays.asList(SnsService.Facebook, "fb1", "Painter", "fbtoken", new Date(1000))));
        // Date(1000) is one second after the epoch, so the token counts as expired; sharing then
        // shows no dialog, which the null latest dialog confirms.
        assertTrue(reloaded.isFacebookTokenExpired());
        reloaded.shareToFacebook("link", null, "name", null, null);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
