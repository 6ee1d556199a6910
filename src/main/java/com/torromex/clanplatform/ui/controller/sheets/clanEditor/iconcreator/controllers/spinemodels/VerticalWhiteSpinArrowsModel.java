/*
 * Arrow view model for a stacked pair: the atlas region is mirrored vertically for the second
 * arrow, which sits above the first.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spinemodels;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torromex.base.interfaces.IScaleHelper;

public class VerticalWhiteSpinArrowsModel extends WhiteSpinArrowsModel {


    public VerticalWhiteSpinArrowsModel(TextureAtlas atlas, IScaleHelper scaleHelper) {
        super(atlas, scaleHelper);
    }


    @Override
    protected TextureRegion loadTexture(TextureAtlas atlas) {
        return atlas.findRegion("pic_control_down");
    }

    @Override
    public void flipRegion(TextureRegion flippedRegion) {
        flippedRegion.flip(false, true);
    }


    /**
     * position arrows in widget group
     * @param firstArrow - first arrow
     * @param secondArrow - second arrow
     */
    @Override
    public void positionableArrows(Actor firstArrow, Actor secondArrow,
                                   float width, float height) {
        // At scale 1 the arrow is 24.01 tall because of the swapped getters, so the second arrow
        // starts at y = 24.01 + 16 = 40.01, directly above the first.
        firstArrow.setPosition(0, 0);
        secondArrow.setPosition(firstArrow.getX(),
                firstArrow.getY() + firstArrow.getHeight() + getBeetwenArrowsDistance());
    }


    /**
     * Width and height are reported swapped relative to the base fields, so each arrow is 28.28
     * wide and 24.01 tall at scale 1.
     */
    @Override
    public float getArrowWidth() {
        return arrowHeight;
    }


    @Override
    public float getArrowHeight() {
        return arrowWidth;
    }
}
