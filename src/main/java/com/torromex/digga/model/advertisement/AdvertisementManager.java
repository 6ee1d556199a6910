/*
 * Decides which ad network shows each rewarded or interstitial ad, and tracks the timers that
 * suppress ads. At construction it registers the given modules, either all with equal weight under
 * mediation or with per-platform weights from the country's distribution, and routes their
 * listeners to analytics. Each show request rebuilds a weight-ordered queue and tries modules one
 * by one, moving on after a no-fill or an error until the queue runs out. tick drives the timed
 * no-ads countdown and the interstitial cooldown, both kept in the persisted state.
 */
package com.torromex.digga.model.advertisement;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.model.analytics.AnalyticsManager;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.OfflineTickable;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.shop.entities.SubscriberFeature;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

import rx.Observable;
import rx.subjects.PublishSubject;

public class AdvertisementManager implements OfflineTickable {
    private static final String LOG_TAG = AdvertisementManager.class.getSimpleName();

    /**
     * Wall-clock millis of the first tick seen on the main screen. It stays 0 until then, and in
     * that case timeSinceMillis(0) equals the full epoch time, so the startup delay in
     * showInterstitialAd never blocks.
     */
    private long startTime = 0;

    /**
     * Shared by the rewarded and interstitial flows. It is set when a module is asked to show and
     * cleared in every branch of the wrapped callback, so any request made while an ad is up gets
     * onNoAds.
     */
    private boolean showingAd = false;

    /**
     * Weight per module for rewarded ads; only these modules enter the rewarded queue.
     */
    private Map<AdvertisementModule, Float> availableRewardedModules = new HashMap<>();
    /**
     * Platform lookup used by isPlatformAvailable and showPlatformAdvertisement. It can also hold
     * modules enabled without a weight, which never enter the queue.
     */
    private Map<AdvertisementPlatform, AdvertisementModule> platformToRewardedModule = new HashMap<>();

    private Map<AdvertisementModule, Float> availableInterstitialModules = new HashMap<>();
    private Map<AdvertisementPlatform, AdvertisementModule> platformToInterstitialModule = new HashMap<>();

    private Queue<AdvertisementModule> adsRewardedQueue;

    private Queue<AdvertisementModule> adsInterstitialQueue;

    /**
     * Fires when a timed no-ads period is granted or runs out. It is separate from the state's own
     * event, which fires when the permanent flag changes.
     */
    private PublishSubject<Void> onNoAdsValueChanged = PublishSubject.create();

    private AdsManagementData data;
    private AdvertisementManagerState state;

    // Constructor

    public AdvertisementManager(AdsManagementData data, AdvertisementManagerState state, List<AdvertisementModule> modules) {
        this.data = data;
        // A fresh state gets the first-session no-ads grace period; a loaded state keeps its saved
        // remaining time.
        boolean wasStateNull = state == null;
        this.state = state == null ? new AdvertisementManagerState() : state;
        if (wasStateNull) {
            this.state.setNoAdsTime(GameConfiguration.getInstance().getNoAdsFirstTimeInterval());
        }
        // Runs for loaded states too, so any saved interstitial countdown is replaced by the
        // first-interstitial delay on every start.
        this.state.setNextInterstitial(GameConfiguration.getInstance().getFirstInterstitialTimer());
        initializeModules(modules);
    }

    @Override
    public void tick(float deltaTime) {
        if (startTime == 0 && UIStack.peek() == UIStack.Controller.MainScreen) {
            startTime = TimeUtils.millis();
        }

        // Counts the timed no-ads period down and clamps it at zero. For example, 0.5 left with
        // deltaTime 0.7 gives -0.2, which is stored as 0, and the event fires once because later
        // ticks skip this block.
        float timeLeft = state.getNoAdsTime();
        if (timeLeft > 0.0f) {
            timeLeft -= deltaTime;
            timeLeft = timeLeft > 0.0f ? timeLeft : 0.0f;
            state.setNoAdsTime(timeLeft);
            if (timeLeft <= 0.0f) {
                onNoAdsValueChanged.onNext(null);
            }
        }

        // Not clamped, so the cooldown keeps going negative; showInterstitialAd only checks
        // whether it is above zero.
        state.setNextInterstitial(state.getNextInterstitial() - deltaTime);
    }

