/*
 * Lays a text block out as vertical columns and turns the result into positioned Android
 * DynamicLayouts for drawing. layoutLines splits the text at line breaks and uses findBreakEnd to
 * cut each line into sections of upright or sideways characters. It measures candidate runs with
 * createRun and closes a column with flushLine when a run would pass the column height or a source
 * line ends; splitIntoLines spreads a section too tall for an empty column over several columns.
 * One VerticalLayoutCursor carries position and orientation through these calls, and createRun
 * moves its top past every run it builds, so callers save and restore it around trial
 * measurements. createDynamicLayouts then reads each run's flags and emits mirrored, possibly
 * rotated layouts.
 */
package jp.ne.cytemex.ibispaintx.app.util.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.ne.cytemex.ibispaintx.app.util.CharProperties;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * Lays text out in columns. Characters advance downward from cursor.top inside a column no taller
 * than cursor.columnHeight. Each finished column moves cursor.left right by its width plus
 * lineSpacing * textSize. Every TextLine is one of three run kinds, told apart by isUpright and
 * isCombined (see createRun).
 */
public class VerticalTextLayout extends TextLayout {

    //----- 静的フィールド -----

    // グリフ回転方法のマップ
    private static final Map<String, GlyphRotation> glyphRotations = new HashMap<>();
    static {
        // Keys are matched against whole clusters as collectCluster builds them, so a lookup only
        // hits when the cluster is exactly one of these strings; a base followed by a variation
        // selector or combining mark misses. Entries with a nonzero rotation have their width and
        // height swapped in measureVerticalGlyphs and are turned in createVerticalDynamicLayouts.
        // Every entry's offsets are scaled by textSize and added to the drawn position, including
        // entries whose rotation is zero.
        glyphRotations.put("\u2013", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\u2014", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\u2015", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\u2025", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\u2026", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\u2329", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u232a", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u3001", new GlyphRotation(0f, 0.6f, -0.6f));
        glyphRotations.put("\u3002", new GlyphRotation(0f, 0.6f, -0.6f));
        glyphRotations.put("\u3008", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u3009", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u300a", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u300b", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u300c", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u300d", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u300e", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u300f", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u3010", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u3011", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u3014", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u3015", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u3016", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u3017", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u3018", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u3019", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u301a", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u301b", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\u301c", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\u301d", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\u301e", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\u301f", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\u3030", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\u3041", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u3043", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u3045", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u3047", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u3049", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u3063", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u3083", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u3085", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u3087", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u308e", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u3095", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u3096", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u309b", new GlyphRotation(0f, 0.6f, 0.7f));
        glyphRotations.put("\u309c", new GlyphRotation(0f, 0.6f, 0.7f));
        glyphRotations.put("\u30a0", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\u30a1", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u30a3", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u30a5", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u30a7", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u30a9", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u30c3", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u30e3", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u30e5", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u30e7", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u30ee", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u30f5", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u30f6", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u30fc", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\u3127", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u31f0", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u31f1", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u31f2", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u31f3", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u31f4", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u31f5", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u31f6", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u31f7", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u31f8", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u31f9", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u31fa", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u31fb", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u31fc", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u31fd", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u31fe", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u31ff", new GlyphRotation(0f, 0.1f, -0.1f));
        glyphRotations.put("\u3300", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3301", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3302", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3303", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3304", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3305", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3306", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3307", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3308", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3309", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u330a", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u330b", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u330c", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u330d", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u330e", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u330f", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3310", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3311", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3312", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3313", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3314", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3315", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3316", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3317", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3318", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3319", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u331a", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u331b", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u331c", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u331d", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u331e", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u331f", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3320", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3321", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3322", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3323", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3324", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3325", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3326", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3327", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3328", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3329", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u332a", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u332b", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u332c", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u332d", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u332e", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u332f", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3330", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3331", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3332", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3333", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3334", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3335", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3336", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3337", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3338", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3339", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u333a", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u333b", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u333c", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u333d", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u333e", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u333f", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3340", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3341", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3342", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3343", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3344", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3345", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3346", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3347", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3348", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3349", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u334a", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u334b", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u334c", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u334d", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u334e", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u334f", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3350", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3351", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3352", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3353", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3354", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3355", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3356", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u3357", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u337b", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u337c", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u337d", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u337e", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\u337f", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\ufe50", new GlyphRotation(0f, 0.3f, -0.6f));
        glyphRotations.put("\ufe51", new GlyphRotation(0f, 0.3f, -0.6f));
        glyphRotations.put("\ufe52", new GlyphRotation(0f, 0.3f, -0.6f));
        glyphRotations.put("\ufe59", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\ufe5a", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\ufe5b", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\ufe5c", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\ufe5d", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\ufe5e", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\uff01", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\uff08", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\uff09", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\uff0c", new GlyphRotation(0f, 0.6f, -0.6f));
        glyphRotations.put("\uff0e", new GlyphRotation(0f, 0.6f, -0.6f));
        glyphRotations.put("\uff1a", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\uff1b", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\uff1f", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\uff3b", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\uff3d", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\uff3f", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\uff5b", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\uff5c", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\uff5d", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\uff5e", new GlyphRotation(90f, 0f, 0f));
        glyphRotations.put("\uff5f", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\uff60", new GlyphRotation(90f, 0f, 0.05f));
        glyphRotations.put("\uffe3", new GlyphRotation(90f, 0f, 0f));
        // These two-char keys are surrogate pairs; codePointAt reads each pair as one code point,
        // so collectCluster returns both chars together in one cluster and the lookup can match.
        glyphRotations.put("\ud83c\ude00", new GlyphRotation(0f, 0f, 0f));
        glyphRotations.put("\ud83c\ude01", new GlyphRotation(0f, 0f, 0f));
    }

    //----- コンストラクタ -----

    public VerticalTextLayout() {
        super(VerticalTextLayout.class.getSimpleName());
    }

    //----- protectedメソッド -----

    @Override
    protected RectF layoutLines(final List<TextLine> lines) {
        //----- 縦書きの行を作成 -----

        if (null == lines) {
            // A null output list yields an empty RectF and adds no runs; no other argument is
            // checked here.
            return new RectF();
        }

        // 改行に基づいてテキストを分ける
        final List<String> splittedLines = splitLines(this.text);
        // Elements may end with "\r\n", "\r" or "\n"; the loop strips that terminator and uses its
        // presence to decide where a column must close.
        final int numberOfSplittedLines = splittedLines.size();
        if (numberOfSplittedLines <= 0) {
            // 入力テキストが空の場合は早期に終了する。
            return new RectF();
        }

        // 文字列のサイズ計算に使うTextPaintを作成する。
        TextPaint textPaint = createPaint();

        // 縁取りか塗りかに応じてペイントを設定する。
        if (isStroked()) {
            // Stroke or fill settings go onto the paint before any measurement, so every run
            // measured below, and the font metrics flushLine reads, come from this one configured
            // paint.
            applyStrokePaint(textPaint);
        }
        else {
            applyFillPaint(textPaint);
        }

        updateScale(textPaint);

        //----- 縦書きで行を作っていく。 -----

        VerticalLayoutCursor cursor = new VerticalLayoutCursor(this);

        // 行の折り返しを判定するときに使う一時文字列バッファ
        StringBuilder builder = new StringBuilder();

        // 行間を計算するときのスペース
        float space = this.lineSpacing * this.textSize;

        // レイアウトの全体矩形
        float bezelY = this.offsetY * 2.0f;
        // layoutBounds grows by one closed column at a time inside flushLine, while lineBounds
        // covers only the open column and is reset there to an empty box at the next column's
        // origin.
        RectF layoutBounds = new RectF();
        RectF lineBounds = new RectF();

        // 各列の最後の行のインデックスと列のサイズ
        List<Integer> lineEnds = new ArrayList<>(numberOfSplittedLines);
        // lineEnds and lineRects grow in step, one entry per closed column: the index in lines of
        // the column's last run, and the column's width (x) and content height (y), both read by
        // the alignment pass at the end.
        List<PointF> lineRects = new ArrayList<>(numberOfSplittedLines);

        // テキストボックス内の高さ
        cursor.columnHeight = Math.max(0, Math.min(this.width, this.height) - bezelY);

        // The column height cursor.columnHeight is min(width, height) minus twice offsetY, never
        // negative; e.g. 300 x 500 with offsetY 10 gives 280. Columns stop being added once
        // cursor.left reaches this.height, and the remaining text is not laid out.
        for (int i = 0; i < numberOfSplittedLines && cursor.left < this.height; i++) {
            // 改行文字を取り除く。
            final String lineText;
            // Only one terminator is removed, and "\r\n" is tested first so both of its chars go:
            // "ab\r\n" gives "ab" with isNewLine true. An element with no terminator leaves
            // isNewLine false, so its column stays open unless it is the last element.
            boolean isNewLine = false;
            if (splittedLines.get(i).endsWith("\r\n")) {
                lineText = splittedLines.get(i).substring(0, splittedLines.get(i).length() - 2);
                isNewLine = true;
            }
            else if (splittedLines.get(i).endsWith("\r") || splittedLines.get(i).endsWith("\n")) {
                lineText = splittedLines.get(i).substring(0, splittedLines.get(i).length() - 1);
                isNewLine = true;
            }
            else {
                lineText = splittedLines.get(i);
                isNewLine = false;
            }
            if (lineText.length() == 0 && isNewLine) {
                /**
                 * 空行である場合は空行を作らないと結合されてしまうので個別に作成する。
                 */
                TextLine emptyLine = createRun(textPaint, lineText, cursor, cursor.upright, false);
                // The zero-length run measures nothing, so the union leaves lineBounds as it was;
                // flushLine then widens the column to one font line height, so a blank line still
                // takes a column of that width and its own entry in lineEnds.
                lines.add(emptyLine);

                // 次の行の開始位置をセットする。
                lineBounds.union(emptyLine.visualBounds);
                flushLine(textPaint, layoutBounds, lineBounds, builder, lines, lineEnds, lineRects, cursor, space);
                continue;
            }

            final int lineTextLength = lineText.length();

            // 1行のテキストを正立・横倒しの区間ごとに分解する。
            int breakStart = 0;
            // Sections are consecutive ranges whose characters share one orientation.
            // cursor.upright is the orientation of the current section, and cursor.nextUpright,
            // set by findBreakEnd, is that of the next.
            while (breakStart < lineTextLength && cursor.left < this.height) {
                // 正立させるかどうかが切り替わる位置を求める。
                final int breakEnd = findBreakEnd(lineText, breakStart, cursor);

                // 区間の文字列を取り出す。
                String substring = "";
                // findBreakEnd returns breakStart itself when the first character already has the
                // other orientation. With nothing buffered, the orientation is flipped and the
                // same breakStart is retried. With text buffered, the empty substring falls
                // through, the buffer is measured alone, and it is emitted below because upright
                // and nextUpright now differ.
                if (breakStart >= breakEnd) {
                    if (builder.length() == 0) {
                        // 空の区間でバッファも空の場合は向きを切り替えてやり直す。
                        cursor.upright = cursor.nextUpright;
                        continue;
                    }
                }
                else {
                    substring = lineText.substring(breakStart, breakEnd);
                }

                // バッファが空で、短い横書き文字列だけで構成されている場合は1つの文字列として描画する。
                boolean isShortASCIIText = false;
                // Only a section that starts with an empty buffer can take this path. It is then
                // measured as one combined run drawn unturned instead of glyph by glyph;
                // isShortLatinWord accepts at most two counted characters.
                if (builder.length() == 0 && substring.length() > 0 && isShortLatinWord(substring))
                {
                    isShortASCIIText = true;
                }

                // 元の座標を一時的に保存する。
                final float tempLeft = cursor.left;
                // Every createRun call advances cursor.top, even a trial one, so the position is
                // saved to roll back measurements that are not kept.
                final float tempTop = cursor.top;

                // 前に連結する文字列の縦書きレイアウトを作成する。
                TextLine observeLine = null;
                // observeSequence is what would be placed if the column had room: the short text
                // alone, the buffer followed by this section, or the buffer alone when the section
                // is empty.
                String observeSequence = "";
                if (isShortASCIIText) {
                    // 文字単位の処理は行わず、1つのDynamicLayoutに描画させる。
                    observeSequence = substring;
                    observeLine = createRun(textPaint, observeSequence, cursor, false, true);
                }
                else if (substring.length() > 0) {
                    // 前に連結する文字列の縦書きレイアウトを作成する。
                    observeSequence = builder.toString() + substring;
                    observeLine = createRun(textPaint, observeSequence, cursor, cursor.upright, false);
                }
                else if (builder.length() > 0) {
                    observeSequence = builder.toString();
                    observeLine = createRun(textPaint, builder.toString(), cursor, cursor.upright, false);
                }

                // flushLine resets cursor.top to 0 for every new column, so the trial run's bottom
                // is how far this column would be filled. Passing columnHeight leads to one of the
                // branches below, and each of them ends by closing the current column.
                if (null != observeLine && observeLine.visualBounds.bottom > cursor.columnHeight) {
                    // 列の高さを超える場合は改列する。
                    // trueの場合は同じ区間を次の列でやり直す。
                    boolean retrySection;
                    // The buffered text already fitted, so only the buffer is re-created at the
                    // saved position and emitted. The current section is retried from breakStart
                    // in the next column, and flushLine clears the buffer.
                    if (builder.length() > 0) {
                        // 前に連結していた文字列だけを出力する。
                        cursor.left = tempLeft;
                        cursor.top = tempTop;

                        observeLine = createRun(textPaint, builder.toString(), cursor, cursor.upright, false);
                        retrySection = true;
                    }
                    else if (lineBounds.width() > 0) {
                        cursor.left = tempLeft;
                        cursor.top = tempTop;
                        retrySection = true;
                        observeLine = null;
                    }
                    else if (!isShortASCIIText) {
                        // 1列に収まらない区間は複数の列に分けて配置する。
                        cursor.left = tempLeft;
                        cursor.top = tempTop;
                        // Even an empty column cannot hold this section, so splitIntoLines places
                        // it over several columns starting from the restored cursor. It closes
                        // every column but the last, and the flushLine call below closes that last
                        // one.
                        splitIntoLines(textPaint, observeSequence, layoutBounds, lineBounds, lines, lineEnds, lineRects, cursor);
                        observeLine = null;
                        retrySection = false;
                    }
                    else {
                        // A short text that overflows an empty column is still emitted whole,
                        // because observeLine is kept, and its column is then closed.
                        retrySection = false;
                    }

                    if (null != observeLine) {
                        lines.add(observeLine);

                        // レイアウトの全体サイズを更新する
                        unionRect(lineBounds, observeLine.visualBounds);
                    }

                    // 次の行の開始位置をセットする。
                    flushLine(textPaint, layoutBounds, lineBounds, builder, lines, lineEnds, lineRects, cursor, space);

                    // When the section was placed, the orientation moves on and breakStart skips
                    // past the section. On a retry both stay as they are, so the next pass
                    // measures the same section in the new column.
                    if (!retrySection) {
                        cursor.upright = cursor.nextUpright;
                        breakStart = breakEnd;
                    }
                    continue;
                }

                // A short text that fits is emitted at once, and cursor.top stays past it so the
                // next section is measured below it.
                if (null != observeLine && isShortASCIIText) {
                    // ASCIIテキストを追加する。
                    lines.add(observeLine);

                    // レイアウトの全体サイズを更新する
                    unionRect(lineBounds, observeLine.visualBounds);
                }
                else if (null != observeLine) {
                    // 次の区間で向きが切り替わる場合
                    if (cursor.upright != cursor.nextUpright) {
                        // 連結した文字列を出力する。
                        lines.add(observeLine);
                        // The trial run, built at the saved position, is kept as final; cursor.top
                        // stays past it, and the next section of the other orientation starts a
                        // new buffered stretch.
                        unionRect(lineBounds, observeLine.visualBounds);

                        // 新しく文字区画を作るので既存のバッファを捨てる。
                        builder.setLength(0);
                    }
                    else if (substring.length() > 0) {
                        // 座標を元に戻す。
                        cursor.left = tempLeft;
                        // Only a section that reaches the end of the line keeps upright equal to
                        // nextUpright. Its trial run is discarded and its text buffered, and it is
                        // emitted once the line is known to end.
                        cursor.top = tempTop;

                        // バッファに新しい区画の文字列を追加する。
                        builder.append(substring);
                    }
                    else {
                        // 前の状態に戻し、文字バッファを変更しない。
                        cursor.left = tempLeft;
                        cursor.top = tempTop;
                    }
                }

                // A source line closes its column once its last section has been handled, provided
                // the line had a terminator or is the last element. Any text still buffered is
                // first created at the current cursor and emitted, because flushLine clears the
                // buffer.
                if (breakEnd >= lineTextLength && (isNewLine || i == numberOfSplittedLines - 1)) {
                    // 生成したレイアウトを追加する。
                    if (builder.length() > 0) {
                        final TextLine newLine = createRun(textPaint, builder.toString(), cursor, cursor.upright, false);
                        lines.add(newLine);
                        unionRect(lineBounds, newLine.visualBounds);
                    }

                    // 次の行の開始位置をセットする。
                    flushLine(textPaint, layoutBounds, lineBounds, builder, lines, lineEnds, lineRects, cursor, space);
                }

                // 次の区間の向きに切り替える。
                cursor.upright = cursor.nextUpright;
                breakStart = breakEnd;
            }
        }

        // 全体のサイズを調整する
        layoutBounds.right = layoutBounds.left + Math.min(layoutBounds.width(), this.height);
        // With wordWrap the height shrinks to the tallest column, capped at columnHeight. Without
        // it the height is always exactly columnHeight.
        if (this.wordWrap) {
            // For example, with columnHeight 280 and the tallest column 200 tall, wordWrap gives a
            // height of 200; without wordWrap the height stays 280, and the alignment below
            // measures against it.
            layoutBounds.bottom = layoutBounds.top + Math.min(layoutBounds.height(), cursor.columnHeight);
        }
        else {
            layoutBounds.bottom = layoutBounds.top + cursor.columnHeight;
        }

        // 列ごとに位置を揃える。
        int lastLineEnd = 0;
        // lineEnds[k] is the last index in lines that belongs to column k, so column k covers
        // lastLineEnd through lineEnds[k] inclusive. Indices are counted from 0 here, so any runs
        // already in lines on entry would be treated as part of the first column.
        int lineEndCount = lineEnds.size();
        for (int layoutRangeIndex = 0; layoutRangeIndex < lineEndCount; layoutRangeIndex++) {
            // 行同士の文字の描画位置を補正する。
            float spacingOfTop = 0;
            // An alignment of 1 centres each column's content vertically and 2 pushes it to the
            // bottom; any other value leaves it at the top. For example, layout height 280 and
            // column content height 200 give a shift of 40 for 1 and 80 for 2.
            if (1 == this.alignment) {
                spacingOfTop = (layoutBounds.height() - lineRects.get(layoutRangeIndex).y) / 2;
            } else if (2 == this.alignment) {
                spacingOfTop = layoutBounds.height() - lineRects.get(layoutRangeIndex).y;
            }
            for (int i = lastLineEnd; i <= lineEnds.get(layoutRangeIndex); i += 1) {
                TextLine textLine = lines.get(i);
                // Each run is centred across its own column's width: a column 30 wide holding a
                // run 20 wide shifts the run right by 5.
                final float spacingOfLeft = (lineRects.get(layoutRangeIndex).x - textLine.visualBounds.width()) / 2;

                // 行の位置をオフセット
                textLine.position.offset(spacingOfLeft, spacingOfTop);
                // Only per-glyph runs own charBounds; sideways and combined runs are moved through
                // position and visualBounds alone.
                if (textLine.isUpright) {
                    // 文字ごとの位置をオフセット
                    for (Iterator<RectF> it = textLine.charBounds.iterator(); it.hasNext(); ) {
                        RectF characterRect = it.next();
                        characterRect.offset(spacingOfLeft, spacingOfTop);
                    }
                }

                textLine.visualBounds.offset(spacingOfLeft, spacingOfTop);
            }
            lastLineEnd = lineEnds.get(layoutRangeIndex) + 1;
        }

        // The returned box is the union of the closed columns, capped as above. The runs in lines
        // were moved in place, so callers see their aligned positions.
        return layoutBounds;
    }

    /**
     * 正立させる文字かどうかが切り替わる位置を求める。
     * @param characters 対象のテキスト文字列
     * @param offsetIndex 対象のテキスト文字列の開始インデックス
     * @param cursor 現在の向きと次の区間の向きを保持する
     * @return 区間の終わりのインデックス
     */
    private int findBreakEnd(final String characters, int offsetIndex, VerticalLayoutCursor cursor) {
        // Returns the end of the section starting at offsetIndex, never less than offsetIndex, and
        // sets cursor.nextUpright to the orientation that follows it. When the section reaches
        // the end, nextUpright equals upright and the string length is returned. Null arguments
        // return offsetIndex and leave cursor unchanged.
        if (null == characters || null == cursor) {
            return offsetIndex;
        }

        int length = characters.length();
        // An empty string, or an offset at or past its end, gives an empty section that counts as
        // reaching the end, so nextUpright is set equal to upright.
        if (0 == length || 0 >= length - offsetIndex)
        {
            cursor.nextUpright = cursor.upright;
            return offsetIndex;
        }

        while (offsetIndex < length) {
            // 文字列をコードポイントで取得する。
            int codePoint = characters.codePointAt(offsetIndex);
            // At the last code point nextCodePoint stays 0, and that 0 is what getEmojiLength and
            // isBreakingPunctuation receive.
            int increment = Character.charCount(codePoint);
            int nextCodePoint = 0;
            int imcrementNext = 0;

            if ((offsetIndex + increment) < length) {
                nextCodePoint = characters.codePointAt(offsetIndex + increment);
                imcrementNext = Character.charCount(nextCodePoint);
            }

            boolean isCompleteSuccessor = false;
            // Upright characters are upright symbols, the code points listed in
            // isBreakingPunctuation, kanji, hiragana, katakana and Hangul as CharProperties tests
            // them, and any code point with a positive emoji length. Everything else is turned
            // sideways.
            boolean charUpright = true;

            // 正立させる文字かを判定する。
            if (CharProperties.isUprightSymbol(codePoint) || isBreakingPunctuation(codePoint, nextCodePoint)) {
                isCompleteSuccessor = false;
                charUpright = true;
            } else if (CharProperties.isKanji(codePoint)
                    || CharProperties.isHiragana(codePoint)
                    || CharProperties.isKatakana(codePoint)
                    || CharProperties.isHangul(codePoint))
            {
                isCompleteSuccessor = false;
                charUpright = true;
            } else {
                // 絵文字の確認をする。
                int variant = CharProperties.getEmojiLength(codePoint, nextCodePoint);
                // A positive length is treated as an emoji. A length of 2 consumes the next code
                // point as well, so a surrogate pair followed by one BMP code point advances 2 + 1
                // = 3 chars.
                if (variant > 0) {
                    // 後続の修飾文字も連結する。
                    isCompleteSuccessor = true;

                    // 2つのコードポイントで1文字になる場合はまとめてカウントする。
                    if (2 == variant) {
                        increment = increment + imcrementNext;
                    }

                    charUpright = true;
                } else {
                    // 横倒しにする文字
                    charUpright = false;
                    isCompleteSuccessor = false;
                }
            }

            // The first character whose orientation differs from cursor.upright ends the section
            // just before it. For example, two kanji followed by "ab", with upright true, return 2
            // and set nextUpright to false.
            if (cursor.upright != charUpright) {
                // 向きが切り替わった最初のインデックスを返す。
                cursor.nextUpright = charUpright;
                return offsetIndex;
            }

            offsetIndex += increment;

            // 次の文字を検索する前に結合する文字の確認を行う。
            while (offsetIndex < length) {
                // Variation selectors and combining marks, and emoji modifiers after an emoji,
                // stay in the section without an orientation check. Code point 0x200D is absorbed
                // too, but the code point after it goes through the outer test like any other, so
                // a sequence joined this way still splits where the orientation changes.
                codePoint = characters.codePointAt(offsetIndex);
                increment = Character.charCount(codePoint);

                if (CharProperties.isVariationSelector(codePoint)
                        || CharProperties.isCombiningMark(codePoint)
                        || (isCompleteSuccessor && CharProperties.isEmojiModifier(codePoint))) {
                    // これらは区間を拡張する。
                } else if (codePoint == 0x200D) {
                    offsetIndex += increment;
                    break;
                } else {
                    // ループを抜け出す。
                    break;
                }

                offsetIndex += increment;
            }
        }

        // Reaching the end with no change means the section runs to the end of the string.
        // nextUpright equal to upright is the signal that layoutLines uses to keep buffering.
        cursor.nextUpright = cursor.upright;
        return length;
    }

    /**
     * Builds one run at cursor.left/top and advances cursor.top past it by letterSpacing *
     * textSize. If upright is true it builds a per-glyph run. Otherwise combined true gives a
     * combined run drawn unturned, and with neither flag the run is drawn sideways. Returns null
     * only for a null paint or text.
     */
    private TextLine createRun(final TextPaint textPaint, final CharSequence text, VerticalLayoutCursor cursor, boolean upright, boolean combined) {
        if (null == textPaint || null == text) {
            return null;
        }

        TextLine newLine = new TextLine(this);
        if (upright) {
            // words and charBounds are created here only for per-glyph runs; the other two kinds
            // keep the whole text in newLine.text instead.
            newLine.words = new ArrayList<>(text.length());
            newLine.charBounds = new ArrayList<>(text.length());
            measureVerticalGlyphs(textPaint, text, newLine.position, newLine.visualBounds, newLine.words, newLine.charBounds);
        }
        else if (combined) {
            if (text instanceof Spanned) {
                newLine.text = (Spanned)text;
            }
            else {
                // Any text that is not Spanned is cast to String. Callers pass either Strings or
                // Spanned subsequences from splitIntoLines.
                newLine.text = toSpanned((String)text);
            }
            measureVertical(textPaint, newLine.text, newLine.position, newLine.visualBounds);
        }
        else {
            if (text instanceof Spanned) {
                newLine.text = (Spanned)text;
            }
            else {
                newLine.text = toSpanned((String)text);
            }
            // measureHorizontal returns a box that is already transposed: its height comes from
            // the line's right edge, so the cursor.top update below moves past the run's length.
            measureHorizontal(textPaint, newLine.text, newLine.position, newLine.visualBounds);
        }

        // 各測定値のために文字位置の原点を指定する。
        newLine.position.offset(cursor.left, cursor.top);
        // Measurements are made from the origin and moved here, so position, visualBounds and
        // every charBounds entry are in layout coordinates with the run starting at
        // cursor.left/top.
        newLine.visualBounds.offset(cursor.left, cursor.top);
        if (upright)
        {
            Iterator<RectF> iterator = newLine.charBounds.iterator();
            while (iterator.hasNext()) {
                RectF characterRect = iterator.next();
                characterRect.offset(cursor.left, cursor.top);
            }
        }

        // 次の文字の開始位置をセットする。
        cursor.top = newLine.visualBounds.bottom + this.letterSpacing * this.textSize;

        // 描画方法のフラグをセットする。
        newLine.isUpright = upright;
        // isUpright and isCombined record the run kind for createDynamicLayouts: isUpright for
        // per-glyph, isCombined for combined, and neither for sideways.
        newLine.isCombined = combined;

        // The returned run has already moved cursor.top. For example, a visual bottom of 48 with
        // letterSpacing 0.1 and textSize 20 gives a next top of 50.
        return newLine;
    }

    /**
     * Measures text as clusters stacked downward from dy 0. rect receives the union of the raw
     * glyph boxes and visualRect the spaced visual extent. When the lists are given, glyphList and
     * charRectList receive each cluster and its box in matching order. splitIntoLines passes null
     * lists so that it only measures.
     */
    private void measureVerticalGlyphs(final TextPaint textPaint, final CharSequence text, RectF rect, RectF visualRect, List<String> glyphList, List<RectF> charRectList) {
        // Empty text or any null target returns with rect and visualRect left as they were; this
        // is the path blank lines take through createRun.
        if (null == textPaint || null == text || 0 >= text.length() || null == rect || null == visualRect) {
            return;
        }

        // 全体テキストをストリングに変換する。
        String characters = text.toString();

        // 全体テキストの文字数を取得する。
        int charactersLength = characters.length();

        // StringBuilderの作成
        StringBuilder stringBuilder = new StringBuilder();

        // SpannableStringBuilder
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // 視覚的な矩形の合計
        RectF rectF = new RectF();

        // 文字位置を計算するdy
        float dy = 0;

        // 字間
        final float letterSpace = this.letterSpacing * this.textSize;

        // 字間による横方向の補正量
        float space = 0;
        // On API 21 and later with nonzero spacing, every glyph box moves left by half the letter
        // spacing: a letterSpace of 4 gives a space of -2.
        if (Build.VERSION.SDK_INT >= 21 && letterSpace != 0) {
            space = -letterSpace / 2;
        }

        // レイアウトを作っていく。
        DynamicLayout dynamicLayout = new DynamicLayout(spannableStringBuilder, textPaint, Integer.MAX_VALUE, Layout.Alignment.valueOf("ALIGN_LEFT"), 1f, 0f, false);
        // glyphRotation records whether the previous cluster was glue or rotated, and offset holds
        // the spare height carried from the previous plain cluster.
        boolean glyphRotation = false;
        float offset = 0;
        for (int i = 0; i < charactersLength;) {
            stringBuilder.setLength(0);

            // 結合する文字をまとめて1つの文字列として取得する。
            boolean glue = collectCluster(characters, i, stringBuilder);
            // collectCluster appends nothing only at the end of the text or on bad input, and
            // stopping here keeps i from looping in place.
            if (stringBuilder.length() == 0) {
                break;
            }

            // 文字列のグリフを処理する。
            String glyph = stringBuilder.toString();

            // インデックスを進める。
            i += stringBuilder.length();

            // 文字に対して特殊な回転を適用するかチェックする。
            GlyphRotation inform = glyphRotations.get(glyph);
            // An entry whose rotation is 0 still counts as a plain cluster for the spacing below;
            // only a nonzero rotation changes the spacing.
            final boolean isGlyphRotation = null != inform && inform.rotation != 0;

            // 直前が通常の文字だった場合は持ち越した余白を加える。
            if (glue || isGlyphRotation) {
                // When a glue or rotated cluster follows a plain one, the height trimmed from that
                // plain cluster is added back first, so this cluster starts below the plain
                // glyph's full line box.
                if (!glyphRotation) {
                    dy += offset;
                    offset = 0;
                }
            }

            // 文字列のレイアウトを作成する。
            spannableStringBuilder.clear();
            spannableStringBuilder.append(glyph);

            RectF lineRect = new RectF();
            lineRect.left = dynamicLayout.getLineLeft(0);
            lineRect.top = dynamicLayout.getLineTop(0);
            lineRect.right = dynamicLayout.getLineRight(0);
            lineRect.bottom = dynamicLayout.getLineBottom(0);
            RectF tempVisualRect = new RectF(lineRect);
            // A plain cluster that is not the last is given a pitch of exactly textSize, and the
            // trimmed remainder is kept in offset. For example, textSize 20 and a line box 26 tall
            // give a visual box 20 tall and an offset of 6; if a kanji follows, dy first grows by
            // 6.
            if (i >= charactersLength || glue || isGlyphRotation) {
                offset = 0;
            }
            else {
                // 通常の文字は等間隔でレイアウトする
                tempVisualRect.bottom = tempVisualRect.top + this.textSize;
                offset = lineRect.bottom - tempVisualRect.bottom;
            }

            // 直前の文字の種類を保持する。
            glyphRotation = glue || isGlyphRotation;

            // 文字に表示に合わせて位置を調整する。
            lineRect.offset(space, dy);
            // lineRect keeps the glyph's full line box, while tempVisualRect is the box used for
            // stacking the next cluster and for visualRect.
            tempVisualRect.offset(space, dy);

            // 90度単位で回転させる文字は幅と高さを入れ替える。
            if (inform != null &&
                    (inform.rotation == 90 || inform.rotation == -90 || inform.rotation == 270 || inform.rotation == -270))
            {
                // Glyphs turned by a quarter turn swap width and height in both boxes, so their
                // boxes match how they are drawn; a 180-degree entry keeps its shape.
                float tempRectWidth = lineRect.width();
                lineRect.right = lineRect.left + lineRect.height();
                lineRect.bottom = lineRect.top + tempRectWidth;
                float tempVisualWidth = tempVisualRect.width();
                tempVisualRect.right = tempVisualRect.left + tempVisualRect.height();
                tempVisualRect.bottom = tempVisualRect.top + tempVisualWidth;

                // With spacing on API 21 and later, a turned glyph's visual box loses letterSpace
                // at its bottom, and both boxes move up by half of it: a letterSpace of 4 trims 4
                // and lifts by 2.
                if (Build.VERSION.SDK_INT >= 21 && letterSpace != 0) {
                    tempVisualRect.bottom -= letterSpace;
                    lineRect.offset(0, -(letterSpace / 2));
                    tempVisualRect.offset(0, -(letterSpace / 2));
                }
            }

            if (glyphList != null) {
                glyphList.add(glyph);
            }
            if (charRectList != null) {
                charRectList.add(lineRect);
            }

            // レイアウトのサイズを更新する。
            unionRect(rect, lineRect);
            // The next cluster starts letterSpace below this visual box. With textSize 20, no
            // carried offset and a letterSpace of 2, plain glyphs start 22 apart.
            unionRect(rectF, tempVisualRect);

            // 次の文字の位置を求める。
            dy = tempVisualRect.bottom + letterSpace;
        }

        // 文字を横方向の中央に位置合わせする。
        if (charRectList != null) {
            // Centring uses rect, the union of all raw boxes, so each glyph box sits in the middle
            // of the run's overall width.
            for (Iterator<RectF> it = charRectList.iterator(); it.hasNext(); ) {
                RectF characterRect = it.next();
                characterRect.offset((rect.width() - characterRect.width()) / 2, 0);
            }
        }

        // 視覚的な矩形を作成する
        if(Build.VERSION.SDK_INT>=21 && letterSpace != 0) {
            // With spacing on API 21 and later, the visual box is narrowed by half the spacing on
            // each side: 0..30 with a letterSpace of 4 becomes 2..28.
            visualRect.set(rectF.left + letterSpace / 2,
                    rectF.top,
                    rectF.right + letterSpace / 2
                            - letterSpace, rectF.bottom);
        }
        else {
            visualRect.set(rectF);
        }
        return;
    }

    /**
     * 結合する文字をまとめた1文字分を取り出してstringBuilderに追加する。
     * 正立させる文字を含む場合はtrueを返す。
     */
    private boolean collectCluster(final String characters, int offsetIndex, StringBuilder stringBuilder) {
        // An empty text, an offset at or past the end, or a null builder appends nothing and
        // returns false.
        if (null == characters || 0 >= characters.length()
                || 0 >= characters.length() - offsetIndex
                || null == stringBuilder)
        {
            return false;
        }

        int length = characters.length();
        boolean glue = false;
        // selected becomes true only when a code point that cannot extend the cluster is seen, so
        // the outer loop usually runs once. After code point 0x200D it runs again, and the next
        // base joins the same cluster.
        for (boolean selected = false; offsetIndex < length && !selected;) {
            // 文字列をコードポイントで取得する。
            int codePoint = characters.codePointAt(offsetIndex);
            int increment = Character.charCount(codePoint);
            int nextCodePoint = 0;
            int imcrementNext = 0;

            if ((offsetIndex + increment) < length) {
                nextCodePoint = characters.codePointAt(offsetIndex + increment);
                imcrementNext = Character.charCount(nextCodePoint);
            }

            // 絵文字を確認する。
            boolean isCompleteSuccessor = false;
            // A positive emoji length marks the cluster as glue. A length of 2 appends the
            // following code point too, and after either length emoji modifiers may attach.
            int variant = CharProperties.getEmojiLength(codePoint, nextCodePoint);
            if (variant > 0) {
                glue = true;
                // 2つのコードポイントで1文字になる場合はまとめて追加する。
                if (2 == variant) {
                    stringBuilder.appendCodePoint(codePoint);
                    stringBuilder.appendCodePoint(nextCodePoint);
                    offsetIndex = increment + imcrementNext + offsetIndex;
                } else{
                    stringBuilder.appendCodePoint(codePoint);
                    offsetIndex += increment;
                }
                isCompleteSuccessor = true;
            } else {
                // Kanji, hiragana, katakana and Hangul bases also mark glue, which makes
                // measureVerticalGlyphs keep their full line height instead of the textSize pitch.
                if (CharProperties.isKanji(codePoint)
                        || CharProperties.isHiragana(codePoint)
                        || CharProperties.isKatakana(codePoint)
                        || CharProperties.isHangul(codePoint)) {
                    glue = true;
                }
                stringBuilder.appendCodePoint(codePoint);
                offsetIndex += increment;
            }

            // 後に続く結合文字を追加する。
            while (offsetIndex < length && !selected) {
                codePoint = characters.codePointAt(offsetIndex);
                increment = Character.charCount(codePoint);

                if (CharProperties.isVariationSelector(codePoint)
                        || CharProperties.isCombiningMark(codePoint)
                        || (isCompleteSuccessor && CharProperties.isEmojiModifier(codePoint)))
                {
                    // それらの場合は区間を拡張する。
                    stringBuilder.appendCodePoint(codePoint);
                    offsetIndex += increment;
                } else if (codePoint == 0x200D) {
                    // Code point 0x200D is appended and ends this inner scan without setting
                    // selected, so the outer loop takes the next code point into this cluster.
                    stringBuilder.appendCodePoint(codePoint);
                    offsetIndex += increment;
                    break;
                } else {
                    selected = true;
                }
            }
        }

        // glue is true if any base in the cluster was an emoji or one of the tested scripts.
        return glue;
    }

    /**
     * Measures a run that is drawn turned a quarter turn; rect gets the single line's extent with
     * its advance as the height and its line height as the width.
     */
    private void measureHorizontal(final TextPaint textPaint, Spanned horizontalText, RectF rect, RectF visualRect) {
        if (null == textPaint || null == horizontalText || 0 >= horizontalText.length() || null == rect || null == visualRect)
        {
            return;
        }

        // レイアウトを作っていく。
        DynamicLayout dynamicLayout = new DynamicLayout(horizontalText, textPaint, Integer.MAX_VALUE, Layout.Alignment.valueOf("ALIGN_LEFT"), 1f, 0f, false);
        rect.left = dynamicLayout.getLineLeft(0);
        rect.top = dynamicLayout.getLineTop(0);
        rect.right = dynamicLayout.getLineBottom(0);
        rect.bottom = dynamicLayout.getLineRight(0);

        // 字間を除いたサイズを計算する。
        if(Build.VERSION.SDK_INT>=21 && this.letterSpacing != 0)
        {
            visualRect.set(rect);
            final float space = (this.letterSpacing * this.textSize);
            // With spacing on API 21 and later, rect moves up by half the spacing, and the visual
            // box loses the whole spacing from its bottom without dropping below zero height.
            rect.offset(0, -space / 2);
            visualRect.bottom =  Math.max(visualRect.top, visualRect.bottom - space);
        }
        else
        {
            visualRect.set(rect);
        }
        return;
    }

    /**
     * Measures a combined run that is drawn unturned; its box is the single line's own extent.
     */
    private void measureVertical(final TextPaint textPaint, Spanned verticalText, RectF rect, RectF visualRect) {
        if (null == textPaint || null == verticalText || 0 >= verticalText.length() || null == rect || null == visualRect)
        {
            return;
        }

        // レイアウトを作っていく。
        DynamicLayout dynamicLayout = new DynamicLayout(verticalText, textPaint, Integer.MAX_VALUE, Layout.Alignment.valueOf("ALIGN_LEFT"), 1f, 0f, false);
        rect.left = dynamicLayout.getLineLeft(0);
        rect.top = dynamicLayout.getLineTop(0);
        rect.right = dynamicLayout.getLineRight(0);
        rect.bottom = dynamicLayout.getLineBottom(0);

        // 字間を除いたサイズを計算する。
        if(Build.VERSION.SDK_INT>=21 && this.letterSpacing != 0)
        {
            visualRect.set(rect);
            final float space = (this.letterSpacing * this.textSize);
            // Here the spacing is removed horizontally: rect moves left by half of it, and
            // visualRect loses all of it from the right, never dropping below zero width. For
            // example, width 30 with a spacing of 4 gives a visual right edge of 26.
            rect.offset(-space / 2, 0);
            visualRect.right =  Math.max(visualRect.left, visualRect.right - space);
        }
        else
        {
            visualRect.set(rect);
        }
        return;
    }

    /**
     * The code points listed here count as upright in findBreakEnd and make isShortLatinWord
     * reject its text; any other value returns false.
     */
    private boolean isBreakingPunctuation(int codePoint, int nextCodePoint) {
        boolean result = false;

        switch (codePoint)
        {
            case 0x2013:  // EN DASH
            case 0x2014:  // EM DASH
            case 0x2015:  // HORIZONTAL BAR
            case 0x2025:  // TWO DOT LEADER
            case 0x2026:  // HORIZONTAL ELLIPSIS
            case 0x2053:  // SWUNG DASH
            case 0x22EF:  // MIDLINE HORIZONTAL ELLIPSIS
            case 0x22F0:  // UP RIGHT DIAGONAL ELLIPSIS
            case 0x22F1:  // DOWN RIGHT DIAGONAL ELLIPSIS
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Returns true only for text with no whitespace, no upright or listed characters and no emoji,
     * and with fewer than three counted characters.
     */
    private boolean isShortLatinWord(String characters) {
        if (null == characters || 0 >= characters.length())
        {
            return false;
        }

        boolean result = false;
        final int length = characters.length();
        boolean hitLetter = false;
        int count = 0;
        for (int i = 0; i < length;) {
            int codePoint = characters.codePointAt(i);
            int increment = Character.charCount(codePoint);

            int nextCodePoint= 0;
            if (i + increment < length)
            {
                nextCodePoint= characters.codePointAt(i + increment);
            }
            i += increment;

            if(CharProperties.isVariationSelector(codePoint)
                    || CharProperties.isCombiningMark(codePoint)
                    || CharProperties.isEmojiModifier(codePoint)
                    || 0x200D == codePoint)
            {
                // Marks before the first counted letter are counted, and marks after it are not.
                // "ab" followed by a combining mark counts 2 and passes, while a leading mark
                // followed by "ab" counts 3 and fails.
                if(!hitLetter)
                {
                    count++;
                }
                continue;
            }
            else if( CharProperties.isUprightSymbol(codePoint)
                    || isBreakingPunctuation(codePoint, nextCodePoint)
                    || Character.isWhitespace(codePoint)
                    || CharProperties.isKanji(codePoint)
                    || CharProperties.isHiragana(codePoint)
                    || CharProperties.isKatakana(codePoint)
                    || CharProperties.isHangul(codePoint) ||
                    CharProperties.getEmojiLength(codePoint, nextCodePoint)>0)
            {
                return false;
            }
            else {
                hitLetter = true;
                count++;
            }
        }

        // For example, "ab" gives a count of 2 and passes, while "abc" gives 3 and fails, so it
        // goes through the normal sideways path.
        result = (count<3);

        return result;
    }

    /**
     * Closes the open column: visualRect is widened and merged into rect, the column's last run
     * index and size are recorded, and the cursor moves to the top of the next column. Callers
     * emit any buffered text before calling, because the buffer is cleared here.
     */
    private void flushLine(TextPaint textPaint, RectF rect, RectF visualRect, StringBuilder lineBuilder, List<TextLine> lines, List<Integer> lineEnds, List<PointF> lineRects, VerticalLayoutCursor cursor, float space) {
        if (null == textPaint || null == rect || null == visualRect || null == lineBuilder || null == lines || null == lineEnds || null == lineRects || null == cursor) {
            return;
        }

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // FontMetrics.top is negative above the baseline, so -top + bottom is the full line
        // height; a column that is narrower, or empty, is widened to that height.
        float lineHeight = -fontMetrics.top + fontMetrics.bottom;
        visualRect.right = visualRect.left + Math.max(visualRect.width(), lineHeight);
        unionRect(rect, visualRect);

        // 列の最後の行のインデックスと列のサイズを登録する。
        lineEnds.add(lines.size() - 1);
        lineRects.add(new PointF(visualRect.width(), visualRect.height()));

        // 次の文字の開始位置をセットする。
        cursor.left = visualRect.right + space;
        // For example, a column ending at x 30 with lineSpacing 0.5 and textSize 20 moves the next
        // column to x 40, with its top reset to 0.
        cursor.top = 0;

        // バッファとRectを初期化する。
        visualRect.setEmpty();
        visualRect.left = cursor.left;
        visualRect.top = cursor.top;
        // visualRect restarts as an empty box at the new cursor, so the next unionRect calls
        // measure only the new column.
        lineBuilder.setLength(0);
    }

    /**
     * Called only when a section does not fit an empty column. Every column it fills except the
     * last is closed here, and the caller closes the last one. Output stops once cursor.left
     * reaches this.height.
     */
    private void splitIntoLines(TextPaint textPaint, String characters, RectF rect, RectF visualRect, List<TextLine> lines, List<Integer> lineEnds, List<PointF> lineRects, VerticalLayoutCursor cursor) {
        /**
         * 縦制約を超えないようにテキストを複数の列に分けて配置する。
         */

        if (null == textPaint || null == characters || null == rect || null == visualRect || null == lines || null == lineEnds || null == lineRects || null == cursor)
        {
            return;
        }

        // 入力した文字の数を取得する。
        int length = characters.length();
        if (0 >= length)
        {
            return;
        }

        // 行間
        float heightSpace = this.lineSpacing * this.textSize;

        // Upright sections are cut cluster by cluster. Sideways sections are wrapped by a
        // DynamicLayout whose width is the column height.
        if (cursor.upright) {
            // 正立させる文字を1文字ずつ追加する。

            for (int start = 0; start < length && cursor.left < this.height;) {
                // 列の高さに収まるかぎり下方向に文字を追加する。
                StringBuilder query = new StringBuilder();
                collectCluster(characters, start, query);

                RectF rectf = new RectF();
                RectF visual = new RectF();
                measureVerticalGlyphs(textPaint, query, rectf, visual, null, null);

                // incremental trails query by one cluster, so the cluster whose addition reached
                // columnHeight goes to the next column. When the text ends while query still fits,
                // all of query is taken. The first cluster is always taken, so every pass advances
                // start.
                int incremental = query.length();
                // query grows by one cluster per pass and is remeasured in full each time. With
                // clusters 20 tall and a columnHeight of 100, the fifth cluster brings the bottom
                // to 100, which is not below the limit, so four clusters (80) are taken for this
                // column.
                while (query.length() + start < length && visual.bottom < cursor.columnHeight) {
                    incremental = query.length();
                    collectCluster(characters, start + incremental, query);
                    measureVerticalGlyphs(textPaint, query, rectf, visual, null, null);
                }
                if (visual.bottom < cursor.columnHeight) {
                    incremental = query.length();
                }

                // 収まる文字列のレイアウトを作成する。
                final String realQuery;
                if (incremental > 0)
                {
                    realQuery = characters.substring(start, start+incremental);
                }
                else
                {
                    realQuery = "";
                }
                // The cut text is laid out again with createRun, so it gets its own per-glyph
                // boxes at the cursor and moves cursor.top past them.
                TextLine newLine = createRun(textPaint, realQuery, cursor, cursor.upright, false);
                lines.add(newLine);

                // レイアウトの全体大きさを更新する。
                unionRect(visualRect, newLine.visualBounds);

                // 次のループをクエリの次に移す。
                start += incremental;

                // 次の行の開始位置をセットする。
                if (start < length) {
                    // A column is closed here only while text remains, and the caller closes the
                    // last one. A fresh StringBuilder is passed because this path keeps no buffer.
                    flushLine(textPaint, rect, visualRect, new StringBuilder(), lines, lineEnds, lineRects, cursor, heightSpace);
                }
            }
        }
        else {
            // DynamicLayoutで列の高さごとに折り返す。

            Spanned spannedString = toSpanned(characters);

            // 列の高さを幅としたレイアウトを作成する。
            DynamicLayout dynamicLayout = new DynamicLayout(spannedString, textPaint, (int)cursor.columnHeight, Layout.Alignment.valueOf("ALIGN_LEFT"), 1f, 0f, false);
            // Each wrapped line of this layout becomes one sideways run and one column. The (int)
            // cast truncates columnHeight, so 280.7 wraps at 280.
            int lineCount = dynamicLayout.getLineCount();
            for (int i = 0; i < lineCount && cursor.left < this.height; i++) {
                // 行の範囲を取得する。
                int lineStart = dynamicLayout.getLineStart(i);
                int lineEnd = dynamicLayout.getLineEnd(i);

                // Below API 21 with nonzero spacing, one U+00A0 at either end of a wrapped line is
                // left out of the run.
                if (Build.VERSION.SDK_INT < 21 && this.letterSpacing != 0)
                {
                    // 行頭と行末のノーブレークスペースを除く。
                    if(lineEnd - lineStart > 0 && spannedString.charAt(lineStart) == '\u00A0'){
                        lineStart++;
                    }

                    if(lineEnd - lineStart > 0 && spannedString.charAt(lineEnd - 1) == '\u00A0'){
                        lineEnd--;
                    }
                }

                // レイアウトを作成する。
                TextLine newLine = null;
                // A line emptied by the trim still yields an empty run, so its column is kept.
                if(lineStart < lineEnd)
                {
                    newLine = createRun(textPaint, (Spanned)spannedString.subSequence(lineStart, lineEnd), cursor, false, false);
                }
                else
                {
                    newLine = createRun(textPaint, (Spanned)(new SpannedString("")), cursor, false, false);
                }
                lines.add(newLine);

                // 全体のサイズを更新する。
                unionRect(visualRect, newLine.visualBounds);

                // 次の行の開始位置をセットする。
                if (i + 1 < lineCount)
                {
                    flushLine(textPaint, rect, visualRect, new StringBuilder(), lines, lineEnds, lineRects, cursor, heightSpace);
                }
            }
        }
        return;
    }


    /**
     * Turns the laid-out runs into drawable layouts. Each drawn layout adds one entry at the same
     * index to each of the four output lists: the layout, its draw position, its rotation in
     * degrees, and its pivot point. Invalid arguments are logged and leave the lists unchanged.
     */
    @Override
    protected void createDynamicLayouts(List<TextLine> lines, List<DynamicLayout> result, List<PointF> positions, List<Float> rotations, List<PointF> drawOrigins, Canvas canvas, TextPaint textPaint) {
        if (null == lines || null == result || null == positions || null == rotations || null == drawOrigins || null == canvas || null == textPaint) {
            DebugLog.warn(VerticalTextLayout.class.getSimpleName(), "createDynamicLayouts: Parameter(s) is/are invalid.");
            return;
        }

        int lineCount = lines.size();
        if (0 == lineCount) {
            return;
        }

        for (int i = 0; i < lineCount; ++i) {
            TextLine line = lines.get(i);
            // Dispatch follows the flags set by createRun; each helper checks them again and
            // returns without output for a run of the wrong kind.
            if (line.isUpright) {
                // 1文字ずつ配置する行
                createVerticalDynamicLayouts(line, result, positions, rotations, drawOrigins, canvas, textPaint);
            }
            else if(line.isCombined){
                // 横並び
                createCombineDynamicLayouts(line, result, positions, rotations, drawOrigins, canvas, textPaint);
            }
            else {
                // 横倒しにする行
                createHorizontalDynamicLayouts(line, result, positions, rotations, drawOrigins, canvas, textPaint);
            }
        }
    }

    /**
     * Emits one layout per glyph of an upright run, taking glyph i from words and its box from
     * charBounds; only as many pairs as the shorter list holds are used.
     */
    private void createVerticalDynamicLayouts(TextLine line, List<DynamicLayout> result, List<PointF> positions, List<Float> rotations, List<PointF> drawOrigins, Canvas canvas, TextPaint textPaint) {
        if (null == line || null == result || null == positions || null == rotations || null == drawOrigins || null == canvas || null == textPaint){
            DebugLog.warn(VerticalTextLayout.class.getSimpleName(), "createVerticalDynamicLayouts: Parameter(s) is/are invalid.");
            return;
        }

        if (!line.isUpright || line.isCombined || null == line.words || 0 >= line.words.size() || null == line.charBounds || 0 >= line.charBounds.size()) {
            return;
        }

        int min = Math.min(line.words.size(), line.charBounds.size());
        // 描画可能な幅
        float width = Math.max(0, canvas.getWidth() - this.marginX * 2);
        Layout.Alignment alignment = Layout.Alignment.valueOf("ALIGN_LEFT");

        for (int i = 0; i < min; i++) {
            // 文字列と矩形を取得する。
            String str = line.words.get(i);
            RectF rectF = line.charBounds.get(i);
            // A glyph with an empty string or an empty box produces no layout, so the output lists
            // stay in step with each other but not with the indices of words.
            if (null == str || 0 >= str.length() || null == rectF || rectF.isEmpty())
            {
                continue;
            }

            // 回転角度を拾う。
            final GlyphRotation inform = glyphRotations.get(str);
            float rotation = 0;
            float dx = rectF.left;
            float dy = rectF.top;
            float refDx = 0;
            float refDy = 0;
            float shiftX = 0;
            float shiftY = 0;
            if (null != inform){
                if(inform.rotation != 0)
                {
                    rotation = inform.rotation;
                    // A rotated glyph gets its pivot at the mirrored left and top of its box, and
                    // dx or dy is moved back by the box's extent so that the glyph lands in its
                    // box after turning; for 90 degrees, dy moves up by the box width.
                    refDx = width - (dx + rectF.width());
                    refDy = rectF.top;
                    if (90 == inform.rotation || -270 == inform.rotation) { // 右回り90度の回転
                        dy -= rectF.width();
                    }
                    else if (180 == inform.rotation || -180 == inform.rotation) { // 180度の回転
                        dx -= rectF.width();
                        dy -= rectF.height();
                    }
                    else if (270 == inform.rotation || -90 == inform.rotation) { // 左回り90度の回転
                        dy -= rectF.height();
                    }
                }

                // 配置のずれ
                shiftX = this.textSize * inform.offsetX;
                shiftY = inform.offsetY * this.textSize;
            }
            // 追加されるレイアウトを作成する。
            DynamicLayout dynamicLayout = new DynamicLayout(str, textPaint, Integer.MAX_VALUE, alignment, 1f, 0f, false);
            result.add(dynamicLayout);
            // x is mirrored across width, the canvas width less both margins, so the first column
            // is drawn at the right: width 300, a box left of 10 and a box width of 20 give x 270.
            // The entry's offsets scaled by textSize are then added; 0.05 at textSize 40 adds 2.
            positions.add(new PointF(width - (dx + rectF.width()) + shiftX, dy + shiftY));
            rotations.add(rotation);
            drawOrigins.add(new PointF(refDx, refDy));
        }
        return;
    }

    /**
     * Emits one layout for a sideways run, turned 90 degrees about the mirrored top-left corner of
     * the run's box.
     */
    private void createHorizontalDynamicLayouts(TextLine line, List<DynamicLayout> result, List<PointF> positions, List<Float> rotations, List<PointF> drawOrigins, Canvas canvas, TextPaint textPaint) {
        if (null == line || null == result || null == positions || null == rotations || null == drawOrigins || null == canvas || null == textPaint)
        {
            DebugLog.warn(VerticalTextLayout.class.getSimpleName(), "createHorizontalDynamicLayouts: Parameter(s) is/are invalid.");
            return;
        }

        if (line.isUpright || line.isCombined || null == line.text || 0 >= line.text.length()) {
            return;
        }

        // 横書きのレイアウトを90度回転させて描画する。
        DynamicLayout dynamicLayout = new DynamicLayout(line.text, textPaint, Integer.MAX_VALUE, Layout.Alignment.valueOf("ALIGN_LEFT"), 1f, 0f, false);
        result.add(dynamicLayout);
        float width = Math.max(0, canvas.getWidth() - this.marginX * 2);
        // The run box is transposed (see measureHorizontal), so position.width() is the text's
        // line height, and the layout is placed that far above the pivot before it is turned. With
        // width 300, a box spanning 10..34 and a top of 50, the pivot is (266, 50) and the
        // position is (266, 26).
        positions.add(new PointF(width - line.position.right, line.position.top - line.position.width()));
        rotations.add(90f);
        drawOrigins.add(new PointF(width - line.position.right, line.position.top));

        return;
    }

    /**
     * Emits one unturned layout for a combined run at the mirrored left edge of its box, with
     * rotation 0 and pivot (0, 0).
     */
    private void createCombineDynamicLayouts(TextLine line, List<DynamicLayout> result, List<PointF> positions, List<Float> rotations, List<PointF> drawOrigins, Canvas canvas, TextPaint textPaint) {
        if (null == line || null == result || null == positions || null == rotations || null == drawOrigins || null == canvas || null == textPaint) {
            DebugLog.warn(VerticalTextLayout.class.getSimpleName(), "createCombineDynamicLayouts: Parameter(s) is/are invalid.");
            return;
        }

        if (line.isUpright || !line.isCombined || null == line.text || 0 >= line.text.length()) {
            return;
        }

        float width = Math.max(0, canvas.getWidth() - this.marginX * 2);
        DynamicLayout dynamicLayout = new DynamicLayout(line.text, textPaint, Integer.MAX_VALUE, Layout.Alignment.valueOf("ALIGN_LEFT"), 1f, 0f, false);
        result.add(dynamicLayout);
        // For example, width 300 and a box right edge of 40 place the layout at x 260, level with
        // the box's top.
        positions.add(new PointF(width - line.position.right, line.position.top));
        rotations.add(0f);
        drawOrigins.add(new PointF(0, 0));

        return;
    }
}
