/*
 * Clickable text span that appends "aboutUpload.jsp" to the service URL from ApplicationUtil and
 * passes the result to the activity's openUrl.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.text.style.ClickableSpan;
import android.view.View;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;

/**
 * アップロードについてのページを開く スパン
 *
 */
class ConfigurationAboutUploadSpan extends ClickableSpan {

    /** 上位クラス */
    final ConfigurationActivity _activity;

    ConfigurationAboutUploadSpan(ConfigurationActivity activity) {
        _activity = activity;
    }

    @Override
    public void onClick(View view) {
        final String url = ApplicationUtil.getServiceUrl() + "aboutUpload.jsp";
        _activity.openUrl(url);
    }
}
