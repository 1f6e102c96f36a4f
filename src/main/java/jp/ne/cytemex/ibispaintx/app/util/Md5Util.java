/*
 * Computes MD5 digests of a file's contents or of a byte array and returns them as 32-character
 * uppercase hexadecimal strings. Both methods use the HEX lookup table and the same
 * two-digits-per-byte conversion. A null argument yields null rather than an exception.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lombok.SneakyThrows;

/**
 * MD5のハッシュ値を計算するクラスです。
 */
public class Md5Util
{
    /**
     * Index i holds the hex digit for value i, so a 4-bit value from 0 to 15 maps directly to '0'
     * through 'F'.
     */
    private final static String HEX = "0123456789ABCDEF";

    private static final byte[] key = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * ファイルデータからMD5のハッシュ値を生成します。<br/>
     *
     * @param inFile ハッシュ値を計算するファイルです。
     * @return MD5のハッシュです。
     */
    @SneakyThrows
    public static String md5OfFile(final File inFile)
    {
        // 出力変数
        String outHash = null;

        // A null file skips all work and returns null. A missing file makes FileInputStream throw
        // FileNotFoundException, which @SneakyThrows lets escape even though the method declares
        // no exception.
        if (inFile != null)
        {
            // ファイルからデータを読み込むストリーム
            FileInputStream inputStream = null;
            try
            {
                // バイトデータを読み込むストリームを宣言
                inputStream = new FileInputStream(inFile);

                // ハッシュ計算機を作成
                final MessageDigest digest = MessageDigest.getInstance("MD5");

                // バッファを定義
                final byte[] buffer = new byte[4096];

                // データを直接ハッシュ変換機に入力する。
                int readBytes;
                // Reads through a fixed 4096-byte buffer, so memory use does not grow with file
                // size. read returns -1 only at end of file.
                while ((readBytes = inputStream.read(buffer)) != -1)
                {
                    digest.update(buffer, 0, readBytes);
                }

                // ハッシュをとり、16進数に変換する。
                final byte[] byteHash = digest.digest();
                final StringBuilder Hex = new StringBuilder(2 * byteHash.length);
                for (int idx = 0; idx < byteHash.length; idx++)
                {
                    // The byte is sign-extended when promoted to int, so the mask with 15 is
                    // required. For 0xAB, >>>4 gives a large value whose low four bits are 10
                    // ('A'), and the low nibble is 11 ('B').
                    final char char1 = HEX.charAt((byteHash[idx] >>> 4) & 15);
                    final char char2 = HEX.charAt((byteHash[idx] >>> 0) & 15);
                    Hex.append(char1);
                    Hex.append(char2);
                }

                outHash = Hex.toString();
            }
            finally
            {
                // The stream is closed even if reading or hashing throws. A failing close is only
                // logged, so it cannot replace the result or an earlier exception.
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException e)
                    {
                        DebugLog.warn("SecurityUtil", "close() failed.", e);
                    }
                }
            }
        }

        return outHash;
    }

    /**
     * MD5のハッシュ値を生成します。<br/>
     *
     * @param data ハッシュ値を計算するデータです。
     * @return 変換されたMD5のハッシュです。
     * @throws java.security.NoSuchAlgorithmException アルゴリズムが存在しない場合にスローされます。
     */
    public final static String md5OfBytes(final byte[] data) throws NoSuchAlgorithmException
    {
        // 出力変数
        String outHash = null;

        // Here a missing MD5 algorithm surfaces as the declared NoSuchAlgorithmException, and null
        // data returns null.
        if (data != null)
        {
            // ハッシュ計算機を作成
            final MessageDigest digest = MessageDigest.getInstance("MD5");

            // ハッシュをとり、16進数に変換する。
            final byte[] byteHash = digest.digest(data);
            final StringBuilder Hex = new StringBuilder(2 * byteHash.length);
            for (int idx = 0; idx < byteHash.length; idx++)
            {
                final char char1 = HEX.charAt((byteHash[idx] >>> 4) & 15);
                final char char2 = HEX.charAt((byteHash[idx] >>> 0) & 15);
                Hex.append(char1);
                Hex.append(char2);
            }

            outHash = Hex.toString();
        }

        return outHash;
    }
}
