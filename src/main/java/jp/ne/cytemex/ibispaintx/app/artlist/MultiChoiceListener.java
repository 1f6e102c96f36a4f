/*
 * Records each checkbox toggle of a multi-choice dialog into the checked array at the item's
 * position. The caller keeps the same array and sees the changes; owner is unused.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final boolean[] checked;
    final ArtListActivity owner;

    MultiChoiceListener(ArtListActivity a, boolean[] checked) {
        owner = a;
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }
}
