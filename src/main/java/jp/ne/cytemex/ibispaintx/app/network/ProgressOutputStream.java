package jp.ne.cytemex.ibispaintx.app.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *  \~english
 * Output stream to be notified about the progress
 *
 *  \~japanese
 * 進捗通知を行う出力ストリーム
 */
class ProgressOutputStream
extends FilterOutputStream
{
    /** \~english Progress listener */
    private ProgressListener listener;

    /** \~english Output bytes */
    private long bytesWritten;

    /**
     *  \~english
     * The constructor
     * \param outputStream The output stream to be wrapped
     * \param listener Progress listeners(May be specified null)
     *
     *  \~japanese
     * コンストラクタ
     * \param outputStream ラップする出力ストリーム
     * \param listener 進捗リスナー(null が指定されても良い)
     */
    public ProgressOutputStream(OutputStream outputStream, ProgressListener listener)
    {
        super(outputStream);
        this.listener = listener;
        // The count is per stream instance and starts at zero, so each writeTo call reports from
        // zero.
        this.bytesWritten = 0;
    }

    /**
     *  \~english
     * Output of one byte
     * (Writes of other sizes pass through here, so the progress is counted for all of them)
     * \param oneByte The data to write
     *
     *  \~japanese
     * バイト単位の出力
     * (これによって様々な単位からの呼び出しに対して処理の実装を行うことが可能)
     * \param oneByte 書き出すデータ
     */
    @Override
    public void write(int oneByte)
    throws IOException
    {
        // Write through the wrapped stream
        super.write(oneByte);

        // Notification progress
        ++this.bytesWritten;
        // FilterOutputStream routes array writes through write(int), so the listener is called
        // once per byte. A 4096-byte write gives 4096 calls.
        if(this.listener != null)
        {
            this.listener.onSendProgress(this.bytesWritten);
        }
    }
}
