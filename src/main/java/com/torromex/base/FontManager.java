/*
 * Loads one bitmap font per Font value from fontsPath, using its name as the base of a .png
 * texture and a .fnt descriptor, and keeps the fonts in a map that get reads. Fonts already
 * present in a map passed to the constructor are kept and not loaded again. Each font draws
 * through a cache that swaps the shared shader onto the batch for the draw and then restores the
 * previous shader, so the rest of the batch keeps its own shader. The shader is built once per
 * manager, before any font is loaded.
 */
package com.torromex.base;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.torromex.base.implementations.BaseScaleHelper;

import java.util.HashMap;
import java.util.Map;

public class FontManager {

    public enum Font {
        MuseoSansCyrl_500("MuseoSansCyrl-500"),
        MuseoSansCyrl_700("MuseoSansCyrl-700"),
        MuseoSansCyrl_900("MuseoSansCyrl-900");

        /**
         * Base file name, without extension, under fontsPath.
         */
        public final String name;

        Font(String name) {
            this.name = name;
        }
    }

    private Map<Font, BitmapFont> fontsMap;
    private ShaderProgram fontShader;

    FontManager() {
        this(new HashMap<Font, BitmapFont>());
    }

    FontManager(Map<Font, BitmapFont> map) {
        fontsMap = map;

        String fontsVertexShaderPath = ManagersConfiguration.fontsVertexShaderPath;
        String fontsFragmentShaderPath = ManagersConfiguration.fontsFragmentShaderPath;
        fontShader = new ShaderProgram(Gdx.files.internal(fontsVertexShaderPath),
                Gdx.files.internal(fontsFragmentShaderPath));

        // A failed compile is only logged; the fonts are still created and drawn with this shader.
        if (!fontShader.isCompiled()) {
            Gdx.app.error("fontShader", "compilation failed:\n" + fontShader.getLog());
        }

        generateFonts();
    }

    private void generateFonts() {
        final String fontsPath = ManagersConfiguration.fontsPath;

        Stream.of(Font.values()).forEach(font -> {
            if (fontsMap.containsKey(font)) {
                return;
            }

            Texture texture = new Texture(Gdx.files.internal(String.format("%s%s.png", fontsPath, font.name)), true);
            // The texture is created with mipmaps, which the minifying filter samples.
            texture.setFilter(Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Linear);

            BitmapFont bitmapFont = new BitmapFont(Gdx.files.internal(String.format("%s%s.fnt", fontsPath, font.name)),
                    new TextureRegion(texture), false) {
                @Override
                public BitmapFontCache newFontCache() {
                    // Passing true makes the cache snap glyph positions to whole numbers.
                    return new BitmapFontCache(this, true) {
                        @Override
                        public void draw(Batch spriteBatch) {
                            ShaderProgram oldShader = spriteBatch.getShader();
                            spriteBatch.setShader(fontShader);
                            super.draw(spriteBatch);
                            spriteBatch.setShader(oldShader);
                        }

                        @Override
                        public void draw(Batch spriteBatch, int i, int i1) {
                            ShaderProgram oldShader = spriteBatch.getShader();
                            spriteBatch.setShader(fontShader);
                            super.draw(spriteBatch, i, i1);
                            spriteBatch.setShader(oldShader);
                        }

                        @Override
                        public void draw(Batch spriteBatch, float alphaModulation) {
                            ShaderProgram oldShader = spriteBatch.getShader();
                            spriteBatch.setShader(fontShader);
                            super.draw(spriteBatch, alphaModulation);
                            spriteBatch.setShader(oldShader);
                        }
                    };
                }
            };

            // Sets the font data scale to half the base scale helper's value; label font scales
            // then multiply on top of it.
            bitmapFont.getData().setScale(new BaseScaleHelper().getScale() / 2f);
            // Markup lets text carry inline color tags.
            bitmapFont.getData().markupEnabled = true;

            fontsMap.put(font, bitmapFont);
        });
    }

    public BitmapFont get(Font font) {
        return fontsMap.get(font);
    }
}
