package jp.ne.cytemex.ibispaintx.app.network;

import android.webkit.CookieManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.FileUtil;
import jp.ne.cytemex.ibispaintx.app.util.StringUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 *  \~english
 * Download task
 *
 *  \~japanese
 * ダウンロードタスク
 */
public abstract class DownloadTask
{
    /** \~english Log tag */
    protected String logTag;

    /** \~english Task ID */
    protected int taskId;

    /** \~english URI to be downloaded */
    protected URI uri;

    /** \~english Download listener */
    protected DownloadListener listener;

    /** \~english Whether the task is running */
    private boolean running;
    /** \~english Flag of whether processing is completed  */
    private boolean finished;

    /** \~english Cancellation flag */
    private volatile boolean cancelled;

    /** \~english Failure message */
    private String failureMessage;

    /** \~english HTTP / HTTPS client */
    protected DefaultHttpClient httpClient;

    /** \~english Get method  */
    protected volatile HttpGet httpGet;

    /** \~english HTTP / HTTPS response  */
    protected HttpResponse httpResponse;

    /** \~english Redirected count */
    private int redirectCount;

    /** \~english File name of response */
    protected String fileName;

    /**
     *  \~english
     * The constructor
     * \param logTag Log tag
     * \param taskId Task ID
     * \param uri URI to be downloaded
     * \param listener Download listener(If it is null, No one will be notified)
     *
     *  \~japanese
     * コンストラクタ
     * \param logTag ログタグ
     * \param taskId タスク ID
     * \param uri ダウンロードを行う URI
     * \param listener ダウンロードリスナー(null の場合は通知は行われない)
     */
    protected DownloadTask(String logTag, int taskId, URI uri, DownloadListener listener)
    {
        this.logTag = logTag;
        this.taskId = taskId;
        this.uri = uri;
        this.listener = listener;

        this.running = false;
        this.finished = false;
        this.cancelled = false;
        this.failureMessage = null;
        this.httpClient = null;
        this.httpGet = null;
        this.httpResponse = null;
        this.redirectCount = 0;
        this.fileName = null;
    }

    /**
     *  \~english
     * Gets the task ID
     * \return Task ID
     *
     *  \~japanese
     * タスク ID を取得する
     * \return タスク ID
     */
    public int getTaskId()
    {
        return this.taskId;
    }

