/*
 * Lays out text as horizontal lines inside a frame and hands each line to the base class for
 * drawing. layoutLines picks one of two paths: layoutSingleLine lets a width-limited DynamicLayout
 * wrap the cached spanned text, while layoutWrapped places BreakIterator segments one by one,
 * measures each candidate line with createLine and falls back to wrapSpanned for segments wider
 * than the frame. Both paths append TextLine objects to the caller's list, grow a bounding box
 * with unionRect and stop before a line that would start at or below the frame height. layoutLines
 * then fixes the box width and shifts every line for the alignment, and createDynamicLayouts turns
 * the finished lines into unrotated drawable layouts.
 */
package jp.ne.cytemex.ibispaintx.app.util.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;

import java.util.List;

import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * The private spanned field caches toSpanned(text): setText refreshes it, setLetterSpacing
 * refreshes it below API 21, and layoutSingleLine fills it when it is still null.
 */
public class HorizontalTextLayout extends TextLayout {
    /** テキストを設定します。 */
    @Override
    public void setText(final String aText) {
        // Null-safe change test: it passes when exactly one of the old and new text is null, or
        // both are non-null and differ, so setting equal text keeps both the cached layout and the
        // cached spanned text.
        if((text != null || aText != null) &&
                (text == null || aText == null || !text.equals(aText))) {
            super.setText(aText);
            // toSpanned maps null or empty text to an empty SpannableString, so the cache is never
            // null after a real change.
            spanned = toSpanned(aText);
        }
    }

    /** 文字間のスペース（文字の大きさに対する比率）を設定します。 */
    @Override
    public void setLetterSpacing(final float value) {
        if(letterSpacing != value) {
            super.setLetterSpacing(value);
            // Below API 21 toSpanned bakes letter spacing into the string as scaled no-break
            // spaces, so the cache is rebuilt; super.setLetterSpacing runs first so toSpanned
            // reads the new value.
            if(Build.VERSION.SDK_INT < 21) spanned = toSpanned(text);
        }
    }

    /** レイアウトを計算します。 */
    @Override
    protected RectF layoutLines(final List<TextLine> lines) {
        final RectF result;
        // A null list yields an empty box; otherwise layoutWrapped is used only below API 21 with
        // nonzero letter spacing, and every other case goes through layoutSingleLine.
        if(lines == null)
            result = new RectF();
        else {
            // Paint.setLetterSpacing()が使えず文字間がある場合は単語ごとにレイアウトします。
            if(Build.VERSION.SDK_INT < 21 && letterSpacing != 0)
                result = layoutWrapped(lines);
            else
                result = layoutSingleLine(lines);
            // 行配置を反映させます。
            final float marginTotal = 2 * marginX;
            // The limit is the smaller of width and height minus both side margins, clamped at
            // zero; for example width 300, height 200 and marginX 10 give 200 - 20 = 180.
            final float WRAP_WIDTH = Math.max(0, Math.min(width, height) - marginTotal);
            // With word wrap the box is as wide as the widest line up to the limit; without it the
            // box is always exactly the limit wide. The left edge is kept either way.
            if(wordWrap)
                result.right = result.left + Math.min(result.width(), WRAP_WIDTH);
            else
                result.right = result.left + WRAP_WIDTH;
            // Alignment is measured against the final box width: 0 leaves lines at their laid-out
            // x, 1 centres and 2 right-aligns; a 180 px box and a 100 px line give an offset of 40
            // for 1 and 80 for 2.
            for(final TextLine line : lines) {
                float offset = 0;
                if(alignment == 1)
                    offset = (result.width() - line.visualBounds.width()) / 2;
                else if(alignment == 2)
                    offset = result.width() - line.visualBounds.width();
                // position and visualBounds move together so the drawn text and its visible extent
                // stay in step.
                line.position.offset(offset, 0);
                line.visualBounds.offset(offset, 0);
            }
        }
        return result;
    }

