/*
 * Arrow view model for a side-by-side pair: the atlas region is mirrored horizontally for the
 * second arrow, which sits to the right of the first.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spinemodels;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torromex.base.interfaces.IScaleHelper;

public class HorizontalWhiteSpinArrowsModel extends WhiteSpinArrowsModel {

    public HorizontalWhiteSpinArrowsModel(TextureAtlas atlas, IScaleHelper scaleHelper) {
        super(atlas, scaleHelper);
    }

    @Override
    protected TextureRegion loadTexture(TextureAtlas atlas) {
        // findRegion returns null for a name absent from the atlas, which would leave the base
        // model's texture null.
        return atlas.findRegion("pic_control_to_left");
    }

    @Override
    public void flipRegion(TextureRegion flippedRegion) {
        flippedRegion.flip(true, false);
    }

    @Override
    public void positionableArrows(Actor firstArrow, Actor secondArrow,
                                   float width, float height) {
        // Only the arrow's own size and the gap decide placement. At scale 1 the first arrow is
        // 24.01 wide, so the second starts at x = 24.01 + 16 = 40.01.
        firstArrow.setPosition(0, 0);
        secondArrow.setPosition(firstArrow.getX() + firstArrow.getWidth() +
                getBeetwenArrowsDistance(), firstArrow.getY());
    }

    @Override
    public float getArrowWidth() {
        return arrowWidth;
    }

    @Override
    public float getArrowHeight() {
        return arrowHeight;
    }


}
