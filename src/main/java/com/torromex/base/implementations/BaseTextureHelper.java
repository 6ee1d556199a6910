/*
 * Loads the default and second atlas for one scale folder through the shared asset manager and
 * returns them on request. It also lazily makes a 1x1 white texture shared by all instances.
 */
package com.torromex.base.implementations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torromex.base.helpers.HelpersConfiguration;
import com.torromex.base.interfaces.ITextureHelper;

public final class BaseTextureHelper implements ITextureHelper {
    private static final String LOG_TAG = "BaseTextureHelper";

    private String scaleDirectory;
    private AssetManager assetManager;
    /**
     * Static, so every instance hands out the same texture; creating a new helper disposes it
     * first.
     */
    private static Texture WHITE;

    public BaseTextureHelper(AssetManager assetManager, String scaleDirectory) {
        this.scaleDirectory = scaleDirectory;
        this.assetManager = assetManager;

        if (WHITE != null) {
            WHITE.dispose();
            WHITE = null;
        }

        assetManager.load(String.format(HelpersConfiguration.defaultAtlasPath, scaleDirectory), TextureAtlas.class);
        assetManager.load(String.format(HelpersConfiguration.mtgAtlasPath, scaleDirectory), TextureAtlas.class);
        // Blocks until both atlases are loaded, so the getters below can fetch them at once; their
        // paths must match these load calls exactly.
        assetManager.finishLoading();
    }

    @Override
    public TextureAtlas getDefaultAtlas() {
        return assetManager.get(String.format(HelpersConfiguration.defaultAtlasPath, scaleDirectory), TextureAtlas.class);
    }

    @Override
    public TextureAtlas getMtgAtlas() {
        return assetManager.get(String.format(HelpersConfiguration.mtgAtlasPath, scaleDirectory), TextureAtlas.class);
    }

    private Texture fromColor(Color color) {
        Pixmap colorPixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        colorPixmap.fill();

        colorPixmap.setColor(color);
        colorPixmap.fill();

        Texture texture = new Texture(colorPixmap);
        // The pixmap can be freed once the texture has been created from it.
        colorPixmap.dispose();

        return texture;
    }

    @Override
    public Texture white() {
        // A handle of 0 means the texture object is gone, for example after disposal, so a new one
        // is made.
        if (WHITE == null || WHITE.getTextureObjectHandle() == 0)
            WHITE = fromColor(Color.WHITE);

        return WHITE;
    }

    @Override
    public Texture getScreenshot(Actor actor) {
        Gdx.app.error(LOG_TAG, "Screenshot is not implemented yet");
        return new Texture(1, 1, Pixmap.Format.RGB888);
    }
}
