package jp.ne.cytemex.ibispaintx.app.util.text;

/**
 * How a glyph is turned and shifted in vertical text: the rotation in degrees clockwise, and the
 * offsets as fractions of the text size.
 */
final class GlyphRotation {
    final float rotation;
    final float offsetX;
    final float offsetY;

    GlyphRotation(float rotation, float offsetX, float offsetY) {
        this.rotation = rotation;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
