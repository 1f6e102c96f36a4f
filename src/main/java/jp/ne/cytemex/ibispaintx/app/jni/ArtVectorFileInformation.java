/*
 * Gives a read-only view of one vector file's state: damage and fix flags, whether it can be
 * edited, its size, layer count, time string and artist account. There are no setters, so any
 * value other than the defaults comes from direct field writes. Defaults are editable, one layer,
 * a 0 by 0 size and "00:00:00".
 */
package jp.ne.cytemex.ibispaintx.app.jni;

import android.graphics.Point;

import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;

/**
 * Information of a vector file, made by the native side with the no-arg constructor.
 */
public class ArtVectorFileInformation {
    private boolean damaged;
    private boolean fixed;
    private boolean editable = true;
    private int fixClass;
    private Point size = new Point();
    private int layerNum = 1;
    private int needVersionForPlay;
    private String time = "00:00:00";
    /**
     * Unlike the ArtMetaInformation fields, both account fields default to null.
     */
    private SnsService artistAccountType;
    private String artistAccount;

    public ArtVectorFileInformation() {
    }

    public boolean isDamaged() { return this.damaged; }

    public boolean isFixed() { return this.fixed; }

    public boolean canEdit() { return this.editable; }

    public int getFixClass() { return this.fixClass; }

    /**
     * Returns the stored Point itself, so changing it changes this object.
     */
    public Point getSize() { return this.size; }

    public int getLayerNum() { return this.layerNum; }

    public int getNeedVersionForPlay() { return this.needVersionForPlay; }

    public String getTime() { return this.time; }

    public SnsService getArtistAccountType() { return this.artistAccountType; }

    public String getArtistAccount() { return this.artistAccount; }
}
