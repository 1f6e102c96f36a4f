/*
 * Posts a status to Twitter in the background, using a stored user token and the app's consumer
 * key, and attaches the bitmap as a temporary PNG when one is set. The setters must be called
 * before execute; onPreExecute clears the last error and reports the start to the listener. The
 * background step validates its input, checks for cancellation between stages and records any
 * failure in exception. showResult turns that exception into a message for the listener and the
 * error display. Whatever the outcome, the bitmap is recycled once the listener has been told.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Posts a tweet, optionally with an image.
 */
@SuppressWarnings({"rawtypes","unchecked"})
class TwitterTweetTask extends AsyncTask<Void, Void, Boolean> {
	final AccountManager owner;
	
	private String accountId;
	
	private String token;
	
	private String tokenSecret;
	
	private String message;
	
	// Recycled when the task finishes or is cancelled
	private Bitmap image;
	
	private Exception exception;
	
	public TwitterTweetTask(AccountManager owner) {
		super();
		this.owner = owner;
		accountId = null;
		token = null;
		tokenSecret = null;
		message = null;
		image = null;
		exception = null;
	}
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setImage(Bitmap image) {
		this.image = image;
	}
	
	@Override
	protected void onPreExecute() {
		exception = null;
		
		if (owner.listener != null) {
			owner.listener.onTweetStarted(accountId, message, image);
		}
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// All four values must be non-empty. For example, an empty message fails here before any
		// file or network work, with an InvalidParameterException as the reported error.
		if (accountId == null || accountId.length() <= 0 ||
				token == null || token.length() <= 0 ||
					tokenSecret == null || tokenSecret.length() <= 0 ||
						message == null || message.length() <= 0) {
			exception = new InvalidParameterException("Needed parameters are null or empty.");
			return Boolean.FALSE;
		}
		
		if (isCancelled()) {
			return Boolean.FALSE;
		}
		
		DebugLog.info("ServiceAccountManager.TwitterTweetTask", "Task start");
		long startTime = System.currentTimeMillis();
		
		File imageFile = null;
		try {
			if (image != null) {
				imageFile = saveImageToFile(image);
			}
			
			// Returning from inside try still runs the finally block, so a cancel after the image
			// is saved also deletes the file.
			if (isCancelled()) {
				return Boolean.FALSE;
			}
			
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setOAuthConsumerKey(ApplicationUtil.getTwitterOAuthConsumerKey());
			cb.setOAuthConsumerSecret(ApplicationUtil.getTwitterOAuthConsumerSecret());
			
			Twitter twitter = new TwitterFactory(cb.build()).getInstance();
			
			// The user's token pair authorizes the post on top of the app's consumer credentials.
			twitter.setOAuthAccessToken(new AccessToken(token, tokenSecret));
			
			if (isCancelled()) {
				return Boolean.FALSE;
			}
			
			StatusUpdate status = new StatusUpdate(message);
			if (imageFile != null) {
				status.setMedia(imageFile);
			}
			twitter.updateStatus(status);
		} catch (IOException e) {
			DebugLog.error("ServiceAccountManager.TwitterTweetTask", "I/O error occurred.", e);
			exception = e;
			return Boolean.FALSE;
		} catch (TwitterException e) {
			DebugLog.error("ServiceAccountManager.TwitterTweetTask", "An exception occurred.", e);
			exception = e;
			return Boolean.FALSE;
		} finally {
			// Remove the temporary image file
			if (imageFile != null && imageFile.exists()) {
				if (imageFile.delete() == false) {
					DebugLog.warn("ServiceAccountManager.TwitterTweetTask", "Can't delete the image file:" + imageFile.getAbsolutePath());
				}
			}
		}
		
		long endTime = System.currentTimeMillis();
		DebugLog.info("ServiceAccountManager.TwitterTweetTask", "Task end time:" + (endTime - startTime) + "ms");
		
		return Boolean.TRUE;
	}
	
	/**
	 * Writes the image as a PNG file into the cache directory.
	 * 
	 * @param image the image to write
	 * @throws IOException
	 * @return the written file, or null if the image is null
	 */
	private File saveImageToFile(Bitmap image) throws IOException {
		// The file name is the cache path, a separator, the current time in milliseconds and .png.
		File imageFile = null;
		if (image != null) {
			String cachePath = ApplicationUtil.getCacheDirectoryPath();
			StringBuffer imageFilePathBuf = new StringBuffer();
			imageFilePathBuf.append(cachePath);
			imageFilePathBuf.append(File.separatorChar);
			imageFilePathBuf.append(System.currentTimeMillis());
			imageFilePathBuf.append(".png");
			String imageFilePath = imageFilePathBuf.toString();
			
			DebugLog.debug("ServiceAccountManager.TwitterTweetTask", "image file path:" + imageFilePath);
			
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(imageFilePath);
				// PNG is lossless, so the quality value 100 has no effect on the output.
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				// Set only after compress and flush return, so an exception leaves the method
				// without a file to return.
				imageFile = new File(imageFilePath);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						DebugLog.info("ServiceAccountManager.TwitterTweetTask", "close() failed.", e);
					}
				}
			}
		}
		return imageFile;
	}
	
	@Override
	protected void onCancelled(Boolean result) {
		handleCancel(result);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}
	
	protected void showResult(Boolean success) {
		if (success) {
			if (owner.listener != null) {
				owner.listener.onTweetSucceeded(accountId, message, image);
			}
		} else {
			// The local message is the error text, while this.message is the tweet text; both go
			// to the listener.
			String message = ApplicationUtil.createExceptionErrorMessage(null, exception);
			if (owner.listener != null) {
				owner.listener.onTweetFailed(accountId, this.message, image, message);
			}
			owner.showTweetError(message);
		}
		
		// The task owns the bitmap at this point: listeners must not use it after their callback
		// returns.
		if (image != null) {
			image.recycle();
		}
	}
	
	protected void handleCancel(Boolean result) {
		if (owner.listener != null) {
			owner.listener.onTweetCancelled(accountId, message, image);
		}
		
		if (image != null) {
			image.recycle();
		}
	}
}
