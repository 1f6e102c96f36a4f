/*
 * Registers an application user on the service for a Twitter or Facebook account by posting a
 * URL-encoded form from an AsyncTask background thread and reporting the outcome through an
 * optional listener. Callers set the parameters and optional user data before calling execute.
 * doInBackground then calls onStart, validates, and posts with its own redirect loop, copying
 * cookies between the WebView CookieManager and the HTTP client on each hop. It then parses the
 * response lines into onSuccess or onError. Cancellation is polled between steps and reported with
 * onCancel, and every listener callback runs on the background thread rather than the UI thread.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.StringUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

/**
 * This class registers the application user on the server with an SNS account.
 * Parameters (URL encoded form):
 * <ul>
 * <li>userID: user ID of the SNS service</li>
 * <li>serviceID: SNS service name (twitter or facebook)</li>
 * <li>token: token</li>
 * <li>tokenSecret: token secret</li>
 * </ul>
 * Response: a line "OK" on success, or a line "Error=" followed by the error message.
 */
public class RegistAppliUserRequest<T> extends AsyncTask<Void, Void, String> {
    /**
     * Callback for registering the user.
     */
    private RegistAppliUserListener<T> listener = null;
    /**
     * User name
     */
    private String userId = null;
    /**
     * Service type
     */
    private SnsService serviceType = null;
    /**
     * Token
     */
    private String token = null;
    /**
     * Token secret (Only for Twitter)
     */
    private String tokenSecret = null;
    /**
     * User data. It is passed back to the listener.
     */
    private T userData = null;

    /**
     * Constructor
     */
    public RegistAppliUserRequest() {
        // Do nothing.
    }

    /**
     * The listener may stay null: every callback site checks for null, so a task without one runs
     * silently.
     */
    public RegistAppliUserRequest(RegistAppliUserListener<T> listener) {
        this();
        this.listener = listener;
    }

    /**
     * Set parameters for Twitter.
     *
     * @param userId  User name
     * @param token       Token
     * @param tokenSecret Token secret
     */
    public void setTwitterParams(String userId, String token, String tokenSecret) {
        // Twitter is the one service whose validation demands a non-empty token secret.
        this.setParams(userId, SnsService.Twitter, token, tokenSecret);
    }

    /**
     * Set parameters for Facebook.
     *
     * @param userId User name
     * @param token  Token
     */
    public void setFacebookParams(String userId, String token) {
        // Facebook needs no secret, so it is stored as null and still sent as the tokenSecret form
        // field.
        this.setParams(userId, SnsService.Facebook, token, null);
    }

