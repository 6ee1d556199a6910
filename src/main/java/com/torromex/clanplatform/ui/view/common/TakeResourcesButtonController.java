/*
 * Lays out a take-resources button: a 62-unit image button inside a 94-unit square group, with an
 * animated circle behind it.
 */
package com.torromex.clanplatform.ui.view.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.view.AnimatedCircle;

public class TakeResourcesButtonController extends Group {
    private IScaleHelper scaleHelper;

    private Button button;
    private AnimatedCircle highlight;

    public TakeResourcesButtonController(IScaleHelper scaleHelper, TextureAtlas atlas) {
        this.scaleHelper = scaleHelper;
        scaleHelper.setSize(this, 94, 94);

        TextureRegionDrawable regionDrawable = new TextureRegionDrawable(atlas.findRegion("resource_take_btn"));

        button = new Button(regionDrawable);
        scaleHelper.setSize(button, 62, 62);
        // The button's centre sits 10 units below the group's middle, at 47 - 10 = 37 in unscaled
        // units.
        button.setPosition(getWidth() / 2, getHeight() / 2 - scaleHelper.scale(10), Align.center);
        addActor(button);

        highlight = new AnimatedCircle(scaleHelper, atlas, new Color(0xFC865133));
        // Adding the 10 back puts the circle at the group's centre, 47, so it sits higher than the
        // button.
        highlight.setPosition(button.getX(Align.center), button.getY(Align.center) + scaleHelper.scale(10), Align.center);
        addActor(highlight);

        // toBack makes the circle the first child, so the button draws over it.
        highlight.toBack();
    }
}
