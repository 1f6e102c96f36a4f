/*
 * Callback for the end of a purchase flow, with its result and the purchase.
 */
package jp.ne.cytemex.ibispaintx.app.purchase.billing;

public interface OnIabPurchaseFinishedListener {
    void onPurchaseFinished(IabResult result, Purchase info);
}
