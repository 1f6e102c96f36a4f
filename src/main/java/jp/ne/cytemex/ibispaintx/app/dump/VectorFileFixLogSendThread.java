package jp.ne.cytemex.ibispaintx.app.dump;

import android.webkit.CookieManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.DeviceUtil;
import jp.ne.cytemex.ibispaintx.app.util.StringUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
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
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends a vector file fix log.
 */
class VectorFileFixLogSendThread extends Thread {

    final VectorFileFixLogReporter reporter;

    // The path list of the vector file fix logs.
    private List<String> filePaths;

    /**
     * Constructor.
     *
     * @param parent    The reporter which started this thread.
     * @param filePaths The path list of the vector file fix logs.
     */
    public VectorFileFixLogSendThread(VectorFileFixLogReporter parent, List<String> filePaths) {
        super();
        reporter = parent;
        this.filePaths = filePaths;
    }

    /**
     * The main processing.
     */
    @Override
    public void run() {
        DebugLog.info("VectorFileFixLogReporter", "Start Send Thread: " + Thread.currentThread().getId());

        sendFiles(filePaths);

        DebugLog.info("VectorFileFixLogReporter", "End Send Thread: " + Thread.currentThread().getId());

        // Clears the reporter's reference only if it still points at this thread, so a newer send
        // thread started by the reporter is not lost when an older one ends.
        if (reporter.sendThread != null && reporter.sendThread.equals(Thread.currentThread())) {
            reporter.sendThread = null;
        }
    }

    /**
     * Sends the vector file fix log.
     *
     * @param filePaths The path list of the vector file fix logs.
     */
    private void sendFiles(List<String> filePaths) {
        // Files are sent one by one. A failure on one file is handled inside sendFile and does not
        // stop the rest.
        for (final String filePath : filePaths) {
            DebugLog.info("VectorFileFixLogReporter", "Send start: " + filePath);
            sendFile(filePath);
            DebugLog.info("VectorFileFixLogReporter", "Send end: " + filePath);
        }
    }

