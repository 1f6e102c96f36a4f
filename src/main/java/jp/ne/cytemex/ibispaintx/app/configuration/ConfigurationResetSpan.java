/*
 * Clickable span that restarts purchase restoration: it zeroes the activity's restore counter,
 * blocks touch, then asks the purchase manager to restore purchases.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * リセット スパン
 *
 */
class ConfigurationResetSpan extends ClickableSpan {

    /** 上位クラス */
    final ConfigurationActivity _activity;

    ConfigurationResetSpan(ConfigurationActivity activity) {
        _activity = activity;
    }

    @Override
    public void onClick(View view) {
        _activity.restoreCount = 0;
        _activity.disableTouch();
        _activity.purchaseManager.restorePurchases();
    }
}
