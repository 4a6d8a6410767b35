package com.pelvenor.sdhandsome.translate;

/** The steps that clean a prompt before it is checked for English and translated. */
public class TranslateUtils {

    /** English here is plain ASCII: the prompt needs no translation. */
    public static boolean isEnglish(String text) {
        return notEnglish(text) == text.length();
    }

    /** The index of the first character that is not English, or the length when there is none. */
    public static int notEnglish(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0x7F) return i;
        }
        return text.length();
    }

    /** Full-width forms (U+FF01..U+FF5E) and the ideographic space as their ASCII characters. */
    public static String twoByteReplacePrompt(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            sb.append(c >= 0xFF01 && c <= 0xFF5E ? (char) (c - 0xFEE0) : c == 0x3000 ? ' ' : c);
        }
        return sb.toString();
    }

    /** Drops emoji, their variation selectors, joiners, keycaps and tags. */
    public static String removeEmojisAndSelectors(String text) {
        return text.replaceAll("[\\x{1F000}-\\x{1FAFF}\\x{2600}-\\x{27BF}\\x{2B00}-\\x{2BFF}"
                + "\\x{FE00}-\\x{FE0F}\\x{200D}\\x{20E3}\\x{E0020}-\\x{E007F}]", "");
    }

    /** The prompt as it is kept (shown, saved, put in the history): one line, single spaces. */
    public static String cachePrompt(String text) {
        return text.replaceAll("\\s+", " ");
    }

    /** The prompt without the blanks at its ends. */
    public static String trimPrompt(String text) {
        return text.trim();
    }
}
