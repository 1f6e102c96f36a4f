/*
 * Product details and purchases keyed by product id, as filled in by a billing query.
 * PurchaseManager looks a purchase up by the lowercase item identifier.
 */
package jp.ne.cytemex.ibispaintx.app.purchase.billing;

import java.util.HashMap;
import java.util.Map;

/** 課金サービスから取得した商品情報と購入済みアイテム (product id をキーとする). */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return this.skuDetails.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return this.purchases.containsKey(sku);
    }

    /**
     * Returns null for a product with no purchase.
     */
    public Purchase getPurchase(String sku) {
        return this.purchases.get(sku);
    }

    public void addPurchase(Purchase purchase) {
        // Keyed by the purchase's own sku, so a later purchase of the same product replaces the
        // earlier one.
        this.purchases.put(purchase.getSku(), purchase);
    }
}
