/* Stand-in for the Facebook Android SDK 3.x (the Facebook service cannot be had): only the members the app calls. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;

/**
 * Stand-in login screen: a name field and a button. Signing in hands back a new token that is
 * valid for 60 days; back cancels.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	static final String EXTRA_TOKEN = "com.facebook.LoginActivity.token";
	static final String EXTRA_EXPIRES = "com.facebook.LoginActivity.expires";
	static final String EXTRA_USER_NAME = "com.facebook.LoginActivity.userName";

	EditText nameInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		nameInput = new EditText(this);
		nameInput.setHint("Name");
		layout.addView(nameInput);
		Button button = new Button(this);
		button.setText("Log in");
		button.setOnClickListener(this);
		layout.addView(button);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		String name = nameInput.getText().toString();
		if (name.length() <= 0) {
			return;
		}
		Intent data = new Intent();
		data.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString());
		data.putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000);
		data.putExtra(EXTRA_USER_NAME, name);
		setResult(RESULT_OK, data);
		finish();
	}
}
