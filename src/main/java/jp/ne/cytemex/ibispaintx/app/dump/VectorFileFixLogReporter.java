/*
 * Records vector file fix logs as binary .dat files in a log folder and hands them to a background
 * send thread. report, called directly or from native code through reportForJNI, writes one file
 * per call, named by the current second, and then sends that single file. sendStoredFixLogs scans
 * the folder for leftover log files, deletes the empty ones and sends the rest together. Both
 * paths go through startSending, which locks the singleton so that only one send thread is started
 * at a time.
 */
package jp.ne.cytemex.ibispaintx.app.dump;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.DeviceUtil;

/**
 * ベクターファイル補正ログを記録・送信するクラスです。
 *
 */
public class VectorFileFixLogReporter {
    /**
     * SimpleDateFormat is not thread safe, so every use below locks on this shared instance; the
     * pattern gives 14 digits at one-second resolution.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    /**
     * Created eagerly; the private constructor makes this the only instance.
     */
    private static final VectorFileFixLogReporter INSTANCE = new VectorFileFixLogReporter();

    /**
     * ログ送信を行うスレッドのインスタンスです。
     */
    VectorFileFixLogSendThread sendThread = null;

    public static VectorFileFixLogReporter getInstance() {
        return INSTANCE;
    }

    /**
     * JNI 経由で呼び出されます。
     *
     * @param line 記録する値（0 の場合は記録しない）。
     * @param assertionMessage 記録するメッセージ。
     */
    public static void reportForJNI(int line, String assertionMessage) {
        // Native callers reach the singleton through this static entry, and the same checks and
        // file writing apply.
        INSTANCE.report(line, assertionMessage);
    }

    /** シングルトンのため、インスタンス生成は禁止 */
    private VectorFileFixLogReporter() {
    }