    /**
     * While true, this blocks interstitials regardless of the timers; rewarded ads are unaffected.
     */
    public void forceBlockInterstitial(boolean isInterstitialBlocked) {
        state.blockedInterstitial = isInterstitialBlocked;
    }

    public IAdvertisementManagerState getState() {
        return state;
    }

    // No Ads

    public Observable<Void> getNoAdsValueChangeEvent() {
        return onNoAdsValueChanged;
    }

    public void activateNoAds() {
        state.setNoAds(true);
    }

    /**
     * Extends a running period instead of replacing it: 30 left plus a grant of 60 gives 90. With
     * nothing left, the grant alone is stored.
     */
    public void activateNoAdsForTime(float time) {
        state.setNoAdsTime(state.getNoAdsTime() > 0 ? time + state.getNoAdsTime() : time);
        onNoAdsValueChanged.onNext(null);
    }

    /**
     * Any one of three sources turns ads off: the permanent flag, a running timed period, or a
     * subscription with the NO_ADS feature.
     */
    public boolean isAdsDisabled() {
        boolean isSubscriptionAvailable = CoreManager.getInstance()
                .getShopManager().getState().getSubscription().isAvailable(SubscriberFeature.NO_ADS);
        return state.isNoAds() || state.getNoAdsTime() > 0.0f || isSubscriptionAvailable;
    }

    // Advertisement displaying

    public boolean isPlatformAvailable(AdvertisementPlatform platform) {
        if (!platformToRewardedModule.containsKey(platform)) {
            return false;
        }
        AdvertisementModule module = platformToRewardedModule.get(platform);

        return module.isAvailableAsRewarded();
    }

    public void showInterstitialAd(AdvertisementCallback callback, String source) {
        // Each blocking case reports onSuccess so the caller proceeds: the cooldown is still above
        // zero, interstitials are force-blocked or disabled in config, or fewer than
        // getFirstInterstitialTimer seconds (times 1000 for millis) have passed since startTime.
        if (state.getNextInterstitial() > 0 || state.blockedInterstitial || !GameConfiguration.getInstance().isInterstitialEnabled() ||
                TimeUtils.timeSinceMillis(startTime) < GameConfiguration.getInstance().getFirstInterstitialTimer() * 1000L) {
            callback.onSuccess();
            return;
        }

        showInterstitialAdvertisement(callback, source);
    }

    public void showRewardedAd(AdvertisementCallback callback, String source) {
        showRewardedAdvertisement(callback, source);
    }

    /**
     * Bypasses the weighted queue, the showingAd flag and isAdsDisabled. It also hands the
     * caller's callback to the module unwrapped, so no retry, analytics or timer reset happens on
     * this path.
     */
    public void showPlatformAdvertisement(AdvertisementPlatform platform, AdvertisementCallback callback) {
        if (!isPlatformAvailable(platform)) {
            if (callback != null) {
                callback.onNoAds();
            }
            return;
        }

        AdvertisementModule module = platformToRewardedModule.get(platform);

        module.showRewardedAd(callback);
    }

    /**
     * Starts the regular gap between interstitials; the wrapped callbacks call this after every
     * outcome, rewarded ones included.
     */
    public void resetInterstitialTimer() {
        state.setNextInterstitial(GameConfiguration.getInstance().getInterstitialTimer());
    }

    private void showRewardedAdvertisement(AdvertisementCallback callback, String source) {
        // With ads off, the request counts as completed and the caller's success handler runs.
        if (isAdsDisabled()) {
            callback.onSuccess();
            return;
        }

        // Builds a new queue per request, in weight order with ties shuffled, replacing whatever
        // was left of the previous one.
        adsRewardedQueue = generateAdsQueue(availableRewardedModules);

        // The view source is reported before the empty-queue check, so it is logged even when
        // nothing can be shown.
        if (source != null && !source.isEmpty()) {
 	    CoreManager.getInstance().getAnalyticsManager().sendAdViewSource(source, AdType.REWARDED);
        }

        // Having no registered modules is an error with code 0, whereas a queue exhausted by
        // retries later reports onNoAds.
        if (adsRewardedQueue.size() <= 0) {
            Gdx.app.error(LOG_TAG, "Error on showing ad. No advertisement modules were provided.");
            callback.onError(0, "Error on showing ad. No advertisement modules were provided.");
            return;
        }

        AdvertisementModule module = adsRewardedQueue.peek();
        if (module == null) {
            callback.onError(-1, "Can't find Module for video player.");
            return;
        }

        tryToShowRewardedAdSequentially(callback);
    }

