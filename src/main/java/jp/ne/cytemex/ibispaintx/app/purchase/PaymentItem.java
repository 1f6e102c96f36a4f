/*
 * Lists the purchasable items plus the special values NONE, RESTORE and DEFAULT, each with an
 * integer code that travels through intents and is mapped back by fromCode.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

import java.util.HashMap;
import java.util.Map;

public enum PaymentItem {
    NONE(0),
    RESTORE(-1),
    DEFAULT(-2),
    LAYER_FUNCTION(1),
    EQUIVALENT_FUNCTION(2),
    REMOVE_ADVERTISEMENTS(3);

    /**
     * Unknown codes give NONE instead of null; for example, fromCode(3) gives
     * REMOVE_ADVERTISEMENTS and fromCode(7) gives NONE.
     */
    public static PaymentItem fromCode(int code) {
        PaymentItem result = itemsByCode.get(code);
        if (result == null) {
            result = PaymentItem.NONE;
        }
        return result;
    }

    private int code = 0;
    private static Map<Integer, PaymentItem> itemsByCode = new HashMap<Integer, PaymentItem>();

    static {
        for (PaymentItem item : PaymentItem.values()) {
            itemsByCode.put(item.code, item);
        }
    }

    PaymentItem(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
