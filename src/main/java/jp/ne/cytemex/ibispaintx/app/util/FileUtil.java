/*
 * Static helpers for file handling on Android: checking file-name text against a fixed set of
 * characters, copying and moving files by streaming them through a 4 KB buffer, reporting free
 * space and storage directories, logging a directory tree, formatting byte counts, and reading an
 * asset into memory. isInvalidStringAsFileName applies isInvalidCharacterAsFileName to every
 * character, and printFileList starts the recursive printFileEntries at depth zero. The only
 * shared state is three number formats, used only by getFileSizeString. I/O failures in copying,
 * moving and asset reading are logged through DebugLog and returned as false or an empty array
 * rather than thrown.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;

/**
 * このクラスはファイル操作のユーティリティメソッドを提供します。
 */
public final class FileUtil {
    /**
     * ユーティリティメソッドだけを提供するクラスであるため、<br>
     * コンストラクタをprivateに設定して外部からのインスタンス化を禁止しています。
     */
    private FileUtil() { }

    /**
     * 引数の文字列がファイル名として問題ないかをチェックします。<br>
     * 先頭の文字が'.'の場合や、禁則文字が入っている場合trueを返します。<br>
     * nullまたは空文字列の場合はfalseを返します。
     * @param fileName ファイル名としてチェックする文字列
     * @return 問題がある場合trueそうでない場合false
     */
    public static boolean isInvalidStringAsFileName(String fileName) {
        // isInvalid starts as true so that the break taken on a leading '.' leaves it true; the
        // do-while(false) block only exists to allow that early exit.
        boolean isInvalid = true;
        // A null or empty name takes the else branch and is reported as not invalid.
        if (fileName != null && fileName.length() > 0) {
            do {
                if (fileName.charAt(0) == '.') {
                    break;
                }
                int length = fileName.length();
                // 禁則特殊文字のチェックをします。
                for (int index = 0; index < length; index++) {
                    // Returns at the first forbidden character, so "a:b" yields true at index 1
                    // without scanning the rest.
                    if (isInvalidCharacterAsFileName(fileName.charAt(index))) {
                        return isInvalid;
                    }
                }
                // Reached only when the first character is not '.' and no character matched.
                isInvalid = false;
            } while (false);
        } else {
            isInvalid = false;
        }
        return isInvalid;
    }

    /**
     * 引数の文字がファイル名として使用して好ましくない文字か判定します。
     * @param character チェックする文字
     * @return ファイル名として使用して好ましくない場合はtrue、そうでない場合はfalse
     */
    public static boolean isInvalidCharacterAsFileName(char character) {
        boolean result = false;
        // The first matching comparison sets result and leaves the block. Exactly ten characters
        // are rejected; every other character, including spaces and control characters, returns
        // false.
        do {
            if (character == '<') { result = true; break; }
            if (character == '>') { result = true; break; }
            if (character == ':') { result = true; break; }
            if (character == '"') { result = true; break; }
            if (character == '/') { result = true; break; }
            if (character == '\\') { result = true; break; }
            if (character == '|') { result = true; break; }
            if (character == '?') { result = true; break; }
            if (character == '*') { result = true; break; }
            if (character == '\u00a5') { result = true; break; }
        } while (false);
        return result;
    }

    /**
     * ファイル移動
     * @param fromFilePath 移動元ファイルパス
     * @param toFilePath 移動先（保存）ファイルパス
     * @return 正常終了したならtrue そうでなければfalse
     */
    public static boolean moveFile(String fromFilePath, String toFilePath) {
        // The move is a copy followed by deletion of the source, not a rename. Each check below
        // returns false without touching either file when a path is null or empty, the source is
        // missing or the destination already exists.
        boolean result = false;
        do {
            if (fromFilePath == null || fromFilePath.length() <= 0) { break; }
            if (toFilePath == null || toFilePath.length() <= 0) { break; }
            File fromFile = new File(fromFilePath);
            File toFile = new File(toFilePath);

            if (!fromFile.exists()) {
                DebugLog.warn("FileUtil", "fromFile doesn't exist: " + fromFilePath );
                break;
            }

            // Refusing an existing destination means the cleanup delete after a failed copy does
            // not target a file that was present before this call.
            if (toFile.exists()) {
                DebugLog.warn("FileUtil", "toFile exists: " + toFilePath );
                break;
            }

            BufferedInputStream fromBuff = null;
            BufferedOutputStream toBuff = null;
            try {
                fromBuff = new BufferedInputStream(new FileInputStream(fromFile));
                toBuff = new BufferedOutputStream(new FileOutputStream(toFile));
                byte[] buffer = new byte[4096];
                int length = 0;
                // read returns -1 only at end of stream, and each chunk is written with its actual
                // length, so a final partial chunk of fewer than 4096 bytes is not padded.
                while ((length = fromBuff.read(buffer)) != -1) {
                    toBuff.write(buffer, 0, length);
                }
                // Flushing inside the try means a failure while writing the last buffered bytes is
                // caught here and leaves result false. A failure at close is only logged and does
                // not change result.
                toBuff.flush();
                result = true;
            } catch (IOException e) {
                DebugLog.error("FileUtil", "An exception occurred on moveFile()", e);
            } finally {
                if (fromBuff != null) {
                    try {
                        fromBuff.close();
                    } catch (IOException e) {
                        DebugLog.info("FileUtil", "An exception occurred on moveFIle()", e);
                    }
                }
                if (toBuff != null) {
                    try {
                        toBuff.close();
                    } catch (IOException e) {
                        DebugLog.info("FileUtil", "An exception occurred on moveFIle()", e);
                    }
                }
            }

            // Both streams are already closed by the finally block. On success the return value
            // becomes the outcome of deleting the source, so if that delete fails the method
            // returns false and the copy is kept. On failure the partial destination is removed.
            if (result) {
                result = fromFile.delete();
            } else {
                toFile.delete();
            }
        } while (false);

        return result;
    }

