/*
 * An image button that shows the given drawable as its image and, when pressed, a copy tinted by
 * DEFAULT_TINT or the supplied colour.
 */
package com.torromex.common.views;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class TintImageButton extends ImageButton {
    /**
     * The same light grey as TintButton's default, held as a separate shared instance.
     */
    public static final Color DEFAULT_TINT = new Color(0.95f, 0.95f, 0.95f, 1f);

    public TintImageButton(TextureRegionDrawable drawable) {
        this(drawable, DEFAULT_TINT);
    }

    public TintImageButton(TextureRegionDrawable drawable, Color tint) {
        super(drawable, drawable.tint(tint));
    }

    public TintImageButton(NinePatchDrawable drawable) {
        this(drawable, DEFAULT_TINT);
    }

    public TintImageButton(NinePatchDrawable drawable, Color tint) {
        super(drawable, drawable.tint(tint));
    }
}
