/*
 * Supplies the right-hand mine border images, drawn from four sprites named from the
 * "mine_r_border" template, and pins each view to the right edge of the supplier.
 */
package com.torromex.digga.controller.actors.mine.scrollControllers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Rectangle;

class RightBorderSupplier extends BorderSupplier {
    private static final String BORDER_IMAGE_NAME_TEMPLATE = "mine_r_border";
    private static final int IMAGE_COUNT = 4;

    RightBorderSupplier(MineScrollerController mineScrollerController, AssetManager assetManager) {
        super(mineScrollerController, assetManager);
    }

    @Override
    protected String getSpriteNameTemplate() {
        return BORDER_IMAGE_NAME_TEMPLATE;
    }

    @Override
    protected Rectangle generateViewBounds(float nextAppearanceHeight, float width, float height) {
        Rectangle ret = super.generateViewBounds(nextAppearanceHeight, width, height);

        // Aligns the view's right edge with the supplier's; for example, a 60-wide view in a
        // 720-wide supplier gets x = 660.
        ret.setX(this.getWidth() - ret.getWidth());

        return ret;
    }

    @Override
    protected int getImageCount() {
        return IMAGE_COUNT;
    }
}
