/*
 * Callback for the end of billing setup, with its result.
 */
package jp.ne.cytemex.ibispaintx.app.purchase.billing;

public interface OnSetupFinishedListener {
    void onSetupFinished(IabResult result);
}
