/*
 * Runs after the download panel's animation ends and clears that animation, reaching the activity
 * through the listener's parent.
 */
package jp.ne.cytemex.ibispaintx.app.network;

class ClearAnimationRunnable implements Runnable {
	final ProgressAnimationListener parent;

	ClearAnimationRunnable(ProgressAnimationListener parent) { this.parent = parent; }

	@Override
	public void run() {
		parent.parent.downloadPanel.clearAnimation();
	}
}
