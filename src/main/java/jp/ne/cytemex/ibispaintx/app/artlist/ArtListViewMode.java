/*
 * Two art list modes; fromOrdinal maps an ordinal back to its mode.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

public enum ArtListViewMode {

  MyGallery, Collection;

  private static ArtListViewMode[] VALUES = values();

  public static ArtListViewMode fromOrdinal(int value) {
    // Only 0 and 1 are valid; anything else throws IllegalArgumentException.
    if ((value < 0) || (value >= VALUES.length)) {
      throw new IllegalArgumentException("A value is out of range: " + value);
    }
    return VALUES[value];
  }
}
