/*
 * Fetches the list of sample artwork URLs to preinstall. fetch downloads preinstallArt.jsp over
 * HTTP, follows redirects up to a configured limit, and copies cookies between the WebView cookie
 * manager and the HTTP client in both directions. It then pull-parses the returned XML, which must
 * have a response root holding downloadURL elements and an optional error element with code and
 * message. The URLs are collected into a list, while code and message fill resultCode and
 * errorMessage. Callers read these results through the getters after fetch returns; each fetch
 * first resets them.
 */
package jp.ne.cytemex.ibispaintx.app.title.sampleart;

import android.webkit.CookieManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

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
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * preinstallArt.jspにHTTPでアクセスし、結果を取得する
 * 取得結果はXMLになっているはずなので、XMLをパースして必要な情報を取り出す
 */
public class PreinstallArtFetcher {

	/** アクセス結果のステータスコード（レスポンスのerror/code） */
	private int resultCode = 0;
	/** アクセス結果のエラーメッセージ（レスポンスのerror/message） */
	private String errorMessage = null;

	/** XMLのテキストを記録するための一時バッファ */
	private StringBuffer textBuffer = null;
	/** XMLのタグの階層を記録するためのスタック */
	private Stack<String> tagStack = null;

	/** プリインストールするイラストのURLリスト（レスポンスのdownloadURLのテキスト値） */
	private List<String> downloadUrls = null;

	/**
	 * アクセス結果のステータスコードを取得します。
	 * @return アクセス結果のステータスコード
	 */
	public int getResultCode() {
		// Zero unless the XML had a code element whose text parsed as an integer.
		return resultCode;
	}

	/**
	 * アクセス結果のエラーメッセージを取得します。
	 * @return アクセス結果のエラーメッセージ
	 */
	public String getErrorMessage() {
		// Holds either a description of a failed download or parse, or the text of the XML
		// error/message element.
		return errorMessage;
	}

	/**
	 * プリインストールするイラストのURLリストを取得します。
	 * @return プリインストールするイラストのURLリスト
	 */
	public List<String> getDownloadUrls() {
		// Null until a fetch reaches the XML parsing step.
		return downloadUrls;
	}

	/**
	 * preinstallArt.jspにHTTPでアクセスし、プリインストールすべきイラストのURLを取得します。
	 * 実行結果の詳細はこのクラスのメソッドで取得します。
	 * @return アクセスに成功したらtrue
	 */
	public boolean fetch() {
		// 取得結果の変数を初期化
		this.resultCode = 0;
		this.errorMessage = null;
		this.textBuffer = null;
		this.tagStack = null;
		this.downloadUrls = null;

		// preinstallArt.jspにアクセスし、レスポンスボディを取得
		byte[] responseBody = downloadResponseBody();
		// A failed download is signalled by errorMessage being set; a null or empty body also
		// counts as failure, and parsing is skipped in each of these cases.
		if(responseBody == null || responseBody.length <= 0 || this.errorMessage != null) {
			// 失敗
			return false;
		}

		// レスポンスボディをパースする
		if(parseXml(responseBody) == false) {
			// 失敗
			return false;
		}

		// True even when the XML carried an error element, so callers should also check
		// getResultCode and getErrorMessage.
		return true;
	}

