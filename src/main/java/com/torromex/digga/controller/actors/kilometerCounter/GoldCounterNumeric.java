/*
 * Same digit switch as the base counter, but the new image drops in with a 0.3 s bounce while
 * fading in over 0.3 s, and the old digit is hidden when that ends.
 */
package com.torromex.digga.controller.actors.kilometerCounter;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.common.ScaleHelper;

public class GoldCounterNumeric extends CounterNumeric {
    public GoldCounterNumeric(TextureRegion[] numericRegions) {
        super(numericRegions);
    }

    @Override
    public void showDigit(int value) {
        if(getCurrentDigit() == value || value < 0) {
            return;
        }

        int previewsValue = getCurrentDigit();

        setCurrentDigit(value);

        // Calling setVisible(true) after setCurrentDigit keeps the new value, since only hiding
        // resets the current digit.
        if (!isVisible()) {
            setVisible(true);
        }

        Image[] numericImages = getNumericImages();
        numericImages[value].setZIndex(10);
        numericImages[value].setVisible(true);
        numericImages[value].setPosition(0, ScaleHelper.scale(15));
        numericImages[value].getColor().a = 0;

        numericImages[value].addAction(Actions.sequence(Actions.parallel(Actions.moveTo(0, 0, 0.3f, Interpolation.bounce),
                Actions.alpha(1.f, 0.3f)), Actions.run(() -> {
            // Skips hiding when the previous digit has become current again during the animation,
            // so a quick switch back leaves it shown.
            if (previewsValue >= 0 && previewsValue != getCurrentDigit()) {
                numericImages[previewsValue].clearActions();
                numericImages[previewsValue].setVisible(false);
            }
        })));
    }
}
