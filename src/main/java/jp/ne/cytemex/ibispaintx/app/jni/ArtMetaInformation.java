/*
 * Holds the meta information of one vector file as plain fields read through getters, with setters
 * for most of them. Every string field starts as an empty string and both dates start at the
 * moment the object is built. The fields that have no setter (id, start date, background color,
 * width, height, version for play) can only change through direct field access, never through this
 * class's methods.
 */
package jp.ne.cytemex.ibispaintx.app.jni;

import java.util.Date;

import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;

/**
 * Meta information stored in a vector file, made by the native side with the no-arg constructor.
 */
public class ArtMetaInformation implements Cloneable {
    /**
     * Has a getter only, so it keeps its empty default unless the field is written directly.
     */
    private String artId = "";
    private String artName = "";
    private String artistName = "";
    private String description = "";
    private String artTag = "";
    private int artDirection;
    /**
     * Both dates are set to the construction time by new Date(), so an object whose fields are
     * never filled reports "now" for start and last edit.
     */
    private Date startDate = new Date();
    private Date lastEditDate = new Date();
    /**
     * All 32 bits are set, which is the int value -1.
     */
    private int canvasBackgroundColor = 0xffffffff;
    /**
     * Width and height start at 0 and have no setters.
     */
    private int width;
    private int height;
    private String artUrl = "";
    private String movieUrl = "";
    private int movieType;
    private int movieService;
    private int artUploadState;
    private String artUploadError = "";
    private String artistAccount = "";
    private String artistAccountId = "";
    /**
     * Defaults to SnsService.Twitter rather than null, so getArtistAccountType returns null only
     * after setArtistAccountType(null).
     */
    private SnsService artistAccountType = SnsService.Twitter;
    /**
     * Starts at 0 and has no setter.
     */
    private int needVersionForPlay;

    public ArtMetaInformation() {
    }

    public String getArtId() { return this.artId; }

    public String getArtName() { return this.artName; }
    public void setArtName(String artName) { this.artName = artName; }

    public String getArtistName() { return this.artistName; }
    public void setArtistName(String artistName) { this.artistName = artistName; }

    public String getDescription() { return this.description; }
    public void setDescription(String description) { this.description = description; }

    public String getArtTag() { return this.artTag; }
    public void setArtTag(String artTag) { this.artTag = artTag; }

    public int getArtDirection() { return this.artDirection; }
    public void setArtDirection(int artDirection) { this.artDirection = artDirection; }

    /**
     * Returns the stored Date itself, not a copy, so changing the returned object changes this
     * field.
     */
    public Date getStartDate() { return this.startDate; }

    public Date getLastEditDate() { return this.lastEditDate; }
    /**
     * Stores the given reference as is; a later change to the caller's Date also changes this
     * field.
     */
    public void setLastEditDate(Date lastEditDate) { this.lastEditDate = lastEditDate; }

    public int getCanvasBackgroundColor() { return this.canvasBackgroundColor; }

    public int getWidth() { return this.width; }

    public int getHeight() { return this.height; }

    public String getArtUrl() { return this.artUrl; }
    public void setArtUrl(String artUrl) { this.artUrl = artUrl; }

    public String getMovieUrl() { return this.movieUrl; }
    public void setMovieUrl(String movieUrl) { this.movieUrl = movieUrl; }

    public int getMovieType() { return this.movieType; }
    public void setMovieType(int movieType) { this.movieType = movieType; }

    public int getMovieService() { return this.movieService; }
    public void setMovieService(int movieService) { this.movieService = movieService; }

    public int getArtUploadState() { return this.artUploadState; }
    public void setArtUploadState(int artUploadState) { this.artUploadState = artUploadState; }

    public String getArtUploadError() { return this.artUploadError; }
    public void setArtUploadError(String artUploadError) { this.artUploadError = artUploadError; }

    public String getArtistAccount() { return this.artistAccount; }
    public void setArtistAccount(String artistAccount) { this.artistAccount = artistAccount; }

    public String getArtistAccountId() { return this.artistAccountId; }
    public void setArtistAccountId(String artistAccountId) { this.artistAccountId = artistAccountId; }

    public SnsService getArtistAccountType() { return this.artistAccountType; }
    public void setArtistAccountType(SnsService artistAccountType) { this.artistAccountType = artistAccountType; }

    public int getNeedVersionForPlay() { return this.needVersionForPlay; }
}
