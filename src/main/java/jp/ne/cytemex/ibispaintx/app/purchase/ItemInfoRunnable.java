/*
 * Wraps one PaymentItem so the manager's item-information query for it can run later, wherever a
 * Runnable is accepted.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

/** アイテム情報取得用Runnable. */
class ItemInfoRunnable implements Runnable
{
	private final PurchaseManager manager_;
	private final PaymentItem item_;

	ItemInfoRunnable(PurchaseManager manager, PaymentItem item)
    {
		this.manager_ = manager;
		this.item_ = item;
    }

	/** {@inheritDoc}. */
	@Override
    public void run()
    {
        this.manager_.queryItemInformation(this.item_);
    }
}
