package jp.ne.cytemex.ibispaintx.app.title.ranking;

/**
 * ランキング作品の選択を受け取るインターフェースです。
 * 
 */
public interface RankingArtListener {

    /**
     * ランキング作品が選択されたときに呼ばれます。
     * 
     * @param ranking 選択されたランキング作品情報
     */
    public void onArtSelected(RankingArt ranking);

}
