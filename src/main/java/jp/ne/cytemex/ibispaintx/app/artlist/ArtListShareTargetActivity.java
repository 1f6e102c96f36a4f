/*
 * An activity with no UI of its own: on creation it logs, asks the application singleton to
 * refresh the gallery activity, and finishes at once.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.app.Activity;
import android.os.Bundle;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

public class ArtListShareTargetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DebugLog.debug("ArtListShareTargetActivity", "onCreate");
		IbisPaintApplication.getInstance().refreshGalleryActivity();
		finish();
	}
	
}
