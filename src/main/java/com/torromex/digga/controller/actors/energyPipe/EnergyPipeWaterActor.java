/*
 * Draws the liquid inside the energy pipe: a nine-patch strip whose width follows the digger's
 * energy fraction and which bobs up and down. It is clipped to this actor's bounds, and the bubble
 * group draws over it inside the same clip. Each act reads the real fill, advances the vertical
 * bob, then eases the displayed fill toward the real one and resizes the bubble group to match.
 */
package com.torromex.digga.controller.actors.energyPipe;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;

class EnergyPipeWaterActor extends Group {
    private NinePatch waterPatchImage;

    /**
     * Kept between the lower bound computed in calculateWaterYOffset and 0.
     */
    private float waterYOffset;
    /**
     * −1 moves the strip down and 1 moves it up; the bounds flip it.
     */
    private int waterYMoveCoefficient = -1;
    private float currentWaterFill = 0;
    /**
     * The fill fraction actually drawn; it trails currentWaterFill through easing.
     */
    private float calculatedWaterFill;
    private EnergyPipeBubblesGroup bubblesGroup;

    private static final float WATER_TOP_OFFSET = 20;
    private static final float WATER_Y_SPEED = 70;
    private Digger digger;

    EnergyPipeWaterActor(AssetManager assetManager) {
        TextureAtlas defaultAtlas =
                assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        // An 18-pixel right cap stays fixed while the rest of the region stretches horizontally.
        waterPatchImage = new NinePatch(defaultAtlas.findRegion("energy_scale_filling"), 0, 18, 0, 0);
        waterPatchImage.scale(ScaleHelper.scale(0.5f), ScaleHelper.scale(0.5f));

        bubblesGroup = new EnergyPipeBubblesGroup(assetManager);
        addActor(bubblesGroup);

        digger = CoreManager.getInstance().getGameManager().getState().getDigger();
        calculateCurrentWaterFill();
        // Starting equal means no easing on creation; the bubble width is only set once the two
        // values differ.
        calculatedWaterFill = currentWaterFill;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Only the height is copied here; calculateWaterFill sets the bubble group's width.
        bubblesGroup.setHeight(getHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        calculateCurrentWaterFill();
        calculateWaterYOffset(delta);
        calculateWaterFill(delta);
    }

    private void calculateCurrentWaterFill() {
        // Computed in double and cast; e.g. 30 energy of 120 capacity gives 0.25.
        currentWaterFill = (float)(digger.getCurrentEnergy() / digger.getEnergyCapacity());
    }

    private void calculateWaterYOffset(float delta) {
        // e.g. delta 0.016, speed 70 and scale 1 move the strip 1.12 units per frame.
        waterYOffset += delta * WATER_Y_SPEED * waterYMoveCoefficient * ScaleHelper.getScale();

        float waterTotalHeight = waterPatchImage.getTotalHeight();
        float actorHeight = getHeight();

        // e.g. total height 100, actor height 40 and top offset 20 put the floor at −40, so the
        // strip bounces between −40 and 0.
        if  (waterYOffset - actorHeight - WATER_TOP_OFFSET <= -waterTotalHeight) {
            waterYOffset = -waterTotalHeight + actorHeight + WATER_TOP_OFFSET;
            waterYMoveCoefficient = 1;
        } else if (waterYOffset >= 0) {
            waterYOffset = 0;
            waterYMoveCoefficient = -1;
        }
    }

    private void calculateWaterFill(float delta) {
        if (calculatedWaterFill != currentWaterFill) {
            // The easing factor is delta × 6, capped at 1; at 60 fps it closes 10% of the gap per
            // frame, and a frame longer than 1/6 s snaps straight to the target.
            calculatedWaterFill = MathUtils.lerp(
                    calculatedWaterFill,
                    currentWaterFill,
                    (delta * 6 > 1)
                            ? 1
                            : delta * 6
            );

            // Snaps once within 0.003, so the lerp stops instead of creeping forever and the
            // branch stops running.
            if (Math.abs(calculatedWaterFill - currentWaterFill) < 0.003f) {
                calculatedWaterFill = currentWaterFill;
            }

            float bubblesMaxWidth = getWidth() * calculatedWaterFill;
            bubblesGroup.setWidth(bubblesMaxWidth);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Drawn at getX and getY plus waterYOffset; the clip rectangle limits what shows to this
        // actor's bounds.
        float waterXOffset = getX();
        float waterTotalHeight = waterPatchImage.getTotalHeight();
        float waterWidth = getWidth() * calculatedWaterFill;

        // Flushing first keeps earlier batched sprites from being clipped by this actor's scissor.
        batch.flush();
        // When clipBegin returns false, nothing is drawn, including the bubbles.
        if (clipBegin()) {
            waterPatchImage.draw(batch,
                    waterXOffset,
                    getY() + waterYOffset,
                    waterWidth,
                    waterTotalHeight);
            super.draw(batch, parentAlpha);
            // Flushing before clipEnd renders the water and bubbles while the scissor is still
            // active.
            batch.flush();

            clipEnd();
        }
    }

}
