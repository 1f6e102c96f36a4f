package jp.ne.cytemex.ibispaintx.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.text.HorizontalTextLayout;
import jp.ne.cytemex.ibispaintx.app.util.text.TextLayout;
import jp.ne.cytemex.ibispaintx.app.util.text.VerticalTextLayout;

/**
 * Font names are a family name plus optional "_BOLD" and "_ITALIC" suffixes, in that order. Family
 * names use hyphens, not underscores, so the first underscore always marks where the style starts.
 */
public final class FontUtil {
    /**
     * Keys must match the names returned by getFontFamilyList; getFontList(String) and
     * getTypeface(String) treat any other family as unknown.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();
    /**
     * Stays null below API 21 or when the reflective lookup fails.
     */
    private static Method setLetterSpacingMethod = null;

    /**
     * Gets the name of the system font.
     * @return The name of the system font.
     */
    public static String getSystemFontName() {
        return "DEFAULT";
    }

    /**
     * Gets the name of the bold system font.
     * @return The name of the bold system font.
     */
    public static String getBoldSystemFontName() {
        return new StringBuffer(getSystemFontName()).append("_BOLD").toString();
    }

    /**
     * Gets the name of the italic system font.
     * @return The name of the italic system font.
     */
    public static String getItalicSystemFontName() {
        return new StringBuffer(getSystemFontName()).append("_ITALIC").toString();
    }

    /**
     * Gets the name of the bold italic system font.
     * @return The name of the bold italic system font.
     */
    public static String getBoldItalicSystemFontName() {
        return new StringBuffer(getSystemFontName()).append("_BOLD").append("_ITALIC").toString();
    }

