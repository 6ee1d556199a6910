/*
 * Decides when an interstitial chest ad may be offered and grants the configured reward. The
 * constructor registers a listener for verified rewards and creates fresh state when none is
 * passed. postInitialize then enables the provider and sets the first activation time, and tick
 * rechecks availability on a countdown. showInterstitial plays the ad, or grants the reward
 * directly when ads are disabled, and on every path pushes the next activation time forward by the
 * show delay.
 */
package com.torromex.digga.model.appLovin;

import com.badlogic.gdx.Gdx;
import java.util.concurrent.atomic.AtomicBoolean;
import com.torromex.antiCheat.IAppTimer;
import com.torromex.digga.model.advertisement.AdType;
import com.torromex.digga.model.analytics.AnalyticsManager;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.PostInitiable;
import com.torromex.digga.model.core.Tickable;
import com.torromex.digga.model.shop.ShopManager;
import com.torromex.utils.delegates.DelegateHelper;

public class AppLovinManager implements PostInitiable, Tickable {

    private static final String APPLOVIN_ADS_PLATFORM = "AppLovin";
    private static final String AD_VIEW_SOURCE = "APPLOVIN_CHEST";
    private static final float CHECK_PERIOD = 10;

    private IAppLovinPlatformProvider provider;
    private IAppTimer appTimer;
    private AppLovinAdData data;

    private AppLovinState state;

    public AppLovinState getState() {
        return state;
    }

    private float checkTimer;

    public AppLovinManager(AppLovinState appLovinState, IAppLovinPlatformProvider provider, IAppTimer appTimer, AppLovinAdData data) {
        this.data = data;
        this.provider = provider;
        this.appTimer = appTimer;

        this.provider.setProviderListener(new ProviderListener());

        // A null saved state marks the first launch, which uses the first-show delay instead of
        // the regular one.
        boolean firstLaunch = appLovinState == null;

        state = firstLaunch ? new AppLovinState() : appLovinState;
        state.firstLaunch = firstLaunch;
    }

    @Override
    public void postInitialize() {
        // With missing or disabled config the provider is never enabled and state.enabled stays
        // false.
        if(data != null && data.isEnabled()) {
            provider.enable(data.isRewardedVideoEnabled());

            if(state.firstLaunch)
                firstLaunchInitialize();
            else
                checkAppLovinAvailability();
        }
    }

    @Override
    public void tick(float dt) {
        if(data != null && data.isEnabled()) {
            // checkTimer starts at zero, so a tick before any check runs one at once.
            checkTimer -= dt;

            if(checkTimer <= 0)
                checkAppLovinAvailability();
        }
    }

    public void showInterstitial(Runnable listener) {
        CoreManager core = CoreManager.getInstance();
        AnalyticsManager analyticsManager = core.getAnalyticsManager();

        if(data.isEnabled() && state.isEnabled()){
            // When ads are disabled the chest still pays out: the reward is granted without
            // playing the ad.
            if(CoreManager.getInstance().getAdvertisementManager().isAdsDisabled()) {
                addReward();
                DelegateHelper.run(listener);
            } else {
                analyticsManager.sendAdViewSource(AD_VIEW_SOURCE, AdType.INTERSTITIAL);
                analyticsManager.sendStartAdView(APPLOVIN_ADS_PLATFORM, AdType.INTERSTITIAL);
                // The show callback is posted to the render thread before running the listener (once,
                // shared with the close callback) and sending analytics.
                AtomicBoolean listenerRun = new AtomicBoolean();
                provider.showInterstitial(() -> Gdx.app.postRunnable(()  ->{
                    if(listenerRun.compareAndSet(false, true))
                        DelegateHelper.run(listener);
                    analyticsManager.sendCompleteAds(APPLOVIN_ADS_PLATFORM, AdType.INTERSTITIAL);
                }), () -> {
                    if(listenerRun.compareAndSet(false, true))
                        DelegateHelper.run(listener);
                }, true);

            }

        } else
            DelegateHelper.run(listener);

        // Runs on every path, so each call postpones the next activation by the show delay and
        // rechecks, which turns the state off until that time passes.
        disableInterstitial();
    }

    private void firstLaunchInitialize() {
        disableInterstitial(data.getFirstShowTime());
    }

    private void disableInterstitial() {
        disableInterstitial(data.getShowTime());
    }

    /**
     * activateTime is the current time plus the delay, e.g. 50000 plus a 300 s show delay (300000
     * ms) gives 350000.
     */
    private void disableInterstitial(long delay) {
        long cTime = appTimer.getActualTime();

        cTime += delay;

        state.activateTime = cTime;

        checkAppLovinAvailability();
    }

    private void checkAppLovinAvailability() {
        long cTime = appTimer.getActualTime();

        // Enabled only once the activation time has passed and either an interstitial is ready or
        // a subscription is active.
        state.setEnabled(cTime >= state.activateTime &&
                (provider.isInterstitialAvailable() ||
                        CoreManager.getInstance().getShopManager().getState().isSubscriptionActive()));

        // Each check restarts the countdown, so tick triggers at most one check per CHECK_PERIOD.
        checkTimer = CHECK_PERIOD;
    }

    private void addReward() {
        AppLovinAdReward reward = data.getCurrentReward();

        if(reward != null && CoreManager.getInstance() != null && CoreManager.getInstance().getShopManager() != null) {
            ShopManager shopManager = CoreManager.getInstance().getShopManager();

            // Undefined types match no case and grant nothing.
            switch (reward.getRewardType()) {
                case Gold:
                    shopManager.addCoins(reward.getAmount());
                    break;
                case Crystal:
                    shopManager.addCrystals(reward.getAmount());
                    break;
            }
        }
    }

    public AppLovinAdReward getCurrentReward() {
        return data.getCurrentReward();
    }

    private class ProviderListener implements IAppLovinProviderListener {

        /**
         * Called by the provider for a verified reward; grants the same reward as the ads-disabled
         * path.
         */
        @Override
        public void onUserRewardVerified() {
            addReward();
        }
    }
}
