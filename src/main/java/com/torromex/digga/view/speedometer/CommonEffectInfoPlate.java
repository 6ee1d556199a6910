/*
 * Draws a small tilted plate that shows an effect's value above its name, recentring each label
 * horizontally whenever its text changes. The constructor lays out a stretched background image
 * and two empty labels, then rotates the group 8 degrees about its origin. setValue plays a
 * bounce-scale pulse when the value changes. setColor tints only the plate, and setName sets the
 * name label.
 */
package com.torromex.digga.view.speedometer;

import static com.torromex.common.ScaleHelper.scale;
import static com.torromex.common.ScaleHelper.scaleFont;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.helpers.TextureHelper;

public class CommonEffectInfoPlate extends Group {

    private Image plate;
    private Label boostName, boostValue;

    public CommonEffectInfoPlate(AssetManager assetManager) {
        setSize(scale(51), scale(33));

        plate = new Image((TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "plate_with_current_boost")));
        plate.setFillParent(true);
        addActor(plate);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        boostValue = new Label(null, style);
        boostValue.setFontScale(scaleFont(10));
        boostValue.pack();
        // At construction the group sits at y 0, so getY(Align.top) equals the group height and
        // both labels are placed down from the top edge.
        boostValue.setPosition(scale(10), getY(Align.top) - scale(4), Align.topLeft);
        addActor(boostValue);

        style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        boostName = new Label(null, style);
        boostName.setFontScale(scaleFont(8));
        boostName.pack();
        boostName.setPosition(boostName.getWidth() / 2 + scale(7), getY(Align.top) - scale(15), Align.top);
        addActor(boostName);

        setRotation(8);
    }

    @Override
    public void setColor(Color color) {
        plate.setColor(color);
    }

    public void setValue(String value) {
        // Because it compares against the current text, repeating the same value updates layout
        // but does not restart the pulse.
        if (!value.equals(boostValue.getText().toString())) {
            addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.25f, Interpolation.bounceOut),
                            Actions.scaleTo(1, 1, 0.25f, Interpolation.bounceOut)));
        }
        boostValue.setText(value);
        boostValue.pack();
        // The centre sits 4 scaled units left of the middle: a width of 51 scaled units gives
        // 21.5.
        boostValue.setX(getWidth()/2 - scale(4), Align.center);
    }

    @Override
    public void setName(String name) {
        // Does not call the Actor version, so the actor's own name stays unchanged.
        boostName.setText(name);
        boostName.pack();
        boostName.setX(getWidth()/2 - scale(4), Align.center);
    }

}