    /** 単語ごとに幅を測りながら折り返してレイアウトを計算します。*/
    private RectF layoutWrapped(final List<TextLine> lines) {
        final RectF result;
        if(lines == null)
            result = new RectF();
        else {
            if(text != null && text.length() > 0) {
                // Segments run from one line-break boundary to the next and keep their trailing
                // spaces or line break; "ab cd\nef" gives "ab ", "cd\n" and "ef".
                final List<String> words = splitLines(text);
                final int count = words.size();
                if(count <= 0)
                    result = new RectF();
                else {
                    // レイアウト座標計算準備。
                    String word;
                    boolean breakLine;
                    // The paint gets the same stroke or fill setup used for drawing, so measured
                    // widths include the outline; updateScale must run before any spacer is
                    // appended so the ScaleXSpan factor is right.
                    final TextPaint paint = createPaint();
                    // Vertical gap added below each line, lineSpacing * textSize; for example 0.5
                    // * 40 = 20 px.
                    final float spaceX = lineSpacing * textSize;
                    if(isStroked())
                        applyStrokePaint(paint);
                    else
                        applyFillPaint(paint);
                    updateScale(paint);
                    final Paint.FontMetrics metrics = paint.getFontMetrics();
                    // Default line height, bottom minus the negative top, used for empty lines and
                    // as the minimum advance per line.
                    final float lineHeight = metrics.bottom + -metrics.top;
                    final float marginTotal = 2 * marginX;
                    final float WRAP_WIDTH = Math.max(0, Math.min(width, height) - marginTotal);
                    float posY = 0;
                    result = new RectF();
                    // 指定されたテキストを処理します。
                    SpannableStringBuilder lineStr = new SpannableStringBuilder();
                    // Checked at the top of each pass, so no line is started at or below the frame
                    // height.
                    for(int i = 0; i < count; i++) {
                        // 枠の高さを超えたら終了します。
                        if(posY >= height) break;
                        word = words.get(i);
                        if(word.length() == 0) continue; // 空文字は読み飛ばします。
                        // 末尾が改行ならば改行記号を消して処理を続けます。
                        breakLine = false;
                        // A trailing CRLF, CR or LF is stripped and marks a forced break after
                        // this segment.
                        if(word.endsWith("\r\n")) {
                            word = word.substring(0, word.length() - 2);
                            breakLine = true;
                        }
                        else if(word.endsWith("\r") || word.endsWith("\n")) {
                            word = word.substring(0, word.length() - 1);
                            breakLine = true;
                        }
                        // 空行を追加します。
                        if(word.length() == 0 && lineStr.length() == 0 && breakLine) {
                            // A bare line break with nothing pending becomes an empty line of
                            // default height and zero width; unionRect still extends the box
                            // height for it.
                            final TextLine line = new TextLine(this);
                            line.text = new SpannableString("");
                            line.position.set(0, posY, 0, posY + lineHeight);
                            line.visualBounds.set(line.position);
                            line.isUpright = false;
                            line.isCombined = false;
                            lines.add(line);
                            unionRect(result, line.visualBounds);
                            posY += lineHeight + spaceX;
                        }
                        else {
                            // 一旦新しい行を作成します。
                            final SpannableStringBuilder nextLineStr = new SpannableStringBuilder(lineStr);
                            // The candidate is the pending text, a scaled spacer when something is
                            // pending, and this segment with its own letter spacers; it is
                            // measured but not yet committed.
                            if(nextLineStr.length() > 0) appendScaledSpace(nextLineStr);
                            final Spanned wordSpanned = toSpanned(word);
                            nextLineStr.append(wordSpanned);
                            final TextLine nextLine = createLine(nextLineStr, paint, posY);
                            // Overflow is judged on the full measured width of the candidate line
                            // against the frame limit.
                            if(nextLine.visualBounds.width() > WRAP_WIDTH) {
                                // これまでの行を確定し、同じ単語を次の行で処理し直します。
                                if(lineStr.length() > 0) {
                                    // Pending text is committed as its own line and i-- makes the
                                    // loop retry the same segment on a fresh line, where it is
                                    // either placed or split by wrapSpanned.
                                    final TextLine line = createLine(lineStr, paint, posY);
                                    lines.add(line);
                                    unionRect(result, line.visualBounds);
                                    // Each line advances by its own height or the default height,
                                    // whichever is larger, plus the line gap.
                                    posY += Math.max(line.visualBounds.height(), lineHeight) + spaceX;
                                    lineStr = new SpannableStringBuilder();
                                    i--;
                                }
                                // 単語だけで幅を超える場合は単語の中で折り返します。
                                else {
                                    // A segment wider than the frame on its own is split into
                                    // frame-width pieces, each added as a line, and posY continues
                                    // below the last piece.
                                    posY = wrapSpanned(wordSpanned, paint, lines, result, lineHeight, spaceX, WRAP_WIDTH, posY);
                                }
                            }
                            else {
                                // A segment ending in a break, or the last segment, commits the
                                // candidate; otherwise the candidate becomes the pending text and
                                // the next segment is measured against it.
                                if(breakLine || i == count - 1) {
                                    if(nextLineStr.length() > 0) {
                                        lines.add(nextLine);
                                        unionRect(result, nextLine.visualBounds);
                                        posY += Math.max(nextLine.visualBounds.height(), lineHeight) + spaceX;
                                        lineStr = new SpannableStringBuilder();
                                    }
                                    else {
                                        posY += lineHeight + spaceX;
                                        lineStr = nextLineStr;
                                    }
                                }
                                else {
                                    lineStr = nextLineStr;
                                }
                            }
                        }
                    }
                }
            }
            else
                result = new RectF();
        }
        return result;
    }

