/*
 * Value holder for one ranked artwork: identifiers, names, rank, page views, links, and up to
 * three thumbnail variants, each a URL with its size. Every field starts at 0 or null and is
 * filled through setters. equals, hashCode and toString cover all fourteen fields, so two holders
 * match only when every value agrees. ArtRankingThumbnailView reads the rank, the name and the
 * thumbnail pairs to pick an image and label it.
 */
package jp.ne.cytemex.ibispaintx.app.title.ranking;

/**
 * ランキングで表される作品の情報です。
 * 
 */
public class RankingArt {

    /**
     * Numeric id; it is 0 until set and takes part in equality and hashing.
     */
    private int artId;
    private String artistId;
    /**
     * Put into the art-name label template by ArtRankingThumbnailView; the constructor leaves it
     * null.
     */
    private String artName;
    private String artistName;
    /**
     * Put into the rank label template in place of its marker; it is 0 until set.
     */
    private int rank;
    private int pageView;
    private String artUrl;
    private String artistUrl;
    /**
     * Each thumbnail variant is a URL plus a size. ArtRankingThumbnailView considers a variant
     * only when its size is non-null, and then loads the URL of the same variant.
     */
    private String smallThumbnailUrl;
    private ThumbnailSize smallThumbnailSize;
    private String mediumThumbnailUrl;
    private ThumbnailSize mediumThumbnailSize;
    private String largeThumbnailUrl;
    private ThumbnailSize largeThumbnailSize;

    /**
     * コンストラクタ
     */
    public RankingArt() {
        artId = 0;
        artistId = null;
        artName = null;
        artistName = null;
        rank = 0;
        pageView = 0;
        artUrl = null;
        artistUrl = null;
        smallThumbnailUrl = null;
        smallThumbnailSize = null;
        mediumThumbnailUrl = null;
        mediumThumbnailSize = null;
        largeThumbnailUrl = null;
        largeThumbnailSize = null;
    }

    /**
     * 作品IDを指定します。
     * 
     * @param artId 作品ID
     */
    public void setArtId(int artId) {
        this.artId = artId;
    }

    /**
     * アーティストIDを指定します。
     * 
     * @param artistId アーティストID
     */
    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    /**
     * 作品名を取得します。
     * 
     * @return 作品名
     */
    public String getArtName() {
        return artName;
    }

    /**
     * 作品名を指定します。
     * 
     * @param artName 作品名
     */
    public void setArtName(String artName) {
        this.artName = artName;
    }

    /**
     * アーティストの名前を設定します。
     * 
     * @param artistName アーティストの名前
     */
    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    /**
     * 順位を取得します。
     * 
     * @return 順位
     */
    public int getRank() {
        return rank;
    }

    /**
     * ランキングで表示する順位を設定します。
     * 
     * @param rank 順位
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * ページビュー
     * 
     * @param pageView ページ閲覧数
     */
    public void setPageView(int pageView) {
        this.pageView = pageView;
    }

    /**
     * 作品のURLを取得します。
     * 
     * @return 作品のURL
     */
    public String getArtUrl() {
        return artUrl;
    }

    /**
     * 作品のURLを設定します。
     * 
     * @param artUrl 作品のURL
     */
    public void setArtUrl(String artUrl) {
        this.artUrl = artUrl;
    }

    /**
     * 小さいサムネイルのURLを取得します。
     * 
     * @return 小さいサムネイルのURL
     */
    public String getSmallThumbnailUrl() {
        return smallThumbnailUrl;
    }

    /**
     * アーティストのURLを設定します。
     * 
     * @param artistUrl アーティストのURL
     */
    public void setArtistUrl(String artistUrl) {
        this.artistUrl = artistUrl;
    }

    /**
     * 小さいサムネイルの大きさを取得します。
     * 
     * @return 小さいサムネイルの大きさ
     */
    public ThumbnailSize getSmallThumbnailSize() {
        // May return null; callers must check before reading the width or height.
        return smallThumbnailSize;
    }

