/*
 * Fetches an art ranking from the service over HTTP and turns the returned XML into a list of
 * RankingArt objects, plus the ranking period, ad ratios and reward settings. fetch clears every
 * result field, then requestData sends GET requests, following redirects and syncing cookies with
 * the Android CookieManager, and parseXml drives a pull parser whose events feed handleStartTag,
 * handleText and handleEndTag. Those handlers share per-parse state: a stack of open element names
 * that enforces where each element may appear, a buffer collecting element text, and the art
 * currently being filled. Callers read results through the getters after fetch returns, and all of
 * this state lives in instance fields, so fetches on one instance share it.
 */
package jp.ne.cytemex.ibispaintx.app.title.ranking;

import android.webkit.CookieManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import jp.ne.cytemex.ibispaintx.app.reward.RewardMode;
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds both the results of the last fetch and the temporary state of the parse in progress.
 */
public class RankingFetcher
{
	/**
	 * Set from the <mode> element; stays null if the response has none or the fetch fails before
	 * parsing.
	 */
	private RankingPeriod period = null;
	/**
	 * Created anew by parseXml for each non-empty response, so it is null after a transport
	 * failure or an empty body.
	 */
	private List<RankingArt> arts = null;

	/**
	 * Raw text of the <device> element, stored as received, empty text included.
	 */
	private String device = null;
	/**
	 * Raw text of <adRatio>; none of the ad ratio strings is converted or range-checked here.
	 */
	private String adRatio = null;
	private String adRatioNormal = null;
	private String adRatioCanvas = null;
	/**
	 * Mapped from an integer ordinal in <rewardMode>; stays null when the text is not a number or
	 * is out of range.
	 */
	private RewardMode rewardMode = null;
	/**
	 * Raw text of <rewardPriority>, empty text included.
	 */
	private String rewardPriority = null;

	/**
	 * Parsed from <code> inside <error>; keeps its previous value, 0 after the reset in fetch,
	 * when the text is not an integer.
	 */
	private int code = 0;
	/**
	 * Set by transport failures, parse failures, or the server's own <message> element, which does
	 * not make parseXml return false, so this may be non-null even when fetch returns true.
	 */
	private String errorMessage = null;

	// Parameters while parsing:
	private RankingArt currentArt = null;
	/**
	 * Collects TEXT events between a value element's start and end tags; value elements clear it
	 * at both ends.
	 */
	private StringBuffer textBuffer = null;
	/**
	 * Names of the currently open elements, root at the bottom; handlers check the top to validate
	 * nesting, and getTagPath prints it for error messages.
	 */
	private Stack<String> tagStack = null;

	/**
	 * Runs one request and parse synchronously. Every result field is reset first, so a failed
	 * call never leaves values from an earlier call visible through the getters. size is sent as a
	 * query parameter and also used as the initial capacity of the art list.
	 */
	public boolean fetch(RankingPeriod mode, int size, String locale, String device)
	{
		this.period = null;
		this.arts = null;

		this.device = null;
		this.adRatio = null;
		this.adRatioNormal = null;
		this.adRatioCanvas = null;
		this.rewardMode = null;
		this.rewardPriority = null;

		this.code = 0;
		this.errorMessage = null;

		byte[] data = requestData(mode, size, locale, device);
		// data is non-null only when the request loop took its success branch, and errorMessage
		// was just reset to null, so either check signals a failed request.
		if(data == null || this.errorMessage != null)
		{
			return false;
		}

		// On this path the result depends only on parsing; a server <message> can still set
		// errorMessage while this returns true.
		return parseXml(data, size);
	}

	public RankingPeriod getPeriod()
	{
		return this.period;
	}

	public List<RankingArt> getArts()
	{
		return this.arts;
	}

	public String getErrorMessage()
	{
		return this.errorMessage;
	}

	public String getAdRatio()
	{
		return this.adRatio;
	}

	public String getAdRatioNormal()
	{
		return this.adRatioNormal;
	}

	public String getAdRatioCanvas()
	{
		return adRatioCanvas;
	}

	public RewardMode getRewardMode()
	{
		return this.rewardMode;
	}

	public String getRewardPriority()
	{
		return rewardPriority;
	}