    private void showInterstitialAdvertisement(AdvertisementCallback callback, String source) {
        if (isAdsDisabled()) {
            callback.onSuccess();
            return;
        }

        adsInterstitialQueue = generateAdsQueue(availableInterstitialModules);

        if (source != null && !source.isEmpty()) {
 	    CoreManager.getInstance().getAnalyticsManager().sendAdViewSource(source, AdType.INTERSTITIAL);
        }

        if (adsInterstitialQueue.size() <= 0) {
            Gdx.app.error(LOG_TAG, "Error on showing ad. No advertisement modules were provided.");
            callback.onError(0, "Error on showing ad. No advertisement modules were provided.");
            return;
        }

        AdvertisementModule module = adsInterstitialQueue.peek();
        if (module == null) {
            callback.onError(-1, "Can't find Module for video player.");
            return;
        }

        tryToShowInterstitialSequentially(callback);
    }

    // Initialization

    private void initializeModules(List<AdvertisementModule> modules) {
        // Two-letter country code from the device locale, e.g. "US"; the data lookups lowercase
        // it.
        String country = Locale.getDefault().getCountry();

        // Mediation replaces the per-country weights entirely; extra enabled platforms are
        // registered only on the non-mediation path.
        if (CoreManager.getInstance().getPlatformConnector().isMediationEnabled()) {
            initializeWithMediation(modules);
        } else {
            initializeForRewarded(modules, data.getRewardedDistribution(country));
            initializeForInterstitial(modules, data.getInterstitialDistribution(country));
            // Must run after initializeForRewarded, since it skips platforms already in the
            // rewarded lookup.
            initializeOtherPlaftorms(modules, data.getEnabledPlatforms());
        }
    }

    /**
     * Every module gets the same MAX mediation config and weight 1, so their queue order is random
     * on each request. A later module with the same platform replaces the earlier one in both
     * lookups.
     */
    private void initializeWithMediation(List<AdvertisementModule> modules) {
        for (AdvertisementModule module : modules) {
            initializeModule(module, GameConfiguration.getInstance().getMaxMediationAdData());

            availableRewardedModules.put(module, 1f);
            platformToRewardedModule.put(module.getPlatform(), module);

            availableInterstitialModules.put(module, 1f);
            platformToInterstitialModule.put(module.getPlatform(), module);
        }
    }

    /**
     * A module is registered only if its lowercase platform name has a weight of zero or more and
     * the platform has config; a weight of zero is kept and simply sorts last. A module present in
     * both distributions has initializeModule called twice, once here and once in the interstitial
     * pass.
     */
    private void initializeForRewarded(List<AdvertisementModule> modules, Map<String, Integer> distribution) {
        if (distribution.isEmpty()) {
            return;
        }

        for (AdvertisementModule module : modules) {
            String platformName = module.getPlatform().name.toLowerCase(Locale.ENGLISH);
            if (!distribution.containsKey(platformName) || distribution.get(platformName) < 0) {
                continue;
            }

            IAdData addData = getAdDataForPlatform(module.getPlatform());
            if (addData == null) {
                continue;
            }

            initializeModule(module, addData);
            availableRewardedModules.put(module, (float) distribution.get(platformName));
            platformToRewardedModule.put(module.getPlatform(), module);
        }
    }

    private void initializeForInterstitial(List<AdvertisementModule> modules, Map<String, Integer> distribution) {
        if (distribution.isEmpty()) {
            return;
        }

        for (AdvertisementModule module : modules) {
            String platformName = module.getPlatform().name.toLowerCase(Locale.ENGLISH);
            if (!distribution.containsKey(platformName) || distribution.get(platformName) < 0) {
                continue;
            }

            IAdData addData = getAdDataForPlatform(module.getPlatform());
            if (addData == null) {
                continue;
            }

            initializeModule(module, addData);
            availableInterstitialModules.put(module, (float) distribution.get(platformName));
            platformToInterstitialModule.put(module.getPlatform(), module);
        }
    }

