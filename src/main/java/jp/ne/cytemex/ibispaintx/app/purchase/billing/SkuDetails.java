/*
 * Immutable text details of one product. The title, description and type are what item-information
 * callbacks pass on to listeners.
 */
package jp.ne.cytemex.ibispaintx.app.purchase.billing;

/** 商品情報. */
public class SkuDetails {
    private final String productId;
    private final String type;
    /**
     * Kept as the text the service gives, not as a number, so it can be shown unchanged.
     */
    private final String price;
    private final String title;
    private final String description;

    /**
     * All five values are stored as passed, with no checks.
     */
    public SkuDetails(String productId, String type, String price, String title, String description) {
        this.productId = productId;
        this.type = type;
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getType() {
        return this.type;
    }

    public String getPrice() {
        return this.price;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }
}
