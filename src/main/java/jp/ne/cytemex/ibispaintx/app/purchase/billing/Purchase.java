/*
 * Immutable record of one purchase as the billing service reports it, with every field fixed at
 * construction. Inventory stores it under getSku. PurchaseManager treats an item as owned only
 * when the purchase's sku equals the item's lowercase identifier and its state is 0.
 */
package jp.ne.cytemex.ibispaintx.app.purchase.billing;

/** 購入情報. purchaseState: 0 purchased, 1 canceled, 2 refunded. */
public class Purchase {
    private final String orderId;
    private final String packageName;
    private final String itemType;
    private final String sku;
    private final long purchaseTime;
    /**
     * Compared directly against 0 by PurchaseManager, so canceled and refunded purchases never
     * register an item.
     */
    private final int purchaseState;
    private final String developerPayload;
    private final String token;
    private final String signature;

    /**
     * The arguments are stored exactly as passed, with no checks; a null sku would become a null
     * key once added to an Inventory.
     */
    public Purchase(String orderId, String packageName, String itemType, String sku, long purchaseTime, int purchaseState, String developerPayload, String token, String signature) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.itemType = itemType;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
        this.token = token;
        this.signature = signature;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getItemType() {
        return this.itemType;
    }

    /**
     * Product id, used as the Inventory key and matched against PaymentItem identifiers.
     */
    public String getSku() {
        return this.sku;
    }

    public long getPurchaseTime() {
        return this.purchaseTime;
    }

    public int getPurchaseState() {
        return this.purchaseState;
    }

    public String getDeveloperPayload() {
        return this.developerPayload;
    }

    public String getToken() {
        return this.token;
    }

    public String getSignature() {
        return this.signature;
    }
}
