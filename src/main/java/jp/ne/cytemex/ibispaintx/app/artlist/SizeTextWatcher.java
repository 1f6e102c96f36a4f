/*
 * Shared edit handling for the width and height fields. For each edit made while the field has
 * focus, it parses the text, caps it at the subclass's maximum, stores it through setValue, and
 * asks the subclass to refresh the row. When the stored number does not print back as the exact
 * text typed, the refresh rewrites the field and the caret moves to its end. That rewrite fires
 * this watcher again, which then finds matching text and stops. Values below the minimum are
 * stored as typed and shown red.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

abstract class SizeTextWatcher implements TextWatcher
{
    final DynamicItem item;

    SizeTextWatcher(DynamicItem item)
    {
        this.item = item;
    }

    protected abstract void setValue(int value);

    protected abstract int currentValue();

    protected abstract int maxValue();

    protected abstract void onValueChanged(boolean correctInvalid);

    protected abstract EditText editText();

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
    {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
    {

    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        EditText editText = editText();
        // Programmatic setText calls made while the field is not focused are ignored, so button
        // and slider updates do not loop back through here.
        if (editText.isFocused()) {
            // 入力値からの値設定
            int ss = 0;
            boolean invalid = true;
            String inputBefore = editable.toString();

            int current = currentValue();
            boolean corrected;
            // An empty field stores 0 and is marked corrected, so the field is rewritten to "0".
            if (inputBefore.isEmpty()) {
                corrected = true;
            } else {
                corrected = false;
                // If the text fails to parse, for example a number too large for int, the current
                // value is kept.
                try {
                    ss = Integer.parseInt(inputBefore);
                } catch (NumberFormatException ex) {
                    ss = current;
                }
            }
            // For example, typing 5000 with a maximum of 4096 stores 4096 and rewrites the field.
            if (ss > maxValue()) {
                ss = maxValue();
                corrected = true;
            }
            setValue(ss);

            // The input counts as valid only if it prints back unchanged. Typing "0012" stores 12,
            // but "12" differs from the text, so the field is rewritten to "12".
            if (Integer.toString(ss).equals(inputBefore)) {
                invalid = corrected;
            }

            onValueChanged(invalid);

            if (invalid) {
                // Puts the caret at the end of the rewritten number.
                editText.setSelection(Integer.toString(currentValue()).length());
            }
        }
    }
}