    /**
     * Sends the vector file fix log.
     *
     * @param filePath The path of the fix log file.
     */
    private void sendFile(String filePath) {
        // A null or empty path is skipped without touching any file.
        if (filePath == null || filePath.length() <= 0) {
            DebugLog.warn("VectorFileFixLogReporter", "Parameter path is null or empty.");
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            DebugLog.error("VectorFileFixLogReporter", "File does not exist: " + filePath);
            return;
        }
        if (!file.isFile()) {
            DebugLog.error("VectorFileFixLogReporter", "File is not file: " + filePath);
            return;
        }
        // An empty file cannot hold even the first readUTF length, so it is removed rather than
        // kept.
        if (file.length() <= 0) {
            DebugLog.warn("VectorFileFixLogReporter", "File is empty: " + filePath);

            // Deletes the file which is no need.
            if (!file.delete()) {
                DebugLog.warn("VectorFileFixLogReporter", "Can't delete the file: " + filePath);
            }
            return;
        }

        DataInputStream input = null;
        try {
            input = new DataInputStream(new FileInputStream(file));

            // Reads an application version.
            String appliVersion = input.readUTF();

            // Reads an operating system version.
            String systemVersion = input.readUTF();

            // Reads a fix class.
            int fixClass = input.readInt();

            // Reads fix log.
            int statusLen = input.readInt();
            if (statusLen < 0 || statusLen > file.length()) {
                throw new IOException("Invalid fix log length: " + statusLen);
            }
            byte[] statusBuffer = new byte[statusLen];
            int readLen = 0;
            // A single read may return fewer bytes than asked, so this loops until statusLen bytes
            // are collected. A -1 means the file ended early; such a file can never be sent, so it
            // is deleted instead of being retried.
            while (readLen < statusLen) {
                int collectLen = input.read(statusBuffer, readLen, statusLen - readLen);
                if (collectLen == -1) {
                    DebugLog.error("VectorFileFixLogReporter", "Can't read the fix log.");

                    // Deletes the file which is no need.
                    if (!file.delete()) {
                        DebugLog.warn("VectorFileFixLogReporter", "Can't delete the file: " + filePath);
                    }
                    return;
                }
                readLen += collectLen;
            }
            // The fields are read in a fixed order: two writeUTF strings, the fix class, the byte
            // length of the log, the UTF-8 log bytes, then the log date. The writer of these files
            // must use the same order. The file is deleted only when the server answers OK; any
            // other outcome keeps it for a later attempt.
            String fixLog = new String(statusBuffer, 0, statusLen, Charset.forName("UTF-8"));

            // Reads log date.
            long logDate = input.readLong();

            // Sends the fix log.
            if (sendFixLog(appliVersion, systemVersion, fixClass, fixLog, logDate)) {
                // Deletes the fix log file.
                if (!file.delete()) {
                    DebugLog.warn("VectorFileFixLogReporter", "Can't delete the file: " + filePath);
                }
            }
        } catch (IOException e) {
            // A truncated or malformed file ends here, for example with an EOFException from
            // readUTF, readInt or readLong. It is deleted so the same bad file is not retried on
            // every run.
            DebugLog.error("VectorFileFixLogReporter", "An I/O error occurred.", e);

            // Deletes the file which is no need.
            if (!file.delete()) {
                DebugLog.warn("VectorFileFixLogReporter", "Can't delete the file: " + filePath);
            }
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    DebugLog.info("VectorFileFixLogReporter", "close() failed.", e);
                }
            }
        }
    }

    /**
     * Sends the vector file fix log.
     *
     * @param appVersion    The application version.
     * @param systemVersion The operating system version.
     * @param fixClass      The fix class.
     * @param fixLog        The fix log.
     * @param logDate       The log date.
     * @return true if the server accepted the fix log.
     */
    private boolean sendFixLog(String appVersion, String systemVersion, int fixClass, String fixLog, long logDate) {
        if (appVersion == null || systemVersion == null || fixLog == null) {
            DebugLog.warn("VectorFileFixLogReporter", "Parameter is invalid.");
            return false;
        }

        // Sends the vector file fix log.
        byte[] body = postFixLog(appVersion, systemVersion, fixClass, fixLog, logDate);
        // A null or empty body covers every failed request, so the caller keeps the file.
        if (body == null || body.length <= 0) {
            return false;
        }

        // Returns whether or not response is success.
        return isResponseOk(body);
    }

    /**
     * Sends the vector fix log to report server.
     */
    private byte[] postFixLog(String appVersion, String systemVersion, int fixClass, String fixLog, long logDate) {
        DefaultHttpClient httpClient = null;
        try {
            // Creates a HTTP client.
            httpClient = createHttpClient();

            // Only the success branch assigns body, so every other exit returns null.
            byte[] body = null;
            try {
                int maxRedirectCount = ApplicationUtil.getMaximumRedirectCount();

                // Builds an entity from the fix log parameters.
                String serviceUrl = ApplicationUtil.getServiceUrl() + "sendVectorFixLog.jsp";
                String serviceCharacterSet = ApplicationUtil.getServiceCharacterSet();
                // The entity is built once and reused for every redirected request.
                // UrlEncodedFormEntity is backed by a byte array and can be written more than
                // once.
                UrlEncodedFormEntity entity = buildFormEntity(appVersion, systemVersion, fixClass, fixLog,
                        logDate, serviceCharacterSet);

                // Counts redirects only. The first request is not counted.
                int requestCount = 0;
                while (true) {
                    // Attaches some cookies.
                    URI uri = new URI(serviceUrl);
                    attachCookies(httpClient, uri);

                    // Posts the vector fix log.
                    HttpPost request = new HttpPost(uri);
                    request.setHeader(ApplicationUtil.getHttpRequestCustomHeaderName(),
                            ApplicationUtil.getHttpRequestCustomHeaderValue());
                    request.setEntity(entity);
                    HttpResponse response = httpClient.execute(request);
                    if (response == null) {
                        DebugLog.warn("VectorFileFixLogReporter", "response is null!");
                        return body;
                    }

                    // Stores the received cookies.
                    storeCookies(httpClient, uri, response);

                    // Cookies are stored before the status check, so cookies set by a redirect
                    // response are sent with the next request.
                    StatusLine status = response.getStatusLine();
                    if (status == null) {
                        DebugLog.warn("VectorFileFixLogReporter", "status is null!");
                        return body;
                    }

                    // Determines whether or not the Post is success.
                    int statusCode = status.getStatusCode();
                    // Every code up to 206 is handled as success, including 1xx codes.
                    if (statusCode <= HttpStatus.SC_PARTIAL_CONTENT) { // Success
                        body = EntityUtils.toByteArray(response.getEntity());
                        return body;
                    }
                    // Codes from 207 to 305 are all handled as redirects.
                    if (statusCode <= HttpStatus.SC_USE_PROXY) { // Redirect
                        // Limits redirect count.
                        ++requestCount;
                        // With a maximum of 3, up to 3 redirects are followed, giving 4 requests
                        // in all. The 4th redirect response ends the loop with a null body.
                        if (requestCount > maxRedirectCount) {
                            DebugLog.warn("VectorFileFixLogReporter", "Too many redirection:" + requestCount);
                            return body;
                        }

                        // Determines whether or not redirect location is set.
                        Header location = response.getFirstHeader("Location");
                        if (location == null) {
                            DebugLog.warn("VectorFileFixLogReporter", "Redirect location is null.");
                            return body;
                        }

                        // Redirects.
                        serviceUrl = new URL(new URL(serviceUrl), location.getValue()).toExternalForm();
                        continue;
                    }

                    // Failure.
                    StringBuffer sbTemp = new StringBuffer();
                    sbTemp.append(status.getStatusCode()).append(" ");
                    sbTemp.append(status.getReasonPhrase());
                    DebugLog.error("VectorFileFixLogReporter", "Errror:" + sbTemp.toString());
                    return body;
                }
            } catch (URISyntaxException e) {
                DebugLog.error("VectorFileFixLogReporter", "A URI error occurred.", e);
            } catch (ClientProtocolException e) {
                DebugLog.error("VectorFileFixLogReporter", "A protocol error occurred.", e);
            } catch (IOException e) {
                DebugLog.error("VectorFileFixLogReporter", "An I/O error occurred.", e);
            } catch (AssertionError e) {
                DebugLog.error("VectorFileFixLogReporter", "ErrorNoException occurred.", e);
            }
            return body;
        } finally {
            if (httpClient != null) {
                // This runs on every return path, including the early returns inside the loop, and
                // releases the connections of this per-call client.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Creates a new HTTP client.
     *
     * @return A new HTTP client.
     */
    private DefaultHttpClient createHttpClient() {
        // A new client is created for each post. postFixLog shuts down its connection manager.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();

        // Sets some parameters.
        HttpConnectionParams.setConnectionTimeout(params, ApplicationUtil.getConnectionTimeout());
        HttpConnectionParams.setSoTimeout(params, ApplicationUtil.getReadTimeout());
        HttpProtocolParams.setContentCharset(params, ApplicationUtil.getServiceCharacterSet());
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        return httpClient;
    }

    /**
     * Attaches some cookies to the HTTP client.
     *
     * @param httpClient A HTTP client to which some cookies are attached.
     * @param uri        The URI of the report server.
     */
    private void attachCookies(DefaultHttpClient httpClient, URI uri) {
        // Acquires a cookie of the browser.
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(uri.toString());
        // Without a browser cookie for this URI, the client's cookie store is left unchanged.
        if (cookie == null || cookie.length() <= 0) {
            return;
        }

        // Acquires a cookie store of the HTTP client.
        CookieStore cookieStore = httpClient.getCookieStore();
        if (cookieStore == null) {
            cookieStore = new BasicCookieStore();
            httpClient.setCookieStore(cookieStore);
        }

        // Attaches the cookie to the store of the HTTP client.
        int len = cookie.length();
        int start = 0;
        // Splits a header such as "a=1; b=2" at each ';'. Names are trimmed but values are not, so
        // "a= 1" gives the value " 1". Parts without '=' or with an empty name are skipped.
        while (start < len) {
            int end = cookie.indexOf(';', start);
            if (end == -1) {
                end = len;
            }

            String oneCookie = cookie.substring(start, end);
            if (oneCookie.length() > 0) {
                int pos = oneCookie.indexOf('=');
                if (pos != -1) {
                    String name = oneCookie.substring(0, pos).trim();
                    String value = oneCookie.substring(pos + 1);
                    if (name.length() > 0) {
                        BasicClientCookie clientCookie = new BasicClientCookie(name, value);
                        // Each cookie is bound to the current host with path "/", so it is sent to
                        // every path on that host.
                        clientCookie.setDomain(uri.getHost());
                        clientCookie.setPath("/");
                        cookieStore.addCookie(clientCookie);
                    }
                }
            }

            // Skips the ';'. When no ';' remains, end equals len and the loop ends.
            start = end + 1;
        }
    }

    /**
     * Stores the cookies of the response in the CookieManager of the browser.
     *
     * @param httpClient A HTTP client.
     * @param uri        The URI of the report server.
     * @param response   HTTP response from the report server.
     */
    private void storeCookies(DefaultHttpClient httpClient, URI uri, HttpResponse response) {
        // Acquires the CookieManager of the browser.
        CookieManager cookieManager = CookieManager.getInstance();

        // Attaches the cookie to the CookieManager of the browser.
        Header[] cookie = response.getHeaders("Set-Cookie");
        // Set-Cookie values are copied into the browser's CookieManager under the current URI,
        // where attachCookies will read them for later requests.
        if (cookie != null && cookie.length > 0) {
            for (Header header : cookie) {
                cookieManager.setCookie(uri.toString(), header.getValue());
            }
        }

        // Attaches Version2 cookie to the CookieManager of the browser.
        Header[] cookie2 = response.getHeaders("Set-Cookie2");
        // Set-Cookie2 values are copied the same way as Set-Cookie values.
        if (cookie2 != null && cookie2.length > 0) {
            for (Header header : cookie2) {
                cookieManager.setCookie(uri.toString(), header.getValue());
            }
        }
    }

    /**
     * Returns the form entity.
     */
    private UrlEncodedFormEntity buildFormEntity(String appVersion, String systemVersion, int fixClass,
                                                 String fixLog, long logDate, String charset)
            throws UnsupportedEncodingException {
        // The capacity of 9 matches the number of parameters added below.
        List<NameValuePair> params = new ArrayList<>(9);
        params.add(new BasicNameValuePair("platformType", String.valueOf(ApplicationUtil.getPlatformType())));
        params.add(new BasicNameValuePair("appliType", String.valueOf(ApplicationUtil.getApplicationType())));
        params.add(new BasicNameValuePair("appliVersion", appVersion));
        params.add(new BasicNameValuePair("deviceName", DeviceUtil.getDeviceName()));
        params.add(new BasicNameValuePair("systemVersion", systemVersion));
        params.add(new BasicNameValuePair("terminalId",
                SharedConfigurations.migrateConfigurations().getDeviceUUID()));
        params.add(new BasicNameValuePair("fixClass", String.valueOf(fixClass)));
        params.add(new BasicNameValuePair("fixLog", fixLog));
        params.add(new BasicNameValuePair("logDate", String.valueOf(logDate)));
        return new UrlEncodedFormEntity(params, charset);
    }

    /**
     * Returns whether or not response is success.
     *
     * @param byteResponse HTTP response from the report server.
     * @return true if response is success.
     */
    private boolean isResponseOk(byte[] byteResponse) {
        if (byteResponse == null || byteResponse.length <= 0) {
            return false;
        }

        // Converts character code into a character sequence.
        String charSet = ApplicationUtil.getServiceCharacterSet();
        String response;
        try {
            response = new String(byteResponse, charSet);
        } catch (UnsupportedEncodingException e) {
            DebugLog.error("VectorFileFixLogReporter", "An exception occurred.", e);
            return false;
        }

        // The whole decoded response is written to the debug log.
        DebugLog.debug("VectorFileFixLogReporter", "Response:[" + response + "]");

        // Analyzes response if response is string.
        if (response == null || response.length() <= 0) {
            DebugLog.error("VectorFileFixLogReporter", "Response is empty.");
            return false;
        }

        String[] lines = StringUtil.splitLine(response);
        if (lines == null || lines.length <= 0) {
            DebugLog.error("VectorFileFixLogReporter", "Response is empty.");
            return false;
        }

        // Lines are trimmed, then checked in order. The first line starting with "OK" means
        // success, and the first starting with "Error=" means failure. Any other line is logged
        // and skipped. Because startsWith is used, a line such as "OKAY" also counts as success.
        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("OK")) {
                DebugLog.info("VectorFileFixLogReporter", "Sending fix log is success.");
                return true;
            }
            if (line.startsWith("Error=")) {
                DebugLog.info("VectorFileFixLogReporter", "Sending fix log is failurel:" + line.substring("Error=".length()));
                return false;
            }

            DebugLog.warn("VectorFileFixLogReporter", "Unknown response: " + line);
        }

        // Reached when no line starts with "OK" or "Error=". This counts as failure, so the file
        // is kept.
        DebugLog.error("VectorFileFixLogReporter", "Response is invalid.");
        return false;
    }

}
