/*
 * Handles the inventory returned when restoring purchases and reports the outcome to every
 * observer in the manager's purchaseObservers_. A cancelled query gets only the cancel callback.
 * Any other failure gets an error message built with the same fallback as the other listeners. A
 * success updates and saves the manager's purchase state before observers hear that restoring
 * finished.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

import jp.ne.cytemex.ibispaintx.app.purchase.billing.IabResult;
import jp.ne.cytemex.ibispaintx.app.purchase.billing.Inventory;
import jp.ne.cytemex.ibispaintx.app.purchase.billing.OnInventoryQueryListener;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/** アイテムの復元に関するコールバック.*/
class RestorePurchasesListener implements OnInventoryQueryListener
{
    private final PurchaseManager manager_;

    RestorePurchasesListener(PurchaseManager manager)
    {
        this.manager_ = manager;
    }

    /** {@inheritDoc} */
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
    {
        if (result.isFailure())
        {
            DebugLog.error("PurchaseManager", "Failed to query purchases.");
            DebugLog.error("PurchaseManager", " response:" + result.getResponse());
            DebugLog.error("PurchaseManager", " message:" + result.getMessage());
            // 復元がキャンセルされた
            if (result.getResponse() == -1005)
            {
                DebugLog.warn("PurchaseManager", "Restoring was cancelled.");

                // A cancelled restore gets no finish callback, unlike the error path below, which
                // reports through onPurchaseManagerFinishRestorePurchaseWithError.
                for (PurchaseListener observer : this.manager_.purchaseObservers_)
                    observer.onPurchaseManagerCancelRestorePurchase();
            }
            else
            {
                String errorMessage = this.manager_.getErrorMessage(result.getResponse());
                if (errorMessage == null)
                {
                    if ((result.getMessage() != null) && (result.getMessage().length() > 0))
                        errorMessage = result.getMessage();
                    else
                        errorMessage = String.valueOf(result.getResponse());
                }

                for (PurchaseListener observer : this.manager_.purchaseObservers_)
                    observer.onPurchaseManagerFinishRestorePurchaseWithError(errorMessage);
            }
        }
        else
        {
            // Only REMOVE_ADVERTISEMENTS is matched against the restored inventory. Registration
            // and saving both happen before any observer is notified.
            this.manager_.registerInventory(PaymentItem.REMOVE_ADVERTISEMENTS, inventory);
            this.manager_.savePurchaseState();
            for (PurchaseListener observer : this.manager_.purchaseObservers_)
                observer.onPurchaseManagerFinishRestorePurchase();
            DebugLog.debug("PurchaseManager", "End startRestorePurchase");
        }
    }
}
