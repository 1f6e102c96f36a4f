package jp.ne.cytemex.ibispaintx.app.title.ranking;

/**
 * ランキング作品情報を受け取るインターフェースです。
 * 
 */
public interface RankingArtListener {

    /**
     * ランキング作品情報を設定します。
     * 
     * @param ranking ランキング作品情報
     */
    public void setArtRanking(RankingArt ranking);

}
