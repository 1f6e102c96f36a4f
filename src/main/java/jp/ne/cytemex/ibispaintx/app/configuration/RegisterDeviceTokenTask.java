/*
 * Runs a background POST that registers this device's terminal ID, token, push-notification
 * choices and language with the service, then reports the outcome to a RegisterDeviceTokenListener
 * on the UI thread. The caller sets fields through the setters before execute. onPreExecute calls
 * onStart, and doInBackground calls sendRequest, which follows redirects and syncs cookies with
 * the WebView CookieManager, then parseResponse reads the body. The errorMessage field is written
 * by sendRequest and parseResponse on the worker thread and read by onPostExecute, which calls
 * onSuccess or onError. A cancelled task ends in onCancelled, which calls onCancel instead.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.StringUtil;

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

/**
 * デバイストークンをサーバーに登録するためのタスク。
 * 
 * <b>【デバイストークン登録の流れ】</b><br/>
 * 　サーバー接続用のHTTPクライアントを用意する。<br/>
 * 　CookieManagerのCookieをクライアントにロードする。<br/>
 * 　サーバーにリクエストを送信する。<br/>
 * 　サーバーからもらったCookieを保存する。<br/>
 * 　サーバーからリダイレクトがあれば、指定された場所にリトライする。ただしリダイレクトの回数が制限値をオーバーするとエラー扱い。<br/>
 * 　ステータスコードが206以下ならレスポンスの処理。305を超える場合と接続エラーはエラー処理とする。<br/>
 * 　<br/>
 * 　<b>【レスポンスの処理】</b><br/>
 * 　　レスポンスを行に分割する。<br/>
 * 　　"OK"の行があれば登録成功とする。<br/>
 * 　　"Error="から始まる行があれば登録エラーとする。<br/>
 * 　　どちらの行も無い場合は登録エラーとする。<br/>
 */
public class RegisterDeviceTokenTask extends AsyncTask<Void, Void, Boolean> {
	/** 完了リスナー。 */
	private RegisterDeviceTokenListener listener = null;
	/** 端末ID。 */
	private String terminalId = null;
	/** デバイストークン。 */
	private String deviceToken = null;
	/** 巡回公開時のPUSH通知の設定。 */
	private boolean pushOnPublish = false;
	/** 「イラストがいいね！され」たときのPUSH通知の設定。 */
	private boolean pushOnArtLike = false;
	/** 「イラストにコメントがされる」したときのPUSH通知の設定。 */
	private boolean pushOnComment = false;
	/** 「イラストにアーティストからのコメントがされる」したときのPUSH通知の設定。 */
	private boolean pushOnArtArtistComment = false;
	/** 「SYSTEMからのお知らせがある」したときのPUSH通知の設定。 */
	private boolean pushOnSystemNews = false;
	/** 言語。 */
	private String language = null;
	/** エラーメッセージ。 */
	private String errorMessage = null;

	/**
	 * コンストラクタ。
	 */
	public RegisterDeviceTokenTask() {
		super();
	}

	/**
	 * 完了リスナー。を設定する。
	 * @param listener 完了リスナー。
	 */
	public void setListener(RegisterDeviceTokenListener listener) {
		// May stay null; every callback site checks for null, so the task then runs without
		// reporting anything.
		this.listener = listener;
	}

	/**
	 * 端末ID。を設定する。
	 * @param terminalId 端末ID。
	 */
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	/**
	 * デバイストークン。を設定する。
	 * @param deviceToken デバイストークン。
	 */
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	/**
	 * 巡回公開時のPUSH通知の設定。を設定する。
	 * @param pushOnPublish 巡回公開時のPUSH通知の設定。
	 */
	public void setPushOnPublish(boolean pushOnPublish) {
		this.pushOnPublish = pushOnPublish;
	}

	/**
	 * 「イラストがいいね！され」たときのPUSH通知の設定。を設定する。
	 * @param pushOnArtLike 「イラストがいいね！され」たときのPUSH通知の設定。
	 */
	public void setPushOnArtLike(boolean pushOnArtLike) {
		this.pushOnArtLike = pushOnArtLike;
	}

	/**
	 * 「イラストにコメントがされる」したときのPUSH通知の設定。を設定する。
	 * @param pushOnComment 「イラストにコメントがされる」したときのPUSH通知の設定。
	 */
	public void setPushOnComment(boolean pushOnComment) {
		this.pushOnComment = pushOnComment;
	}

