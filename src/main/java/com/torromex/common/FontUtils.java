/*
 * Loads one bitmap font per Font constant at construction, picking a language-suffixed texture
 * from the default locale, and draws every font through a shader loaded from the shaders folder.
 * initialize creates the singleton and disposeInstance frees it; getInstance returns null before
 * initialize. A font without a localized texture is recorded as linked to its rootFont and is
 * resolved the first time get asks for it.
 */
package com.torromex.common;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class FontUtils {
    private final static String LOG_TAG = "FontUtils";

    private static final String pathToFonts = "fonts/";
    private static final String pathToFragmentShader = "shaders/distanceFonts/fragment.glsl";
    private static final String pathToVertexShader = "shaders/distanceFonts/vertex.glsl";

    /**
     * Reference size for getScale; a 16-point request gives 0.5.
     */
    private static final float DEFAULT_SCALE = 32f;

    private static final String CHINESE_ENDING = "_zn";
    private static final String KOREAN_ENDING = "_ko";
    private static final String HINDI_ENDING = "_hi";
    private static final String FARSI_ENDING = "_fa";
    private static final String TURKEY_ENDING = "_tr";
    private static final String JAPANESE_ENDING = "_ja";

    private static FontUtils INSTANCE = null;

    private ShaderProgram fontShader;

    private final Map<Font, BitmapFont> fontsMap = new HashMap<>();
    private final Map<Font, Font> linkedFontToFont = new HashMap<>();

    public static FontUtils getInstance() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return INSTANCE != null;
    }

    /**
     * A second call logs an error and returns null, leaving the existing instance in place.
     */
    public static FontUtils initialize() {
        if (isInitialized()) {
            Gdx.app.error(LOG_TAG, "FontUtils are initialized before. Don't invoke this method twice");
            return null;
        } else {
            return INSTANCE = new FontUtils();
        }
    }

    public static void disposeInstance() {
        if (INSTANCE != null){
            if (INSTANCE.fontsMap != null) {
                for (BitmapFont font : INSTANCE.fontsMap.values()) {
                    // An entry can be null when a linked font's root had no texture of its own.
                    if (font != null) {
                        font.dispose();
                    }
                }
            }
        }

        INSTANCE = null;
    }

    private FontUtils() {
        generateFonts();
    }

    private void generateFonts() {
        Stream.of(Font.values())
                .forEach(font -> {
                    String fontName = createFontName(font.name);
                    // For example, font "medium" under a Korean default locale looks for
                    // fonts/medium_ko.png and its matching .fnt file.
                    FileHandle handle = Gdx.files.internal(String.format("%s%s.png", pathToFonts, fontName));
                    if (!handle.exists()) {
                        // no localized texture: resolved lazily to the root font in get()
                        linkedFontToFont.put(font, font.rootFont);
                        return;
                    }
                    // The texture is created with mipmaps and linear filtering, so scaled text
                    // stays smooth.
                    Texture texture = new Texture(handle, true);
                    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    BitmapFont bitmap = new BitmapFont(Gdx.files.internal(String.format("%s%s.fnt", pathToFonts, fontName)), new TextureRegion(texture), false) {
                        @Override
                        public BitmapFontCache newFontCache() {
                            // Each of these draw overloads sets the font shader only for its own
                            // draw, then restores whatever shader the batch had before, so other
                            // sprites drawn in the same batch are unaffected.
                            return new BitmapFontCache(this, true) {
                                @Override
                                public void draw(Batch spriteBatch) {
                                    ShaderProgram shader = spriteBatch.getShader();
                                    spriteBatch.setShader(getFontShader());
                                    super.draw(spriteBatch);
                                    spriteBatch.setShader(shader);
                                }

                                @Override
                                public void draw(Batch spriteBatch, int start, int end) {
                                    ShaderProgram shader = spriteBatch.getShader();
                                    spriteBatch.setShader(getFontShader());
                                    super.draw(spriteBatch, start, end);
                                    spriteBatch.setShader(shader);
                                }

                                @Override
                                public void draw(Batch spriteBatch, float alphaModulation) {
                                    ShaderProgram shader = spriteBatch.getShader();
                                    spriteBatch.setShader(getFontShader());
                                    super.draw(spriteBatch, alphaModulation);
                                    spriteBatch.setShader(shader);
                                }
                            };
                        }
                    };
                    // Markup lets text carry inline colour tags. Owning the texture means
                    // disposing the font also frees its texture.
                    bitmap.getData().markupEnabled = true;
                    bitmap.setOwnsTexture(true);
                    if (!fontsMap.containsKey(font)) {
                        bitmap.getData().setScale(ScaleHelper.getScale() / 2);
                        fontsMap.put(font, bitmap);
                    }
                });
    }

    public BitmapFont get(Font font) {
        // The first lookup of a linked font copies its root's BitmapFont into fontsMap and removes
        // the link, so later calls are plain map reads. Regular and Bold have no root, so a
        // missing texture leaves them null.
        if (linkedFontToFont.containsKey(font)) {
            Font linkedFont = linkedFontToFont.remove(font);
            fontsMap.put(font, fontsMap.get(linkedFont));
        }

        return fontsMap.get(font);
    }

    /**
     * Chinese, Korean and Japanese are matched by exact language code, while Hindi, Farsi and
     * Turkish use a substring test on the code.
     */
    private String createFontName(String font) {
        Locale current;
        if ((current = Locale.getDefault()) != null) {
            if (Locale.CHINESE.getLanguage().equals(current.getLanguage())) {
                return font += CHINESE_ENDING;
            } else if (Locale.KOREA.getLanguage().equals(current.getLanguage())) {
                return font += KOREAN_ENDING;
            } else if (current.getLanguage().contains("hi")) {
                return font += HINDI_ENDING;
            } else if (current.getLanguage().contains("fa")) {
                return font += FARSI_ENDING;
            } else if (current.getLanguage().contains("tr")) {
                return font += TURKEY_ENDING;
            } else if (Locale.JAPAN.getLanguage().equals(current.getLanguage())) {
                return font += JAPANESE_ENDING;
            }
        }

        return font;
    }

    public static float getScale(float sizeFont) {
        return sizeFont / DEFAULT_SCALE;
    }

    /**
     * The shader is built on the first draw and then reused. A failed compile is only logged, and
     * the program is still returned.
     */
    private ShaderProgram getFontShader () {
        if (fontShader == null) {
            fontShader = new ShaderProgram(
                    Gdx.files.internal(pathToVertexShader),
                    Gdx.files.internal(pathToFragmentShader));
            if (!fontShader.isCompiled()) {
                Gdx.app.error("fontShader", "compilation failed:\n" + fontShader.getLog());
            }
        }
        return fontShader;
    }

    public enum Font{
        /**
         * rootFont is the font to fall back on when this one has no texture for the current
         * locale; null means there is no fallback.
         */
        Regular("regular", null),
        Medium("medium", Regular),
        Bold("bold", null),
        Digits("digits", Regular);

        public final String name;
        public final Font rootFont;

        Font(String name, Font rootFont) {
            this.name = name;
            this.rootFont = rootFont;
        }
    }
}
