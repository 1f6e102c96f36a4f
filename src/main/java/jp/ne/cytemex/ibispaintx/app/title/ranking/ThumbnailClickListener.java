package jp.ne.cytemex.ibispaintx.app.title.ranking;

/**
 * ランキング作品サムネイルのクリックイベントを受け取るリスナ
 * 
 */
public interface ThumbnailClickListener {

    /**
     * ランキング作品サムネイルが押されたときに呼び出されます。
     * 
     * @param thumbnailView ランキング作品サムネイル
     */
    public void onThumbnailClick(ArtRankingThumbnailView thumbnailView);

}
