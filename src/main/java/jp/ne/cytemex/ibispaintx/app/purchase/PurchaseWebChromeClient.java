/*
 * Passes page titles to PurchaseActivity and, before Android 4.4, intercepts JavaScript alerts
 * that carry script results. On those versions, PurchaseActivity.evaluateScript wraps each result
 * as an alert reading WebView:<evalNo>:<data>; this client parses it and hands evalNo and data to
 * handlePurchaseUrl instead of showing a dialog. Other alerts, and every alert from 4.4 on, get
 * the default handling.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

import android.os.Build;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

class PurchaseWebChromeClient extends WebChromeClient {
    final PurchaseActivity activity;

    public PurchaseWebChromeClient(PurchaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // While offline, the title shows the connection error, so page titles are neither stored
        // nor shown.
        if (!this.activity.connectionOffline) {
            this.activity.pageTitle = title;
            this.activity.updateTitle();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        DebugLog.debug("PurchaseWebChromeClient", "onJsAlert message:" + message);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Android 4.4以降はデフォルト処理を実行
            DebugLog.debug("PurchaseWebChromeClient", "This device is Android 4.4 or later.");
            return super.onJsAlert(view, url, message, result);
        } else {
            // Androidバージョン4.3以前ならWebViewからのメッセージか判定
            final String prefix = "WebView:";
            if (message.startsWith(prefix)) {
                boolean result2 = false;
                // For example, "WebView:2:abc" gives nextIndex 8, dataIndex 9, evalNo text "2" and
                // data "abc". Only the first colon after the prefix splits, so the data may
                // contain more colons.
                int nextIndex = prefix.length();
                int dataIndex = message.indexOf(':', nextIndex);
                // Without a colon after the number, the alert is not a wrapped result and is shown
                // normally.
                if (dataIndex == -1) {
                    result2 = super.onJsAlert(view, url, message, result);
                } else {
                    String evalNoText = message.substring(nextIndex, dataIndex);
                    DebugLog.debug("PurchaseWebChromeClient", "evalNoString:" + evalNoText);
                    int evalNo = 0;
                    try {
                        evalNo = Integer.valueOf(evalNoText);
                    } catch (NumberFormatException e) {
                        DebugLog.debug("PurchaseWebChromeClient", "Invalid value for evalNo.", e);
                        // A non-numeric number part, as in "WebView:x:abc", falls back to the
                        // default alert.
                        return super.onJsAlert(view, url, message, result);
                    }

                    String realMessage = message.substring(dataIndex + 1);
                    DebugLog.debug("PurchaseWebChromeClient", "jsResult:" + realMessage);

                    // WebViewからのメッセージだったので独自の処理を実行
                    result.confirm();
                    this.activity.handlePurchaseUrl(evalNo, realMessage);
                    // Returning true tells the WebView the alert is handled, so no dialog appears;
                    // the confirm call above releases the waiting script.
                    result2 = true;
                }

                return result2;
            } else {
                // WebViewからのメッセージじゃないのでデフォルト処理を実行
                return super.onJsAlert(view, url, message, result);
            }
        }
    }
}
