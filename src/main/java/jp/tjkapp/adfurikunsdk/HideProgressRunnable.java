/*
 * When run, hides both progress bars of its page view, as when a Handler fires it.
 */
package jp.tjkapp.adfurikunsdk;

class HideProgressRunnable implements Runnable{
    final ProgressPageView owner;

    HideProgressRunnable(ProgressPageView view) {
        owner = view;
    }

    @Override
    public void run() {
        owner.hideProgress();
    }

}