    /**
     *  \~english
     * Execute the task
     * (This method is executed in synchronous)
     *
     *  \~japanese
     * タスクを実行する
     * (このメソッドは同期で実行される)
     */
    public void execute()
    {
        // Check whether it is a cancellation in the queue
        if(this.cancelled)
        {
            // A task cancelled while still queued ends here, before any client exists. onStart and
            // the listener's onStart are never called on this path.
            DebugLog.debug(this.logTag, "This task has already been cancelled:" + this.taskId + " url:" + this.uri);
            this.notifyCancel();
            return;
        }

        // Check the properties
        if(this.uri == null)
        {
            // A null URI is reported as a failure before onStart, so the listener gets onFailure
            // without a preceding onStart.
            this.notifyFailure("downloadUri must not be a null.");
            return;
        }

        try
        {
            this.running = true;
            this.onStart();

            if(this.listener != null)
            {
                this.listener.onStart(this.taskId);
            }

            // Client creation
            this.createHttpClient();

            // Cancellation check
            if(this.isCancelled()) return;

            // The URI to request (replaced by the destination of each redirect)
            URI toUri = this.uri;

            // Request processing is carried out until it is finished normally
            // (Repeat until there is no redirection)
            while(!this.cancelled)
            {
                // Cookie settings
                this.applyCookies(toUri);

                // Send a request and get a response
                StatusLine status = this.sendRequest(toUri);
                // sendRequest returns null only after it has already reported a failure or
                // cancellation, so nothing more is reported here.
                if(status == null) return;

                // Get the status code and check (up to 206 is treated as success)
                int statusCode = status.getStatusCode();
                // Codes up to 206 end the loop and the body is read. Codes from 207 to 305 go to
                // redirect handling, which needs a Location header or the task fails.
                if(statusCode <= 206) break;

                else if(statusCode > 305)
                {
                    // Raises a failure for errors (> 305)
                    StringBuffer errorMessage = new StringBuffer().append(statusCode).append(" ").append(status.getReasonPhrase());
                    // For example, status 404 with reason "Not Found" gives the failure message
                    // "404 Not Found".
                    DebugLog.error(this.logTag, "Errror:" + errorMessage.toString());
                    this.notifyFailure(errorMessage.toString());
                    return;
                }

                // Redirect processing (failures are already notified when null is returned)
                toUri = this.resolveRedirect(toUri);
                // A null result means the failure was already reported. Otherwise the loop repeats
                // against the new URI, and cookies are applied again for that host.
                if(toUri == null) return;
            }

            // Cancellation check
            if(this.isCancelled()) return;

            // Determination of file name
            this.determineFileName(toUri);

            // Cancellation check
            if(this.isCancelled()) return;

            // Receiving response body
            this.readResponseBody();
            if(this.failureMessage != null) return;

            // Cancellation check
            if(this.isCancelled()) return;

            // Notification and completion of the success
            this.notifySuccess();
        }
        catch(ClientProtocolException exception)
        {
            DebugLog.error(this.logTag, "An exception occurred.", exception);
            this.notifyFailure(ApplicationUtil.createExceptionErrorMessage("Download failed:" + this.uri, exception));
        }
        catch(IOException exception)
        {
            DebugLog.error(this.logTag, "An exception occurred.", exception);
            this.notifyFailure(ApplicationUtil.createExceptionErrorMessage("Download failed:" + this.uri, exception));
        }
        catch(Exception exception)
        {
            DebugLog.error(this.logTag, "An exception occurred.", exception);
            this.notifyFailure(ApplicationUtil.createExceptionErrorMessage("Download failed:" + this.uri, exception));
        }
        catch(AssertionError error)
        {
            // AssertionError is not an Exception, so it needs its own catch. Other Errors are not
            // caught and are not reported to the listener.
            DebugLog.error(this.logTag, "ErrorNoException occurred.", error);
            this.notifyFailure(ApplicationUtil.createExceptionErrorMessage("Download failed:" + this.uri, error));
        }
        finally
        {
            if(this.httpClient != null)
            {
                // This runs on every exit, including the early returns and cancellations, so the
                // connection manager is always shut down once per execute.
                this.httpClient.getConnectionManager().shutdown();
                this.httpClient = null;
            }
        }
    }

    /**
     *  \~english
     * Generates the client
     *
     *  \~japanese
     * クライアントを作成する
     */
    private void createHttpClient()
    {
        // Client creation
        this.httpClient = new DefaultHttpClient();

        // Connection timeout and read timeout
        HttpParams params = this.httpClient.getParams();
        // Both values come from ApplicationUtil. The socket timeout limits the wait for each read,
        // not the whole download.
        HttpConnectionParams.setConnectionTimeout(params, ApplicationUtil.getConnectionTimeout());  // Timeout of the connection
        HttpConnectionParams.setSoTimeout(params, ApplicationUtil.getReadTimeout());    // Socket timeout
    }

    /**
     *  \~english
     * Sets the cookie to a connection destination
     *
     * \param uri Destination URI of cookie
     *
     * \~Japanese
     * 接続先に Cookie を設定します。
     *
     * \param uri Cookie の送信先 URI
     */
    private void applyCookies(URI uri)
    {
        // Obtain the cookies held by the WebView cookie manager
        String cookieString = CookieManager.getInstance().getCookie(uri.toString());
        // A null or empty cookie string adds nothing and creates no cookie store.
        if((cookieString != null) && (cookieString.length() > 0))
        {
            // Creating a CookieStore if there is no CookieStore
            CookieStore cookieStore = this.httpClient.getCookieStore();
            if(cookieStore == null)
            {
                cookieStore = new BasicCookieStore();
                this.httpClient.setCookieStore(cookieStore);
            }

            // Cookie was decomposed from the string
            int index = 0;
            int length = cookieString.length();
            // Splits on ';' only. "a=1; b=x=y" gives "a" = "1" and "b" = "x=y". Names are trimmed,
            // values are not, so "a=1 ;" keeps the value "1 ".
            while(index < length)
            {
                // Acquire up to the next ';'
                int end = cookieString.indexOf(';', index);
                // The last item has no trailing ';', so it runs to the end of the string.
                if(end == -1) end = length;
                String cookieItem = cookieString.substring(index, end);

                // Continue after the ';'
                index = end + 1;

                // Interpret the contents of Cookie type 1
                // name=value の形式に
                if(cookieItem.length() <= 0) continue;
                int equal = cookieItem.indexOf('=');
                // An item without '=' is skipped rather than stored with an empty value.
                if(equal == -1) continue;
                String name = cookieItem.substring(0, equal).trim();
                String value = cookieItem.substring(equal + 1);

                // Skip a cookie with an empty name
                if(name.length() <= 0) continue;

                // Add the Cookie to be set in the client
                BasicClientCookie cookie = new BasicClientCookie(name, value);
                // Every cookie is bound to the request host with path "/", so it is sent for any
                // path on that host.
                cookie.setDomain(uri.getHost());
                cookie.setPath("/");
                cookieStore.addCookie(cookie);
            }
        }
    }

