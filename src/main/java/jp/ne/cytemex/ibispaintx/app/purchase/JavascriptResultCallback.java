/*
 * Receives the result of a WebView.evaluateJavascript call tagged with evalNo and passes it,
 * unquoted, to PurchaseActivity.handlePurchaseUrl.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

import android.webkit.ValueCallback;

class JavascriptResultCallback implements ValueCallback {
    final PurchaseActivity activity;
    final int evalNo;

    JavascriptResultCallback(PurchaseActivity activity, int evalNo) {
        this.activity = activity;
        this.evalNo = evalNo;
    }

    @Override
    public void onReceiveValue(Object value) {
        this.handleResult((String)value);
    }

    public void handleResult(String result) {
        // A null result is dropped without calling the activity.
        if (result != null) {
            String input = result;
            // evaluateJavascript reports a JSON value, so a string result arrives wrapped in
            // double quotes, which are cut off here; non-string results pass through as they are.
            if (input.startsWith("\"") && input.endsWith("\"")) {
                input = input.substring(1, input.length() - 1);
            }

            this.activity.handlePurchaseUrl(this.evalNo, input);
        }
    }
}
