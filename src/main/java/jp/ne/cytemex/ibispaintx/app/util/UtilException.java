package jp.ne.cytemex.ibispaintx.app.util;

/**
 * ユーティリティクラスにより発生した例外です。
 *
 */
class UtilException extends Exception
{
    /**
     * 例外を作成します。
     *
     * @param msg エラーメッセージです。
     */
    public UtilException(final String msg)
    {
        // Checked exception that carries only a message, with no cause.
        super(msg);
    }
}
