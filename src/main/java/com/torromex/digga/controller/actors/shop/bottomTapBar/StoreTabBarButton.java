/*
 * Store tab button whose "!" badge is shown, hidden or recoloured about once per second from shop
 * state. act counts down a timer and calls updateText on each tick. updateText combines the daily
 * bonus flag, offer presence, the expensive pack sale end time and two POLLFISH availability
 * checks. The platform flag is cached and refreshed through a global event bus subscription, which
 * dispose releases.
 */
package com.torromex.digga.controller.actors.shop.bottomTapBar;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.controller.actors.shop.ShopState;
import com.torromex.digga.model.advertisement.AdvertisementPlatform;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.shop.IShopState;

import rx.Subscription;

class StoreTabBarButton extends InformationTabBarButton {

    private static final float TICK_PERIOD = 1.0f;
    private static final Color OFFER_COLOR = new Color(0xbdb4acff);

    private boolean isPollfishAvailable;
    /**
     * Starting at -1 makes the first act call refresh immediately.
     */
    private float timer = -1.0f;
    private Subscription busSub;

    StoreTabBarButton(AssetManager assetManager) {
        super(assetManager);

        // The badge text is set once here; later ticks change only visibility and colour.
        updateText("!");
        isPollfishAvailable = CoreManager.getInstance().getAdvertisementManager().isPlatformAvailable(AdvertisementPlatform.POLLFISH);
        // Refreshes the cached flag whenever the bus delivers event 1101, so each tick reads the
        // field instead of querying the advertisement manager.
        busSub = GlobalEventBus.subscribeOnEvent(1101,
                () -> isPollfishAvailable = CoreManager.getInstance().getAdvertisementManager().isPlatformAvailable(AdvertisementPlatform.POLLFISH));
    }

    @Override
    protected ShopState getButtonState() {
        return ShopState.Store;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Adding the period to the leftover keeps roughly one refresh per TICK_PERIOD: a timer at
        // -0.1 becomes 0.9 rather than 1.0.
        if (timer <= 0.f) {
            timer = timer + TICK_PERIOD;
            updateText();
        }

        timer -= delta;
    }

    private void updateText() {
        IShopState state = CoreManager.getInstance().getShopManager().getState();
        // App time is divided by 1000 before being compared with the sale end date.
        long timestamp = CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime() / 1000;
        boolean isPollfishAvailableByTimer = CoreManager.getInstance().getShopManager().isPollfishAvailableByTimer();
        // An available daily bonus takes priority and shows the badge in its default colour.
        if (state.isDailyBonusAvailable()) {
            setInformationVisible(true);
            resetInformationColor();
        } else {
            // With no offer and a sale end at or before now (e.g. end 1000, now 1000), the badge
            // depends only on both POLLFISH checks being true.
            if (!state.isOfferPresent() && state.getExpensivePackSaleEndDate() <= timestamp) {
                if (isPollfishAvailable && isPollfishAvailableByTimer) {
                    setInformationVisible(true);
                    resetInformationColor();
                } else {
                    setInformationVisible(false);
                }
            } else {
                // An offer, or a sale whose end is still ahead, shows the badge in OFFER_COLOR.
                setInformationVisible(true);
                setInformationColor(OFFER_COLOR);
            }
        }
    }

    @Override
    protected String getClosedImageName() {
        return "landing_tabbar_icon_shop";
    }

    @Override
    protected String getUnselectedImageName() {
        return "shop_tabbar_icon_shop";
    }

    @Override
    protected String getSelectedImageName() {
        return "shop_tabbar_icon_selected_shop";
    }

    @Override
    protected String getDescription() {
        return "TABBAR_STORE";
    }

    @Override
    public void dispose() {
        super.dispose();

        // Nulling the subscription makes a second dispose a no-op.
        if (busSub != null) {
            busSub.unsubscribe();
            busSub = null;
        }
    }
}
