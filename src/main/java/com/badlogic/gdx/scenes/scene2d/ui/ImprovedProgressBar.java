/*
 * Draws a horizontal or vertical bar from a ProgressBarStyle and keeps its value, range and step
 * as doubles. setValue snaps and clamps a new value and fires a ChangeEvent. When an animation
 * duration is set, setValue also records the value on screen so getVisualValue can ease from it,
 * while act counts the remaining animation time down each frame. draw works from getVisualPercent,
 * so the fill and knob move smoothly even though getValue already returns the new value. Children
 * of the group are drawn after the bar's parts, on top of them.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pools;

/**
 * A ProgressBar with double precision values (big amounts stay exact) that is also a group, so
 * labels and marks can sit on it. Its parts fill the bar's whole height (width when vertical); the
 * background's left/right (bottom/top) widths inset the fill as in ProgressBar.
 */
public class ImprovedProgressBar extends WidgetGroup {
    /**
     * The style's drawables are read on every draw and size query, so a drawable swapped in the
     * style shows on the next frame.
     */
    private final ProgressBar.ProgressBarStyle style;
    private final boolean vertical;

    /**
     * stepSize stays above zero and min never exceeds max, as the constructor and setRange check,
     * so setValue can divide by the step.
     */
    private double min, max, stepSize;
    /**
     * animateFromValue is the value that was on screen when the last accepted change began.
     */
    private double value, animateFromValue;
    /**
     * animateTime counts down from animateDuration in act; while it is above zero, getVisualValue
     * interpolates.
     */
    private float animateDuration, animateTime;
    private Interpolation animateInterpolation = Interpolation.linear;
    private boolean round = true;

