/*
 * Uploads vector art data to the service in numbered blocks as multipart POST requests and reduces
 * the outcome to an error string, or null on success. The two public entry points check their
 * arguments and call sendRequest, which reads the notice setting and screen size; executeUpload
 * then builds the request with buildPost, posts it, follows redirects itself and hands the body to
 * parseResponse to scan. Before each attempt, cookies are copied from the WebView CookieManager
 * into the HTTP client, and Set-Cookie headers are copied back afterwards. The request in flight
 * is kept in a volatile field so cancel can abort it from another thread. A nonzero native handle
 * receives byte-progress callbacks while the body is sent.
 */
package jp.ne.cytemex.ibispaintx.app.uploader.api;

import android.webkit.CookieManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;

import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.network.ProgressHttpEntity;
import jp.ne.cytemex.ibispaintx.app.network.ProgressListener;
import jp.ne.cytemex.ibispaintx.app.uploader.MovieService;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.DeviceUtil;
import jp.ne.cytemex.ibispaintx.app.util.StringUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Failures are returned as strings rather than thrown: each public upload method yields null on
 * success or a message for the caller to show.
 */
public class UploadArtVectorRequest {
    /**
     * Holds the POST now executing so cancel can abort it from another thread; volatile so the
     * write made in executeUpload is seen there.
     */
    private volatile HttpPost currentPost = null;
    /**
     * Sends a non-final block (upType v) carrying only the art URL, block number and zip data.
     * Empty strings, a block number of zero or less and empty data are rejected before any network
     * work, returning the localized invalid-parameter text.
     */
    public String uploadVectorBlock(String url, int blockNo, String fileName, byte[] zipData, long nativeHandle)
    {
        if(url == null || url.length() <= 0 || blockNo <= 0 || fileName == null || fileName.length() <= 0 || zipData == null || zipData.length <= 0)
        {
            return StringResource.getInstance().getText("Iwt_Error_General_Invalid_Parameter");
        }
        return this.sendRequest(url, false, blockNo, null, fileName, zipData, null, null, 0, null, null, null, nativeHandle);
    }
    /**
     * Sends the final block (upType e) together with the art's metadata. Description and search
     * tag may be empty but not null. Every other string must be non-empty and blockNo must be
     * positive, else the invalid-parameter text is returned.
     */
    public String uploadLastBlock(String url, int blockNo, String verifier, String fileName, byte[] zipData, String title, String description, int movieService, String movieStatusUrl, String deviceArtId, String searchTag, long nativeHandle)
    {
        if(url == null || url.length() <= 0 || blockNo <= 0 || verifier == null || verifier.length() <= 0 || fileName == null || fileName.length() <= 0 || zipData == null || zipData.length <= 0 || title == null || title.length() <= 0 || description == null || movieStatusUrl == null || movieStatusUrl.length() <= 0 || deviceArtId == null || deviceArtId.length() <= 0 || searchTag == null)
        {
            return StringResource.getInstance().getText("Iwt_Error_General_Invalid_Parameter");
        }
        return this.sendRequest(url, true, blockNo, verifier, fileName, zipData, title, description, movieService, movieStatusUrl, deviceArtId, searchTag, nativeHandle);
    }

