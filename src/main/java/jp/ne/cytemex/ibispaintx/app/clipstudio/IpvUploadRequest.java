/*
 * Uploads one illustration's IPV vector file and PNG thumbnail as a multipart POST on an AsyncTask
 * worker, and reports progress and outcome to a ClipStudioActivity. uploadInBackground resets
 * per-run state and calls performUpload, which gets its request from buildPostRequest. The request
 * entity is wrapped in ProgressHttpEntity, so onSendProgress receives sent byte counts and
 * publishes them to reportProgress on the UI thread. performUpload stores the outcome in
 * uploadSucceeded, responseError and statusCode, which handleResult reads after the worker ends to
 * pick at most one activity callback. Cancellation works through the shared cancelled flag and by
 * aborting the live HttpPost.
 */
package jp.ne.cytemex.ibispaintx.app.clipstudio;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.network.ProgressHttpEntity;
import jp.ne.cytemex.ibispaintx.app.network.ProgressListener;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IPVファイルのアップロードをバックグラウンドリクエストするクラスです。
 *
 */
public class IpvUploadRequest extends AsyncTask<Void, Long, Void> implements ProgressListener {
    /**
     * タグです。
     */
    private static final String TAG = "IPVUploadRequest";

    /**
     * アップロード先のURLです。
     */
    private String url;
    /**
     * ユーザの認証トークンです。
     */
    private String accessToken;
    /**
     * アップロードするイラストの情報を格納したArtInformationインスタンスです。
     */
    private ArtInformation artInfo;
    /**
     * アップロードの進捗や結果を通知するアクティビティです。
     */
    private ClipStudioActivity activity;
    /**
     * リクエストするコンテントの長さです。
     */
    private long contentLength;
    /**
     * 既にリクエストを開始しているかどうかを記録するフラグです。
     */
    private boolean requestStarted;
    /**
     * リクエストがキャンセルされたかどうかを記録するフラグです。
     */
    private boolean cancelled;
    /**
     * 送信中のHTTPリクエストです。
     * キャンセル時に通信を中断させるため、インスタンスを保持しておきます。
     */
    private HttpPost post;
    /**
     * 通信に利用するHTTPクライアントです。
     */
    private HttpClient httpClient;
    /**
     * 前回通知済みのリクエスト進捗率です。
     * リクエストのプロセスが前の値と変化がないような場合には、通知を行わないようにします。
     */
    private int lastProgress;

    /**
     * 親AsyncTaskクラスのdoInBackgroundメソッドのオーバーライドです。
     *
     */
    @Override
    protected Void doInBackground(final Void... arg0){
        // Returns null in every case; the outcome travels instead in uploadSucceeded,
        // responseError and statusCode, which handleResult reads.
        return uploadInBackground(arg0);
    }

    /**
     * 親AsyncTaskクラスのonPostExecuteメソッドのオーバーライドです。
     *
     */
    @Override
    protected void onPostExecute(Void result){
        // AsyncTask calls this on the UI thread after the worker returns, but not when the task
        // was cancelled; in that case onCancelled runs instead.
        handleResult(result);
    }

    /**
     * イラストのアップロードの進行状況が更新された場合に呼び出されるメソッドのオーバーライドです。
     * アップロードの進捗表示を行います。
     *
     */
    @Override
    public void onProgressUpdate(final Long... progress){
        reportProgress(progress);
    }

    /**
     * コンストラクタです。
     * このクラスは、アップロードするイラストのArtInformationインスタンスと、アップロード先のURLと、ユーザの認証トークン、
     * そして通知先のアクティビティのインスタンスを指定して初期化する必要があります。
     *
     * @param artInfo アップロードするイラストのArtInformationインスタンス
     * @param url アップロード先のURL
     * @param accessToken ユーザの認証トークン
     * @param activity 通知先のアクティビティのインスタンス
     */
    public IpvUploadRequest(final ArtInformation artInfo, final String url, final String accessToken, final ClipStudioActivity activity){
        this.artInfo = artInfo;
        this.url = url;
        this.accessToken = accessToken;
        this.activity = activity;
        this.contentLength = 0L;
        this.requestStarted = false;
        this.cancelled = false;
        post = null;
        httpClient = null;
        lastProgress = 0;
    }

