/*
 * A base view that slides itself vertically to y 0 from two heights above or below, and back out
 * the same way. Its State tracks the current slide or resting position. A request that arrives
 * while a slide runs is stored in requestedState. The run action at the end of each slide settles
 * the state and calls tryToStartAction, which replays the stored request. The listener hears only
 * of slides starting, because the settled states are written directly.
 */
package com.torromex.clanplatform.ui.view;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public abstract class HelpView extends Group {
    public enum State {
        undefined,
        showingFromTop,
        showingFromBottom,
        showedFromTop,
        showedFromBottom,
        hidingToTop,
        hidingToBottom,
        hided
    }

    public interface StateListener {
        void onStateChanged(State state);
    }

    private static final float HEIGHT = 54f;
    private StateListener stateListener;

    private State state = State.undefined;
    private State requestedState = State.undefined;

    // getters & setters

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    // methods

    private void setState(State state) {
        // Repeating the same state sends no notification.
        if (this.state == state) return;
        this.state = state;
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    public void showFromBottom() {
        // Show calls are dropped while the view is showing or shown, and taken while it is hiding,
        // hidden or undefined.
        if (canIgnoreShowRequest()) return;
        requestedState = State.showingFromBottom;
        tryToStartAction();
    }

    public void showFromTop() {
        if (canIgnoreShowRequest()) return;
        requestedState = State.showingFromTop;
        tryToStartAction();
    }


    public void hide() {
        // Undefined means the view was never shown, so a hide has nothing to reverse.
        if (State.hided == state ||
                State.hidingToBottom == state ||
                State.hidingToTop == state ||
                State.undefined == state) {
            return;
        }

        // The view leaves through the side it came in from; any other visible state exits at the
        // bottom.
        if (State.showingFromTop == state ||
                State.showedFromTop == state) {
            requestedState = State.hidingToTop;
        } else {
            requestedState = State.hidingToBottom;
        }

        tryToStartAction();
    }

    private void tryToStartAction() {
        // Only one slide runs at a time, and the pending request waits, with later calls
        // overwriting it.
        if (isShowingNow() || isHidingNow()) {
            return;
        }

        if (State.undefined == requestedState) {
            return;
        } else if (State.showingFromTop == requestedState ||
                State.showingFromBottom == requestedState) {
            startShowing(requestedState);
        } else if (State.hidingToTop == requestedState ||
                State.hidingToBottom == requestedState) {
            startHiding(requestedState);
        }
    }

    private void startShowing(State state) {
        if (State.showingFromBottom == state) {
            // The view starts off-screen, e.g. with height 54 at y = -108 when coming from the
            // bottom.
            setY(-getHeight() * 2);
        } else {
            setY(getHeight() * 2);
        }
        setState(state);
        // moveTo also puts x back to 0.
        addAction(Actions.sequence(
                Actions.moveTo(0, 0, 0.3f, Interpolation.pow2Out),
                Actions.run(() -> {
                    // The request is cleared only if it is the one just finished. For example, a
                    // hide made mid-slide stays pending, so tryToStartAction below starts the
                    // slide out at once.
                    if (HelpView.this.state == requestedState) {
                        requestedState = State.undefined;
                    }
                    if (State.showingFromBottom == state) {
                        HelpView.this.state = State.showedFromBottom;
                    } else {
                        HelpView.this.state = State.showedFromTop;
                    }
                    tryToStartAction();
                })
        ));
    }

    private void startHiding(State state) {
        float y;
        if (State.hidingToTop == state) {
            // This mirrors startShowing: hiding to the top ends at plus two heights and hiding to
            // the bottom at minus two.
            y = getHeight() * 2;
        } else {
            y = -getHeight() * 2;
        }

        setState(state);
        addAction(Actions.sequence(
                Actions.moveTo(0, y, 0.3f, Interpolation.pow2In),
                Actions.run(() -> {
                    if (HelpView.this.state == requestedState) {
                        requestedState = State.undefined;
                    }
                    // The hided state is set without the listener, as the shown states are after
                    // showing.
                    HelpView.this.state = State.hided;
                    tryToStartAction();
                })
        ));
    }


    private boolean canIgnoreShowRequest() {
        if (State.showedFromTop == state ||
                State.showedFromBottom == state ||
                State.showingFromTop == state ||
                State.showingFromBottom == state) {
            return true;
        }
        return false;
    }

    private boolean isShowingNow() {
        return State.showingFromBottom == state ||
                State.showingFromTop == state;
    }

    private boolean isHidingNow() {
        return State.hidingToBottom == state ||
                State.hidingToTop == state;
    }

}
