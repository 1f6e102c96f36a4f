/*
 * Checked exception for text that cannot be decoded into bytes.
 */
package jp.ne.cytemex.ibispaintx.app.purchase.util;

/** テキストがバイト列の書式になっていないときの例外. */
public class BinaryTextFormatException extends Exception {
    public BinaryTextFormatException(Throwable cause) {
        super(cause);
    }
}
