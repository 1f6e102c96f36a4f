/*
 * Holds one laid-out line for its owning layout: its spanned text, position where it is drawn and
 * visualBounds for its visible extent; the horizontal layout sets both flags false and never fills
 * words or charBounds.
 */
package jp.ne.cytemex.ibispaintx.app.util.text;

import android.graphics.RectF;
import android.text.Spanned;

import java.util.List;

/** レイアウトされた1行を表します。 */
public class TextLine {
    public TextLine(final TextLayout owner) {
        this.owner = owner;
        text = null;
        words = null;
        position = new RectF();
        charBounds = null;
        visualBounds = new RectF();
        isUpright = false;
        isCombined = false;
    }
    final TextLayout owner;
    public Spanned text;
    public List<String> words;
    public RectF position;
    public List<RectF> charBounds;
    public RectF visualBounds;
    public boolean isUpright;
    public boolean isCombined;
}
