/*
 * Checks the server-side public status of each given artwork on an AsyncTask worker thread and
 * saves the outcome into the artwork's vector file. For each ArtInformation, checkArt reads the
 * meta information from the vector file through NativeInvoker and uses isCheckNeeded to decide
 * whether the stored upload state still needs polling. If it does, it requests
 * checkArtPublicStatus.jsp with the art URL, parses the Status= or Error= line of the reply and,
 * when one is recognised, writes the updated meta information back. Cookies are shared with the
 * WebView CookieManager before and after each request, and redirects are followed up to a
 * configured limit. Progress, outcome and cancellation are reported per artwork to the optional
 * listener, which is called from the worker thread.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.dump.VectorFileFixLogReporter;
import jp.ne.cytemex.ibispaintx.app.jni.ArtMetaInformation;
import jp.ne.cytemex.ibispaintx.app.jni.ArtVectorFileInformation;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.jni.NativeInvoker;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.StringUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

/**
 * Takes ArtInformation parameters and yields a String result, but per-artwork outcomes travel
 * through the listener rather than the result, since checkArts as written returns null on every
 * path.
 */
public class ArtPublicStatusChecker extends AsyncTask<ArtInformation, Void, String>
{
	private Context context;
	/**
	 * Optional receiver of per-artwork callbacks; every call site checks it for null, so a null
	 * listener only silences the reports.
	 */
	private ArtPublicStatusCheckListener listener;

