/*
 * Holds the style and frame settings for a text block, caches its laid-out lines and bounds, and
 * draws them, while subclasses supply the geometry through layoutLines and createDynamicLayouts.
 * Setters for values that affect layout clear lines and bounds, most only when the value really
 * changes, so the next getSize or draw lays the text out again; the colour setters skip this
 * because colour does not alter measured geometry. draw paints the background, asks the subclass
 * for one layout per line, then draws them once with the stroke paint and once with the fill
 * paint, shifted by marginX and offsetY. When Paint.setLetterSpacing cannot be used, toSpanned and
 * appendScaledSpace emulate letter spacing with width-scaled no-break spaces.
 */
package jp.ne.cytemex.ibispaintx.app.util.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.DynamicLayout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ScaleXSpan;

import java.lang.reflect.Method;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.ne.cytemex.ibispaintx.app.util.CharProperties;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

public abstract class TextLayout {
    /** 行の最大数を設定します。 */
    protected int maxLines;
    /**
     * Clears the cache on every call, even when the value is unchanged.
     */
    public void setMaxLines(final int maxLines) {
        this.maxLines = maxLines;
        lines = null; bounds = null;
    }

    /** テキストを設定します。 */
    protected String text;
    public void setText(final String text) {
        // True when exactly one side is null or both differ, so repeated equal text keeps the
        // cached layout.
        if((this.text != null || text != null) &&
                (this.text == null || text == null || !this.text.equals(text))) {
            this.text = text;
            lines = null; bounds = null;
        }
    }

    /** 書体を設定します。 */
    protected Typeface typeface;
    public void setTypeface(final Typeface typeface) {
        // Compared by reference, so an equal but distinct Typeface instance still clears the
        // cache.
        if(this.typeface != typeface) {
            this.typeface = typeface;
            lines = null; bounds = null;
        }
    }

    /** テキストの大きさ（ピクセル単位）を設定します。 */
    protected float textSize;
    public void setTextSize(final float textSize) {
        if(this.textSize != textSize) {
            this.textSize = textSize;
            lines = null; bounds = null;
        }
    }

    /** テキストの表示位置を設定します。
     * この値には0（左寄せ）、1（中央）、2（右寄せ）のいずれかを設定します。 */
    protected int alignment;
    public void setAlignment(final int alignment) {
        if(this.alignment != alignment) {
            this.alignment = alignment;
            lines = null; bounds = null;
        }
    }

    /** テキストの折り返し処理を設定します。 */
    protected boolean wordWrap;
    public void setWordWrap(final boolean wordWrap) {
        if(this.wordWrap != wordWrap) {
            this.wordWrap = wordWrap;
            lines = null; bounds = null;
        }
    }

    /** テキストの色を設定します。 */
    protected int textColor;
    /**
     * No cache clearing: the colour is read the next time applyFillPaint runs in draw.
     */
    public void setTextColor(final int textColor) {
        this.textColor = textColor;
    }
    public boolean hasTextColor() {
        // A colour counts as present only when its alpha byte is non-zero; the mask removes the
        // sign extension of >>, so 0x80FF0000 gives 0x80 and 0x00FF0000 gives 0.
        return ((textColor >> 24) & 0xFF) > 0;
    }

