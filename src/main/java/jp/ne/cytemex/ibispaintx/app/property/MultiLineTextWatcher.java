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
            // Any insertion, typed or pasted, may bring in line breaks. The rewritten text is
            // already single-line, so the nested setText call finds nothing to change and
            // does not recurse.
            if (count > 0) { // Characters were inserted, so line breaks may have come in
                String original = s.toString();
                String text = this.activity.toSingleLine(original);
                if (!text.equals(original)) {
                    int cursor = start + count - (original.length() - text.length());
                    this.activity.editText.setText(text);
                    this.activity.editText.setSelection(Math.max(0, Math.min(cursor, text.length())));
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.activity.updateRestrictionText();
    }


}
