package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * キャンセル処理のリスナーインターフェース
 */
public interface CancelListener
{
    /**
     * キャンセルされたかの処理
     */
    void onCancel();
}
