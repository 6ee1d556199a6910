/*
 * Supplies the left-border sprite name template and image count to the BorderSupplier base. It
 * also overrides view placement so every border view sits at the parent's left edge.
 */
package com.torromex.digga.controller.actors.mine.scrollControllers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Rectangle;

/**
 * Left mine border scroller views controller
 */
class LeftBorderSupplier extends BorderSupplier {
    private static final String BORDER_IMAGE_NAME_TEMPLATE = "mine_l_border";
    private static final int IMAGE_COUNT = 4;

    LeftBorderSupplier(MineScrollerController scrollerController, AssetManager assetManager) {
        super(scrollerController, assetManager);
    }

    @Override
    protected String getSpriteNameTemplate() {
        return BORDER_IMAGE_NAME_TEMPLATE;
    }

    @Override
    protected int getImageCount() {
        return IMAGE_COUNT;
    }

    @Override
    protected Rectangle generateViewBounds(float remainingHeight, float width, float height) {
        Rectangle parentRec = super.generateViewBounds(remainingHeight, width, height);
        // Only x is pinned to 0; the y computed by the base from the remaining height is kept.
        parentRec.setX(0);
        return parentRec;
    }

}