    /**
     *  \~english
     * If there is a reply from the server, be stored in Cookie management
     *
     * \param uri Cookie extraction destination URI
     * \param response HTTP / HTTPS response
     *
     *  \~japanese
     * サーバーからの返信があった場合は、Cookie 管理に格納する
     *
     * \param uri Cookie 取り込み元 URI
     * \param response HTTP/HTTPS レスポンス
     */
    private void storeCookies(URI uri, HttpResponse response)
    {
        // Obtain the WebView cookie manager
        CookieManager cookieManager = CookieManager.getInstance();

        // Store the Cookie type 1
        Header[] setCookieHeaders = response.getHeaders("Set-Cookie");  // Cookie type 1
        if(setCookieHeaders != null && setCookieHeaders.length > 0)
        {
            for(Header header : setCookieHeaders)
            {
                // Cookies are stored under the URI that returned them, including intermediate
                // redirect hops. The next applyCookies call can therefore read them back from the
                // WebView cookie manager.
                cookieManager.setCookie(uri.toString(), header.getValue());
            }
        }

        // Store the Cookie type 2
        Header[] setCookie2Headers = response.getHeaders("Set-Cookie2");  // Cookie type 2
        if((setCookie2Headers != null) && (setCookie2Headers.length > 0))
        {
            for(Header header : setCookie2Headers)
            {
                cookieManager.setCookie(uri.toString(), header.getValue());
            }
        }
    }

    /**
     *  \~english
     * Sends a request to the server
     * \return Response of the status
     *
     *  \~japanese
     * サーバーにリクエストを送信する
     * \return ステータスのレスポンス
     */
    private StatusLine sendRequest(URI uri)
    throws IOException
    {
        // Send a request and get a response
        this.httpGet = new HttpGet(uri);

        // Incorporate the custom header
        this.httpGet.setHeader(ApplicationUtil.getHttpRequestCustomHeaderName(), ApplicationUtil.getHttpRequestCustomHeaderValue());

        // Only the header part of the response is received here
        this.httpResponse = this.httpClient.execute(this.httpGet);
        // Cookies are stored before the cancellation check below, so a cancelled request still
        // keeps the cookies it received.
        if(this.httpResponse == null)
        {
            DebugLog.info(this.logTag, "response is null!");
            this.notifyFailure("Couldn't receive the response from the server.");
            return null;
        }

        // If there is a response from the server, be stored in the Cookie management
        this.storeCookies(uri, this.httpResponse);

        // Cancellation check
        if(this.isCancelled()) return null;

        // Get the status
        StatusLine status = this.httpResponse.getStatusLine();
        if(status == null)
        {
            DebugLog.info(this.logTag, "status is null!");
            this.notifyFailure("Can't get the status from the server.");
            return null;
        }

        return status;
    }

    /**
     *  \~english
     * Performing a redirect
     * \param fromUri Source of the redirect
     * \return Destination of the redirect(null:If it fails)
     *
     *  \~japanese
     * リダイレクトを行う
     * \param fromUri リダイレクト元
     * \return リダイレクト先(null:失敗した場合)
     */
    private URI resolveRedirect(URI fromUri)
    throws IOException, URISyntaxException
    {
        // Control execution to within the maximum redirect count
        this.redirectCount++;
        // The count is kept across all hops of this task and is never reset. With a maximum of 5,
        // five redirects are followed and the sixth fails.
        if(this.redirectCount > ApplicationUtil.getMaximumRedirectCount())
        {
            DebugLog.info(this.logTag, "Too many redirection:" + this.redirectCount);
            this.notifyFailure("Too many redirection.");
            return null;
        }

        // Fetch the destination URL from the "Location" of the header
        Header location = this.httpResponse.getFirstHeader("Location");
        if(location == null)
        {
            DebugLog.info(this.logTag, "Redirect location is null.");
            this.notifyFailure("Couldn't get the target of the redirection from the server.");
            return null;
        }

        // It builds a URI relative to the source
        URI toUri = new URL(fromUri.toURL(), location.getValue()).toURI();
        return toUri;
    }