    /**
     * イラストのアップロードリクエストをバックグラウンドで行います。
     *
     */
    protected Void uploadInBackground(Void... arg0){
        //アップロードに失敗した場合はここにエラーメッセージが格納される
        StringBuffer error = new StringBuffer();

        //IPVのアップロードを行う
        try{
            // Per-run state is cleared first so flags from an earlier call cannot reach
            // handleResult; with both result flags false, any exception caught below ends in
            // onUploadError.
            requestStarted = false;
            post = null;
            lastProgress = 0;
            uploadSucceeded = false;
            responseError = false;
            statusCode = 0;
            performUpload(error);
        }catch(FileNotFoundException ex){
            // RandomAccessFile raises this when the .ipv or thumbnail file is missing, before any
            // request is sent; this catch must come before the IOException one because
            // FileNotFoundException is its subclass.
            DebugLog.debug(TAG, "FileNotFoundException occured.");
            ex.printStackTrace();
            error.append(("File not found. " + ex.getMessage()));
        }catch(IOException ex){
            // Network failures from execute also arrive here, including the 15-second timeouts and
            // an aborted post.
            DebugLog.debug(TAG, "IOException occured.");
            ex.printStackTrace();
            error.append(("Cannot read file. " + ex.getMessage()));
        }

        return null;
    }

    /**
     * 進捗を表示します。
     *
     */
    public void reportProgress(Long... progress){
        // cancelUpload nulls activity, so progress stops reaching the screen even while bytes are
        // still being sent.
        if(activity != null){
            activity.onUploadProgress(progress[0].longValue(), contentLength);
        }
    }

    /**
     * アップロード結果に応じて、アクティビティに通達を行います。
     *
     */
    protected void handleResult(Void result){
        super.onPostExecute(result);

        // Nothing is reported after cancelUpload. Success is checked before responseError; an HTTP
        // error passes the stored status, and every other outcome, such as a null response or a
        // caught exception, gives onUploadError.
        if(activity != null && cancelled == false){
            if(uploadSucceeded == true){
                activity.onUploadComplete();
            }else if(responseError == true){
                activity.onUploadHttpError(statusCode);
            }else{
                activity.onUploadError();
            }
        }
    }

    /**
     * リクエストをキャンセルします。
     */
    public void cancelUpload(){
        // activity is cleared and cancelled is set before cancel(true), so reportProgress and
        // handleResult stop calling back and onSendProgress aborts the post on its next call.
        activity = null;
        cancelled = true;
        cancel(true);
    }

    /**
     * リクエストをキャンセルされた際に呼び出されます。
     */
    @Override
    public void onCancelled(){
        // Acts only while execute is in flight and no cancel flag is set; after cancelUpload the
        // flag is already true, so this block is skipped and stopping is left to onSendProgress.
        if(requestStarted == true && cancelled == false){
            cancelled = true;

            //もしHttpPostの通信途中だったら、中断させる
            if((post != null) && (httpClient != null)){
                if(post.isAborted() == false){
                    // Aborting unblocks execute on the worker thread with an IOException, which
                    // uploadInBackground catches.
                    post.abort();
                }
            }
        }
    }