    /**
     * 小さいサムネイルの大きさを指定します。
     * 
     * @param smallThumbnailSize 大きさ
     */
    public void setSmallThumbnailSize(ThumbnailSize smallThumbnailSize) {
        // Stores the reference as given, so changes later made to that ThumbnailSize object show
        // through this holder.
        this.smallThumbnailSize = smallThumbnailSize;
    }

    /**
     * 中くらいサムネイルのURLを取得します。
     * 
     * @return 中くらいサムネイルのURL
     */
    public String getMediumThumbnailUrl() {
        return mediumThumbnailUrl;
    }

    /**
     * 小さいサムネイルのURLを設定します。
     * 
     * @param smallThumbnailUrl 小さいサムネイルのURL
     */
    public void setSmallThumbnailUrl(String smallThumbnailUrl) {
        this.smallThumbnailUrl = smallThumbnailUrl;
    }

    /**
     * 中くらいサムネイルの大きさを取得します。
     * 
     * @return 中くらいサムネイルの大きさ
     */
    public ThumbnailSize getMediumThumbnailSize() {
        // May return null, in which case the thumbnail view skips the medium variant.
        return mediumThumbnailSize;
    }

    /**
     * 中くらいサムネイルのURLを設定します。
     * 
     * @param mediumThumbnailUrl 中くらいサムネイルのURL
     */
    public void setMediumThumbnailUrl(String mediumThumbnailUrl) {
        this.mediumThumbnailUrl = mediumThumbnailUrl;
    }

    /**
     * 中くらいサムネイルの大きさを指定します。
     * 
     * @param mediumThumbnailSize 大きさ
     */
    public void setMediumThumbnailSize(ThumbnailSize mediumThumbnailSize) {
        this.mediumThumbnailSize = mediumThumbnailSize;
    }

    /**
     * 大きいサムネイルのURLを取得します。
     * 
     * @return 大きいサムネイルのURL
     */
    public String getLargeThumbnailUrl() {
        return largeThumbnailUrl;
    }

    /**
     * 大きいサムネイルのURLを設定します。
     * 
     * @param largeThumbnailUrl 大きいサムネイルのURL
     */
    public void setLargeThumbnailUrl(String largeThumbnailUrl) {
        this.largeThumbnailUrl = largeThumbnailUrl;
    }

    /**
     * 大きいサムネイルの大きさを取得します。
     * 
     * @return 大きいサムネイルの大きさ
     */
    public ThumbnailSize getLargeThumbnailSize() {
        // May return null; the thumbnail view falls back to the large variant only when this size
        // is non-null.
        return largeThumbnailSize;
    }

    /**
     * 大きいサムネイルの大きさを指定します。
     * 
     * @param largeThumbnailSize 大きさ
     */
    public void setLargeThumbnailSize(ThumbnailSize largeThumbnailSize) {
        this.largeThumbnailSize = largeThumbnailSize;
    }

