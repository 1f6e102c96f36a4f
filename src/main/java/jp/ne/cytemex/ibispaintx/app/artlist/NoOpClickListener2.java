/*
 * Dialog click listener with an empty onClick; the owner reference it stores is never used.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

class NoOpClickListener2 implements DialogInterface.OnClickListener {
    final ArtListActivity owner;

    NoOpClickListener2(ArtListActivity a) {
        owner = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
