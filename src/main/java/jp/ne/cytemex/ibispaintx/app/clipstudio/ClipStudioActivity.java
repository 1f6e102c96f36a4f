package jp.ne.cytemex.ibispaintx.app.clipstudio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.StringUtil;
import jp.ne.paintx.app.R;

/**
 * @brief クリスタアップロード画面
 */
public class ClipStudioActivity extends Activity {
	/**
	 * @brief アクセス可能な URL のプレフィクス
	 */
	public static final String[] ALLOWED_URL_PREFIXES = new String[] {
																	  ApplicationUtil.getServiceUrl(),
																	  "https://accounts.clip-studio.com/authorization",
																	  "https://sta-accounts.clip-studio.com/authorization",
																	  "about:blank",
	};	
	/**
	 * Log tag; the page loaders hard-code the same text.
	 */
	private static final String ACTIVITY_NAME = "ClipStudioActivity";

	// Ui
	WebView webView;
	TextView titleTextView;
	FrameLayout waitIndicatorContainer;
	ViewGroup downloadProgressContainer;
	ProgressBar downloadProgressBar;
	TextView downloadStateTextView;
	private TextView downloadRestTextView;
	TextView downloadProgressTextView;
	Button downloadCancelButton;
	// 他
	boolean requestUserSelect;
	/**
	 * Artwork picked in onCreate from the "ART_NAME" extra; the upload page uses it for its
	 * thumbnail, rotation and name, and startUpload hands it to the request.
	 */
	private ArtInformation art;
	/**
	 * Tracks whether the panel is slid in, so showProgress and hideProgress only animate when the
	 * state actually changes.
	 */
	private boolean progressShown;
	/** アップロード処理 */
	private IpvUploadRequest uploadTask;
	/**
	 * Last percentage drawn on the bar. ProgressUpdateRunnable writes it on the UI thread, and
	 * onUploadProgress reads it to skip posting updates that would not raise the bar.
	 */
	int progressPercent;
	/**
	 * Stays false until the first onStart has run, so later starts only restore the progress panel
	 * instead of reloading the authorization page.
	 */
	private boolean started;	
	/** アップロード済みのバイト数 */
	private long uploadedBytes;
	/** アップロード対象の全体のバイト数 */
	private long totalBytes;
	/**
	 * Set by the web client when a page load fails. While it is true, page start and finish events
	 * leave the title alone. loadAuthorizationPage clears it again.
	 */
	boolean loadFailed;


	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If the art name is missing, empty or not found, the screen finishes with RESULT_CANCELED
		// and the view fields below are never looked up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_studio);
		this.setFinishOnTouchOutside(false);
		
		// 初期化
		this.requestUserSelect = false;
		this.art = null;
		this.progressShown = false;
		this.uploadTask = null;
		this.progressPercent = 0;
		this.started = false;
		this.totalBytes = 0;
		this.uploadedBytes = 0;
		this.loadFailed = false;

		// Extra that names which saved artwork to upload; it is matched exactly against the stored
		// art names.
		String artName = this.getIntent().getStringExtra("ART_NAME");
		if(artName != null && artName.length() > 0){
			this.art = this.findArtByName(artName);
			if(this.art == null){
				DebugLog.warn(ACTIVITY_NAME, "Can't get the art information:" + artName);
				this.setResult(RESULT_CANCELED);
				this.finish();
			}
			else{
				this.titleTextView = ((TextView)this.findViewById(R.id.clipstudio_titleTextView));
				this.webView = ((WebView)this.findViewById(R.id.clipstudio_webView));
				// Tells the WebView not to store passwords or form input typed into the service
				// pages.
				this.webView.getSettings().setSavePassword(false);
				this.webView.getSettings().setSaveFormData(false);
				this.waitIndicatorContainer = (FrameLayout)this.findViewById(R.id.clipstudio_wait_indicator_container);
				this.downloadProgressContainer = (ViewGroup)this.findViewById(R.id.clipstudio_download_progress_container);
				this.downloadProgressBar = (ProgressBar)findViewById(R.id.clipstudio_download_progress_bar);
				this.downloadStateTextView = (TextView)findViewById(R.id.clipstudio_download_state_text_view);
				this.downloadRestTextView = (TextView)findViewById(R.id.clipstudio_download_rest_text_view);
				this.downloadProgressTextView = (TextView)findViewById(R.id.clipstudio_download_progress_text_view);
				this.downloadCancelButton = (Button)findViewById(R.id.clipstudio_download_cancel_button);
				// The bar works in whole percent from 0 to 100, matching how onUploadProgress and
				// ProgressUpdateRunnable compute values.
				this.downloadProgressBar.setMax(100);
				// 残り時間は表示しない
				this.downloadRestTextView.setText("");
				
				this.webView.setWebViewClient(new ClipStudioWebViewClient(this));
				final String title = StringResource.getInstance().getText("ClipUpload_Title");
				this.titleTextView.setText(title);
			}
		}
		else{
			DebugLog.warn(ACTIVITY_NAME, "Intent does not contain the art name.");
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
	}

