/*
 * Callback for the end of an inventory query, with its result and inventory.
 */
package jp.ne.cytemex.ibispaintx.app.purchase.billing;

public interface OnInventoryQueryListener {
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