    /**
     * Shared path for both block kinds. It gathers setting and device values, runs the upload,
     * then checks the body, returning null only when parseResponse finds an OK line.
     */
    private String sendRequest(String url, boolean isLast, int blockNo, String verifier, String fileName, byte[] zipData, String title, String description, int movieService, String movieStatusUrl, String deviceArtId, String searchTag, long nativeHandle)
    {
        // Collects the failure text from whichever stage fails; it is passed down so executeUpload
        // and parseResponse can append to it.
        StringBuffer errorMessage = new StringBuffer();

        boolean noticePublishOnTwitter = SharedConfigurations.migrateConfigurations().getNoticePublishOnTwitter();
        float inchSize = DeviceUtil.getScreenInchSize(0);
        // A negative size is passed through truncated and suppresses the displayInchSize field
        int sendInchSize = (int)inchSize;
        if (inchSize >= 0)
        {
            // Sends hundredths of an inch, truncated: 8.5 inches becomes 850.
            sendInchSize = (int)(inchSize * 100);
        }

        byte[] responseData = this.executeUpload(url, isLast, blockNo, verifier, fileName, zipData, title, description, movieService, movieStatusUrl, deviceArtId, searchTag, noticePublishOnTwitter, sendInchSize, nativeHandle, errorMessage);
        // A missing or empty body counts as failure, and the message is whatever executeUpload
        // appended.
        if(responseData == null || responseData.length <= 0)
        {
            return errorMessage.toString();
        }
        boolean isSuccess = this.parseResponse(responseData, errorMessage);
        if(!isSuccess)
        {
            return errorMessage.toString();
        }
        // Null is the success signal for both public methods.
        return null;
    }

