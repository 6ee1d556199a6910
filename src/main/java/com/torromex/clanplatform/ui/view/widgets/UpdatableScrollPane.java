/*
 * Adds pull-to-refresh and load-more triggers to a scene2d ScrollPane by checking the scroll
 * position on each frame in act. Pulling past the refresh edge by more than refreshOffset and
 * releasing calls refresh, while scrolling past the opposite edge calls loadNextPage; Direction
 * swaps which edge does which. onProcessing blocks further triggers until disableProcessing runs.
 * The base loadNextPage and refresh clear it at once, so an override that finishes later must call
 * disableProcessing, or no trigger fires again.
 */
package com.torromex.clanplatform.ui.view.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

public class UpdatableScrollPane extends ScrollPane {

    private static final String LOG_TAG = "UpdatableScrollPane";

    public enum Direction {
        toDown, toUp
    }

    /**
     * Scroll Y from the last frame spent panning. The release check uses this position from the
     * moment of release, not the position after the pane springs back.
     */
    private float lastPanningPosition;

    protected boolean onProcessing = false;
    @Deprecated
    protected int page = 1;
    private float refreshOffset = 40f;
    private Direction direction = Direction.toDown;
    private boolean needCheckForRefresh = false;

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public UpdatableScrollPane(Actor widget) {
        super(widget);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (onProcessing) {
            return;
        }

        if (isPanning()) {
            needCheckForRefresh = true;
            lastPanningPosition = getScrollY();
        }

        if (direction == Direction.toDown) {
            if (needCheckForRefresh && lastPanningPosition < -refreshOffset && !isPanning() && !isDragging()) {
                // refresh
                onProcessing = true;
                refresh();
                needCheckForRefresh = false;
                return;
            } else if (getScrollY() > getMaxY() && !isPanning() && !isDragging()) {
                onProcessing = true;
                loadNextPage();
                setScrollY(getMaxY());
            }
        } else {
            // toUp mirrors this: refresh needs a pull beyond getMaxY() + refreshOffset, and
            // load-more fires below -refreshOffset, snapping to 0.
            if (needCheckForRefresh && lastPanningPosition > getMaxY() + refreshOffset && !isPanning() && !isDragging()) {
                // refresh
                onProcessing = true;
                refresh();
                needCheckForRefresh = false;
                return;
            } else if (getScrollY() < -refreshOffset && !isPanning() && !isDragging()) {
                onProcessing = true;
                loadNextPage();
                setScrollY(0);
            }
        }

        // Clears the pending check once panning stops without a trigger, so an earlier small pull
        // cannot fire a refresh later.
        if (!isPanning()) {
            needCheckForRefresh = false;
        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    public void loadNextPage() {
        onProcessing = false;
    }

    public void refresh() {
        // Turning smooth scrolling off makes the jump to the starting edge immediate rather than
        // animated.
        setSmoothScrolling(false);
        if (direction == Direction.toDown) {
            setScrollY(0);
        } else {
            setScrollY(getMaxY());
        }
        setSmoothScrolling(true);
        // Releases touch focus held by other listeners, so the finished pull does not also reach
        // child actors.
        cancelTouchFocus();
        disableProcessing();
    }

    @Deprecated
    public int getPage() {
        return page;
    }

    @Deprecated
    public void setPage(int page) {
        this.page = page;
    }

    public void disableProcessing() {
        onProcessing = false;
    }
}