    /**
     * Gets the default font size.
     * @return The default font size.
     */
    public static float getDefaultFontSize() {
        // Uses scaledDensity so the size follows the user's font scale setting; at a scaledDensity
        // of 2.0 this is 28 px.
        return 14.0f * IbisPaintApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Gets the font size of the small text.
     * @return The font size of the small text.
     */
    public static float getDefaultSmallFontSize() {
        return 10.0f * IbisPaintApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Gets the default label font size.
     * @return The default label font size.
     */
    public static float getDefaultLabelFontSize() {
        return 18.0f * IbisPaintApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Gets the default button font size.
     * @return The default button font size.
     */
    public static float getDefaultButtonFontSize() {
        return 18.0f * IbisPaintApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Gets list of the font family names.
     * @return List of the font family names.
     */
    public static String[] getFontFamilyList() {
        return new String[] {
            "DEFAULT",
            "MONOSPACE",
            "SANS-SERIF",
            "SERIF"
        };
    }

    /**
     * Gets list of the font names.
     * @param familyName Name of the family.
     * @return List of the font names.
     */
    public static String[] getFontList(String familyName) {
        // An unknown family gives an empty array rather than null.
        if(!typefaces.containsKey(familyName)) return new String[0];

        // The order here (plain, bold, italic, bold italic) matches the per-family order in
        // getFontList().
        return new String[] {
            new StringBuffer(familyName).append("").toString(),
            new StringBuffer(familyName).append("_BOLD").toString(),
            new StringBuffer(familyName).append("_ITALIC").toString(),
            new StringBuffer(familyName).append("_BOLD").append("_ITALIC").toString()
        };
    }

    /**
     * Gets list of the font names.
     * @return List of the font names.
     */
    public static String[] getFontList() {
        final String familyNames[] = getFontFamilyList();
        // Four entries per family, so family i occupies indices i*4 to i*4+3.
        String[] fontNames = new String[familyNames.length * 4];

        for(int i = 0; i < familyNames.length; ++i) {
            String familyName = familyNames[i];

            fontNames[i * 4 + 0] = new StringBuffer(familyName).append("").toString();
            fontNames[i * 4 + 1] = new StringBuffer(familyName).append("_BOLD").toString();
            fontNames[i * 4 + 2] = new StringBuffer(familyName).append("_ITALIC").toString();
            fontNames[i * 4 + 3] = new StringBuffer(familyName).append("_BOLD").append("_ITALIC").toString();
        }

        return fontNames;
    }

    /**
     * Gets the family name of the specified font name.
     * @param fontName loaded font name.
     * @return The family name.
     */
    private static String getFamilyName(String fontName) {
        // Splits at the first underscore, so "SANS-SERIF_BOLD" gives "SANS-SERIF". A null fontName
        // throws here.
        int index = fontName.indexOf("_");
        if(index != -1) {
            return fontName.substring(0, index);
        }
        return fontName;
    }

    /**
     * Gets full font name of the specified font name.
     * For example, "DEFAULT_BOLD" is "DEFAULT-BOLD".
     * @param fontName Font name.
     * @return Full font name.
     */
    public static String getFontFullName(String fontName) {
        if(fontName != null && fontName.length() > 0) {
            // Every underscore becomes a hyphen, so "SANS-SERIF_BOLD_ITALIC" becomes
            // "SANS-SERIF-BOLD-ITALIC".
            return fontName.replace('_', '-');
        } else {
            return fontName;
        }
    }

    /**
     * Gets font display name of the specified font name.
     * @param fontName Font name.
     * @return Font display name.
     */
    public static String getFontDisplayName(String fontName) {
        // Null or empty names are returned unchanged, with no resource lookup.
        if(fontName == null || fontName.length() <= 0) return fontName;
        StringResource stringResource = StringResource.getInstance();

        // A family with no localized entry keeps its raw name, such as "MONOSPACE".
        String familyName = getFamilyName(fontName);
        if(familyName.equals("DEFAULT")) {
            familyName = stringResource.getText("Font_Family_Default");
        } else if(familyName.equals("MONOSPACE")) {
            familyName = stringResource.getText("Font_Family_Monospace");
        } else if(familyName.equals("SANS-SERIF")) {
            familyName = stringResource.getText("Font_Family_SansSerif");
        } else if(familyName.equals("SERIF")) {
            familyName = stringResource.getText("Font_Family_Serif");
        }

        boolean isBold = fontName.contains("_BOLD");
        boolean isItalic = fontName.contains("_ITALIC");

        String format;
        if(isBold && isItalic) {
            format = stringResource.getText("Font_Style_Bold_Italic");
        } else if(isBold) {
            format = stringResource.getText("Font_Style_Bold");
        } else if(isItalic) {
            format = stringResource.getText("Font_Style_Italic");
        } else {
            format = stringResource.getText("Font_Style_Normal");
        }
        // The style strings may contain the C-style "%ls". Java's String.format does not accept
        // it, so it is turned into "%s" before formatting.
        format = format.replace("%ls", "%s");

        return String.format(format, familyName);
    }

    /**
     * Gets the system typeface.
     * @param fontName Font name.
     * @return The typeface.
     */
    public static Typeface getTypeface(String fontName) {
        // Returns null for an unknown family. Callers such as createTextShapeBitmap rely on that
        // null to fall back to index-based selection.
        Typeface typeface = typefaces.get(getFamilyName(fontName));
        if(typeface == null) return null;
        int typefaceStyle = 0;
        // Bits 0x01 and 0x02 match Typeface.BOLD and Typeface.ITALIC, so both together give
        // BOLD_ITALIC (3).
        if(fontName.contains("_BOLD")) typefaceStyle |= 0x01;
        if(fontName.contains("_ITALIC")) typefaceStyle |= 0x02;
        // A plain name returns the shared base typeface itself, without creating a new one.
        if(typefaceStyle != 0) return Typeface.create(typeface, typefaceStyle);
        return typeface;
    }

    /**
     * Gets the system typeface.
     @param fontFamilyIndex Font family index.
     @param fontStyleIndex Font style index.
    @return The typeface.
     */
    public static Typeface getTypeface(int fontFamilyIndex, int fontStyleIndex) {
        Typeface font;
        // Any index outside 1 to 3, including negatives, falls back to DEFAULT. The style index
        // below falls back to NORMAL the same way.
        switch(fontFamilyIndex) {
            case 1: font = Typeface.MONOSPACE; break;
            case 2: font = Typeface.SANS_SERIF; break;
            case 3: font = Typeface.SERIF; break;
            default: font = Typeface.DEFAULT; break;
        }

        int typefaceStyle = Typeface.NORMAL;
        switch(fontStyleIndex) {
            case 1: typefaceStyle = Typeface.BOLD; break;
            case 2: typefaceStyle = Typeface.ITALIC; break;
            case 3: typefaceStyle = Typeface.BOLD_ITALIC; break;
        }

        if(typefaceStyle != Typeface.NORMAL) return Typeface.create(font, typefaceStyle);
        return font;
    }

    /**
     * Creates a new paint.
     * @param fontName Font name.
     * @param textSize Text size.
     * @param textColor Color of the text.
     * @return The paint.
     */
    private static TextPaint createPaint(String fontName, float textSize, int textColor) {
        TextPaint paint = new TextPaint();
        Typeface typeface = getTypeface(fontName);
        if(typeface != null) paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        // Unpacks a packed 0xAARRGGBB int. For example, 0x80FF0000 gives alpha 128, red 255, green
        // 0 and blue 0. The & 0xFF mask drops the sign bits that >> copies in from a negative
        // color.
        paint.setARGB(((textColor >> 24) & 0xFF), ((textColor >> 16) & 0xFF), ((textColor >> 8) & 0xFF), (textColor & 0xFF));
        paint.setAntiAlias(true);
        // Linear text keeps glyph advances unhinted, so measured widths scale with textSize
        // instead of snapping to pixels.
        paint.setLinearText(true);
        return paint;
    }

    /**
     * Gets the font metrics.
     * @param fontName Font name.
     * @param textSize Text size.
     * @return Ascent of the font at the first element, descent at the second element, line height at the third element, x height at the fourth element, cap height at the fifth element.
     */
    public static float[] getFontMetrics(String fontName, float textSize) {
        Paint paint = createPaint(fontName, textSize, 0xFF000000);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative in Paint.FontMetrics, so it is negated to get a positive distance.
        float lineHeight = -metrics.ascent + metrics.descent + metrics.leading;
        Rect rect = new Rect();
        // The x height and cap height are the pixel bounds of "x" and "A", so they are whole
        // numbers.
        paint.getTextBounds("x", 0, 1, rect);
        float xHeight = (float)rect.height();
        paint.getTextBounds("A", 0, 1, rect);
        float capHeight = (float)rect.height();
        return new float[] {
            -metrics.ascent,
            metrics.descent,
            lineHeight,
            xHeight,
            capHeight
        };
    }

    /**
     * Gets the text draw size.
     * @param text Text.
     * @param fontName Font name.
     * @param textSize Text size.
     * @return The text draw size.
     */
    public static int[] getTextDrawSize(String text, String fontName, float textSize) {
        String[] lines = StringUtil.splitLine(text);
        int lineCount = lines.length;
        Paint paint = createPaint(fontName, textSize, 0xFF000000);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textWidth = 0.0f;

        for(int i = 0; i < lineCount; ++i) {
            final float width = paint.measureText(lines[i]);
            textWidth = Math.max(textWidth, width);
        }

        // Leading is counted only between lines, not after the last one. With ascent -10, descent
        // 3, leading 1 and 3 lines, the height is 13*3 + 1*2 = 41. createTextBitmap uses the full
        // line height per line, which would give 42.
        final float textHeight = (-metrics.ascent + metrics.descent) * lineCount + metrics.leading * (lineCount - 1);

        return new int[] {
            (int)Math.ceil(textWidth),
            (int)Math.ceil(textHeight)
        };
    }

    /**
     * Creates the bitmap.
     * @param text Text.
     * @param fontName Font name.
     * @param textSize Text size.
     * @param textColor Color of the text.
     * @param textAlignIndex Index of the alignment of the text.
     * @param maxBitmapSize Maximum size of the bitmap.
     * @return Text width at the first element, text height at the second element, bitmap width at the third element, bitmap height at the fourth element.
     */
    public static int[] createTextBitmap(String text, String fontName, float textSize, int textColor, int textAlignIndex, int maxBitmapSize) {
        String[] lines = StringUtil.splitLine(text);
        final int lineCount = lines.length;
        Paint paint = createPaint(fontName, textSize, textColor);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float[] widths = new float[lineCount];
        final float lineHeight = -metrics.ascent + metrics.descent + metrics.leading;
        float textWidth = 0.0f;

        for(int i = 0; i < lineCount; ++i) {
            widths[i] = paint.measureText(lines[i]);
            textWidth = Math.max(textWidth, widths[i]);
        }

        final int width = (int)Math.ceil(textWidth);
        final int height = (int)Math.ceil(lineHeight * lineCount);
        // The bitmap is cropped to maxBitmapSize, but datas[0] and datas[1] keep the uncropped
        // size so the caller can detect the crop.
        final int bitmapWidth = Math.min(maxBitmapSize, (int)Math.ceil(width));
        final int bitmapHeight = Math.min(maxBitmapSize, (int)Math.ceil(height));

        // Empty text or a zero size returns an all-zero header with no pixel data.
        if(bitmapWidth <= 0 || bitmapHeight <= 0) return new int[] {
            0,
            0,
            0,
            0
        };

        Bitmap bitmap = null;
        try{
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        } catch(OutOfMemoryError e) {
            DebugLog.error("FontUtil", "Failed to create the bitmap.", e);
            return new int[] {
                0,
                0,
                0,
                0
            };
        }
        if(bitmap == null) {
            DebugLog.error("FontUtil", "Failed to create the bitmap.");
            return new int[] {
                0,
                0,
                0,
                0
            };
        }

        Canvas canvas = new Canvas(bitmap);
        // Starts from fully transparent pixels, so the glyphs carry their own alpha.
        canvas.drawARGB(0, 0, 0, 0);

        for(int i = 0; i < lineCount; ++i) {
            float offsetX = 0;
            // drawText takes a baseline y, so each line's baseline is placed one ascent below the
            // top of its line box.
            float offsetY = i * lineHeight - metrics.ascent;

            // 1 is center, 2 is right, and any other value keeps left alignment. Offsets are
            // floored to whole pixels.
            if(textAlignIndex == 1) {
                // Align center
                offsetX = (float)Math.floor((textWidth - widths[i]) / 2);
            } else if(textAlignIndex == 2) {
                // Align right
                offsetX = (float)Math.floor(textWidth - widths[i]);
            }

            canvas.drawText(lines[i], offsetX, offsetY, paint);
        }

        // The result holds a 4-int header followed by the ARGB pixels in row-major order, with
        // stride bitmapWidth, starting at index 4.
        int[] datas = new int[4 + bitmapWidth * bitmapHeight];
        datas[0] = width;
        datas[1] = height;
        datas[2] = bitmapWidth;
        datas[3] = bitmapHeight;
        bitmap.getPixels(datas, 4, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        return datas;
    }

    public static int[] createTextShapeBitmap(int maxLineCount, String text, String patternFontName, int textAlignIndex, boolean vertical, boolean wordWrap, int fontFamilyIndex, int fontStyleIndex, float textSize, int textColor, int textStrokeColor, float textStrokeWidth, int textBackgroundColor, float textShadowMarginX, float textShadowMarginY, int textShadowColor, float textShadowX, float textShadowY, float textShadowBlurRadius, float textLetterSpacing, float textLineSpacing, int maxBitmapSize, float width) {
        // Leaves room for the shadow margin on both sides within maxBitmapSize, and a negative
        // result clamps to 0. For example, with maxBitmapSize 1024, margin 12 and width 2000, the
        // width is 1000.
        int textWidth = (int)Math.max(0.0f, Math.min(width, maxBitmapSize - textShadowMarginX * 2));

        // Creates the layout object.
        TextLayout layout;
        if(vertical) {
            layout = new VerticalTextLayout();
        } else {
            layout = new HorizontalTextLayout();
        }

        // Sets the prameters to the layout object.
        layout.setMaxLines(maxLineCount);
        layout.setText(text);
        Typeface typeface = getTypeface(patternFontName);
        // A patternFontName that doesn't name a known family falls back to the family and style
        // indices.
        if(typeface == null) typeface = getTypeface(fontFamilyIndex, fontStyleIndex);
        layout.setTypeface(typeface);
        layout.setTextSize(textSize);
        layout.setAlignment(textAlignIndex);
        layout.setWordWrap(wordWrap);
        layout.setTextColor(textColor);
        layout.setBackgroundColor(textBackgroundColor);
        layout.setStrokeColor(textStrokeColor);
        layout.setStrokeWidth(textStrokeWidth);
        layout.setMarginX(textShadowMarginX);
        layout.setOffsetY(textShadowMarginY);
        layout.setShadowColor(textShadowColor);
        layout.setShadowDx(textShadowX);
        layout.setShadowDy(textShadowY);
        layout.setShadowRadius(textShadowBlurRadius);
        layout.setLetterSpacing(textLetterSpacing);
        layout.setLineSpacing(textLineSpacing);
        layout.setWidth(textWidth);
        layout.setHeight(maxBitmapSize);

        PointF textDrawSize = layout.getSize();
        // Nothing to draw, so an all-zero header is returned with no pixel data.
        if(textDrawSize.x <= 0 || textDrawSize.y <= 0) return new int[] {
            0,
            0,
            0,
            0
        };

        // Calculates the bitmap size.
        textDrawSize.set((float)Math.ceil(textDrawSize.x), (float)Math.ceil(textDrawSize.y));
        // The margins are added on both sides around the rounded-up text size.
        final float width1 = textDrawSize.x + textShadowMarginX * 2, height1 = textDrawSize.y + textShadowMarginY * 2;
        final int bitmapWidth = Math.min(maxBitmapSize, (int)Math.ceil(width1));
        final int bitmapHeight = Math.min(maxBitmapSize, (int)Math.ceil(height1));
        if(bitmapWidth <= 0 || bitmapHeight <= 0) return new int[] {
            0,
            0,
            0,
            0
        };

        Bitmap bitmap = null;
        try{
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        } catch(OutOfMemoryError e) {
            DebugLog.error("FontUtil", "createTextShapeBitmap: Failed to create the bitmap.", e);
            return new int[] {
                0,
                0,
                0,
                0
            };
        }
        if(bitmap == null) {
            DebugLog.error("FontUtil", "createTextShapeBitmap: Failed to create the bitmap.");
            return new int[] {
                0,
                0,
                0,
                0
            };
        }

        // Draws the text.
        Canvas canvas = new Canvas(bitmap);
        layout.draw(canvas);

        int[] datas = new int[4 + bitmapWidth * bitmapHeight];
        // These are the uncropped sizes including margins, while datas[2] and datas[3] hold the
        // size that was actually allocated.
        datas[0] = (int)Math.ceil(width1);
        datas[1] = (int)Math.ceil(height1);
        datas[2] = bitmapWidth;
        datas[3] = bitmapHeight;
        bitmap.getPixels(datas, 4, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        return datas;
    }

    private FontUtil() {
    }

    static {
        typefaces.put("DEFAULT", Typeface.DEFAULT);
        typefaces.put("MONOSPACE", Typeface.MONOSPACE);
        typefaces.put("SANS-SERIF", Typeface.SANS_SERIF);
        typefaces.put("SERIF", Typeface.SERIF);

        // The reflective lookup runs only where Paint.setLetterSpacing can exist. On older
        // versions the field stays null.
        if(Build.VERSION.SDK_INT >= 21) { // 21 is Build.VERSION_CODES.LOLLIPOP
            try {
                setLetterSpacingMethod = Paint.class.getMethod("setLetterSpacing", Float.TYPE);
            } catch (NoSuchMethodException e) {
                DebugLog.error("FontUtil", "Failed to get method: Paint.setLetterSpacing().");
                setLetterSpacingMethod = null;
            }
        }
    }
}
