/*
 * A tinted button whose preferred size is the size it was last given, so layouts such as Table
 * keep an explicitly set width and height instead of sizing it from its drawable.
 */
package com.torromex.common.views;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class TintFixedSizeButton extends TintButton{
    public TintFixedSizeButton(TextureRegionDrawable drawable) {
        super(drawable);
    }

    public TintFixedSizeButton(TextureRegionDrawable drawable, Color tint) {
        super(drawable, tint);
    }

    public TintFixedSizeButton(NinePatchDrawable drawable) {
        super(drawable);
    }

    public TintFixedSizeButton(NinePatchDrawable drawable, Color tint) {
        super(drawable, tint);
    }

    public TintFixedSizeButton(Drawable drawable) {
        super(drawable);
    }

    public TintFixedSizeButton(Drawable drawable, Color tint) {
        super(drawable, tint);
    }

    @Override
    public float getPrefWidth() {
        // This returns 0 until a size is set, so a layout that uses preferred size would shrink
        // the button to nothing.
        return getWidth();
    }

    @Override
    public float getPrefHeight() {
        return getHeight();
    }
}
