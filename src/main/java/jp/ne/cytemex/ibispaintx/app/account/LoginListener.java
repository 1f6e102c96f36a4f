package jp.ne.cytemex.ibispaintx.app.account;

/**
 * Receives events from the login web view.
 */
public interface LoginListener {
	/**
	 * Called when a page starts loading.
	 * 
	 * @param url
	 */
	public void onLoginPageStarted(String url);
	
	/**
	 * Called when a page has finished loading.
	 * 
	 * @param url
	 */
	public void onLoginPageFinished(String url);
	
	/**
	 * Called before a URL is loaded.
	 * 
	 * @param url
	 * @return true to let the web view load the URL
	 */
	public boolean shouldLoadUrl(String url);
	
	/**
	 * Called when loading a page fails.
	 * 
	 * @param errorCode
	 * @param description
	 * @param failingUrl
	 */
	public void onLoginPageError(int errorCode, String description, String failingUrl);
	
	/**
	 * Called on an SSL error.
	 * 
	 * @param message
	 * @param url
	 */
	public void onLoginSslError(String message, String url);
}
