/*
 * Static string helpers: URL encoding and decoding that fall back to the input when the charset is
 * unknown, line splitting, readable file sizes, cutting a string to fit a byte budget in a given
 * charset (optionally ending with "..."), and HTML escaping of six characters.
 * getByteLengthShortenString builds on getByteLengthRestrictedString. formatFileSize leaves
 * rounding to formatSizeWithUnit.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * 文字列に関するユーティリティクラスです。
 *
 */
public final class StringUtil
{

    private StringUtil()
    {
    }

    /**
     * 文字列を指定された規則に従ってURLエンコードします。
     *
     * @param inUrl この文字列をURLエンコードします。
     * @return エンコードされた文字列が帰ります。
     */
    public static String encodeUrl(final String inUrl)
    {
        return encodeUrl(inUrl, "UTF-8");
    }

    /**
     * 文字列を指定された規則に従ってURLエンコードします。
     *
     * @param inUrl エンコードする文字列です。
     * @param inEncoding エンコードに使用するキャラセットです。
     * @return エンコードされた文字列が帰ります。
     */
    public static String encodeUrl(final String inUrl, final String inEncoding)
    {
        // 引数を記録
        String outUrl = inUrl;

        // URLエンコード
        try
        {
            // URLEncoder uses form encoding, so a space becomes "+" rather than "%20".
            outUrl = URLEncoder.encode(inUrl, inEncoding);
        }
        catch (UnsupportedEncodingException e)
        {
            // 変換に失敗した場合は引数の文字列を返します。（処理なし）
        }

        // URLエンコードした文字列を返す
        return outUrl;
    }

    /**
     * 文字列を指定された規則に従ってURLデコードします。
     *
     * @param inUrl デコードする文字列です。
     * @return デコードされた文字列が返ります。
     */
    public static String decodeUrl(final String inUrl)
    {
        return decodeUrl(inUrl, "UTF-8");
    }

    /**
     * 文字列を指定された規則に従ってURLデコードします。
     *
     * @param inUrl デコードする文字列です。
     * @param inEncoding デコードに使用するキャラセットです。
     * @return デコードされた文字列が返ります。
     */
    public static String decodeUrl(final String inUrl, final String inEncoding)
    {
        // 引数を記録
        String outByte = inUrl;

        // URLデコード
        try
        {
            // "+" decodes to a space, matching encodeUrl. A malformed escape such as "%G1" throws
            // IllegalArgumentException, which this catch does not handle.
            outByte = URLDecoder.decode(inUrl, inEncoding);
        }
        catch (UnsupportedEncodingException e)
        {
            // 変換に失敗した場合は引数の文字列を返します。（処理なし）
        }

        // URLデコードした文字列を返す
        return outByte;
    }

    /**
     * この文字列を文字列の配列に分割します。
     *
     * @param inString この文字列を分割します。
     * @return この文字列が分割された配列を返します。
     */
    public static String[] splitLine(final String inString)
    {
        // Splits on CRLF, CR or LF breaks; String.split drops trailing empty strings.
        return inString.split("\r\n|\r|\n");
    }

    /**
     * この文字列はファイルの容量を形成します。
     *
     * @param inFileSize 文字列を可変するファイルの容量です。
     * @return この引数をもとにファイルの容量を表す文字列を返します。
     */
    public static String formatFileSize(long inFileSize)
    {
        // 出力バッファ
        String outFileSize;

        // バイトなら
        if (inFileSize < 1024)
        {
            // Below 1024 the exact count is shown without decimals, e.g. 512 gives "512B";
            // negative sizes also land here.
            outFileSize = inFileSize + "B";
        }

        // キロバイトなら
        else if (inFileSize < 1024 * 1024)
        {
            // For example, 1536 gives 1.5, shown as "1.50KB", and 150000 gives 146.48..., shown as
            // "146KB".
            double size = inFileSize / 1024.0;
            outFileSize = formatSizeWithUnit("KB", size);
        }

        // メガバイトなら
        else if (inFileSize < 1024 * 1024 * 1024)
        {
            final double size = inFileSize / (1024.0 * 1024);
            outFileSize = formatSizeWithUnit("MB", size);
        }

        // ギガバイトなら
        else if (inFileSize < 1024L * 1024 * 1024 * 1024)
        {
            // The bound above needs 1024L because 2^40 overflows int; the smaller bounds fit in
            // int.
            final double size = inFileSize / (1024.0 * 1024 * 1024);
            outFileSize = formatSizeWithUnit("GB", size);
        }

        // テラバイトなら
        else
        {
            final double size = inFileSize / (1024.0 * 1024 * 1024 * 1024);
            outFileSize = formatSizeWithUnit("TB", size);
        }

        // 容量を文字列にして返します。
        return outFileSize;
    }

    private static String formatSizeWithUnit(String unit, double size)
    {
        // Keeps about three significant digits: two decimals below 10, one below 100, none above.
        // String.format uses the default locale, so the decimal mark may be a comma.
        return (size < 10) ? String.format("%.2f%s", size, unit) : (size < 100) ? String.format("%.1f%s", size, unit) : String.format("%.0f%s", size, unit);
    }

