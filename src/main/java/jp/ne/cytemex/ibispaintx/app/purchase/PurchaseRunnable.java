/*
 * Wraps one PaymentItem so the manager's purchase of it can be started later, wherever a Runnable
 * is accepted.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

/** 購入用Runnable. */
class PurchaseRunnable implements Runnable
{
	private final PurchaseManager manager_;
	private final PaymentItem item_;

	PurchaseRunnable(PurchaseManager manager, PaymentItem item)
    {
		this.manager_ = manager;
		this.item_ = item;
    }

	/** {@inheritDoc} */
	@Override
    public void run()
    {
        this.manager_.purchase(this.item_);
    }
}