	/**
	 * preinstallArt.jspにHTTPでアクセスし、結果を取得します。
	 * @return レスポンスのボディとして取得されたXMLデータ
	 */
	private byte[] downloadResponseBody() {
		byte[] responseBody = null;

		// アクセス開始（HTTPならリダイレクトを最大回数までたどる）
		DefaultHttpClient httpClient = null;
		try {
			// HTTPクライアント生成
			httpClient = new DefaultHttpClient();

			// クライアントのパラメータ設定
			HttpParams params = httpClient.getParams();
			// Both timeouts come from the app settings; a timeout surfaces as an IOException,
			// which is caught below.
			HttpConnectionParams.setConnectionTimeout(params, ApplicationUtil.getConnectionTimeout());
			HttpConnectionParams.setSoTimeout(params, ApplicationUtil.getReadTimeout());

			int redirectCount = 0;
			int maxRedirectCount = ApplicationUtil.getMaximumRedirectCount();
			String url = ApplicationUtil.getServiceUrl() + "preinstallArt.jsp";
			// Each pass sends one GET. The loop ends on a body, an error or the redirect limit;
			// otherwise it continues with the URL resolved from the Location header.
			for(;;) {
				// リクエストを生成
				URI uri = new URI(url);
				// Cookies are copied in before each request, so a cookie set by one redirect hop
				// through storeCookies is sent on the next hop.
				applyCookies(httpClient, uri);
				HttpGet request = new HttpGet(uri);
				// カスタムヘッダーを付与する
				request.setHeader( ApplicationUtil.getHttpRequestCustomHeaderName(), ApplicationUtil.getHttpRequestCustomHeaderValue());

				// 実際のアクセス
				HttpResponse response = httpClient.execute(request);
				if(response == null) {
					// 通常はあり得ない状態
					DebugLog.warn("PreinstallArtFetcher", "response is null!");
					this.errorMessage = "Can't get a response from the server.";
					break;
				}

				storeCookies(httpClient, uri, response);

				// ステータスを取得
				StatusLine status = response.getStatusLine();
				if(status == null) {
					// 通常はあり得ない状態
					DebugLog.warn("PreinstallArtFetcher", "status is null!");
					this.errorMessage = "Can't get the status from the server.";
					break;
				}

				int httpStatusCode = status.getStatusCode();
				// Every status up to 206 counts as success, 207 to 305 as a redirect, and 306 or
				// higher as an error. So a 304, for example, is handled as a redirect and needs a
				// Location header.
				if(httpStatusCode <= 206) {
					// 正常（ステータスコードが206以下）
					HttpEntity entity = response.getEntity();
					responseBody = EntityUtils.toByteArray(entity);
					break;
				}
				else if(httpStatusCode <= 305) {
					// リダイレクト
					redirectCount++;
					// With a limit of 3, the fourth redirect response stops the loop here, so at
					// most limit + 1 requests are sent.
					if(redirectCount > maxRedirectCount) {
						// リダイレクトが多すぎ
						DebugLog.warn("PreinstallArtFetcher", "Too many redirection:" + redirectCount);
						this.errorMessage = "Too many redirection.";
						break;
					}

					// リダイレクト先URLをLocationヘッダーから取得
					Header locationHeader = response.getFirstHeader("Location");
					if(locationHeader == null) {
						// 対象URLをサーバーが返してこない
						DebugLog.warn("PreinstallArtFetcher", "Redirect location is null.");
						this.errorMessage = "Can't get the target of the redirection from the server.";
						break;
					}

					// 次回のリダイレクト先
					// 相対パスで返ってくる場合があるので、完全なURLに修正する
					URL oldUrl = new URL(url);
					// Resolving against the previous URL turns a relative Location such as
					// "/next.jsp" into an absolute URL on the same host.
					URL newUrl = new URL(oldUrl, locationHeader.getValue());
					url = newUrl.toExternalForm();
				}
				else {
					// エラー（ステータスコードが306以上）
					this.errorMessage = httpStatusCode + " " + status.getReasonPhrase();
					DebugLog.error("PreinstallArtFetcher", "Errror:" + errorMessage);
					break;
				}
			}
		}
		catch(URISyntaxException e) {
			// Each failure kind is logged and stored in errorMessage with its own prefix;
			// responseBody stays null, which fetch treats as failure.
			DebugLog.error("PreinstallArtFetcher", "An exception occurred.", e);
			this.errorMessage = ApplicationUtil.createExceptionErrorMessage("Parameter is invalid. ", e);
		}
		catch(ClientProtocolException e) {
			DebugLog.error("PreinstallArtFetcher", "An exception occurred.", e);
			this.errorMessage = ApplicationUtil.createExceptionErrorMessage("HTTP error: ", e);
		}
		catch(IOException e) {
			DebugLog.error("PreinstallArtFetcher", "An exception occurred.", e);
			this.errorMessage = ApplicationUtil.createExceptionErrorMessage("I/O error: ", e);
		}
		catch(AssertionError e) {
			// AssertionError is an Error, not an Exception, so it would otherwise escape every
			// catch above.
			DebugLog.error("PreinstallArtFetcher", "ErrorNoException occurred.", e);
			this.errorMessage = ApplicationUtil.createExceptionErrorMessage("Socket error:", e);
		}
		finally {
			// コネクションを閉じる
			if(httpClient != null) {
				// Shutting down the connection manager releases connections on every path,
				// including early breaks and caught failures.
				httpClient.getConnectionManager().shutdown();
			}
		}

		return responseBody;
	}

