/*
 * Value object describing one illustration: its name, orientation, creation, last-edit and
 * download dates, pixel and thumbnail sizes, artist name and canvas background color. toJson and
 * readJson convert it to and from an org.json object. write and read stream it through a fixed
 * binary layout, and both methods must keep the same field order. The two forms treat absent
 * values differently: JSON omits a null date or artist name, while the binary form writes 0 or an
 * empty string. equals and hashCode cover all eleven fields, so hash-based collections treat two
 * instances as the same only when every value matches.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * イラスト情報を表すクラスです。
 * オブジェクトはJSONに変換したり、ストリームへ読み書きしたりすることができます。
 *
 */
public class ArtInformation {
    //
    //フィールド
    //
    /**
     * イラスト名です。
     */
    private String artName;
    /**
     * イラストの向きを表します。
     */
    private int artDirection;
    /**
     * イラストが作成された日付です。
     */
    private Date startDate;
    /**
     * イラストの最終編集日付です。
     */
    private Date lastEditDate;
    /**
     * イラストの横幅
     */
    private int width;
    /**
     * イラストの縦幅
     */
    private int height;
    /**
     * イラストの作者名です。
     */
    private String artistName;
    /**
     * イラストのサムネイル画像の横幅です。
     */
    private int thumbnailWidth;
    /**
     * イラストのサムネイル画像の縦幅です。
     */
    private int thumbnailHeight;
    /**
     * イラストをダウンロードした日付です。
     */
    private Date downloadDate;
    /**
     * イラストのキャンバス背景色です。
     */
    private int canvasBackgroundColor;

    //
    //メソッド
    //
    /**
     * コンストラクタです。
     * 空のArtInformationインスタンスを生成します。
     */
    public ArtInformation(){
        // artName starts as "" but artistName starts as null; write turns both into "" when null.
        artName = "";
        artDirection = 0;
        startDate = null;
        lastEditDate = null;
        width = 0;
        height = 0;
        artistName = null;
        thumbnailWidth = 0;
        thumbnailHeight = 0;
        downloadDate = null;
        // All bits are set; since the low byte is 0xFF, hasCanvasBackgroundColor returns false for
        // a new instance.
        canvasBackgroundColor = 0xffffffff;
    }
    /**
     * コンストラクタです。
     * 既存のArtInformationをコピーして新たにArtInformationインスタンスを生成します。
     */
    public ArtInformation(final ArtInformation artInformation){
        // The three Date fields end up referencing the source's Date objects, so changing one
        // through setTime changes it in both instances.
        artName = artInformation.artName;
        artDirection = artInformation.artDirection;
        startDate = artInformation.startDate;
        lastEditDate = artInformation.lastEditDate;
        width = artInformation.width;
        height = artInformation.height;
        artistName = artInformation.artistName;
        thumbnailWidth = artInformation.thumbnailWidth;
        thumbnailHeight = artInformation.thumbnailHeight;
        downloadDate = artInformation.downloadDate;
        canvasBackgroundColor = artInformation.canvasBackgroundColor;
    }
    /**
     * このクラスが表す情報を、JSONオブジェクトに変換して返します。
     *
     * @return このクラスが表す情報に対応するJSONオブジェクト
     * @throws JSONException 何らかの例外が発生された場合
     */
    public JSONObject toJson() throws JSONException{
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("ArtName", artName);
        jsonObject.put("ArtDirection", artDirection);
        if(startDate != null){
            // Dates are stored as epoch milliseconds from getTime.
            jsonObject.put("StartDate", startDate.getTime());
        }else{
            // org.json drops a key put with null, so a null date leaves no key and readJson
            // restores it as null.
            jsonObject.put("StartDate", null);
        }
        if(lastEditDate != null){
            jsonObject.put("LastEditDate", lastEditDate.getTime());
        }else{
            jsonObject.put("LastEditDate", null);
        }
        jsonObject.put("Width", width);
        jsonObject.put("Height", height);
        // A null artistName leaves this key out, and readJson then reads it back as "" like read().
        jsonObject.put("ArtistName", artistName);
        jsonObject.put("ThumbnailWidth", thumbnailWidth);
        jsonObject.put("ThumbnailHeight", thumbnailHeight);
        if(downloadDate != null){
            jsonObject.put("DownloadDate", downloadDate.getTime());
        }else{
            jsonObject.put("DownloadDate", null);
        }
        jsonObject.put("CanvasBackgroundColor", canvasBackgroundColor);

        return jsonObject;
    }
    /**
     * このクラスが表す情報を、JSONオブジェクトから読み取ります。
     * このクラスが認識していないキーは読み飛ばされます。
     *
     * @param jsonObject このクラスが表す情報に対応するJSONオブジェクト
     * @throws JSONException 何らかの例外が発生された場合
     */
    public void readJson(final JSONObject jsonObject) throws JSONException{
        // A null argument throws NullPointerException rather than JSONException.
        if(jsonObject == null){
            throw new NullPointerException("Parameter jsonObject must not be a null.");
        }

        // ArtName, ArtDirection, Width, Height and the thumbnail sizes are required. A
        // missing key throws after earlier fields have already been overwritten.
        artName = jsonObject.getString("ArtName");
        artDirection = jsonObject.getInt("ArtDirection");
        long time;
        // Optional date keys: a missing key gives null, while a present value that cannot be read
        // as a long makes getLong throw.
        if(jsonObject.has("StartDate")){
            time = jsonObject.getLong("StartDate");
            startDate = new Date(time);
        }else{
            startDate = null;
        }
        if(jsonObject.has("LastEditDate")){
            time = jsonObject.getLong("LastEditDate");
            lastEditDate = new Date(time);
        }else{
            lastEditDate = null;
        }
        width = jsonObject.getInt("Width");
        height = jsonObject.getInt("Height");
        if(jsonObject.has("ArtistName")){
            artistName = jsonObject.getString("ArtistName");
        }else{
            // Because a missing name becomes "", an instance with a null artistName is not equal
            // to the copy readJson rebuilds from its toJson output.
            artistName = "";
        }
        thumbnailWidth = jsonObject.getInt("ThumbnailWidth");
        thumbnailHeight = jsonObject.getInt("ThumbnailHeight");
        if(jsonObject.has("DownloadDate")){
            time = jsonObject.getLong("DownloadDate");
            downloadDate = new Date(time);
        }else{
            downloadDate = null;
        }
        // A missing key leaves the current color untouched, for example 0xffffffff on a new
        // instance.
        if(jsonObject.has("CanvasBackgroundColor")){
            canvasBackgroundColor = jsonObject.getInt("CanvasBackgroundColor");
        }
    }

