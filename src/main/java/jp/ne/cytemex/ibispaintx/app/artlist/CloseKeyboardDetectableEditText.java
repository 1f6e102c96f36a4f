/*
 * An EditText that tells a CloseKeyboardListener when Back is released while the input method is
 * open. It also routes editor actions to a SearchEditorActionListener built with this field.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CloseKeyboardDetectableEditText extends EditText {
	CloseKeyboardListener closeListener;

	public CloseKeyboardDetectableEditText(Context context) {
		super(context);
		
		initListeners();
	}

	public CloseKeyboardDetectableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initListeners();
	}
	
	public CloseKeyboardDetectableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		initListeners();
	}
	
	private void initListeners()
	{
		setOnEditorActionListener(new SearchEditorActionListener(this));
	}
	
	public void setCompleteListener(CloseKeyboardListener listener)
	{
		closeListener = listener;
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// The check runs before the input method handles the key, and the event still goes to
		// super, so the keyboard closes as usual; only key-up triggers onComplete, giving one call
		// per press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (closeListener != null) {
				closeListener.onComplete();
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}
	
}