	@Override
	public void finish() {
		// Every way of closing the screen goes through here, including cancelUpload and the error
		// paths, so each one plays the slide-to-bottom exit animation.
		super.finish();
		this.overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_slide_to_bottom);
	}

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// The first start loads the authorization page. A later start with an upload still running
		// shows the panel again and replays the last byte counts once a total is known. progressPercent is reset to 0 so
		// the replay passes the rise check in onUploadProgress.
		if(!this.started){
			this.loadAuthorizationPage();
		}
		else if(this.uploadTask != null){
			this.showProgress();
			this.progressPercent = 0;
			if(this.totalBytes > 0){
				this.onUploadProgress(this.uploadedBytes, this.totalBytes);
			}
		}
		this.started = true;
	}

	/**
	 * @brief アカウント連携動作を含む認証用 URL を構築します。
	 * 
	 * @param requestUserSelect ユーザ変更時は true、そうでない場合は false
	 * @return　URL
	 */
	protected String buildAuthorizationUrl(boolean requestUserSelect){
		// 端末で一意となる UUID の取得
		final String uuid = SharedConfigurations.migrateConfigurations().getDeviceUUID();

		// Result has the form serviceUrl +
		// "clip/redirectAuthorization.jsp?tid=<uuid>&pt=<platform>&at=<app>&lang=<lang>", with
		// "&ra=1" added when a user change is requested.
		final StringBuffer stringBuffer = new StringBuffer();
		// サービスの URL
		stringBuffer.append(ApplicationUtil.getServiceUrl())
			// 利用する Web ページパス
			.append("clip/redirectAuthorization.jsp");
		// パラメータ
		stringBuffer.append("?tid=").append(uuid);
		// プラットフォームの種類
		stringBuffer.append("&pt=").append(ApplicationUtil.getPlatformType());
		// アプリケーションの種類
		stringBuffer.append("&at=").append(ApplicationUtil.getApplicationType());
		// 言語
		stringBuffer.append("&lang=").append(ApplicationUtil.getLanguage());
		// RetryClickListener turns this on for reloads, and the change-account link in the upload
		// page always passes true.
		if(requestUserSelect){
			// ユーザ変更を行う
			stringBuffer.append("&ra=1");
		}

		return stringBuffer.toString();
	}

	/**
	 * @brief 認証ページを読み込みます。
	 */
	protected void loadAuthorizationPage(){
		// Clears the failure flag first so the new load's page events update the title again.
		this.loadFailed = false;
		this.webView.loadUrl(this.buildAuthorizationUrl(this.requestUserSelect));
	}

	/**
	 * @brief キャンセルボタンが押下された場合の挙動
	 */
	public void onClickCancelButton(View view){
		// Both cancel buttons end the same way: any running upload is cancelled and the screen
		// closes.
		this.cancelUpload();
	}

	/**
	 * @brief アップロード中のキャンセルボタンが押下された場合の挙動
	 */
	public void onClickCancelUploadButton(View view){
		this.cancelUpload();
	}

	/**
	 * Linear search over the stored art list. On duplicate names the first match wins; if nothing
	 * matches it returns null.
	 */
	private ArtInformation findArtByName(String artName){
		final SharedConfigurations sharedConfigurations = SharedConfigurations.migrateConfigurations();
		ArtInformation dest = null;

		for(ArtInformation art: sharedConfigurations.getArtInfoArray()){
			if(artName.equals(art.getArtName())){
				dest = art;
				break;
			}
		}

		return dest;
	}

	/**
	 * @brief Web ストレージアップロードページを表示する。
	 * 
	 * @param pythonQueryString スラッシュで区切られたクエリ文字列。各要素は URL デコードされる。
	 */
	final void showUploadStoragePage(String pythonQueryString){
		(new Handler(Looper.getMainLooper())).postDelayed(
				new UploadPageLoader(this, pythonQueryString), 500);
	}

	/**
	 * @brief アップロードページの HTML 文字列を取得
	 * 
	 * @param userSelect ユーザ変更を行う時は true、そうでない時は false
	 * @param pythonQueryString スラッシュで区切られたクエリ文字列。各要素は URL デコードされる。
	 * @return HTML 文字列
	 */
	String buildUploadHtml(boolean userSelect, String pythonQueryString){
		// A split limit of 0 drops trailing empty parts, so "name/box/code/" still gives the three
		// tokens handle, box and file code. With fewer than three tokens the method returns an
		// empty page.
		final String[] tokens = pythonQueryString.split("/", 0);
		String dest = "";

		if(tokens.length >= 3){
			// The handle name falls back to an empty string if decoding throws.
			final String inputHandleName = "";
			String handleName = inputHandleName;
			try{
				handleName = URLDecoder.decode(tokens[0], "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			final StringBuffer stringBuffer = new StringBuffer();
			final String resourcePath = "htmls/upload.html";
			// Copies the asset template line by line, joining lines with CRLF. Any read failure
			// returns the empty page.
			try{
				final InputStream inputStream = this.getAssets().open(resourcePath);
				final BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String readLine = "";
				while((readLine = reader.readLine()) != null){
					stringBuffer.append(readLine);
					stringBuffer.append("\r\n");
				}
				reader.close();
			}
			catch(Exception e){
				DebugLog.debug(ACTIVITY_NAME, "Resource HTML not found.");
				e.printStackTrace();
				return dest;
			}
			String embeddedHTML = stringBuffer.toString();

			final String myGalleryThumbnailPath = ApplicationUtil.getMyGalleryThumbnailPath(this.art.getArtName());
			final String artThumbnailPath = ApplicationUtil.getArtThumbnailFolderPath();
			String imageUrl = myGalleryThumbnailPath.substring(artThumbnailPath.length() + 1);
			try {
				imageUrl = URLEncoder.encode(imageUrl, "UTF-8");
				// URLEncoder writes spaces as '+' and leaves '*' alone, so both are rewritten to
				// percent form; "a b.png" becomes "a%20b.png".
				imageUrl = imageUrl.replace("+", "%20");
				imageUrl = imageUrl.replace("*", "%2A");
			} catch (UnsupportedEncodingException e) {}

			final StringResource stringResource = StringResource.getInstance();
			final String title = stringResource.getText(userSelect ? ("ClipUpload_Select_Upload_User_Title") : ("ClipUpload_Storage_Upload_Title"));
			// Rotation in degrees is 90 times the art direction; a direction of 3 gives "270".
			String imageRotate = String.valueOf(90 * this.art.getArtDirection());
			// The native title bar shows the same title as the generated page.
			this.titleTextView.setText(title);
			embeddedHTML = embeddedHTML.replace("@@TITLE@@", title);
			embeddedHTML = embeddedHTML.replace("@@CLIP_ICON_URL@@", StringUtil.encodeHtml("file:///android_asset/htmls/clip.png"));
			embeddedHTML = embeddedHTML.replace("@@USER_SELECT_FLAG@@", userSelect ? "true" : "false");
			embeddedHTML = embeddedHTML.replace("@@IMAGE_ROTATE@@", imageRotate);
			embeddedHTML = embeddedHTML.replace("@@UPLOAD_SCHEMA@@", "ibispaintclip://upload.storage/");
			// The upload link carries the same handle/box/code path, re-encoded segment by segment
			// so the form link can be parsed again by startUpload.
			embeddedHTML = embeddedHTML.replace("@@UPLOAD_PATH@@", encodePathSegments(pythonQueryString));
			embeddedHTML = embeddedHTML.replace("@@UPLOAD@@", stringResource.getText("ClipUpload_Upload_Button"));
			embeddedHTML = embeddedHTML.replace("@@CHANGE_USER_URL@@", this.buildAuthorizationUrl(true));
			embeddedHTML = embeddedHTML.replace("@@CHANGE_USER@@", stringResource.getText("ClipUpload_Different_Account_Link"));
			// The handle name and art name are HTML-escaped before insertion. The title and the
			// other localized texts are inserted as they are.
			embeddedHTML = embeddedHTML.replace("@@HANDLE_NAME@@", StringUtil.encodeHtml(handleName));
			// Each single quote in the encoded image URL gets a backslash in front of it.
			embeddedHTML = embeddedHTML.replace("@@IMAGE_URL@@", imageUrl.replace("'", "\\'"));
			embeddedHTML = embeddedHTML.replace("@@ART_NAME@@", StringUtil.encodeHtml(this.art.getArtName()));
			
			dest = embeddedHTML;
		}
		
		return dest;
	}

	/**
	 * @brief スラッシュで区切られた各要素を URL エンコードし直した文字列を返します。
	 */
	private static String encodePathSegments(String path){
		// A limit of -1 keeps trailing empty segments, so a trailing slash survives. For example,
		// "a%20b/c/" gives ["a%20b", "c", ""] and is rebuilt as "a%20b/c/".
		final String[] segments = path.split("/", -1);
		final StringBuilder builder = new StringBuilder();
		for(int i = 0; i < segments.length; i++){
			if(i > 0){
				builder.append('/');
			}
			String segment = segments[i];
			try{
				// If decoding fails, for instance on a stray '%', the raw segment is encoded as it
				// is, so "%" comes out as "%25".
				segment = URLDecoder.decode(segment, "UTF-8");
			} catch (Exception e) {}
			try{
				segment = URLEncoder.encode(segment, "UTF-8").replace("+", "%20").replace("*", "%2A");
			} catch (UnsupportedEncodingException e) {
				segment = "";
			}
			builder.append(segment);
		}
		return builder.toString();
	}

	/**
	 * @brief ユーザ選択ページのロード
	 * 
	 * @param pythonQueryString スラッシュで区切られたクエリ文字列。各要素は URL デコードされる。
	 */
	final void showSelectUserPage(String pythonQueryString){
		(new Handler(Looper.getMainLooper())).postDelayed(
				new SelectUserPageLoader(this, pythonQueryString), 500);
	}

	/**
	 * @brief アップロードを開始する。
	 * 
	 * @param pythonQueryString スラッシュで区切られたクエリ文字列。各要素は URL デコードされる。
	 */
	final void startUpload(String pythonQueryString){
		// Expects "handle/box/fileCode". Fewer than three non-trailing tokens means nothing
		// happens.
		DebugLog.debug(ACTIVITY_NAME, "start do upload." );
		final String tokens[] = pythonQueryString.split("/", 0);
		if(tokens.length >= 3){
			String handleName = tokens[0];
			String boxName = tokens[1];
			String fileCode = tokens[2];
			try{
				// If a decode throws partway through, the tokens not yet decoded keep their raw
				// text.
				handleName = URLDecoder.decode(tokens[0], "UTF-8");
				boxName = URLDecoder.decode(tokens[1], "UTF-8");
				fileCode = URLDecoder.decode(tokens[2], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(fileCode != null && boxName != null && handleName != null){
				// アップロード開始
				if(this.uploadTask != null){
					this.uploadTask.cancelUpload();
					this.uploadTask = null;
				}
				// The panel is shown before the request starts, so progress callbacks always find
				// it sliding in or already visible.
				this.showProgress();
				this.uploadTask = new IpvUploadRequest(this.art, fileCode, boxName, this);
				this.uploadTask.execute();
			}
		}		
	}

	/**
	 * @brief error URL を処理します。
	 * 
	 * @param pythonQueryString 先頭がエラーコードの、スラッシュで区切られた文字列。
	 */
	final void handleErrorUrl(String pythonQueryString){
		// The error code is the text before the first slash: "500/" gives 500, and "400" with no
		// slash is parsed whole. Text that is not a number makes parseInt throw
		// NumberFormatException.
		final int firstSlash = pythonQueryString.indexOf('/');
		int httpErrorCode;
		if(firstSlash > 0){
			httpErrorCode = Integer.parseInt(pythonQueryString.substring(0, firstSlash));
		}
		else{
			httpErrorCode = Integer.parseInt(pythonQueryString);
		}
		DebugLog.debug(ACTIVITY_NAME, "errourl found. code = " + httpErrorCode);
		switch (httpErrorCode) {
			case 400:	// クライアント側のエラー
				this.showErrorDialog("ClipUpload_Client_Error", false);
				break;
			case 500:	// サーバサイドのエラー
				this.showErrorDialog("ClipUpload_Server_Error", false);
				break;
			case 999:	// キャンセル
				this.cancelUpload();
				break;
			// Any code not listed is reported with the client error message.
			default:
				this.showErrorDialog("ClipUpload_Client_Error", false);
				break;
		}
	}

	/**
	 * @brief アップロードをキャンセルし、アクティビティを終了させます。
	 */
	final void cancelUpload(){
		// Clearing uploadTask also stops onStart from showing the progress panel again.
		if(this.uploadTask != null){
			this.uploadTask.cancelUpload();
			this.uploadTask = null;
		}
		this.finish();
	}

	/**
	 * @brief 接続エラーのダイアログを表示します。
	 * 
	 * @param titleStringId エラーメッセージのテキストID
	 */
	final void showConnectionErrorDialog(String titleStringId){
		this.showErrorDialog(titleStringId, true);
	}

	/**
	 * @brief エラーを表示します。
	 * 
	 * @param titleStringId エラーメッセージのテキストID
	 * @param openProgressPage true なら接続エラーのタイトル、false なら "Error" のタイトルを表示します。
	 */
	private void showErrorDialog(String titleStringId, boolean openProgressPage) {
		// Retry reloads the authorization page with user selection turned on, and Cancel closes
		// the screen. Both handlers call back into this activity.
		final StringResource stringResource = StringResource.getInstance();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Despite its name, the flag only picks the dialog title: connection-error title when
		// true, "Error" when false.
		builder.setTitle(stringResource.getText((openProgressPage) ? "ClipUpload_Connection_Error_Title" : "Error"));
		builder.setMessage(stringResource.getText(titleStringId));
		builder.setNegativeButton(stringResource.getText("Retry"), new RetryClickListener(this));
		builder.setPositiveButton(stringResource.getText("Cancel"), new CancelClickListener(this));

		final AlertDialog dialog = builder.create();
		// Back and outside taps are disabled, so the only ways out are Retry and Cancel.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * @brief アップロードの進捗を受け取ります。
	 */
	public void onUploadProgress(long uploadedBytes, long targetBytes) {
		// Integer percent; for example, 512 of 2048 bytes gives 25. A targetBytes of 0 would
		// divide by zero, and onStart only replays counts once totalBytes > 0.
		int percent = (int)((uploadedBytes * 100) / targetBytes);
		
		// Counts are stored even when no update is posted, so onStart can replay the latest values
		// after the screen returns.
		this.uploadedBytes = uploadedBytes;
		this.totalBytes = targetBytes;
		// Posts only when the percent rises above the last drawn value. progressPercent is updated
		// later on the UI thread, so callbacks close together may still queue more than one post.
		if(this.progressPercent < percent){
			// runOnUiThread lets this callback come from a background thread while the views are
			// changed on the UI thread.
			this.runOnUiThread(new ProgressUpdateRunnable(this, uploadedBytes, targetBytes));
		}
	}

	/**
	 * @brief アップロードの完了を受け取ります。
	 */
	public void onUploadComplete() {
		// The activity is passed twice: once as the owner of the views and once as the dialog's
		// context.
		this.runOnUiThread(new CompleteDialogRunnable(this, this));
	}

	/**
	 * @brief アップロードのエラーを受け取ります。
	 */
	public void onUploadError() {
		this.runOnUiThread(new OtherErrorRunnable(this));
	}

	/**
	 * @brief アップロードの HTTP エラーを受け取ります。
	 */
	public void onUploadHttpError(int httpErrorCode) {
		this.runOnUiThread(new HttpErrorRunnable(this, httpErrorCode));
	}
	

	/**
	 * @brief アップロードの進捗表示UIを表示します。
	 */
	private void showProgress(){
		if(!this.progressShown){
			this.progressShown = true;

			// Reset so the first progress callback for a new upload always passes the rise check.
			this.progressPercent = 0;
			final StringResource stringResource = StringResource.getInstance();
			this.downloadStateTextView.setText("");
			this.downloadProgressTextView.setText("");
			this.downloadRestTextView.setText("");
			this.downloadProgressBar.setMax(100);
			this.downloadProgressBar.setProgress(0);
			this.downloadCancelButton.setEnabled(false);

			this.downloadStateTextView.setText(stringResource.getText("ClipUpload_Uploading"));
			this.downloadProgressBar.setProgress(0);
			this.downloadProgressTextView.setText("");
			this.downloadCancelButton.setEnabled(true);
			
			// The start offset is the distance from the panel's top down to the WebView's bottom,
			// so the panel slides up from below the web content. For example, a WebView bottom of
			// 1000 and a panel y of 800 start the panel 200 px lower.
			final float webViewBottom = this.webView.getY() + this.webView.getHeight();
			final float descriptionContainerY = this.downloadProgressContainer.getY();
			final TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
					webViewBottom - descriptionContainerY, 0);
			final Resources resources = this.getResources();
			final int durationMilliSeconds = resources.getInteger(
					R.integer.download_progress_container_view_animation_duration);
			translateAnimation.setDuration(durationMilliSeconds);
			translateAnimation.setInterpolator(new DecelerateInterpolator());
			translateAnimation.setFillEnabled(true);
			// Fill before and after keep the panel at the animation's offsets before it starts and
			// after it ends, until the animation is cleared.
			translateAnimation.setFillBefore(true);
			translateAnimation.setFillAfter(true);
			translateAnimation.setAnimationListener(new ShowAnimationListener(this));
			this.downloadProgressContainer.startAnimation(translateAnimation);
		}
	}

	/**
	 * @brief アップロードの進捗表示UIを非表示にします。
	 */
	final void hideProgress(){
		// Uses the reverse path of showProgress with an accelerating curve; HideProgressRunnable
		// later sets the panel invisible.
		if(this.progressShown){
			this.progressShown = false;

			this.downloadCancelButton.setEnabled(false);

			final float descriptionContainerY = this.downloadProgressContainer.getY();
			final float webViewBottom = this.webView.getY() + this.webView.getHeight();
			final TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
					0, webViewBottom - descriptionContainerY);
			final Resources resources = this.getResources();
			final int durationMilliSeconds = resources.getInteger(
					R.integer.download_progress_container_view_animation_duration);
			translateAnimation.setDuration(durationMilliSeconds);
			translateAnimation.setInterpolator(new AccelerateInterpolator());
			translateAnimation.setFillEnabled(true);
			translateAnimation.setFillBefore(true);
			translateAnimation.setFillAfter(true);
			translateAnimation.setAnimationListener(new HideAnimationListener(this));
			this.downloadProgressContainer.startAnimation(translateAnimation);
		}
	}
}
