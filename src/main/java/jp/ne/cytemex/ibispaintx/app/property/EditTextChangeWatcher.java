/*
 * Text watcher that calls updateDescriptionRest on the activity after each edit of the watched
 * text.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.text.Editable;
import android.text.TextWatcher;

class EditTextChangeWatcher implements TextWatcher {

    final ArtPropertyActivity activity;
    EditTextChangeWatcher(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        this.activity.updateDescriptionRest();
    }
}