	/**
	 * Sends the request and follows redirects by hand, returning the response body, or null with
	 * errorMessage describing why. Each loop iteration is one request; the loop ends by break on
	 * success or on an error, or by an exception.
	 */
	private byte[] requestData(RankingPeriod mode, int size, String locale, String device)
	{
		byte[] data = null;

		DefaultHttpClient httpClient = null;
        try
        {
            // Creates the client
        	httpClient = new DefaultHttpClient();

        	// Both timeouts come from ApplicationUtil and apply to every request in the redirect
        	// loop, since the same client is reused.
        	HttpParams httpParams = httpClient.getParams();
        	HttpConnectionParams.setConnectionTimeout(httpParams, ApplicationUtil.getConnectionTimeout());
        	HttpConnectionParams.setSoTimeout(httpParams, ApplicationUtil.getReadTimeout());

        	// Executes request.
        	String redirectUrl = ApplicationUtil.getServiceUrl() + "getArtRankingData.jsp";
        	int redirectCount = 0;
        	int maxRedirect = ApplicationUtil.getMaximumRedirectCount();
        	for(;;)
        	{
        		// The URL is rebuilt on each pass, so every redirect target gets the same query
        		// parameters appended that the first request had.
        		URI requestUri = buildUrl(redirectUrl, mode, size, locale, device);
        		// Cookies are reloaded for each URI because a redirect can change the host, and
        		// the cookie store is filled by host.
        		applyCookies(httpClient, requestUri);
	            HttpGet request = new HttpGet(requestUri);

	            // The custom header's name and value both come from ApplicationUtil and are sent
	            // on every request, redirects included.
	            request.setHeader(ApplicationUtil.getHttpRequestCustomHeaderName(), ApplicationUtil.getHttpRequestCustomHeaderValue());

	    		HttpResponse response = httpClient.execute(request);
	            if(response == null)
	            {
	    			// Client protocol error:
	    			DebugLog.warn("ArtRankingFetcher", "response is null!");
	    			this.errorMessage = "Can't get a response from the server.";
	            	break;
	            }
	            // Cookies are stored before the status is checked, so cookies set by redirect and
	            // error responses are kept too.
	            storeCookies(httpClient, requestUri, response);

	            StatusLine status = response.getStatusLine();
	            if(status == null)
	            {
	    			// Client protocol error:
	    			DebugLog.warn("ArtRankingFetcher", "status is null!");
	    			this.errorMessage = "Can't get the status from the server.";
	            	break;
	            }
	            int statusCode = status.getStatusCode();

		        // SC_PARTIAL_CONTENT is 206, so every status code up to 206 is read as a success
		        // and its body taken.
		        if(statusCode <= HttpStatus.SC_PARTIAL_CONTENT)
	            {
		        	// Success
		        	data = EntityUtils.toByteArray(response.getEntity());
		        	break;
	            }
	            else if(statusCode <= 305)
	            {
	            	// Redirect
	            	redirectCount++;
	    			// The count is raised before the check, so with a maximum of 3, the fourth
	    			// redirect response makes redirectCount 4 and fails.
	    			if(redirectCount > maxRedirect)
	    			{
	    				// Too many redirection:
	        			DebugLog.warn("ArtRankingFetcher", "Too many redirection:" + redirectCount);
	        			this.errorMessage = "Too many redirection.";
	        			break;
	    			}
	    			Header location = response.getFirstHeader("Location");
	    			if(location == null)
	    			{
	    				// Invalid redirection:
	        			DebugLog.warn("ArtRankingFetcher", "Redirect location is null.");
	        			this.errorMessage = "Can't get the target of the redirection from the server.";
	        			break;
	    			}
	    			// Resolves Location against the URL just requested: a relative value such as a
	    			// bare path keeps the scheme and host of the current URL, while an absolute
	    			// value replaces it entirely.
	    			redirectUrl = new URL(new URL(redirectUrl), location.getValue()).toExternalForm();
	            }
	            else
	            {
	            	// Client/Server protocol error:
	    			this.errorMessage = statusCode + " " + status.getReasonPhrase();
	    			DebugLog.error("ArtRankingFetcher", "Errror:" + this.errorMessage);
	    			break;
	            }
        	}
	    }
		catch(URISyntaxException e)
		{
			DebugLog.error("ArtRankingFetcher", "An exception occurred.", e);
			this.errorMessage = ApplicationUtil.createExceptionErrorMessage("Parameter is invalid. ", e);
	    }
	    catch(ClientProtocolException e)
	    {
			DebugLog.error("ArtRankingFetcher", "An exception occurred.", e);
			this.errorMessage = ApplicationUtil.createExceptionErrorMessage("HTTP error: ", e);
	    }
	    catch(IOException e)
	    {
			DebugLog.error("ArtRankingFetcher", "An exception occurred.", e);
			this.errorMessage = ApplicationUtil.createExceptionErrorMessage("I/O error: ", e);
	    }
		catch(AssertionError e)
	    {
			DebugLog.error("ArtRankingFetcher", "ErrorNoException occurred.", e);
			this.errorMessage = ApplicationUtil.createExceptionErrorMessage("Socket error:", e);
	    }
	    finally
	    {
	        // it's important that the connection is closed
	    	if(httpClient != null)
	    	{
	    		// Runs on every exit, including exceptions, and releases the connections the
	    		// client opened.
	    		httpClient.getConnectionManager().shutdown();
	    	}
	    }

        // Non-null only when the success branch read the entity.
        return data;
	}