    /**
     * Result flags are written by performUpload on the worker thread and read by handleResult on
     * the UI thread; uploadInBackground resets all three before each run.
     */
    private boolean uploadSucceeded;
    private boolean responseError;
    /**
     * HTTP status of the received response, or 0 when none arrived; handleResult passes it on only
     * when responseError is true.
     */
    private int statusCode;
    /**
     * アップロードを行います。
     *
     */
    public void performUpload(StringBuffer error) throws IOException{
        try{
            // A fresh client is made per call; the finally block shuts down its connection manager
            // on every exit path, including thrown exceptions.
            httpClient = new DefaultHttpClient();
            final HttpParams param = httpClient.getParams();
            // 15000 ms limits both connecting and each wait for socket data; exceeding either
            // throws an IOException.
            HttpConnectionParams.setConnectionTimeout(param, 15000);
            HttpConnectionParams.setSoTimeout(param, 15000);
            HttpProtocolParams.setContentCharset(param, ApplicationUtil.getServiceCharacterSet());
            HttpProtocolParams.setVersion(param, HttpVersion.HTTP_1_1);
            // Checked before reading the files, so an early cancel skips both the file I/O and the
            // network.
            if(cancelled == false){
                final URI uri = new URI(url);
                post = buildPostRequest(uri, error);
                // Set right before execute so onCancelled knows there is a live request it can
                // abort.
                requestStarted = true;
                final HttpResponse response = httpClient.execute(post);

                // A cancel that arrives during execute leaves both result flags false, and
                // handleResult ignores the run.
                if(cancelled == false){
                    if(response == null){
                        DebugLog.warn(TAG, "response is null!");
                        error.append("Can't get the response from the server.");
                        responseError = false;
                        uploadSucceeded = false;
                    }else{
                        final int responseCode = response.getStatusLine().getStatusCode();
                        // Once the status line is in hand, onCancelled no longer tries to abort.
                        requestStarted = false;
                        statusCode = responseCode;
                        if(cancelled == false){
                            // Only 200 counts as success; any other code, including other 2xx
                            // codes, is reported as an HTTP error with that code.
                            if(responseCode == HttpStatus.SC_OK){
                                DebugLog.debug(TAG, "upload ok");
                                uploadSucceeded = true;
                                // Reading the entity to its end lets the connection be released
                                // before shutdown.
                                EntityUtils.consume(response.getEntity());
                            }else{
                                // The error body is only logged: when it parses as JSON its error
                                // and error_description fields are printed, and nothing from it
                                // reaches the activity.
                                final byte[] body = EntityUtils.toByteArray(response.getEntity());
                                if((body != null) && (body.length > 0)){
                                    final JSONObject jsonObject = parseResponse(body);
                                    if(jsonObject != null){
                                        try{
                                            DebugLog.debug(TAG, "error title = " + jsonObject.getString("error"));
                                            DebugLog.debug(TAG, "error description = " + jsonObject.getString("error_description"));
                                        }catch(JSONException ex){
                                            DebugLog.debug(TAG, "json error occured. e = " + ex.getMessage());
                                        }
                                    }else{
                                        DebugLog.debug(TAG, "cannot parse response as json");
                                    }
                                }else{
                                    DebugLog.debug(TAG, "received bytes is null");
                                }
                                responseError = true;
                                uploadSucceeded = false;
                            }
                        }
                    }
                }
            }
        }catch(URISyntaxException ex){
            // An unparsable url stops before any request; with both flags false, handleResult
            // calls onUploadError.
            DebugLog.error(TAG, "An exception occurred.", ex);
            error.append(ApplicationUtil.createExceptionErrorMessage("Parameter is invalid: ", ex));
            responseError = false;
            uploadSucceeded = false;
        }finally{
            if(httpClient != null){
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * アップロードリクエストのPostオブジェクトを生成します。
     *
     * @return 生成されたPostオブジェクト
     */
    protected HttpPost buildPostRequest(URI uri, StringBuffer error) throws IOException{
        HttpPost post = null;
        // Returns null when either argument is null; performUpload always passes a newly created
        // URI and its own buffer.
        if((uri != null) && (error != null)){
            // Both files are read whole into memory before the request exists, so a missing file
            // ends the upload without network traffic.
            final byte[] vectorFileBytes = readVectorFileBytes();
            final byte[] thumbnailFileBytes = readThumbnailBytes();

            //アップロード内容のビルド
            post = new HttpPost(uri);
            post.setHeader("Authorization", "Bearer " + accessToken);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            String charset = ApplicationUtil.getServiceCharacterSet();
            builder.setCharset(Charset.forName(charset));
            // The name part is text/plain in the service charset, the same charset given to the
            // builder and to the client parameters.
            ContentType contentType = ContentType.create(ContentType.TEXT_PLAIN.getMimeType(), charset);
            builder.addTextBody("contents_name", artInfo.getArtName(), contentType);
            // The server receives three parts: contents_name, then contents_file holding the IPV
            // bytes named after the art plus .ipv, then thumbnail_file as image/png.
            builder.addBinaryBody("contents_file", vectorFileBytes, ContentType.APPLICATION_OCTET_STREAM, artInfo.getArtName() + ".ipv");
            builder.addBinaryBody("thumbnail_file", thumbnailFileBytes, ContentType.create("image/png"), ApplicationUtil.getMyGalleryThumbnailFileName(artInfo.getArtName()));

            //ProgressHttpEntityでラップすることでリクエスト進捗状況の通知を受け取れるようにする
            HttpEntity rawEntity = builder.build();
            ProgressHttpEntity entity = new ProgressHttpEntity(rawEntity, this);
            post.setEntity(entity);
            // Taken from the wrapped entity after build because onSendProgress divides by it and
            // reportProgress reports it as the total.
            contentLength = entity.getContentLength();
        }

        return post;
    }

    /**
     * リクエストの進捗率の通知を受け取るメソッドです。
     * クライアントがリクエストをサーバに送信した際に呼び出されます。
     *
     * @param value リクエスト送信済みのイラストのバイト数
     */
    @Override
    public void onSendProgress(long value){
        // Called on the sending thread as bytes are written; after cancelUpload this is where the
        // post gets aborted.
        if(cancelled == true){
            //キャンセルされていたら中断させる
            if(post.isAborted() == false){
                post.abort();
            }
        }else{
            if(value > 0L){
                // Whole percent sent, computed in long arithmetic; for example, 50000 of 200000
                // bytes gives 25.
                final int progress = (int)((100 * value) / contentLength);
                // Publishes only when the percent rises, so several writes within one percent give
                // one update; sends at 25%, 25% and 26% publish twice when starting below 25.
                if(progress > lastProgress){
                    lastProgress = progress;

                    //進捗通知
                    publishProgress(value);
                }else{
                    lastProgress = progress;
                }
            }
        }
    }

    /**
     * IPVファイルの内容を、バイト配列に読み込んで返します。
     *
     * @return IPVファイルの内容を示すバイト配列
     */
    private byte[] readVectorFileBytes() throws IOException{
        final String vectorFilePath = ApplicationUtil.getMyGalleryVectorFilePath(artInfo.getArtName());
        return readFileBytes(vectorFilePath);
    }

    /**
     * サムネイル画像ファイルの内容を、バイト配列に読み込んで返します。
     *
     * @return サムネイル画像ファイルの内容を示すバイト配列
     */
    private byte[] readThumbnailBytes() throws IOException{
        final String thumbnailFilePath = ApplicationUtil.getMyGalleryThumbnailPath(artInfo.getArtName());
        return readFileBytes(thumbnailFilePath);
    }

    /**
     * ファイルの内容を読み込み、バイト配列として読み込んで返します。
     *
     * @param fileName バイト配列の取得を行いたいファイルの名前
     * @return 指定されたファイルの内容を示すバイト配列
     */
    private byte[] readFileBytes(String fileName) throws IOException{
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final RandomAccessFile accessFile = new RandomAccessFile(fileName, "r");
        try{
            // The buffer is sized to the file length cast to int and filled by one read call;
            // finally closes the file even if read throws.
            byte[] buffer = new byte[(int)accessFile.length()];
            accessFile.read(buffer);
            return buffer;
        }finally{
            accessFile.close();
        }
    }

    /**
     * リクエスト送信後のレスポンスを、jsonObjectに変換して返します。
     * もしレスポンスがjsonObjectに変換不可であった場合、メソッドはnullを返します。
     *
     * @param responseBytes 送信リクエストをサーバに送った後のレスポンス内容を示すバイト配列
     * @return 取得したjsonObject
     */
    private JSONObject parseResponse(final byte[] responseBytes){
        String body;
        try{
            body = new String(responseBytes, "UTF-8");
        }catch(UnsupportedEncodingException ex){
            DebugLog.debug(TAG, "cant parse response body as a string.");
            return null;
        }

        DebugLog.debug(TAG, "server response = " + body);

        JSONObject jsonObject;
        try{
            // A body that is not a JSON object, such as an HTML error page, yields null, which
            // performUpload only logs.
            jsonObject = new JSONObject(body);
        }catch(JSONException ex){
            //レスポンスがjsonとして読み込めない場合はnullを返す
            jsonObject = null;
        }

        return jsonObject;
    }
}
