/*
 * Five fixed-size segments, each a dark backing with a yellow fill image on top. setValue spreads
 * a 0..1 value over them: earlier segments are full, the current one is partly filled and later
 * ones are hidden. The fill images are kept in an array so that setValue can resize them.
 */
package com.torromex.digga.view.pets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

/**
 * A progress bar split into equal parts (the turtle pet's timer): parts fill one by one and the
 * current part fills in proportion.
 */
public class PartedProgress extends Group {

    private static final int PARTS = 5;
    private static final float PART_WIDTH = 9f;
    private static final float PART_HEIGHT = 5f;
    private static final float SPACING = 2f;

    private final Image[] fills = new Image[PARTS];

    public PartedProgress(AssetManager assetManager) {
        setTouchable(Touchable.disabled);
        // The width is five 9-unit parts plus four 2-unit gaps, 53 units before scaling.
        ScaleHelper.setSize(this, PARTS * PART_WIDTH + (PARTS - 1) * SPACING, PART_HEIGHT);

        for (int i = 0; i < PARTS; i++) {
            float x = ScaleHelper.scale(i * (PART_WIDTH + SPACING));

            Image back = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r2"));
            back.setColor(new Color(0x00000066));
            ScaleHelper.setSize(back, PART_WIDTH, PART_HEIGHT);
            back.setX(x);
            addActor(back);

            Image fill = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r2"));
            fill.setColor(new Color(0xFFC107FF));
            ScaleHelper.setSize(fill, PART_WIDTH, PART_HEIGHT);
            fill.setX(x);
            addActor(fill);
            fills[i] = fill;
        }

        // The bar starts empty, so every fill is hidden.
        setValue(0f);
    }

    /**
     * value is the filled share, 0..1; values outside are clamped.
     */
    public void setValue(float value) {
        float filledParts = MathUtils.clamp(value, 0f, 1f) * PARTS;
        for (int i = 0; i < PARTS; i++) {
            // For a value of 0.5, filledParts is 2.5: parts 0 and 1 get share 1, part 2 gets 0.5,
            // and parts 3 and 4 get 0 and are hidden.
            float share = MathUtils.clamp(filledParts - i, 0f, 1f);
            // A zero share hides the fill instead of leaving a zero-width image in place.
            fills[i].setVisible(share > 0f);
            fills[i].setWidth(ScaleHelper.scale(PART_WIDTH) * share);
        }
    }
}
