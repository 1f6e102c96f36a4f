/*
 * Callbacks a purchase manager sends to its observers about buying, restoring and querying payment
 * items. PurchaseManager keeps them in a copy-on-write list, adds an attached activity that
 * implements this interface, and calls onPurchaseManagerRestorePaymentItem once for each item
 * whose restored purchase is in the purchased state.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

/** PurchaseManager からの通知を受けるリスナー. */
public interface PurchaseListener {
    void onPurchaseManagerNotifyAlreadyPurchasedPaymentItem(PaymentItem item);

    void onPurchaseManagerSuccessPurchasePaymentItem(PaymentItem item);

    void onPurchaseManagerFailPurchasePaymentItem(PaymentItem item, String errorMessage);

    void onPurchaseManagerCancelPurchasePaymentItem(PaymentItem item);

    void onPurchaseManagerFinishPurchase();

    void onPurchaseManagerRestorePaymentItem(PaymentItem item);

    void onPurchaseManagerFinishRestorePurchase();

    void onPurchaseManagerFinishRestorePurchaseWithError(String errorMessage);

    void onPurchaseManagerCancelRestorePurchase();

    /**
     * type, title, description and price are the product details as text, one value for each field
     * that SkuDetails holds.
     */
    void onPurchaseManagerSuccessGetPaymentItemInformation(PaymentItem item, String type, String title, String description, String price);

    void onPurchaseManagerFailGetPaymentItemInformation(PaymentItem item, String errorMessage);
}