    /**
     *  \~english
     * Decision of the file name
     * \param uri URI of success
     *
     *  \~japanese
     * ファイル名の決定を行う
     * \param uri 成功した URI
     */
    private void determineFileName(URI uri) throws IOException
    {
        // Attempts to acquire the file name from the header
        String fileNameFromHeader = this.extractFileNameFromHeader();
        // A usable name from Content-Disposition takes precedence over the URI path. In every
        // branch, prepareOutput runs before onFileNameDecided, and onFileNameDecided fires before
        // the body has been read.
        if(fileNameFromHeader != null)
        {
            this.fileName = fileNameFromHeader;

            // Creates an output destination
            this.prepareOutput();

            if(this.listener != null)
            {
                this.listener.onFileNameDecided(this.taskId, this.fileName);
            }
        }

        // Decide a file name from the URI
        else
        {
            // It takes the file name from the URI
            String pathFileName = uri.getPath();
            // "/dir/img.png" gives "img.png". A path ending in '/' such as "/dir/" is kept whole
            // and is left to the validity check below.
            int lastSlash = pathFileName.lastIndexOf('/');
            if((lastSlash != -1) && (lastSlash + 1 < pathFileName.length()))
            {
                // The file name when you can get the file name from the path of the URI(/ excluded)
                pathFileName = pathFileName.substring(lastSlash + 1);
            }

            // Also strip a Windows-style path
            int lastBackSlash = pathFileName.lastIndexOf('\\');
            if((lastBackSlash != -1) && (lastBackSlash + 1 < pathFileName.length()))
            {
                // The file name after the last back slash
                pathFileName = pathFileName.substring(lastBackSlash + 1);
            }

            // Use the file name of the path If the path is valid file name
            if(!FileUtil.isInvalidStringAsFileName(pathFileName))
            {
                // Use the file name created from the path
                this.fileName = pathFileName;

                // Creates an output destination
                this.prepareOutput();

                if(this.listener != null)
                {
                    this.listener.onFileNameDecided(this.taskId, this.fileName);
                }
            }

            // Borrow the file name from the host name if invalid file name
            else
            {
                // Use hostname of URL
                this.fileName = uri.getHost();

                // Creates an output destination
                this.prepareOutput();

                if(this.listener != null)
                {
                    this.listener.onFileNameDecided(this.taskId, this.fileName);
                }
            }
        }
    }