	/**
	 * Copies cookies the CookieManager holds for uri into the HTTP client's store. The
	 * header-style string is split on ';' into name=value pairs; for example "a=1; b=2" yields
	 * "a=1" and " b=2", giving cookies a with value "1" and b with value "2" (names are trimmed,
	 * values are not). Segments that are empty, lack '=', or have an empty name are skipped.
	 */
	private void applyCookies(DefaultHttpClient httpClient, URI uri)
	{
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(uri.toString());

		if(cookie != null && cookie.length() > 0)
		{
			CookieStore cookieStore = httpClient.getCookieStore();
			// The client may have no store yet, so one is created and attached before any cookie
			// is added.
			if(cookieStore == null)
			{
				cookieStore = new BasicCookieStore();
				httpClient.setCookieStore(cookieStore);
			}

			int length = cookie.length();
			int offset = 0;
			for(;offset < length;)
			{
				int delimiterPos = cookie.indexOf(';', offset);
				if(delimiterPos == -1){
					delimiterPos = length;
				}

				String nameAndValue = cookie.substring(offset, delimiterPos);
				if(nameAndValue.length() > 0)
				{
					int equalPos = nameAndValue.indexOf('=');
					if(equalPos != -1)
					{
						String name = nameAndValue.substring(0, equalPos).trim();
						String value = nameAndValue.substring(equalPos + 1);
						if(name.length() > 0)
						{
							BasicClientCookie clientCookie = new BasicClientCookie(name, value);
							// Each cookie is scoped to the request host with path "/", so it
							// matches every path on that host.
							clientCookie.setDomain(uri.getHost());
							clientCookie.setPath("/");
							cookieStore.addCookie(clientCookie);
						}
					}
				}
				// When the last segment ends at the string's end, delimiterPos is length and
				// offset becomes length + 1, which ends the loop.
				offset = delimiterPos + 1;
			}
		}
	}

	/**
	 * Passes every Set-Cookie and Set-Cookie2 header value to the CookieManager, keyed by the
	 * request URI, so later applyCookies calls, which read from the same CookieManager, send them
	 * back.
	 */
	private void storeCookies(DefaultHttpClient httpClient, URI uri, HttpResponse response)
	{
		CookieManager cookieManager = CookieManager.getInstance();

		Header[] headers = response.getHeaders("Set-Cookie");
		if(headers != null && headers.length > 0)
		{
			for(Header header : headers)
			{
				cookieManager.setCookie(uri.toString(), header.getValue());
			}
		}

		headers = response.getHeaders("Set-Cookie2");
		if(headers != null && headers.length > 0)
		{
			for(Header header : headers)
			{
				cookieManager.setCookie(uri.toString(), header.getValue());
			}
		}
	}