    /**
     * Set parameters for SNS.
     *
     * @param userId User name
     * @param serviceType   SNS service type
     * @param token         Token
     * @param tokenSecret   Token secret
     */
    public void setParams(String userId, SnsService serviceType, String token, String tokenSecret) {
        // Nothing is checked here; validation happens only when the task runs, through
        // validateParams.
        this.userId = userId;
        this.serviceType = serviceType;
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    /**
     * You can set the user data. It is passed back to the listener.
     *
     * @param userData User data
     */
    public void setUserData(T userData) {
        // The object is never read by this class, only handed back unchanged in every listener
        // callback.
        this.userData = userData;
    }

    /**
     * Override method.
     *
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        // Do nothing.
    }

    /**
     * Override method.
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected String doInBackground(Void... params) {
        long startTime = System.currentTimeMillis();
        DebugLog.info("RegistAppliUserRequest", "Task start");
        // onStart fires before validation, so a listener sees onStart followed by onError even
        // when the parameters are invalid.
        if (this.listener != null) {
            this.listener.onStart(this.userId, this.serviceType, this.userData);
        }
        // validateParams reports its own onError, so a false result just falls through to the
        // final return null.
        if (this.validateParams(this.userId, this.serviceType, this.token, this.tokenSecret, this.userData)) {
            // Checking here avoids opening a connection for a task cancelled before it started.
            if (this.isCancelled()) {
                DebugLog.info("RegistAppliUserRequest", "Task cancelled.");
                if (this.listener != null) {
                    this.listener.onCancel(this.userId, this.serviceType, this.userData);
                }
                return null;
            }
            // Null data means postRegistration has already reported onError, or it stopped because
            // the task was cancelled, which the check below turns into onCancel.
            byte[] responseData = this.postRegistration(this.userId, this.serviceType, this.token, this.tokenSecret,
                    this.userData);
            if (this.isCancelled()) {
                DebugLog.info("RegistAppliUserRequest", "Task cancelled.");
                if (this.listener != null) {
                    this.listener.onCancel(this.userId, this.serviceType, this.userData);
                }
            } else {
                // Only logged, because every path that yields no data has already notified the
                // listener.
                if (responseData == null || responseData.length <= 0) {
                    DebugLog.error("RegistAppliUserRequest",
                            "Task end: response data is empty" + " time:" + (System.currentTimeMillis() - startTime)
                                    + "ms");
                } else {
                    // Handle the response.
                    this.handleResponse(this.userId, this.serviceType, responseData, this.userData);
                    // handleResponse returns quietly when it notices cancellation, so this check
                    // is what delivers onCancel in that case.
                    if (this.isCancelled()) {
                        DebugLog.info("RegistAppliUserRequest", "Task cancelled.");
                        if (this.listener != null) {
                            this.listener.onCancel(this.userId, this.serviceType, this.userData);
                        }
                    } else {
                        DebugLog.info("RegistAppliUserRequest",
                                "Task end" + " time:" + (System.currentTimeMillis() - startTime) + "ms");
                    }
                }
            }
        }
        // The result is always null, so onResult always receives null; AsyncTask does not call
        // onPostExecute for a cancelled task.
        return null;
    }

    /**
     * Override method.
     *
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    @Override
    protected void onPostExecute(String result) {
        // Subclasses override onResult to run code on the UI thread once the task finishes
        // normally.
        this.onResult(result);
    }

    /**
     * Called on the UI thread after the background computation finishes.
     *
     * @param result Result
     */
    protected void onResult(String result) {
        // Do nothing.
    }

    /**
     * Validate the parameters for sending a HTTP request.
     *
     * @param userId User name
     * @param serviceType   SNS service type
     * @param token         Token
     * @param tokenSecret   Token secret
     * @param userData      User data
     * @return true if it's correct.
     */
    private boolean validateParams(String userId, SnsService serviceType, String token, String tokenSecret,
                                   T userData) {
        // Checks run in a fixed order (user ID, then service type, then token, then Twitter's
        // secret), and the first failure is the only error reported.
        boolean result = false;
        if (userId == null || userId.length() <= 0) {
            // Abort if the parameter is invalid.
            if (this.listener != null) {
                this.listener.onError(userId, serviceType, "Parameter uid can't be a null.", userData);
            }
            return result;
        }
        // A null service type or any enum value other than Twitter and Facebook falls to the
        // unknown-service error.
        if (serviceType == SnsService.Twitter || serviceType == SnsService.Facebook) {
            if (token == null || token.length() <= 0) {
                // Abort if the parameter is invalid.
                if (this.listener != null) {
                    this.listener.onError(userId, serviceType, "Parameter token can't be a null.", userData);
                }
                return result;
            }
            // For example, Facebook with a null secret passes, but Twitter with an empty secret
            // fails here.
            if (serviceType == SnsService.Twitter && (tokenSecret == null || tokenSecret.length() <= 0)) {
                // Abort if the parameter is invalid.
                if (this.listener != null) {
                    this.listener.onError(userId, serviceType, "Parameter tokenScret can't be a null on twitter.",
                            userData);
                }
                return result;
            }
        } else {
            // Abort if the parameter is invalid.
            if (this.listener != null) {
                this.listener.onError(userId, serviceType, "Parameter sid is unknown value.", userData);
            }
            return result;
        }

        // Validated.
        result = true;
        return result;
    }

    /**
     * Post the request for registration.
     *
     * @param userId User name
     * @param serviceType   SNS service type
     * @param token         Token
     * @param tokenSecret   Token secret
     * @param userData      User data
     * @return Server's response
     */
    private byte[] postRegistration(String userId, SnsService serviceType, String token, String tokenSecret,
                                    T userData) {
        // The client is declared outside the try so the finally block can shut it down after
        // success, failure or cancellation.
        DefaultHttpClient httpClient = null;
        try {
            httpClient = this.createHttpClient();

            // Bounds how many redirect responses are followed before giving up.
            int maxRedirectNum = ApplicationUtil.getMaximumRedirectCount();
            int redirectNum = 0;
            String url = ApplicationUtil.getServiceUrl() + "registAppUser.jsp";
            String responseCharset = ApplicationUtil.getServiceCharacterSet();

            // Each pass sends one request. The loop ends only by returning, either with the data
            // or with null after reporting an error.
            while (true) {
                // Polled at the start of every pass, so cancellation also stops a redirect chain
                // between hops.
                if (this.isCancelled()) {
                    return null;
                }

                // The URI is rebuilt from the current url on each pass, and a malformed redirect
                // target ends in the URISyntaxException handler.
                URI uri = new URI(url);
                // Apply the cookie.
                this.applyCookies(httpClient, uri);

                // A redirect re-sends the same POST body to the new location rather than switching
                // to GET.
                HttpPost httpRequest = new HttpPost(uri);
                httpRequest.setHeader(ApplicationUtil.getHttpRequestCustomHeaderName(),
                        ApplicationUtil.getHttpRequestCustomHeaderValue());
                // The form is encoded in the same character set that is later used to decode the
                // response.
                UrlEncodedFormEntity entity = this.buildFormEntity(userId, serviceType, token, tokenSecret,
                        responseCharset);
                httpRequest.setEntity(entity);

                // HTTP failures such as timeouts surface as ClientProtocolException or IOException
                // and are reported by the handlers below.
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                if (httpResponse == null) {
                    DebugLog.warn("RegistAppliUserRequest", "response is null!");
                    if (this.listener != null) {
                        this.listener.onError(userId, this.serviceType,
                                "Can't get the response from the server.", userData);
                    }
                    return null;
                }

                // Set the cookies.
                this.storeCookies(httpClient, uri, httpResponse);

                // Cookies are stored before the status is checked, so cookies set by a redirect
                // response reach the next hop through applyCookies.
                StatusLine status = httpResponse.getStatusLine();
                if (status == null) {
                    DebugLog.warn("RegistAppliUserRequest", "status is null!");
                    if (this.listener != null) {
                        this.listener.onError(userId, serviceType, "Can't get the status from the server.", userData);
                    }
                    return null;
                }
                int statusCode = status.getStatusCode();
                // Every status code up to 206 counts as success here, including informational
                // codes. Only the body bytes are returned for parsing.
                if (statusCode <= HttpStatus.SC_PARTIAL_CONTENT) {
                    // The response is success.
                    byte[] data = httpResponse.getEntity() != null
                            ? EntityUtils.toByteArray(httpResponse.getEntity()) : null;
                    // An empty success body is reported here, which is why doInBackground only
                    // logs when it receives no data.
                    if (data == null || data.length <= 0) {
                        DebugLog.warn("RegistAppliUserRequest", "response data is empty!");
                        if (this.listener != null) {
                            this.listener.onError(userId, serviceType, "Response data is empty.", userData);
                        }
                        return null;
                    }
                    return data;
                } else if (statusCode <= HttpStatus.SC_USE_PROXY) {
                    // Redirect request.
                    redirectNum++;
                    // With a maximum of 3, the fourth redirect response raises the count to 4 and
                    // ends the request, so at most that many extra requests are made.
                    if (redirectNum > maxRedirectNum) {
                        // reached the max redirection count.
                        DebugLog.warn("RegistAppliUserRequest",
                                "Too many redirection:" + redirectNum);
                        if (this.listener != null) {
                            this.listener.onError(userId, serviceType, "Too many redirection.", userData);
                        }
                        return null;
                    }

                    // Codes 207 to 305 are handled as redirects, and each one needs a Location
                    // header to continue.
                    Header locationHeader = httpResponse.getFirstHeader("Location");
                    if (locationHeader == null) {
                        // can't get the redirection path.
                        DebugLog.warn("RegistAppliUserRequest",
                                "Redirect location is null.");
                        if (this.listener != null) {
                            this.listener.onError(userId, serviceType,
                                    "Can't get the target of the redirection from the server.", userData);
                        }
                        return null;
                    }
                    // create the URL for the next request.
                    URL reqURL = new URL(url);
                    // A relative Location resolves against the current request URL. For example,
                    // "next.jsp" replaces the last path segment, while an absolute value replaces
                    // the whole URL.
                    URL relRequestURL = new URL(reqURL, locationHeader.getValue());
                    // The new url feeds the next pass, which re-applies cookies for that address.
                    url = relRequestURL.toExternalForm();
                } else {
                    // The message has the form code, space, reason phrase, such as "500 Internal
                    // Server Error", and is passed to the listener as the error text.
                    StringBuffer statusMessage = new StringBuffer();
                    statusMessage.append(status.getStatusCode()).append(" ");
                    statusMessage.append(status.getReasonPhrase());

                    // Server sent error code.
                    DebugLog.error("RegistAppliUserRequest",
                            "Errror:" + statusMessage.toString());
                    if (this.listener != null) {
                        this.listener.onError(userId, serviceType, statusMessage.toString(), userData);
                    }
                    return null;
                }
            }
        } catch (URISyntaxException e) {
            DebugLog.error("RegistAppliUserRequest", "An exception occurred.", e);
            if (this.listener != null) {
                this.listener.onError(userId, serviceType,
                        ApplicationUtil.createExceptionErrorMessage("Parameter is invalid. ", e), userData);
            }
        } catch (ClientProtocolException e) {
            DebugLog.error("RegistAppliUserRequest", "An exception occurred.", e);
            if (this.listener != null) {
                this.listener.onError(userId, serviceType,
                        ApplicationUtil.createExceptionErrorMessage("HTTP error: ", e), userData);
            }
        } catch (IOException e) {
            DebugLog.error("RegistAppliUserRequest", "An exception occurred.", e);
            if (this.listener != null) {
                this.listener.onError(userId, serviceType,
                        ApplicationUtil.createExceptionErrorMessage("I/O error: ", e), userData);
            }
        } catch (AssertionError e) {
            DebugLog.error("RegistAppliUserRequest", "ErrorNoException occurred.", e);
            if (this.listener != null) {
                this.listener.onError(userId, serviceType,
                        ApplicationUtil.createExceptionErrorMessage("Socket error: ", e), userData);
            }
        } finally {
            // Shutting down the connection manager releases the pooled connections, and it runs on
            // every exit from the try, including the early returns.
            if (httpClient != null) {
                // Release the resources.
                httpClient.getConnectionManager().shutdown();
            }
        }
        // Reached only after one of the handled exceptions, each of which has already reported
        // onError.
        return null;
    }

    /**
     * Create the instance of the HttpClient.
     *
     * @return HttpClient
     */
    private DefaultHttpClient createHttpClient() {
        // A new client is created for each task, so no connection or cookie state is shared
        // between registrations except through CookieManager.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        // Set the connection timeout value.
        HttpConnectionParams.setConnectionTimeout(httpParams, ApplicationUtil.getConnectionTimeout());
        // Set the socket reading timeout value.
        HttpConnectionParams.setSoTimeout(httpParams, ApplicationUtil.getReadTimeout());
        return httpClient;
    }

    /**
     * Apply the cookie.
     *
     * @param httpClient HttpClient
     * @param uri        URI
     */
    private void applyCookies(DefaultHttpClient httpClient, URI uri) {
        // Apply the cookie.
        String cookievalue = CookieManager.getInstance().getCookie(uri.toString());
        // Cookies come from the WebView CookieManager for this exact URI, so login state set in a
        // WebView is sent with the POST.
        if (cookievalue != null && cookievalue.length() > 0) {
            // The store is created on demand only when there is at least one cookie to add.
            CookieStore cookieStore = httpClient.getCookieStore();
            if (cookieStore == null) {
                cookieStore = new BasicCookieStore();
                httpClient.setCookieStore(cookieStore);
            }
            // The format is "Key=value; Key=value; ....".
            for (int offset = 0, length = cookievalue.length(); offset < length; ) {
                // A missing ';' means the last item runs to the end of the string. For "a=1; b=2"
                // the items are "a=1" and " b=2".
                int index = cookievalue.indexOf(';', offset);
                if (index == -1) {
                    index = length;
                }
                String item = cookievalue.substring(offset, index);
                // Empty items, such as the one between ";;", are skipped without error.
                if (item.length() > 0) {
                    int delimIndex = item.indexOf('=');
                    if (delimIndex != -1) {
                        // Only the key is trimmed, so " b=2" yields key "b" and value "2". A value
                        // with surrounding spaces keeps them.
                        String key = item.substring(0, delimIndex).trim();
                        String value = item.substring(delimIndex + 1);
                        // An item such as "=x" has an empty key and is dropped, as is any item
                        // without '='.
                        if (key.length() > 0) {
                            BasicClientCookie cookie = new BasicClientCookie(key, value);
                            // Each cookie is scoped to the request host with path "/", so it is
                            // sent for any path on that host.
                            cookie.setDomain(uri.getHost());
                            cookie.setPath("/");
                            cookieStore.addCookie(cookie);
                            // Both the accepted and the skipped branches move offset just past the
                            // ';', which guarantees the loop advances.
                            offset = index + 1;
                            continue;
                        }
                    }
                }
                // Setting offset to length plus one on the last item ends the loop.
                offset = index + 1;
            }
        }
    }

    /**
     * Store the cookie.
     *
     * @param httpClient HttpClient
     * @param uri        URI
     * @param response   Response
     */
    private void storeCookies(DefaultHttpClient httpClient, URI uri, HttpResponse response) {
        // Every Set-Cookie and Set-Cookie2 value is written back to CookieManager under the
        // request URI, so the WebView and later requests see it.
        CookieManager cookieManager = CookieManager.getInstance();
        Header[] cookieHeaders = response.getHeaders("Set-Cookie");
        if (cookieHeaders != null && cookieHeaders.length > 0) {
            for (Header cookieHeader : cookieHeaders) {
                cookieManager.setCookie(uri.toString(), cookieHeader.getValue());
            }
        }
        cookieHeaders = response.getHeaders("Set-Cookie2");
        if (cookieHeaders != null && cookieHeaders.length > 0) {
            for (Header cookieHeader : cookieHeaders) {
                cookieManager.setCookie(uri.toString(), cookieHeader.getValue());
            }
        }
    }

    /**
     * Build the UrlEncodedFormEntity.
     *
     * @param userId          User name
     * @param serviceType            SNS service type
     * @param token           Token
     * @param tokenSecret     Token secret
     * @param charsetName     Character set name
     * @return UrlEncodedFormEntity
     */
    private UrlEncodedFormEntity buildFormEntity(String userId, SnsService serviceType, String token,
                                                 String tokenSecret, String charsetName)
            throws UnsupportedEncodingException {
        // The list holds at most four pairs: userID, serviceID, token and tokenSecret.
        List<NameValuePair> params = new ArrayList<>(4);
        params.add(new BasicNameValuePair("userID", userId));
        // Validation allows only these two services, so serviceID is always present when this runs
        // from postRegistration.
        if (serviceType == SnsService.Twitter) {
            params.add(new BasicNameValuePair("serviceID", "twitter"));
        } else if (serviceType == SnsService.Facebook) {
            params.add(new BasicNameValuePair("serviceID", "facebook"));
        }
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("tokenSecret", tokenSecret));
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException and
        // is reported by postRegistration as an I/O error.
        return new UrlEncodedFormEntity(params, charsetName);
    }

