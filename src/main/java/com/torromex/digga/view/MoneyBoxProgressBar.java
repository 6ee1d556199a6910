/*
 * Draws a money-box fill bar with a tick-mark scale, a crystal at the fill's leading edge, a
 * title, and a "current/max" label. Value setters store the numbers, and unless animation is on
 * they snap the displayed fraction (visualValue) to them. When animation is on, act eases
 * visualValue toward the target each frame. refresh lays out every child from the group's width
 * and visualValue. On each refresh the tick marks are rebuilt from a pool.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.localization.LocalizationManager;

public class MoneyBoxProgressBar extends Group {
    private BBNumber currentValue = NumberFactory.ZERO;
    private BBNumber maxValue = NumberFactory.ZERO;

    private Image scaleBg;
    private Group linesContainer;
    private Image scaleFillness;
    private Image crystal;
    private Image dangerScale;
    private Label fillnessTitle;
    private Label fillnessValueLabel;
    private AssetManager assetManager;
    private Pool<Image> linesPool;
    private Array<Image> lines = new Array<>();

    /**
     * Displayed fill fraction in 0..1, which can lag behind the real ratio while animating.
     */
    private float visualValue = 0.0f;

    private static final float LINE_WIDTH = 2.0f;
    private static final float LINE_HEIGHT = 7.0f;
    private static final float LINES_PADDING = 14.0f;
    private static final float LINES_SIDE_OFFSET = 17.0f;
    private static final float HEIGHT = 54.0f;
    private static final float WIDTH = 240.0f;
    private static final Color TITLE_COLOR = new Color(0x737271FF);
    private static final Color FILLNESS_COLOR = new Color(0x4A4646FF);

    private boolean isDanger = false;
    private boolean isAnimated = false;
    /**
     * When set and the bar has caught up with its target, the fill restarts from empty, so the bar
     * fills again and again.
     */
    private boolean animationLoop = false;

    public MoneyBoxProgressBar (AssetManager assetManager) {
        super();
        this.assetManager = assetManager;
        this.linesPool = new Pool<Image>() {
            @Override
            protected Image newObject () {
                final Image result = new Image(TextureHelper.singleWhiteTexture());
                result.setColor(new Color(0x1a));
                ScaleHelper.setSize(result, LINE_WIDTH, LINE_HEIGHT);
                return result;
            }
        };
        // The views are created before the group is sized, because refresh, reached through
        // sizeChanged, reads them.
        createViews();
        ScaleHelper.setSize(this, WIDTH, HEIGHT);
    }

    public void setMaxValue(BBNumber maxValue) {
        this.maxValue = maxValue;
        refresh();
    }

    public void setValue(BBNumber value) {
        currentValue = value;
        // The BBNumber ratio is taken to 6 decimal places; the float overload then recomputes
        // currentValue from it.
        setValue((float)value.divide(maxValue, 6).toDouble());
    }

    public void setValue(float value) {
        // Rebuilds the whole-number current value from the fraction; e.g. max 1000 and 0.333 give
        // 333.
        currentValue = maxValue.multiply(value).truncate(0);

        if (!isAnimated) {
            visualValue = computeVisualValue();
        }

        refresh();
    }

    public void setDangerState(boolean isDanger) {
        this.isDanger = isDanger;
        dangerScale.setVisible(isDanger);
        scaleFillness.setVisible(!isDanger);
    }

    public void setAnimated(boolean isAnimated) {
        this.isAnimated = isAnimated;
    }

    public void setAnimationLooped(boolean looped) {
        animationLoop = looped;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        refresh();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (isAnimated) {
            float targetValue = computeVisualValue();
            // Treats a gap under 0.001 as arrival, since lerp only approaches the target and never
            // reaches it exactly.
            if (animationLoop && Math.abs(visualValue - targetValue) < 0.001f) {
                visualValue = 0.0f;
            } else {
                // Uses delta as the lerp factor, so each frame closes that share of the gap; at
                // delta 0.016 about 1.6% of it.
                visualValue = MathUtils.lerp(visualValue, targetValue, delta);
            }
            visualValue = MathUtils.clamp(visualValue, 0.0f, 1.0f);
            refresh();
        }
    }

    private void refresh() {
        scaleBg.setWidth(getWidth());
        scaleBg.setPosition(getWidth() / 2, ScaleHelper.scale(7), Align.bottom);

        scaleFillness.setVisible(!isDanger);
        dangerScale.setVisible(isDanger);
        // The danger bar's width follows the fill fraction, but it never drops below 64 scaled
        // units, so an empty bar stays visible.
        dangerScale.setWidth(Math.max(getWidth() * visualValue, ScaleHelper.scale(64)));
        dangerScale.setPosition(scaleBg.getX(), scaleBg.getY(Align.center), Align.left);

        // E.g. width 240 and visualValue 0.5 give 120 + 10 = 130, which is above the 64 minimum.
        // The fill image also starts 5 units left of the background, so it overhangs the
        // background on both sides.
        scaleFillness.setWidth(Math.max(getWidth() * visualValue + ScaleHelper.scale(10), ScaleHelper.scale(64)));
        scaleFillness.setPosition(scaleBg.getX() - ScaleHelper.scale(5), scaleBg.getY(Align.center), Align.left);

        // Places the crystal 14 units inside the fill's right edge, so that it moves with the
        // fill.
        crystal.setPosition(scaleFillness.getRight() - ScaleHelper.scale(14), scaleFillness.getY(Align.center) - ScaleHelper.scale(2), Align.center);

        redrawLines();
        // The tick container is added later than the crystal during the first refresh, so this
        // keeps the crystal drawn over the ticks.
        crystal.toFront();
        fillnessTitle.setPosition(scaleBg.getX(), scaleBg.getTop() + ScaleHelper.scale(6));

        // Formats both numbers with their own toString; e.g. "333/1000".
        fillnessValueLabel.setText(String.format("%s/%s", currentValue, maxValue));
        fillnessValueLabel.pack();
        fillnessValueLabel.setPosition(scaleBg.getRight(), scaleBg.getTop() + ScaleHelper.scale(6), Align.bottomRight);
    }

    private void redrawLines() {
        final int linesCount = countLines();

        if (linesContainer == null) {
            linesContainer = new Group();
            linesContainer.setHeight(ScaleHelper.scale(LINE_HEIGHT));
            addActor(linesContainer);
        }

        linesContainer.clearChildren();

        // Returns every old tick image to the pool first, so that the loop below reuses them
        // instead of creating new ones.
        linesPool.freeAll(lines);
        lines.clear();

        for (int i = 0; i < linesCount; i++) {
            final Image line = linesPool.obtain();
            // Ticks sit every 16 scaled units (2 wide plus a 14 gap), starting at 0.
            line.setX(i * ScaleHelper.scale(LINE_WIDTH + LINES_PADDING));
            linesContainer.addActor(line);
            lines.add(line);
        }

        // The container is as wide as the right edge of the last tick, which lets it be centred
        // across the bar.
        linesContainer.setWidth(lines.get(linesCount - 1).getRight());
        linesContainer.setPosition(getWidth() / 2, scaleBg.getY(Align.center), Align.center);
    }

    private float computeVisualValue() {
        // A non-positive max or current gives an empty bar, so there is no division by zero or
        // negative fill.
        if (maxValue.compareTo(NumberFactory.ZERO) <= 0 || currentValue.compareTo(NumberFactory.ZERO) <= 0) {
            return 0.0f;
        } else if (currentValue.compareTo(maxValue) >= 0) {
            return 1.0f;
        }
        // Rounds to 2 decimals; e.g. 37 of 100 gives 0.37.
        return MathUtils.clamp((float) currentValue.divide(maxValue, 2).toDouble(), 0.0f, 1.0f);
    }

    private int countLines() {
        // E.g. unscaled width 240: (240 - 34) / 16 = 12.875, which rounds to 13 ticks.
        return MathUtils.round((getWidth() - (ScaleHelper.scale(LINES_SIDE_OFFSET) * 2)) / ScaleHelper.scale(LINES_PADDING + LINE_WIDTH));
    }

    private void createViews() {
        final TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        scaleBg = new Image(atlas.createPatch("mb_progress_bg"));
        scaleBg.setHeight(ScaleHelper.scale(25));
        addActor(scaleBg);

        dangerScale = new Image(atlas.createPatch("mb_progress_danger"));
        dangerScale.setHeight(ScaleHelper.scale(25));
        dangerScale.setVisible(false);
        addActor(dangerScale);

        scaleFillness = new Image(atlas.createPatch("mb_progress_fill"));
        scaleFillness.setHeight(ScaleHelper.scale(35));
        addActor(scaleFillness);

        crystal = new Image(atlas.findRegion("crystal", 72));
        ScaleHelper.setSize(crystal, 36, 42);
        addActor(crystal);

        fillnessTitle = new Label(LocalizationManager.get("MONEYBOX_PROGRESS_TITLE"),
                                  new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), TITLE_COLOR));
        fillnessTitle.setFontScale(ScaleHelper.scaleFont(10));
        addActor(fillnessTitle);

        fillnessValueLabel = new Label(null,
                                       new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), FILLNESS_COLOR));
        fillnessValueLabel.setFontScale(ScaleHelper.scaleFont(15));
        addActor(fillnessValueLabel);
    }
}
