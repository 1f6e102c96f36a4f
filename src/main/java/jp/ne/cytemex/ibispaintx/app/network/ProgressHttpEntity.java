package jp.ne.cytemex.ibispaintx.app.network;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 *  \~english
 * HTTP entity that will be notified of the progress
 *
 *  \~japanese
 * 進捗通知可能な HTTP エンティティ
 */
public class ProgressHttpEntity extends HttpEntityWrapper
{
    /** \~english Progress listener */
    private ProgressListener listener;

    /**
     *  \~english
     * The constructor
     * \param httpEntity HTTP entity to be wrapped
     * \param listener Progress listeners(May be specified null)
     *
     *  \~japanese
     * コンストラクタ
     * \param httpEntity ラップする HTTP エンティティ
     * \param listener 進捗リスナー(null が指定されても良い)
     */
    public ProgressHttpEntity(HttpEntity httpEntity, ProgressListener listener)
    {
        super(httpEntity);
        // The listener may be null, because ProgressOutputStream checks it before each call.
        // writeTo wraps the target only when it is not already a ProgressOutputStream, so nested
        // wrappers count each byte once.
        this.listener = listener;
    }

    /**
     *  \~english
     * Write the contents of the output stream
     * \param outputStream Destination output stream
     *
     *  \~japanese
     * 出力ストリームに内容を書き出す
     * \param outputStream 書き出し先出力ストリーム
     */
    @Override
    public void writeTo(OutputStream outputStream)
    throws IOException
    {
        // Don't wrap the output stream if it is already wrapped
        if(outputStream instanceof ProgressOutputStream)
        {
            // Write as it is
            super.writeTo(outputStream);
        }
        else
        {
            // It wrapped the output stream
            super.writeTo(new ProgressOutputStream(outputStream, this.listener));
        }
    }
}
