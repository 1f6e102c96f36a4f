/*
 * Lists the actions an art list entry offers and maps an integer index back to the constant with
 * that ordinal.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

public enum ArtListAction {
    None, Edit, Play, Property, Upload,
    IntentImagePng,
    IntentImageJpeg,
    SaveImagePng,
    SaveImageJpeg,
    Duplicate,
    IntentArtIpv,
    SaveArtIpv,
    UploadToClipStudio;

    /**
     * Index 3 yields Property, while -1 or anything from 13 up throws.
     */
    public static ArtListAction fromIndex(int index) {
        if (index < 0 || index >= VALUES.length)
            throw new IllegalArgumentException("A value is out of range: " + index);

        return VALUES[index];
    }
    private static ArtListAction[] VALUES = ArtListAction.values();
}