	/**
	 * 「イラストにアーティストからのコメントがされる」したときのPUSH通知の設定。を設定する。
	 * @param pushOnArtArtistComment 「イラストにアーティストからのコメントがされる」したときのPUSH通知の設定。
	 */
	public void setPushOnArtArtistComment(boolean pushOnArtArtistComment) {
		this.pushOnArtArtistComment = pushOnArtArtistComment;
	}

	/**
	 * 「SYSTEMからのお知らせがある」したときのPUSH通知の設定。を設定する。
	 * @param pushOnSystemNews 「SYSTEMからのお知らせがある」したときのPUSH通知の設定。
	 */
	public void setPushOnSystemNews(boolean pushOnSystemNews) {
		this.pushOnSystemNews = pushOnSystemNews;
	}

	/**
	 * 言語。を設定する。
	 * @param language 言語。
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * 処理開始。
	 */
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so any errorMessage seen in onPostExecute
		// comes from this run.
		this.errorMessage = null;
		if (this.listener != null) {
			this.listener.onStart();
		}
		return;
	}

	/**
	 * デバイストークンを登録する処理。
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		// A null or empty terminal ID skips the request and returns false with errorMessage still
		// null, so onPostExecute then calls onError(null).
		if ((this.terminalId != null) && (this.terminalId.length() > 0)) {
			long start = System.currentTimeMillis();
			DebugLog.info("RegisterDeviceTokenRequest", "Request start");
			byte[] resultData = this.sendRequest();
			Boolean result = false;
			// A null or empty body leaves result false with whatever sendRequest recorded, which
			// may be null, for example after a cancel or an empty body with a success status.
			if ((resultData != null) && (resultData.length > 0)) {
				if (!this.isCancelled()) {
					// 結果を解析する。
					result = this.parseResponse(resultData);
					// Cancellation is checked again after parsing, so a cancel that arrived during
					// parsing still yields false even if the body said OK.
					if (!this.isCancelled()) {
						DebugLog.info("RegisterDeviceTokenRequest", "Request end time:" + (System.currentTimeMillis() - start) + "ms");
					} else {
						DebugLog.info("RegisterDeviceTokenRequest", "Request was cancelled.");
						result = false;
					}
				} else {
					DebugLog.info("RegisterDeviceTokenRequest", "Request was cancelled.");
					result = false;
				}
			}
			return result;
		} else {
			return false;
		}
	}

	/**
	 * サーバーにデバイストークンを送信する。
	 * @return 結果全体のデータ。
	 */
	private byte[] sendRequest() {
		// Stays null unless a response with status 206 or lower is reached. Every other exit
		// leaves null and records a reason in errorMessage, except a cancel, which records none.
		byte[] resultData = null;
		DefaultHttpClient client = null;
		try {
			client = this.createHttpClient();
			int redirectionCount = 0; // リダイレクトの回数。
			// リダイレクトの最大回数を取得する。
			int maxRedirectionCount = ApplicationUtil.getMaximumRedirectCount();
			// targetUrl is replaced by each redirect target, so later iterations post to the new
			// address.
			String targetUrl = ApplicationUtil.getServiceUrl() + "registDeviceToken.jsp";
			String requestCharset = ApplicationUtil.getServiceCharacterSet();
			while (true) {
				if (this.isCancelled()) {
					// 別スレッドでキャンセルされた場合。
					break;
				}
				// Cookies are loaded per iteration because a redirect may point at another host.
				// Each iteration builds a new HttpPost with a fresh form entity carrying the same
				// fields.
				URI uri = new URI(targetUrl);
				this.loadCookies(client, uri);
				HttpPost httpPost = new HttpPost(uri);
				httpPost.setHeader(ApplicationUtil.getHttpRequestCustomHeaderName(), ApplicationUtil.getHttpRequestCustomHeaderValue());
				UrlEncodedFormEntity entity = this.createFormEntity(requestCharset);
				httpPost.setEntity(entity);
				// On protocol or network failure, execute throws ClientProtocolException or
				// IOException; the catch blocks below handle these, which ends the loop.
				HttpResponse response = client.execute(httpPost);
				if (response != null) {
					this.saveCookies(client, uri, response);
					StatusLine status = response.getStatusLine();
					if (status != null) {
						int statusCode = status.getStatusCode(); // ステータスコード。
						// Every code up to 206, including 1xx codes, is read as a body, so the raw
						// entity bytes go to parseResponse.
						if (statusCode <= 206) {
							// 206以下の場合はそのまま結果を取得して終了する。
							resultData = EntityUtils.toByteArray(response.getEntity());
							break;
						} else if (statusCode <= 305) {
							// 305以下の場合はリダイレクトを行う。
							redirectionCount++; // リダイレクトの回数を数える。
							// With a maximum of 3, the first three redirects are followed. The
							// fourth 3xx response makes redirectionCount 4, which exceeds the
							// limit and stops with an error.
							if (redirectionCount > maxRedirectionCount) {
								DebugLog.warn("RegisterDeviceTokenRequest", "Too many redirection:" + redirectionCount);
								this.errorMessage = "Too many redirection.";
								break;
							}
							Header locationHeader = response.getFirstHeader("Location");
							if (locationHeader != null) {
								URL baseUrl = new URL(targetUrl);
								// Location is resolved against the current URL, so a relative
								// value works. A current path /a/b.jsp with Location c.jsp becomes
								// /a/c.jsp on the same host, while an absolute Location replaces
								// the URL entirely.
								URL nextUrl = new URL(baseUrl, locationHeader.getValue());
								targetUrl = nextUrl.toExternalForm();
							} else {
								DebugLog.warn("RegisterDeviceTokenRequest", "Redirect location is null.");
								this.errorMessage = "Can't get the target of the redirection from the server.";
								break;
							}
						} else {
							// 305を超える場合はエラー扱い。
							StringBuffer sb = new StringBuffer();
							// Codes above 305 become an error message made of the code, a space
							// and the server's reason phrase, such as 404 followed by its phrase.
							sb.append(status.getStatusCode()).append(" ");
							sb.append(status.getReasonPhrase());
							DebugLog.error("RegisterDeviceTokenRequest", "Errror:" + sb.toString());
							this.errorMessage = sb.toString();
							break;
						}
					} else {
						DebugLog.warn("RegisterDeviceTokenRequest", "status is null!");
						this.errorMessage = "Can't get the status from the server.";
						break;
					}
				} else {
					DebugLog.warn("RegisterDeviceTokenRequest", "response is null!");
					this.errorMessage = "Can't get the response from the server.";
					break;
				}
			}
		} catch (URISyntaxException e) {
			DebugLog.error("RegisterDeviceTokenRequest", "An exception occurred.", e);
			this.errorMessage = ApplicationUtil.createExceptionErrorMessage("Parameter is invalid. ", e);
		} catch (ClientProtocolException e) {
			DebugLog.error("RegisterDeviceTokenRequest", "An exception occurred.", e);
			this.errorMessage = ApplicationUtil.createExceptionErrorMessage("HTTP error: ", e);
		} catch (IOException e) {
			DebugLog.error("RegisterDeviceTokenRequest", "An exception occurred.", e);
			this.errorMessage = ApplicationUtil.createExceptionErrorMessage("I/O error: ", e);
		} catch (AssertionError e) {
			// An AssertionError raised during the request is caught too, so it ends as an error
			// message rather than escaping the worker thread.
			DebugLog.error("RegisterDeviceTokenRequest", "ErrorNoException occurred.", e);
			this.errorMessage = ApplicationUtil.createExceptionErrorMessage("Socket error:", e);
		} finally {
			if (client != null) {
				// Running in finally, the shutdown releases the client's connections on every exit
				// path, including breaks and caught exceptions.
				client.getConnectionManager().shutdown();
			}
		}
		return resultData;
	}

	/**
	 * Httpクライアントを作成する。
	 * @return Httpクライアント。
	 */
	private DefaultHttpClient createHttpClient() {
		// HttpClientを作成する。
		DefaultHttpClient client = new DefaultHttpClient();
		// Both timeouts are set on the client's params, so they apply to every request this client
		// sends, including each redirect.
		HttpParams params = client.getParams();
		// 接続タイムアウトを設定する。
		HttpConnectionParams.setConnectionTimeout(params, ApplicationUtil.getConnectionTimeout());
		// 読み込みタイムアウトを設定する。
		HttpConnectionParams.setSoTimeout(params, ApplicationUtil.getReadTimeout());
		return client;
	}

	/**
	 * クッキーをロードする。
	 * @param client HTTPクライアント。
	 * @param targetUri URI。
	 */
	private void loadCookies(DefaultHttpClient client, URI targetUri) {
		CookieManager cookieManager = CookieManager.getInstance();
		// getCookie returns the stored cookies for the URL as one "name=value; name2=value2"
		// string, which is split into separate cookies for the HTTP client.
		String cookieStr = cookieManager.getCookie(targetUri.toString());
		if ((cookieStr != null) && (cookieStr.length() > 0)) {
			CookieStore cookieStore = client.getCookieStore();
			// A store is created and attached only when the client reports none; otherwise cookies
			// are added to the existing store.
			if (cookieStore == null) {
				cookieStore = new BasicCookieStore();
				client.setCookieStore(cookieStore);
			}
			int begin = 0;
			int end = cookieStr.length();
			while (begin < end) {
				// Trace for "a=1; b=2": the first pass takes "a=1", and the next pass starts after
				// ';' and takes " b=2", whose name is trimmed to "b" with value "2". A segment
				// with no '=' or a blank name is skipped, and values are not trimmed.
				int next = cookieStr.indexOf(';', begin);
				if (next == -1) {
					next = end;
				}
				String nameAndValue = cookieStr.substring(begin, next);
				if (nameAndValue.length() > 0) {
					int equal = nameAndValue.indexOf('=');
					if (equal != -1) {
						String name = nameAndValue.substring(0, equal).trim();
						String value = nameAndValue.substring(equal + 1);
						if (name.length() > 0) {
							BasicClientCookie cookie = new BasicClientCookie(name, value);
							// Scoping to the request host and the root path makes the client send
							// the cookie to that host for any path.
							cookie.setDomain(targetUri.getHost());
							cookie.setPath("/");
							cookieStore.addCookie(cookie);
						}
					}
				}
				// Stepping one past the ';' also ends the loop after the last segment, since next
				// equals end there.
				begin = next + 1;
			}
		}
		return;
	}

	/**
	 * クッキーを保存する。
	 * @param client HTTPクライアント。
	 * @param targetUri URI。
	 * @param response レスポンス。
	 */
	private void saveCookies(DefaultHttpClient client, URI targetUri, HttpResponse response) {
		CookieManager cookieManager = CookieManager.getInstance();
		// Each Set-Cookie and Set-Cookie2 value is handed unparsed to CookieManager for this URI.
		// Cookies set by a redirect response are therefore picked up by loadCookies on the next
		// iteration.
		Header[] cookieHeaders = response.getHeaders("Set-Cookie");
		if ((cookieHeaders != null) && (cookieHeaders.length > 0)) {
			for (Header header : cookieHeaders) {
				cookieManager.setCookie(targetUri.toString(), header.getValue());
			}
		}
		Header[] cookie2Headers = response.getHeaders("Set-Cookie2");
		if ((cookie2Headers != null) && (cookie2Headers.length > 0)) {
			for (Header header : cookie2Headers) {
				cookieManager.setCookie(targetUri.toString(), header.getValue());
			}
		}
		return;
	}

	/**
	 * リクエストデータを作成する。
	 * @param requestCharset リクエストデータの文字コード。
	 * @return フォームデータ。
	 * @throws UnsupportedEncodingException 文字コードがサポートされていない。
	 */
	private UrlEncodedFormEntity createFormEntity(String requestCharset) throws UnsupportedEncodingException {
		// リクエストデータを作成する。
		List<NameValuePair> nvList = new ArrayList<NameValuePair>(10);
		// terminalID, platformType, appliType and all five push flags are always sent. deviceToken
		// and lang are added only when non-null and non-empty.
		nvList.add(new BasicNameValuePair("terminalID", this.terminalId));
		nvList.add(new BasicNameValuePair("platformType", String.valueOf(ApplicationUtil.getPlatformType())));
		nvList.add(new BasicNameValuePair("appliType", String.valueOf(ApplicationUtil.getApplicationType())));
		if ((this.deviceToken != null) && (this.deviceToken.length() > 0)) {
			nvList.add(new BasicNameValuePair("deviceToken", this.deviceToken));
		}
		// 巡回公開時のPUSH通知。
		nvList.add(new BasicNameValuePair("pushOnPublish", toYesNo(this.pushOnPublish)));
		// 「イラストがいいね！され」たときのPUSH通知の設定。
		nvList.add(new BasicNameValuePair("pushOnArtLike", toYesNo(this.pushOnArtLike)));
		// 「イラストにコメントがされる」したときのPUSH通知の設定。
		nvList.add(new BasicNameValuePair("pushOnComment", toYesNo(this.pushOnComment)));
		// 「イラストにアーティストからのコメントがされる」したときのPUSH通知の設定。
		nvList.add(new BasicNameValuePair("pushOnArtArtistComment", toYesNo(this.pushOnArtArtistComment)));
		// 「SYSTEMからのお知らせがある」したときのPUSH通知の設定。
		nvList.add(new BasicNameValuePair("pushOnSystemNews", toYesNo(this.pushOnSystemNews)));
		if ((this.language != null) && (this.language.length() > 0)) {
			nvList.add(new BasicNameValuePair("lang", this.language));
		}
		// An unknown charset makes this throw UnsupportedEncodingException, a subclass of
		// IOException, so sendRequest reports it as an I/O error.
		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nvList, requestCharset);
		return formEntity;
	}

	/**
	 * 指定された真偽値をJsp側で設定された文字列に変換する。
	 * @param flag 真偽値。
	 * @return Jsp側の真偽値。
	 */
	private String toYesNo(boolean flag) {
		String yesNo;
		// Each flag is sent as the word "yes" or "no", not as true or false.
		if (flag) {
			yesNo = "yes";
		} else {
			yesNo = "no";
		}
		return yesNo;
	}

	/**
	 * 結果を解析する。
	 * @param resultData 結果全体のデータ。
	 * @return 解析結果。
	 */
	private boolean parseResponse(byte[] resultData) {
		boolean result = false;
		if ((resultData != null) && (resultData.length > 0)) {
			// Decodes with the same service charset used for the request; an unsupported charset
			// returns false with an error message.
			String requestCharset = ApplicationUtil.getServiceCharacterSet();
			String resultStr;
			try {
				resultStr = new String(resultData, requestCharset);
			} catch (UnsupportedEncodingException e) {
				DebugLog.error("RegisterDeviceTokenRequest", "An exception occurred.", e);
				this.errorMessage = ApplicationUtil.createExceptionErrorMessage("Response data is invalid.", e);
				return result;
			}
			DebugLog.debug("RegisterDeviceTokenRequest", "Response:[" + resultStr + "]");
			if ((resultStr != null) && (resultStr.length() > 0)) {
				// If the task is cancelled at this point, the method returns false and leaves
				// errorMessage unchanged.
				if (!this.isCancelled()) {
					// 結果を1行単位に変換する。
					String[] lines = StringUtil.splitLine(resultStr);
					if ((lines != null) && (lines.length > 0)) {
						// The first line that, after trimming, is exactly "OK" or starts with
						// "Error=" decides the result and stops the loop; other lines are only
						// logged. For the lines "Hello" and "OK" the result is true. For
						// "Error=bad token", errorMessage becomes "bad token".
						for (String message : lines) {
							// 処理のキャンセルをチェックする。
							if (this.isCancelled()) {
								// キャンセルされたら処理を中断する。
								return result;
							}
							message = message.trim();
							if (message.equals("OK")) {
								DebugLog.info("RegisterDeviceTokenRequest", "Registering the user is success.");
								result = true;
								break;
							} else if (message.startsWith("Error=")) {
								this.errorMessage = message.substring("Error=".length());
								DebugLog.info("RegisterDeviceTokenRequest", "Registering the user is fail:" + this.errorMessage);
								result = false;
								break;
							} else {
								DebugLog.warn("RegisterDeviceTokenRequest", "Unknown response: " + message);
							}
						}
						// Reached when no line decided the result, for example when every line was
						// unknown, so a generic message is set. An "Error=" line with nothing
						// after it sets an empty, non-null message, which is kept.
						if ((!result) && (this.errorMessage == null)) {
							DebugLog.error("RegisterDeviceTokenRequest", "response is invalid.");
							this.errorMessage = "Response is invalid.";
						}
					} else {
						// Covers splitLine returning null or no lines for a non-empty decoded
						// body.
						this.errorMessage = "Response is empty.";
					}
				}
			} else {
				DebugLog.error("RegisterDeviceTokenRequest", "Response is empty.");
				this.errorMessage = "Response is empty.";
			}
		} else {
			this.errorMessage = "Response data is empty.";
		}
		return result;
	}

	/**
	 * 処理結果。
	 */
	@Override
	protected void onPostExecute(Boolean resultObj) {
		// Unboxing is safe because every path of doInBackground returns a non-null Boolean.
		// AsyncTask calls this only for a task that was not cancelled.
		boolean result = resultObj;
		if (result) {
			if (this.listener != null) {
				this.listener.onSuccess();
			}
		} else {
			if (this.listener != null) {
				// errorMessage can be null here, as when the terminal ID was empty or the body was
				// empty.
				this.listener.onError(this.errorMessage);
			}
		}
		return;
	}

	/**
	 * 処理のキャンセル。
	 */
	@Override
	protected void onCancelled(Boolean resultObj) {
		// AsyncTask calls this instead of onPostExecute for a cancelled task, so the listener gets
		// onCancel and neither onSuccess nor onError.
		if (this.listener != null) {
			this.listener.onCancel();
		}
		return;
	}
}
