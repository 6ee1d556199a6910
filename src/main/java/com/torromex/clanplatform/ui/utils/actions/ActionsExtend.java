/*
 * Static factories for pooled ScrollPaneMoveToPercentAction instances, where each shorter overload
 * fills in a default and delegates to the four-argument one. The returned action is meant to be
 * added to a ScrollPane, which it reads as its target when it begins.
 */
package com.torromex.clanplatform.ui.utils.actions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public final class ActionsExtend {

    private ActionsExtend() {
        // Throwing here blocks instantiation even through reflection, which a private constructor
        // alone does not.
        throw new RuntimeException("Don't create instance of this ActionsExtend class");
    }

    public static ScrollPaneMoveToPercentAction moveScrollPaneToPercent(float endPercentX, float endPercentY) {
        // Zero duration makes the temporal action finish on its first act call, so the pane jumps
        // straight to the end percents.
        return moveScrollPaneToPercent(endPercentX, endPercentY, 0);
    }

    public static ScrollPaneMoveToPercentAction moveScrollPaneToPercent(float endPercentX, float endPercentY,
                                                                        float duration) {
        // A null interpolation leaves TemporalAction on linear progress.
        return moveScrollPaneToPercent(endPercentX, endPercentY, duration, null);
    }

    public static ScrollPaneMoveToPercentAction moveScrollPaneToPercent(float endPercentX, float endPercentY,
                                                                        float duration, Interpolation interpolation) {
        // Actions.action takes the instance from the libGDX pool, so every field is set again here
        // instead of trusting what a reused instance holds.
        ScrollPaneMoveToPercentAction action = Actions.action(ScrollPaneMoveToPercentAction.class);
        action.setEndScrollPercentX(endPercentX);
        action.setEndScrollPercentY(endPercentY);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }

}
