/*
 * Scroll pane that moves a separate root actor vertically when its content is scrolled past either
 * end. Through an observable it reports when that actor reaches its full shift (true) or comes
 * back (false). Each act runs the normal scroll step and then the shift check.
 */
package com.torromex.clanplatform.ui.view.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Scroll pane that shifts the whole root actor when scrolled past its bounds.
 */
public class ScrollPaneWithScreenShifting extends ImprovedScrollPane {
    private static final String LOG_TAG = ScrollPaneWithScreenShifting.class.getSimpleName();

    private float yShiftDistance = 0f;
    private Actor rootController;

    PublishSubject< Boolean > onOverScrollEvent = PublishSubject.create();

    public ScrollPaneWithScreenShifting(Actor widget, Actor rootController) {
        super(widget);

        this.rootController = rootController;
    }

    public Observable< Boolean > getOverScrollObservable() {
        return onOverScrollEvent;
    }

    /**
     * A zero shift distance or a missing root actor turns shifting off.
     */
    private void wholeScreenShift() {
        if(yShiftDistance == 0) return;
        if(rootController == null) return;

        // Past the end (scroll Y above max): the root moves up by the overshoot, at most to the
        // shift distance, and the scroll is pinned to max. For example, max 500, scroll 530, a
        // root at 0 and a distance of 100 put the root at 30.
        if((rootController.getY() < yShiftDistance) && (getScrollY() > getMaxY())) {
            rootController.moveBy(0, (getScrollY() - getMaxY()));

            if(rootController.getY() > yShiftDistance) {
                rootController.setY(yShiftDistance);
                onOverScrollEvent.onNext(true);
            }

            setScrollY(getMaxY());
            // This act call runs the shift check again, and it finds nothing left to do now that
            // the scroll is pinned.
            act(1f);

        } else if((rootController.getY() > 0) && (getScrollY() < 0) && isPanning()) {
            // Pulled above the start while panning: the negative scroll moves the root back down,
            // never below 0, the scroll is reset to 0, and false is emitted.
            rootController.moveBy(0, getScrollY());

            if(rootController.getY() < 0)
                rootController.setY(0);

            setScrollY(0);
            act(10f);

            onOverScrollEvent.onNext(false);
        } else if((rootController.getY() > 0) && (getScrollY() < -2) && !isPanning()) {
            // Released more than 2 units above the start: the root eases back to 0 over 0.3
            // seconds.
            scrollToTop();

            act(1f);
        }
    }

    public void setYShiftDistance(float value) {
        yShiftDistance = value;
    }

    public float getYShiftDistance() {
        return yShiftDistance;
    }

    public void scrollToTop() {
        setScrollY(0);

        if(rootController != null)
            rootController.addAction(Actions.moveTo(0, 0, 0.3f, Interpolation.pow3Out));

        onOverScrollEvent.onNext(false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        wholeScreenShift();
    }
}
