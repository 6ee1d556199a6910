/*
 * Draws a thin horizontal bar split into stepsCount equal segments separated by gaps, each segment
 * a tinted white texture. paintToNextStep colours the first N segments green. The segments are
 * built once in the constructor, so the step count cannot change afterwards.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class StepByStepProgress extends Group {
    private static final float TOTAL_WIDTH = 224f;
    private static final float TOTAL_HEIGHT = 4f;

    private static final Color EMPTY = new Color(0xEEEEEEFF);
    private static final Color FULL = new Color(0x86C45CFF);

    private Image[] stepContainer;
    private float stepWidth;
    private float interval;
    private int stepsCount;

    public StepByStepProgress(int stepsCount) {
        interval = 3f;
        this.stepsCount = stepsCount;
        ScaleHelper.setSize(this, TOTAL_WIDTH, TOTAL_HEIGHT);
        createLines();
    }

    private void createLines() {
        // Each segment takes an equal share of the 224-unit width minus the 3-unit gap. With 4
        // steps, each segment is 53 wide and they start at 0, 56, 112 and 168, which leaves the
        // last gap after the final segment. Widths and positions are in unscaled units passed
        // through ScaleHelper.scale.
        stepWidth = (TOTAL_WIDTH / stepsCount) - interval;
        stepContainer = new Image[stepsCount];
        for (int i=0; i<stepsCount; i++){
            stepContainer[i] = singleStep();
            stepContainer[i].setX(ScaleHelper.scale(interval*i + stepWidth*i));
            addActor(stepContainer[i]);
        }
    }

    private Image singleStep() {
        Image img = new Image(TextureHelper.singleWhiteTexture());
        img.setColor(EMPTY);
        img.setHeight(ScaleHelper.scale(TOTAL_HEIGHT));
        img.setWidth(ScaleHelper.scale(stepWidth));
        return img;
    }

    /**
     * Segments with an index below progress get FULL and the rest get EMPTY, so 0 clears the bar
     * and any value at or above stepsCount fills it; progress 2 of 4 colours segments 0 and 1.
     */
    public void paintToNextStep(int progress) {
        for (int i=0; i<stepsCount; i++) {
            if (i < progress) {
                stepContainer[i].setColor(FULL);
            } else {
                stepContainer[i].setColor(EMPTY);
            }
        }
    }
}
