/*
 * Feeds a clickable rocket into the scrolling mine view. Each frame, actWithHeight gets the
 * scrolled height. It first hides any shown rocket whose Y has reached the supplier bounds height
 * plus the current scroller height. It then counts down the height left before the next rocket
 * appears. Appearance depends on the feeder state, its start delay, a minimum kilometre depth and
 * a one-rocket-on-screen rule, and tapping the rocket blocks the feeder and opens the rocket
 * alert.
 */
package com.torromex.digga.controller.actors.mine.scrollControllers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.effects.MineEffect;
import com.torromex.digga.model.game.entities.effects.RocketEffect;
import com.torromex.digga.model.game.entities.feeders.RocketFeeder;
import com.torromex.digga.view.rocket.RocketSpine;

import rx.Subscription;

public class RocketSupplier extends MineScrollSupplier implements LateSupplier {
    /**
     * A single pooled view, matching the at-most-one-rocket rule kept in moveViewToScreen.
     */
    private static final int BUFFER_SIZE = 1;

    private RocketFeeder feeder = CoreManager.getInstance().getGameManager().getState().getRocketFeeder();

    private Subscription subscription;
    private AssetManager assetManager;

    RocketSupplier(MineScrollerController mineScrollerController, AssetManager assetManager) {
        super(mineScrollerController, false);
        this.assetManager = assetManager;

        setTouchable(Touchable.childrenOnly);
        fullInit();

        // While no rocket is available yet, the appearance countdown is reset on the first level
        // change that makes one available, and the subscription then ends itself so later level
        // changes are ignored.
        if (!feeder.isRocketAvailable()) {
            subscription = CoreManager.getInstance().getGameManager().getState().getMine().getLevelChangedEvent().subscribe(level -> {
                if (feeder.isRocketAvailable()) {
                    setHeightToAppear(getHeightToNextAppearance());
                    subscription.unsubscribe();
                }
            });
        }
    }

    @Override
    void actWithHeight(float height, boolean isWait) {
        float maxHeightForSupplier = getMineScrollerController().getBoundsForSupplier().y;

        // Outside wait mode a step is capped at the supplier bounds height, while in wait mode the
        // full height is kept.
        if (height > maxHeightForSupplier && !isWait) {
            height = maxHeightForSupplier;
        }

        checkForViewRemoval(height, isWait);
        checkForViewAppear(height, isWait);
    }

    private void checkForViewRemoval(float height, boolean isWait) {
        float heightToRemove = getHeightToRemoval();

        if (isWait || heightToRemove < height) {
            float scrollerHeight = getMineScrollerController().getCurrentHeightForSupplier();
            float visibleScreenHeight = getMineScrollerController().getBoundsForSupplier().y;

            while (getShowedViews().size() > 0) {
                Actor nextActor = getShowedViews().get(0);

                // Wait mode clears every shown rocket. Otherwise views leave from the front only
                // while their Y is at or above the bounds height plus the scroller height,
                // stopping at the first one still below it.
                if (isWait) {
                    moveViewToBuffer(nextActor);
                } else {
                    if (nextActor.getY() < visibleScreenHeight + scrollerHeight) {
                        break;
                    } else {
                        moveViewToBuffer(nextActor);
                    }
                }
            }

            // Example: with 100 left and a step of 150 the check fires, a next interval of 300
            // makes 400, and 250 is stored as the new countdown.
            heightToRemove += getHeightToNextRemoval();
        }

        setHeightToRemoval(heightToRemove - height);
    }

    private void checkForViewAppear(float height, boolean isWait) {
        float heightToAppear = getHeightToAppear();

        // These early returns skip the final store, so the appearance countdown is frozen, not
        // consumed, while the feeder is blocked, too early or auto appear is disabled.
        if (feeder.isBlocked()) {
            return;
        }

        if(feeder.secondsFromStart() < feeder.appearTime()) {
            return;
        }

        if (isAutoAppearDisabled()) {
            return;
        }

        // Several appearance points can pass in one step, and after each one height holds the
        // distance scrolled beyond it, which becomes the placement offset.
        while (heightToAppear < height) {
            height -= heightToAppear;

            heightToAppear = 0f + getHeightToNextAppearance();

            // Each active rocket effect adds the height for its time to revoke to the next
            // interval, so a new rocket waits until that effect ends.
            for (MineEffect effect : CoreManager.getInstance().getGameManager().getState().getMine().getTemporaryEffects()) {
                if (effect instanceof RocketEffect) {
                    heightToAppear += getMineScrollerController().getHeightByTime((float) effect.getTimeToRevoke());
                }
            }

            // Unless waiting, a view is placed only when that leftover is within the bounds height
            // plus 500 scaled units, yet the countdown advances either way.
            if (isWait || height < getMineScrollerController().getBoundsForSupplier().y + ScaleHelper.scale(500)) {
                moveViewToScreen(getNextView(), height);
            }
        }

        setHeightToAppear(heightToAppear - height);
    }

    @Override
    protected void moveViewToScreen(Actor actor, float height) {
        long currentKMs = CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel().getLevelData().getKilometers();
        long minKMs = (long) GameConfiguration.getInstance().getRocketCommonData().getAppearFirstKm();

        // No rocket is shown while one is already on screen, before the configured
        // first-appearance kilometre, or while the feeder is blocked.
        if (!feeder.isBlocked() && getShowedViews().isEmpty() && currentKMs >= minKMs) {
            super.moveViewToScreen(actor, height);
        }
    }

    @Override
    protected float getHeightToNextAppearance() {
        return getMineScrollerController().getHeightByTime(feeder.getTimeToNextAppearance());
    }

    @Override
    protected Actor createView() {
        final Group group = new Group();
        ScaleHelper.setSize(group, 110, 120);

        RocketSpine rocket = new RocketSpine(assetManager);
        // A scale of 0.33 on a 330 by 360 size draws about 109 by 119, close to the 110 by 120
        // group.
        rocket.setScale(0.33f);
        ScaleHelper.setSize(rocket, 330, 360);
        rocket.setPosition(0, 0, Align.bottomLeft);

        group.addActor(rocket);

        rocket.setAnimation(RocketSpine.Kind.IDLE);

        rocket.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onClick(group);
            }
        });

        return group;
    }

    private void onClick(Group group) {
        AudioHelper.playSound(SoundType.tap);

        // The view goes back to the buffer after 0.15 seconds, and the blocked feeder stops
        // further appearances and placements.
        group.addAction(Actions.delay(0.15f, Actions.run(() -> moveViewToBuffer(group))));

        CoreManager.getInstance().getAlertManager().showRocketAlert();
        feeder.setBlocked(true);
    }

    @Override
    protected int getViewBufferSize() {
        return BUFFER_SIZE;
    }
}