	public ArtPublicStatusChecker(Context context, ArtPublicStatusCheckListener listener)
	{
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute()
	{
	}

	@Override
	protected String doInBackground(ArtInformation ...params)
	{
		return checkArts(params);
	}

	/**
	 * Hook for subclasses, called on the UI thread from onPostExecute with whatever checkArts
	 * returned; the base version ignores it.
	 */
	protected void onCheckResult(String result)
	{
	}

	@Override
	protected void onPostExecute(String result)
	{
		onCheckResult(result);
	}

	/**
	 * Checks the artworks one after another in argument order and stops before the next one once
	 * the task is cancelled; an artwork already in progress handles cancellation through its own
	 * checks inside checkArt. Null or empty input returns at once without any listener call.
	 */
	protected String checkArts(ArtInformation ...artInformations)
	{
		if (artInformations == null || artInformations.length <= 0) {
			return null;
		}

		for (ArtInformation artInformation : artInformations) {
			if (isCancelled()) {
				break;
			}
			checkArt(artInformation);
		}
		return null;
	}

	/**
	 * Steps run in a fixed order: start callback, read meta information, decide whether a check is
	 * needed, fetch, parse, then write back only if parsing recognised a status. Cancellation is
	 * tested after each slow step so that a cancel never leads to writing the file, and failures
	 * inside the helpers are reported to the listener by those helpers, so this method only logs
	 * them.
	 */
	private void checkArt(ArtInformation artInformation)
	{
		if (artInformation == null) {
			return;
		}
		DebugLog.info("ArtPublicStatusChecker", "Check start:" + artInformation.getArtName());

		// Used only for the elapsed-time figures in the log lines.
		long startTime = System.currentTimeMillis();

		if (listener != null) {
			listener.onStartCheckArtPublicStatus(artInformation);
		}

		ArtMetaInformation artMetaInformation = readArtMetaInformation(artInformation);
		// A null result means the path was unavailable, the file could not be opened or read, or
		// it was damaged; readArtMetaInformation has already logged the reason and, except for the
		// unavailable path, told the listener.
		if (artMetaInformation == null) {
			DebugLog.error("ArtPublicStatusChecker", "Check end: Can't read the art meta information:" + artInformation.getArtName());
			return;
		}

		// When no check is needed, isCheckNeeded has already reported the stored state to the
		// listener, so nothing more is sent here.
		if (!isCheckNeeded(artInformation, artMetaInformation)) {
			DebugLog.info("ArtPublicStatusChecker", "Check end:" + artInformation.getArtName() + " time:" + (System.currentTimeMillis() - startTime) + "ms");
			return;
		}

		if (isCancelled()) {
			DebugLog.info("ArtPublicStatusChecker", "Check cancelled:" + artInformation.getArtName());
			if (listener != null) {
				listener.onCancelCheckArtPublicStatus(artInformation);
			}
			return;
		}

		// Null when the request failed, was cancelled, or ended without reading a body; failures
		// have already been reported inside fetchArtStatus.
		byte[] data = fetchArtStatus(artInformation, artMetaInformation);
		if (isCancelled()) {
			DebugLog.info("ArtPublicStatusChecker", "Check cancelled:" + artInformation.getArtName());
			if (listener != null) {
				listener.onCancelCheckArtPublicStatus(artInformation);
			}
			return;
		}

		if(data != null && data.length > 0) {
			// True as soon as a known status line is applied to artMetaInformation, even if the
			// value equals the stored one, so any recognised reply causes a write.
			boolean changed = parseStatusResponse(artInformation, artMetaInformation, data);
			if (changed) {
				writeArtMetaInformation(artInformation, artMetaInformation);
				if (listener != null) {
					listener.onSuccessCheckArtPublicStatus(artInformation, artMetaInformation.getArtUploadState(), artMetaInformation.getArtUploadError());
				}
			} else if (isCancelled()) {
				DebugLog.info("ArtPublicStatusChecker", "Check cancelled:" + artInformation.getArtName());
				if (listener != null) {
					listener.onCancelCheckArtPublicStatus(artInformation);
				}
				return;
			}
			DebugLog.info("ArtPublicStatusChecker", "Check end:" + artInformation.getArtName() + " time:" + (System.currentTimeMillis() - startTime) + "ms");
		} else{
			DebugLog.error("ArtPublicStatusChecker", "Check end: response data is empty:" + artInformation.getArtName() + " time:" + (System.currentTimeMillis() - startTime) + "ms");
		}
	}

	/**
	 * Opens the artwork's vector file by native index, reads its file information, refuses a
	 * damaged file unless it is marked fixed, then reads the meta information. Returns null on
	 * every failure, and the finally block closes the index whenever opening succeeded, including
	 * after an early return or exception.
	 */
	private ArtMetaInformation readArtMetaInformation(ArtInformation artInformation)
	{
		ArtMetaInformation result = null;

		String artFilePath = ApplicationUtil.getMyGalleryVectorFilePath(artInformation.getArtName());
		if (artFilePath == null) {
			DebugLog.error("ArtPublicStatusChecker", "Can't access to the storage.");
			return result;
		}

		NativeInvoker invoker = null;
		int paintVectorFileIndex = -1;
		try {
			invoker = NativeInvoker.getInvoker();

			paintVectorFileIndex = invoker.openPaintVectorFile(artFilePath, artInformation, false);
			// -1 is the open-failure value, and it is also what keeps the finally block from
			// closing a file that was never opened.
			if (paintVectorFileIndex == -1) {
				DebugLog.error("ArtPublicStatusChecker", "[readArtMetaInformation] Can't open the vector file:" + artFilePath);
				if (listener != null) {
					listener.onFailCheckArtPublicStatus(artInformation, "Can't open the vector file.");
				}
				return result;
			}

			ArtVectorFileInformation vectorFileInformation = invoker.readPaintVectorFileInformation(paintVectorFileIndex);
			if (vectorFileInformation == null) {
				DebugLog.error("ArtPublicStatusChecker", "[readArtMetaInformation] Can't read the information of the vector file:" + artFilePath);
				if (listener != null) {
					listener.onFailCheckArtPublicStatus(artInformation, "Can't read the information of the vector file.");
				}
				return result;
			}

			// 読み込もうとしたファイルが破損している場合は読み込みに失敗
			if (vectorFileInformation.isDamaged() && !vectorFileInformation.isFixed()) {
				DebugLog.error("ArtPublicStatusChecker", "[readArtMetaInformation] The vector file is damaged:" + artFilePath);
				if (listener != null) {
					listener.onFailCheckArtPublicStatus(artInformation, StringResource.getInstance().getText("VectorPlayer_Error_File_Damaged"));
				}
				return result;
			}

			result = invoker.readArtMetaInformationFromPaintVectorFile(paintVectorFileIndex);
		}
		catch (IOException ex) {
			DebugLog.error("ArtPublicStatusChecker", "An I/O error occurred.", ex);
			if (listener != null) {
				listener.onFailCheckArtPublicStatus(artInformation, ApplicationUtil.createExceptionErrorMessage("I/O error: ", ex));
			}
		}
		catch (NativeException ex) {
			DebugLog.error("ArtPublicStatusChecker", "A native exception occurred.", ex);
			if (listener != null) {
				listener.onFailCheckArtPublicStatus(artInformation, ApplicationUtil.getErrorMessageFromNativeException(ex));
			}

			// ログの送信
			if(ex.getDetailMessage() != null && ex.getDetailMessage().length() > 0) {
				// Only non-empty detail messages are passed to the log reporter.
				VectorFileFixLogReporter.getInstance().report(10, ex.getDetailMessage());
			}
		}
		finally {
			if (invoker != null && paintVectorFileIndex != -1) {
				try {
					invoker.closePaintVectorFile(paintVectorFileIndex);
				} catch (NativeException ex) {
					DebugLog.info("ArtPublicStatusChecker", "closePaintVectorFile() failed.", ex);
				}
			}
		}
		return result;
	}

	/**
	 * Uses the same open/close pattern as readArtMetaInformation but writes instead. A missing
	 * path or read-only storage is only logged, and the caller gets no return value either way.
	 */
	private void writeArtMetaInformation(ArtInformation artInformation, ArtMetaInformation artMetaInformation)
	{
		String artFilePath = ApplicationUtil.getMyGalleryVectorFilePath(artInformation.getArtName());
		if (artFilePath == null) {
			DebugLog.error("ArtPublicStatusChecker", "Can't access to the storage.");
		} else if (!ApplicationUtil.isStorageWritable()) {
			DebugLog.error("ArtPublicStatusChecker", "Can't write to the storage.");
		} else {
			NativeInvoker invoker = null;
			int paintVectorFileIndex = -1;
			try {
				invoker = NativeInvoker.getInvoker();

				paintVectorFileIndex = invoker.openPaintVectorFile(artFilePath, artInformation, false);
				if (paintVectorFileIndex == -1) {
					DebugLog.error("ArtPublicStatusChecker", "[writeArtMetaInformation] Can't open the vector file:" + artFilePath);
					if (listener != null) {
						listener.onFailCheckArtPublicStatus(artInformation, "Can't open the vector file.");
					}
					return;
				}

				invoker.writeArtMetaInformationToPaintVectorFile(paintVectorFileIndex, artMetaInformation);
			}
			catch (IOException ex) {
				DebugLog.error("ArtPublicStatusChecker", "An I/O error occurred.", ex);
				if (listener != null) {
					listener.onFailCheckArtPublicStatus(artInformation, ApplicationUtil.createExceptionErrorMessage("I/O error: ", ex));
				}
			}
			catch (NativeException ex) {
				DebugLog.error("ArtPublicStatusChecker", "A native exception occurred.", ex);
				if (listener != null) {
					listener.onFailCheckArtPublicStatus(artInformation, ApplicationUtil.getErrorMessageFromNativeException(ex));
				}

				// ログの送信
				if(ex.getDetailMessage() != null && ex.getDetailMessage().length() > 0) {
					VectorFileFixLogReporter.getInstance().report(10, ex.getDetailMessage());
				}
			}
			finally {
				if (invoker != null && paintVectorFileIndex != -1) {
					try {
						invoker.closePaintVectorFile(paintVectorFileIndex);
					} catch (NativeException ex) {
						DebugLog.info("ArtPublicStatusChecker", "closePaintVectorFile() failed.", ex);
					}
				}
			}
		}
	}

	/**
	 * Returns true only when the stored state still needs polling. With meta information present,
	 * each false outcome sends onSuccessCheckArtPublicStatus with the stored state when a listener
	 * is set, so the listener hears about the artwork even without a request.
	 */
	private boolean isCheckNeeded(ArtInformation artInformation, ArtMetaInformation artMetaInformation)
	{
		if (artMetaInformation == null) {
			return false;
		}
		final String artUrl = artMetaInformation.getArtUrl();
		final int artUploadState = artMetaInformation.getArtUploadState();
		// With no art URL there is nothing to query, so state 0 with no error is reported. This is
		// also the state left after an Error= reply, because parseStatusResponse clears the art
		// URL then.
		if (artUrl.length() <= 0) {
			DebugLog.info("ArtPublicStatusChecker", "ArtUrl is empty. Check is not needed.");
			if (listener != null) {
				listener.onSuccessCheckArtPublicStatus(artInformation, 0, null);
			}
		} else if ((artUploadState == 0 && artMetaInformation.getMovieUrl().length() <= 0) || (artUploadState == 3 || artUploadState == 4)) {
			DebugLog.info("ArtPublicStatusChecker", "MovieUrl is empty or Uploading is complete or error. Check is not needed.");
			if (listener != null) {
				listener.onSuccessCheckArtPublicStatus(artInformation, artUploadState, artMetaInformation.getArtUploadError());
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Issues GET requests to the service, following redirects, and returns the body of the first
	 * response whose status code is at most 206. Returns null on cancellation, on any reported
	 * failure, or for a null artInformation; once the client is created, its connection manager is
	 * shut down in finally.
	 */
	private byte[] fetchArtStatus(ArtInformation artInformation, ArtMetaInformation artMetaInformation)
	{
		byte[] result = null;
		if (artInformation == null) {
			return result;
		}

		DefaultHttpClient httpClient = null;
		try {
			String url = null;
			URI uri = null;
			HttpResponse response;
			StatusLine statusLine;
			HttpGet getRequest;
			int redirectCount = 0;
			final int maximumRedirectCount = ApplicationUtil.getMaximumRedirectCount();

			httpClient = createHttpClient();
			url = ApplicationUtil.getServiceUrl() + "checkArtPublicStatus.jsp";
			// Each pass builds the request from the current url, so a redirect target also gets
			// the artURL query appended and the cookies for its host applied.
			for (;;) {
				if (isCancelled()) {
					break;
				}
				uri = buildStatusUrl(url, artMetaInformation.getArtUrl());

				applyCookies(httpClient, uri);

				// GETリクエストを発行します。
				getRequest = new HttpGet(uri);
				getRequest.setHeader(ApplicationUtil.getHttpRequestCustomHeaderName(), ApplicationUtil.getHttpRequestCustomHeaderValue());
				response = httpClient.execute(getRequest);

				if (response == null) {
					DebugLog.warn("ArtPublicStatusChecker", "response is null!");
					if (listener != null) {
						listener.onFailCheckArtPublicStatus(artInformation, "Can't get a response from the server.");
					}
					break;
				}

				// Cookies from the response are saved before the status is inspected, so cookies
				// set on a redirect reply are available when applyCookies runs on the next pass.
				storeCookies(httpClient, uri, response);

				statusLine = response.getStatusLine();
				if (statusLine == null) {
					DebugLog.warn("ArtPublicStatusChecker", "status is null!");
					if (listener != null) {
						listener.onFailCheckArtPublicStatus(artInformation, "Can't get the status from the server.");
					}
					break;
				}

				int statusCode = statusLine.getStatusCode();
				// Codes up to 206 count as success, and the entity is read fully into memory.
				if (statusCode <= HttpStatus.SC_PARTIAL_CONTENT) {
					result = EntityUtils.toByteArray(response.getEntity());
					break;
				}
				// Codes above 206 and up to 305 are handled as redirects. If the limit is 3, the
				// fourth redirect response raises redirectCount to 4 and fails with "Too many
				// redirection."
				if (statusCode <= HttpStatus.SC_USE_PROXY) {
					if (++redirectCount <= maximumRedirectCount) {
						Header locationHeader = response.getFirstHeader("Location");
						if (locationHeader == null) {
							DebugLog.warn("ArtPublicStatusChecker", "Redirect location is null.");
							if (listener != null) {
								listener.onFailCheckArtPublicStatus(artInformation, "Can't get the target of the redirection from the server.");
							}
							break;
						}
						// Resolves the Location value against the current url, so a relative value
						// such as /next.jsp keeps the current scheme and host.
						url = new URL(new URL(url), locationHeader.getValue()).toExternalForm();
					} else {
						DebugLog.warn("ArtPublicStatusChecker", "Too many redirection:" + redirectCount);
						if (listener != null) {
							listener.onFailCheckArtPublicStatus(artInformation, "Too many redirection.");
						}
						break;
					}
				} else {
					// Any other code is reported as the code followed by the reason phrase, for
					// example "404 Not Found".
					StringBuffer errorMessage = new StringBuffer();
					errorMessage.append(statusLine.getStatusCode()).append(" ");
					errorMessage.append(statusLine.getReasonPhrase());
					DebugLog.error("ArtPublicStatusChecker", "Errror:" + errorMessage.toString());
					if (listener != null) {
						listener.onFailCheckArtPublicStatus(artInformation, errorMessage.toString());
					}
					break;
				}
			}
		}
		catch (URISyntaxException ex) {
			DebugLog.error("ArtPublicStatusChecker", "An exception occurred.", ex);
			if (listener != null) {
				listener.onFailCheckArtPublicStatus(artInformation, ApplicationUtil.createExceptionErrorMessage("Parameter is invalid. ", ex));
			}
		}
		catch (ClientProtocolException ex) {
			DebugLog.error("ArtPublicStatusChecker", "An exception occurred.", ex);
			if (listener != null) {
				listener.onFailCheckArtPublicStatus(artInformation, ApplicationUtil.createExceptionErrorMessage("HTTP error: ", ex));
			}
		}
		catch (IOException ex) {
			DebugLog.error("ArtPublicStatusChecker", "An exception occurred.", ex);
			if (listener != null) {
				listener.onFailCheckArtPublicStatus(artInformation, ApplicationUtil.createExceptionErrorMessage("I/O error: ", ex));
			}
		}
		catch (AssertionError ex) {
			DebugLog.error("ArtPublicStatusChecker", "ErrorNoException occurred.", ex);
			if (listener != null) {
				listener.onFailCheckArtPublicStatus(artInformation, ApplicationUtil.createExceptionErrorMessage("Socket error:", ex));
			}
		}
		finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return result;
	}

	/**
	 * Connection and read timeouts come from ApplicationUtil and are set on the client's
	 * parameters before any request is made.
	 */
	private DefaultHttpClient createHttpClient()
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, ApplicationUtil.getConnectionTimeout());
		HttpConnectionParams.setSoTimeout(httpParams, ApplicationUtil.getReadTimeout());
		return httpClient;
	}

	/**
	 * Produces url + "?" + encoded "artURL" + "=" + encoded art URL, both encoded with the service
	 * character set. A malformed result throws URISyntaxException, which fetchArtStatus reports as
	 * an invalid parameter.
	 */
	private URI buildStatusUrl(String url, String artUrl) throws URISyntaxException
	{
		StringBuffer uriBuffer = new StringBuffer();
		final String characterSet = ApplicationUtil.getServiceCharacterSet();
		uriBuffer.append(url);

		uriBuffer.append("?").append(StringUtil.encodeUrl("artURL", characterSet)).append("=").append(StringUtil.encodeUrl(artUrl, characterSet));

		return new URI(uriBuffer.toString());
	}

	/**
	 * Copies the WebView CookieManager's cookies for this URI into the HTTP client's cookie store,
	 * creating a BasicCookieStore if the client has none. An absent or empty cookie string leaves
	 * the store untouched.
	 */
	private void applyCookies(DefaultHttpClient httpClient, URI uri)
	{
		CookieManager cookieManager = CookieManager.getInstance();
		String cookieString = cookieManager.getCookie(uri.toString());
		if(cookieString == null || cookieString.length() <= 0) {
			return;
		}

		CookieStore cookieStore = httpClient.getCookieStore();
		if (cookieStore == null) {
			cookieStore = new BasicCookieStore();
			httpClient.setCookieStore(cookieStore);
		}

		// Splits the "name=value; name2=value2" string on ';' and each entry on its first '='. For
		// "a=1; b=x=y" this adds cookie a with value 1 and cookie b with value "x=y". Names are
		// trimmed but values are kept as they are, and entries without '=' or with an empty name
		// are skipped.
		int entryLimit = cookieString.length();
		int offset = 0;
		while (offset < entryLimit) {
			int endIndex = cookieString.indexOf(';', offset);
			if (endIndex == -1) {
				endIndex = entryLimit;
			}

			String entry = cookieString.substring(offset, endIndex);
			if (entry.length() > 0) {
				int separatorIndex = entry.indexOf('=');
				if (separatorIndex != -1) {
					String cookieName = entry.substring(0, separatorIndex).trim();
					++separatorIndex;
					String cookieValue = entry.substring(separatorIndex);

					if (cookieName.length() > 0) {
						BasicClientCookie clientCookie = new BasicClientCookie(cookieName, cookieValue);
						// The cookie string carries no domain or path, so each cookie is scoped to
						// the request host and the root path, which lets the client send it on
						// this request.
						clientCookie.setDomain(uri.getHost());
						clientCookie.setPath("/");
						cookieStore.addCookie(clientCookie);
					}
				}
			}
			offset = endIndex + 1;
		}
	}

	/**
	 * Writes every Set-Cookie and Set-Cookie2 header value back into the WebView CookieManager
	 * under the request URI, so cookies stay shared between this client and the app's web views.
	 */
	private void storeCookies(DefaultHttpClient httpClient, URI uri, HttpResponse response)
	{
		CookieManager cookieManager = CookieManager.getInstance();
		Header[] headers = null;

		headers = response.getHeaders("Set-Cookie");
		if (headers != null && headers.length > 0) {
			for (Header header : headers) {
				cookieManager.setCookie(uri.toString(), header.getValue());
			}
		}
		headers = response.getHeaders("Set-Cookie2");
		if (headers != null && headers.length > 0) {
			for (Header header : headers) {
				cookieManager.setCookie(uri.toString(), header.getValue());
			}
		}
	}

	/**
	 * Decodes the body with the service character set and scans its lines in order. The first line
	 * that matches a known status sets the upload state and stops the scan, while unknown lines
	 * are only logged. Returns false with a failure callback when nothing matches, but returns
	 * false silently when cancelled.
	 */
	private boolean parseStatusResponse(ArtInformation artInformation, ArtMetaInformation artMetaInformation, byte[] data)
	{
		boolean result = false;

		if (data == null || data.length <= 0) {
			return result;
		}

		final String characterSet = ApplicationUtil.getServiceCharacterSet();
		String responseString = null;

		try {
			responseString = new String(data, characterSet);
		} catch (UnsupportedEncodingException ex) {
			DebugLog.error("ArtPublicStatusChecker", "An exception occurred.", ex);
			if (listener != null) {
				listener.onFailCheckArtPublicStatus(artInformation, ApplicationUtil.createExceptionErrorMessage("Response data is invalid: ", ex));
			}
			return result;
		}

		DebugLog.debug("ArtPublicStatusChecker", "Response:[" + responseString + "]");

		if (responseString == null || responseString.length() <= 0) {
			DebugLog.error("ArtPublicStatusChecker", "Response is empty.");
			if (listener != null) {
				listener.onFailCheckArtPublicStatus(artInformation, "Response is empty.");
			}
			return result;
		}

		if (isCancelled()) {
			return result;
		}

		final String statusPreviousLine = "Status=Previous";
		final String statusProcessingLine = "Status=Processing";
		final String statusFinishLine = "Status=Finish";
		final String statusCompleteLine = "Status=Complete";
		final String errorPrefix = "Error=";

		String token = null;
		String[] tokens = StringUtil.splitLine(responseString);
		if (tokens == null || tokens.length <= 0) {
			if (listener != null) {
				listener.onFailCheckArtPublicStatus(artInformation, "Response is empty.");
			}
			return result;
		}

		for (String entry : tokens) {
			if (isCancelled()) {
				return result;
			}

			// Trimming lets lines with surrounding spaces or a trailing carriage return still
			// match.
			token = entry.trim();
			if (token.equals(statusPreviousLine)) {
				DebugLog.debug("ArtPublicStatusChecker", "Set:ART_UPLOAD_STATE_BEFORE_UPLOAD");
				artMetaInformation.setArtUploadState(0);
				result = true;
				break;
			} else if (token.equals(statusProcessingLine)) {
				DebugLog.debug("ArtPublicStatusChecker", "Set:ART_UPLOAD_STATE_AFTER_UPLOAD_YOUTUBE_PROCESS");
				artMetaInformation.setArtUploadState(1);
				result = true;
				break;
			} else if (token.equals(statusFinishLine)) {
				DebugLog.debug("ArtPublicStatusChecker", "Set:ART_UPLOAD_STATE_YOUTUBE_EXHIBITION");
				artMetaInformation.setArtUploadState(2);
				result = true;
				break;
			} else if (token.equals(statusCompleteLine)) {
				DebugLog.debug("ArtPublicStatusChecker", "Set:ART_UPLOAD_STATE_COMPLETE");
				artMetaInformation.setArtUploadState(3);
				result = true;
				break;
			} else if (token.startsWith(errorPrefix)) {
				final String errorString = token.substring(errorPrefix.length());
				DebugLog.debug("ArtPublicStatusChecker", "Set:ART_UPLOAD_STATE_YOUTUBE_ERROR Error:" + errorString);
				artMetaInformation.setArtUploadState(4);
				artMetaInformation.setArtUploadError(errorString);
				artMetaInformation.setArtUrl("");
				result = true;
				break;
			} else {
				DebugLog.warn("ArtPublicStatusChecker", "Unknown response: " + token);
			}
		}

		if (!result) {
			DebugLog.error("ArtPublicStatusChecker", "Response is invalid.");
			if (listener != null) {
				listener.onFailCheckArtPublicStatus(artInformation, "Response is invalid.");
			}
		}
		return result;
	}
}
