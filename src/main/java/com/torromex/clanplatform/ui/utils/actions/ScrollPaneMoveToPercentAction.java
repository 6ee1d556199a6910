/*
 * A timed action that scrolls its target ScrollPane from wherever it is when the action starts to
 * the given end scroll percents, moving both axes together by the action's progress.
 */
package com.torromex.clanplatform.ui.utils.actions;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

public class ScrollPaneMoveToPercentAction extends TemporalAction {
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private ScrollPane scrollPane;

    public void setEndScrollPercentX(float endScrollPercentX) {
        this.endX = endScrollPercentX;
    }

    public void setEndScrollPercentY(float endScrollPercentY) {
        this.endY = endScrollPercentY;
    }

    @Override
    protected void begin() {
        super.begin();
        // The target must be a ScrollPane, or this cast throws when the action first runs; the
        // start is read here, not at creation, so the pane's current position is used.
        scrollPane = (ScrollPane) target;
        startX = scrollPane.getScrollPercentX();
        startY = scrollPane.getScrollPercentY();
    }

    @Override
    protected void update(float percent) {
        // Linear blend, e.g. start 0.2, end 1.0, percent 0.5 gives 0.2 + 0.8 * 0.5 = 0.6.
        scrollPane.setScrollPercentX(startX + (endX - startX) * percent);
        scrollPane.setScrollPercentY(startY + (endY - startY) * percent);
    }
}
