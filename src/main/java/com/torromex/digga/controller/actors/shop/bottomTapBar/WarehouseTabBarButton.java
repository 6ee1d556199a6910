/*
 * Warehouse tab button that shows the digger's mineral box fill as a whole percentage and passes a
 * box-full flag along with the bar's ShopState. It refreshes once per TICK_PERIOD from act, and
 * also right after each recipe purchase event, which restarts the countdown.
 */
package com.torromex.digga.controller.actors.shop.bottomTapBar;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.digga.controller.actors.shop.ShopState;
import com.torromex.digga.model.core.CoreManager;

import java.util.Locale;

import rx.Subscription;

class WarehouseTabBarButton extends InformationTabBarButton {

    private static final float TICK_PERIOD = 1.0f;

    private ShopBottomTabBar parent;
    /**
     * Starts at 0, so the first act call refreshes at once.
     */
    private float timer;
    private Subscription recipePurchasedSub;

    WarehouseTabBarButton(AssetManager assetManager, ShopBottomTabBar parent) {
        super(assetManager);

        recipePurchasedSub = CoreManager.getInstance().getGameManager().getRecipePurchasedEvent().subscribe(recipe -> {
            // Restarting the countdown alongside the immediate refresh avoids a second refresh
            // straight after the purchase.
            timer = TICK_PERIOD;
            updateInfo();
        });

        this.parent = parent;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (timer <= 0.f) {
            // Same leftover carry as the store button, keeping one refresh per period.
            timer = timer + TICK_PERIOD;
            updateInfo();
        }

        timer -= delta;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Ends the recipe-purchase subscription so purchases no longer refresh this button.
        recipePurchasedSub.unsubscribe();
    }

    private void updateInfo() {
        // Formats fill times 100 with no decimals, e.g. 0.456 becomes "46%"; Locale.ENGLISH keeps
        // the digit formatting independent of the device locale.
        updateText(String.format(Locale.ENGLISH, "%.0f%%",
                CoreManager.getInstance().getGameManager().getState().getDigger().getMineralBox().getFillPercentage() * 100));

        // Full means a fill of at least 1.0, the same test ShopBottomTabBar applies on state
        // changes.
        updateInfo(parent.getState(), CoreManager.getInstance().getGameManager()
                .getState()
                .getDigger()
                .getMineralBox()
                .getFillPercentage() >= 1.0f);
    }


    @Override
    protected ShopState getButtonState() {
        return ShopState.Warehouse;
    }

    @Override
    protected String getClosedImageName() {
        return "landing_tabbar_icon_warehouse";
    }

    @Override
    protected String getUnselectedImageName() {
        return "shop_tabbar_icon_warehouse";
    }

    @Override
    protected String getSelectedImageName() {
        return "shop_tabbar_icon_selected_warehouse";
    }

    @Override
    protected String getDescription() {
        return "TABBAR_WAREHOUSE";
    }
}
