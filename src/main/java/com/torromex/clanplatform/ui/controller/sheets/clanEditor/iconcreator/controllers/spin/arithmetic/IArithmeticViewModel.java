package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spin.arithmetic;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Supplies textures, sizes and placement for the minus/plus pair. Sizes are set on the images
 * before positionalActors runs.
 */
public interface IArithmeticViewModel {

    float getBeetwenDistance();

    float getMinusHeight();

    TextureRegion getMinusTexture();

    float getMinusWidth();

    /**
     * position actors on scene2d.
     * @param minusImage -  minus image
     * @param plusImage - plus image
     * @param width - all image width
     * @param height - all image height
     */
    void positionalActors(Actor minusImage, Actor plusImage,
                                 float width, float height);

    float getPlusHeight();

    TextureRegion getPlusTexture();

    float getPlusWidth();

}
