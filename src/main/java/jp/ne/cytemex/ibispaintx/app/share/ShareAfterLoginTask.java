package jp.ne.cytemex.ibispaintx.app.share;

/**
 * Runs on the UI thread after a login made from the share dialog: stores the account, then shares
 * to the service that was logged in.
 */
class ShareAfterLoginTask implements Runnable {
	final ShareArtActivity parent;
	final boolean facebook;

	ShareAfterLoginTask(ShareArtActivity parent, boolean facebook) {
		this.parent = parent;
		this.facebook = facebook;
	}

	@Override
	public void run() {
		this.parent.accountManager.saveConfiguration();
		if(this.facebook) {
			this.parent.shareToFacebook();
		} else {
			this.parent.shareToTwitter();
		}
	}
}
