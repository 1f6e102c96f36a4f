/*
 * Imports a file handed to the app by an open-file intent. importIntentFile reads the intent's
 * data URI and copies a file or content URI into the app cache directory under the source's own
 * file name. It then passes the copy's path to the vector file downloader's gallery import. Any
 * earlier cache file with the same name is deleted first, so it is replaced. The class is used
 * through one eagerly created shared instance and keeps no other state.
 */
package jp.ne.cytemex.ibispaintx.app.title;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.ne.cytemex.ibispaintx.app.network.VectorFileDownloader;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.FileUtil;

// ファイルオープンインテントで起動された場合にそのファイルをキャッシュディレクトリにコピーする
public class IntentFileCopier {
    /** デバッグ用タグ*/
    private static final String logTag = IntentFileCopier.class.getSimpleName();

    /** このクラスの唯一のインスタンス */
    private static IntentFileCopier instance = new IntentFileCopier();

    /**
     * このクラスの唯一のインスタンスを返します。
     * @return このクラスの唯一のインスタンス
     */
    public static IntentFileCopier getInstance() {
        // The instance is created when the class loads, so this never returns null.
        return instance;
    }

    /**
     * インテントで渡されたファイルをインポートします。
     * ファイルはキャッシュディレクトリにコピーされ、そのパスで取り込み処理を行います。
     * @param context コンテキスト
     * @param intent インテント
     * @return インポート処理を行った場合はtrue
     */
    public boolean importIntentFile(Context context, Intent intent) {
        // インテントまたはデータがない場合はインポートしない
        if (intent == null || intent.getData() == null) {
            return false;
        }

        boolean success = false;
        // The loop body runs at most once; it acts as a block that every outcome leaves through
        // break.
        for (;;) {
            Uri targetUri = intent.getData();
            if (targetUri == null) {
                // DataでNULLがセットされているので、このインポートは異常
                // 正常側の処理なので、ログを出力しない
                break;
            }

            try {
                File targetFile = null;
                // Only the file and content schemes are copied; any other scheme leaves targetFile
                // null and the method returns false.
                if (targetUri.getScheme().equals("file")) {
                    // ファイルはキャッシュフォルダにコピー
                    targetFile = copyFileToCache(targetUri);
                }
                else if (targetUri.getScheme().equals("content")) {
                    // コンテンツ形式の場合もキャッシュファイルに転送する
                    targetFile = copyContentToCache(context, targetUri);
                }
                // A content URI whose copy hit a SecurityException also arrives here as null.
                if (targetFile == null) {
                    // 未対応のスキーム、またはファイルを取得できなかった
                    break;
                }

                // 取り込み処理
                VectorFileDownloader.getInstance().importToMyGallery(targetFile.getPath());
            }
            catch (IOException e) {
                // ログを出力して処理済みとして扱う
                DebugLog.error(logTag, e.getMessage());
            }

            // This is reached after an import and also after a logged IOException. So true means
            // the intent was consumed, not that the import succeeded.
            success = true;
            break;
        }

        return success;
    }

    /**
     * content URIでファイルを取り出してキャッシュにコピーします。
     * @param context コンテキスト
     * @param uri ファイルのURI
     * @return キャッシュディレクトリにコピーされたファイル
     * @throws IOException コピー処理に失敗した
     */
    private File copyContentToCache(Context context, Uri uri) throws IOException {
        // 処理の最後に必要なクローズ処理は
        // クリーンアップとして finally{} でまとめて実行する

        Cursor cursor = null;

        // ファイル名でキャッシュファイルを作成
        File cacheFile = null;
        // A SecurityException from the query or from openInputStream is caught below and turned
        // into a null result. An IOException from any step propagates to importIntentFile, which
        // logs it.
        try {
            // 開く前にファイル名を取得しておく
            String[] columns = {OpenableColumns.DISPLAY_NAME};
            // Only the display-name column is requested; a missing cursor or an empty result
            // counts as missing content.
            cursor = context.getContentResolver().query(uri, columns, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                throw new IOException("content data not found / " + uri);
            }
            String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            if (displayName == null || displayName.equals("")) {
                throw new IOException("content data not found / " + uri);
            }
            // 表示名にディレクトリが含まれていてもファイル名部分だけを使う
            String fileName = new File(displayName).getName();
            // Whatever getName returns must still be a real entry name. For example, a display
            // name of "sub/.." yields "..", which is rejected.
            if (fileName.equals("") || fileName.equals(".") || fileName.equals("..")) {
                throw new IOException("content data not found / " + uri);
            }
            cacheFile = new File(ApplicationUtil.getCacheDirectoryPath(), fileName);
            if (cacheFile.exists()) {
                // すでにあるなら一旦消す
                if (!cacheFile.delete()) {
                    throw new IOException("exist cache delete failed / " + cacheFile);
                }
            }

            // コンテンツからキャッシュにコピー
            InputStream input = null;
            OutputStream output = null;
            try {
                input = context.getContentResolver().openInputStream(uri);
                // Append is false, so writing starts at offset zero of the new cache file.
                output = new FileOutputStream(cacheFile, false);
                // Copies in 1024-byte chunks, and each write uses only the count actually read. A
                // last chunk of 300 bytes therefore writes 300 bytes, not 1024.
                byte[] buffer = new byte[1024];
                for (;;) {
                    int length = input.read(buffer);
                    // -1 = EOFの場合終了
                    if (length == -1) {
                        break;
                    }
                    output.write(buffer, 0, length);
                }
            }
            finally {
                // ストリームをクローズ
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            }
        }
        catch (SecurityException e) {
            // The result is always null here, because the cache file may be missing or partial.
            DebugLog.error(logTag, "Can't open getContentResolver / " + uri, e);
            return null;
        }
        finally {
            // コンテントをクローズ
            if (cursor != null) {
                // The cursor is closed on every path, including the SecurityException return and
                // any thrown IOException.
                cursor.close();
            }
        }

        return cacheFile;
    }

    /**
     * 通常のファイルURIをキャッシュディレクトリにコピーします。
     * @param uri ファイルのURI
     * @return キャッシュディレクトリにコピーされたファイル
     * @throws IOException コピー処理に失敗した
     */
    private File copyFileToCache(Uri uri) throws IOException {
        // ファイルをキャッシュファイルにコピー
        File sourceFile = new File(uri.getPath());
        // getName keeps only the last path segment; for example, "/a/b/pic.png" is copied to
        // "pic.png" in the cache directory.
        String fileName = sourceFile.getName();
        if (fileName.equals("") || fileName.equals(".") || fileName.equals("..")) {
            throw new IOException("Invalid file name: " + sourceFile.getPath());
        }
        File cacheFile = new File(ApplicationUtil.getCacheDirectoryPath(), fileName);
        if (cacheFile.exists()) {
            // すでにあるなら一旦消す
            if (!cacheFile.delete()) {
                throw new IOException("Can't delete the old file: " + cacheFile.getPath());
            }
        }

        // ファイルをコピーする
        if (!FileUtil.copyFile(sourceFile.getPath(), cacheFile.getPath(), true)) {
            throw new IOException("Can't move the file from: " + sourceFile.getPath() + " to: " + cacheFile.getPath());
        }

        return cacheFile;
    }

}