    /** 背景色を設定します。 */
    protected int backgroundColor;
    public void setBackgroundColor(final int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    public boolean hasBackgroundColor() {
        return ((backgroundColor >> 24) & 0xFF) > 0;
    }

    /** 輪郭線の色を設定します。 */
    protected int strokeColor;
    public void setStrokeColor(final int strokeColor) {
        // Like the other colours, changing it leaves the cached layout in place.
        this.strokeColor = strokeColor;
    }

    /** 輪郭線の幅(ピクセル単位)を設定します。 */
    protected float strokeWidth;
    public void setStrokeWidth(final float strokeWidth) {
        if(this.strokeWidth != strokeWidth) {
            this.strokeWidth = strokeWidth;
            lines = null; bounds = null;
        }
    }
    public boolean isStroked() {
        // A positive width switches both layout measurement and drawing to the stroke paint; zero
        // or negative width means fill only.
        return strokeWidth > 0;
    }

    /** 左右の空白幅(ピクセル単位)を設定します。 */
    protected float marginX;
    /**
     * Narrows the wrap limit by twice its value and shifts the drawing right by it.
     */
    public void setMarginX(final float marginX) {
        if(this.marginX != marginX) {
            this.marginX = marginX;
            lines = null; bounds = null;
        }
    }

    /** 上下のオフセット(ピクセル単位)を設定します。 */
    protected float offsetY;
    /**
     * Used only as the vertical translation in draw; changing it still clears the cache.
     */
    public void setOffsetY(final float offsetY) {
        if(this.offsetY != offsetY) {
            this.offsetY = offsetY;
            lines = null; bounds = null;
        }
    }

    /** 影の色を設定します。 */
    protected int shadowColor;
    public void setShadowColor(final int shadowColor) {
        if(this.shadowColor != shadowColor) {
            this.shadowColor = shadowColor;
            lines = null; bounds = null;
        }
    }

    /** 影の水平方向ずらし幅(ピクセル単位)を設定します。 */
    protected float shadowDx;
    public void setShadowDx(final float shadowDx) {
        if(this.shadowDx != shadowDx) {
            this.shadowDx = shadowDx;
            lines = null; bounds = null;
        }
    }

    /** 影の垂直方向ずらし幅(ピクセル単位)を設定します。 */
    protected float shadowDy;
    public void setShadowDy(final float shadowDy) {
        if(this.shadowDy != shadowDy) {
            this.shadowDy = shadowDy;
            lines = null; bounds = null;
        }
    }

    /** 影のぼかし半径(ピクセル単位)を設定します。 */
    protected float shadowRadius;
    public void setShadowRadius(final float shadowRadius) {
        if(this.shadowRadius != shadowRadius) {
            this.shadowRadius = shadowRadius;
            lines = null; bounds = null;
        }
    }

    /** 文字間のスペース（文字の大きさに対する比率）を設定します。 */
    protected float letterSpacing;
    public void setLetterSpacing(final float letterSpacing) {
        // A ratio of textSize: with Paint.setLetterSpacing available it goes to the paint,
        // otherwise it scales the spacer no-break spaces.
        if(this.letterSpacing != letterSpacing) {
            this.letterSpacing = letterSpacing;
            lines = null; bounds = null;
        }
    }
    /** 行間のスペース（文字の大きさに対する比率）を設定します。 */
    protected float lineSpacing;
    public void setLineSpacing(final float lineSpacing) {
        // Times textSize this gives the vertical gap added after each line.
        if(this.lineSpacing != lineSpacing) {
            this.lineSpacing = lineSpacing;
            lines = null; bounds = null;
        }
    }

    /** テキストの枠の幅と高さ（ピクセル単位）を設定します。 */
    protected int width, height;
    /**
     * The smaller of width and height, minus margins, is the wrap limit, and no line is started at
     * or below height.
     */
    public void setWidth(final int width) {
        if(this.width != width) {
            this.width = width;
            lines = null; bounds = null;
        }
    }
    public void setHeight(final int height) {
        if(this.height != height) {
            this.height = height;
            lines = null; bounds = null;
        }
    }

    // コンストラクタ
    public TextLayout(final String aTag) {
        tag = aTag;
        maxLines = 1;
        text = null;
        typeface = null;
        textSize = 0;
        alignment = 0;
        wordWrap = true;
        // Default text colour is opaque black; the default background, stroke and shadow colours
        // have zero alpha.
        textColor = 0xFF000000;
        backgroundColor = 0x00000000;
        strokeColor = 0x000000;
        strokeWidth = 0;
        marginX = 0;
        offsetY = 0;
        shadowColor = 0x00000000;
        shadowDx = 0;
        shadowDy = 0;
        shadowRadius = 0;
        letterSpacing = 0;
        lineSpacing = 0;
        width = 0;
        height = 0;
        if(Build.VERSION.SDK_INT >= 21) {
            try {
                // Looked up by reflection, so letterSpacingMethod is non-null only on API 21 and
                // later and only when the lookup succeeds; toSpanned and createPaint branch on it.
                letterSpacingMethod = Paint.class.getMethod("setLetterSpacing", float.class);
            }
            catch(final NoSuchMethodException e) {
                DebugLog.error(tag, "TextLayout(): Failed to get method: Paint.setLetterSpacing().");
                letterSpacingMethod = null;
            }
        }
        else
            letterSpacingMethod = null;
        // Stays 1 until updateScale measures a real paint.
        scaleX = 1;
        lines = null;
        bounds = null;
    }

    /** 文字列をSpannedに変換します。Paint.setLetterSpacing()が使えない場合は文字間に幅を調整した空白を挿入します。
     *  SpannedはSpannableStringまたはSpannableStringBuilderです。
     */
    protected Spanned toSpanned(final String text) {
        Spanned result;
        if(text != null && text.length() > 0) {
            // When the paint can space letters, or spacing is zero, the text is wrapped unchanged.
            if(letterSpacingMethod != null) {
                result = new SpannableString(text);
            }
            else if(letterSpacing != 0) {
                final int lenText = text.length();
                final SpannableStringBuilder str = new SpannableStringBuilder();
                char c0, c1, c2;
                // A scaled no-break space follows each character except the last, around CR or LF,
                // around a zero-width joiner (U+200D), between the halves of a surrogate pair, and
                // before or after combining marks or variation selectors, so multi-unit characters
                // stay together; "ab" becomes a, spacer, b while "a\nb" gets none.
                for(int i = 0; i < lenText; i++) {
                    c0 = text.charAt(i);
                    str.append(c0);
                    if(i + 1 >= lenText) break;
                    c1 = text.charAt(i + 1);
                    if(c0 == '\r' || c0 == '\n' || c1 == '\r' || c1 == '\n' || c0 == 0x200D || c1 == 0x200D ||
                            Character.isSurrogatePair(c0, c1)) continue;
                    // If the next char starts a surrogate pair its full code point is classified;
                    // past the end c2 is 0, which never forms a pair.
                    c2 = i + 2 < lenText ? text.charAt(i + 2) : 0;
                    int nextCharCode = (int)c1 & 0xFFFF;
                    if(Character.isSurrogatePair(c1, c2))
                        nextCharCode= Character.toCodePoint(c1, c2);
                    final int type0 = Character.getType(c0);
                    final int type1 = Character.getType(nextCharCode);
                    if(type0 == Character.COMBINING_SPACING_MARK || type0 == Character.NON_SPACING_MARK || type0 == Character.ENCLOSING_MARK ||
                            type1 == Character.COMBINING_SPACING_MARK || type1 == Character.NON_SPACING_MARK || type1 == Character.ENCLOSING_MARK ||
                            CharProperties.isCombiningCharacter(nextCharCode) || CharProperties.isVariationSelector(nextCharCode)) continue;
                    appendScaledSpace(str);
                }
                result = str;
            }
            else {
                result = new SpannableString(text);
            }
        }
        else {
            // Null or empty input gives an empty SpannableString, never null.
            result = new SpannableString("");
        }
        return result;
    }

    /** 指定したSpannableStringBuilderに大きさが調整された空白を付加します。 */
    protected void appendScaledSpace(final SpannableStringBuilder inPlaceStr) {
        if(inPlaceStr != null) {
            // updateScale makes one scaled U+00A0 textSize wide, so a ScaleXSpan of letterSpacing
            // * scaleX gives about letterSpacing * textSize; a 10 px NBSP at textSize 40 gives
            // scaleX 4, and letterSpacing 0.1 gives factor 0.4, i.e. 4 px.
            inPlaceStr.append('\u00A0');
            inPlaceStr.setSpan(new ScaleXSpan(letterSpacing * scaleX), inPlaceStr.length() - 1, inPlaceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** テキストを文字や単語ごとに区切ります。これはレイアウト処理の準備段階となります。 */
    protected List<String> splitLines(final String text) {
        final List<String> result;
        if(text != null && text.length() > 0) {
            final int lenText = text.length();
            // The text length is an upper bound on the number of segments.
            result = new ArrayList<String>(lenText);
            // Boundaries follow the default locale; each substring runs from one boundary to the
            // next, so joining the list rebuilds the text exactly.
            final BreakIterator breaker = BreakIterator.getLineInstance(Locale.getDefault());
            breaker.setText(text);
            int prev = breaker.first();
            for(;;) {
                final int curr = breaker.next();
                if(curr == BreakIterator.DONE) break;
                result.add(text.substring(prev, curr));
                prev = curr;
            }
        }
        else
            result = new ArrayList<String>();
        return result;
    }

    /** 字形描画オブジェクトの生成。 */
    protected TextPaint createPaint() {
        // A new paint on every call carrying typeface, size, rendering flags and, when available,
        // letter spacing; colour and style are left to applyFillPaint or applyStrokePaint.
        final TextPaint result = new TextPaint();
        result.setTypeface(typeface);
        result.setTextSize(textSize);
        result.setHinting(Paint.HINTING_ON);
        result.setAntiAlias(true);
        result.setLinearText(true);
        result.setSubpixelText(true);
        if(letterSpacingMethod != null) {
            try {
                // A failed invocation is only logged, and the paint is used without letter
                // spacing.
                letterSpacingMethod.invoke(result, letterSpacing);
            }
            catch(final Exception e) {
                DebugLog.error(tag, "createTextShapeBitmap: Failed to invoke the method: Paint.setLetterSpacing()", e);
            }
        }
        return result;
    }

    /** 字形を塗りつぶして描画するオブジェクト属性を指定します。 */
    protected void applyFillPaint(final TextPaint paint) {
        if(paint != null) {
            // Unpacks the ARGB bytes of textColor; the shadow layer is cleared so the fill has no
            // shadow.
            paint.setARGB((textColor >> 24) & 0xFF, (textColor >> 16) & 0xFF, (textColor >> 8) & 0xFF, textColor & 0xFF);
            paint.setStyle(Paint.Style.FILL);
            paint.setShadowLayer(0, 0, 0, 0);
        }
    }

    /** 背景を描画します。 */
    protected void drawBackground(final Canvas canvas) {
        if(canvas != null) {
            // drawARGB fills the whole clip, so the background covers the entire canvas area.
            if(hasBackgroundColor())
                canvas.drawARGB((backgroundColor >> 24) & 0xFF, (backgroundColor >> 16) & 0xFF, (backgroundColor >> 8) & 0xFF, backgroundColor & 0xFF);
            else
                canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        }
    }

    /** 字形を輪郭線付きで描画するオブジェクト属性を指定します。 */
    protected void applyStrokePaint(final TextPaint paint) {
        if(paint != null) {
            paint.setShadowLayer(0, 0, 0, 0);
            // FILL_AND_STROKE thickens the glyphs by the stroke width with round joins and caps;
            // because layout also uses this paint when stroked, line sizes include the outline.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(strokeWidth);
            paint.setARGB((strokeColor >> 24) & 0xFF, (strokeColor >> 16) & 0xFF, (strokeColor >> 8) & 0xFF, strokeColor & 0xFF);
        }
    }

    /** 空白文字の幅が文字の大きさと等しくなる横方向の拡大率を計算します。 */
    protected void updateScale(final TextPaint paint) {
        // scaleX is textSize divided by the measured width of one NBSP; a null paint resets it to
        // 1, and if NBSP measures 0 float division gives Infinity, or NaN when textSize is 0 too.
        if(paint == null)
            scaleX = 1;
        else
            scaleX = textSize / paint.measureText("\u00A0", 0, 1);
    }

    /** 2つまでの長方形を完全に含む、最小の長方形を得ます。 */
    protected void unionRect(final RectF dst, final RectF src) {
        if(dst != null && src != null) {
            // RectF.union(RectF) skips an empty source and replaces an empty target, so when
            // either is empty the corners are merged as points; an empty line from (0,100) to
            // (0,150) still pushes the bottom to 150, and a fresh box keeps the origin inside.
            if(src.width() <= 0 || src.height() <= 0 || dst.width() <= 0 || dst.height() <= 0) {
                dst.union(src.left, src.top);
                dst.union(src.right, src.bottom);
            }
            else {
                dst.union(src);
            }
        }
    }

    // 子クラスに実装
    protected abstract void createDynamicLayouts(final List<TextLine> lines, final List<DynamicLayout> dynamicLayouts, final List<PointF> positions, final List<Float> rotaionAngles, final List<PointF> rotationCenters, final Canvas canvas, final TextPaint paint);
    protected abstract RectF layoutLines(final List<TextLine> lines);

    /** 大きさを得ます。 */
    public PointF getSize() {
        // A null bounds means stale; the existing list is cleared and refilled in place instead of
        // being replaced.
        if(bounds == null) {
            if(lines != null)
                lines.clear();
            else
                lines = new ArrayList<TextLine>();
            bounds = layoutLines(lines);
        }
        return new PointF(bounds.width(), bounds.height());
    }

    /** 描画します。 */
    public void draw(final Canvas canvas) {
        if(canvas != null) {
            // Paired with a restore on both branches, so the translate below never reaches the
            // caller's canvas.
            canvas.save();
            drawBackground(canvas);
            // Only a null lines triggers layout here; setters clear both fields together.
            if(lines == null) {
                lines = new ArrayList<TextLine>();
                bounds = layoutLines(lines);
            }
            final int count = lines.size();
            if(count <= 0)
                canvas.restore();
            else {
                final List<DynamicLayout> dynamicLayouts = new ArrayList<DynamicLayout>(count);
                final List<PointF> positions = new ArrayList<PointF>(count);
                final List<Float> rotationAngles = new ArrayList<Float>(count);
                final List<PointF> rotationCenters = new ArrayList<PointF>(count);
                // One paint serves both passes; each apply call reconfigures it before drawing.
                final TextPaint paint = createPaint();
                createDynamicLayouts(lines, dynamicLayouts, positions, rotationAngles, rotationCenters, canvas, paint);
                // Line positions are relative to this origin, shifted by marginX and offsetY.
                canvas.translate(marginX, offsetY);
                // Stroke pass first so the filled glyphs land on top of the outlined ones; if
                // neither is present, nothing but the background is drawn.
                if(isStroked()) {
                    applyStrokePaint(paint);
                    drawDynamicLayouts(dynamicLayouts, positions, rotationAngles, rotationCenters, canvas, paint);
                }
                if(hasTextColor()) {
                    applyFillPaint(paint);
                    drawDynamicLayouts(dynamicLayouts, positions, rotationAngles, rotationCenters, canvas, paint);
                }
                canvas.restore();
            }
        }
    }

    /** 作成された動的レイアウトを描画します。 */
    protected void drawDynamicLayouts(final List<DynamicLayout> dynamicLayouts, final List<PointF> positions, final List<Float> rotaionAngles, final List<PointF> rotationCenters, final Canvas canvas, final TextPaint paint) {
        if(dynamicLayouts != null && positions != null && rotaionAngles != null && rotationCenters != null && canvas != null && paint != null) {
            // The four lists must be index-aligned; a size mismatch logs a warning and draws
            // nothing.
            if(dynamicLayouts.size() != positions.size() || dynamicLayouts.size() != rotaionAngles.size() || dynamicLayouts.size() != rotationCenters.size()) {
                DebugLog.warn(tag, "drawDynamicLayouts: The count of parameter list is different.");
                return;
            }
            final int count = dynamicLayouts.size();
            if(count != 0) {
                for(int i = 0; i < count; i++) {
                    canvas.save();
                    final DynamicLayout dynamicLayout = dynamicLayouts.get(i);
                    final PointF position = positions.get(i);
                    final Float rotaionAngle = rotaionAngles.get(i);
                    final PointF rotationCenter = rotationCenters.get(i);
                    // Rotation about the given centre is applied before the translation to the
                    // line position, all inside a per-line save and restore.
                    if(rotaionAngle != 0)
                        canvas.rotate(rotaionAngle, rotationCenter.x, rotationCenter.y);
                    canvas.translate(position.x, position.y);
                    dynamicLayout.draw(canvas);
                    canvas.restore();
                }
            }
        }
        else {
            DebugLog.warn(tag, "drawDynamicLayouts: Parameter(s) is/are invalid.");
        }
    }

    /**
     * Log tag passed in by the subclass constructor.
     */
    protected String tag;
    /**
     * Horizontal factor that makes one NBSP textSize wide; set by updateScale and used by
     * appendScaledSpace.
     */
    protected float scaleX;
    /**
     * Non-null only when Paint.setLetterSpacing was found by reflection.
     */
    protected Method letterSpacingMethod;

    // レイアウトの結果を保存するフィールド。
    protected List<TextLine> lines;
    /**
     * Null, like lines, means the layout must be recomputed; otherwise it is the box returned by
     * layoutLines.
     */
    protected RectF bounds;
}