	/**
	 * Parses the body and fills the result fields. Returns true when the whole document parsed
	 * without exception; any XmlPullParserException thrown by the handlers is turned into
	 * errorMessage and false.
	 */
	private boolean parseXml(byte[] data, int size)
	{
		// Creates the result set.
		boolean result = false;
		if(data != null && data.length > 0)
		{
			// size is only a starting capacity; the list grows if the server sends more arts.
			this.arts = new ArrayList<RankingArt>(size);

			// Parses the XML.
			XmlPullParserFactory factory;
			XmlPullParser parser;
			ByteArrayInputStream inputStream = null;
			try
			{
				factory = XmlPullParserFactory.newInstance();
				// With namespace processing on, getName returns local names, so prefixed elements
				// still match the plain tag names checked by the handlers.
				factory.setNamespaceAware(true);
				parser = factory.newPullParser();
				inputStream = new ByteArrayInputStream(data);
				// The bytes are decoded with the service character set rather than any encoding
				// the document might declare.
				parser.setInput(inputStream, ApplicationUtil.getServiceCharacterSet());

				// The first event from getEventType is START_DOCUMENT, so startDocument creates
				// the stack and buffer before any tag handler needs them.
				for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
				{
					switch(eventType)
					{
					case XmlPullParser.START_DOCUMENT:
						this.startDocument(parser);
						break;
					case XmlPullParser.END_DOCUMENT:
						this.endDocument(parser);
						break;
					case XmlPullParser.START_TAG:
						this.handleStartTag(parser);
						break;
					case XmlPullParser.END_TAG:
						this.handleEndTag(parser);
						break;
					case XmlPullParser.TEXT:
						this.handleText(parser);
						break;
					default:
						break;
					}
				}
				// Reached only when no handler threw; arts may still be empty if the document
				// contained no <art> elements.
				result = true;
			}
			catch(XmlPullParserException e)
			{
				DebugLog.error("ArtRankingFetcher", "Parsing xml failed.", e);
				this.errorMessage = ApplicationUtil.createExceptionErrorMessage("XML error:", e);
			}
			catch(IOException e)
			{
				DebugLog.error("ArtRankingFetcher", "Parsing xml failed.", e);
				this.errorMessage = ApplicationUtil.createExceptionErrorMessage("I/O error:", e);
			}
			finally
			{
				if(inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch(IOException e)
					{
						DebugLog.warn("ArtRankingFetcher", "ByteArrayInputStream#close() failed.");
					}
				}
			}
		}
		else
		{
	        // The XML is empty.
			this.errorMessage = "Xml data is empty.";
			result = false;
		}
		return result;
	}

	/**
	 * Must run before any tag event, because the tag and text handlers dereference tagStack and
	 * textBuffer without null checks.
	 */
	private void startDocument(XmlPullParser parser)
	{
        // Initialize the parameters.
		this.currentArt = null;
		this.textBuffer = new StringBuffer();
		this.tagStack = new Stack<String>();
	}

