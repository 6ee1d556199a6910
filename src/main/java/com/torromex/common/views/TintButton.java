/*
 * Builds a button whose up look is the given drawable and whose pressed look is a tinted copy of
 * it, with a light grey tint by default.
 */
package com.torromex.common.views;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class TintButton extends Button {
    /**
     * A tint multiplies each colour channel, so 0.95 darkens the pressed look by 5% and keeps full
     * alpha; every default-tint constructor shares this one instance.
     */
    public static final Color DEFAULT_TINT = new Color(0.95f, 0.95f, 0.95f, 1f);

    public TintButton(TextureRegionDrawable drawable) {
        this(drawable, DEFAULT_TINT);
    }

    public TintButton(TextureRegionDrawable drawable, Color tint) {
        super(drawable, drawable.tint(tint));
    }

    public TintButton(NinePatchDrawable drawable) {
        this(drawable, DEFAULT_TINT);
    }

    public TintButton(NinePatchDrawable drawable, Color tint) {
        super(drawable, drawable.tint(tint));
    }

    public TintButton(Drawable drawable) {
        this(drawable, DEFAULT_TINT);
    }

    /**
     * For a drawable held under its general type; the kinds above are tinted, any other is used
     * as it is for the down look.
     */
    public TintButton(Drawable drawable, Color tint) {
        // With any other Drawable type, up and down are the same object, so pressing shows no
        // change.
        super(drawable, drawable instanceof TextureRegionDrawable ? ((TextureRegionDrawable) drawable).tint(tint)
                : drawable instanceof NinePatchDrawable ? ((NinePatchDrawable) drawable).tint(tint) : drawable);
    }

}