    /**
     * ベクターファイル補正ログを記録して送信します。
     *
     * @param line 記録する値（0 の場合は記録しない）。
     * @param assertionMessage 記録するメッセージ。
     */
    public void report(int line, String assertionMessage) {
        // 設定をマイグレーション
        SharedConfigurations.migrateConfigurations();

        // 引数チェック
        if (line == 0) {
            // Zero means nothing to record, so no file is made; configuration migration has
            // already run even for a rejected call.
            return;
        }

        // A null or empty message also produces no file.
        if (assertionMessage == null || assertionMessage.length() <= 0) {
            return;
        }

        // フォルダの存在チェック
        String folderPath = ApplicationUtil.getVectorFileFixLogFolderPath();
        if (folderPath == null) {
            DebugLog.warn("VectorFileFixLogReporter", "Can't get the path of log directory.");
            return;
        }
        File folder = new File(folderPath);
        // Missing folders, including parents, are created on demand; if that fails, the report
        // ends with only a warning.
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                DebugLog.warn("VectorFileFixLogReporter", "Failed to create the directory: " + folderPath);
                return;
            }
        }

        // ファイルパスを作成
        StringBuilder builder = new StringBuilder(folderPath);
        builder.append(File.separatorChar);
        builder.append("vectorFileFixLog");
        Date now = new Date();
        // Two reports in the same second get a numbered suffix, so the earlier file is kept.
        String filePath = null;
        // The lock covers both the timestamp and the name claim, so two threads here cannot race
        // for the same base name; createNewFile is atomic and returns false when the file already
        // exists.
        synchronized (dateFormat) {
            builder.append(dateFormat.format(now));
            String basePath = builder.toString();
            try {
                for (int i = 0; filePath == null; i++) {
                    // Tries base.dat first, then base_1.dat, base_2.dat and so on, until
                    // createNewFile succeeds; an IOException ends the loop.
                    String candidate = i == 0 ? basePath + ".dat" : basePath + "_" + i + ".dat";
                    if (new File(candidate).createNewFile()) {
                        filePath = candidate;
                    }
                }
            } catch (IOException e) {
                DebugLog.error("VectorFileFixLogReporter", "An I/O error occurred.", e);
                return;
            }
        }

        DataOutputStream stream = null;
        try {
            // Layout is two writeUTF strings (each with a 2-byte length prefix), the int value, an
            // int byte count followed by the UTF-8 message bytes, and the capture time as epoch
            // milliseconds in a long.
            stream = new DataOutputStream(new FileOutputStream(filePath));

            // アプリケーションのバージョン
            stream.writeUTF(ApplicationUtil.getApplicationVersionNumberString());
            // OSのバージョン
            stream.writeUTF(DeviceUtil.getOSVersion());
            // 値
            stream.writeInt(line);
            // メッセージ
            byte[] bytes = assertionMessage.getBytes(Charset.forName("UTF-8"));
            // An explicit length prefix is used because writeUTF throws for strings that encode to
            // more than 65535 bytes.
            stream.writeInt(bytes.length);
            stream.write(bytes, 0, bytes.length);
            // 時刻
            stream.writeLong(now.getTime());
        } catch (IOException e) {
            DebugLog.error("VectorFileFixLogReporter", "An I/O error occurred.", e);
            // The partly written file stays in the folder and is not sent now; a later
            // sendStoredFixLogs scan sends it if it holds any bytes, or deletes it if it is empty.
            return;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // A close failure is only logged, and sending still goes ahead.
                    DebugLog.info("VectorFileFixLogReporter", "close() failed.", e);
                }
            }
        }

        // 送信
        List<String> filePathList = new ArrayList<>();
        filePathList.add(filePath);
        // Only the file just written is sent; older stored files wait for sendStoredFixLogs.
        startSending(filePathList);
    }

    /**
     * 保存済みのベクターファイル補正ログ送信を行います。
     */
    public void sendStoredFixLogs() {
        // フォルダの存在チェック
        String folderPath = ApplicationUtil.getVectorFileFixLogFolderPath();
        if (folderPath == null) {
            DebugLog.warn("VectorFileFixLogReporter", "Can't get the path of log directory.");
            return;
        }
        File folder = new File(folderPath);
        // Unlike report, this does not create the folder, since a missing folder holds nothing to
        // send.
        if (!folder.exists()) {
            DebugLog.info("VectorFileFixLogReporter", "Log directory does not exist: " + folderPath);
            return;
        }

        // 設定をマイグレーション
        SharedConfigurations.migrateConfigurations();

        // ファイルのチェック
        File[] files = folder.listFiles();
        // listFiles returns null on an I/O error or when the path is not a directory.
        if (files == null) {
            DebugLog.error("VectorFileFixLogReporter", "Can't get the list of files of log directory: " + folderPath);
            return;
        }
        if (files.length <= 0) {
            DebugLog.info("VectorFileFixLogReporter", "There are no children in the log directory: " + folderPath);
            return;
        }

        // ログファイルの検索
        List<String> filePathList = new ArrayList<>(files.length);
        for (File file : files) {
            if (file.isFile()) {
                String fileName = file.getName();
                // Uses the same prefix and extension as report, so numbered files such as _1.dat
                // match too.
                if (fileName.startsWith("vectorFileFixLog") && fileName.endsWith(".dat")) {
                    // A file can be empty when createNewFile claimed its name but writing failed
                    // before any byte; such files are deleted, not sent.
                    if (file.length() <= 0){
                        // 空ファイル
                        DebugLog.warn("VectorFileFixLogReporter", "File is empty: " + file.getAbsolutePath());
                        if (!file.delete()) {
                            DebugLog.warn("VectorFileFixLogReporter", "Couldn't delete the file: " + file.getAbsolutePath());
                        }
                    } else {
                        // 有効
                        filePathList.add(file.getAbsolutePath());
                    }
                }
            }
        }
        if (filePathList.size() <= 0) {
            // ログファイルは見つからなかった
            return;
        }

        // 送信
        startSending(filePathList);
    }

    /**
     * 送信を開始します。
     *
     * @param filePathList ログファイルのパスリスト。
     */
    private void startSending(List<String> filePathList) {
        // A null or empty list starts no thread.
        if (filePathList == null) return;
        if (filePathList.size() <= 0) return;

        // 送信開始
        synchronized (this) {
            // すでにスレッドが存在している場合、重複して生成しない
            if (sendThread == null || !sendThread.isAlive()) {
                // If a thread is still alive, this list is dropped; its files stay in the folder,
                // where a later sendStoredFixLogs scan can find them.
                sendThread = new VectorFileFixLogSendThread(this, filePathList);
                sendThread.start();
            }
        }
    }
}
