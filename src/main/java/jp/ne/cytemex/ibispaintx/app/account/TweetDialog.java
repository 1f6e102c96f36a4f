/*
 * Shows the account name, an optional image and an editable tweet text limited to 140 characters,
 * with a live count of remaining characters. Values set before onCreate are kept in fields and
 * pushed into the views once they exist, since each update method skips while its view is null.
 * The window is sized to the requested size clamped to resource maximums. The close button ends
 * the dialog by cancel and the tweet button by dismiss.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import jp.ne.paintx.app.R;

/**
 * Dialog for composing a tweet.
 */
public class TweetDialog extends Dialog {
	/**
	 * Requested window size in pixels; with both at 0, the minimum in applyWindowSize gives a 0 by
	 * 0 layout until setSize is called.
	 */
	private int requestedWidth;
	
	private int requestedHeight;
	
	private TextView accountText;
	
	private ImageView imageView;
	
	private EditText inputView;
	
	// Shows the number of remaining characters
	private TextView restView;
	
	private String accountName;
	
	private String tweetText;
	
	private Bitmap image;
	
	public TweetDialog(Context context) {
		super(context, R.style.AppDialogTheme);
		requestedWidth = 0;
		requestedHeight = 0;
		accountText = null;
		imageView = null;
		inputView = null;
		restView = null;
		accountName = null;
		tweetText = null;
		image = null;
	}
	
	public void setSize(int width,int height)
	{
			// Only a changed size reapplies the layout; repeating the same width and height does
			// nothing.
			if ((requestedWidth != width)||(requestedHeight != height)) {
				requestedWidth = width;
				requestedHeight = height;
				applyWindowSize();
			}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_tweet);
		
		accountText = (TextView)findViewById(R.id.dialog_tweet_account_text_view);
		updateAccountText();
		
		imageView = (ImageView)findViewById(R.id.dialog_tweet_image_view);
		updateImageView();
		
		inputView = (EditText)findViewById(R.id.dialog_tweet_tweet_input_view);
		// Limit the tweet to 140 characters
		InputFilter filter1 = new InputFilter.LengthFilter(140);
		inputView.setFilters(new InputFilter[] {filter1});
		// The watcher is added before updateInputText, so the initial text also fires a count
		// update; restView is still null then, so the explicit call below does the real first
		// update.
		inputView.addTextChangedListener(new RestCountWatcher(this));
		updateInputText();
		
		restView = (TextView)findViewById(R.id.dialog_tweet_rest_text_view);
		updateRestCount();
		
		Button closeButton = (Button)findViewById(R.id.dialog_tweet_close_button);
		closeButton.setOnClickListener(new CancelClickListener(this));
		
		Button tweetButton = (Button)findViewById(R.id.dialog_tweet_tweet_button);
		tweetButton.setOnClickListener(new DismissClickListener(this));
		applyWindowSize();
		
		Window window=getWindow();
		window.setGravity(Gravity.CENTER);
	}
	
	/*
	 * Sizes the window to the requested size, limited by the maximum dimensions.
	 */
	private void applyWindowSize()
	{
		Resources res = getContext().getResources();
		
		final int MAX_WIDTH = res.getDimensionPixelSize(R.dimen.dialog_tweet_max_width);
		final int MAX_HEIGHT = res.getDimensionPixelSize(R.dimen.dialog_tweet_max_height);
		// Example: a maximum width of 600 and a requested 800 give 600; a requested 400 stays 400.
		int width = Math.min(MAX_WIDTH, requestedWidth);
		int height = Math.min(MAX_HEIGHT, requestedHeight);
		
		getWindow().setLayout(width, height);		
	}

	
	/**
	 * Updates the remaining character count.
	 */
	final void updateRestCount() {
		if (inputView == null || restView == null) {
			return;
		}
		final int MAX_COUNT = 140;
		int length = inputView.getText().length();
		// Example: 100 typed characters give 40, which replaces ###COUNT### in the label text; the
		// max keeps the number from going below 0.
		int rest = Math.max(0, MAX_COUNT - length);
		String text = getContext().getString(R.string.art_property_description_rest).replace("###COUNT###", String.valueOf(rest));
		restView.setText(text);
	}
	
	public void setAccountName(String accountName) {
		this.accountName = accountName;
		updateAccountText();
	}
	
	private void updateAccountText() {
		if (accountText != null) {
			if (accountName != null) {
				accountText.setText(accountName);
			} else {
				accountText.setText("");
			}
		}
	}
	
	public Bitmap getImage() {
		return image;
	}
	
	public void setImage(Bitmap image) {
		this.image = image;
		updateImageView();
	}
	
	private void updateImageView() {
		if (imageView != null) {
			if (image != null) {
				imageView.setImageBitmap(image);
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setImageDrawable(null);
				imageView.setVisibility(View.GONE);
			}
		}
	}
	
	public String getTweetText() {
		// Refreshes the cached text from the input while the view exists, so the result follows
		// the user's edits; before onCreate it returns the last value set.
		if (inputView != null) {
			tweetText = inputView.getText().toString();
		}
		return tweetText;
	}
	
	public void setTweetText(String tweetText) {
		this.tweetText = tweetText;
		updateInputText();
	}
	
	private void updateInputText() {
		if (inputView != null) {
			if (tweetText != null) {
				inputView.setText(tweetText);
			} else {
				inputView.setText("");
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
