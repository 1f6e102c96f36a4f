/*
 * Key listener that consumes the Enter key while the activity does not accept multiple lines, so
 * no line break is entered that way; all other keys pass through.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.view.KeyEvent;
import android.view.View;

class SingleLineKeyListener implements View.OnKeyListener {
    final TextLimitInputActivity activity;

    SingleLineKeyListener(TextLimitInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return !this.activity.acceptMultiLine && keyCode == KeyEvent.KEYCODE_ENTER;
    }
}
