package jp.ne.cytemex.ibispaintx.app.network;

/**
 *  \~english
 * The processing of the file D / L
 *
 *  \~japanese
 * ファイル D/L の処理
 */
class FileTaskRunnable implements Runnable
{
    final Downloader downloader;
    final DownloadTask task;

    /**
     * \~english the constructor
     *
     * \~japanese コンストラクタ
     */
    FileTaskRunnable(Downloader downloader, DownloadTask task)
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
