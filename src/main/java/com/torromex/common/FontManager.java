package com.torromex.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain bitmap fonts by family and point size. Each family loads fonts/<file>.fnt (a 32-unit base
 * size, like the FontUtils fonts); each size is its own BitmapFont, made once and kept.
 */
public final class FontManager {
    private static final String FONTS_PATH = "fonts/";

    private static final Map<String, BitmapFont> FONTS = new HashMap<>();

    public enum FontName {
        UbuntuRegular("Ubuntu-Regular"),
        UbuntuMedium("Ubuntu-Medium"),
        UbuntuBold("Ubuntu-Bold"),
        Exo2SemiBold("Exo2-SemiBold");

        public final String fileName;

        FontName(String fileName) {
            this.fileName = fileName;
        }
    }

    private FontManager() {
    }

    /**
     * The font scaled so that its text is size units high on this device.
     */
    public static BitmapFont getBitmapFont(FontName name, int size) {
        String key = name.fileName + "_" + size;
        BitmapFont font = FONTS.get(key);
        if (font == null) {
            font = new BitmapFont(Gdx.files.internal(FONTS_PATH + name.fileName + ".fnt"));
            font.getData().setScale(ScaleHelper.scaleFont(size));
            font.getData().markupEnabled = true;
            FONTS.put(key, font);
        }
        return font;
    }
}
