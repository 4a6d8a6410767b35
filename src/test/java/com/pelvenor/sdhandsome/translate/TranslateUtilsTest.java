/*
 * Runs a prompt through the TranslateUtils cleaning steps in order, each step taking the last
 * result, then checks isEnglish and notEnglish on short samples.
 */
package com.pelvenor.sdhandsome.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TranslateUtilsTest {
    @Test
    public void stepsCleanThePromptAndFindWhereTheNonEnglishPartStarts() {
        // Full-width letters, the ideographic space and the full-width comma become plain
        // characters, while the emoji, the heart and its variation selector stay for the next
        // step.
        String text = TranslateUtils.twoByteReplacePrompt("ＡＢＣ\u3000ｄｅｆ，\uD83D\uDE00\u2764\uFE0F\n\t x ");
        assertEquals("ABC def,\uD83D\uDE00\u2764\uFE0F\n\t x ", text);
        text = TranslateUtils.removeEmojisAndSelectors(text);
        assertEquals("ABC def,\n\t x ", text);
        // The newline and tab are removed, leaving one space before x.
        text = TranslateUtils.cachePrompt(text);
        assertEquals("ABC def, x ", text);
        assertEquals("ABC def, x", TranslateUtils.trimPrompt(text));
        assertTrue(TranslateUtils.isEnglish("ABC def, x"));
        assertFalse(TranslateUtils.isEnglish("man 남자"));
        // notEnglish gives 4, the index of the first Korean character after man and a space.
        assertEquals(4, TranslateUtils.notEnglish("man 남자"));
    }
}