    /**
     * ストリームに内容を書き込みます。
     *
     * @param dos 書き込み先のDataOutputStream
     * @throws IOException IO例外が発生した場合
     */
    public void write(DataOutputStream dos) throws IOException{
        // Binary order: UTF artName, int artDirection, long startDate, long lastEditDate, int
        // width, int height, UTF artistName, int thumbnailWidth, int thumbnailHeight, long
        // downloadDate, int canvasBackgroundColor; read must consume exactly this order. writeUTF
        // throws UTFDataFormatException for a string whose encoding exceeds 65535 bytes.
        dos.writeUTF(artName != null ? artName : "");
        dos.writeInt(artDirection);
        // A null date is written as 0, the same value as a date at the epoch, so read cannot tell
        // them apart.
        dos.writeLong(startDate != null ? startDate.getTime() : 0);
        dos.writeLong(lastEditDate != null ? lastEditDate.getTime() : 0);
        dos.writeInt(width);
        dos.writeInt(height);
        dos.writeUTF(artistName != null ? artistName : "");
        dos.writeInt(thumbnailWidth);
        dos.writeInt(thumbnailHeight);
        dos.writeLong(downloadDate != null ? downloadDate.getTime() : 0);
        dos.writeInt(canvasBackgroundColor);
    }

    /**
     * ストリームから内容を読み込みます。
     *
     * @param dis 読み込み先のDataInputStream
     * @throws IOException IO例外が発生した場合
     */
    public void read(DataInputStream dis) throws IOException{
        // Fields are overwritten in order, so an EOFException partway through leaves the object
        // partly updated.
        artName = dis.readUTF();
        artDirection = dis.readInt();
        // Dates always come back non-null; a date written as null reads back as new Date(0).
        startDate = new Date(dis.readLong());
        lastEditDate = new Date(dis.readLong());
        width = dis.readInt();
        height = dis.readInt();
        artistName = dis.readUTF();
        thumbnailWidth = dis.readInt();
        thumbnailHeight = dis.readInt();
        downloadDate = new Date(dis.readLong());
        canvasBackgroundColor = dis.readInt();
    }

    public String getArtName(){
        return artName;
    }
    public void setArtName(String artName){
        this.artName = artName;
    }
    public int getArtDirection(){
        return artDirection;
    }
    public void setArtDirection(int artDirection){
        this.artDirection = artDirection;
    }
    public Date getStartDate(){
        return startDate;
    }
    /**
     * Stores the caller's Date object itself, so later changes the caller makes to it show up
     * here.
     */
    public void setStartDate(Date startDate){
        this.startDate = startDate;
    }
    public void setLastEditDate(Date lastEditDate){
        this.lastEditDate = lastEditDate;
    }
    public int getWidth(){
        return width;
    }
    public void setWidth(int width){
        this.width = width;
    }
    public int getHeight(){
        return height;
    }
    public void setHeight(int height){
        this.height = height;
    }
    public String getArtistName(){
        return artistName;
    }
    public void setArtistName(String artistName){
        this.artistName = artistName;
    }
    public int getThumbnailWidth(){
        return thumbnailWidth;
    }
    public void setThumbnailWidth(int thumbnailWidth){
        this.thumbnailWidth = thumbnailWidth;
    }
    public int getThumbnailHeight(){
        return thumbnailHeight;
    }
    public void setThumbnailHeight(int thumbnailHeight){
        this.thumbnailHeight = thumbnailHeight;
    }
    public Date getDownloadDate(){
        return downloadDate;
    }
    public void setDownloadDate(Date downloadDate){
        this.downloadDate = downloadDate;
    }
    public int getCanvasBackgroundColor(){
        return canvasBackgroundColor;
    }
    public boolean hasCanvasBackgroundColor(){
        // Looks only at the lowest 8 bits and is true when they are below 0xFF: 0xffffffff gives
        // false, 0xffffff00 gives true.
        return ((canvasBackgroundColor & 0x000000FF) < 0x000000FF);
    }
    public void setCanvasBackgroundColor(int canvasBackgroundColor){
        this.canvasBackgroundColor = canvasBackgroundColor;
    }

