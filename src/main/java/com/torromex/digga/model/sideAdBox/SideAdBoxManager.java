/*
 * Controls when the side ad box is offered and what it pays out. The constructor marks a brand-new
 * state as a first launch; postInitialize then sets the first unlock time or re-evaluates a saved
 * one. tick re-evaluates every CHECK_PERIOD, turning the state's enabled flag on once the actual
 * time reaches state.activateTime. showInterstitial plays a rewarded ad, or skips the ad when ads
 * are disabled, and on reward grants the configured coins or crystals. It then pushes the unlock
 * time forward by the show time.
 */
package com.torromex.digga.model.sideAdBox;

import com.badlogic.gdx.Gdx;
import com.torromex.antiCheat.IAppTimer;
import com.torromex.digga.model.advertisement.AdType;
import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.advertisement.AdvertisementManager;
import com.torromex.digga.model.analytics.AnalyticsManager;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.PostInitiable;
import com.torromex.digga.model.core.Tickable;
import com.torromex.digga.model.shop.ShopManager;
import com.torromex.utils.delegates.DelegateHelper;

/** This class manages side ad box rewards. */
public class SideAdBoxManager implements PostInitiable, Tickable {

    private static final String AD_VIEW_SOURCE = "SIDE_ADBOX";
    /**
     * In the units of tick's deltaTime; checkTimer starts at 0, so the first enabled tick checks
     * at once.
     */
    private static final float CHECK_PERIOD = 10;

    private SideAdBoxState state;
    private SideAdBoxData data;
    private AdvertisementManager adsManager;
    private IAppTimer appTimer;

    private float checkTimer;

    public SideAdBoxState getState() {
        return state;
    }

    public SideAdBoxManager(SideAdBoxState state, AdvertisementManager adsManager,
                            IAppTimer appTimer, SideAdBoxData data) {
        this.data = data;
        this.adsManager = adsManager;
        this.appTimer = appTimer;

        boolean firstLaunch = state == null;
        this.state = firstLaunch ? new SideAdBoxState() : state;
        // firstLaunch is not saved to JSON, so only a run that had no saved state sees it as true.
        this.state.firstLaunch = firstLaunch;
    }

    @Override
    public void postInitialize() {
        if (data == null || !data.isEnabled()) {
            return;
        }

        if (state.firstLaunch) {
            firstLaunchInitialize();
        } else {
            checkAdAvailability();
        }
    }

    @Override
    public void tick(float deltaTime) {
        if (data == null || !data.isEnabled()) {
            return;
        }
        checkTimer -= deltaTime;
        if (checkTimer <= 0) {
            checkAdAvailability();
        }
    }

    /** Shows an ad when the side ad box is enabled, then gives the reward */
    public void showInterstitial(Runnable onReward, Runnable onSkip) {

        CoreManager coreManager = CoreManager.getInstance();
        AnalyticsManager analytics = coreManager.getAnalyticsManager();

        // All reward work is posted to the Gdx application thread. disableInterstitial runs last,
        // after the reward and the callback, and resets activateTime so the box turns off until
        // the show time passes.
        Runnable rewardAction = () -> {
            Gdx.app.postRunnable(() -> {
                addReward();
                DelegateHelper.run(onReward);
                disableInterstitial();
            });
        };

        /*
        * If ads are disabled, the reward is given without showing an ad
        * */
        if (data.isEnabled() && state.isEnabled()) {
            if (coreManager.getAdvertisementManager().isAdsDisabled()) {
                rewardAction.run();
            } else {
                analytics.sendAdViewSource(AD_VIEW_SOURCE, AdType.REWARDED);
                Runnable adRestartAction = () -> Gdx.app.postRunnable(() -> {
                    DelegateHelper.run(onSkip);
                });
                // Only the first callback grants the reward; the other three, including the error
                // handler, all just run onSkip on the Gdx thread.
                adsManager.showRewardedAd(
                        new AdvertisementCallback(
                                rewardAction,
                                adRestartAction,
                                adRestartAction,
                                (errorCode, error) -> adRestartAction.run()),
                        AD_VIEW_SOURCE
                );
            }
        } else {
            // When the box is not yet unlocked, the caller gets onSkip at once without any ad.
            DelegateHelper.run(onSkip);
        }
    }

    /** Disables interstitial for first time */
    private void firstLaunchInitialize() {
        disableInterstitial(data.getFirstShowTime());
    }

    /** Disables interstitial for a certain amount of time */
    private void disableInterstitial() {
        disableInterstitial(data.getShowTime());
    }

    /** Disables interstitial for a certain amount of time */
    private void disableInterstitial(long disableTime) {
        // Example: an actual time of 1000 and a disable time of 30000 set activateTime to 31000;
        // the immediate check then turns the box off until that time.
        long activateTime = appTimer.getActualTime() + disableTime;
        state.activateTime = activateTime;
        checkAdAvailability();
    }

    /** Checks if ad is available, depending on current time. If it is, than
     * sets sideAdBox state as active */
    private void checkAdAvailability() {
        long currentTime = appTimer.getActualTime();
        state.setEnabled(currentTime >= state.activateTime);
        checkTimer = CHECK_PERIOD;
    }

    /** Adds the current reward to the player */
    private void addReward() {
        SideAdBoxReward reward = data.getCurrentReward();
        if (reward == null) {
            return;
        }

        if (CoreManager.getInstance() == null
                || CoreManager.getInstance().getShopManager() == null)
        {return;}

        ShopManager shopManager = CoreManager.getInstance().getShopManager();
        // Undefined reward types match no case and grant nothing.
        switch (reward.getRewardType()) {
            case Gold:
                shopManager.addCoins(reward.getAmount());
                break;
            case Crystal:
                shopManager.addCrystals(reward.getAmount());
                break;
        }
    }

    /** Returns the current reward */
    public SideAdBoxReward getCurrentReward() {
        return data.getCurrentReward();
    }
}
