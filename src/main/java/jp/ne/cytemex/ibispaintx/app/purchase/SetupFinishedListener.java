/*
 * Records whether billing setup succeeded in the manager's shared billingAvailable_ flag and logs
 * details only on failure; no observers are notified.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

import jp.ne.cytemex.ibispaintx.app.purchase.billing.IabResult;
import jp.ne.cytemex.ibispaintx.app.purchase.billing.OnSetupFinishedListener;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/** 初期化に関するコールバック. */
class SetupFinishedListener implements OnSetupFinishedListener
{
    private final PurchaseManager manager_;

    SetupFinishedListener(PurchaseManager manager)
    {
        this.manager_ = manager;
    }

    /** {@inheritDoc} */
    @Override
    public void onSetupFinished(IabResult result)
    {
        // The flag is overwritten on every setup result, so a later successful setup clears an
        // earlier failure and vice versa.
        this.manager_.billingAvailable_ = result.isSuccess();
        if (!this.manager_.billingAvailable_)
        {
            DebugLog.error("PurchaseManager", "Initializing In-app billing was failed.");
            DebugLog.error("PurchaseManager", " response:" + result.getResponse());
            DebugLog.error("PurchaseManager", " message:" + result.getMessage());
        }
    }
}
