/*
 * Turns bytes into Base64 text and back. NO_WRAP keeps the text on a single line.
 */
package jp.ne.cytemex.ibispaintx.app.purchase.util;

import android.util.Base64;

/** バイト列とテキストの相互変換 (Base64). */
public class BinaryTextCodec {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** An empty text gives an empty array. */
    public static byte[] decode(String text) throws BinaryTextFormatException {
        try {
            // Android's Base64 signals malformed input with IllegalArgumentException; it is
            // rethrown as a checked exception so callers must handle bad text.
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new BinaryTextFormatException(e);
        }
    }
}
