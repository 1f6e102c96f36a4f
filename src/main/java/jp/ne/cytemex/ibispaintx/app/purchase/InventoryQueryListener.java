/*
 * Receives the result of an inventory query for one payment item and turns it into observer
 * callbacks on the owning PurchaseManager. There are three outcomes: a failed query, a successful
 * query with no details for the requested product id, and a successful query with details. Each is
 * reported to every observer in the manager's purchaseObservers_. The first two are reported as a
 * failure with a message, and the last as a success carrying the product's type, title,
 * description and price. The listener only reads the manager and stores nothing on it.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.purchase.billing.IabResult;
import jp.ne.cytemex.ibispaintx.app.purchase.billing.Inventory;
import jp.ne.cytemex.ibispaintx.app.purchase.billing.OnInventoryQueryListener;
import jp.ne.cytemex.ibispaintx.app.purchase.billing.SkuDetails;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/** 商品情報取得コールバック.*/
class InventoryQueryListener implements OnInventoryQueryListener
{
    private final PurchaseManager manager_;
    private final PaymentItem item_;
    /**
     * The product id to look up in the returned inventory. It is passed in separately from item_,
     * so the lookup uses this value rather than anything derived from the item.
     */
    private final String productId_;

    InventoryQueryListener(PurchaseManager manager, PaymentItem item, String productId)
    {
        this.manager_ = manager;
        this.item_ = item;
        this.productId_ = productId;
    }

    /** {@inheritDoc} */
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
    {
        DebugLog.debug("PurchaseManager", "onQueryInventoryFinished");
        if (result.isFailure())
        {
            DebugLog.error("PurchaseManager", "Failed to query inventory.");
            DebugLog.error("PurchaseManager", " response:" + result.getResponse());
            DebugLog.error("PurchaseManager", " message:" + result.getMessage());

            // Messages are tried in order: the manager's text for the response code, then the
            // result's own message if it is non-empty, then the bare code. For example, an
            // unmapped code with an empty message yields just the code's digits as the text.
            String errorMessage = this.manager_.getErrorMessage(result.getResponse());
            if (errorMessage == null)
            {
                if ((result.getMessage() != null) && (result.getMessage().length() > 0))
                    errorMessage = result.getMessage();
                else
                    errorMessage = String.valueOf(result.getResponse());
            }

            for (PurchaseListener observer : this.manager_.purchaseObservers_)
                observer.onPurchaseManagerFailGetPaymentItemInformation(this.item_, errorMessage);
        }
        else
        {
            SkuDetails detail = inventory.getSkuDetails(this.productId_);
            if (detail == null)
            {
                DebugLog.error("PurchaseManager", "Failed to get detail of productId:" + this.productId_);
                for (PurchaseListener observer : this.manager_.purchaseObservers_)
                {
                    // The same localized text is fetched again for each observer, and no text is
                    // fetched when the observer list is empty.
                    String errorMessage = StringResource.getInstance().getText("Purchase_Error_No_Product_Id");
                    observer.onPurchaseManagerFailGetPaymentItemInformation(this.item_, errorMessage);
                }
            }
            else
            {
                DebugLog.debug("PurchaseManager", "Getting detail of item is successful.");
                DebugLog.debug("PurchaseManager", " productId:" + detail.getProductId());
                DebugLog.debug("PurchaseManager", " type:" + detail.getType());
                DebugLog.debug("PurchaseManager", " price:" + detail.getPrice());
                DebugLog.debug("PurchaseManager", " title:" + detail.getTitle());
                DebugLog.debug("PurchaseManager", " description:" + detail.getDescription());

                for (PurchaseListener observer : this.manager_.purchaseObservers_)
                    observer.onPurchaseManagerSuccessGetPaymentItemInformation(this.item_, detail.getType(), detail.getTitle(), detail.getDescription(), detail.getPrice());
            }
        }
    }
}
