/*
 * Pins the character classes used by text layout. getEmojiLength judges a code point together with
 * the one after it and answers how many of the two form the emoji, or 0 when they form none. The
 * is... checks each classify a single code point.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CharPropertiesTest {
    @Test
    public void emojiLength() {
        // a flag is two regional indicators
        assertEquals(2, CharProperties.getEmojiLength(0x1F1EF, 0x1F1F5));
        // The second code point counts only when it joins the first. A lone emoji followed by a
        // letter gives 1, and a digit followed by a digit gives 0.
        assertEquals(1, CharProperties.getEmojiLength(0x1F600, 'a'));
        // a keycap or a text symbol is an emoji only with the emoji selector or the keycap mark
        assertEquals(1, CharProperties.getEmojiLength('1', 0xFE0F));
        assertEquals(1, CharProperties.getEmojiLength('#', 0x20E3));
        assertEquals(0, CharProperties.getEmojiLength('1', '2'));
        assertEquals(1, CharProperties.getEmojiLength(0x2764, 0xFE0F));
        // With 0 after it, the symbol that counted with 0xFE0F gives 0, as do a letter and a kana.
        assertEquals(0, CharProperties.getEmojiLength(0x2764, 0));
        assertEquals(0, CharProperties.getEmojiLength('A', 0));
        assertEquals(0, CharProperties.getEmojiLength(0x3042, 0));
    }

    @Test
    public void japaneseAndMarks() {
        assertTrue(CharProperties.isKanji(0x6F22));
        assertTrue(CharProperties.isHiragana(0x3042));
        assertTrue(CharProperties.isKatakana(0x30A2));
        assertTrue(CharProperties.isKatakana(0x30FC));
        assertTrue(CharProperties.isHangul(0xAC00));
        assertFalse(CharProperties.isKanji('A'));
        assertTrue(CharProperties.isUprightSymbol(0x3001));
        assertFalse(CharProperties.isUprightSymbol('A'));
        // A single regional indicator is not an upright symbol, even though two of them form a
        // flag.
        assertFalse(CharProperties.isUprightSymbol(0x1F1EF));
        assertTrue(CharProperties.isCombiningMark(0x3099));
        assertTrue(CharProperties.isCombiningMark(0x20E3));
        assertTrue(CharProperties.isVariationSelector(0xFE0F));
        assertTrue(CharProperties.isEmojiModifier(0x1F3FB));
    }
}
