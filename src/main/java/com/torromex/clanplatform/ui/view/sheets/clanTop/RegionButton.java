/*
 * Two-state toggle that shows either a base actor or a selected actor at the same spot and reports
 * each click as the new checked state. A click flips the state, swaps which actor is visible, then
 * pushes the new value to a BehaviorSubject. setChecked changes the display and the state without
 * emitting, so subscribers see only click-driven changes.
 */
package com.torromex.clanplatform.ui.view.sheets.clanTop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.clanplatform.ui.ClansCore;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class RegionButton extends Group {
    /**
     * A BehaviorSubject also replays its last value to late subscribers; nothing is emitted until
     * the first click.
     */
    private BehaviorSubject<Boolean> onStateChanged = BehaviorSubject.create();
    public Observable<Boolean> getStateChangedEvent() {
        return onStateChanged;
    }

    private boolean isChecked = false;

    private Actor checked;
    private Actor unchecked;

    public RegionButton(Actor base, Actor selected) {
        this.checked = selected;
        this.unchecked = base;

        ClansCore.getInstance().getScaleHelper();

        // Both actors are anchored by their left-centre point at the same place, and only
        // visibility tells the two states apart.
        setSize(selected.getWidth(), selected.getHeight() * 3);

        selected.setPosition(0, getHeight(), Align.left);
        addActor(selected);

        base.setPosition(0, getHeight(), Align.left);
        addActor(base);

        setChecked(isChecked);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // The state flips before the emit, so the event carries the value that is now
                // shown.
                setChecked(!isChecked);

                onStateChanged.onNext(isChecked);
            }
        });
    }

    public void setChecked(boolean checked) {
        this.unchecked.setVisible(!checked);
        this.checked.setVisible(checked);

        this.isChecked = checked;
    }
}
