/*
 * Handles the outcome of a purchase flow for one PaymentItem and reports it to every observer in
 * the manager's purchaseObservers_. Failures are split into cancellation, already-owned and other
 * errors. Successes are first checked with the manager's verifyPurchase and then by purchase
 * state. Only the already-owned path and the fully successful path add the item to the manager's
 * purchasedItems_ and save the purchase state. Whatever the outcome, each observer gets one
 * outcome-specific callback followed by onPurchaseManagerFinishPurchase, so the finish callback
 * always marks the end of the flow.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.purchase.billing.IabResult;
import jp.ne.cytemex.ibispaintx.app.purchase.billing.OnIabPurchaseFinishedListener;
import jp.ne.cytemex.ibispaintx.app.purchase.billing.Purchase;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/** アイテムの購入に関するコールバック.*/
class PurchaseFinishedListener implements OnIabPurchaseFinishedListener
{
    private final PurchaseManager manager_;
    private final PaymentItem item_;

    PurchaseFinishedListener(PurchaseManager manager, PaymentItem item)
    {
        this.manager_ = manager;
        this.item_ = item;
    }

    /** {@inheritDoc} */
    @Override
    public void onPurchaseFinished(IabResult result, Purchase info)
    {
        DebugLog.debug("PurchaseManager", "onIabPurchaseFinished");
        if (result.isFailure())
        {
            DebugLog.error("PurchaseManager", "Failed to purchase item:" + this.item_.name());
            DebugLog.error("PurchaseManager", " response:" + result.getResponse());
            DebugLog.error("PurchaseManager", " message:" + result.getMessage());

            // 購入がキャンセルされた
            if (result.getResponse() == -1005)
            {
                DebugLog.warn("PurchaseManager", "Purchasing was cancelled:" + this.item_.name());

                for (PurchaseListener observer : this.manager_.purchaseObservers_)
                {
                    // Callbacks are interleaved per observer: one observer receives both its
                    // specific callback and the finish callback before the next observer is
                    // called.
                    observer.onPurchaseManagerCancelPurchasePaymentItem(this.item_);
                    observer.onPurchaseManagerFinishPurchase();
                }
            }
            // 購入済みのアイテム
            else if (result.getResponse() == 7)
            {
                DebugLog.warn("PurchaseManager", "Already purchased item:" + this.item_.name());

                // An already-owned response is treated as ownership. The item is recorded and
                // saved just as on a successful purchase, and observers are told it was already
                // purchased rather than that the purchase failed. It is added before
                // savePurchaseState so that call finds it in purchasedItems_.
                this.manager_.purchasedItems_.add(this.item_);
                this.manager_.savePurchaseState();

                for (PurchaseListener observer : this.manager_.purchaseObservers_)
                {
                    observer.onPurchaseManagerNotifyAlreadyPurchasedPaymentItem(this.item_);
                    observer.onPurchaseManagerFinishPurchase();

                }
            }
            else
            {
                String errorMessage;
                // Uses the same message fallback as the other listeners: the manager's text for
                // the code, else the result's non-empty message, else the code as a string.
                errorMessage = this.manager_.getErrorMessage(result.getResponse());
                if (errorMessage == null)
                {
                    if ((result.getMessage() != null) && (result.getMessage().length() > 0))
                        errorMessage = result.getMessage();
                    else
                        errorMessage = String.valueOf(result.getResponse());
                }
                for (PurchaseListener observer : this.manager_.purchaseObservers_)
                {
                    observer.onPurchaseManagerFailPurchasePaymentItem(this.item_, errorMessage);
                    observer.onPurchaseManagerFinishPurchase();
                }
            }
        }
        else
        {
            DebugLog.info("PurchaseManager", "Purchasing item is successful.");
            DebugLog.info("PurchaseManager", " orderId:" + info.getOrderId());
            DebugLog.info("PurchaseManager", " packageName:" + info.getPackageName());
            DebugLog.info("PurchaseManager", " itemType:" + info.getItemType());
            DebugLog.info("PurchaseManager", " productId:" + info.getSku());
            DebugLog.info("PurchaseManager", " purchaseTime:" + info.getPurchaseTime());
            DebugLog.info("PurchaseManager", " purchaseState:" + info.getPurchaseState());
            DebugLog.info("PurchaseManager", " developerPayload:" + info.getDeveloperPayload());
            DebugLog.info("PurchaseManager", " purchaseToken:" + info.getToken());
            DebugLog.info("PurchaseManager", " signature:" + info.getSignature());

            // A non-null return from verifyPurchase is itself the failure message, and null means
            // the purchase passed. Only then is the purchase state examined.
            String errorMessage = this.manager_.verifyPurchase(this.item_, info);
            if (errorMessage != null)
            {
                DebugLog.error("PurchaseManager", "Verification failed.");

                for (PurchaseListener observer : this.manager_.purchaseObservers_)
                {
                    observer.onPurchaseManagerFailPurchasePaymentItem(this.item_, errorMessage);
                    observer.onPurchaseManagerFinishPurchase();
                }
            }
            else if (info.getPurchaseState() == 1)
            {
                DebugLog.warn("PurchaseManager", "Purchase was canceled.");
                for (PurchaseListener observer : this.manager_.purchaseObservers_)
                {
                    // A purchase whose state is 1 is reported as a failure with a localized
                    // message rather than through the cancel callback, so observers receive
                    // onPurchaseManagerFailPurchasePaymentItem here.
                    errorMessage = StringResource.getInstance().getText("Purchase_Error_Canceled_Item");
                    observer.onPurchaseManagerFailPurchasePaymentItem(this.item_, errorMessage);
                    observer.onPurchaseManagerFinishPurchase();

                }
            }
            else if (info.getPurchaseState() == 2)
            {
                DebugLog.warn("PurchaseManager", "Purchase was refunded.");
                for (PurchaseListener observer : this.manager_.purchaseObservers_)
                {
                    // State 2 is likewise a failure with its own localized message, and neither
                    // state records the item.
                    errorMessage = StringResource.getInstance().getText("Purchase_Error_Refunded_Item");
                    observer.onPurchaseManagerFailPurchasePaymentItem(this.item_, errorMessage);
                    observer.onPurchaseManagerFinishPurchase();
                }
            }
            else
            {
                // Any purchase state other than 1 or 2 reaches this branch and counts as a
                // completed purchase.
                DebugLog.info("PurchaseManager", "Item is purchased:" + this.item_.name());

                // The item is recorded before saving so savePurchaseState sees it. Observers are
                // notified only after the save call returns.
                this.manager_.purchasedItems_.add(this.item_);
                this.manager_.savePurchaseState();

                for (PurchaseListener observer : this.manager_.purchaseObservers_)
                {
                    observer.onPurchaseManagerSuccessPurchasePaymentItem(this.item_);
                    observer.onPurchaseManagerFinishPurchase();
                }
            }
        }
    }

}