	/**
	 * Validates that each known element sits directly under its allowed parent, using the stack
	 * top as the parent, then pushes the tag. <response> is allowed only at the root; value
	 * elements clear the text buffer, and <art> starts a new RankingArt. Any violation throws
	 * XmlPullParserException, which makes parseXml fail.
	 */
	private void handleStartTag(XmlPullParser parser) throws XmlPullParserException
	{
		String tag = parser.getName();
		if(tag == null || tag.length() <= 0)
		{
			// Invalid xml format:
			throw new XmlPullParserException("tag is null or empty: " + this.getTagPath());
		}
		if("response".equals(tag))
		{
			if(!this.tagStack.isEmpty())
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
		}
		else if("mode".equals(tag))
		{
			if(!"response".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			// Clearing at the start drops any whitespace collected between earlier sibling tags,
			// so the buffer later holds only this element's own text; without it, indentation
			// before <mode> would make the value fail to match.
			this.textBuffer.setLength(0);
		}
		else if("art".equals(tag))
		{
			if(!"response".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			// Child value elements fill this object as they close, and </art> adds it to the list.
			this.currentArt = new RankingArt();
		}
		else if("artID".equals(tag))
		{
			if(!"art".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("artistID".equals(tag))
		{
			if(!"art".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("artName".equals(tag))
		{
			if(!"art".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("artistName".equals(tag))
		{
			if(!"art".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("rank".equals(tag))
		{
			if(!"art".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("pv".equals(tag))
		{
			if(!"art".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("artURL".equals(tag))
		{
			if(!"art".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("artistURL".equals(tag))
		{
			if(!"art".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("thumbnailURL_s".equals(tag))
		{
			if(!"art".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("thumbnailSize_s".equals(tag))
		{
			if(!"art".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("thumbnailURL_m".equals(tag))
		{
			if(!"art".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("thumbnailSize_m".equals(tag))
		{
			if(!"art".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("thumbnailURL_l".equals(tag))
		{
			if(!"art".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("thumbnailSize_l".equals(tag))
		{
			if(!"art".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("error".equals(tag))
		{
			// <error> itself carries no value; only its <code> and <message> children are read.
			if(!"response".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
		}
		else if("code".equals(tag))
		{
			if(!"error".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("message".equals(tag))
		{
			if(!"error".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("device".equals(tag))
		{
			if(!"response".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("adRatio".equals(tag))
		{
			if(!"response".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("adRatioNormal".equals(tag))
		{
			if(!"response".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("adRatioCanvas".equals(tag))
		{
			if(!"response".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("rewardMode".equals(tag))
		{
			if(!"response".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else if("rewardPriority".equals(tag))
		{
			if(!"response".equals(this.tagStack.lastElement()))
			{
				// Invalid xml format:
				throw new XmlPullParserException("Element " + tag + " can't exist at this level: " + this.getTagPath());
			}
			this.textBuffer.setLength(0);
		}
		else
		{
			// Unknown elements are still pushed so their end tag matches the stack; any known
			// element nested inside one fails, since the stack top is then the unknown name.
			DebugLog.warn("ArtRankingFetcher", "Unknown element[" + tag + "] was detected.");
		}
		// The push comes after the checks, so during them lastElement is still the parent element.
		this.tagStack.push(tag);
	}

	/**
	 * A parser may split one element's text over several TEXT events, so each piece is appended
	 * rather than assigned.
	 */
	private void handleText(XmlPullParser parser)
	{
		String text = parser.getText();
		if(text != null && text.length() > 0)
		{
			this.textBuffer.append(text);
		}
	}

	/**
	 * Checks that the closing tag matches the stack top, converts the buffered text into the
	 * matching field, clears the buffer, and pops the stack. Parse failures throw
	 * XmlPullParserException; a bad <code> or <rewardMode> value is only logged.
	 */
	private void handleEndTag(XmlPullParser parser) throws XmlPullParserException
	{
		String tag = parser.getName();
		if(tag == null || tag.length() <= 0)
		{
			// Invalid xml format:
			throw new XmlPullParserException("tag is null or empty: " + this.getTagPath());
		}
		// A closing tag that differs from the innermost open element means the nesting is broken.
		if(!tag.equals(this.tagStack.lastElement()))
		{
			throw new XmlPullParserException("tag is inconsistent tag:" + tag + " level:" + this.getTagPath());
		}
		if("response".equals(tag))
		{
			// Nothing to do.
		}
		else if("mode".equals(tag))
		{
			String value = this.textBuffer.toString();
			// Matching is exact and case-sensitive, so "Daily" or "daily " with a trailing space
			// throws.
			if(value.equals("daily"))
			{
				this.period = RankingPeriod.Daily;
			}
			else if(value.equals("weekly"))
			{
				this.period = RankingPeriod.Weekly;
			}
			else if(value.equals("monthly"))
			{
				this.period = RankingPeriod.Monthly;
			}
			else if(value.equals("total"))
			{
				this.period = RankingPeriod.Total;
			}
			else
			{
				// Invalid xml format:
				throw new XmlPullParserException("Value of element " + tag + " is invalid: " + this.textBuffer.toString());
			}
			this.textBuffer.setLength(0);
		}
		else if("art".equals(tag))
		{
			// Arts are appended in document order, so the list order follows the server's order,
			// not the rank values.
			this.arts.add(this.currentArt);
			this.currentArt = null;
		}
		else if("artID".equals(tag))
		{
			int value;
			try
			{
				// The raw buffer is parsed without trimming, so empty text or text with
				// surrounding whitespace, such as " 12", throws.
				value = Integer.parseInt(this.textBuffer.toString());
			}
			catch(NumberFormatException e)
			{
				// Invalid xml format:
				throw new XmlPullParserException("Value of element " + tag + " is invalid.", parser, e);
			}
			this.currentArt.setArtId(value);
			this.textBuffer.setLength(0);
		}
		else if("artistID".equals(tag))
		{
			// String fields reject empty text but accept text made only of whitespace.
			if(this.textBuffer.length() <= 0)
			{
				// Invalid xml format:
				throw new XmlPullParserException("Value of element " + tag + " is empty.");
			}
			this.currentArt.setArtistId(this.textBuffer.toString());
			this.textBuffer.setLength(0);
		}
		else if("artName".equals(tag))
		{
			if(this.textBuffer.length() <= 0)
			{
				// Invalid xml format:
				throw new XmlPullParserException("Value of element " + tag + " is empty.");
			}
			this.currentArt.setArtName(this.textBuffer.toString());
			this.textBuffer.setLength(0);
		}
		else if("artistName".equals(tag))
		{
			if(this.textBuffer.length() <= 0)
			{
				// Invalid xml format:
				throw new XmlPullParserException("Value of element " + tag + " is empty.");
			}
			this.currentArt.setArtistName(this.textBuffer.toString());
			this.textBuffer.setLength(0);
		}
		else if("rank".equals(tag))
		{
			int value;
			try
			{
				value = Integer.parseInt(this.textBuffer.toString());
			}
			catch(NumberFormatException e)
			{
				// Invalid xml format:
				throw new XmlPullParserException("Value of element " + tag + " is invalid.", parser, e);
			}
			this.currentArt.setRank(value);
			this.textBuffer.setLength(0);
		}
		else if("pv".equals(tag))
		{
			int value;
			try
			{
				value = Integer.parseInt(this.textBuffer.toString());
			}
			catch(NumberFormatException e)
			{
				// Invalid xml format:
				throw new XmlPullParserException("Value of element " + tag + " is invalid.", parser, e);
			}
			this.currentArt.setPageView(value);
			this.textBuffer.setLength(0);
		}
		else if("artURL".equals(tag))
		{
			if(this.textBuffer.length() <= 0)
			{
				// Invalid xml format:
				throw new XmlPullParserException("Value of element " + tag + " is empty.");
			}
			this.currentArt.setArtUrl(this.textBuffer.toString());
			this.textBuffer.setLength(0);
		}
		else if("artistURL".equals(tag))
		{
			if(this.textBuffer.length() <= 0)
			{
				// Invalid xml format:
				throw new XmlPullParserException("Value of element " + tag + " is empty.");
			}
			this.currentArt.setArtistUrl(this.textBuffer.toString());
			this.textBuffer.setLength(0);
		}
		else if("thumbnailURL_s".equals(tag))
		{
			if(this.textBuffer.length() <= 0)
			{
				// Invalid xml format:
				throw new XmlPullParserException("Value of element " + tag + " is empty.");
			}
			this.currentArt.setSmallThumbnailUrl(this.textBuffer.toString());
			this.textBuffer.setLength(0);
		}
		else if("thumbnailSize_s".equals(tag))
		{
			// parseThumbnailSize either returns a size or throws, so the null check here only
			// guards against a null result.
			ThumbnailSize value = this.parseThumbnailSize(parser, tag, this.textBuffer.toString());
			if(value == null)
			{
				// Invalid xml format:
				throw new XmlPullParserException("Can't parse the thumbnail size of element " + tag + ":" + this.textBuffer.toString());
			}
			this.currentArt.setSmallThumbnailSize(value);
			this.textBuffer.setLength(0);
		}
		else if("thumbnailURL_m".equals(tag))
		{
			if(this.textBuffer.length() <= 0)
			{
				// Invalid xml format:
				throw new XmlPullParserException("Value of element " + tag + " is empty.");
			}
			this.currentArt.setMediumThumbnailUrl(this.textBuffer.toString());
			this.textBuffer.setLength(0);
		}
		else if("thumbnailSize_m".equals(tag))
		{
			ThumbnailSize value = this.parseThumbnailSize(parser, tag, this.textBuffer.toString());
			if(value == null)
			{
				// Invalid xml format:
				throw new XmlPullParserException("Can't parse the thumbnail size of element " + tag + ":" + this.textBuffer.toString());
			}
			this.currentArt.setMediumThumbnailSize(value);
			this.textBuffer.setLength(0);
		}
		else if("thumbnailURL_l".equals(tag))
		{
			if(this.textBuffer.length() <= 0)
			{
				// Invalid xml format:
				throw new XmlPullParserException("Value of element " + tag + " is empty.");
			}
			this.currentArt.setLargeThumbnailUrl(this.textBuffer.toString());
			this.textBuffer.setLength(0);
		}
		else if("thumbnailSize_l".equals(tag))
		{
			ThumbnailSize value = this.parseThumbnailSize(parser, tag, this.textBuffer.toString());
			if(value == null)
			{
				// Invalid xml format:
				throw new XmlPullParserException("Can't parse the thumbnail size of element " + tag + ":" + this.textBuffer.toString());
			}
			this.currentArt.setLargeThumbnailSize(value);
			this.textBuffer.setLength(0);
		}
		else if("error".equals(tag))
		{
			// Nothing to do.
		}
		else if("code".equals(tag))
		{
			try
			{
				// A non-numeric code is logged and left as it was instead of failing the parse.
				this.code = Integer.parseInt(this.textBuffer.toString());
			}
			catch(NumberFormatException e)
			{
				DebugLog.warn("ArtRankingFetcher", "Couldn't parse the value to integer: " + this.textBuffer.toString());
			}
			this.textBuffer.setLength(0);
		}
		else if("message".equals(tag))
		{
			// Overwrites errorMessage with the server's text, even when that text is empty.
			this.errorMessage = this.textBuffer.toString();
			this.textBuffer.setLength(0);
		}
		else if("device".equals(tag))
		{
			// <device> and the following settings elements store their raw text, empty text
			// included, with no validation.
			this.device = this.textBuffer.toString();
			this.textBuffer.setLength(0);
		}
		else if("adRatio".equals(tag))
		{
			this.adRatio = this.textBuffer.toString();
			this.textBuffer.setLength(0);
		}
		else if("adRatioNormal".equals(tag))
		{
			this.adRatioNormal = this.textBuffer.toString();
			this.textBuffer.setLength(0);
		}
		else if("adRatioCanvas".equals(tag))
		{
			this.adRatioCanvas = this.textBuffer.toString();
			this.textBuffer.setLength(0);
		}
		else if("rewardMode".equals(tag))
		{
			int rewardMode;
			try
			{
				// The text is used as an ordinal: "1" selects the second RewardMode constant in
				// declaration order, while "-1" or any value not less than the number of constants
				// is logged and leaves rewardMode as it was.
				rewardMode = Integer.valueOf(this.textBuffer.toString());

				if(rewardMode >= 0 && rewardMode < RewardMode.values().length)
				{
					this.rewardMode = RewardMode.values()[rewardMode];
				}
				else
				{
					DebugLog.warn("ArtRankingFetcher", "Invalid rewardMode value: " + rewardMode);
				}
			}
			catch(NumberFormatException e)
			{
				DebugLog.error("ArtRankingFetcher", "rewardMode is invalid value: " + this.textBuffer.toString(), e);
			}
			this.textBuffer.setLength(0);
		}
		else if("rewardPriority".equals(tag))
		{
			this.rewardPriority = this.textBuffer.toString();
			this.textBuffer.setLength(0);
		}
		// Every branch that did not throw reaches this pop, keeping the stack in step with the
		// document's nesting.
		this.tagStack.pop();
	}

	/**
	 * Parses "WIDTHxHEIGHT" text, such as "120x90" giving width 120 and height 90. split treats
	 * "x" as a regular expression for the literal lowercase letter, so "120X90" gives one item and
	 * fails, and "120x" also fails because split drops trailing empty strings.
	 */
	private ThumbnailSize parseThumbnailSize(XmlPullParser parser, String tag, String value)
			throws XmlPullParserException
	{
		if(value == null)
		{
			throw new XmlPullParserException("Value of element " + tag + " is null.");
		}
		String[] items = value.split("x");
		if(items == null || items.length != 2)
		{
			throw new XmlPullParserException("Value of element " + tag + " is invalid:" + value);
		}

		int width, height;
		try
		{
			// Signs and other non-digit text follow Integer.parseInt rules: "-5" parses, while "
			// 5" or an empty item throws.
			width = Integer.parseInt(items[0]);
		}
		catch(NumberFormatException e)
		{
			throw new XmlPullParserException("Value of element " + tag + " is invalid.", parser, e);
		}
		try
		{
			height = Integer.parseInt(items[1]);
		}
		catch(NumberFormatException e)
		{
			throw new XmlPullParserException("Value of element " + tag + " is invalid.", parser, e);
		}

		return new ThumbnailSize(width, height);
	}

	/**
	 * Drops the per-parse fields; while tagStack is null getTagPath returns an empty string.
	 */
	private void endDocument(XmlPullParser parser)
	{
        // Finalizes the parameters.
		this.currentArt = null;
		this.textBuffer = null;
		this.tagStack = null;
	}

	/**
	 * Builds a readable path of open elements for error messages: a stack of response, art, rank
	 * gives "response > art > rank", an empty stack gives "ROOT level", and a null stack gives "".
	 */
	private String getTagPath()
	{
		String result;
		if(this.tagStack == null)
		{
			result = "";
		}
		else if(this.tagStack.isEmpty())
		{
			result = "ROOT level";
		}
		else
		{
			StringBuffer buffer = new StringBuffer();
			for(int index = 0; index < this.tagStack.size(); index++)
			{
				if(index > 0)
				{
					buffer.append(" > ");
				}
				buffer.append(this.tagStack.get(index));
			}
			result = buffer.toString();
		}
		return result;
	}

	/**
	 * Builds the GET URI by appending a query string to serviceUrl, such as
	 * "?mode=weekly&size=30&lang=ja&platformType=android&deviceType=smartphone&appVersion=…". A
	 * null mode or locale throws NullPointerException, which requestData's handlers do not catch,
	 * so it reaches the caller of fetch.
	 */
	private URI buildUrl(String serviceUrl, RankingPeriod mode, int size, String locale, String device) throws URISyntaxException
	{
		if(mode == null || locale == null)
		{
			throw new NullPointerException("Needed parameters are null.");
		}

		StringBuffer urlBuffer = new StringBuffer();
		String characterSet = ApplicationUtil.getServiceCharacterSet();

		urlBuffer.append(serviceUrl);
		urlBuffer.append("?");
		urlBuffer.append(StringUtil.encodeUrl("mode", characterSet));
		urlBuffer.append("=");
		String modeValue;
		switch(mode)
		{
		case Daily:
			modeValue = "daily";
			break;
		case Weekly:
			modeValue = "weekly";
			break;
		case Monthly:
			modeValue = "monthly";
			break;
		case Total:
			modeValue = "total";
			break;
		// Any RankingPeriod constant other than the four listed is sent as "default".
		default:
			modeValue = "default";
			break;
		}
		urlBuffer.append(StringUtil.encodeUrl(modeValue, characterSet));

		urlBuffer.append("&");
		urlBuffer.append(StringUtil.encodeUrl("size", characterSet));
		urlBuffer.append("=");
		// size is appended as a plain decimal number; digits and a minus sign need no encoding.
		urlBuffer.append(size);

		urlBuffer.append("&");
		urlBuffer.append(StringUtil.encodeUrl("lang", characterSet));
		urlBuffer.append("=");
		urlBuffer.append(StringUtil.encodeUrl(locale, characterSet));

		urlBuffer.append("&");
		urlBuffer.append(StringUtil.encodeUrl("platformType", characterSet));
		urlBuffer.append("=");
		urlBuffer.append(StringUtil.encodeUrl("android", characterSet));

		urlBuffer.append("&");
		urlBuffer.append(StringUtil.encodeUrl("deviceType", characterSet));
		urlBuffer.append("=");
		// The device type reflects the current interface mode, tablet or smartphone, as
		// ApplicationUtil reports it.
		if(ApplicationUtil.isTabletUserInterface())
		{
			urlBuffer.append(StringUtil.encodeUrl("tablet", characterSet));
		}
		else
		{
			urlBuffer.append(StringUtil.encodeUrl("smartphone", characterSet));
		}

		urlBuffer.append("&");
		urlBuffer.append(StringUtil.encodeUrl("appVersion", characterSet));
		urlBuffer.append("=");
		urlBuffer.append(StringUtil.encodeUrl(String.valueOf(ApplicationUtil.getApplicationVersionNumber()), characterSet));

		// The device parameter is left out entirely when device is null or empty.
		if(device != null && 0 < device.length())
		{
			urlBuffer.append("&");
			urlBuffer.append(StringUtil.encodeUrl("device", characterSet));
			urlBuffer.append("=");
			urlBuffer.append(StringUtil.encodeUrl(device, characterSet));
		}

		// Characters not allowed in a URI make this throw URISyntaxException, which requestData
		// reports as an invalid parameter.
		return new URI(urlBuffer.toString());
	}
}
