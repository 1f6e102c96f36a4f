package jp.ne.cytemex.ibispaintx.app.network;

/**
 *  \~english
 * Progress Listener
 *
 *  \~japanese
 * 進捗リスナー
 */
public interface ProgressListener
{
    /**
     *  \~english
     * Transmission progress of data
     * \param sentBytes Bytes sent so far
     *
     *  \~japanese
     * データ送信の進捗
     * \param sentBytes これまでに送信した bytes
     */
    public void onSendProgress(long sentBytes);
}
