package jp.ne.cytemex.ibispaintx.app.network;

/**
 *  \~english
 * The processing of the data-based buffer D / L
 *
 *  \~japanese
 * データバッファ D/L の処理
 */
class DataTaskRunnable
implements Runnable
{
    final Downloader downloader;
    final DownloadTask task;

    /**
     *  \~english
     * The constructor
     *
     *  \~japanese
     * コンストラクタ
     */
    DataTaskRunnable(Downloader downloader, DownloadTask task)
    {
        this.downloader = downloader;
        this.task = task;
    }

    @Override
    public void run()
    {
        // Processing of the task
        this.task.execute();

        // After completion, remove the task from the queue
        synchronized(this.downloader)
        {
            // The task is removed after every outcome, under the lock that guards the task map.
            this.downloader.tasks.remove(this.task.getTaskId());
        }
    }
}
