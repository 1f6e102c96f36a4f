package jp.tjkapp.adfurikunsdk;

import android.view.View;

/** Plain stand-in for a piece of the Adfurikun ad SDK, an ad service that can't be had here: the close control of the ad frame. */
class CloseTextClickListener implements View.OnClickListener {
    private final PageFrameLayout owner;

    CloseTextClickListener(PageFrameLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (this.owner.mActionListener != null) {
            this.owner.mActionListener.onCloseAction();
        }
    }
}