	/**
	 * WebkitCookieManager のCookieをApacheHTTPClient側に設定します。
	 * @param httpClient HTTPクライアント
	 * @param uri 対象のURI
	 */
	private void applyCookies(DefaultHttpClient httpClient, URI uri) {
		// uriに対応付けられたcookieを取得
		String cookieString = CookieManager.getInstance().getCookie(uri.toString());
		// When there are no cookies for this URL, nothing is copied and the client's store is left
		// as it is.
		if(cookieString == null || cookieString.length() <= 0) {
			return;
		}

		CookieStore cookieStore = httpClient.getCookieStore();
		if(cookieStore == null) {
			cookieStore = new BasicCookieStore();
			httpClient.setCookieStore(cookieStore);
		}

		int pos = 0;
		int length = cookieString.length();
		// Splits the string on semicolons. For "a=1; b=2" the pairs are "a=1" and " b=2"; the name
		// is trimmed but the value is kept as it is, so b gets "2".
		while(pos < length) {
			int posSemicolon = cookieString.indexOf(';', pos);
			if(posSemicolon == -1) {
				// The last pair has no trailing semicolon, so it runs to the end of the string.
				posSemicolon = length;
			}

			String pair = cookieString.substring(pos, posSemicolon);
			if(pair.length() > 0) {
				int posEqual = pair.indexOf('=');
				// Pairs without '=' and pairs with an empty name are skipped.
				if(posEqual != -1) {
					String name = pair.substring(0, posEqual).trim();
					String value = pair.substring(posEqual + 1);

					if(name.length() > 0) {
						// httpClientにCookieをストアに追加する
						BasicClientCookie cookie = new BasicClientCookie(name, value);
						// Each cookie is scoped to the request host and the root path, because the
						// cookie manager's string carries only names and values.
						cookie.setDomain(uri.getHost());
						cookie.setPath("/");
						cookieStore.addCookie(cookie);
					}
				}
			}

			// Moves past the semicolon; after the last pair, pos exceeds length and the loop ends.
			pos = posSemicolon + 1;
		}
	}

	/**
	 * レスポンスヘッダーからCookieを取得し、WebkitCookieManager側に設定します。
	 * @param httpClient HTTPクライアント
	 * @param uri 対象のURI
	 * @param response HTTPレスポンス
	 */
	private void storeCookies(DefaultHttpClient httpClient, URI uri, HttpResponse response) {
		// Copies every Set-Cookie and Set-Cookie2 header value unchanged into the WebView cookie
		// manager under the request URL, where the next applyCookies call will read it.
		CookieManager cookieManager = CookieManager.getInstance();

		// レスポンスヘッダーのCookieを取得
		Header[] setCookieHeaders = response.getHeaders("Set-Cookie");
		if(setCookieHeaders != null && setCookieHeaders.length > 0) {
			for(Header header : setCookieHeaders) {
				cookieManager.setCookie(uri.toString(), header.getValue());
			}
		}

		// Set-Cookie2ヘッダーも調べる
		Header[] setCookie2Headers = response.getHeaders("Set-Cookie2");
		if(setCookie2Headers != null && setCookie2Headers.length > 0) {
			for(Header header : setCookie2Headers) {
				cookieManager.setCookie(uri.toString(), header.getValue());
			}
		}
	}

