/*
 * Defers a call to the manager's restorePurchases so it can run later, wherever a Runnable is
 * accepted.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

/** PurchaseManagerのコールバック用の Runnable. */
class ManagerCallbackRunnable implements Runnable
{
	private final PurchaseManager manager_;

	ManagerCallbackRunnable(PurchaseManager manager)
    {
		this.manager_ = manager;
    }

	/** {@inheritDoc}. */
	@Override
    public void run()
    {
		this.manager_.restorePurchases();
    }
}
