/*
 * Dialog button handler that asks the title activity to open the page named newFeature.jsp,
 * appended to the service base URL, whichever button was clicked.
 */
package jp.ne.cytemex.ibispaintx.app.title;

import android.content.DialogInterface;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;

class NewFeatureClickListener implements DialogInterface.OnClickListener {

    final TitleActivity activity;

    NewFeatureClickListener(TitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openUrl(ApplicationUtil.getServiceUrl() + "newFeature.jsp");
    }

}