    /**
     *  \~english
     * Retrieves the file name from the HTTP response header
     * \return File name(null: If you can not obtain from the header)
     *
     *  \~japanese
     * HTTP レスポンスヘッダからファイル名を取得する
     * \return ファイル名(null:取得できなかった場合)
     */
    private String extractFileNameFromHeader()
    {
        // If there is no response
        if(this.httpResponse == null) return null;

        // Determine the existence of the header
        Header contentDisposition = this.httpResponse.getFirstHeader("Content-Disposition");
        if(contentDisposition == null) return null;

        // An empty value has no file name
        String disposition = contentDisposition.getValue();
        if((disposition == null) || (disposition.length() <= 0)) return null;

        // Find the "filename=" parameter
        String filenameMarker = "filename=";
        // Only the first "filename=" is used. An unquoted value runs to the end of the header,
        // including any later parameters.
        int filenameMarkerIndex = disposition.indexOf(filenameMarker);
        if(filenameMarkerIndex == -1) return null;

        // If there is a string after the file name
        String rawFileName = disposition.substring(filenameMarkerIndex + filenameMarker.length());
        // Fewer than three characters after the marker gives null, so an empty quoted name "" is
        // rejected.
        if(rawFileName.length() <= 2) return null;

        // fileName 抽出
        if((rawFileName.charAt(0) == '"') && (rawFileName.length() > 1))
        {
            // Treats a file name with " surrounded as a normal file name
            int nextQuoteIndex = rawFileName.indexOf('"', 1);
            // An opening quote without a closing quote gives no file name.
            if(nextQuoteIndex == -1) return null;
            rawFileName = rawFileName.substring(1, nextQuoteIndex);
        }
        // Decoding happens after the quotes are removed and before the path is stripped, so any
        // separators produced by decoding are stripped too.
        String extractedFileName = StringUtil.decodeUrl(rawFileName, ApplicationUtil.getServiceCharacterSet());

        // Extract only the file name from the path
        int lastSlash = extractedFileName.lastIndexOf('/');
        if(lastSlash != -1)
        {
            // The file name after the last slash
            if(lastSlash + 1 >= extractedFileName.length()) return null;
            extractedFileName = extractedFileName.substring(lastSlash + 1);
        }
        int lastBackSlash = extractedFileName.lastIndexOf('\\');
        if(lastBackSlash != -1)
        {
            // The file name after the last back slash
            if(lastBackSlash + 1 >= extractedFileName.length()) return null;
            extractedFileName = extractedFileName.substring(lastBackSlash + 1);
        }

        // The interpretation of file name has been completed
        // Verifies that the contents of the file name is suitable for the file name
        if(FileUtil.isInvalidStringAsFileName(extractedFileName))
        {
            // Discard a name that can't be used as a file name
            return null;
        }

        return extractedFileName;
    }

    /**
     *  \~english
     * Receiving response body
     *
     *  \~japanese
     * レスポンスボディを受信する
     */
    private void readResponseBody()
    throws IOException
    {
        // Local variables
        long receivedBytes = 0;

        // Receive the contents of the response body
        HttpEntity httpEntity = this.httpResponse.getEntity();
        // A response without an entity is reported as a failure, and no output is written.
        if(httpEntity == null)
        {
            DebugLog.error(this.logTag, "Response entity is null.");
            this.notifyFailure("Couldn't receive the response data from the server.");
            return;
        }

        // Let's get the length
        long contentLength = httpEntity.getContentLength();

        // The receiving of the entity
        InputStream inputStream = httpEntity.getContent();

        // If there is no content, write empty data
        if(inputStream == null)
        {
            // Create an empty file
            this.writeData(new byte[0], 0);

            if(this.listener != null)
            {
                this.listener.onProgress(this.taskId, 0, contentLength);
            }
        }

        // Read the data
        else
        {
            // Receive data in 4k blocks
            byte[] buffer = new byte[4 * 1024];

            try
            {
                // Read until the end of the data or a cancellation
                while(true)
                {
                    // Check the cancellation before each read
                    if(this.cancelled) break;
                    int readLength = inputStream.read(buffer);
                    if(readLength == -1) break;

                    // Write what was read
                    this.writeData(buffer, readLength);

                    // Process the progress report
                    receivedBytes += readLength;
                    // Progress is cumulative. For a 10000-byte body read in full blocks, the
                    // reports are 4096, 8192 and 10000. contentLength is passed through unchanged,
                    // even when it is negative because the length is unknown.
                    if(this.listener != null)
                    {
                        this.listener.onProgress(this.taskId, receivedBytes, contentLength);
                    }
                }
            }

            // Closes the input stream mandatory
            finally
            {
                try
                {
                    // The stream is closed even after a write failure or cancellation. An
                    // exception from close is only logged, so it does not replace the original
                    // exception.
                    inputStream.close();
                }
                catch(IOException exception)
                {
                    DebugLog.warn(this.logTag, "An exception occurred on InputStream#close()", exception);
                }
            }
        }
    }

    /**
     *  \~english
     * Check whether it is a cancellation
     * \return true If you have been canceled. Otherwise false.
     *
     *  \~japanese
     * キャンセルされたかを判定する
     * \return キャンセルされている場合 true。それ以外は false
     */
    protected boolean isCancelled()
    {
        // Cancellation checkpoint
        if(this.cancelled)
        {
            // This process is canceled exits now
            DebugLog.debug(this.logTag, "This task was cancelled:" + this.taskId + " url:" + this.uri);
            // Each true result reports the cancellation, so callers must return immediately to
            // avoid reporting it twice.
            this.notifyCancel();
            return true;
        }

        // No cancellation
        return false;
    }

