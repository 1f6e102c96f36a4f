/* Stand-in for the Facebook Android SDK 3.x (the Facebook service cannot be had): only the members the app calls. */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

/** The feed dialog: shows the post and answers "Share" (post id) or "Cancel". */
public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	final Bundle parameters;
	final OnCompleteListener listener;
	boolean completed = false;

	WebDialog(Context context, Bundle parameters, OnCompleteListener listener) {
		super(context);
		this.parameters = parameters;
		this.listener = listener;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(context);
		StringBuilder post = new StringBuilder();
		for (String key : new String[] { "name", "caption", "description", "link", "picture" }) {
			if (parameters.getString(key) != null) {
				post.append(parameters.getString(key)).append('\n');
			}
		}
		text.setText(post);
		layout.addView(text);
		Button share = new Button(context);
		share.setText("Share");
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle values = new Bundle();
				// The post id is a random UUID made here, while the SDK passes on the id the
				// service returns for the post.
				values.putString("post_id", UUID.randomUUID().toString());
				complete(values, null);
			}
		});
		layout.addView(share);
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		complete(null, new FacebookOperationCanceledException("User canceled the post."));
	}

	void complete(Bundle values, FacebookException error) {
		if (!completed) {
			completed = true;
			dismiss();
			if (listener != null) {
				listener.onComplete(values, error);
			}
		}
	}

	public static class FeedDialogBuilder {
		final Context context;
		final Bundle parameters = new Bundle();
		OnCompleteListener listener;

		/**
		 * The session is ignored; the SDK builder takes its token and application id from it to
		 * load the dialog page.
		 */
		public FeedDialogBuilder(Context context, Session session) {
			this.context = context;
		}

		public FeedDialogBuilder setLink(String link) {
			parameters.putString("link", link);
			return this;
		}

		public FeedDialogBuilder setPicture(String picture) {
			parameters.putString("picture", picture);
			return this;
		}

		public FeedDialogBuilder setName(String name) {
			parameters.putString("name", name);
			return this;
		}

		public FeedDialogBuilder setDescription(String description) {
			parameters.putString("description", description);
			return this;
		}

		public FeedDialogBuilder setCaption(String caption) {
			parameters.putString("caption", caption);
			return this;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, parameters, listener);
		}
	}
}
