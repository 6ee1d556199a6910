/*
 * Shows booster pickups in the scrolling mine once the current level identifier reaches the
 * configured enable level. Each booster's data and the spacing between boosters come from the game
 * state's MineBoosterFeeder. Views come from a pool of 11 reused MineScrollerBoosterView actors,
 * and each one gets the next booster when it is placed. A teleportation event forces a pass that
 * returns every shown booster to the pool. Tapping collects the booster through the game manager,
 * and a view returned to the pool is reported to analytics when its booster is interactive and the
 * view is still visible.
 */
package com.torromex.digga.controller.actors.mine.scrollControllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.game.entities.boosters.MineBooster;
import com.torromex.digga.model.game.entities.feeders.MineBoosterFeeder;
import com.torromex.digga.view.mineScroller.MineScrollerBoosterView;

/**
 * Controller for showing booster views
 */
public class MineBoosterSupplier extends MineScrollSupplier implements LateSupplier {
    private static final int BUFFER_SIZE = 11;

    private static final float PROBABILITY_FOR_SECOND_BOOSTER = 0.5f;

    private AssetManager assetManager;
    private MineBoosterFeeder feeder = CoreManager.getInstance().getGameManager().getState().getMineBoosterFeeder();
    private Mine mine;
    private long enableKm;

    MineBoosterSupplier(MineScrollerController scrollerController, AssetManager assetManager) {
        super(scrollerController, false);
        this.assetManager = assetManager;

        setTouchable(Touchable.childrenOnly);

        // fullInit runs only after assetManager is assigned, because createView passes it to every
        // pooled view.
        fullInit();

        mine = CoreManager.getInstance().getGameManager().getState().getMine();
        enableKm = GameConfiguration.getInstance().getMineBoosterCommonData().getEnableLevel();

        CoreManager.getInstance().getGameManager().getTeleportationEvent()
                .subscribe(value -> Gdx.app.postRunnable(() -> actWithHeight(getHeightToAppear(), true)));
    }

    @Override
    protected Actor createView() {
        return new MineScrollerBoosterView(ScaleHelper.scale(100), ScaleHelper.scale(150), this, assetManager);
    }

    @Override
    protected void moveViewToScreen(Actor actor, float remainingHeight) {
        super.moveViewToScreen(actor, remainingHeight);
        if (actor == null) {
            return;
        }

        MineScrollerBoosterView moneyBoxView = (MineScrollerBoosterView) actor;
        MineBooster nextBooster = feeder.getNextMineBoosterData();
        moneyBoxView.setMineBooster(nextBooster);

        // A multiplier booster has an even chance of triggering an extra pass covering one
        // appearance interval, which can place another booster straight away.
        if (nextBooster.getCaption().contains("MINERALS_MULTIPLIER") && MathUtils.random() < PROBABILITY_FOR_SECOND_BOOSTER) {
            actWithHeight(getHeightToNextAppearance());
        }
    }

    @Override
    protected float getHeightToNextAppearance() {
        return getMineScrollerController().getHeightByTime(feeder.getTimeToNextAppearance());
    }

    @Override
    protected int getViewBufferSize() {
        return BUFFER_SIZE;
    }

    public void onBoostTap(MineScrollerBoosterView view) {
        if (!CoreManager.getInstance().getGameManager().getState().isMonsterActive())
            AudioHelper.playSound(SoundType.bonus);
        else
            AudioHelper.playSound(SoundType.tap);

        if (view == null || view.getMineBooster() == null) {
            return;
        }

        CoreManager.getInstance().getGameManager().collectFeedersMineBooster(view.getMineBooster(), () -> Gdx.app.postRunnable(() -> {
            view.animateCollecting();

            // Other boosters hide the whole supplier 5 seconds after collection and show it again
            // 30 seconds after that. The second callback re-enables touch on the view.
            if (!view.getMineBooster().getCaption().contains("MINERALS_MULTIPLIER"))
                addAction(Actions.sequence(Actions.delay(5f, Actions.visible(false)), Actions.delay(30f, Actions.visible(true))));

        }), () -> view.setTouchable(Touchable.enabled));
    }

    @Override
    protected void onViewBufferized(Actor actor) {
        super.onViewBufferized(actor);

        if (actor == null) return;

        if (((MineScrollerBoosterView) actor).getMineBooster().isInteractive() && actor.isVisible()) {
            CoreManager.getInstance().getAnalyticsManager().onInteractiveBoosterLost();
        }

    }

    @Override
    protected boolean isAutoAppearDisabled() {
        // Below the enable level the appearance countdown is left untouched, so no booster
        // appears.
        return mine.getCurrentLevel().getIdentifier() < enableKm;
    }

}