    /**
     * Adds platforms marked true that got no rewarded weight to the rewarded lookup only, not to
     * the weight map. They can then be shown through showPlatformAdvertisement but never through
     * the queue.
     */
    private void initializeOtherPlaftorms(List<AdvertisementModule> modules, Map<String, Boolean> enabledPlatforms) {
        if (enabledPlatforms == null || enabledPlatforms.isEmpty()) {
            return;
        }

        for (AdvertisementModule module : modules) {
            if (platformToRewardedModule.containsKey(module.getPlatform())) {
                continue;
            }

            String platformName = module.getPlatform().name.toLowerCase(Locale.ENGLISH);
            if (!enabledPlatforms.containsKey(platformName) || !enabledPlatforms.get(platformName)) {
                continue;
            }

            IAdData addData = getAdDataForPlatform(module.getPlatform());
            if (addData == null) {
                continue;
            }

            initializeModule(module, addData);
            platformToRewardedModule.put(module.getPlatform(), module);
        }
    }

    /**
     * Passes the config to the module and routes its completion and error reports to analytics,
     * replacing the logging defaults.
     */
    private void initializeModule(AdvertisementModule module, IAdData addData) {
        module.initialize(addData);
        module.setCompletionListener(this::sendEvent);
        module.setErrorListener(this::sendError);
    }

    /**
     * Platforms without a case return null, and every caller then skips the module.
     */
    private IAdData getAdDataForPlatform(AdvertisementPlatform platform) {
        switch (platform) {
            case UNITY:
                return GameConfiguration.getInstance().getUnityAdData();
            case APPLOVIN:
                return GameConfiguration.getInstance().getAppLovinAdData();
            case FACEBOOK:
                return GameConfiguration.getInstance().getFacebookAdData();
            case POLLFISH:
                return GameConfiguration.getInstance().getPollFishAdData();
            case ADMOB:
                return GameConfiguration.getInstance().getAdMobAdData();
	    case MAX_MEDIATION:
	        return GameConfiguration.getInstance().getMaxMediationAdData();
            default:
                return null;
        }
    }

    // Logic

    private LinkedList<AdvertisementModule> generateAdsQueue(Map<AdvertisementModule, Float> map) {
        if (map == null) {
            return new LinkedList<>();
        }
        return new LinkedList<>(Stream.of(map)
                .sorted((o1, o2) -> {
                    if (o1.getValue() < o2.getValue()) {
                        return 1;
                    } else {
                        if (Math.abs(o1.getValue() - o2.getValue()) < 1e-4f)
                            return MathUtils.randomSign();
                        else
                            return -1;
                    }
                })
                .map(Map.Entry::getKey)
                .toList());
    }

    /**
     * Takes the next module off the queue and shows it with a wrapped callback. An empty queue, or
     * an ad already showing, ends the request with onNoAds plus a no-ads analytics event.
     */
    private void tryToShowRewardedAdSequentially(AdvertisementCallback callback) {
        if (adsRewardedQueue.size() < 1 || showingAd) {
            sendNoAds(callback, AdType.REWARDED);
            return;
        }

        // Set before the module call so that any request arriving meanwhile sees it. Polling
        // removes the module, so a retry moves on to the next one.
        showingAd = true;
        AdvertisementModule module = adsRewardedQueue.poll();

        AdvertisementCallback realCallback = makeRewardedAdCallback(callback, module);

        CoreManager.getInstance().getAnalyticsManager().sendStartAdView(module.getPlatform().name, AdType.REWARDED);
        Gdx.app.log(LOG_TAG, String.format("Ads from platform %s", module.getPlatform().name));
        module.showRewardedAd(realCallback);
    }

    private void tryToShowInterstitialSequentially(AdvertisementCallback callback) {
        if (adsInterstitialQueue.size() < 1 || showingAd) {
            sendNoAds(callback, AdType.INTERSTITIAL);
            return;
        }

        showingAd = true;
        AdvertisementModule module = adsInterstitialQueue.poll();

        AdvertisementCallback realCallback = makeInterstitialAdCallback(callback, module);

        CoreManager.getInstance().getAnalyticsManager().sendStartAdView(module.getPlatform().name, AdType.INTERSTITIAL);
        Gdx.app.log(LOG_TAG, String.format("Ads from platform %s", module.getPlatform().name));
        module.showInterstitialAd(realCallback);
    }