    /** 指定したSpannedStringから矩形を構築します。 */
    private TextLine createLine(final Spanned text, final TextPaint paint, final float posY) {
        final DynamicLayout dynamicLayout = new DynamicLayout(text, paint, Integer.MAX_VALUE, Layout.Alignment.valueOf("ALIGN_LEFT"), 1.0f, 0.0f, false);
        final TextLine result = new TextLine(this);
        result.text = text;
        result.position.set(dynamicLayout.getLineLeft(0), dynamicLayout.getLineTop(0), dynamicLayout.getLineRight(0), dynamicLayout.getLineBottom(0));
        // The layout measures from y = 0, so the rectangle is moved down to the current line's
        // top.
        result.position.offset(0, posY);
        result.visualBounds.set(result.position);
        result.isUpright = false;
        result.isCombined = false;
        return result;
    }

    /** 指定したSpannedStringに対して折り返し処理を行います。 */
    private float wrapSpanned(final Spanned text, final TextPaint paint, final List<TextLine> lines, final RectF bounds, final float lineHeight, final float spaceX, final float WRAP_WIDTH, final float posY) {
        float result = posY;
        if(text != null && text.length() > 0 && paint != null && lines != null && bounds != null) {
            // Here the width is the frame limit cast to int, so DynamicLayout itself breaks the
            // over-long segment into several lines.
            final DynamicLayout dynamicLayout = new DynamicLayout(text, paint, (int)WRAP_WIDTH, Layout.Alignment.valueOf("ALIGN_LEFT"), 1.0f, 0.0f, false);
            int indexPrev, indexNext;
            final int lineCount = dynamicLayout.getLineCount();
            for(int j = 0; j < lineCount; j++) {
                if(result >= height) break;
                // With letter spacing the segment holds no-break-space spacers; one at either end
                // of a piece is dropped so pieces neither start nor end with blank space, and the
                // length checks keep charAt in range.
                indexPrev = dynamicLayout.getLineStart(j);
                indexNext = dynamicLayout.getLineEnd(j);
                // Android4.x以前向け
                if(indexNext - indexPrev > 0 && letterSpacing != 0 && text.charAt(indexPrev) == '\u00A0') {
                    indexPrev++;
                }
                if(indexNext - indexPrev > 0 && letterSpacing != 0 && text.charAt(indexNext - 1) == '\u00A0') {
                    indexNext--;
                }
                final Spanned newText;
                // The cast relies on subSequence of the Spannable types built by toSpanned
                // returning a Spanned; a piece emptied by trimming becomes an empty line.
                if(indexPrev < indexNext)
                    newText = (Spanned)text.subSequence(indexPrev, indexNext);
                else
                    newText = new SpannedString("");
                final TextLine line = createLine(newText, paint, result);
                lines.add(line);
                unionRect(bounds, line.visualBounds);
                result += Math.max(line.visualBounds.height(), lineHeight) + spaceX;
            }
        }
        // Returns the top of the next line, so the caller continues placing segments below the
        // pieces.
        return result;
    }