    /**
     * Handle the response from the server.
     *
     * @param userId       User name
     * @param serviceType         SNS service type
     * @param responseData Response data
     * @param userData     User data
     */
    private void handleResponse(String userId, SnsService serviceType, byte[] responseData, T userData) {
        // Repeats the caller's emptiness check so this method can stand on its own.
        if (responseData == null || responseData.length <= 0) {
            // The response data is invalid.
            if (this.listener != null) {
                this.listener.onError(userId, serviceType, "Response data is empty.", userData);
            }
            return;
        }

        String characterSet = ApplicationUtil.getServiceCharacterSet();
        String response = null;
        try {
            // The bytes are decoded with the service character set, and a charset the platform
            // does not support ends the task with onError.
            response = new String(responseData, characterSet);
        } catch (UnsupportedEncodingException e) {
            DebugLog.error("RegistAppliUserRequest", "An exception occurred.", e);
            if (this.listener != null) {
                this.listener.onError(userId, serviceType,
                        ApplicationUtil.createExceptionErrorMessage("Response data is invalid.", e), userData);
            }
            return;
        }

        // The full decoded response is written to the debug log.
        DebugLog.debug("RegistAppliUserRequest", "Response:[" + response + "]");
        if (response == null || response.length() <= 0) {
            // Response is invalid.
            DebugLog.error("RegistAppliUserRequest", "Response is empty.");
            if (this.listener != null) {
                this.listener.onError(userId, serviceType, "Response is empty.", userData);
            }
            return;
        }
        // Returning without a callback here is fine, because doInBackground reports onCancel once
        // this method returns.
        if (this.isCancelled()) {
            return;
        }

        // An empty split result is reported with the same message as an empty response.
        String[] itemArray = StringUtil.splitLine(response);
        if (itemArray == null || itemArray.length <= 0) {
            // Response is invalid.
            if (this.listener != null) {
                this.listener.onError(userId, serviceType, "Response is empty.", userData);
            }
            return;
        }

        // Handle the response.
        for (String item : itemArray) {
            if (this.isCancelled()) {
                // Do nothing.
                return;
            }
            // Trimming lets whitespace or stray carriage returns around "OK" still match.
            item = item.trim();
            // For a response with the lines "" and "OK", the first line is logged as unknown and
            // the second line triggers onSuccess.
            if (item.equals("OK")) {
                // Success.
                DebugLog.info("RegistAppliUserRequest", "Registering the user is success.");
                if (this.listener != null) {
                    this.listener.onSuccess(userId, serviceType, userData);
                }
                return;
            } else if (item.startsWith("Error=")) {
                // Failed.
                String errCode = item.substring("Error=".length());
                // For the line "Error=DUP", the listener receives "DUP" as the error text, with
                // the prefix removed.
                DebugLog.info("RegistAppliUserRequest", "Registering the user is fail:" + errCode);
                if (this.listener != null) {
                    this.listener.onError(userId, serviceType, errCode, userData);
                }
                return;
            } else {
                DebugLog.warn("RegistAppliUserRequest", "Unknown response: " + item);
            }
        }
        // Invalid response.
        DebugLog.error("RegistAppliUserRequest", "response is invalid.");
        // No line matched either form, so exactly one generic error is reported after the scan.
        if (this.listener != null) {
            this.listener.onError(userId, serviceType, "Response is invalid.", userData);
        }
    }
}
