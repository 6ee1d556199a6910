package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.math.MathUtils;
import com.torromex.mtg.view.widgets.RecyclerGroup;

/**
 * Vertical scroll pane over a RecyclerGroup that shows the tower's floors bottom-up. The group
 * only keeps views near the visible area; when it adds or drops views above, update() moves the
 * scroll by the same height so the view does not jump. scrollToTop/scrollToBottom keep going
 * until the real end is reached, as the group adds views on the way.
 */
public class RecyclerTowerView extends ScrollPane {
    /**
     * Frames in a row the target end must hold before a scroll-to-end is finished, so that the
     * group has had a frame to add views past it.
     */
    private static final int SETTLE_FRAMES = 2;

    private final RecyclerGroup recyclerGroup;

    private boolean scrollingToTop;
    private boolean scrollingToBottom;
    private boolean animatedScroll;
    private int settledFrames;

    public RecyclerTowerView(float width, float height) {
        super(null);
        recyclerGroup = new RecyclerGroup();
        setActor(recyclerGroup);
        setScrollingDisabled(true, false);
        setSize(width, height);
        recyclerGroup.setWidth(width);
    }

    public void setAdapter(RecyclerGroup.Adapter adapter) {
        recyclerGroup.setAdapter(adapter);
    }

    /**
     * Builds every view again from the adapter's current data.
     */
    public void refresh() {
        recyclerGroup.resetViews();
    }

    /**
     * Called by the RecyclerGroup after it changed the content above the visible area by
     * scrollBackDelta (positive: views added).
     */
    public void update(float scrollBackDelta) {
        amountY += scrollBackDelta;
        visualAmountY += scrollBackDelta;
        invalidate();
        validate();
        clamp();
        // The view follows the scroll to where it was clamped, not past the ends of the content.
        visualAmountY = MathUtils.clamp(visualAmountY, 0, maxY);
        layout();
    }

    /**
     * True when the view is within offset of the tower's top (given as a shift down, so negative).
     */
    public boolean isTopEdge(float offset) {
        return getScrollY() <= -offset;
    }

    public void scrollToTop() {
        scrollingToBottom = false;
        scrollingToTop = true;
        animatedScroll = true;
        settledFrames = 0;
    }

    public void scrollToBottom(boolean animated) {
        scrollingToTop = false;
        scrollingToBottom = true;
        animatedScroll = animated;
        settledFrames = 0;
        stepScrollToEnd();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (isDragging() || isPanning() || isFlinging()) {
            scrollingToTop = scrollingToBottom = false;
        }
        stepScrollToEnd();
    }

    private void stepScrollToEnd() {
        if (!scrollingToTop && !scrollingToBottom) return;

        validate();
        float target = scrollingToTop ? 0 : getMaxY();
        // Held only if the group moved nothing since the last step: no views added or dropped.
        boolean held = getScrollY() == target;
        setScrollY(target);
        if (!animatedScroll) {
            updateVisualScroll();
        }

        if (held && getVisualScrollY() == target) {
            settledFrames++;
            if (settledFrames >= SETTLE_FRAMES) {
                scrollingToTop = scrollingToBottom = false;
            }
        } else {
            settledFrames = 0;
        }
    }
}
