/*
 * An Image that remembers its outcome and shows that outcome's indexed atlas region; the
 * controller reads getOutcome to grey icons whose outcome is disabled.
 */
package com.torromex.fortune.controller;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.fortune.model.FortuneWheelOutcome;

/**
 * Icon of one outcome: the region "fortunewheel_outcome" with the outcome's id as index.
 */
public class FortuneWheelElementView extends Image {
    private final TextureAtlas atlas;
    private FortuneWheelOutcome outcome;

    public FortuneWheelElementView(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public FortuneWheelOutcome getOutcome() {
        return outcome;
    }

    public void setOutcome(FortuneWheelOutcome outcome) {
        this.outcome = outcome;
        // A null outcome is stored, but the drawable shown before is left in place.
        if (outcome == null) return;

        TextureRegion region = atlas.findRegion("fortunewheel_outcome", outcome.getIdentifier());
        // If the region is missing, the previous drawable stays, and a new view stays blank.
        if (region != null) {
            setDrawable(new TextureRegionDrawable(region));
        }
    }
}
