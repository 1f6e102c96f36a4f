package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * 画像選択時の処理のリスナーインターフェース
 */
public interface PhotoListener
{
    /**
     * 画像が選択されたかの処理
     */
    void onPhotoSelected();
}