    /**
     * 指定したバイト長以内に収まる文字列を返します。
     *
     * @param strSrc バイト数制限をかける文字列
     * @param byteLen バイト長
     * @param encPt エンコード形式
     * @return バイト数以内に収まった文字列
     */
    public static String getByteLengthRestrictedString(String strSrc, int byteLen, String encPt)
    {
        // Null or empty input is returned unchanged, before the charset name is even looked up.
        if (strSrc == null || strSrc.length() <= 0)
        {
            return strSrc;
        }

        if (byteLen == 0)
        {
            return "";
        }

        // An unknown or unsupported encPt makes Charset.forName throw.
        CharsetEncoder clsEncoder = Charset.forName(encPt).newEncoder();

        // 文字列が設定された値内に収まる場合
        if (byteLen >= clsEncoder.maxBytesPerChar() * strSrc.length())
        {
            // Fast path: the whole string fits even at the charset's worst case, e.g. UTF-8 (3.0
            // bytes per char at most) with 4 chars and byteLen 12.
            return strSrc;
        }

        // 切断して後方に重い文字列を捨てる。
        char[] cbuffer = new char[Math.min(byteLen, strSrc.length())];
        CharBuffer charBuf = CharBuffer.wrap(cbuffer);
        // Keeps at most byteLen chars, which is all that can fit when each char takes at least one
        // byte. The copy is wrapped so the encoder can record how many chars it consumed.
        strSrc.getChars(0, cbuffer.length, cbuffer, 0);

        // 変換したあとの長さは必ず短くなるため。
        if (byteLen >= clsEncoder.maxBytesPerChar() * charBuf.limit())
        {
            return charBuf.toString();
        }

        // The buffer holds exactly byteLen bytes, so the encoder stops with OVERFLOW at the first
        // char that no longer fits, and charBuf's position stays just past the last char encoded.
        ByteBuffer byteBuff = ByteBuffer.allocate(byteLen);

        CoderResult clsResult;
        clsEncoder.reset();
        if (charBuf.hasRemaining())
        {
            clsResult = clsEncoder.encode(charBuf, byteBuff, true);
        }
        else
        {
            clsResult = CoderResult.UNDERFLOW;
        }

        if (clsResult.isUnderflow())
        {
            // flush writes any trailing bytes the encoder still holds; this happens only when all
            // input was consumed.
            clsEncoder.flush(byteBuff);
        }

        // 切断した文字列の整形。エンコードできた部分までに切り詰める
        charBuf.flip();
        // flip sets the limit to the position reached, so toString returns only the encoded
        // prefix. In UTF-8, "あいう" with byteLen 5: "あ" uses 3 bytes, "い" needs 3 more but only 2
        // are left, so the result is "あ".
        return charBuf.toString();
    }

    /**
     * 指定したバイト長以内収まる文字列を返します。文字列が短くされる場合、文末に"..."をつけます。
     *
     * @param strSrc 文字列
     * @param byteLen バイト長
     * @param encPt エンコード形式
     * @return バイト数以内に収まった文字列を返します。
     */
    public static String getByteLengthShortenString(String strSrc, int byteLen, String encPt)
    {
        if (strSrc == null || strSrc.length() <= 0)
        {
            return strSrc;
        }

        // 設定されたバイト数が3バイトより下の場合、処理させずに返します。
        if (byteLen < 3)
        {
            // Any byteLen below 3 returns "" even when the whole string would fit, e.g. "a" with
            // byteLen 2.
            return "";
        }

        final String result = getByteLengthRestrictedString(strSrc, byteLen, encPt);
        // Nothing was cut, so no "..." is added.
        if (strSrc.equals(result))
        {
            return result;
        }

        // 文字列が短い場合
        if (result.length() <= 3)
        {
            // A cut result of three chars or fewer is returned still cut, but without "...".
            return result;
        }

        // 文字列が長い場合は末尾に"..."で終端。
        final String substr;

        // 文字列がサロゲートペアを含むかを調べる。
        final char chk = result.charAt(result.length() - 4);
        // A high surrogate four chars from the end means a surrogate pair straddles the cut, so
        // four chars are dropped instead of three; otherwise a lone high surrogate would remain.
        if (Character.isHighSurrogate(chk))
        {
            substr = result.substring(0, Math.max(0, result.length() - 4));
        }
        else
        {
            // e.g. "abcdefgh" becomes "abcde" + "...", still 8 chars. In UTF-8 the three dropped
            // chars free at least three bytes, enough for the three-byte "...".
            substr = result.substring(0, result.length() - 3);
        }

        return substr + "...";
    }

    /**
     * 指定された文字列の「"」、「'」、「&」、「<」、「>」、半角スペースをHTMLの文字参照に変換します。
     *
     * @param strSrc エンコードする文字列
     * @return エンコードされた文字列
     */
    public static String encodeHtml(String strSrc)
    {
        final char[] before = {'"', '\'', '&', '<', '>', ' '};
        final String[] after = {"&quot;", "&#39;", "&amp;", "&lt;", "&gt;", "&nbsp;"};

        // 変換の必要なし
        if (strSrc == null || strSrc.length() == 0)
        {
            return strSrc;
        }

        final StringBuffer buffer = new StringBuffer();
        // Each char is looked up in the six-entry table and replaced by its reference on a match,
        // or copied as is, e.g. "a<b c" gives "a&lt;b&nbsp;c".
        for (final char c : strSrc.toCharArray())
        {
            int idx = -1;
            for (int i = 0; i < before.length; i++)
            {
                if (before[i] == c)
                {
                    idx = i;
                    break;
                }
            }

            if (idx != -1)
            {
                buffer.append(after[idx]);
            }
            else
            {
                buffer.append(c);
            }
        }

        return buffer.toString();
    }

}
