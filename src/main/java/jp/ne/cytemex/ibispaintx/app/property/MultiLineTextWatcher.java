package jp.ne.cytemex.ibispaintx.app.property;

import android.text.Editable;
import android.text.TextWatcher;

class MultiLineTextWatcher implements TextWatcher {
    final TextLimitInputActivity activity;

    MultiLineTextWatcher(TextLimitInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!this.activity.acceptMultiLine) {
            // A net growth above one character means a paste or similar. The rewritten text is
            // never longer than before, so the nested setText call sees no growth above one and
            // does not recurse.
            int diff = count - before;
            if (diff > 1) { // More than one character was inserted at once, so line breaks may have come in
                String text = this.activity.toSingleLine(s.toString());
                this.activity.editText.setText(text);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.activity.updateRestrictionText();
    }


}
