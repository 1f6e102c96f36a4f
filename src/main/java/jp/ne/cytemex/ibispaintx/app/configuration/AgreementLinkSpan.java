/*
 * Turns a span of text into a link that, when clicked, asks the configuration activity to open the
 * agreement page under the service URL.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.text.style.ClickableSpan;
import android.view.View;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;

/**
 * 規約ページを開くリンク
 *
 */
class AgreementLinkSpan extends ClickableSpan {
    //<editor-fold desc="フィールド">
    /**
     * アクティビティ
     */
    final ConfigurationActivity activity;
    //</editor-fold>

    /**
     * インスタンスを生成します
     * @param activity アクティビティ
     */
    AgreementLinkSpan(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // Plain concatenation inserts no slash, so the service URL must already end with one for
        // the page path to form.
        this.activity.openUrl(ApplicationUtil.getServiceUrl() + "agreement.jsp");
    }
}
