/*
 * Tracks the player's collected stars and a gift that costs a configured number of them, plus the
 * stars ad object. The constructor carries over stars and ads from a previous instance.
 * postInitialize must run before tick or getAds, because it rebuilds StarsAds with live managers
 * and wires addStars as its reward listener. Every change to the star count sends event 250.
 */
package com.torromex.digga.model.game.entities.stars;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.antiCheat.IAppTimer;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.advertisement.AdvertisementManager;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.view.chestSpine.CommonChest;

public class StarsModule implements IStarsModule {

    @JsonProperty private int stars;
    @JsonProperty private StarsAds ads;

    private StarsModuleData moduleData;

    // MARK: - Initialization

    @SuppressWarnings("unused")
    private StarsModule() {}

    public StarsModule(StarsModule oldValue, StarsModuleData moduleData) {
        this.stars = oldValue != null ? oldValue.stars : 0;
        // The old ads object is kept only so postInitialize can copy its activateTime. Until then
        // ads may be null.
        this.ads = oldValue != null ? oldValue.ads : null;
        this.moduleData = moduleData;
    }

    public void postInitialize() {
        AdvertisementManager adsManager = CoreManager.getInstance().getAdvertisementManager();
        IAppTimer appTimer = CoreManager.getInstance().getAntiCheatManager().getAppTimer();
        // Passing addStars as the listener routes ad rewards into this module's star count.
        this.ads = new StarsAds(ads, adsManager, appTimer, moduleData.getAdsData(), this::addStars);
    }

    // MARK: - State request

    public void addStars(int stars) {
        // Zero skips the event. Negative values are not rejected and lower the count.
        if (stars == 0) {
            return;
        }

        this.stars += stars;
        GlobalEventBus.sendEvent(250);
    }

    @Override
    @JsonIgnore
    public int getStars() {
        return stars;
    }

    @Override
    @JsonIgnore
    public int getRequiredStars() {
        return moduleData.getRequiredStars();
    }

    @Override
    public boolean canGiveGift() {
        // For example, 12 stars with 10 required returns true.
        return stars >= moduleData.getRequiredStars();
    }

    // MARK: - Actions

    @Override
    public void showGiftInfo(Runnable onClose) {
        CoreManager.getInstance().getAlertManager().showRewardContentAlert(moduleData.getGift(),
                CommonChest.Type.GREAT, onClose);
    }

    @Override
    public void giveGift() {
        if (!canGiveGift()) {
            return;
        }
        // Only the required amount is removed, so 12 stars with 10 required leaves 2 toward the
        // next gift.
        stars -= moduleData.getRequiredStars();
        GlobalEventBus.sendEvent(250);
        CoreManager.getInstance().getAlertManager().showRewardAlert(moduleData.getGift(), CommonChest.Type.GREAT);
    }

    // MARK: - Getters and setters

    @Override
    @JsonIgnore
    public StarsAds getAds() {
        return ads;
    }

    // MARK: - Ticks

    public void tick() {
        // Throws if ads is still null, that is, if postInitialize has not run and there was no
        // previous value.
        ads.tick();
    }
}
