package com.torromex.clanplatform.ui.utils;

/**
 * Text helpers for labels that are laid out without wrapping.
 */
public class TextUtils {

    /**
     * Breaks the text into lines of at most lineLength characters: between words where it can,
     * inside a word longer than a line. Existing line breaks are kept; null gives "".
     */
    public static String wrapString(String text, int lineLength) {
        if (text == null) {
            return "";
        }
        if (lineLength <= 0) {
            return text;
        }

        StringBuilder result = new StringBuilder();
        String[] paragraphs = text.split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            if (p > 0) {
                result.append('\n');
            }
            int lineStart = result.length();
            for (String word : paragraphs[p].split(" ")) {
                if (word.isEmpty()) {
                    continue;
                }
                int currentLength = result.length() - lineStart;
                if (currentLength > 0 && currentLength + 1 + word.length() > lineLength) {
                    result.append('\n');
                    lineStart = result.length();
                    currentLength = 0;
                } else if (currentLength > 0) {
                    result.append(' ');
                }
                while (word.length() > lineLength) {
                    if (result.length() > lineStart) {
                        result.append('\n');
                        lineStart = result.length();
                    }
                    result.append(word, 0, lineLength).append('\n');
                    lineStart = result.length();
                    word = word.substring(lineLength);
                }
                result.append(word);
            }
        }
        return result.toString();
    }
}
