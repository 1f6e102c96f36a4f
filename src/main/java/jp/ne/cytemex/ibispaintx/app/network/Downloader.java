package jp.ne.cytemex.ibispaintx.app.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import java.net.URI;

import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 *  \~english
 * The downloader
 * Operate on a second thread
 *
 *  \~japanese
 * ダウンローダ
 * スレッドで動作します。
 */
public class Downloader
{
    /** Instance */
    private static final Downloader instance = new Downloader();

    /** \~english Acquires an instance */
    public static Downloader getInstance()
    {
        // This is the only instance. Both worker threads start once, when the class is
        // initialised.
        return Downloader.instance;
    }

    /** \~english Data processing thread */
    private HandlerThread dataThread;

    /** \~english Data processing handler */
    private Handler dataHandler;

    /** \~english File handling threads */
    private HandlerThread fileThread;

    /** \~english File processing handler */
    private Handler fileHandler;

    /** \~english Next task ID */
    private int nextTaskId;

    /** \~english Task Queue */
    SparseArray<DownloadTask> tasks;

    private Downloader()
    {
        // Data and file tasks each run on their own single thread. Tasks of one kind run one at a
        // time in posting order, and a long file download does not block data downloads.
        this.dataThread = new HandlerThread(this.getClass().getSimpleName() + "#dataThread");
        this.dataThread.start();
        this.dataHandler = new Handler(this.dataThread.getLooper());
        this.fileThread = new HandlerThread(this.getClass().getSimpleName() + "#fileThread");
        this.fileThread.start();
        this.fileHandler = new Handler(this.fileThread.getLooper());
        this.nextTaskId = 0;
        // This map is guarded by the Downloader monitor. The runnables remove finished tasks under
        // the same lock.
        this.tasks = new SparseArray<DownloadTask>();

        // Log the thread startup
        DebugLog.debug("Downloader", "Thread is started.");
    }

    /**
     *  \~english
     * Request the processing as a data buffer download
     * \param downloadUri Resource to be downloaded
     * \param listener Acceptance of the result
     * \return Task ID
     *
     *  \~japanese
     * データバッファ D/L として処理のリクエストを行う
     * \param downloadUri ダウンロード対象のリソース
     * \param listener 結果の受け取り先
     * \return タスク ID
     */
    public synchronized int enqueueBufferDownload(URI downloadUri, DownloadListener listener)
    {
        // Pull out a new task ID
        int taskId = this.nextTaskId;
        // IDs start at 0 and are shared by both kinds of task. Enqueuing does not start a task;
        // startTask must be called with the returned ID.
        this.nextTaskId++;

        // Task creation
        DownloadDataTask task = new DownloadDataTask(taskId, downloadUri, listener);

        // Store your task to the task operation for management
        this.tasks.put(taskId, task);

        // Return the task id
        return taskId;
    }

    /**
     *  \~english
     * Request a file download without specifying the file name
     * \param downloadUri Download target
     * \param downloadDirectory Download directory
     * \param listener Recipient of the result of the process
     * \return Task ID
     *
     *  \~japanese
     * ファイル名を指定せずにファイル D/L としてリクエストを行う
     * \param downloadUri ダウンロード対象
     * \param downloadDirectory ダウンロードディレクトリ
     * \param listener 処理結果の受け取り先
     * \return タスク ID
     */
    public synchronized int enqueueFileDownload(URI downloadUri, String downloadDirectory, DownloadListener listener)
    {
        // A null file name means the name is decided from the response.
        return this.enqueueFileDownload(downloadUri, downloadDirectory, null, listener);
    }

    /**
     *  \~english
     * Be executed as a file D / L, make the request
     * \param downloadUri Download target
     * \param downloadDirectory Download directory
     * \param fileName File name(null when it determines the automatic)
     * \param listener Recipient of the result of the process
     * \return Task ID
     *
     *  \~japanese
     * ファイル D/L として実行される、リクエストを行う
     * \param downloadUri ダウンロード対象
     * \param downloadDirectory ダウンロードディレクトリ
     * \param fileName ファイル名(null の場合は自動で決定)
     * \param listener 処理結果の受け取り先
     * \return タスク ID
     */
    public synchronized int enqueueFileDownload(URI downloadUri, String downloadDirectory, String fileName, DownloadListener listener)
    {
        // Pull out a new task ID
        int taskId = this.nextTaskId;
        ++this.nextTaskId;

        // Task generation
        DownloadFileTask task = new DownloadFileTask(taskId, downloadUri, downloadDirectory, listener);

        // Use the given file name if specified
        if(fileName != null && fileName.length() > 0)
        {
            // An empty name is treated like null, so the name is then decided from the response.
            task.setFileName(fileName);
        }

        // Store your task to the task operation for management
        this.tasks.put(taskId, task);

        // Return the task id
        return taskId;
    }

    /**
     *  \~english
     * Start task
     * \param taskId Task ID
     *
     *  \~japanese
     * タスクを開始する
     * \param taskId タスク ID
     */
    public synchronized void startTask(int taskId)
    {
        // Retrieves a task
        DownloadTask task = this.tasks.get(taskId);

        // Run
        if(task != null)
        {
            // Perform a task according to the type
            if(task instanceof DownloadDataTask)
            {
                // Executed by the handler for data
                this.dataHandler.post(new DataTaskRunnable(this, task));
            }
            else if(task instanceof DownloadFileTask)
            {
                // Executed by the handler for the file
                this.fileHandler.post(new FileTaskRunnable(this, task));
            }
        }
    }

    /**
     *  \~english
     * Cancel the task
     * \param taskId Task ID
     *
     *  \~japanese
     * タスクをキャンセルする
     * \param taskId タスク ID
     */
    public synchronized void cancelTask(int taskId)
    {
        // Retrieve the task
        DownloadTask task = tasks.get(taskId);

        // Cancellation
        if(task != null)
        {
            // A task that has not started yet only gets its flag set and reports onCancel when it
            // is dequeued. A finished task has already been removed, so cancelling it does
            // nothing.
            task.cancel();
        }
    }
}
