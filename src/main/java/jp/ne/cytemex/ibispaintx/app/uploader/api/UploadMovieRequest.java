/*
 * Uploads one movie file on a worker thread and reports each stage back to native code through
 * callbacks keyed by instanceAddress. startUpload resets the result fields and starts the thread.
 * run validates the inputs and checks the file, then sendUploadRequest posts a multipart body to
 * the service's uploadMovie.jsp and follows redirects, and parseResponse looks for an "OK=" or
 * "Error=" line. Cookies are copied in both directions between Android's shared CookieManager and
 * the HTTP client. stopUpload sets cancelled, aborts the current HttpPost and joins the worker,
 * and run checks cancelled between its steps. errorMessage and successValue carry the outcome to
 * notifyFail or notifyFinish.
 */
package jp.ne.cytemex.ibispaintx.app.uploader.api;

import android.webkit.CookieManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.network.ProgressHttpEntity;
import jp.ne.cytemex.ibispaintx.app.network.ProgressListener;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.StringUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.Md5Util;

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
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class UploadMovieRequest extends Thread implements ProgressListener {
    /**
     * Handle passed to every native callback; while it is zero, each notify method and
     * reportNativeException does nothing.
     */
    private long instanceAddress;
    private String uploadMovieFilePath;
    private String artUrl;

    /**
     * Byte length of the multipart body built by createUploadPost; onSendProgress divides by it
     * and notifyProgress reports it as the total.
     */
    private long entityLength;
    /**
     * Volatile so that stopUpload, on another thread, sees the request in flight and can abort it;
     * it is null before a request is built and after sendUploadRequest ends.
     */
    private volatile HttpPost uploadPost;
    /**
     * Set by whichever step fails, either a fixed text or the server's "Error=" text, and passed
     * to onFailUploadMovieNative by notifyFail.
     */
    private String errorMessage;
    /**
     * Text after "OK=" in the server reply, handed to onFinishUploadMovieNative.
     */
    private String successValue;
    /**
     * Written by both the caller's thread and the worker, hence volatile; startUpload and
     * stopUpload act only when it is in the expected state.
     */
    private volatile boolean running;
    private volatile boolean cancelled;
    /**
     * Last reported progress in tenths of a percent (0 to 1000), used to skip callbacks whose
     * rounded value has not changed.
     */
    private int lastProgress;

    public UploadMovieRequest(long instanceAddress) {
        this.instanceAddress = instanceAddress;
        this.uploadMovieFilePath = null;
        this.artUrl = null;

        this.entityLength = 0;
        this.uploadPost = null;
        this.errorMessage = null;
        this.successValue = null;
        this.running = false;
        this.cancelled = false;
        this.lastProgress = 0;
    }

    /**
     * Setting zero stops all later native callbacks, including ones from a worker that is still
     * running.
     */
    public void setInstanceAddress(long instanceAddress) {
        this.instanceAddress = instanceAddress;
    }

    public String getUploadMovieFilePath() {
        return this.uploadMovieFilePath;
    }

    public void setUploadMovieFilePath(String uploadMovieFilePath) {
        this.uploadMovieFilePath = uploadMovieFilePath;
    }

    public String getArtUrl() {
        return this.artUrl;
    }

    public void setArtUrl(String artUrl) {
        this.artUrl = artUrl;
    }

    /**
     * Sets running to true before start(), so a second call made before run begins is ignored.
     * Clearing the result fields first means run never sees values from an earlier attempt.
     */
    public void startUpload() {
        if (!this.running) {
            this.uploadPost = null;
            this.entityLength = 0;
            this.errorMessage = null;
            this.successValue = null;
            this.running = true;
            this.cancelled = false;
            this.lastProgress = 0;
            this.start();
        }
    }

    /**
     * The order matters: cancelled is set first so that run's next check sees it, and abort()
     * unblocks a request that is waiting on the network. The field is read once into a local
     * because the worker's finally block can null it at any moment.
     */
    public void stopUpload() {
        if (this.running) {
            this.cancelled = true;
            HttpPost uploadPost = this.uploadPost;
            if (uploadPost != null) {
                uploadPost.abort();
            }

            try {
                // Blocks the caller until run has sent its last callback, so no callback arrives
                // after stopUpload returns, unless the join is interrupted.
                this.join();
            } catch (InterruptedException e) {
                DebugLog.info("UploadMovieRequest", "join() was interrupted.", e);
            }

            // Cleared only after the worker has ended, so the worker never sees it reset partway
            // through its cancellation checks.
            this.cancelled = false;
        }
    }

    /**
     * Turns a failed callback into a fail callback whose message is built from the exception. A
     * second NativeException here is only logged, so this method never recurses.
     */
    private void reportNativeException(NativeException e) {
        if (instanceAddress != 0) {
            try {
                onFailUploadMovieNative(instanceAddress, artUrl, new File(uploadMovieFilePath).getName(),
                        ApplicationUtil.getErrorMessageFromNativeException(e));
            } catch (NativeException e2) {
                DebugLog.error("UploadMovieRequest", "A native exception occurred.", e2);
            }
        }
    }

    /**
     * Both the file path and the art URL must be non-null and non-empty; otherwise errorMessage is
     * set and run reports failure.
     */
    private boolean validateParameters() {
        if (uploadMovieFilePath == null || uploadMovieFilePath.length() <= 0 ||
            artUrl == null || artUrl.length() <= 0) {
            errorMessage = "Parameter is invalid.";
            return false;
        }
        return true;
    }

    /**
     * Returns the body of the first response that is not a redirect, or null. It returns null with
     * errorMessage set on failure, and null without a message when cancelled is already set before
     * a request goes out. The do/while(false) lets each break jump straight to the return.
     */
    private byte[] sendUploadRequest(File uploadMovieFile) {
        byte[] responseData = null;

        do {
            if (uploadMovieFile == null) {
                errorMessage = "Parameter is invalid.";
                break;
            }

            DefaultHttpClient httpClient = null;
            try {
                httpClient = createHttpClient();

                int retry = 0;
                int maxRetryCount = ApplicationUtil.getMaximumRedirectCount();
                String url = ApplicationUtil.getServiceUrl() + "uploadMovie.jsp";
                // Each pass builds a new post, re-hashing the file and reloading cookies for the
                // current URL, because the URL can change after a redirect.
                for (;;) {
                    // Checked before every request, including each redirect hop. If aborting makes
                    // execute throw, the catch blocks below record an error, but run checks
                    // cancelled before it looks at the result.
                    if (cancelled) {
                        break;
                    }

                    URI uri = new URI(url);
                    loadCookies(httpClient, uri);

                    uploadPost = createUploadPost(uri, uploadMovieFile);

                    HttpResponse response = httpClient.execute(uploadPost);
                    if (response == null) {
                        DebugLog.warn("UploadMovieRequest", "response is null!");
                        errorMessage = "Can't get the response from the server.";
                        break;
                    }

                    // Saved before the status is examined, so cookies set by a redirect response
                    // are in CookieManager when the next hop's loadCookies runs.
                    saveCookies(httpClient, uri, response);

                    StatusLine status = response.getStatusLine();
                    if (status == null) {
                        DebugLog.warn("UploadMovieRequest", "status is null!");
                        errorMessage = "Can't get the status from the server.";
                        break;
                    }

                    int statusCode = status.getStatusCode();
                    // Statuses 300 to 305 count as redirects. retry is incremented before the
                    // check, so with a maximum of 3 the fourth redirect fails with "Too many
                    // redirection.".
                    if (300 <= statusCode && statusCode <= 305) {
                        ++retry;
                        if (retry > maxRetryCount) {
                            DebugLog.warn("UploadMovieRequest", "Too many redirection:" + retry);
                            errorMessage = "Too many redirection.";
                            break;
                        }

                        Header locationHeader = response.getFirstHeader("Location");
                        if (locationHeader == null) {
                            DebugLog.warn("UploadMovieRequest", "Redirect location is null.");
                            errorMessage = "Can't get the target of the redirection from the server.";
                            break;
                        }

                        url = new URL(new URL(url), locationHeader.getValue()).toExternalForm();
                    } else {
                        // Any other status, errors included, is returned as the body, and
                        // parseResponse decides whether the upload succeeded.
                        responseData = EntityUtils.toByteArray(response.getEntity());
                        break;
                    }
                }

            } catch (URISyntaxException e) {
                DebugLog.error("UploadMovieRequest", "An exception occurred.", e);
                errorMessage = ApplicationUtil.createExceptionErrorMessage("Parameter is invalid: ", e);

            } catch (ClientProtocolException e) {
                DebugLog.error("UploadMovieRequest", "An exception occurred.", e);
                errorMessage = ApplicationUtil.createExceptionErrorMessage("HTTP error: ", e);

            } catch (NoSuchAlgorithmException e) {
                errorMessage = ApplicationUtil.createExceptionErrorMessage("Internal error: ", e);
                DebugLog.error("UploadMovieRequest", "Algorithm not found.", e);

            } catch (IOException e) {
                DebugLog.error("UploadMovieRequest", "An exception occurred.", e);
                errorMessage = ApplicationUtil.createExceptionErrorMessage("I/O error: ", e);

            } catch (AssertionError e) {
                DebugLog.error("UploadMovieRequest", "ErrorNoException occurred.", e);
                errorMessage = ApplicationUtil.createExceptionErrorMessage("Socket error:", e);

            } finally {
                // Clearing the field stops a later stopUpload from aborting a request that has
                // already finished. Shutting down the connection manager releases the client's
                // connections on every exit path.
                uploadPost = null;
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        } while (false);

        return responseData;
    }

    /**
     * The single value 300000 is used for both the connect timeout and the socket read timeout,
     * five minutes each. The charset matches the one used for the body and for decoding the reply.
     */
    private DefaultHttpClient createHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        final HttpParams params = client.getParams();

        final int timeoutMs = 300000;   // NOTE: ミリ秒で指定
        HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
        HttpConnectionParams.setSoTimeout(params, timeoutMs);

        HttpProtocolParams.setContentCharset(params, ApplicationUtil.getServiceCharacterSet());
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        return client;
    }

    /**
     * Sends the WebView's cookies for this URI with the upload, so the request carries the same
     * session.
     */
    private void loadCookies(DefaultHttpClient httpClient, URI uri) {
        CookieManager cookieManager = CookieManager.getInstance();

        String cookieStr = cookieManager.getCookie(uri.toString());
        if (cookieStr == null || cookieStr.length() <= 0) {
            return;
        }

        CookieStore cookieStore = httpClient.getCookieStore();
        if (cookieStore == null) {
            cookieStore = new BasicCookieStore();
            httpClient.setCookieStore(cookieStore);
        }

        final int length = cookieStr.length();
        // Splits on ';' and then at the first '=' of each part; the key is trimmed but the value
        // is not. For example, "a=1; b=x=y" gives a="1" and b="x=y", and parts with no '=' or an
        // empty key are skipped. The last part ends at length, so pos becomes length+1 and the
        // loop stops.
        for (int pos = 0, epos = 0; pos < length; pos = epos + 1) {
            epos = cookieStr.indexOf(';', pos);
            if (epos == -1) {
                epos = length;
            }

            String keyValueStr = cookieStr.substring(pos, epos);
            if (keyValueStr.length() > 0) {
                int spos = keyValueStr.indexOf('=');
                if (spos != -1) {
                    String key = keyValueStr.substring(0, spos).trim();
                    String value = keyValueStr.substring(spos + 1);
                    if (key.length() > 0) {
                        BasicClientCookie cookie = new BasicClientCookie(key, value);
                        // Each cookie is scoped to the request host and the path "/", because the
                        // cookie string from CookieManager carries only names and values.
                        cookie.setDomain(uri.getHost());
                        cookie.setPath("/");
                        cookieStore.addCookie(cookie);
                    }
                }
            }
        }
    }

    /**
     * Copies every Set-Cookie and Set-Cookie2 value from a response, redirects included, into
     * CookieManager under the request URI. This feeds later loadCookies calls and the WebView.
     */
    private void saveCookies(
        DefaultHttpClient httpClient,
        URI uri,
        HttpResponse response) {
        CookieManager cookieManager = CookieManager.getInstance();

        Header[] cookieHeaders = response.getHeaders("Set-Cookie");
        if (cookieHeaders != null && cookieHeaders.length > 0) {
            for (Header cookieHeader : cookieHeaders) {
                cookieManager.setCookie(uri.toString(), cookieHeader.getValue());
            }
        }

        Header[] cookieHeaders2 = response.getHeaders("Set-Cookie2");
        if (cookieHeaders2 != null && cookieHeaders2.length > 0) {
            for (Header cookieHeader : cookieHeaders2) {
                cookieManager.setCookie(uri.toString(), cookieHeader.getValue());
            }
        }
    }

    /**
     * Builds a post with the custom header and three parts: artURL, hash and file. It returns null
     * with errorMessage set when an argument is null or Md5Util returns no hash.
     */
    private HttpPost createUploadPost(URI uri, File uploadMovieFile) throws NoSuchAlgorithmException {
        HttpPost uploadPost = null;
        do {
            if (uri == null || uploadMovieFile == null) {
                errorMessage = "Paramer is invalid.";
                break;
            }

            uploadPost = new HttpPost(uri);
            uploadPost.setHeader(
                ApplicationUtil.getHttpRequestCustomHeaderName(),
                ApplicationUtil.getHttpRequestCustomHeaderValue());

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            String characterSet = ApplicationUtil.getServiceCharacterSet();
            builder.setCharset(Charset.forName(characterSet));
            ContentType contentType = ContentType.create(ContentType.TEXT_PLAIN.getMimeType(), characterSet);
            // Text parts use the service charset, so a non-ASCII art URL is encoded the same way
            // the server decodes it.
            builder.addTextBody("artURL", artUrl, contentType);

            String hash = Md5Util.md5OfFile(uploadMovieFile);
            if (hash == null) {
                errorMessage = "Can't calculate the hash.";
                uploadPost = null;
                break;
            }

            builder.addTextBody("hash", hash, contentType);

            String uploadMovieFileName = uploadMovieFile.getName();
            String ext = "";
            // The type comes from the last four characters, uppercased. "clip.mov" gives ".MOV"
            // and video/quicktime, "a.MP4" gives video/mp4, and any other name, or one shorter
            // than four characters, gives application/octet-stream.
            if (uploadMovieFileName.length() >= 4) {
                ext = uploadMovieFileName.substring(uploadMovieFileName.length() - 4).toUpperCase(Locale.ENGLISH);
            }

            String contentTypeStr = "application/octet-stream";
            if (ext.equals(".MOV")) {
                contentTypeStr = "video/quicktime";
            } else if (ext.equals(".MP4")) {
                contentTypeStr = "video/mp4";
            }
            builder.addBinaryBody("file", uploadMovieFile, ContentType.create(contentTypeStr), uploadMovieFileName);

            HttpEntity entity = builder.build();
            // Read from the unwrapped entity before wrapping, so onSendProgress has its total by
            // the time bytes are written.
            entityLength = entity.getContentLength();
            DebugLog.debug("UploadMovieRequest", "entity length=" + entityLength);

            // The entity is wrapped with this object as its ProgressListener, the interface
            // onSendProgress implements.
            uploadPost.setEntity(new ProgressHttpEntity(entity, this));
            // The Content-Type of the multipart entity is copied onto the request as an explicit
            // header.
            Header contentTypeHeader = entity.getContentType();
            String contentTypeString = contentTypeHeader.getValue();
            uploadPost.setHeader(new BasicHeader(contentTypeHeader.getName(), contentTypeString));
        } while (false);

        return uploadPost;
    }

    /**
     * Decodes the body with the service charset and scans trimmed lines in order. The first line
     * starting with "OK=" succeeds, and an "Error=" line seen before it fails with the server's
     * text. For example, "\nnotice\nOK=42" sets successValue to "42". Empty data returns false
     * without setting a message; run rules that case out before calling.
     */
    private boolean parseResponse(byte[] responseData) {
        boolean result = false;
        do {
            if (responseData == null || responseData.length <= 0) {
                break;
            }

            String characterCode = ApplicationUtil.getServiceCharacterSet();
            String responseString = null;
            try {
                responseString = new String(responseData, characterCode);
            } catch (UnsupportedEncodingException e) {
                DebugLog.error("UploadMovieRequest", "An exception occurred.", e);
                errorMessage = ApplicationUtil.createExceptionErrorMessage("Response data is invalid.", e);
                break;
            }

            DebugLog.debug("UploadMovieRequest", "Response:[" + responseString + "]");
            if (responseString == null || responseString.length() <= 0) {
                DebugLog.error("UploadMovieRequest", "Response is empty.");
                errorMessage = "Response is empty.";
                break;
            }

            String[] lines = StringUtil.splitLine(responseString);
            if (lines == null || lines.length <= 0) {
                DebugLog.error("UploadMovieRequest", "Response is empty.");
                errorMessage = "Response is empty.";
                break;
            }

            // Lines matching neither prefix are only logged, so extra output from the server does
            // not cause a failure by itself.
            for (String line : lines) {
                String trimedLine = line.trim();
                if (trimedLine.startsWith("OK=")) {
                    successValue = trimedLine.substring("OK=".length());
                    DebugLog.info("UploadMovieRequest", "Uploading the movie is success:" + successValue);
                    result = true;
                    break;

                } else if (trimedLine.startsWith("Error=")) {
                    errorMessage = trimedLine.substring("Error=".length());
                    DebugLog.info("UploadMovieRequest", "Uploaind the movie is fail:" + errorMessage);
                    return result;

                } else {
                    DebugLog.warn("UploadMovieRequest", "Unknown response: " + trimedLine);
                }
            }

            // Reached when no line matched either prefix; a fixed message replaces any earlier
            // one.
            if (!result) {
                DebugLog.error("UploadMovieRequest", "response is invalid.");
                errorMessage = "Response is invalid.";
            }
        } while (false);

        return result;
    }

    @Override
    public void run() {
        final long startTime = System.currentTimeMillis();
        DebugLog.info("UploadMovieRequest", "Request start");
        this.running = true;
        this.notifyStart();

        do {
            if (!this.validateParameters()) {
                DebugLog.error("UploadMovieRequest", "Requet end: Parameter is invalid.");
                this.notifyFail();
                this.running = false;
                break;
            }

            if (this.cancelled) {
                DebugLog.info("UploadMovieRequest", "Request was cancelled.");
                this.notifyStop();
                this.cancelled = false;
                this.running = false;
                break;
            }

            File uploadMovieFile = new File(this.uploadMovieFilePath);
            // The file is checked on the worker, so a file removed after startUpload is reported
            // as a failure, not as an exception.
            if (!uploadMovieFile.exists()) {
                this.errorMessage = "The movie file does not exist.";
                this.notifyFail();
                this.running = false;
                break;
            }

            if (uploadMovieFile.length() <= 0) {
                this.errorMessage = "The movie file is empty.";
                this.notifyFail();
                this.running = false;
                break;
            }

            if (this.cancelled) {
                DebugLog.info("UploadMovieRequest", "Request was cancelled.");
                this.notifyStop();
                this.running = false;
                break;
            }

            byte[] responseData = this.sendUploadRequest(uploadMovieFile);
            // Checked before the response is examined, so a cancel during the transfer is reported
            // as a stop even if an error was also recorded.
            if (this.cancelled) {
                DebugLog.info("UploadMovieRequest", "Request was cancelled.");
                this.notifyStop();
                this.running = false;
                break;
            }

            // errorMessage here comes from sendUploadRequest, so the fail callback carries the
            // specific network or redirect cause.
            if (responseData == null || responseData.length <= 0) {
                DebugLog.error("UploadMovieRequest", "Request end: response data is empty time:" + (System.currentTimeMillis() - startTime) + "ms");
                this.notifyFail();
                this.running = false;
                break;
            }

            boolean uploadResultFlag = this.parseResponse(responseData);
            // A cancel that lands after parsing is reported as a stop, even when the server
            // accepted the upload.
            if (this.cancelled) {
                DebugLog.info("UploadMovieRequest", "Request was cancelled.");
                this.notifyStop();
                this.running = false;
                break;
            }

            if (!uploadResultFlag) {
                DebugLog.error("UploadMovieRequest", "Request failed." + (System.currentTimeMillis() - startTime) + "ms");
                this.notifyFail();
                this.running = false;
                break;
            }

            this.notifyFinish();
            this.running = false;

            DebugLog.info("UploadMovieRequest", "Request end time:" + (System.currentTimeMillis() - startTime) + "ms");
        } while (false);
    }

    /**
     * Each notify method sends only the file's name, not its full path, and does nothing while
     * instanceAddress is zero. A NativeException from the callback is logged and then routed to
     * reportNativeException.
     */
    private void notifyStart() {
        if (instanceAddress != 0) {
            try {
                onStartUploadMovieNative(instanceAddress, artUrl, new File(uploadMovieFilePath).getName());
            } catch (NativeException e) {
                DebugLog.error("UploadMovieRequest", "A native exception occurred.", e);
                reportNativeException(e);
            }
        }
    }

    private void notifyStop() {
        if (instanceAddress != 0) {
            try {
                onStopUploadMovieNative(instanceAddress, artUrl, new File(uploadMovieFilePath).getName());
            } catch (NativeException e) {
                DebugLog.error("UploadMovieRequest", "A native exception occurred.", e);
                reportNativeException(e);
            }
        }
    }

    private void notifyProgress(long progress, long total) {
        if (instanceAddress != 0) {
            try {
                onProgressUploadMovieNative(instanceAddress, artUrl, new File(uploadMovieFilePath).getName(), progress, total);
            } catch (NativeException e) {
                DebugLog.error("UploadMovieRequest", "A native exception occurred.", e);
                reportNativeException(e);
            }
        }
    }

    /**
     * successValue is the text parseResponse took from the "OK=" line; run calls this only after
     * parseResponse has returned true.
     */
    private void notifyFinish() {
        if (instanceAddress != 0) {
            try {
                File uploadMovieFile = new File(uploadMovieFilePath);
                onFinishUploadMovieNative(instanceAddress, artUrl, uploadMovieFile.getName(), successValue);
            } catch (NativeException e) {
                DebugLog.error("UploadMovieRequest", "A native exception occurred.", e);
                reportNativeException(e);
            }
        }
    }

    /**
     * errorMessage can come from validation, the file checks, sendUploadRequest or parseResponse,
     * whichever failed first.
     */
    private void notifyFail() {
        if (instanceAddress != 0) {
            try {
                File uploadMovieFile = new File(uploadMovieFilePath);
                onFailUploadMovieNative(instanceAddress, artUrl, uploadMovieFile.getName(), errorMessage);
            } catch (NativeException e) {
                DebugLog.error("UploadMovieRequest", "A native exception occurred.", e);
                reportNativeException(e);
            }
        }
    }

    /**
     * Scales bytes sent to tenths of a percent of entityLength and calls native code only when
     * that whole number changes, so an upload produces at most about 1000 progress callbacks. With
     * entityLength 2,000,000, progress 5,000 and 5,999 both give 2, so only the first is reported,
     * and 6,000 gives 3. The multiplication is done in long.
     */
    @Override
    public void onSendProgress(long progress) {
        int tmpProgress = (int)((progress * 1000) / entityLength);
        if (lastProgress != tmpProgress) {
            lastProgress = tmpProgress;
            notifyProgress(progress, entityLength);
        }
    }

    /**
     * The five native callbacks below are implemented in native code. Each receives
     * instanceAddress and the art URL and file name, and each may throw NativeException, which the
     * notify methods catch.
     */
    private native void onStartUploadMovieNative(
        long instanceAddress,
        String artUrl,
        String fileName) throws NativeException;

    private native void onStopUploadMovieNative(
        long instanceAddress,
        String artUrl,
        String fileName) throws NativeException;

    private native void onProgressUploadMovieNative(
        long instanceAddress,
        String artUrl,
        String fileName,
        long progress,
        long total) throws NativeException;

    private native void onFinishUploadMovieNative(
        long instanceAddress,
        String artUrl,
        String fileName,
        String finishMessage) throws NativeException;

    private native void onFailUploadMovieNative(
        long instanceAddress,
        String artUrl,
        String fileName,
        String failMessage) throws NativeException;
}
