/*
 * Spawns tappable mine currency pickups at random heights as the mine scrolls, reusing a pool of
 * MineScrollerCurrencyView actors managed by the MineScrollSupplier base. The gap between
 * appearances is a randomized time from the money box configuration, which the scroller controller
 * turns into a height. Each spawn is kept a padding away from the parent's side edges. The
 * supplier stays hidden while the money box is locked and resets its appearance countdown whenever
 * levels update; both reactions are posted to the application thread. A tap plays a sound and asks
 * the shop manager to collect, passing the view's collect animation as the callback.
 */
package com.torromex.digga.controller.actors.mine.scrollControllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.controller.objectCollecting.CollectableObject;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.GameManager;
import com.torromex.digga.model.shop.MoneyBox;
import com.torromex.digga.view.mineScroller.MineScrollerCurrencyView;
import com.torromex.utils.delegates.Action;

/**
 * Mine currency controller view
 */
public class CurrencyFeederSupplier extends MineScrollSupplier {
    private static final float BORDER_PADDING = 20.0f;

    private static final String LOG_TAG = "CurrencyFeederSupplier";

    private AssetManager assetManager;

    private Action<CollectableObject> mineralCollectAction;

    private static final int SIDE_SIZE = 27;

    {
        GameManager gameManager = CoreManager.getInstance().getGameManager();
        MoneyBox moneyBox = CoreManager.getInstance().getShopManager().getState().getMoneyBox();

        // The instance initializer runs after the base constructor, so setVisible can be called
        // here. The unlock listener only ever shows the supplier and never hides it again.
        if (moneyBox.isLocked()) {
            setVisible(false);
            moneyBox.getUnlockEvent().subscribe(value -> Gdx.app.postRunnable(() -> setVisible(true)));
        }

        gameManager.getLevelsUpdatedEvent().subscribe(value -> Gdx.app.postRunnable(() -> onLevelUpdated(value)));
    }

    CurrencyFeederSupplier(MineScrollerController scrollerController, AssetManager assetManager, Action<CollectableObject> mineralCollectAction) {
        super(scrollerController,false);
        this.assetManager = assetManager;
        this.mineralCollectAction = mineralCollectAction;

        fullInit();

        setTouchable(Touchable.childrenOnly);


    }

    private void onLevelUpdated(Void value) {
        // Zeroing the countdown makes the next act pass with any positive height place a currency
        // view at once.
        setHeightToAppear(0.0f);
    }

    @Override
    protected int getViewBufferSize() {
        return GameConfiguration.getInstance().getClickableCurrencyBufferSize();
    }

    @Override
    protected Actor createView() {
        return new MineScrollerCurrencyView(SIDE_SIZE, SIDE_SIZE, this, assetManager, mineralCollectAction);
    }

    @Override
    protected void onViewBufferized(Actor view) {
        super.onViewBufferized(view);
        ((MineScrollerCurrencyView) view).reset();
    }

    @Override
    protected float getHeightToNextAppearance() {
        float minYAppearance = GameConfiguration.getInstance().getMoneyBoxData().getMineCurrencyTimeBetween();
        // Example: a configured gap of 10 yields a random delay between 10 and 15 before the
        // height conversion.
        float randomAppearanceTime = MathUtils.random(1.0f, 1.5f) * minYAppearance;

        return getMineScrollerController().getHeightByTime(randomAppearanceTime);
    }

    @Override
    protected Rectangle generateViewBounds(float remainingHeight, float width, float height) {
        Rectangle rec = super.generateViewBounds(remainingHeight, width, height);
        float x = getParent().getWidth();
        float y = getParent().getHeight();

        // Clamps x into the padded band: with a parent width of 400, a view width of 27 and a
        // scale factor of 1, x ends in the range 20 to 353.
        if (rec.x < ScaleHelper.scale(BORDER_PADDING)) {
            rec.x = ScaleHelper.scale(BORDER_PADDING);
        } else if (rec.x + width > x - ScaleHelper.scale(BORDER_PADDING)) {
            rec.x = x - ScaleHelper.scale(BORDER_PADDING) - width;
        }

        return rec;
    }

    public void onCurrencyTap(MineScrollerCurrencyView actor) {
        AudioHelper.playSound(SoundType.tapMineral);
        if (actor == null) {
            return;
        }
        CoreManager.getInstance().getShopManager().collectMineCurrency(actor::animateCollecting, null);
    }
}
