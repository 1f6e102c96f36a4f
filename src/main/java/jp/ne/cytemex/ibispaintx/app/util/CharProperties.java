/*
 * Classifies single code points for vertical text layout: whether a code point combines with the
 * character before it, selects a variation, stays upright, belongs to Han, kana or Hangul, or
 * begins an emoji. Many checks compare against fixed inclusive numeric ranges, while the script,
 * block and category checks use java.lang.Character's Unicode tables, so their answers follow the
 * running platform's Unicode data. The class holds only a constant range table and cannot be
 * instantiated, so its methods share no mutable state and need no call order.
 */
package jp.ne.cytemex.ibispaintx.app.util;

/**
 * Unicode properties of code points, as text layout needs them.
 */
public final class CharProperties {
    /**
     * Ranges of symbols that stay upright in vertical text (inclusive pairs).
     */
    private static final int[] UPRIGHT_SYMBOL_RANGES = {
            0x00A7, 0x00A7, 0x00A9, 0x00A9, 0x00AE, 0x00AE, 0x00B1, 0x00B1, 0x00BC, 0x00BE,
            0x00D7, 0x00D7, 0x00F7, 0x00F7, 0x2016, 0x2016, 0x2020, 0x2021, 0x2030, 0x2031,
            0x203B, 0x203C, 0x2042, 0x2042, 0x2047, 0x2049, 0x2100, 0x214F, 0x2150, 0x218F,
            0x221E, 0x221E, 0x2234, 0x2235, 0x2300, 0x2307, 0x230C, 0x231F, 0x2324, 0x2328,
            0x2460, 0x24FF, 0x25A0, 0x2767, 0x2776, 0x2793, 0x2B50, 0x2B59, 0x2E80, 0x303F,
            0x3190, 0x31FF, 0x3200, 0x33FF, 0xA490, 0xA4CF, 0xFE10, 0xFE1F, 0xFE30, 0xFE6F,
            0xFF01, 0xFF60, 0xFFE0, 0xFFE7, 0x1F100, 0x1F1E5, 0x1F200, 0x1F2FF,
    };

    private CharProperties() {
    }

    /**
     * Reads the array two entries at a time as inclusive low/high pairs and returns on the first
     * pair that contains the code point, so the array needs an even length. For example, 0x00BD
     * matches the pair 0x00BC..0x00BE, and 0x00BF matches no pair and yields false.
     */
    private static boolean inRanges(int codePoint, int[] ranges) {
        for (int i = 0; i < ranges.length; i += 2) {
            if (codePoint >= ranges[i] && codePoint <= ranges[i + 1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Combining diacritical marks, and the combining kana voiced sound marks.
     */
    public static boolean isCombiningCharacter(int codePoint) {
        // All bounds are inclusive. The two kana marks are tested singly because they fall outside
        // every listed range.
        return (codePoint >= 0x0300 && codePoint <= 0x036F)
                || (codePoint >= 0x1AB0 && codePoint <= 0x1AFF)
                || (codePoint >= 0x1DC0 && codePoint <= 0x1DFF)
                || (codePoint >= 0x20D0 && codePoint <= 0x20FF)
                || (codePoint >= 0xFE20 && codePoint <= 0xFE2F)
                || codePoint == 0x3099 || codePoint == 0x309A;
    }

    public static boolean isVariationSelector(int codePoint) {
        // Three inclusive ranges: 16 selectors in the BMP, 240 in plane 14, and three Mongolian
        // free variation selectors.
        return (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || (codePoint >= 0xE0100 && codePoint <= 0xE01EF)
                || (codePoint >= 0x180B && codePoint <= 0x180D);
    }

    /**
     * Any mark that attaches to the character before it.
     */
    public static boolean isCombiningMark(int codePoint) {
        int type = Character.getType(codePoint);
        // Covers all three mark categories. The OR with isCombiningCharacter makes the explicit
        // ranges count as marks whatever category the platform's tables give them.
        return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK
                || type == Character.ENCLOSING_MARK || isCombiningCharacter(codePoint);
    }

    public static boolean isUprightSymbol(int codePoint) {
        return inRanges(codePoint, UPRIGHT_SYMBOL_RANGES);
    }

    public static boolean isKanji(int codePoint) {
        // Tests the script rather than a block, so Han characters in any block count, including
        // the extension blocks.
        return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN;
    }

    public static boolean isHiragana(int codePoint) {
        // Only the Hiragana block counts. Hiragana-script characters stored in other blocks return
        // false.
        return Character.UnicodeBlock.of(codePoint) == Character.UnicodeBlock.HIRAGANA;
    }

    public static boolean isKatakana(int codePoint) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
        // Only these two blocks count. Halfwidth katakana are in the halfwidth and fullwidth forms
        // block and so return false.
        return block == Character.UnicodeBlock.KATAKANA || block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS;
    }

    public static boolean isHangul(int codePoint) {
        return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HANGUL;
    }

    /**
     * The skin tone modifiers.
     */
    public static boolean isEmojiModifier(int codePoint) {
        return codePoint >= 0x1F3FB && codePoint <= 0x1F3FF;
    }

    private static boolean isRegionalIndicator(int codePoint) {
        return codePoint >= 0x1F1E6 && codePoint <= 0x1F1FF;
    }

    /**
     * 0 when the code point starts no emoji, 1 when it is an emoji by itself, 2 when it forms one
     * emoji with the next code point (a flag of two regional indicators). Keycaps and text symbols
     * count as emoji when an emoji variation selector or the keycap mark follows.
     */
    public static int getEmojiLength(int codePoint, int nextCodePoint) {
        if (isRegionalIndicator(codePoint)) {
            // A pair forms one flag. For example, 0x1F1EF followed by 0x1F1F5 returns 2, and a
            // lone indicator or one followed by any other code point returns 1.
            return isRegionalIndicator(nextCodePoint) ? 2 : 1;
        }
        // Code points in these ranges are emoji by themselves, whatever follows them.
        if ((codePoint >= 0x1F000 && codePoint <= 0x1F0FF)
                || (codePoint >= 0x1F300 && codePoint <= 0x1F6FF)
                || (codePoint >= 0x1F900 && codePoint <= 0x1FAFF)) {
            return 1;
        }
        // The returned length counts only the base code point, not the following selector or
        // keycap mark. For example, '1' followed by 0x20E3 returns 1, and '1' followed by 'a'
        // returns 0.
        boolean emojiPresentation = nextCodePoint == 0xFE0F || nextCodePoint == 0x20E3;
        if ((codePoint >= '0' && codePoint <= '9') || codePoint == '#' || codePoint == '*') {
            return emojiPresentation ? 1 : 0;
        }
        // These symbols default to text presentation, so they need a following selector or keycap
        // mark. For example, 0x2600 followed by 0xFE0F returns 1, and 0x2600 alone returns 0.
        if ((codePoint >= 0x2190 && codePoint <= 0x21FF) || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF) || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0x00A9 || codePoint == 0x00AE || codePoint == 0x203C || codePoint == 0x2049
                || codePoint == 0x2122 || codePoint == 0x2139 || codePoint == 0x3030 || codePoint == 0x303D
                || codePoint == 0x3297 || codePoint == 0x3299) {
            return emojiPresentation ? 1 : 0;
        }
        return 0;
    }
}