    /**
     *  \~english
     * Fire success events
     *
     *  \~japanese
     * 成功イベントを発火する
     */
    private void notifySuccess()
    {
        // Task has been completed
        this.running = false;
        // No listener call is made here; reporting success is left to onSuccess. If onSuccess
        // throws, a failure is reported, but finished stays true.
        this.finished = true;

        // Performing a post-treatment
        try
        {
            // Writes the majority is included in the post-treatment
            this.onSuccess();
        }
        catch(IOException exception)
        {
            // A failure of the post-treatment is treated as a download failure
            DebugLog.error(this.logTag, "An exception occurred on notifySuccess()");
            this.notifyFailure(ApplicationUtil.createExceptionErrorMessage("Download failed.", exception));
        }
    }

    /**
     *  \~english
     * Raises a failure event
     *
     *  \~japanese
     * 失敗イベントを発火する
     */
    private void notifyFailure(String message)
    {
        // Task has been completed
        this.running = false;
        this.failureMessage = message;

        // Performing a post-treatment
        try
        {
            // Close the file
            this.onFailure();
        }
        catch(IOException exception)
        {
            // The output has already failed, so only log it
            DebugLog.warn(this.logTag, "An exception occurred on notifyFailure()", exception);
        }

        // Notify
        if(this.listener != null)
        {
            // When cancelled, notify the cancellation instead of the failure
            if(this.cancelled)
            {
                // A request aborted by cancel() usually arrives here as an exception. The listener
                // then receives onCancel instead of onFailure.
                DebugLog.info(this.logTag, "Failure was ignored by the cancel:" + message);
                this.listener.onCancel(this.taskId);
            }
            else
            {
                this.listener.onFailure(this.taskId, this.failureMessage);
            }
        }
    }

    /**
     *  \~english
     * Cancellation events
     *
     *  \~japanese
     * キャンセルイベントを発火する
     */
    private void notifyCancel()
    {
        // Task has been completed
        this.running = false;

        // Performing a post-treatment
        try
        {
            // Close the file
            this.onCancel();
        }
        catch(IOException exception)
        {
            // Only log the exception
            DebugLog.warn(this.logTag, "An exception occurred on notifyCancel()", exception);
        }

        // Notify
        if(this.listener != null)
        {
            this.listener.onCancel(this.taskId);
        }
    }

    /**
     *  \~english
     * Cancel the task
     * (The cancellation takes effect at the next cancellation check, so a running read
     * is only stopped after it returns)
     *
     *  \~japanese
     * タスクをキャンセルする
     * (タスクのダウンロード実行中であった場合に、これが呼び出された場合に InputStream から読み出しを行っていた為、実際に読み出しが終わってから初めてキャンセルが実行される)
     */
    public void cancel()
    {
        // It will check the cancellation at the moment the task has not been started
        this.cancelled = true;

        // Cancel the connection attempts
        if(this.httpGet != null)
        {
            // The abort is called from another thread while execute is blocked, making the pending
            // request or read end early.
            this.httpGet.abort();
        }
    }

    /**
     *  \~english
     * Prepare an output
     *
     *  \~japanese
     * 出力先を用意する
     */
    protected abstract void prepareOutput()
    throws IOException;

    /**
     *  \~english
     * Write data
     * \param dataBuf Data to be written
     * \param length Length of the data
     *
     *  \~japanese
     * データ書き込み
     * \param dataBuf 書き込むデータ
     * \param length データの長さ
     */
    protected abstract void writeData(byte[] dataBuf, int length)
    throws IOException;

    /**
     *  \~english
     * The task has been started
     *
     *  \~japanese
     * タスクの開始時の処理
     */
    protected abstract void onStart();

    /**
     *  \~english
     * The task of success
     *
     *  \~japanese
     * タスクが成功した
     */
    protected abstract void onSuccess()
    throws IOException;

    /**
     *  \~english
     * The task of failure
     *
     *  \~japanese
     * タスクが失敗した
     */
    protected abstract void onFailure()
    throws IOException;

    /**
     *  \~english
     * The task has been canceled
     *
     *  \~japanese
     * タスクがキャンセルされた
     */
    protected abstract void onCancel()
    throws IOException;
}