	/**
	 * レスポンスボディとして取得されたXMLデータをパースします。
	 * @param responseBody レスポンスのボディとして取得されたXMLデータ
	 * @return パースに成功したらtrue
	 */
	private boolean parseXml(byte[] responseBody) {

		boolean success = true;

		// The loop runs once and exists so that each failure can break out to the single return.
		for(;;) {
			if(responseBody == null || responseBody.length <= 0) {
				this.errorMessage = "Xml data is empty.";
				success = false;
				break;
			}

			// A fresh list is created before parsing, so after a parse error it may still hold the
			// URLs read before the error.
			this.downloadUrls = new ArrayList<String>();

			ByteArrayInputStream input = null;
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);

				XmlPullParser parser = factory.newPullParser();
				input = new ByteArrayInputStream(responseBody);
				// The bytes are decoded with the service's configured character set.
				parser.setInput(input, ApplicationUtil.getServiceCharacterSet());

				// After setInput the parser stands on START_DOCUMENT, so handleDocumentStart
				// creates the buffer and stack before any tag or text handler uses them.
				int eventType = parser.getEventType();
				while(eventType != XmlPullParser.END_DOCUMENT) {
					switch(eventType) {
					case XmlPullParser.START_DOCUMENT:
						handleDocumentStart(parser);
						break;

					case XmlPullParser.START_TAG:
						handleStartTag(parser);
						break;

					case XmlPullParser.TEXT:
						handleText(parser);
						break;

					case XmlPullParser.END_TAG:
						handleEndTag(parser);
						break;

					case XmlPullParser.END_DOCUMENT:
						handleDocumentEnd(parser);
						break;
					}

					eventType = parser.next();
				}
			}
			catch(XmlPullParserException e) {
				// Structure violations thrown by the tag handlers also end up here as
				// XmlPullParserException.
				DebugLog.error("PreinstallArtFetcher", "Parsing xml failed.", e);
				this.errorMessage = ApplicationUtil.createExceptionErrorMessage("XML error:", e);
				success = false;
				break;
			}
			catch(IOException e) {
				DebugLog.error("PreinstallArtFetcher", "Parsing xml failed.", e);
				this.errorMessage = ApplicationUtil.createExceptionErrorMessage("I/O error:", e);
				success = false;
				break;
			}
			finally {
				if(input != null) {
					try {
						input.close();
					}
					catch(IOException e) {
						// ログだけ出す
						DebugLog.warn("PreinstallArtFetcher", "ByteArrayInputStream#close() failed.");
					}
				}
			}

