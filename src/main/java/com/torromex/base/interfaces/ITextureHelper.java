package com.torromex.base.interfaces;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Gives the shared atlases and plain textures of the embedded platforms.
 */
public interface ITextureHelper {
    TextureAtlas getDefaultAtlas();

    TextureAtlas getMtgAtlas();

    Texture white();

    Texture getScreenshot(Actor actor);
}
