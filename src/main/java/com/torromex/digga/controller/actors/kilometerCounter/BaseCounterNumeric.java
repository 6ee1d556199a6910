/*
 * Animates a digit change by dropping the new digit's image in from above while it fades in, and
 * hides the previous digit only after that animation ends.
 */
package com.torromex.digga.controller.actors.kilometerCounter;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.common.ScaleHelper;

public class BaseCounterNumeric extends CounterNumeric {
    public BaseCounterNumeric(TextureRegion[] numericRegions) {
        super(numericRegions);
    }

    @Override
    public void showDigit(int value) {
        if (getCurrentDigit() == value || value < 0) {
            return;
        }

        if (!isVisible()) {
            setVisible(true);
        }

        int previewsValue = getCurrentDigit();

        setCurrentDigit(value);
        Image[] numericImages = getNumericImages();
        // Stops any unfinished animation on this image and raises it above the other digits so it
        // covers the old one while sliding in.
        numericImages[value].clearActions();
        numericImages[value].setZIndex(10);
        numericImages[value].setVisible(true);
        numericImages[value].setPosition(0, ScaleHelper.scale(15));
        numericImages[value].getColor().a = 0;

        // The slide takes 0.17 s and the fade 0.2 s, and the run step follows both; after a quick
        // 3, 5, 3 sequence the previous digit equals the current one by then and stays shown.
        numericImages[value].addAction(Actions.sequence(Actions.parallel(Actions.moveTo(0, 0, 0.17f),
                Actions.alpha(1.f, 0.2f)), Actions.run(() -> {
            // Hide the previous digit, including 0, once the new digit has appeared.
            if (previewsValue >= 0 && previewsValue != getCurrentDigit()) {
                numericImages[previewsValue].clearActions();
                numericImages[previewsValue].setVisible(false);
            }
        })));
    }
}
