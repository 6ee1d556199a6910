package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spin.arrow;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Texture, size and placement for an arrow pair. The first arrow uses the texture as is, and the
 * second uses a flipped copy.
 */
public interface IArrowsViewModel {

    /**
     * get spin controller arrow texture
     * @return - region
     */
    TextureRegion getArrowTexture();

    /**
     * get beetween arrows distance
     */
    float getBeetwenArrowsDistance();


    /**
     * position arrows on WidgetGroup
     * @param width - all widget width
     * @param height - all widget height
     * @param firstArrow - first arrow
     * @param secondArrow - second arrow
     */
    void positionableArrows(Actor firstArrow, Actor secondArrow,
                                   float width, float height);


    /**
     * flip region, for second arrow
     * @param flippedRegion - copy of the arrow region to flip
     */
    void flipRegion(TextureRegion flippedRegion);

    /**
     * get arrow width
     * @return float
     */
    float getArrowWidth();

    /**
     * get arrow height
     * @return float
     */
    float getArrowHeight();
}
