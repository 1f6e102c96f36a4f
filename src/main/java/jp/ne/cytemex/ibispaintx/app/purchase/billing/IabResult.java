/*
 * Outcome of a billing call: a numeric response code with its message. Only code 0 counts as
 * success, and every other code is a failure.
 */
package jp.ne.cytemex.ibispaintx.app.purchase.billing;

/** 課金サービスの応答. Response 0 is success. */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return this.response == 0;
    }

    /**
     * Defined as the negation of isSuccess, so the two can never both be true.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    public int getResponse() {
        return this.response;
    }

    public String getMessage() {
        return this.message;
    }
}