    /**
     * Posts to the service and follows redirects by hand. Returns the body bytes for a status of
     * 206 or lower, or null after appending a reason to errorMessage. Exceptions are caught here
     * and turned into messages, so callers only ever see data or null.
     */
    private byte[] executeUpload(String url, boolean isLast, int blockNo, String verifier, String fileName, byte[] zipData, String title, String description, int movieService, String movieStatusUrl, String deviceArtId, String searchTag, boolean noticePublishOnTwitter, int sendInchSize, long nativeHandle,StringBuffer errorMessage)
    {
        DefaultHttpClient httpClient = null;
        HttpPost request = null;
        try
        {
            // One client serves every redirect hop and is shut down in the finally block.
            httpClient = this.createHttpClient();
            int redirects = 0;
            int maxRedirects = ApplicationUtil.getMaximumRedirectCount();
            // The url argument travels as a form field; the first request always goes to the
            // service's uploadArt.jsp, then to wherever redirects point.
            String targetUrl = ApplicationUtil.getServiceUrl() + "uploadArt.jsp";
            while(true)
            {
                URI uri = new URI(targetUrl);
                // Cookies are reapplied on each hop because the host can change after a redirect,
                // and applyCookies scopes each cookie to that host.
                this.applyCookies(httpClient, uri);
                // The multipart entity is rebuilt for each hop, so the full zip data is sent again
                // to the redirect target.
                request = this.buildPost(uri, url, isLast, blockNo, verifier, fileName, zipData, title, description, movieService, movieStatusUrl, deviceArtId, searchTag, noticePublishOnTwitter, sendInchSize, nativeHandle, errorMessage);
                if(request == null)
                {
                    return null;
                }
                // Published before execute so cancel can abort a request that is blocked on the
                // network.
                this.currentPost = request;
                HttpResponse response = httpClient.execute(request);
                if(response == null)
                {
                    DebugLog.warn("UploadArtVectorRequest", "response is null!");
                    errorMessage.append("Can't get the response from the server.");
                    return null;
                }
                // Stored before the status check, so cookies set by redirect and error responses
                // are kept too.
                this.storeCookies(httpClient, uri, response);

                StatusLine status = response.getStatusLine();
                if(status == null)
                {
                    DebugLog.warn("UploadArtVectorRequest", "status is null!");
                    errorMessage.append("Can't get the status from the server.");
                    return null;
                }
                // Every code up to 206, including 1xx replies, is treated as success.
                if(status.getStatusCode() <= 206)
                {
                    return EntityUtils.toByteArray(response.getEntity());
                }
                else if(status.getStatusCode() <= 305)
                {
                    // Codes 207 through 305 are treated as redirects. With a maximum of 3, the
                    // fourth redirect raises the count to 4 and the upload fails.
                    redirects++;
                    if(redirects > maxRedirects)
                    {
                        DebugLog.warn("UploadArtVectorRequest", "Too many redirection:" + String.valueOf(redirects));
                        errorMessage.append("Too many redirection.");
                        return null;
                    }
                    Header locationHeader = response.getFirstHeader("Location");
                    if (locationHeader == null)
                    {
                        DebugLog.warn("UploadArtVectorRequest", "Redirect location is null.");
                        errorMessage.append("Can't get the target of the redirection from the server.");
                        return null;
                    }
                    URL oldUrl = new URL(targetUrl);
                    // Resolves the Location against the current target, so a relative value such
                    // as /x.jsp keeps the current scheme and host.
                    URL newUrl = new URL(oldUrl, locationHeader.getValue());
                    targetUrl = newUrl.toExternalForm();
                }
                else
                {
                    // Codes of 306 and above become a message like "500 Internal Server Error".
                    StringBuffer errorMsg = new StringBuffer();
                    errorMsg.append(status.getStatusCode()).append(" ");
                    errorMsg.append(status.getReasonPhrase());
                    DebugLog.error("UploadArtVectorRequest", "Errror:" + errorMsg.toString());
                    errorMessage.append(errorMsg.toString());
                    return null;
                }
            }
        }
        catch (URISyntaxException e) {
            DebugLog.error("UploadArtVectorRequest", "An exception occurred.", e);
            errorMessage.append(ApplicationUtil.createExceptionErrorMessage("Parameter is invalid: ", e));
        } catch (ClientProtocolException e) {
            DebugLog.error("UploadArtVectorRequest", "An exception occurred.", e);
            errorMessage.append(ApplicationUtil.createExceptionErrorMessage("HTTP error: ", e));
        } catch(IOException e) {
            DebugLog.error("UploadArtVectorRequest", "An exception occurred.", e);
            errorMessage.append(ApplicationUtil.createExceptionErrorMessage("I/O error: ", e));
        } catch(AssertionError e) {
            DebugLog.error("UploadArtVectorRequest", "ErrorNoException occurred.", e);
            errorMessage.append(ApplicationUtil.createExceptionErrorMessage("Socket error:", e));
        } finally {
            // The field is cleared only if it still holds this call's request, so a newer request
            // set by another call stays cancellable.
            if (request == this.currentPost) {
                this.currentPost = null;
            }
            if (httpClient != null) {
                // Shutting down the connection manager releases the client's connections on every
                // exit path.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }
    /**
     * Creates a fresh client with 300000 ms (five-minute) connect and read timeouts, the service
     * character set and HTTP/1.1.
     */
    private DefaultHttpClient createHttpClient()
    {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        final int timeout = 300000;
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        HttpProtocolParams.setContentCharset(httpParams, ApplicationUtil.getServiceCharacterSet());
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        return httpClient;
    }
    // Copies the WebView cookies for the URI into the HTTP client's cookie store
    private void applyCookies(DefaultHttpClient httpClient, URI url)
    {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url.toString());
        if(cookies != null && cookies.length() > 0)
        {
            CookieStore httpCookieStore = httpClient.getCookieStore();
            // The client may have no store yet, so one is created and attached.
            if(httpCookieStore == null)
            {
                httpCookieStore = new BasicCookieStore();
                httpClient.setCookieStore(httpCookieStore);
            }

            // Splits "a=1; b=2" on ';' into "a=1" and " b=2". Names are trimmed but values are
            // not, giving a=1 and b=2. Tokens without '=' or with an empty name are skipped.
            int offset = 0;
            int length = cookies.length();
            while(offset < length)
            {
                int nextOffset = cookies.indexOf(';', offset);
                if(nextOffset == -1)
                {
                    nextOffset = length;
                }
                String token = cookies.substring(offset, nextOffset);
                if(token.length() > 0)
                {
                    int equalPos = token.indexOf('=');
                    if(equalPos != -1)
                    {
                        String key = token.substring(0, equalPos).trim();
                        String value = token.substring(equalPos + 1);
                        if(key.length() > 0)
                        {
                            BasicClientCookie httpCookie = new BasicClientCookie(key, value);
                            // The CookieManager string carries only name=value pairs, so every
                            // cookie is scoped to the target host and path /.
                            httpCookie.setDomain(url.getHost());
                            httpCookie.setPath("/");
                            httpCookieStore.addCookie(httpCookie);
                        }
                    }
                }
                // Steps past the ';'. For the last token nextOffset equals length, so the loop
                // ends.
                offset = nextOffset + 1;
            }
        }
    }
    // Hands the response's cookies back to the WebView cookie manager
    private void storeCookies(DefaultHttpClient httpClient, URI url, HttpResponse response)
    {
        CookieManager cookieManager = CookieManager.getInstance();
        Header[] cookieHeaders = response.getHeaders("Set-Cookie");
        if(cookieHeaders != null && cookieHeaders.length > 0)
        {
            for(Header header : cookieHeaders)
            {
                // Raw header values are passed unchanged, so the CookieManager parses attributes
                // such as expiry and path itself.
                cookieManager.setCookie(url.toString(), header.getValue());
            }
        }
        // Set-Cookie2 headers are copied the same way.
        cookieHeaders = response.getHeaders("Set-Cookie2");
        if(cookieHeaders != null && cookieHeaders.length > 0)
        {
            for(Header header : cookieHeaders)
            {
                cookieManager.setCookie(url.toString(), header.getValue());
            }
        }
    }
    /**
     * Builds the multipart POST for one attempt, with fields chosen by isLast. Returns null only
     * when uri or errorMessage is null, which executeUpload treats as failure.
     */
    private HttpPost buildPost(URI uri, String url, boolean isLast, int blockNo, String verifier, String fileName, byte[] zipData, String title, String description, int movieService, String movieStatusUrl, String deviceArtId, String searchTag, boolean noticePublishOnTwitter, int sendInchSize, long nativeHandle, StringBuffer errorMessage)
    {
        if(uri == null || errorMessage == null)
        {
            return null;
        }
        HttpPost request = new HttpPost(uri);
        // The service's custom header is set on every attempt, including redirect hops.
        request.setHeader(ApplicationUtil.getHttpRequestCustomHeaderName(), ApplicationUtil.getHttpRequestCustomHeaderValue());

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        String characterSet = ApplicationUtil.getServiceCharacterSet();
        builder.setCharset(Charset.forName(characterSet));
        // Text fields are sent as text/plain in the service character set, so non-ASCII titles and
        // tags are encoded consistently.
        ContentType contentType = ContentType.create(ContentType.TEXT_PLAIN.getMimeType(), characterSet);

        builder.addTextBody("artURL", url, contentType);
        builder.addTextBody("blockNo", String.valueOf(blockNo), contentType);
        if(isLast)
        {
            builder.addTextBody("upType", "e", contentType);
            builder.addTextBody("hc", verifier, contentType);
            builder.addTextBody("title", title, contentType);
            builder.addTextBody("description", description, contentType);
            // movieService is compared with enum ordinals; a value matching neither YouTube nor
            // IbisAws leaves the movieService field out.
            if (movieService == MovieService.YouTube.ordinal()) {
                builder.addTextBody("movieService", "youtube", contentType);
            } else if (movieService == MovieService.IbisAws.ordinal()) {
                builder.addTextBody("movieService", "ibisaws", contentType);
            }
            builder.addTextBody("movieStatusURL", movieStatusUrl, contentType);
            builder.addTextBody("deviceArtID", deviceArtId, contentType);
            builder.addTextBody("searchTag", searchTag, contentType);
            // The notice field always carries "yes" or "no", taken from the shared configuration.
            if (noticePublishOnTwitter) {
                builder.addTextBody("notice", "yes", contentType);
            } else {
                builder.addTextBody("notice", "no", contentType);
            }
            if (sendInchSize >= 0) {
                builder.addTextBody("displayInchSize", String.valueOf(sendInchSize));
            }
        } else {
            builder.addTextBody("upType", "v", contentType);
        }
        // Both block kinds attach the zip as an octet-stream part named "vector" under the
        // caller's file name.
        builder.addBinaryBody("vector", zipData, ContentType.APPLICATION_OCTET_STREAM, fileName);
        HttpEntity entity = builder.build();
        // With a zero handle there is no native listener, so the entity is sent unwrapped.
        if (nativeHandle != 0) {
            // The total is read once from the built entity, and every progress call is measured
            // against it.
            final long totalLength = entity.getContentLength();
            entity = new ProgressHttpEntity(entity, new ProgressListener() {
                // Starts at 0, so no callback fires until the first tenth of a percent is sent.
                private int lastPercent = 0;
                @Override
                public void onSendProgress(long sentByteCount) {
                    // Progress in tenths of a percent; the native side is only notified when it changes
                    int currentPercent = (int)(sentByteCount * 1000 / totalLength);
                    // Sending 2500 of 1000000 bytes gives 2, so the first call comes at 0.2%. The
                    // native side receives raw byte counts, not this per-mille value.
                    if (this.lastPercent != currentPercent) {
                        try {
                            UploadArtVectorRequest.this.onProgressUploadNative(nativeHandle, sentByteCount, totalLength);
                        } catch (NativeException e) {
                            // A native failure is only logged and does not stop the upload.
                            DebugLog.error("UploadArtVectorRequest", "A native exception occured.", e);
                        }
                        // Updated even when the native call threw, so the same step is not
                        // reported again.
                        this.lastPercent = currentPercent;
                    }
                }
            });
        }
        request.setEntity(entity);
        return request;
    }

    /**
     * Decodes the body in the service character set and scans its lines in order. The first line
     * starting with OK means success, and the first starting with Error= supplies the text after
     * the prefix. Other lines are logged and skipped, so "Notice" then "Error=Bad title" yields
     * "Bad title".
     */
    private boolean parseResponse(byte[] responseData, StringBuffer errorMessage) {
        if (responseData == null || responseData.length <= 0 || errorMessage == null) {
            return false;
        }

        String characterSet = ApplicationUtil.getServiceCharacterSet();
        String strData = null;
        try {
            strData = new String(responseData, characterSet);
        } catch (UnsupportedEncodingException e) {
            DebugLog.error("UploadArtVectorRequest", "An exception occurred.", e);
            errorMessage.append(ApplicationUtil.createExceptionErrorMessage("Response data is invalid.", e));
            return false;
        }
        DebugLog.debug("UploadArtVectorRequest", "Response:[" + strData + "]");
        if(strData == null || strData.length() <= 0)
        {
            DebugLog.error("UploadArtVectorRequest", "Response is empty.");
            errorMessage.append("Response is empty.");
            return false;
        }
        String[] lines = StringUtil.splitLine(strData);
        if(lines != null && lines.length > 0)
        {
            for(String line : lines)
            {
                // Trimming lets a line with surrounding whitespace still match OK or Error=.
                line = line.trim();
                if(line.startsWith("OK"))
                {
                    DebugLog.info("UploadArtVectorRequest", "Uploading the vector data is success.");
                    return true;
                }
                else if(line.startsWith("Error="))
                {
                    String error = line.substring("Error=".length());
                    DebugLog.info("UploadArtVectorRequest", "Registering the user is fail:" + error);
                    errorMessage.append(error);
                    return false;
                }
                else
                {
                    DebugLog.warn("UploadArtVectorRequest", "Unknown response: " + line);
                }
            }
            // Reached when no line matched either prefix.
            DebugLog.error("UploadArtVectorRequest", "response is invalid.");
            errorMessage.append("Response is invalid.");
            return false;
        }
        else
        {
            DebugLog.error("UploadArtVectorRequest", "Response is empty.");
            errorMessage.append("Response is empty.");
            return false;
        }
    }
    /**
     * Aborts the POST in flight, if any, which makes the blocked execute end with an exception
     * that executeUpload turns into a message. The field is first read into a local so a
     * concurrent clear between the check and the call cannot leave a null.
     */
    public void cancel() {
        HttpPost post = this.currentPost;
        if (post != null) {
            post.abort();
        }
    }
    /**
     * Implemented in native code. It receives the handle given to the upload call plus the bytes
     * sent and the total, and may throw NativeException, which the progress listener logs.
     */
    final native void onProgressUploadNative(long nativeHandle, long sentByteCount, long totalLength) throws NativeException;
}
