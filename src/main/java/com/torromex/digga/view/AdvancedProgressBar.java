/*
 * A progress bar with a centred "value/max" text and a row of evenly spaced faint tick lines on
 * top. refreshViews rebuilds the ticks from a pool and recentres the text whenever the size or
 * position changes. act reformats the text every frame through a replaceable value-to-text
 * function. The instantiated flag keeps refreshViews from running before the label exists, in case
 * the superclass constructor moves or resizes the bar.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImprovedProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.utils.delegates.Function;

import java.util.Locale;

public class AdvancedProgressBar extends ImprovedProgressBar {
    /**
     * Unscaled layout units for the ticks: the gap between lines, the margin left free at each
     * end, and the size of each line.
     */
    private static final float LINES_PADDING = 14;
    private static final float LINES_SIDE_OFFSET = 15;
    private static final float LINE_WIDTH = 2;
    private static final float LINE_HEIGHT = 6;

    private Label progressValue;

    private Group linesContainer;
    private Array<Image> lines = new Array<>();
    /**
     * The default uses Double.toString, so 5.0 is shown as "5.0".
     */
    private Function<Double, String> valueToTextProcessor = (value) -> value.toString();

    /**
     * Pooled tick images are the single white texture tinted a faint translucent black, sized 2x6
     * scaled units.
     */
    private Pool<Image> linesPool = new Pool<Image>() {
        @Override
        protected Image newObject() {
            Image image = new Image(TextureHelper.singleWhiteTexture());
            image.setColor(new Color(0x0000001A));
            ScaleHelper.setSize(image, LINE_WIDTH, LINE_HEIGHT);

            return image;
        }
    };


    /**
     * Stays false until the label exists, and refreshViews does nothing while it is false.
     */
    private boolean instantiated;

    public AdvancedProgressBar(double min, double max, double stepSize, boolean vertical, ProgressBar.ProgressBarStyle style) {
        super(min, max, stepSize, vertical, style);

        progressValue = new Label(null,  new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE));

        ScaleHelper.setFontScale(progressValue, 10);
        progressValue.pack();
        progressValue.setAlignment(Align.center);
        addActor(progressValue);

        instantiated = true;
        refreshViews();
    }

    /**
     * Changes visibility only; the images stay in lines and go back to the pool on the next
     * rebuild.
     */
    public void hideLines() {
        for (Image line : lines) {
            line.setVisible(false);
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        refreshViews();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The text is rebuilt each frame from getValue and getMaxValue, with each part trimmed.
        // For example, a processor returning " 3 " and "10" gives "3/10".
        progressValue.setText(String.format(Locale.ENGLISH, "%s/%s",
                valueToTextProcessor.invoke(getValue()).trim(), valueToTextProcessor.invoke(getMaxValue()).trim()));
    }

    public void setTextValueProcessor(Function<Double, String> function) {
        // A null function is ignored and the previous processor is kept.
        if (function == null)
            return;
        valueToTextProcessor = function;
    }

    public void refreshViews() {
        if (!instantiated)
            return;
        recreateLines();
        progressValue.setSize(getWidth(), getHeight());
        progressValue.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        refreshViews();
    }

    private void recreateLines() {
        if (linesContainer == null) {
            linesContainer = new Group();
            linesContainer.setHeight(ScaleHelper.scale(LINE_HEIGHT));
        }
        // The container is emptied and detached before the rebuild. The old images go back to the
        // pool before lines is cleared.
        linesContainer.clearChildren();
        linesContainer.remove();

        linesPool.freeAll(lines);
        lines.clear();
        int linesCount = countLines();
        // A count of zero or less leaves the container detached, so no ticks are shown.
        if (linesCount <= 0)
            return;

        for (int i = 0; i < linesCount; i++) {
            Image line = linesPool.obtain();
            // Each line starts LINE_WIDTH + LINES_PADDING = 16 scaled units after the previous
            // one.
            line.setX(i * ScaleHelper.scale(LINE_WIDTH + LINES_PADDING));
            linesContainer.addActor(line);
            lines.add(line);
        }

        // The container ends at the right edge of the last line, so centring the container centres
        // the tick row.
        linesContainer.setWidth(lines.get(linesCount - 1).getRight());
        linesContainer.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        addActor(linesContainer);
    }

    private int countLines() {
        // The width left after two 15-unit margins is divided by the 16-unit step and rounded. For
        // example, where ScaleHelper.scale leaves values unchanged, a 200-wide bar gives round(170
        // / 16) = 11 lines.
        return MathUtils.round((getWidth() - ScaleHelper.scale(LINES_SIDE_OFFSET) * 2f)
                / ScaleHelper.scale(LINE_WIDTH + LINES_PADDING));
    }
}