    /**
     * ファイルコピー
     * @param fromFilePath コピー元ファイルパス
     * @param saveFilePath コピー先ファイルパス
     * @param isOverwrite コピー先ファイルと重複した場合に上書きするか否か<br>true: 上書きする、false: 上書きしない（ファイルが存在する場合何もせず戻ります）
     * @return 正常終了したならtrue そうでなければfalse
     */
    public static boolean copyFile(String fromFilePath, String saveFilePath, boolean isOverwrite) {
        // Same flow as moveFile, but the source is never deleted, and an existing destination is
        // accepted when isOverwrite is true.
        boolean isSuccess = false;
        do {
            if (fromFilePath == null || fromFilePath.length() <= 0) { break; }
            if (saveFilePath == null || saveFilePath.length() <= 0) { break; }
            File fromFile = new File(fromFilePath);
            File saveFile = new File(saveFilePath);
            // コピー元ファイルの存在確認
            if (!fromFile.exists()) {
                DebugLog.warn("FileUtil", "fromFile doesn't exist: " + fromFilePath );
                break;
            }
            // 保存先ファイルと重複した場合の上書き確認
            if (saveFile.exists() && !isOverwrite) {
                DebugLog.warn("FileUtil", "toFile exists: " + saveFilePath );
                break;
            }
            BufferedInputStream fromBuff = null;
            BufferedOutputStream toBuff = null;
            try {
                fromBuff = new BufferedInputStream(new FileInputStream(fromFile));
                // FileOutputStream truncates an existing saveFile, so overwriting replaces the old
                // content instead of appending to it.
                toBuff = new BufferedOutputStream(new FileOutputStream(saveFile));
                byte[] buffer = new byte[1024 * 4];
                int length = 0;
                while ((length = fromBuff.read(buffer)) != -1) {
                    toBuff.write(buffer, 0, length);
                }
                toBuff.flush();
                isSuccess = true;
            } catch (IOException e) {
                // Unlike moveFile, nothing is deleted after a failure, so whatever was already
                // written to saveFilePath stays in place.
                DebugLog.error("FileUtil", "An exception occurred on copyFile()", e);
            } finally {
                //終了処理
                if (fromBuff != null) {
                    try {
                        fromBuff.close();
                    } catch (IOException e) {
                        DebugLog.info("FileUtil", "An exception occurred on copyFile()", e);
                    }
                }
                if (toBuff != null) {
                    try {
                        toBuff.close();
                    } catch (IOException e) {
                        DebugLog.info("FileUtil", "An exception occurred on copyFile()", e);
                    }
                }
            }
        } while (false);
        return isSuccess;
    }

    /**
     * アプリのストレージ空き容量を取得します。
     * @return アプリでストレージとして利用できるメモリサイズを返します。
     */
    public static long getStorageFreeSize() {
        // Returns 0 when ApplicationUtil supplies no path.
        long size = 0;
        String storePath = ApplicationUtil.getFileDirectoryPath();
        if (storePath != null) {
            StatFs stat = new StatFs(storePath);
            // Both int results are widened to long before the multiply, so the product can exceed
            // the int range. For example, 1,000,000 available blocks of 4096 bytes give
            // 4,096,000,000, which is beyond the largest int.
            long blockCount = stat.getAvailableBlocks();
            long blockSize = stat.getBlockSize();
            size = blockCount * blockSize;
        }
        return size;
    }