    /**
     * Folds the same fields that equals compares with a 31 multiplier, counting null as 0, so
     * equal holders hash alike. The int arithmetic may overflow and wrap, which only changes the
     * value. With every field 0 or null, the start value 1 is multiplied by 31 fourteen times.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + artId;
        result = prime * result + ((artName == null) ? 0 : artName.hashCode());
        result = prime * result + ((artUrl == null) ? 0 : artUrl.hashCode());
        result = prime * result + ((artistId == null) ? 0 : artistId.hashCode());
        result = prime * result + ((artistName == null) ? 0 : artistName.hashCode());
        result = prime * result + ((artistUrl == null) ? 0 : artistUrl.hashCode());
        result = prime * result + ((largeThumbnailSize == null) ? 0 : largeThumbnailSize.hashCode());
        result = prime * result + ((largeThumbnailUrl == null) ? 0 : largeThumbnailUrl.hashCode());
        result = prime * result + ((mediumThumbnailSize == null) ? 0 : mediumThumbnailSize.hashCode());
        result = prime * result + ((mediumThumbnailUrl == null) ? 0 : mediumThumbnailUrl.hashCode());
        result = prime * result + pageView;
        result = prime * result + rank;
        result = prime * result + ((smallThumbnailSize == null) ? 0 : smallThumbnailSize.hashCode());
        result = prime * result + ((smallThumbnailUrl == null) ? 0 : smallThumbnailUrl.hashCode());
        return result;
    }

    /**
     * Uses instanceof rather than an exact class check, so a subclass instance can equal a
     * RankingArt; thumbnail sizes are compared with ThumbnailSize.equals.
     */
    @Override
    public boolean equals(Object obj) {
        // The same reference is equal without checking any field.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof RankingArt))
            return false;
        RankingArt other = (RankingArt)obj;
        // Fields are compared one by one and the first mismatch returns false; reference fields
        // that are both null count as equal.
        if (artId != other.artId)
            return false;
        if (artUrl == null) {
            if (other.artUrl != null)
                return false;
        } else if (!artUrl.equals(other.artUrl))
            return false;
        if (artistUrl == null) {
            if (other.artistUrl != null)
                return false;
        } else if (!artistUrl.equals(other.artistUrl))
            return false;
        if (artistId == null) {
            if (other.artistId != null)
                return false;
        } else if (!artistId.equals(other.artistId))
            return false;
        if (artistName == null) {
            if (other.artistName != null)
                return false;
        } else if (!artistName.equals(other.artistName))
            return false;
        if (largeThumbnailUrl == null) {
            if (other.largeThumbnailUrl != null)
                return false;
        } else if (!largeThumbnailUrl.equals(other.largeThumbnailUrl))
            return false;
        if (largeThumbnailSize == null) {
            if (other.largeThumbnailSize != null)
                return false;
        } else if (!largeThumbnailSize.equals(other.largeThumbnailSize))
            return false;
        if (mediumThumbnailUrl == null) {
            if (other.mediumThumbnailUrl != null)
                return false;
        } else if (!mediumThumbnailUrl.equals(other.mediumThumbnailUrl))
            return false;
        if (mediumThumbnailSize == null) {
            if (other.mediumThumbnailSize != null)
                return false;
        } else if (!mediumThumbnailSize.equals(other.mediumThumbnailSize))
            return false;
        if (smallThumbnailUrl == null) {
            if (other.smallThumbnailUrl != null)
                return false;
        } else if (!smallThumbnailUrl.equals(other.smallThumbnailUrl))
            return false;
        // The two int fields are compared by value, like artId.
        if (pageView != other.pageView)
            return false;
        if (rank != other.rank)
            return false;
        if (smallThumbnailSize == null) {
            if (other.smallThumbnailSize != null)
                return false;
        } else if (!smallThumbnailSize.equals(other.smallThumbnailSize))
            return false;
        if (artName == null) {
            if (other.artName != null)
                return false;
        } else if (!artName.equals(other.artName))
            return false;
        return true;
    }

    /**
     * Lists all fields in declaration order for logging; null fields print as null, and sizes
     * print through ThumbnailSize.toString.
     */
    @Override
    public String toString() {
        return "RankingArt [artId=" + artId + ", artistId=" + artistId + ", artName=" + artName + ", artistName=" + artistName + ", rank=" + rank
                + ", pageView=" + pageView + ", artUrl=" + artUrl + ", artistUrl=" + artistUrl + ", smallThumbnailUrl=" + smallThumbnailUrl
                + ", smallThumbnailSize=" + smallThumbnailSize + ", mediumThumbnailUrl=" + mediumThumbnailUrl + ", mediumThumbnailSize=" + mediumThumbnailSize
                + ", largeThumbnailUrl=" + largeThumbnailUrl + ", largeThumbnailSize=" + largeThumbnailSize + "]";
    }

}
