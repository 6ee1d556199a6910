/*
 * Spawns breakable mine boxes in the scroller from a pool of 11 reused MineBoxView actors, spacing
 * them by the time the BoxFeeder gives for the next appearance. Each tap advances a box through
 * its animation stages, and the fourth tap opens it. On opening, the box is returned to the pool
 * shortly after and the alert manager shows the next box content from the feeder. While a monster
 * is active, taps are refused with a monster alert.
 */
package com.torromex.digga.controller.actors.mine.scrollControllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.feeders.BoxFeeder;
import com.torromex.digga.view.MineBoxView;

/**
 * Scroller controller for box views creation
 */
public class MineBoxSupplier extends MineScrollSupplier implements LateSupplier {
    private static final int BUFFER_SIZE = 11;

    private BoxFeeder feeder = CoreManager.getInstance().getGameManager().getState().getBoxFeeder();
    private AssetManager assetManager;

    MineBoxSupplier(MineScrollerController scrollerController, AssetManager assetManager) {
        super(scrollerController, false);

        this.assetManager = assetManager;
        setTouchable(Touchable.childrenOnly);

        fullInit();

        // A forced pass on global event 1005 returns all shown boxes to the pool and zeroes the
        // appearance countdown, so the next act places a box.
        GlobalEventBus.subscribeOnEvent(1005, () -> Gdx.app.postRunnable(() -> actWithHeight(getHeightToAppear(), true)));
    }

    @Override
    protected float getHeightToNextAppearance() {
        return getMineScrollerController().getHeightByTime(feeder.getTimeToNextAppearance());
    }

    @Override
    protected int getViewBufferSize() {
        return BUFFER_SIZE;
    }

    @Override
    protected Actor createView() {
        final MineBoxView view = new MineBoxView(assetManager);
        ScaleHelper.setSize(view, 80, 80);
        view.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                if (CoreManager.getInstance().getGameManager().getState().isMonsterActive()) {
                    CoreManager.getInstance().getAlertManager().showMonsterAlert();
                    return;
                }

                if (CoreManager.getInstance().getAudioController() != null)
                    CoreManager.getInstance().getAudioController().vibrate(75);

                // IDLE, ONE, TWO and THREE each move the box one stage on; FOUR and any other
                // value ignore the tap, so a box is opened only once.
                switch (view.getAnimation()) {
                    case IDLE:
                        view.setAnimation(MineBoxView.Kind.ONE);
                        break;
                    case ONE:
                        view.setAnimation(MineBoxView.Kind.TWO);
                        break;
                    case TWO:
                        view.setAnimation(MineBoxView.Kind.THREE);
                        break;
                    case THREE:
                        view.setAnimation(MineBoxView.Kind.FOUR);
                        onBoxOpen(view);
                        break;
                    default:
                        break;
                }
            }
        });

        return view;
    }

    @Override
    protected void onViewAdded(Actor actor) {
        super.onViewAdded(actor);
        // Pooled views keep their state, so each reuse gets a fresh random tilt between -90 and 90
        // degrees, touch restored after onBoxOpen disabled it, and the IDLE stage.
        actor.setRotation(MathUtils.random(-90.0f, 90.0f));
        actor.setTouchable(Touchable.enabled);
        ((MineBoxView) actor).setAnimation(MineBoxView.Kind.IDLE);
    }

    @Override
    protected void onViewBufferized(Actor actor) {
        super.onViewBufferized(actor);
    }

    private void onBoxOpen(final MineBoxView view) {
        // Disabling touch immediately stops further taps during the 0.15 second delay before the
        // box goes back to the pool.
        view.setTouchable(Touchable.disabled);
        view.addAction(Actions.delay(0.15f, Actions.run(() -> moveViewToBuffer(view))));
        CoreManager.getInstance().getAlertManager().showMineBoxContent(feeder.getNextMineBoxData());

    }
}
