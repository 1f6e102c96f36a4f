/*
 * Drives a page view's two progress indicators from web view loading events. It shares the view's
 * handler and hide task, so a later start or finish can cancel a delayed hide.
 */
package jp.tjkapp.adfurikunsdk;

import android.view.View;

class ProgressListener implements ProgressCallback {
        final ProgressPageView owner;

        ProgressListener(ProgressPageView view) {
                owner = view;
        }

        @Override
        public void onStart() {
                // Cancels a hide still pending from the previous load so it cannot hide the bars
                // of this one; the bar then restarts at 0 of 100.
                owner.mHandler.removeCallbacks(owner.mHideProgress);
                if (owner.mProgress != null) {
                        owner.mProgress.setMax(100);
                        owner.mProgress.setProgress(0);
                        owner.mProgress.setVisibility(View.VISIBLE);
                }
                if (owner.mIndeterminateProgress != null) {
                        owner.mIndeterminateProgress.setVisibility(View.VISIBLE);
                }
        }

        @Override
        public void onPageVisible() {
                if (owner.mIndeterminateProgress != null) {
                        owner.mIndeterminateProgress.setVisibility(View.GONE);
                }
        }

        @Override
        public void onProgress(int progress) {
                if (owner.mProgress != null) {
                        owner.mProgress.setProgress(progress);
                        // Reaching 100 schedules the hide 100 ms later. Any earlier post is
                        // removed first, so only one hide is queued.
                        if (progress >= 100) {
                                owner.mHandler.removeCallbacks(owner.mHideProgress);
                                owner.mHandler.postDelayed(owner.mHideProgress, 100);
                        }
                }
        }

        @Override
        public void onFinish() {
                owner.mHandler.removeCallbacks(owner.mHideProgress);
                owner.hideProgress();
        }

}