    /**
     * style and vertical must be set before setSize, because the preferred size reads both; the
     * bar starts at min.
     */
    public ImprovedProgressBar(double min, double max, double stepSize, boolean vertical, ProgressBar.ProgressBarStyle style) {
        if (min > max) throw new IllegalArgumentException("max must be > min. min,max: " + min + ", " + max);
        if (stepSize <= 0) throw new IllegalArgumentException("stepSize must be > 0: " + stepSize);
        this.style = style;
        this.vertical = vertical;
        this.min = min;
        this.max = max;
        this.stepSize = stepSize;
        this.value = min;
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The counter can drop below zero on the last frame; every reader only tests for a value
        // above zero, so that ends the animation.
        if (animateTime > 0) {
            animateTime -= delta;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Drawable background = style.background, knob = style.knob;
        Drawable knobBefore = style.knobBefore, knobAfter = style.knobAfter;
        Color color = getColor();
        float x = getX(), y = getY(), width = getWidth(), height = getHeight();
        // This is the animated percent clamped to 0..1, so the knob never leaves the track.
        float percent = getVisualPercent();

        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // Lengths along the bar; the cross size is the bar's whole thickness.
        float length = vertical ? height : width;
        float thickness = vertical ? width : height;
        float startInset = 0, endInset = 0;
        if (background != null) {
            part(batch, background, x, y, 0, length, thickness);
            // The background's padding along the bar becomes the inset at each end of the fill.
            startInset = vertical ? background.getBottomHeight() : background.getLeftWidth();
            endInset = vertical ? background.getTopHeight() : background.getRightWidth();
        }
        float fillLength = length - startInset - endInset;

        float knobLength = 0;
        if (knob != null) {
            float knobMinLength = vertical ? knob.getMinHeight() : knob.getMinWidth();
            float knobMinThickness = vertical ? knob.getMinWidth() : knob.getMinHeight();
            // The knob is scaled to the bar's thickness, keeping its minimum aspect ratio. For
            // example, a knob of 20x40 on a horizontal bar 60 high becomes 20*60/40 = 30 long.
            // With no minimum thickness, its minimum length is used as is.
            knobLength = knobMinThickness > 0 ? knobMinLength * thickness / knobMinThickness : knobMinLength;
        }
        // The knob's start travels over the fill less its own length, so at 100% it ends at the
        // end inset. Example: length 200, insets 5 and 5, knob 30, percent 0.5 gives 5 + 160*0.5 =
        // 85.
        float position = startInset + Math.max(0, fillLength - knobLength) * percent;

        if (knobBefore != null) {
            // knobBefore runs from the start inset to the knob's middle and knobAfter from that
            // middle to the end inset, so the two meet under the knob.
            part(batch, knobBefore, x, y, startInset, position - startInset + knobLength / 2f, thickness);
        }
        if (knobAfter != null) {
            float from = position + knobLength / 2f;
            part(batch, knobAfter, x, y, from, length - endInset - from, thickness);
        }
        if (knob != null) {
            // The knob is drawn last, over both fill parts.
            part(batch, knob, x, y, position, knobLength, thickness);
        }

        super.draw(batch, parentAlpha);
    }

    private void part(Batch batch, Drawable drawable, float x, float y, float offset, float length, float thickness) {
        // Empty or negative lengths are skipped, for example knobAfter when the knob reaches the
        // end.
        if (length <= 0) return;
        if (vertical) {
            drawRound(batch, drawable, x, y + offset, thickness, length);
        } else {
            drawRound(batch, drawable, x + offset, y, length, thickness);
        }
    }

    private void drawRound(Batch batch, Drawable drawable, float x, float y, float w, float h) {
        // Position and size are rounded separately, so a part can shift by up to half a pixel from
        // its exact place.
        if (round) {
            x = Math.round(x);
            y = Math.round(y);
            w = Math.round(w);
            h = Math.round(h);
        }
        drawable.draw(batch, x, y, w, h);
    }

    public double getValue() {
        return value;
    }

    /**
     * While animating, the value shown on the way from the previous value to the current one.
     */
    public double getVisualValue() {
        if (animateTime > 0) {
            // Progress 1 - animateTime/animateDuration runs from 0 to 1 through the interpolation.
            // Example: going from 10 to 20 over 1 s with 0.25 s left, linear gives 10 + 10*0.75 =
            // 17.5.
            return animateFromValue + (value - animateFromValue) * animateInterpolation.apply(1 - animateTime / animateDuration);
        }
        return value;
    }

    public float getPercent() {
        // An empty range reports 0 instead of dividing by zero.
        if (min == max) return 0;
        return (float) ((value - min) / (max - min));
    }

    public float getVisualPercent() {
        if (min == max) return 0;
        return MathUtils.clamp((float) ((getVisualValue() - min) / (max - min)), 0, 1);
    }

    /**
     * Rounds the value to the step and clamps it to the range; fires a ChangeEvent when it changed
     * (the event can be cancelled to keep the old value). Returns false when nothing changed.
     */
    public boolean setValue(double value) {
        // The value snaps to the nearest multiple of stepSize counted from zero, not from min, and
        // is then clamped. With step 5 and min 2, an input of 13 becomes round(2.6)*5 = 15, and an
        // input of 1 becomes 0 and is then clamped to 2.
        value = clamp(Math.round(value / stepSize) * stepSize);
        double oldValue = this.value;
        if (value == oldValue) return false;
        // This is read before the value changes, so a change made mid-animation starts from what
        // is on screen.
        double oldVisualValue = getVisualValue();
        this.value = value;

        ChangeEvent changeEvent = Pools.obtain(ChangeEvent.class);
        // Listeners already see the new value; fire returns true when one of them cancelled.
        boolean cancelled = fire(changeEvent);
        if (cancelled) {
            this.value = oldValue;
        } else if (animateDuration > 0) {
            animateFromValue = oldVisualValue;
            animateTime = animateDuration;
        }
        // The event comes from the pool and goes back to it after firing, so listeners must not
        // keep it.
        Pools.free(changeEvent);
        return !cancelled;
    }

    protected double clamp(double value) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Sets the range and clamps the current value into it.
     */
    public void setRange(double min, double max) {
        if (min > max) throw new IllegalArgumentException("min must be <= max: " + min + " <= " + max);
        this.min = min;
        this.max = max;
        // Only a value outside the new range is moved, through setValue, so the move is stepped,
        // fires a ChangeEvent and animates like any other change.
        if (value < min) {
            setValue(min);
        } else if (value > max) {
            setValue(max);
        }
    }

    public double getMinValue() {
        return min;
    }

    public double getMaxValue() {
        return max;
    }

    /**
     * Seconds a value change takes to show; 0 shows it at once.
     */
    public void setAnimateDuration(float duration) {
        this.animateDuration = duration;
    }

    public void setAnimateInterpolation(Interpolation animateInterpolation) {
        if (animateInterpolation == null) throw new IllegalArgumentException("animateInterpolation cannot be null.");
        this.animateInterpolation = animateInterpolation;
    }

    /**
     * Whether the parts are drawn at whole pixels (the default).
     */
    public void setRound(boolean round) {
        this.round = round;
    }

    @Override
    public float getPrefWidth() {
        // A vertical bar takes the wider of knob and background as its width and a fixed length of
        // 140; a horizontal bar does the reverse.
        if (vertical) {
            return Math.max(minWidth(style.knob), minWidth(style.background));
        }
        return 140;
    }

    @Override
    public float getPrefHeight() {
        if (vertical) {
            return 140;
        }
        return Math.max(minHeight(style.knob), minHeight(style.background));
    }

    /**
     * A missing drawable counts as 0.
     */
    private static float minWidth(Drawable drawable) {
        return drawable == null ? 0 : drawable.getMinWidth();
    }

    private static float minHeight(Drawable drawable) {
        return drawable == null ? 0 : drawable.getMinHeight();
    }
}
