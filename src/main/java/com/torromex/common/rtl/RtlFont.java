package com.torromex.common.rtl;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;
import com.ibm.icu.text.Bidi;

/**
 * Turns right-to-left text into the form a BitmapFont can draw left to right: Arabic letters take
 * their joined presentation forms and the line is put in visual order. typing() keeps the text
 * typed so far, so a text field can show it after every key.
 */
public class RtlFont {
    private static final char BACKSPACE = 8;
    private static final char DELETE = 127;

    private final StringBuilder typed = new StringBuilder();

    /**
     * Adds the typed character to the kept text (backspace and delete remove the last one,
     * other control characters are ignored) and returns the kept text ready to draw.
     */
    public String typing(char key) {
        if (key == BACKSPACE || key == DELETE) {
            if (typed.length() > 0) {
                typed.deleteCharAt(typed.length() - 1);
            }
        } else if (!Character.isISOControl(key)) {
            typed.append(key);
        }
        return getText(typed.toString());
    }

    /**
     * The text shaped and in visual order; text without right-to-left characters comes back as
     * it is.
     */
    public String getText(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        String shaped = text;
        try {
            ArabicShaping shaping = new ArabicShaping(ArabicShaping.LETTERS_SHAPE
                    | ArabicShaping.TEXT_DIRECTION_LOGICAL | ArabicShaping.LENGTH_GROW_SHRINK);
            shaped = shaping.shape(text);
        } catch (ArabicShapingException e) {
            // unshapeable text is still reordered below
        }
        Bidi bidi = new Bidi(shaped, Bidi.LEVEL_DEFAULT_RTL);
        return bidi.writeReordered(Bidi.DO_MIRRORING);
    }
}
