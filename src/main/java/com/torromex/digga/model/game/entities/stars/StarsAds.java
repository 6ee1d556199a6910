package com.torromex.digga.model.game.entities.stars;

import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.antiCheat.IAppTimer;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.advertisement.AdType;
import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.advertisement.AdvertisementManager;
import com.torromex.digga.model.analytics.AnalyticsManager;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.utils.delegates.DelegateHelper;

/**
 * Object that manages global ad in stars module.
 */
public class StarsAds{

    private static final String AD_VIEW_SOURCE = "QUESTS";

    /**
     * Negative means unset; the constructor then schedules the first show, so only a saved
     * non-negative time survives reload.
     */
    @JsonProperty private long activateTime = -1;

    private StarsAdsData data;
    private IStarsListener listener;
    private AdvertisementManager adsManager;
    private IAppTimer appTimer;
    private boolean wasEnabled;

    // MARK: - Initialization

    @SuppressWarnings("unused")
    private StarsAds() {}

    /**
     * Rebuilt on every postInitialize; only activateTime is carried over from the saved instance,
     * the rest comes from fresh config.
     */
    StarsAds(StarsAds oldValue,
             AdvertisementManager adsManager,
             IAppTimer appTimer,
             StarsAdsData data,
             IStarsListener listener) {
        this.data = data;
        this.adsManager = adsManager;
        this.appTimer = appTimer;
        this.listener = listener;
        if (oldValue != null) {
            this.activateTime = oldValue.activateTime;
        }
        // Example: with first_show_time 30 in config, the ad first unlocks 30000 ms after this
        // moment.
        if (this.activateTime < 0) {
            this.activateTime = appTimer.getActualTime() + data.getFirstShowTime();
        }
    }

    // MARK: - Ticks

    /**
     * Checks if ads is enabled and pushes global event if it is.
     */
    public void tick() {
        // Latches so event 204 fires once per enable; reset only after a reward is granted.
        if (wasEnabled) {
            return;
        }

        wasEnabled = isEnabled();

        if (wasEnabled) {
            GlobalEventBus.sendEvent(204);
        }
    }

    // MARK: - Show rewarded

    /**
     * Show rewarded ad. If ads are disabled, the reward is given right away.
     * @param reward     Callback that will be executed if the player completed the video ad.
     * @param skip       Callback that will be executed if the player skipped the video ad or it could not be shown.
     */
    public void showRewarded(Runnable reward, Runnable skip) {
        CoreManager coreManager = CoreManager.getInstance();
        AnalyticsManager analyticsManager = coreManager.getAnalyticsManager();

        // All reward work is posted to the render thread, since ad callbacks may arrive on another
        // thread.
        Runnable finishAction = () -> Gdx.app.postRunnable(() -> {
            // Rescheduling first makes isEnabled() false at once, so a second tap cannot collect
            // twice.
            activateTime = appTimer.getActualTime() + data.getShowTime();

            if (listener != null) {
                listener.addStars(data.getStarsReward());
            }
            coreManager.getShopManager().addCrystals(data.getCrystalReward());

            DelegateHelper.run(reward);
            wasEnabled = false;
            GlobalEventBus.sendEvent(205);
            CoreManager.getInstance().save();
        });

        // Disabled config or cooldown still running counts as a skip; no reward is given.
        if (!data.isEnabled() || !isEnabled()) {
            DelegateHelper.run(skip);
        } else if (coreManager.getAdvertisementManager().isAdsDisabled()) {
            finishAction.run();
        } else {
            analyticsManager.sendAdViewSource(AD_VIEW_SOURCE, AdType.REWARDED);
            Runnable skipAction = () -> {
                Gdx.app.postRunnable(() -> DelegateHelper.run(skip));
            };
            // Cancel, failure and error with code all route to the same posted skip.
            AdvertisementCallback adsCallback = new AdvertisementCallback(
                    finishAction,
                    skipAction,
                    skipAction,
                    (code, s) -> skipAction.run());
            adsManager.showRewardedAd(adsCallback, AD_VIEW_SOURCE);
        }
    }

    // MARK: - Getters and setpters

    @JsonIgnore
    public boolean isEnabled() {
        // Millisecond time from the anti-cheat timer, compared to the absolute unlock moment.
        return appTimer.getActualTime() >= activateTime;
    }

    @JsonIgnore
    public long getRemainingTime() {
        // Negative once the ad is available.
        return activateTime - appTimer.getActualTime();
    }

    @JsonIgnore
    public int getStarsReward() {
        return data.getStarsReward();
    }

    @JsonIgnore
    public BBNumber getCrystalReward() {
        return data.getCrystalReward();
    }

    // MARK: - Helper classes

    interface IStarsListener {
        void addStars(int stars);
    }
}
