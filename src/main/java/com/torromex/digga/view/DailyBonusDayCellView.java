/*
 * Displays one of four supplied regions as the state of a cell: blank, waiting, ready or
 * collected. The constructor wraps each region in its own drawable once and starts blank. Each
 * setter only swaps the drawable, so changing state creates no objects and keeps the size given to
 * the constructor.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class DailyBonusDayCellView extends Image {
    private TextureRegionDrawable blankDrawable;
    private TextureRegionDrawable waitingDrawable;
    private TextureRegionDrawable readyDrawable;
    private TextureRegionDrawable collectedDrawable;

    public DailyBonusDayCellView(float width, float height, TextureRegion blankRegion,
                                 TextureRegion waitingRegion, TextureRegion readyRegion, TextureRegion collectedRegion) {
        setSize(width, height);

        blankDrawable = new TextureRegionDrawable(blankRegion);
        waitingDrawable = new TextureRegionDrawable(waitingRegion);
        readyDrawable = new TextureRegionDrawable(readyRegion);
        collectedDrawable = new TextureRegionDrawable(collectedRegion);

        setBlank();
    }

    public void setBlank() {
        setDrawable(blankDrawable);
    }

    public void setWaiting() {
        setDrawable(waitingDrawable);
    }

    public void setReady() {
        setDrawable(readyDrawable);
    }

    public void setCollected() {
        setDrawable(collectedDrawable);
    }
}