    //
    //Object
    //
    /**
     * このオブジェクトのハッシュ値を算出します。
     *
     * @return ハッシュ値
     */
    @Override
    public int hashCode(){
        // Combines the same eleven fields that equals compares with multiplier 31, with null
        // objects counting 0, so equal instances hash alike; int overflow just wraps.
        final int prime = 31;
        int result = 1;
        result = prime * result + artDirection;
        result = prime * result + ((artName == null) ? 0 : artName.hashCode());
        result = prime * result + ((artistName == null) ? 0 : artistName.hashCode());
        result = prime * result + height;
        result = prime * result + ((lastEditDate == null) ? 0 : lastEditDate.hashCode());
        result = prime * result + ((startDate == null) ? 0 : startDate.hashCode());
        result = prime * result + thumbnailHeight;
        result = prime * result + thumbnailWidth;
        result = prime * result + width;
        result = prime * result + (downloadDate != null ? downloadDate.hashCode() : 0);
        result = prime * result + canvasBackgroundColor;
        return result;
    }
    /**
     * このオブジェクトが、指定オブジェクトと等しいのかどうかを返します。
     *
     * @param obj このオブジェクトと同一かどうか判定を行いたい対象オブジェクト
     * @return 対象オブジェクトと自身が等しい場合はtrue、等しくない場合はfalse
     */
    @Override
    public boolean equals(final Object obj){
        if(this == obj){
            return true;
        }
        if(obj == null){
            return false;
        }
        // instanceof admits subclasses, so a subclass instance with identical fields compares
        // equal.
        if(!(obj instanceof ArtInformation)){
            return false;
        }
        final ArtInformation ai = (ArtInformation)obj;
        if(artDirection != ai.artDirection){
            return false;
        }
        if(artName == null){
            if(ai.artName != null){
                return false;
            }
        }else if(!artName.equals(ai.artName)){
            return false;
        }
        if(artistName == null){
            if(ai.artistName != null){
                return false;
            }
        }else if(!artistName.equals(ai.artistName)){
            return false;
        }
        if(height != ai.height){
            return false;
        }
        if(lastEditDate == null){
            if(ai.lastEditDate != null){
                return false;
            }
        }else if(!lastEditDate.equals(ai.lastEditDate)){
            return false;
        }
        if(startDate == null){
            if(ai.startDate != null){
                return false;
            }
        }else if(!startDate.equals(ai.startDate)){
            return false;
        }
        if(thumbnailHeight != ai.thumbnailHeight){
            return false;
        }
        if(thumbnailWidth != ai.thumbnailWidth){
            return false;
        }
        if(width != ai.width){
            return false;
        }
        if(downloadDate == null){
            if(ai.downloadDate != null){
                return false;
            }
        }else if(!downloadDate.equals(ai.downloadDate)){
            return false;
        }
        // Colors are compared as raw ints, so 0xffffffff and 0x000000ff are unequal although
        // hasCanvasBackgroundColor returns false for both.
        if(canvasBackgroundColor != ai.canvasBackgroundColor){
            return false;
        }

        return true;
    }
    /**
     * このオブジェクトが抱える内容について、文字列表現を返します。
     *
     * @return このオブジェクトが抱える内容を示す文字列
     */
    @Override
    public String toString(){
        // The color prints as a signed decimal, so the default 0xffffffff appears as -1; dates use
        // Date.toString.
        return "ArtInformation [artName="
               + artName
               + ", artDirection="
               + artDirection
               + ", startDate="
               + startDate
               + ", lastEditDate="
               + lastEditDate
               + ", width="
               + width
               + ", height="
               + height
               + ", artistName="
               + artistName
               + ", thumbnailWidth="
               + thumbnailWidth
               + ", thumbnailHeight="
               + thumbnailHeight
               + ", downloadDate="
               + downloadDate
               + ", canvasBackgroundColor="
               + canvasBackgroundColor
               + "]";
    }
}
