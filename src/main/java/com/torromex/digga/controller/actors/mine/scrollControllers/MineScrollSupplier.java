/*
 * Base scene2d group that pools views for the mine scroller and uses the height scrolled in each
 * pass to decide when a pooled view appears and when shown views return to the pool. Two
 * countdowns, heightToAppear and heightToRemoval, drive this: each pass decreases them by its
 * height, and when one runs out the next interval is added. Views move between bufferedViews and
 * showedViews, while allViews holds the whole pool created once by fullInit. Subclasses supply the
 * pool size, view creation, appearance spacing and placement tweaks through overridable hooks.
 */
package com.torromex.digga.controller.actors.mine.scrollControllers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.torromex.common.ScaleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base view for mine view suppliers
 */
abstract class MineScrollSupplier extends Group {
    private static final float ITEM_APPEAR_ADD_OFFSET = 500.0f;
    private static final float MIN_REMOVE_HEIGHT_OFFSET = 100.0f;
    private static final String LOG_TAG = "MineScrollSupplier";

    private float heightToAppear;
    private float heightToRemoval;

    private MineScrollerController scrollerController;
    private List<Actor> allViews;
    private List<Actor> bufferedViews;
    private List<Actor> showedViews;

    {
        allViews = new ArrayList<>();
    }

    protected Iterable<Actor> getAllViews() {
        return allViews;
    }

    protected float getHeightToAppear() {
        return heightToAppear;
    }

    protected void setHeightToAppear(float heightToAppear) {
        this.heightToAppear = heightToAppear;
    }

    protected float getHeightToRemoval() {
        return heightToRemoval;
    }

    protected List<Actor> getShowedViews() {
        return showedViews;
    }

    protected void setHeightToRemoval(float heightToRemoval) {
        this.heightToRemoval = heightToRemoval;
    }

    protected MineScrollerController getMineScrollerController() {
        return scrollerController;
    }

    MineScrollSupplier(MineScrollerController scrollerController, boolean needInterInit) {
        this.scrollerController = scrollerController;

        // Subclasses pass false and call fullInit themselves after assigning their own fields,
        // since createView may use fields that are still unset while this constructor runs.
        if (needInterInit) {
            fullInit();
        }
    }

    protected void fullInit() {
        for (int i = 0, length = getViewBufferSize(); i < length; i++) {
            allViews.add(createView());
        }

        bufferedViews = new ArrayList<>(allViews);
        showedViews = new ArrayList<>(allViews.size());
    }

    protected abstract int getViewBufferSize();

    protected boolean isAutoAppearDisabled() {
        return false;
    }

    protected abstract Actor createView();

    void actWithHeight(float remainingHeight) {
        actWithHeight(remainingHeight, false);
    }

    void actWithHeight(float remainingHeight, boolean force) {
        float supplierMinHeight = scrollerController.getBoundsForSupplier().y;

        // Unless forced, one pass handles at most the supplier bounds' y of height; larger amounts
        // are clamped to it.
        if (remainingHeight > supplierMinHeight && !force) {
            remainingHeight = supplierMinHeight;
        }

        checkForViewRemoval(remainingHeight, force);
        checkForViewAppear(remainingHeight, force);
    }


    private void checkForViewRemoval(float remainingHeight, boolean force) {
        // The oldest shown view is checked first. Views whose y reaches the current supplier
        // height plus the bounds' y go back to the pool, stopping at the first view still below
        // that line; a forced pass empties showedViews entirely.
        if (force || heightToRemoval < remainingHeight) {
            final float HEIGHT = scrollerController.getCurrentHeightForSupplier();
            float bottomOffset = scrollerController.getBoundsForSupplier().y;

            View:
            while (showedViews.size() > 0) {
                Actor actor = showedViews.get(0);

                if (force) {
                    moveViewToBuffer(actor);
                    continue;
                }

                if (actor.getY() < HEIGHT + bottomOffset) {
                    break View;
                }

                moveViewToBuffer(actor);
            }

            updateHeightToRemove();
        }

        heightToRemoval -= remainingHeight;
    }

    private void checkForViewAppear(float remainingHeight, boolean force) {
        if (isAutoAppearDisabled()) {
            return;
        }

        // Example: countdown 30, pass height 100, interval 40. The first round leaves 70 with a
        // countdown of 40, the second leaves 30 with 40, then the loop stops and the countdown
        // becomes 10, with up to two views placed.
        while (heightToAppear < remainingHeight) {
            remainingHeight -= heightToAppear;
            heightToAppear = 0.0f;
            updateHeightToAppearance();

            // A view is placed only when forced, or when the leftover height is within the
            // supplier bounds' y plus a scaled 500; otherwise the interval is consumed without a
            // view.
            if (force || remainingHeight < scrollerController.getBoundsForSupplier().y + ScaleHelper.scale(ITEM_APPEAR_ADD_OFFSET)) {
                moveViewToScreen(getNextView(), remainingHeight);
            }
        }

        heightToAppear -= remainingHeight;
    }


    private void updateHeightToAppearance() {
        heightToAppear += getHeightToNextAppearance();
    }

    private void updateHeightToRemove() {
        heightToRemoval += getHeightToNextRemoval();
    }

    protected abstract float getHeightToNextAppearance();

    protected void moveViewToScreen(Actor actor, float remainingHeight) {
        if (actor == null) {
            return;
        }
        Rectangle rec = generateViewBounds(remainingHeight, actor.getWidth(), actor.getHeight());

        actor.setBounds(rec.getX(), rec.getY(), rec.getWidth(), rec.getHeight());
        onViewAdded(actor);
        addActor(actor);
        showedViews.add(actor);
        bufferedViews.remove(actor);
    }

    protected void onViewAdded(Actor actor) {}

    protected void moveViewToBuffer(Actor actor) {
        removeActor(actor);
        bufferedViews.add(actor);
        showedViews.remove(actor);
        onViewBufferized(actor);
    }

    protected void onViewBufferized(Actor actor) {}

    public void shiftViews(float deltaX, float deltaY) {
        for (Actor showedView: showedViews) {
            showedView.setPosition(showedView.getX() + deltaX, showedView.getY() + deltaY);
        }
    }

    protected float getHeightToNextRemoval() {
        return Math.max(scrollerController.getHeightForRemovalCheck(), ScaleHelper.scale(MIN_REMOVE_HEIGHT_OFFSET));
    }

    protected Actor getNextView() {
        // Returns null when every pooled view is shown, and moveViewToScreen then places nothing.
        return bufferedViews.size() == 0 ? null : bufferedViews.get(0);
    }

    protected Rectangle generateViewBounds(float remainingHeight, float width, float height) {
        Vector2 defaultRect = scrollerController.getDefaultCreatePosition();
        float checkedHeight = scrollerController.getCurrentHeightForSupplier();

        // x is random between 0 and the parent width minus the view width. y rises with the
        // leftover height, so within one pass an earlier placement, which has more height left,
        // sits higher than a later one by the interval between them.
        return new Rectangle(
                (MathUtils.random() * (getParent().getWidth() - width)),
                (defaultRect.y - checkedHeight + remainingHeight - height),

                width,
                height);
    }
}
