/*
 * Shows one decimal digit by stacking one full-size image per texture region and making the image
 * at the digit's index visible, so an array index is the digit it draws. currentDigit records what
 * is shown, and hiding the group resets it so the next showDigit starts from nothing. Subclasses
 * reach the images and the current digit through the protected accessors to animate changes.
 */
package com.torromex.digga.controller.actors.kilometerCounter;

import com.annimon.stream.Stream;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.common.ScaleHelper;

public class CounterNumeric extends Group {
    /**
     * -1 means no digit is shown; showDigit ignores negative values, so it never goes below -1.
     */
    private int currentDigit = -1;
    private Image[] numericImages;
    protected Image[] getNumericImages() { return numericImages; }


    CounterNumeric(TextureRegion[] numericRegions) {
        ScaleHelper.setSize(this, 24, 34);
        numericImages = Stream.of(numericRegions)
                .map(TextureRegionDrawable::new)
                .map(Image::new)
                .toArray(Image[]::new);
        for (Image numericImage : numericImages) {
            numericImage.setFillParent(true);
            numericImage.setVisible(false);
            addActor(numericImage);
        }
    }

    protected int getCurrentDigit() {
        return currentDigit;
    }

    protected void setCurrentDigit(int newCurrentDigit) { currentDigit = newCurrentDigit; }

    /**
     * Hiding hides every image, stops its actions and resets currentDigit to -1, so a later
     * showDigit of the same value is not skipped as unchanged; showing keeps the current state.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (isVisible()) {
            return;
        }

        currentDigit = -1;
        for (Image numericImage : numericImages) {
            numericImage.clearActions();
            numericImage.setVisible(false);
        }
    }

    /**
     * value indexes numericImages, so it must be below the number of regions given; the switch
     * here is immediate, with no animation.
     */
    public void showDigit(int value) {
        if (currentDigit == value || value < 0) {
            return;
        }

        int previewsValue = currentDigit;

        currentDigit = value;

        numericImages[value].setVisible(true);

        if (previewsValue >= 0) {
            numericImages[previewsValue].setVisible(false);
        }
    }
}
