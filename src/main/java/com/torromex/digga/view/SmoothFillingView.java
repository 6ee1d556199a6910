/*
 * Horizontal fill bar whose foreground width eases toward a target fraction of the view's width.
 * setCurrentValue clamps the target to 0..1 and either lets act animate toward it or, when now is
 * true, jumps there at once.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.common.helpers.TextureHelper;

public class SmoothFillingView extends Group {

    private static final float EPS = 0.005f;

    private Image foreground;
    /**
     * Target fraction, always within 0..1 after setCurrentValue.
     */
    private float currentValue;
    /**
     * Displayed fraction, which act moves toward currentValue.
     */
    private float calculatedValue;

    public SmoothFillingView(float width, float height, Color backgroundColor, Color foregroundColor) {
        setSize(width, height);
        Image background = new Image(TextureHelper.fromColor(backgroundColor));
        foreground = new Image(TextureHelper.fromColor(foregroundColor));
        addActor(background);
        addActor(foreground);
        background.setSize(width, height);
        foreground.setHeight(height);
        updateForeground();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (calculatedValue == currentValue) {
            return;
        }
        float dif = Math.abs(currentValue - calculatedValue);
        // Gaps under EPS snap exactly, which ends the animation through the early return above.
        if (dif < EPS) {
            calculatedValue = currentValue;
        } else {
            // Eases by delta*3 of the gap: at 60 fps, going from 0 toward 1 reaches 0.05 after one
            // frame.
            calculatedValue = MathUtils.lerp(calculatedValue, currentValue, delta * 3);
        }

        updateForeground();
    }

    //<editor-fold desc="Public methods">
    public void setCurrentValue(float value) {
        setCurrentValue(value, false);
    }

    public void setCurrentValue(float currentValue, boolean now) {
        this.currentValue = currentValue;
        // Out-of-range input is clamped: -0.2 becomes 0 and 1.5 becomes 1.
        if (this.currentValue < 0) {
            this.currentValue = 0f;
        } else if (this.currentValue > 1) {
            this.currentValue = 1f;
        }
        if (now) {
            forceUpdate();
        }
    }

    public void forceUpdate() {
        calculatedValue = currentValue;
        updateForeground();
    }
    //</editor-fold>

    //<editor-fold desc="Help methods">
    private void updateForeground() {
        // Width follows the group's current width: 0.25 on a 200-wide view gives 50.
        foreground.setWidth(getWidth() * calculatedValue);
    }
    //</editor-fold>


}
