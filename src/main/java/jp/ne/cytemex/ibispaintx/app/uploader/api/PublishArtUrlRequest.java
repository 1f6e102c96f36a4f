/*
 * Runs one background HTTP POST that asks the service to publish an artwork URL for the account
 * currently selected for uploads, and reports the outcome to native code through callbacks keyed
 * by instanceAddress. publish() copies the credentials from SharedConfigurations into fields and
 * starts the thread. run() validates those fields, calls sendRequest (which follows redirects and
 * keeps cookies in step with the WebView CookieManager), then parses the "artURL=" or "Error="
 * reply. Every path through run() fires the start callback first and then exactly one of finish,
 * fail or cancel. cancel() works across threads through the volatile cancelled flag and the
 * volatile httpPost, which it aborts before joining.
 */
package jp.ne.cytemex.ibispaintx.app.uploader.api;

import android.webkit.CookieManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.StringUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PublishArtUrlRequest extends Thread {
    private String userId;
    private String serviceId;
    private String firstToken;
    private String secondToken;
    private String terminalId;
    private String deviceLang;

    /**
     * Holds the request currently in flight so cancel() on another thread can abort it;
     * sendRequest clears it in its finally block.
     */
    private volatile HttpPost httpPost;
    /**
     * Filled by validateParameters, sendRequest or parseResponse and passed to the native fail
     * callback by notifyFail.
     */
    private String errorMessage;
    /**
     * Set in publish() before start() so a repeated publish() is ignored and an immediate cancel()
     * sees the thread as live; run() clears it on every exit path.
     */
    private volatile boolean running;
    /**
     * Polled by the worker between stages, between redirects and between response lines; cancel()
     * resets it to false once the thread has ended.
     */
    private volatile boolean cancelled;

    private String publishedUrl;

    /**
     * Handle passed back to every native callback; 0 turns all callbacks into no-ops.
     */
    private long instanceAddress;
    private SnsService serviceType = null;
    /**
     * Compared in milliseconds against System.currentTimeMillis() in validateParameters.
     */
    private long expiryTime;

    public PublishArtUrlRequest(final long instanceAddress) {
        this.instanceAddress = instanceAddress;

        userId = null;
        serviceId = null;
        firstToken = null;
        secondToken = null;
        terminalId = null;
        deviceLang = null;

        publishedUrl = null;

        httpPost = null;
        errorMessage = null;
        running = false;
        cancelled = false;
    }

    /**
     * Loads the credentials for the configured upload service, resets the per-request results and
     * starts the worker thread; the call is ignored while a request is running.
     */
    public void publish(String deviceLang) {
        if (!running) {
            SharedConfigurations configurations = SharedConfigurations.migrateConfigurations();
            serviceType = configurations.getUploadServiceId();
            if (serviceType == SnsService.Twitter) {
                userId = configurations.getTwitterId();
                serviceId = "twitter";
                firstToken = configurations.getTwitterToken();
                secondToken = configurations.getTwitterTokenSecret();
                // Long.MAX_VALUE means a Twitter token never fails the expiry check.
                expiryTime = Long.MAX_VALUE;
            } else if (serviceType == SnsService.Facebook) {
                userId = configurations.getFacebookId();
                serviceId = "facebook";
                firstToken = configurations.getFacebookToken();
                secondToken = configurations.getFacebookTokenSecret();
                // A Facebook token is checked against its stored expiry, so a date in the past
                // ends the request with "Token is expired." before any network access.
                expiryTime =  configurations.getFacebookTokenExpireDate();

            }
            terminalId = configurations.getDeviceUUID();
            this.deviceLang = deviceLang;

            publishedUrl = null;

            httpPost = null;
            errorMessage = null;

            running = true;
            start();
        }
    }

    public void setInstanceAddress(final long instanceAddress) {
        this.instanceAddress = instanceAddress;
    }

    /**
     * Sets the flag first, then aborts the in-flight POST, then waits for the worker to finish.
     * The abort makes httpClient.execute throw, which ends sendRequest, and run() then reports a
     * cancel rather than a fail. Because of join(), this must not be called from the worker thread
     * itself.
     */
    public void cancel() {
        if (running) {
            cancelled = true;

            // Reads the volatile field once into a local, because the worker may set it to null
            // between the null check and abort().
            HttpPost post = httpPost;
            if (post != null) {
                post.abort();
            }

            try {
                join();
            }catch (InterruptedException e) {
                DebugLog.info("PublishArtUrlRequest", "join() was interrupted.", e);
            }finally {
                // Reset in finally so a later publish() does not start out already cancelled.
                cancelled = false;
            }
        }
    }

    /**
     * Turns a native exception raised by a callback into a fail callback whose message is built
     * from that exception. If this second call also throws, the error is only logged, so the
     * failure cannot loop.
     */
    private void reportNativeError(NativeException e) {
        if (instanceAddress != 0) {
            try {
                onFailPublishArtURLNative(instanceAddress, serviceType.ordinal(), userId, ApplicationUtil.getErrorMessageFromNativeException(e));
            }catch (NativeException e2) {
                DebugLog.error("PublishArtUrlRequest", "A native exception occurred.", e2);
            }
        }
    }

    /**
     * Returns null when the request may proceed, otherwise the error text for notifyFail. userId,
     * serviceId, firstToken, terminalId and deviceLang must all be non-empty. Example: expiryTime
     * 1000 with a current time of 2000 returns "Token is expired."
     */
    private String validateParameters() {
        if (userId == null || userId.length() <= 0
                || serviceId == null || serviceId.length() <= 0
                || firstToken == null || firstToken.length() <= 0
                || terminalId == null || terminalId.length() <= 0 || deviceLang == null || deviceLang.length() <= 0
                ) {
            return "Invalid parameter";
        }

        long currentTime = System.currentTimeMillis();
        if (expiryTime < currentTime) {
            return "Token is expired.";
        }
        return null;
    }

    /**
     * Posts the form to publishArtID.jsp and follows redirects by hand. Returns the response body
     * for a status up to 206. Otherwise returns null with errorMessage set, or null with no
     * message if the loop stops because of cancellation.
     */
    private byte[] sendRequest() {
        DefaultHttpClient httpClient = null;
        byte[] responseData = null;
        try {
            httpClient = this.createHttpClient();

            int redirectCount = 0;
            final int maximumRedirectCount = ApplicationUtil.getMaximumRedirectCount();
            String targetUrl = ApplicationUtil.getServiceUrl() + "publishArtID.jsp";
            String characterSet = ApplicationUtil.getServiceCharacterSet();
            // Each iteration sends a new POST to the current targetUrl; a cancel between redirects
            // leaves the loop with responseData still null.
            while (!cancelled) {
                URI targetURI = new URI(targetUrl);

                // Cookies are loaded for each target separately, because a redirect can move to
                // another host.
                this.applyCookies(httpClient, targetURI);

                httpPost = new HttpPost(targetURI);
                httpPost.setHeader(ApplicationUtil.getHttpRequestCustomHeaderName(), ApplicationUtil.getHttpRequestCustomHeaderValue());
                httpPost.setEntity(createRequestEntity(characterSet));

                // Blocks until the server replies; an abort() from cancel() makes this throw an
                // IOException, which is handled below.
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse == null) {
                    DebugLog.warn("PublishArtUrlRequest", "response is null!");
                    this.errorMessage = "Can't get the response from the server.";
                    break;
                }
                // Cookies are saved before the status is checked, so redirect and error responses
                // still update the CookieManager.
                this.storeCookies(httpClient, targetURI, httpResponse);

                StatusLine status = httpResponse.getStatusLine();
                if (status == null) {
                    DebugLog.warn("PublishArtUrlRequest", "status is null!");
                    this.errorMessage = "Can't get the status from the server.";
                    break;
                }

                int statusCode = status.getStatusCode();
                // Statuses up to 206 count as success, and anything from 207 to 305 takes the
                // redirect branch below.
                if (statusCode <= 206) {
                    responseData = EntityUtils.toByteArray(httpResponse.getEntity());
                    break;
                } else if (statusCode <= 305) {
                    // Follow the redirection
                    redirectCount ++;
                    // Example: with a maximum of 3, the fourth redirect brings redirectCount to 4
                    // and the request fails.
                    if (redirectCount > maximumRedirectCount) {
                        DebugLog.warn("PublishArtUrlRequest", "Too many redirection:" + redirectCount);
                        this.errorMessage = "Too many redirection.";
                        break;
                    }

                    Header locHeader = httpResponse.getFirstHeader("Location");
                    if (locHeader == null) {
                        DebugLog.warn("PublishArtUrlRequest", "Redirect location is null.");
                        this.errorMessage = "Can't get the target of the redirection from the server.";
                        break;
                    }

                    // Resolves the Location value against the current URL, so a relative value
                    // such as "next.jsp" replaces only the last path segment.
                    targetUrl = new URL(new URL(targetUrl), locHeader.getValue()).toExternalForm();
                }else {
                    // Any status above 305 becomes the error text, for example "404 Not Found".
                    StringBuffer message = new StringBuffer();
                    message.append(status.getStatusCode()).append(" ");
                    message.append(status.getReasonPhrase());
                    DebugLog.error("PublishArtUrlRequest", "Errror:" + message.toString());
                    this.errorMessage = message.toString();
                    break;
                }
            }
        } catch (URISyntaxException e) {
            DebugLog.error("PublishArtUrlRequest", "An exception occurred.", e);
            this.errorMessage = ApplicationUtil.createExceptionErrorMessage("Parameter is invalid: ", e);
        } catch (ClientProtocolException e) {
            DebugLog.error("PublishArtUrlRequest", "An exception occurred.", e);
            this.errorMessage = ApplicationUtil.createExceptionErrorMessage("HTTP error: ", e);
        } catch (IOException e) {
            DebugLog.error("PublishArtUrlRequest", "An exception occurred.", e);
            this.errorMessage = ApplicationUtil.createExceptionErrorMessage("I/O error: ", e);
        } catch (java.lang.AssertionError e) {
            DebugLog.error("PublishArtUrlRequest", "ErrorNoException occurred.", e);
            this.errorMessage = ApplicationUtil.createExceptionErrorMessage("Socket error:", e);
        } finally {
            // Cleared so cancel() no longer aborts a finished request; shutting down the
            // connection manager releases the connections of this per-request client.
            this.httpPost = null;
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return responseData;
    }

    /**
     * Creates a new client for each request, with connect and read timeouts taken from
     * ApplicationUtil.
     */
    private DefaultHttpClient createHttpClient() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, ApplicationUtil.getConnectionTimeout());
        HttpConnectionParams.setSoTimeout(httpParams, ApplicationUtil.getReadTimeout());

        return httpClient;
    }

    /**
     * Copies the WebView cookies for the target URI into the HTTP client's cookie store, each with
     * the target host as domain and "/" as path. Example: "a=1; b=2" yields cookies a=1 and b=2,
     * because the key is trimmed but the value is kept as is. Entries with no '=' or an empty key
     * are skipped.
     */
    private void applyCookies(DefaultHttpClient httpClient, URI targetUri) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieValue = cookieManager.getCookie(targetUri.toString());
        if (cookieValue != null && cookieValue.length() > 0) {
            CookieStore store = httpClient.getCookieStore();
            if (store == null) {
                store = new BasicCookieStore();
                httpClient.setCookieStore(store);
            }

            // Split "key=value; key=value" pairs and copy each into the client's cookie store
            final int length = cookieValue.length();
            for (int offset = 0; offset < length;) {
                int separatePosition = cookieValue.indexOf(';', offset);
                // When no ';' remains, the rest of the string is the last entry, and moving offset
                // past it ends the loop.
                separatePosition = (separatePosition != -1) ? separatePosition : length;
                String singleCookie = cookieValue.substring(offset, separatePosition);
                if (singleCookie.length() > 0) {
                    int equalsPosition = singleCookie.indexOf('=');
                    if (equalsPosition != -1) {
                        String key = singleCookie.substring(0, equalsPosition).trim();
                        String value = singleCookie.substring(equalsPosition + 1);
                        if (key.length() > 0) {
                            BasicClientCookie cookie = new BasicClientCookie(key, value);
                            cookie.setDomain(targetUri.getHost());
                            cookie.setPath("/");
                            store.addCookie(cookie);
                        }
                    }
                }

                offset = separatePosition + 1;
            }
        }
    }

    /**
     * Saves every Set-Cookie and Set-Cookie2 header under the request URI, so the next
     * applyCookies call for that URI, and the WebView, see the cookies the server sent.
     */
    private void storeCookies(DefaultHttpClient httpClient, URI targetUri, HttpResponse httpResponse) {
        CookieManager cookieManager = CookieManager.getInstance();
        Header[] setCookies = httpResponse.getHeaders("Set-Cookie");
        if (setCookies != null && setCookies.length > 0) {
            for (Header setCookie : setCookies) {
                cookieManager.setCookie(targetUri.toString(), setCookie.getValue());
            }
        }
        setCookies = httpResponse.getHeaders("Set-Cookie2");
        if (setCookies != null && setCookies.length > 0) {
            for (Header setCookie : setCookies) {
                cookieManager.setCookie(targetUri.toString(), setCookie.getValue());
            }
        }
    }

    /**
     * Builds the eight form fields; s1 and s2 carry the first and second token, and the form is
     * encoded in the service character set that parseResponse also uses to decode.
     */
    private UrlEncodedFormEntity createRequestEntity(String characterSet) throws UnsupportedEncodingException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(8);
        list.add(new BasicNameValuePair("platformType", String.valueOf(ApplicationUtil.getPlatformType())));
        list.add(new BasicNameValuePair("appliType", String.valueOf(ApplicationUtil.getApplicationType())));
        list.add(new BasicNameValuePair("userID", userId));
        list.add(new BasicNameValuePair("serviceID", serviceId));
        list.add(new BasicNameValuePair("s1", firstToken));
        list.add(new BasicNameValuePair("s2", secondToken));
        list.add(new BasicNameValuePair("terminalID", terminalId));
        list.add(new BasicNameValuePair("deviceLang", deviceLang));

        return new UrlEncodedFormEntity(list, characterSet);
    }

    /**
     * Decodes the body and scans its lines, each trimmed. The first line that starts with
     * "artURL=" or "Error=" decides the result, and any other lines are logged and skipped.
     * Example: lines "foo" and "artURL=xyz" set publishedUrl to "xyz" and return true. If no line
     * decides, the result is "Response is invalid."
     */
    private boolean parseResponse(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) {
            this.errorMessage = "Response data is empty.";
            return false;
        }

        String characterSet = ApplicationUtil.getServiceCharacterSet();
        String response = null;
        try {
            response = new String(bytes, characterSet);
        } catch (UnsupportedEncodingException e) {
            DebugLog.error("PublishArtUrlRequest", "An exception occurred.", e);
            this.errorMessage = ApplicationUtil.createExceptionErrorMessage("Response data is invalid.", e);
            return false;
        }

        DebugLog.debug("PublishArtUrlRequest", "Response:[" + response + "]");
        if (response == null || response.length() <= 0) {
            DebugLog.error("PublishArtUrlRequest", "Response is empty.");
            this.errorMessage = "Response is empty.";
            return false;
        }

        // Returns false without an error message; run() then checks the flag and reports a cancel,
        // not a fail.
        if (cancelled) {
            return false;
        }

        final String[] lines = StringUtil.splitLine(response);
        if (lines == null || lines.length <= 0) {
            DebugLog.error("PublishArtUrlRequest", "Response is empty.");
            this.errorMessage = "Response is empty.";
            return false;
        }

        for (String line : lines) {
            if (cancelled) {
                return false;
            }

            line = line.trim();
            if (line.startsWith("artURL=")) {
                String url = line.substring("artURL=".length());
                // "artURL=" with nothing after it counts as a failure, so publishedUrl stays null.
                if (url.length() > 0) {
                    DebugLog.info("PublishArtUrlRequest", "Publishing the url of an art is success:" + url);
                    publishedUrl = url;
                    return true;
                }else {
                    DebugLog.error("PublishArtUrlRequest", "The URL of an art is empty.");
                    this.errorMessage = "The URL of an art is empty.";
                    return false;
                }
            }else if (line.startsWith("Error=")) {
                this.errorMessage = line.substring("Error=".length());
                DebugLog.info("PublishArtUrlRequest", "Registering the user is fail:" + this.errorMessage);
                return false;
            }else {
                DebugLog.warn("PublishArtUrlRequest", "Unknown response: " + line);
            }
        }

        DebugLog.error("PublishArtUrlRequest", "response is invalid.");
        this.errorMessage = "Response is invalid.";
        return false;
    }

    /**
     * Runs the stages in order: start callback, validation, request, parse. Cancellation is
     * checked after each stage and wins over failure, so an aborted request that surfaced as an
     * I/O error is still reported as a cancel.
     */
    @Override
    public void run() {
        final long startTime = System.currentTimeMillis();
        DebugLog.info("PublishArtUrlRequest", "Request start");

        running = true;
        this.notifyStart();
        String validationResult = this.validateParameters();
        if (validationResult != null) {
            this.errorMessage = validationResult;
            this.notifyFail();
            running = false;
            return;
        }
        if (cancelled) {
            DebugLog.info("PublishArtUrlRequest", "Request was cancelled.");
            this.notifyCancel();
            running = false;
            return;
        }

        byte[] response = this.sendRequest();
        if (cancelled) {
            DebugLog.info("PublishArtUrlRequest", "Request was cancelled.");
            this.notifyCancel();
            running = false;
            return;
        }
        // The fail callback receives whatever errorMessage sendRequest left behind.
        if (response == null || response.length <= 0) {
            DebugLog.error("PublishArtUrlRequest", "Request end: response data is empty time:" + (System.currentTimeMillis() - startTime) + "ms");
            this.notifyFail();
            running = false;
            return;
        }

        boolean isSuccessful = this.parseResponse(response);
        if (cancelled) {
            DebugLog.info("PublishArtUrlRequest", "Request was cancelled.");
            this.notifyCancel();
            running = false;
            return;
        }

        if (!isSuccessful) {
            DebugLog.error("PublishArtUrlRequest", "Request end: response data is invalid:" + (System.currentTimeMillis() - startTime) + "ms");
            this.notifyFail();
            running = false;
            return;
        }else {
            // publishedUrl is known to be non-empty here, because parseResponse returns true only
            // after setting it.
            this.notifyFinish();
            running = false;
            DebugLog.info("PublishArtUrlRequest", "Request end time:" + (System.currentTimeMillis() - startTime) + "ms");
            return;
        }
    }

    /**
     * Each notify method does nothing when instanceAddress is 0. A NativeException from the
     * callback is logged and then sent again as a fail through reportNativeError.
     */
    private void notifyStart() {
        if (instanceAddress != 0) {
            try {
                onStartPublishArtURLNative(instanceAddress, serviceType.ordinal(), userId);
            } catch (NativeException e) {
                DebugLog.error("PublishArtUrlRequest", "A native exception occurred.", e);
                this.reportNativeError(e);
            }
        }
    }

    private void notifyFinish() {
        if (instanceAddress != 0) {
            try {
                onFinishPublishArtURLNative(instanceAddress, serviceType.ordinal(), userId, this.publishedUrl);
            } catch (NativeException e) {
                DebugLog.error("PublishArtUrlRequest", "A native exception occurred.", e);
                this.reportNativeError(e);
            }
        }
    }
    private void notifyCancel() {
        if (instanceAddress != 0) {
            try {
                onCancelPublishArtURLNative(instanceAddress, serviceType.ordinal(), userId);
            } catch (NativeException e) {
                DebugLog.error("PublishArtUrlRequest", "A native exception occurred.", e);
                this.reportNativeError(e);
            }
        }
    }
    private void notifyFail() {
        if (instanceAddress != 0) {
            try {
                onFailPublishArtURLNative(instanceAddress, serviceType.ordinal(), userId, this.errorMessage);
            } catch (NativeException e) {
                DebugLog.error("PublishArtUrlRequest", "A native exception occurred.", e);
                this.reportNativeError(e);
            }
        }
    }

    /**
     * The int serviceId parameter receives the SnsService ordinal, not the "twitter" or "facebook"
     * string that is sent to the server.
     */
    private native void onStartPublishArtURLNative(final long instanceAddress, final int serviceId, final String userId) throws NativeException;
    private native void onFinishPublishArtURLNative(final long instanceAddress, final int serviceId, final String userId, final String artUrl) throws NativeException;
    private native void onCancelPublishArtURLNative(final long instanceAddress, final int serviceId, final String userId) throws NativeException;
    private native void onFailPublishArtURLNative(final long instanceAddress, final int serviceId, final String userId, final String errorMessage) throws NativeException;
}