			break;
		}

		return success;
	}

	/**
	 * XMLドキュメントの開始でコールされます（パース開始）。
	 * @param parser パーサー
	 */
	private void handleDocumentStart(XmlPullParser parser) {
		// Both are recreated for each document, so no text or open tags carry over from an earlier
		// fetch.
		this.textBuffer = new StringBuffer();
		this.tagStack = new Stack<String>();
	}

	/**
	 * XMLの各要素を開始する時にコールされます。
	 * @param parser パーサー
	 * @throws XmlPullParserException パースエラーが起きた
	 */
	private void handleStartTag(XmlPullParser parser) throws XmlPullParserException {
		// Because the factory is namespace aware, this is the element's local name.
		String name = parser.getName();
		if(name == null || name.length() <= 0) {
			throw new XmlPullParserException("tag is null or empty: " + describeTagPath());
		}

		// These checks enforce the shapes response > downloadURL, response > error > code and
		// response > error > message; the stack holds the names of the open elements.
		if("response".equals(name) == true) {
			// ROOT要素
			if(this.tagStack.isEmpty() == false) {
				throw new XmlPullParserException("Element " + name + " can't exist at this level: " + describeTagPath());
			}
		}
		else if("downloadURL".equals(name) == true) {
			// 応答のダウンロードURL要素
			if("response".equals(this.tagStack.lastElement()) == false) {
				throw new XmlPullParserException("Element " + name + " can't exist at this level: " + describeTagPath());
			}

			// テキスト値を取得するので、バッファを初期化
			this.textBuffer.setLength(0);
		}
		else if("error".equals(name) == true) {
            // エラー要素
			if("response".equals(this.tagStack.lastElement()) == false) {
				throw new XmlPullParserException("Element " + name + " can't exist at this level: " + describeTagPath());
			}
		}
		else if("code".equals(name) == true) {
            // エラーコード要素
			if("error".equals(this.tagStack.lastElement()) == false) {
				throw new XmlPullParserException("Element " + name + " can't exist at this level: " + describeTagPath());
			}

			// テキスト値を取得するので、バッファを初期化
			this.textBuffer.setLength(0);
		}
		else if("message".equals(name) == true) {
            // エラーメッセージ要素
			if("error".equals(this.tagStack.lastElement()) == false) {
				throw new XmlPullParserException("Element " + name + " can't exist at this level: " + describeTagPath());
			}

			// テキスト値を取得するので、バッファを初期化
			this.textBuffer.setLength(0);
		}
		else {
			// Unknown elements are accepted at any level and only logged.
			DebugLog.warn("PreinstallArtFetcher", "Unknown element[" + name + "] was detected.");
		}

		// Every start tag is pushed, including unknown ones, so the matching end tag finds its own
		// name on top and pops it.
		this.tagStack.push(name);
	}

	/**
	 * 各タグ要素の内部の文字列要素を取得した時にコールされます。
	 * @param parser パーサー
	 */
	private void handleText(XmlPullParser parser) {
		// Text is appended for every element, including whitespace between tags. The three value
		// elements clear the buffer at their start tag, so each end tag reads only its own text,
		// without trimming.
		String text = parser.getText();
		if(text != null && text.length() > 0) {
			this.textBuffer.append(text);
		}
	}

	/**
	 * XMLの各要素を終了する時にコールされます。
	 * @param parser パーサー
	 * @throws XmlPullParserException パースエラーが起きた
	 */
	private void handleEndTag(XmlPullParser parser) throws XmlPullParserException {
		String name = parser.getName();
		if(name == null || name.length() <= 0) {
			throw new XmlPullParserException("tag is null or empty: " + describeTagPath());
		}

		// 閉じタグが開きタグと一致しているかを確認
		if(name.equals(this.tagStack.lastElement()) == false) {
			throw new XmlPullParserException("tag is inconsistent tag:" + name + " level:" + describeTagPath());
		}

		if("response".equals(name) == true) {
		}
		else if("downloadURL".equals(name) == true) {
			// イラストのダウンロードURL
			this.downloadUrls.add(textBuffer.toString());
			textBuffer.setLength(0);
		}
		else if("error".equals(name) == true) {
            // エラー要素
		}
		else if("code".equals(name) == true) {
            // エラーコード
			try {
				// A code of "12" sets resultCode to 12. Text that is not a plain integer,
				// including text with spaces around it, leaves the previous value, which is 0
				// after fetch resets it.
				resultCode = Integer.parseInt(textBuffer.toString());
			}
			catch(NumberFormatException e) {
				DebugLog.warn("PreinstallArtFetcher", "Couldn't parse the value to integer: " + textBuffer.toString());
			}
			textBuffer.setLength(0);
		}
		else if("message".equals(name) == true) {
            //  エラーメッセージ
			errorMessage = textBuffer.toString();
			textBuffer.setLength(0);
		}

		this.tagStack.pop();
	}

	/**
	 * XMLドキュメントの終了でコールされます。
	 * インスタンス変数をクリーンアップします。
	 * @param parser パーサー
	 */
	private void handleDocumentEnd(XmlPullParser parser) {
		this.textBuffer = null;
		this.tagStack = null;
	}

	/**
	 * 現在のタグの位置を取り出して、文字列に整形して返します。
	 * @return 現在のタグの位置の文字列
	 */
	private String describeTagPath() {
		String description;
		// Used only in exception messages; a missing stack gives an empty string.
		if(this.tagStack == null) {
			description = "";
		}
		else if(this.tagStack.isEmpty() == true) {
			description = "ROOT level";
		}
		else {
			// Lists the open elements from the root outward, for example "response > error >
			// code".
			StringBuffer buffer = new StringBuffer();
			for(int i = 0; i < tagStack.size(); i++) {
				if(i > 0) {
					buffer.append(" > ");
				}
				buffer.append(tagStack.get(i));
			}
			description = buffer.toString();
		}

		return description;
	}

}