    /**
     * 各種キャッシュ・ファイルディレクトリの情報を取得します。
     * @param context コンテキスト
     * @return ストレージ情報を返します。
     */
    public static String getStorageInformation(Context context) {
        // Each entry is written as a label=value line. Concatenating a directory that the platform
        // returns as null produces the text null instead of throwing. context must not be null.
        StringBuffer buffer = new StringBuffer();
        buffer.append("Context#getCacheDir()=" + context.getCacheDir())
        .append("\nContext#getExternalCacheDir()=" + context.getExternalCacheDir())
        .append("\nContext#getExternalFilesDir(null)=" + context.getExternalFilesDir(null))
        .append("\nContext#getExternalFilesDir(DIRECTORY_MUSIC)=" + context.getExternalFilesDir(Environment.DIRECTORY_MUSIC))
        .append("\nContext#getExternalFilesDir(DIRECTORY_PODCASTS)=" + context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS))
        .append("\nContext#getExternalFilesDir(DIRECTORY_RINGTONES)=" + context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES))
        .append("\nContext#getExternalFilesDir(DIRECTORY_ALARMS)=" + context.getExternalFilesDir(Environment.DIRECTORY_ALARMS))
        .append("\nContext#getExternalFilesDir(DIRECTORY_NOTIFICATIONS)=" + context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS))
        .append("\nContext#getExternalFilesDir(DIRECTORY_PCITURES)=" + context.getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        .append("\nContext#getExternalFilesDir(DIRECTORY_MOVIES)=" + context.getExternalFilesDir(Environment.DIRECTORY_MOVIES))
        .append("\nContext#getFilesDir()=" + context.getFilesDir())
        .append("\nContext#getObbDir()=" + context.getObbDir())
        .append("\nEnvironment#getDataDirectory()=" + Environment.getDataDirectory())
        .append("\nEnvironment#getDownloadCacheDirectory()=" + Environment.getDownloadCacheDirectory())
        .append("\nEnvironment#getExternalStorageDirectory()=" + Environment.getExternalStorageDirectory())
        .append("\nEnvironment#getExternalStoragePublisDirectory(Environment.DIRECTORY_MUSIC)=" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC))
        .append("\nEnvironment#getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS)=" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS))
        .append("\nEnvironment#getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES)=" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES))
        .append("\nEnvironment#getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS)=" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS))
        .append("\nEnvironment#getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS)=" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS))
        .append("\nEnvironment#getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)=" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))
        .append("\nEnvironment#getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)=" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES))
        .append("\nEnvironment#getRootDirectory()=" + Environment.getRootDirectory())
        .append("\nEnvironment#getExternalStorageState()=" + Environment.getExternalStorageState())
        .append("\nEnvironment#isExternalStorageEmulated()=" + Environment.isExternalStorageEmulated())
        .append("\nEnvironment#isExternalStoerageRemovable()=" + Environment.isExternalStorageRemovable())
        ;
        return buffer.toString();
    }

    /**
     * 指定したディレクトリ内のファイル一覧を出力します。
     * @param targetFilePath ファイルリストを取得する対象ファイルパス
     * @param isRecursive 真の場合サブフォルダも検索します。
     */
    public static void printFileList(String targetFilePath, boolean isRecursive) {
        // The header is logged once, and the listing starts at depth 0, which means no
        // indentation.
        DebugLog.info("FileUtil", "The file list of " + targetFilePath + ":");
        int deps = 0;
        FileUtil.printFileEntries(targetFilePath, deps, isRecursive);
    }

    /**
     * 指定したディレクトリ内のファイル一覧を出力します。
     * @param targetFilePath ファイル一覧を取得する対象ファイルパス
     * @param deps 対象ファイルパスが属するディレクトリの深さ
     * @param isRecursive 真の場合サブフォルダも検索します。
     */
    private static void printFileEntries(String targetFilePath, int deps, boolean isRecursive) {
        File dir = new File(targetFilePath);
        // listFiles gives null when the path is not a readable directory. A plain file, a missing
        // path and an empty directory therefore all log nothing beyond the header.
        File[] entries = dir.listFiles();
        if (entries == null || entries.length <= 0) { return; }

        // The buffer and the date format are created once per directory level and reused for each
        // entry, with setLength(0) clearing the buffer.
        StringBuffer buffer = new StringBuffer();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        for (File entry : entries) {
            buffer.setLength(0);
            for (int index = 0; index < deps; index++) {
                // One full-width space is added per depth level, so an entry two directories below
                // the target gets two.
                buffer.append("　");
            }
            buffer.append(entry.getName());
            // An entry that is neither a file nor a directory is logged with its name only.
            if (entry.isFile()) {
                buffer.append(" ")
                .append(entry.length()).append("byte ")
                .append(dateFormat.format(entry.lastModified()))
                ;
            } else if (entry.isDirectory()) {
                buffer.append(" [directory]");
            }
            DebugLog.info("FileUtil", buffer.toString());
            // Recursion happens after the directory's own line is logged, so its children appear
            // directly beneath it, indented one step further. There is no depth limit.
            if (entry.isDirectory() && isRecursive) {
                printFileEntries(entry.getAbsolutePath(), deps + 1, isRecursive);
            }
        }
    }

    /**
     * These three formats are shared by every call to getFileSizeString. Their '#' digits are
     * optional, so "#.00" prints a zero integer part as nothing.
     */
    private static final NumberFormat integerFormat = new DecimalFormat("###");
    private static final NumberFormat oneDecimalFormat = new DecimalFormat("##.0");
    private static final NumberFormat twoDecimalFormat = new DecimalFormat("#.00");
    /**
     * ファイルサイズの文字列を取得します。
     * @param fileSize ファイルサイズ（byte）
     * @return ファイルサイズの文字列。例えば、ファイルサイズが1024バイトなら1.00kbytesを返します。
     */
    public static String getFileSizeString(final long fileSize) {
        float decimal = 0.0f;
        String unit = "";
        // Integer division picks the unit: G from 1,073,741,824 bytes, M from 1,048,576 bytes, and
        // k otherwise, even below 1024 bytes. For example, 512 bytes becomes 0.5 in k.
        if (fileSize / 1024L / 1024L / 1024L >= 1) {
            decimal = (float)(fileSize / 1024.0 / 1024.0 / 1024.0);
            unit = "G";
        } else if (fileSize / 1024L / 1024L >= 1) {
            decimal = (float)(fileSize / 1024.0 / 1024.0);
            unit = "M";
        } else {
            decimal = (float)(fileSize / 1024.0);
            unit = "k";
        }
        String sizeString = null;
        // Precision is chosen by magnitude and the value is truncated with floor rather than
        // rounded. Values of 100 or more keep no decimals, values of 10 or more keep one, and
        // smaller values keep two. For example, 5,000,000 bytes is 4.768 M, and floor(476.8)/100
        // gives "4.76Mbytes"; 123,456,789 bytes is 117.7 M and gives "117Mbytes".
        if (decimal / 100.0f >= 1) {
            float result = (float)Math.floor(decimal);
            sizeString = integerFormat.format(result);
        } else if (decimal / 10.0f >= 1) {
            float result = (float)(Math.floor(decimal * 10.0f) / 10.0);
            sizeString = oneDecimalFormat.format(result);
        } else {
            // A value below 1 gets no leading zero under "#.00": 512 bytes gives ".50kbytes" and 0
            // bytes gives ".00kbytes".
            float result = (float)(Math.floor(decimal * 100.0f) / 100.0);
            sizeString = twoDecimalFormat.format(result);
        }
        StringBuffer sb = new StringBuffer(sizeString);
        sb.append(unit).append("bytes");
        return sb.toString();
    }

    /**
     * アプリ内のassets内のファイルを読み込む
     * @param fileName ファイル名
     * @return ファイルの中身
     * */
    public static byte[] readAssetsFile(String fileName) {
        // data stays an empty array unless the whole read completes. Callers therefore get a
        // zero-length array, not null, for a missing asset or a read error.
        byte[] data = new byte[0];
        // The asset manager is taken from the application context held by IbisPaintApplication, so
        // that instance must already exist.
        AssetManager asset = IbisPaintApplication.getInstance().getApplicationContext().getAssets();
        InputStream is = null;
        try {
            is = asset.open(fileName);
        } catch (Exception e) {
            DebugLog.error("FileUtil","file not found" , e);
            return data;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream(8192);
        byte[] readByte = new byte[8192];
        BufferedInputStream bis = new BufferedInputStream(is,8192);
        try {
            int readLength = 0;
            readLength = bis.read(readByte, 0, 8192);
            // Each pass asks for up to 8192 bytes, and the loop ends when read returns -1 at end
            // of stream.
            while (readLength > 0) {
                output.write(readByte, 0, readLength);
                readLength = bis.read(readByte, 0, 8192);
            }
            // toByteArray returns a new array, so the reset in the finally block does not clear
            // the data being returned.
            data = output.toByteArray();
        } catch (Exception e) {
            DebugLog.error("FileUtil","file read error" , e);
        } finally {
            try {
                // The buffered wrapper is closed before the underlying asset stream, and all three
                // steps share one try, so an exception is logged once.
                output.reset();
                bis.close();
                is.close();
            } catch (Exception e) {
                DebugLog.error("FileUtil","readAssetsFile finally error" , e);
            }
        }
        return data;
    }
}