    /** 折り返しをDynamicLayoutに任せてレイアウトを計算します。*/
    private RectF layoutSingleLine(final List<TextLine> lines) {
        final RectF result;
        if(lines == null)
            result = new RectF();
        else {
            if(text != null && text.length() > 0) {
                // 描画属性を準備します。
                final TextPaint paint = createPaint();
                final float letterSpaceX = letterSpacing * textSize;
                final float spaceX = lineSpacing * textSize;
                if(isStroked())
                    applyStrokePaint(paint);
                else
                    applyFillPaint(paint);
                updateScale(paint);
                final Paint.FontMetrics metrics = paint.getFontMetrics();
                final float lineHeight = metrics.bottom + -metrics.top;
                // Built on demand if setText has not filled the cache yet.
                if(spanned == null) spanned = toSpanned(text);
                final float marginTotal = 2 * marginX;
                final float WRAP_WIDTH = Math.max(0, Math.min(width, height) - marginTotal);
                // This layout wraps the whole text at the frame limit and also breaks at line
                // feeds; each of its lines becomes one TextLine.
                final DynamicLayout dynamicLayout = new DynamicLayout(spanned, paint, (int)WRAP_WIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                final int lineCount = dynamicLayout.getLineCount();
                int indexPrev, indexNext;
                final Layout.Alignment alignLeft = Layout.Alignment.valueOf("ALIGN_LEFT");
                float posY = 0;
                // Each line starts half a letter space left of x = 0, and visualBounds later trims
                // half a letter space from both ends, so the visible extent starts at 0.
                float posX = -letterSpaceX / 2;
                result = new RectF();
                for(int j = 0; j < lineCount; j++) {
                    // 行を追加します。
                    if(posY >= height) break;
                    indexPrev = dynamicLayout.getLineStart(j);
                    indexNext = dynamicLayout.getLineEnd(j);
                    final CharSequence newText;
                    // Trailing CRLF, CR or LF is cut so the measured width excludes line-break
                    // characters.
                    if(indexPrev < indexNext) {
                        // 行末の改行文字を取り除きます。
                        if(indexNext - indexPrev >= 2 && spanned.charAt(indexNext - 1) == '\n' && spanned.charAt(indexNext - 2) == '\r') {
                            indexNext-= 2;
                        } else if(indexNext - indexPrev >= 1 && (spanned.charAt(indexNext - 1) == '\r' || spanned.charAt(indexNext - 1) == '\n')) {
                            indexNext--;
                        }
                        newText = spanned.subSequence(indexPrev, indexNext);
                    }
                    else
                        newText = "";
                    // テキストだけではなく、位置も覚えておきます。
                    final RectF position = new RectF();
                    // Non-empty lines are measured on an unbounded single-line layout; an empty
                    // line gets one letter space of width and the default height.
                    if(newText.length() > 0) {
                        final DynamicLayout newDynamicLayout = new DynamicLayout(newText, paint, Integer.MAX_VALUE, alignLeft, 1.0f, 0.0f, false);
                        position.set(newDynamicLayout.getLineLeft(0),
                                newDynamicLayout.getLineTop(0),
                                newDynamicLayout.getLineRight(0),
                                newDynamicLayout.getLineBottom(0));
                    }
                    else
                        position.set(0, 0, letterSpaceX, lineHeight);
                    final TextLine line = new TextLine(this);
                    line.text = new SpannableString(newText);
                    line.position.set(posX, posY, position.width() + posX, position.height() + posY);
                    // Worked example: textSize 40 and letterSpacing 0.1 give letterSpaceX 4 and
                    // posX -2, so a 100 px measurement yields position -2..98 and visualBounds
                    // 0..96.
                    line.visualBounds.set(line.position.left + letterSpaceX / 2, line.position.top, line.position.right + letterSpaceX / 2 - letterSpaceX, line.position.bottom);
                    line.isUpright = false;
                    line.isCombined = false;
                    lines.add(line);
                    unionRect(result, line.visualBounds);
                    posY += Math.max(line.visualBounds.height(), lineHeight) + spaceX;
                }
            }
            else {
                result = new RectF();
            }
        }
        return result;
    }

    /**
     * Builds one unbounded left-aligned layout per line, placed at the top-left of the line's
     * position with angle 0 and a zero rotation centre, so the four output lists stay
     * index-aligned as drawDynamicLayouts requires; any null argument only logs a warning and
     * leaves the lists unchanged.
     */
    @Override
    protected void createDynamicLayouts(final List<TextLine> lines, final List<DynamicLayout> dynamicLayouts, final List<PointF> positions, final List<Float> rotaionAngles, final List<PointF> rotationCenters, final Canvas canvas, final TextPaint paint) {
        if(lines != null && dynamicLayouts != null && positions != null && rotaionAngles != null && rotationCenters != null && canvas != null && paint != null) {
            final int count = lines.size();
            if(count == 0) return;
            final Layout.Alignment alignmentLeft = Layout.Alignment.valueOf("ALIGN_LEFT");
            for(int i = 0; i < count; i++) {
                final TextLine line = lines.get(i);
                // Line text is already one line, so the unbounded width stops DynamicLayout from
                // re-wrapping it.
                final DynamicLayout dynamicLayout = new DynamicLayout(line.text, paint, Integer.MAX_VALUE, alignmentLeft, 1.0f, 0.0f, false);
                dynamicLayouts.add(dynamicLayout);
                positions.add(new PointF(line.position.left, line.position.top));
                rotaionAngles.add(0f);
                rotationCenters.add(new PointF());
            }
        }
        else {
            DebugLog.warn("HorizontalTextLayout", "createDynamicLayouts: Parameter(s) is/are invalid.");
        }
    }

    // コンストラクタ
    public HorizontalTextLayout() {
        // The tag names this class in log messages.
        super("HorizontalTextLayout");
    }

    // 変換済みテキストを保存するフィールド。
    private Spanned spanned = null;
}