    private void sendNoAds(AdvertisementCallback callback, AdType type) {
        callback.onNoAds();
        // The caller hears onNoAds first; analytics is sent only when the core and its analytics
        // manager exist.
        if (CoreManager.getInstance() != null && CoreManager.getInstance().getAnalyticsManager() != null) {
            CoreManager.getInstance().getAnalyticsManager().sendNoAds(type);
        }
    }

    /**
     * Wraps the caller's callback for one module attempt. Every branch clears showingAd first,
     * which the retry branches need, because tryToShowRewardedAdSequentially reports no-ads while
     * the flag is set. Success and cancel reach the caller, while no-fill and error try the next
     * queued module instead. Every branch restarts the interstitial cooldown.
     */
    private AdvertisementCallback makeRewardedAdCallback(AdvertisementCallback callback, AdvertisementModule module) {
        return new AdvertisementCallback(
            () -> { // Success
                showingAd = false;
                if (callback != null) {
                    callback.onSuccess();
                }

                CoreManager.getInstance().getAnalyticsManager().rewardedFinished();

                resetInterstitialTimer();
            },
            () -> { // Cancel
                showingAd = false;
                if (callback != null) {
                    callback.onCancel();
                }

                resetInterstitialTimer();
            },
            () -> { // No ads
                showingAd = false;
                tryToShowRewardedAdSequentially(callback);

                resetInterstitialTimer();
            },
            (code, message) -> { // Error
                showingAd = false;
                if (module != null && CoreManager.getInstance() != null) {
                    // The error text has the form "code / message", e.g. "3 / timeout".
                    CoreManager.getInstance().getAnalyticsManager().sendAdsError(module.getPlatform().name, AdType.REWARDED, String.format("%s / %s", code, message));
                }

                tryToShowRewardedAdSequentially(callback);

                resetInterstitialTimer();
            }
        );
    }

    /**
     * Same shape as the rewarded wrapper, except that success and cancel both count as a finished
     * interstitial in analytics.
     */
    private AdvertisementCallback makeInterstitialAdCallback(AdvertisementCallback callback, AdvertisementModule module) {
        return new AdvertisementCallback(
                () -> { // Success
                    showingAd = false;
                    if (callback != null) {
                        callback.onSuccess();
                    }

                    resetInterstitialTimer();

                    CoreManager.getInstance().getAnalyticsManager().interstitialFinish();
                },
                () -> { // Cancel
                    showingAd = false;
                    if (callback != null) {
                        callback.onCancel();
                    }

                    resetInterstitialTimer();

                    CoreManager.getInstance().getAnalyticsManager().interstitialFinish();
                },
                () -> { // No ads
                    showingAd = false;
                    tryToShowInterstitialSequentially(callback);

                    resetInterstitialTimer();
                },
                (code, message) -> { // Error
                    showingAd = false;
                    if (module != null && CoreManager.getInstance() != null) {
                        CoreManager.getInstance().getAnalyticsManager().sendAdsError(module.getPlatform().name, AdType.INTERSTITIAL, String.format("%s / %s", code, message));
                    }

                    tryToShowInterstitialSequentially(callback);

                    resetInterstitialTimer();
                }
        );
    }

    // Analytics

    private void sendEvent(String platform, AdType type) {
        CoreManager engine = CoreManager.getInstance();
        if (engine == null){
            return;
        }
        AnalyticsManager analyticsManager = engine.getAnalyticsManager();
        if (analyticsManager == null) {
            return;
        }

        analyticsManager.sendCompleteAds(platform, type);
    }

    /**
     * Error listener for every registered module, sent in the same "code / message" form as the
     * retry path.
     */
    private void sendError(String platformName, AdType type, long code, String message) {
        CoreManager engine = CoreManager.getInstance();
        if (engine == null){
            return;
        }
        AnalyticsManager analyticsManager = engine.getAnalyticsManager();
        if (analyticsManager == null) {
            return;
        }

        analyticsManager.sendAdsError(platformName, type, String.format("%s / %s", code, message));
    }
}
