/*
 * Turns game events into analytics calls: each public method builds a parameter map, often nested
 * under keys such as a sku, day or id, and hands it to AnalyticsFacade.sendEvent or
 * sendEventByToken. Maps come from a libGDX Pool, are filled by the add* helpers with values read
 * live from the CoreManager singletons, and go back to the pool once the facade call returns. A
 * private AnalyticsState holds session count, session and online seconds, first-launch time,
 * campaign attribution and permission bits; tick and wasInOffline advance it, and many events stop
 * early when SendPermission.isDenied reports the permission bits. postInitialize must run once
 * after construction: it settles first-launch data with the facade, subscribes to level changes
 * and global bus events, and sends the launch and device events. Jackson-persisted milestone flags
 * let levelUpdated send each milestone token once while the saved flag stays true.
 */
package com.torromex.digga.model.analytics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Pool;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.antiCheat.IAppTimer;
import com.torromex.base.GlobalEventBus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.config.ClansConfiguration;
import com.torromex.clanplatform.ui.model.entities.Player;
import com.torromex.common.DateUtils;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.SqbaHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.controller.music.MetaAudioController;
import com.torromex.digga.metrics.AnalyticsFacade;
import com.torromex.digga.metrics.MetricaProfile;
import com.torromex.digga.model.advertisement.AdType;
import com.torromex.digga.model.collections.Collection;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.PostInitiable;
import com.torromex.digga.model.core.Tickable;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.LuckyBonusContent;
import com.torromex.digga.model.game.GameManager;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.EffectData;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.game.entities.progression.Quest;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.entities.ProSubscription;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.platform.PlatformConnector;
import com.torromex.utils.delegates.Action;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnalyticsManager implements PostInitiable, Tickable {

    /**
     * Pool of reusable parameter maps shared by every event method. obtain returns a recycled map
     * when one is free, so freeing a map hands it to the next obtain call in this class, possibly
     * inside the same method; a map nested inside another must therefore stay alive until the
     * outer map's sendEvent call has returned.
     */
    private Pool<Map<String, Object>> mapPool = new Pool<Map<String, Object>>() {
        @Override
        protected Map<String, Object> newObject() {
            return new HashMap<>();
        }

        // reset runs when a map is freed; clearing it here means every map from obtain starts with
        // no keys, so a leftover player_id or day from an earlier event never leaks into a new
        // one.
        @Override
        protected void reset(Map<String, Object> object) {
            super.reset(object);

            object.clear();
        }
    };

    /**
     * Milestone flags written and read by Jackson with the save. levelUpdated checks each flag
     * before sending its token event and sets it right after, so a milestone is reported once as
     * long as the saved value survives.
     */
    @JsonProperty
    private boolean clansUnlocked;
    @JsonProperty
    private boolean teleportUnlocked;
    @JsonProperty
    private boolean petsUnlocked;
    @JsonProperty
    private boolean gotChest;
    @JsonProperty
    private boolean gotSecondChest;
    @JsonProperty
    private boolean newLocationUnlocked;
    @JsonProperty
    private boolean newNewLocationUnlocked;
    /**
     * Working analytics state: session counters, online and session time, first-launch time,
     * campaign fields and permission bits; built in the constructor and mutated by tick,
     * wasInOffline, postInitialize and the girder timing methods.
     */
    private AnalyticsState state;
    private AnalyticsFacade facade;

    {
        clansUnlocked = false;
        teleportUnlocked = false;
        petsUnlocked = false;
        gotChest = false;
        gotSecondChest = false;
        newLocationUnlocked = false;
        newNewLocationUnlocked = false;
    }

    /**
     * One long-lived map taken from the pool and never freed, reused by sendCompleteAds and
     * sendStartAdView. Keys are overwritten on each call, so country and platform keep the last
     * non-null values given, and the defaults set in the constructor remain only until a call
     * replaces them.
     */
    private final Map<String, Object> adsEventArgs;

    /**
     * Builds a new AnalyticsState from the passed state and the timer; later mutations go to that
     * new instance, which callers reach through getState rather than through the object they
     * passed in.
     */
    public AnalyticsManager(AnalyticsState state, IAppTimer timer, AnalyticsFacade facade) {
        this.state = new AnalyticsState(state, timer);

        this.facade = facade;

        // Taken from the pool once for the manager's lifetime; because it is never freed, no other
        // event can receive and clear it.
        this.adsEventArgs = mapPool.obtain();
        this.adsEventArgs.put("country", "RU");
        this.adsEventArgs.put("platform", "Unity");
    }

    public AnalyticsState getState() {
        return state;
    }

    /**
     * Settles first-launch bookkeeping with the facade, then wires subscriptions and sends startup
     * events; calling it more than once would subscribe the listeners again and send launch events
     * twice.
     */
    @Override
    public void postInitialize() {
        boolean isFirstLaunch = facade.isFirstLaunch();
        boolean isHasSaveInLaunch = facade.isHasSaveInLaunch();
        boolean restored = facade.isRestored();

        // On a first launch with a save present, a zero stored launch time sets permission bit 1;
        // a nonzero time on a restored install is reset to now and the remembered day count is
        // copied into fixedDaysCount; a nonzero time without restore also sets bit 1. Without a
        // save the config version and launch time are recorded fresh.
        if (isFirstLaunch) {
            if (isHasSaveInLaunch) {
                if (state.firstTimeLaunch == 0) {
                    state.permission |= 1;
                } else if (restored) {
                    state.firstTimeLaunch = state.appTimer.getActualTime();
                    facade.setFirstTimeLaunch(state.firstTimeLaunch);
                    state.fixedDaysCount = state.rememberedDaysCount;
                } else {
                    state.permission |= 1;

                }
            } else {
                state.configVersion = GameConfiguration.getInstance().getVersion();
                state.firstTimeLaunch = state.appTimer.getActualTime();
                facade.setFirstTimeLaunch(state.firstTimeLaunch);
            }

            // Marks the facade as launched in every first-launch branch, so the next start takes
            // the else branch below.
            facade.setIsNotFirstLaunch();
            if (restored) {
                onRestoredFromGooglePlay();
            }
        } else {
            // On later launches the facade's stored time is filled from state if missing; if both
            // exist and differ, e.g. facade 1000 versus state 2000, permission bit 2 is set and
            // gated events then see it through SendPermission.isDenied.
            if (!facade.hasFirstTimeLaunch() ){
                facade.setFirstTimeLaunch(state.firstTimeLaunch);
            }
            else if (facade.getFirstTimeLaunch() != state.firstTimeLaunch) {
                state.permission |= 2;
            }
        }

        // Fallbacks run after the branching above, so a permission bit already set for a zero
        // launch time stays set even though firstTimeLaunch is replaced with the current time
        // here.
        if (state.configVersion == null){
            state.configVersion = GameConfiguration.getInstance().getVersion();
        }
        // getFullTime and the install date in sendGameLaunchEvent both use firstTimeLaunch as
        // their base, so it must be positive before those run.
        if (state.firstTimeLaunch <= 0) {
            state.firstTimeLaunch = state.appTimer.getActualTime();
        }

        // Routes every mine level change to levelUpdated; the game manager and its mine must
        // already exist when postInitialize runs.
        CoreManager.getInstance().getGameManager().getState().getMine().getLevelChangedEvent().subscribe(this::levelUpdated);

        subscribeToGlobalEvents();

        // Sent after the launch time is settled, because the event formats firstTimeLaunch as the
        // install date.
        sendGameLaunchEvent();

        checkJB();

        checkAID();

        checkAB();
    }

    /**
     * Splits frame time into whole seconds for onlineTime and keeps the fraction in tickTimer;
     * sessionTime takes the raw float. Frames of 0.4 then 0.7 leave tickTimer at 1.1, so
     * onlineTime gains 1 and 0.1 remains; a 3.5-second frame moves 3 seconds and keeps 0.5.
     */
    @Override
    public void tick(float deltaTime) {
        state.tickTimer += deltaTime;
        if( state.tickTimer >= 1.0f ) {
            // Common case of one pending second, handled by subtraction; the else branch truncates
            // larger backlogs to a long so several seconds are moved in one step.
            if(state.tickTimer < 2.0f){

                state.tickTimer -= 1.0f;
                state.onlineTime += 1;
            } else {
                long sec = (long)state.tickTimer;
                state.tickTimer -= sec;
                state.onlineTime += sec;
            }
        }
        state.sessionTime += deltaTime;
    }

    /**
     * First value wins: once iadCampaign holds a non-null value later calls are ignored. The same
     * rule holds for the other attribution setters below.
     */
    public void setIadCampaign(String iadCampaign) {
        if (state.iadCampaign == null) {
            state.iadCampaign = iadCampaign;
        }
    }

    public void setIadAdGroup(String iadAdGroup) {
        if (state.iadAdGroup == null) {
            state.iadAdGroup = iadAdGroup;
        }
    }

    public void setIadKeywords(List<String> iadKeywords) {
        if (state.iadKeywords == null) {
            state.iadKeywords = iadKeywords;
        }
    }

    public void setFbAdset(String fbAdset) {
        if (state.fbAdset == null) {
            state.fbAdset = fbAdset;
        }
    }

    public void setFbCampaign(String fbCampaign) {
        if (state.fbCampaign == null) {
            state.fbCampaign = fbCampaign;
        }
    }

    /**
     * Treats an offline gap shorter than the configured session offline time as the same session.
     * A longer gap ends the session: the first session's length is reported, then sessionTime is
     * reset and sessionCount increases.
     */
    public void wasInOffline(float offlineTime) {
        if (offlineTime < GameConfiguration.getInstance().getSessionOfflineTime()) {
            return;
        }
        // Runs before sessionTime is zeroed because sendFirstSessionLength reads sessionTime; only
        // the gap that ends session 1 reports it.
        if (state.sessionCount == 1) {
            sendFirstSessionLength();
        }
        state.sessionTime = 0;
        ++state.sessionCount;
    }

    /**
     * The three ATT events share one shape: a pooled map holding only the config version, freed
     * right after sending.
     */
    public void sendAttShow() {
        Map<String, Object> map = mapPool.obtain();
        addConfigVersion(map);
        facade.sendEvent("ATT Show", map);

        mapPool.free(map);
    }

    public void sendAttEnable(){
        Map<String, Object> map = mapPool.obtain();
        addConfigVersion(map);
        facade.sendEvent("ATT Enable", map);

        mapPool.free(map);
    }

    public void sendAttDisable(){
        Map<String, Object> map = mapPool.obtain();
        addConfigVersion(map);
        facade.sendEvent("ATT Disable", map);

        mapPool.free(map);
    }

    /**
     * Writes into the shared adsEventArgs map rather than a pooled one, adds player_id, picks the
     * rewarded or interstitial event name and bumps the profile's ads-view counter. Any type other
     * than REWARDED, null included, gets the interstitial name.
     */
    public void sendCompleteAds(String platform, AdType type) {
        String country = Locale.getDefault().getCountry();

        if (country != null) {
            adsEventArgs.put("country", country);
        }
        if (platform != null) {
            adsEventArgs.put("platform", platform);
        }

        addPlayerIdParam(adsEventArgs);
        if (type == AdType.REWARDED) {
            facade.sendEvent("ads_view", adsEventArgs);
        } else {
            facade.sendEvent("ads_view_interstitial", adsEventArgs);
        }
        facade.getProfile().addAdsView();
    }

    /**
     * Null platform or error leaves that key out of the map instead of sending a null value; the
     * event name again splits on REWARDED versus all other types.
     */
    public void sendAdsError(String platform, AdType type, String error) {
        Map<String, Object> map = mapPool.obtain();
        String country = Locale.getDefault().getCountry();

        if (country != null) {
            map.put("country", country);
        }
        if (platform != null) {
            map.put("platform", platform);
        }
        if (error != null) {
            map.put("error", error);
        }

        addConfigVersion(map);
        addPlayerIdParam(map);
        if (type== AdType.REWARDED) {
            facade.sendEvent("ads_error", map);
        } else {
            facade.sendEvent("ads_error_interstitial", map);
        }
        mapPool.free(map);
    }


    /**
     * Reports that no ad was available, with country, config version and player id, under a
     * rewarded or interstitial event name.
     */
    public void sendNoAds(AdType type) {
        Map<String, Object> map = mapPool.obtain();
        String country = Locale.getDefault().getCountry();

        if (country != null) {
            map.put("country", country);
        }
        addConfigVersion(map);
        addPlayerIdParam(map);
        if (type== AdType.REWARDED) {
            facade.sendEvent("no_ads", map);
        } else {
            facade.sendEvent("no_ads_interstitial", map);
        }

        mapPool.free(map);
    }

    /**
     * Reports where an ad view was requested from; source is put as given, null included.
     */
    public void sendAdViewSource(String source, AdType type) {
        Map<String, Object> map = mapPool.obtain();

        addPlayerIdParam(map);
        addConfigVersion(map);
        map.put("source", source);
        if (type== AdType.REWARDED) {
            facade.sendEvent("request_ads_view", map);
        } else {
            facade.sendEvent("request_ads_view_interstitial", map);
        }
        mapPool.free(map);
    }

    /**
     * Same shared map as sendCompleteAds; for any non-rewarded type it also sends the
     * interstitial-start token event through interstitialStart.
     */
    public void sendStartAdView(String platform, AdType type) {
        String country = Locale.getDefault().getCountry();

        if (country != null) {
            adsEventArgs.put("country", country);
        }
        if (platform != null) {
            adsEventArgs.put("platform", platform);
        }
        addPlayerIdParam(adsEventArgs);
        if (type== AdType.REWARDED) {
            facade.sendEvent("start_ads_view", adsEventArgs);
        } else {
            facade.sendEvent("start_ads_view_interstitial", adsEventArgs);
            interstitialStart();
        }
    }

    /**
     * Debug builds report under a separate event name so test purchases stay apart from real ones.
     * The raw purchase data, signature and price are sent together with crystals and current km.
     */
    public void sendCompleteInAppAndroid(String data, String signature, float price) {
        String eventName = CoreManager.getInstance().getPlatformConnector().isDebug() ?
                "test purchase" :
                "purchase";

        Map<String, Object> map = mapPool.obtain();
        map.put("response_data", data);
        map.put("signature", signature);
        map.put("amount", price);

        addPlayerIdParam(map);
        addCurrentCrystals(map);
        addCurrentKm(map);

        facade.sendEvent(eventName, map);

        mapPool.free(map);
    }

    /**
     * Same flow as the Android purchase, with product id and receipt in place of data and
     * signature.
     */
    public void sendCompleteInAppIos(String tid, String receipt, float price) {
        String eventName = CoreManager.getInstance().getPlatformConnector().isDebug() ?
                "test purchase" :
                "purchase";

        Map<String, Object> map = mapPool.obtain();
        map.put("product_id", tid);
        map.put("receipt", receipt);
        map.put("amount", price);

        addPlayerIdParam(map);
        addCurrentCrystals(map);
        addCurrentKm(map);

        facade.sendEvent(eventName, map);

        mapPool.free(map);
    }

    /**
     * Promoted in-app purchase with player id, config version and current crystals.
     */
    public void sendPromotedInApp() {
        Map<String, Object> map = mapPool.obtain();
        addPlayerIdParam(map);
        addConfigVersion(map);
        addCurrentCrystals(map);

        facade.sendEvent("promoted_iap", map);

        mapPool.free(map);
    }

    /**
     * Gated by permission bits. The detail map is nested under the sku, and
     * current_crystals_before holds the crystals number object as read, before any grant.
     */
    public void onPurchaseWithDoubleInapp(String sku) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> map = mapPool.obtain();

        addCurrentDayParam(map);
        addCurrentKm(map);
        addEngineId(map);
        addPlayerIdParam(map);
        map.put("current_crystals_before", CoreManager.getInstance().getShopManager().getState().getCrystals());

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put(sku, map);

        facade.sendEvent("purchase_with_sale", sendMap);

        mapPool.free(map);
        mapPool.free(sendMap);
    }

    /**
     * Not gated: updates the profile's revenue and transaction count first, then sends
     * crystals-before as a string with day, km and engine, nested under the sku.
     */
    public void onInAppPurchase(ShopItem purchaseItem) {
        String sku = purchaseItem.getSku();
        facade.getProfile().addRevenue(purchaseItem.getData().getEquivalent());
        facade.getProfile().addTransactions(1);


        Map<String, Object> map = mapPool.obtain();
        map.put("current_crystals_before", CoreManager.getInstance().getShopManager().getState().getCrystals().toString());
        addCurrentDayParam(map);
        addCurrentKm(map);
        addEngineId(map);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put(sku, map);

        facade.sendEvent("purchase_data", sendMap);

        mapPool.free(map);
        mapPool.free(sendMap);
    }

    public void onDigitalStartDailyTaken() {
        Map<String, Object> map = mapPool.obtain();
        addPlayerIdParam(map);

        facade.sendEvent("digital_star_daily_taken", map);

        mapPool.free(map);
    }

    public void onArUse() {
        Map<String, Object> map = mapPool.obtain();
        addPlayerIdParam(map);

        facade.sendEvent("ar_use", map);

        mapPool.free(map);
    }

    /**
     * Builds recipe details, wraps them under a label key and passes them to
     * onCrystalPurchaseAfterInapp, which wraps again under the pending in-app caption; the sent
     * shape is {caption: {"recipe_bought": {recipe_id, day, kilometers, ...}}}. With no caption
     * nothing is sent.
     */
    public void onRecipeBoughtAfterInapp(int index) {
        Map<String, Object> map = mapPool.obtain();

        map.put("recipe_id", index);
        addCurrentDayParam(map);
        addKmInterval(map);
        addEngineId(map);
        addPlayerIdParam(map);
        addCurrentCrystals(map);
        addSessionParam(map);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put("recipe_bought", map);

        // Both maps are freed only after this call returns, since the outgoing event still
        // references them.
        onCrystalPurchaseAfterInapp(sendMap);

        mapPool.free(map);
        mapPool.free(sendMap);
    }

    /**
     * Same nesting as onRecipeBoughtAfterInapp under a crafted label.
     */
    public void onRecipeCraftAfterInapp(int index) {
        Map<String, Object> map = mapPool.obtain();

        map.put("recipe_id", index);
        addCurrentDayParam(map);
        addKmInterval(map);
        addEngineId(map);
        addPlayerIdParam(map);
        addCurrentCrystals(map);
        addSessionParam(map);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put("recipe_crafted", map);

        onCrystalPurchaseAfterInapp(sendMap);

        mapPool.free(map);
        mapPool.free(sendMap);
    }

    /**
     * Adds crystal_spend from the shop's last spent crystals, so the shop must record that spend
     * before this is called.
     */
    public void onRecipeMineralsBuyAfterInapp(int index) {
        Map<String, Object> map = mapPool.obtain();

        map.put("recipe_id", index);
        addCurrentDayParam(map);
        addKmInterval(map);
        addEngineId(map);
        addPlayerIdParam(map);
        addCurrentCrystals(map);
        addSessionParam(map);
        map.put("crystal_spend", CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals());

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put("buying_minerals_all", map);

        onCrystalPurchaseAfterInapp(sendMap);

        mapPool.free(map);
        mapPool.free(sendMap);
    }

    /**
     * Mineral variant of the after-in-app report, carrying the mineral id.
     */
    public void onMineralBoughtAfterInapp(int mineralId) {
        Map<String, Object> map = mapPool.obtain();

        map.put("mineral_id", mineralId);
        addCurrentDayParam(map);
        addKmInterval(map);
        addEngineId(map);
        addPlayerIdParam(map);
        addCurrentCrystals(map);
        addSessionParam(map);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put("mineral_crystal_bought", map);

        onCrystalPurchaseAfterInapp(sendMap);

        mapPool.free(map);
        mapPool.free(sendMap);
    }

    /**
     * Differs from the other after-in-app reports: uses the current kilometer instead of the km
     * interval and takes the crystals spent from the caller.
     */
    public void onTeleportAfterInapp(BBNumber crystalSpend) {
        Map<String, Object> map = mapPool.obtain();

        addCurrentKm(map);
        map.put("crystal_spend", crystalSpend);
        addCurrentDayParam(map);
        addEngineId(map);
        addPlayerIdParam(map);
        addCurrentCrystals(map);
        addSessionParam(map);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put("teleport_used", map);

        onCrystalPurchaseAfterInapp(sendMap);

        mapPool.free(map);
        mapPool.free(sendMap);
    }

    /**
     * Roulette, clan, nickname, tower, pet chest and girder variants below share this shape and
     * differ only in the label key.
     */
    public void onRouletteCrystalSpinAfterInapp() {
        Map<String, Object> map = mapPool.obtain();

        addCurrentDayParam(map);
        addKmInterval(map);
        addEngineId(map);
        addPlayerIdParam(map);
        addCurrentCrystals(map);
        addSessionParam(map);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put("roulette_spin_crystal", map);

        onCrystalPurchaseAfterInapp(sendMap);

        mapPool.free(map);
        mapPool.free(sendMap);
    }

    public void onClanCreateAfterInapp() {
        Map<String, Object> map = mapPool.obtain();

        addCurrentDayParam(map);
        addKmInterval(map);
        addEngineId(map);
        addPlayerIdParam(map);
        addCurrentCrystals(map);
        addSessionParam(map);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put("clan_create", map);

        onCrystalPurchaseAfterInapp(sendMap);

        mapPool.free(map);
        mapPool.free(sendMap);
    }

    public void onClanEditAfterInapp() {
        Map<String, Object> map = mapPool.obtain();

        addCurrentDayParam(map);
        addKmInterval(map);
        addEngineId(map);
        addPlayerIdParam(map);
        addCurrentCrystals(map);
        addSessionParam(map);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put("clan_edit", map);

        onCrystalPurchaseAfterInapp(sendMap);

        mapPool.free(map);
        mapPool.free(sendMap);
    }

    public void onNicknameChangeAfterInapp() {
        Map<String, Object> map = mapPool.obtain();

        addCurrentDayParam(map);
        addKmInterval(map);
        addEngineId(map);
        addPlayerIdParam(map);
        addCurrentCrystals(map);
        addSessionParam(map);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put("nickname_change", map);

        onCrystalPurchaseAfterInapp(sendMap);

        mapPool.free(map);
        mapPool.free(sendMap);
    }

    /**
     * Freeing order is reversed relative to the others; both maps are released only after the
     * send, so the order has no effect.
     */
    public void onTowerPlayAfterInapp() {
        Map<String, Object> map = mapPool.obtain();

        addCurrentDayParam(map);
        addKmInterval(map);
        addEngineId(map);
        addPlayerIdParam(map);
        addCurrentCrystals(map);
        addSessionParam(map);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put("begin_2048_crystal", map);

        onCrystalPurchaseAfterInapp(sendMap);

        mapPool.free(sendMap);
        mapPool.free(map);
    }

    public void onPetChestOpenAfterInapp() {
        Map<String, Object> map = mapPool.obtain();

        addCurrentDayParam(map);
        addKmInterval(map);
        addEngineId(map);
        addPlayerIdParam(map);
        addCurrentCrystals(map);
        addSessionParam(map);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put("buy_chest_pets", map);

        onCrystalPurchaseAfterInapp(sendMap);

        mapPool.free(sendMap);
        mapPool.free(map);
    }

    public void onGirderBoughtAfterInapp() {
        Map<String, Object> map = mapPool.obtain();

        addCurrentDayParam(map);
        addKmInterval(map);
        addEngineId(map);
        addPlayerIdParam(map);
        addCurrentCrystals(map);
        addSessionParam(map);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put("girder_bought", map);

        onCrystalPurchaseAfterInapp(sendMap);

        mapPool.free(map);
        mapPool.free(sendMap);
    }

    /**
     * Artifact variant of the after-in-app report, carrying the artifact id.
     */
    public void onArtifactBoughtAfterInapp(int artifactId) {
        Map<String, Object> map = mapPool.obtain();

        map.put("artifact_id", artifactId);
        addCurrentDayParam(map);
        addKmInterval(map);
        addEngineId(map);
        addPlayerIdParam(map);
        addCurrentCrystals(map);
        addSessionParam(map);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put("artifact_crystal_bought", map);

        onCrystalPurchaseAfterInapp(sendMap);

        mapPool.free(map);
        mapPool.free(sendMap);
    }

    /**
     * Caption of the in-app purchase not yet attributed, read from the shop state; null or empty
     * skips the event, so the wrapped report is sent only while such a caption exists. Callers
     * free eventObject themselves.
     */
    private void onCrystalPurchaseAfterInapp(Map<String, Object> eventObject) {
        String source = CoreManager.getInstance().getShopManager().getState().getUnusedInAppCaption();
        if (source == null || source.length() == 0) {
            return;
        }

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put(source, eventObject);

        facade.sendEvent("inapp_destination", sendMap);

        mapPool.free(sendMap);
    }

    /**
     * Same pattern as onCrystalPurchaseAfterInapp, keyed by the unused coins pack from the shop
     * state and sent as gold_pack_destination.
     */
    private void onCoinsPurchaseAfterGoldPack(Map<String, Object> eventObject) {
        String classname = CoreManager.getInstance().getShopManager().getState().getUnusedCoinsPack();
        if (classname == null || classname.length() == 0) {
            return;
        }

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put(classname, eventObject);

        facade.sendEvent("gold_pack_destination", sendMap);

        mapPool.free(sendMap);
    }

    /**
     * Skips negative days, then sends "Day statistic" twice: once nested under a day key, e.g. 3
     * becomes "day_3", with engine, mineral, kilometer and crystals, and once flat with the day
     * number and config version.
     */
    public void trackDayStatistics(int dayNumber, int mineralId,
                                   int engineId, String kmTimeMillis) {
        if (dayNumber < 0) return;

        final String method = "day_%s";

        String day = String.format(method, dayNumber);

        Map<String, Object> map = mapPool.obtain();
        map.put("engine_level", engineId);
        map.put("opened_mineral_id", mineralId);
        map.put("kilometer", kmTimeMillis);

        addCurrentCrystals(map);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put(day, map);

        facade.sendEvent("Day statistic", sendMap);

        // The first pair is freed before the second map is obtained, so the pool can hand one of
        // them back for eventObject.
        mapPool.free(map);
        mapPool.free(sendMap);

        Map<String, Object> eventObject = mapPool.obtain();
        eventObject.put("day", dayNumber);

        addConfigVersion(eventObject);

        facade.sendEvent("Day statistic", eventObject);

        mapPool.free(eventObject);
    }

    /**
     * Skips negative days; sends "Kilometers digged" keyed by the kmTimeMillis string, then a flat
     * second event with current km and config version.
     */
    public void trackKilometersIntervalOpened(String kmTimeMillis, int dayNumber,
                                              int mineralId, int engineId) {
        if (dayNumber < 0) return;

        Map<String, Object> map = mapPool.obtain();
        map.put("engine_level", engineId);
        map.put("opened_mineral_id", mineralId);
        map.put("day", dayNumber);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put(kmTimeMillis, map);

        facade.sendEvent("Kilometers digged", sendMap);

        mapPool.free(map);
        mapPool.free(sendMap);

        Map<String, Object> eventObject = mapPool.obtain();

        addCurrentKm(eventObject);

        addConfigVersion(eventObject);

        facade.sendEvent("Kilometers digged", eventObject);

        mapPool.free(eventObject);
    }

    /**
     * Gated; nests day, drill, player, crystals and time_cut under the girder id as a string.
     */
    public void onGirderTimeLimit(int girderId, double cutTime) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> map = mapPool.obtain();

        addCurrentDayParam(map);
        addDrillId(map);
        addPlayerIdParam(map);
        addCurrentCrystals(map);
        map.put("time_cut", cutTime);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put(String.valueOf(girderId), map);

        facade.sendEvent("girder_limit_applied", sendMap);

        mapPool.free(map);
        mapPool.free(sendMap);
    }

    /**
     * Gated; sends three events. recipe_crystal_bought nests {recipe_id: {index: {price,
     * current_crystals}}} with player, session, day and time totals beside it; recipe_bought nests
     * {kind name: {index: {"crystals": params}}}; recipe_bought_crystals carries only part id and
     * config version.
     */
    public void onRecipeBoughtForCrystals(PartKind kind, int recipeIndex, BBNumber price) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> map = mapPool.obtain();
        map.put("price", price);
        addCurrentCrystals(map);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put(Integer.toString(recipeIndex), map);

        Map<String, Object> sendMap2 = mapPool.obtain();
        sendMap2.put("recipe_id", sendMap);
        addPlayerIdParam(sendMap2);
        addSessionParam(sendMap2);
        addCurrentDayParam(sendMap2);
        addFullOnlineTimeParam(sendMap2);
        addFullTimeParam(sendMap2);
        addConfigVersion(sendMap2);

        facade.sendEvent("recipe_crystal_bought", sendMap2);

        mapPool.free(map);
        mapPool.free(sendMap);
        mapPool.free(sendMap2);

        Map<String, Object> params = mapPool.obtain();

        addCurrentDayParam(params);
        addKmInterval(params);
        addEngineId(params);
        addCurrentCrystals(params);
        params.put("price", price);

        Map<String, Object> crystalsParams = mapPool.obtain();
        crystalsParams.put("crystals", params);

        Map<String, Object> recipeParams = mapPool.obtain();
        recipeParams.put(String.valueOf(recipeIndex), crystalsParams);

        Map<String, Object> partParams = mapPool.obtain();
        partParams.put(kind.getName(), recipeParams);
        addPlayerIdParam(partParams);

        // with_discount is added only while the common recipe discount is active; otherwise the
        // key is absent rather than false.
        if (CoreManager.getInstance().getGameManager().getState().isCommonRecipeDiscountActive()) {
            partParams.put("with_discount", true);
        }

        facade.sendEvent("recipe_bought", partParams);

        mapPool.free(params);
        mapPool.free(crystalsParams);
        mapPool.free(recipeParams);
        mapPool.free(partParams);

        Map<String, Object> debugParams = mapPool.obtain();
        debugParams.put("part_id", String.valueOf(recipeIndex));
        addConfigVersion(debugParams);
        facade.sendEvent("recipe_bought_crystals", debugParams);

        mapPool.free(debugParams);
    }

    /**
     * Gated; reports a gold recipe purchase with the share of gold the player still holds as a
     * ten-point bucket, then the pending gold-pack destination and a small part-id event.
     */
    public void onRecipeBoughtForGold(PartKind kind, long recipeIndex, BBNumber price) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> map = mapPool.obtain();
        addCurrentDayParam(map);
        addKmInterval(map);
        addEngineId(map);
        addCurrentGold(map);

        BBNumber playerCoins = CoreManager.getInstance().getShopManager().getState().getCoins();
        // Works on a number rebuilt from the coins' string form rather than on the shop's own
        // instance.
        playerCoins = NumberFactory.fromString(playerCoins.toString());

        // Share is coins / (coins + price) scaled to percent and truncated to an int, then floored
        // to a multiple of ten: a share of 0.37 gives 37, then 30.
        int required = (int) playerCoins.divide(playerCoins.add(price), 2).multiply(100L).toDouble();
        required = (required / 10) * 10;

        // ++required runs before required + 9 is evaluated, so 30 becomes the label "31-40" and 0
        // becomes "1-10".
        map.put("part_of_gold", String.format("%s-%s", ++required, required + 9));

        Map<String, Object> partParams = mapPool.obtain();
        // Flag set by onPurchaseWithCrystalsAndCoins is consumed here: the detail moves under
        // gold_with_crystals with crystals_spent, "0" when none is recorded, and the flag resets
        // so only this purchase is tagged.
        if (state.hasPurchaseWithCoinsAndCrystals) {
            Object mapSpentCrystals = CoreManager.getInstance().getShopManager().getState().
                    getLastSpentCrystals();
            map.put("crystals_spent", mapSpentCrystals == null ? "0" : mapSpentCrystals);
            state.hasPurchaseWithCoinsAndCrystals = false;
            partParams.put("gold_with_crystals", map);
        } else {
            partParams.put("gold", map);
        }


        Map<String, Object> recipeParams = mapPool.obtain();
        recipeParams.put(String.valueOf(recipeIndex), partParams);

        Map<String, Object> idParams = mapPool.obtain();
        idParams.put(kind.getName(), recipeParams);
        addPlayerIdParam(idParams);

        facade.sendEvent("recipe_bought", idParams);

        // Wraps the already sent idParams for the gold-pack destination report before any of the
        // maps are freed.
        Map<String, Object> coinsEvent = mapPool.obtain();
        coinsEvent.put("recipe_bought", idParams);
        onCoinsPurchaseAfterGoldPack(coinsEvent);

        mapPool.free(map);
        mapPool.free(partParams);
        mapPool.free(recipeParams);
        mapPool.free(idParams);
        mapPool.free(coinsEvent);

        Map<String, Object> debugParams = mapPool.obtain();
        debugParams.put("part_id", String.valueOf(recipeIndex));
        addConfigVersion(debugParams);
        facade.sendEvent("recipe_bought_gold", debugParams);

        mapPool.free(debugParams);
    }

    /**
     * Not gated; nests day, km interval and engine under {kind name: {recipeId: {"resources":
     * ...}}}, then sends the part id event.
     */
    public void onRecipeCraftedWithMinerals(PartKind kind, int recipeId) {
        Map<String, Object> params = mapPool.obtain();

        addCurrentDayParam(params);
        addKmInterval(params);
        addEngineId(params);

        Map<String, Object> mineralsParams = mapPool.obtain();
        mineralsParams.put("resources", params);

        Map<String, Object> recipeParams = mapPool.obtain();
        recipeParams.put(String.valueOf(recipeId), mineralsParams);

        Map<String, Object> partParams = mapPool.obtain();
        partParams.put(kind.getName(), recipeParams);
        addPlayerIdParam(partParams);

        facade.sendEvent("recipe_crafted", partParams);

        mapPool.free(params);
        mapPool.free(mineralsParams);
        mapPool.free(recipeParams);
        mapPool.free(partParams);

        Map<String, Object> debugParams = mapPool.obtain();
        debugParams.put("part_id", String.valueOf(recipeId));
        addConfigVersion(debugParams);
        facade.sendEvent("recipe_craft_resources", debugParams);

        mapPool.free(debugParams);
    }

    /**
     * Same nesting with a buying_minerals_all branch and price plus crystals; no separate part id
     * event.
     */
    public void onRecipeCraftedWithBuyingMinerals(PartKind kind, int recipeId, BBNumber price) {
        Map<String, Object> params = mapPool.obtain();

        addCurrentDayParam(params);
        addKmInterval(params);
        addEngineId(params);
        addCurrentCrystals(params);
        params.put("price", price);

        Map<String, Object> mineralsParams = mapPool.obtain();
        mineralsParams.put("buying_minerals_all", params);

        Map<String, Object> recipeParams = mapPool.obtain();
        recipeParams.put(String.valueOf(recipeId), mineralsParams);

        Map<String, Object> partParams = mapPool.obtain();
        partParams.put(kind.getName(), recipeParams);
        addPlayerIdParam(partParams);

        facade.sendEvent("recipe_crafted", partParams);

        mapPool.free(params);
        mapPool.free(mineralsParams);
        mapPool.free(recipeParams);
        mapPool.free(partParams);
    }

    /**
     * Crystal craft version: crystals branch, optional with_discount flag as for purchases, then a
     * recipe_craft_crystals part id event.
     */
    public void onRecipeCraftedForCrystals(PartKind kind, int recipeIndex, BBNumber price) {
        Map<String, Object> params = mapPool.obtain();

        addCurrentDayParam(params);
        addKmInterval(params);
        addEngineId(params);
        addCurrentCrystals(params);
        params.put("price", price);

        Map<String, Object> crystalsParams = mapPool.obtain();
        crystalsParams.put("crystals", params);

        Map<String, Object> recipeParams = mapPool.obtain();
        recipeParams.put(String.valueOf(recipeIndex), crystalsParams);

        Map<String, Object> partParams = mapPool.obtain();
        partParams.put(kind.getName(), recipeParams);
        addPlayerIdParam(partParams);

        if (CoreManager.getInstance().getGameManager().getState().isCommonRecipeDiscountActive()) {
            partParams.put("with_discount", true);
        }

        facade.sendEvent("recipe_crafted", partParams);

        mapPool.free(params);
        mapPool.free(crystalsParams);
        mapPool.free(recipeParams);
        mapPool.free(partParams);

        Map<String, Object> debugParams = mapPool.obtain();
        debugParams.put("part_id", String.valueOf(recipeIndex));
        addConfigVersion(debugParams);
        facade.sendEvent("recipe_craft_crystals", debugParams);

        mapPool.free(debugParams);
    }

    /**
     * Gated; flat map with artifact id, player, session, day, config version and crystals.
     */
    public void onArtifactBoughtForCrystals(int artifactId) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        params.put("artifact_id", artifactId);
        addPlayerIdParam(params);
        addSessionParam(params);
        addCurrentDayParam(params);
        addConfigVersion(params);
        addCurrentCrystals(params);

        facade.sendEvent("effect_crystal_bought", params);

        mapPool.free(params);
    }

    /**
     * Not gated; sends the same fields as the crystals version under a coins event, then reuses
     * params inside the gold-pack destination report before freeing.
     */
    public void onArtifactBoughtForCoins(int artifactId) {
        Map<String, Object> params = mapPool.obtain();

        params.put("artifact_id", artifactId);
        addPlayerIdParam(params);
        addSessionParam(params);
        addCurrentDayParam(params);
        addConfigVersion(params);
        addCurrentCrystals(params);

        facade.sendEvent("effect_coins_bought", params);

        Map<String, Object> coinsEvent = mapPool.obtain();
        coinsEvent.put("effect_coins_bought", params);
        onCoinsPurchaseAfterGoldPack(coinsEvent);

        mapPool.free(params);
        mapPool.free(coinsEvent);
    }

    /**
     * Gated events below follow one pattern: permission check, pooled flat map with player id and
     * usually config version, send, free.
     */
    public void onEgroShowed() {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);
        addConfigVersion(params);
        facade.sendEvent("egro_appeared", params);

        mapPool.free(params);
    }

    /**
     * Crystals spent are put as the number object received.
     */
    public void onEgroSkipForCrystals(BBNumber crystalsSpent) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        params.put("crystal_spend", crystalsSpent);
        addPlayerIdParam(params);
        addConfigVersion(params);
        addCurrentCrystals(params);

        facade.sendEvent("egro_pay_off", params);

        mapPool.free(params);
    }

    public void onMineralBoughtForCrystals(int mineralId) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        params.put("mineral_id", mineralId);
        addPlayerIdParam(params);
        addCurrentDayParam(params);
        addConfigVersion(params);
        addCurrentCrystals(params);

        facade.sendEvent("mineral_crystal_bought", params);

        mapPool.free(params);
    }

    /**
     * Sends no direct event; the details reach analytics only through
     * onCoinsPurchaseAfterGoldPack, which skips them when no unused coins pack is recorded.
     */
    public void onMineralLicenseBoughtForCoins(int mineralId) {
        Map<String, Object> params = mapPool.obtain();

        params.put("mineral_id", mineralId);
        addPlayerIdParam(params);
        addCurrentDayParam(params);
        addConfigVersion(params);
        addCurrentCrystals(params);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put("mineral_crystal_bought", params);
        onCoinsPurchaseAfterGoldPack(sendMap);

        mapPool.free(params);
        mapPool.free(sendMap);
    }

    /**
     * Sends begin_2048 directly and also as a gold-pack destination entry.
     */
    public void on2kGameStartedForCoins() {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);
        addConfigVersion(params);

        facade.sendEvent("begin_2048", params);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put("begin_2048", params);
        onCoinsPurchaseAfterGoldPack(sendMap);

        mapPool.free(params);
        mapPool.free(sendMap);
    }

    public void on2kGameStartedForCrystals() {
        if (SendPermission.isDenied(state.permission)) return;
        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);
        addConfigVersion(params);
        addCurrentCrystals(params);

        facade.sendEvent("begin_2048_crystal", params);
        mapPool.free(params);
    }

    /**
     * Sends the finish counts and increments the profile's tower game counter.
     */
    public void onBlockCollectedIn2k(int blocks, int hammers, int stepsBack) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        params.put("block_count", blocks);
        params.put("hammer_count", hammers);
        params.put("step_back_count", stepsBack);
        addConfigVersion(params);
        addPlayerIdParam(params);

        facade.sendEvent("finish_2048", params);
        facade.getProfile().addTowerGame();

        mapPool.free(params);
    }

    public void onHammersBuy() {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);
        addConfigVersion(params);

        facade.sendEvent("hammers_buy", params);

        mapPool.free(params);
    }

    public void onRouletteSpin(String result) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);
        addConfigVersion(params);
        params.put("reward", result);

        facade.sendEvent("roulette_spin", params);

        mapPool.free(params);
    }

    public void onRouletteSpinForCrystals(BBNumber crystalsSpent) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);
        addConfigVersion(params);
        addCurrentCrystals(params);
        params.put("crystal_spend", crystalsSpent);

        facade.sendEvent("roulette_spin_crystal", params);

        mapPool.free(params);
    }

    /**
     * Nests the crystals spent under the item count as a string key, e.g. 3 gives {"3":
     * {"crystal_spend": ...}}.
     */
    public void onRouletteSpinResultCount(int countOfItems, BBNumber crystalsSpent) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();
        Map<String, Object> rouletteParams = mapPool.obtain();

        rouletteParams.put("crystal_spend", crystalsSpent);
        params.put(Integer.toString(countOfItems), rouletteParams);

        addPlayerIdParam(params);
        addConfigVersion(params);

        facade.sendEvent("roulette_spin_result_count", params);

        mapPool.free(params);
    }

    /**
     * Records the girder's start full time and online time keyed by drill id; onGirderFinished
     * reads and removes them to compute local durations. A second founding of the same id
     * overwrites the earlier start.
     */
    public void onGirderFounded(int drillId, int engineId) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        params.put("girder_id", drillId);
        params.put("engine_id", engineId);
        params.put("pass_price", CoreManager.getInstance().getGameManager().getState().getGirderPassPrice());

        addPlayerIdParam(params);
        addFullOnlineTimeParam(params);
        addFullTimeParam(params);
        addConfigVersion(params);
        addCurrentCrystals(params);

        state.girderIdToStartFullTime.put(drillId, getFullTime());
        state.girderIdToStartOnlineTime.put(drillId, state.onlineTime);

        facade.sendEvent("girder_founded", params);

        mapPool.free(params);
    }

    /**
     * Sends girder_finished only when both start times exist and neither lies ahead of the current
     * values. Starts are removed once read, so a repeat finish for the same id sends nothing.
     */
    public void onGirderFinished(int drillId, int engineId) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        params.put("girder_id", drillId);
        params.put("engine_id", engineId);

        addPlayerIdParam(params);
        addFullOnlineTimeParam(params);
        addFullTimeParam(params);
        addConfigVersion(params);

        // Start times are missing if girder_founded was not sent for this girder
        Long startFullTime = state.girderIdToStartFullTime.get(drillId);
        // Online start 600 with onlineTime 1500 gives local_online 15.0 minutes; full start 60000
        // ms with full time 360000 ms gives local_full 5.0.
        Long startOnlineTime = state.girderIdToStartOnlineTime.get(drillId);

        if (startFullTime != null && startOnlineTime!= null) {
            long onlineTimeStart = startOnlineTime;
            long fullTimeStart = startFullTime;

            state.girderIdToStartFullTime.remove(drillId);
            state.girderIdToStartOnlineTime.remove(drillId);

            if (onlineTimeStart <= state.onlineTime && fullTimeStart <= getFullTime()) {
                addLocalOnlineTime(params, onlineTimeStart, state.onlineTime);
                addLocalFullTime(params, fullTimeStart, getFullTime());

                facade.sendEvent("girder_finished", params);

                mapPool.free(params);
            }
        }
    }

    /**
     * Null spend is reported as "0"; the spend is always sent as a string here.
     */
    public void onGirderBought(int drillId, BBNumber crystalsSpent) {
        if (SendPermission.isDenied(state.permission)) return;

        String spent = crystalsSpent != null ? crystalsSpent.toString() : "0";
        Map<String, Object> params = mapPool.obtain();

        params.put("girder_id", drillId);
        params.put("crystal_spend", spent);
        addPlayerIdParam(params);
        addConfigVersion(params);
        addCurrentCrystals(params);

        facade.sendEvent("girder_bought", params);

        mapPool.free(params);
    }

    /**
     * Same null handling as onGirderBought, with the current kilometer added.
     */
    public void onTeleportUsed(BBNumber crystalsSpent) {
        if (SendPermission.isDenied(state.permission)) return;

        String spent = crystalsSpent != null ? crystalsSpent.toString() : "0";
        Map<String, Object> params = mapPool.obtain();

        addCurrentKm(params);
        params.put("crystal_spend", spent);
        addPlayerIdParam(params);
        addConfigVersion(params);
        addCurrentCrystals(params);

        facade.sendEvent("teleport_used", params);

        mapPool.free(params);
    }

    public void onClanCreated() {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);
        addConfigVersion(params);
        addCurrentCrystals(params);

        facade.sendEvent("clan_create", params);

        mapPool.free(params);
    }

    public void onClanEdited() {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);
        addConfigVersion(params);
        addCurrentCrystals(params);

        facade.sendEvent("clan_edit", params);

        mapPool.free(params);
    }

    /**
     * mineralId is not used; only the profile's clan request counter changes.
     */
    public void onClanMineralRequest(long mineralId) {
        facade.getProfile().addClanRequest();
    }

    public void onSendClanMessage() {
        facade.getProfile().addClanMessage();
    }

    /**
     * Gated; day, km interval, engine, crystals and player id for a minerals tap.
     */
    public void onMineralsTapped() {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        addCurrentDayParam(params);
        addKmInterval(params);
        addEngineId(params);
        addCurrentCrystals(params);
        addPlayerIdParam(params);

        facade.sendEvent("minerals_clicked", params);

        mapPool.free(params);
    }

    /**
     * Gated save-problem events carry player id and config version; the rewrite failure adds the
     * error message.
     */
    public void onCorruptedSaving() {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);
        addConfigVersion(params);

        facade.sendEvent("saving_corrupted", params);

        mapPool.free(params);
    }

    public void onRewritingSaveFail(String error) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);
        addConfigVersion(params);
        params.put("message", error);

        facade.sendEvent("save_rewrite_fail", params);

        mapPool.free(params);
    }

    /**
     * Booster events share one event name and differ by the inner key: lost_booster or
     * used_booster.
     */
    public void onInteractiveBoosterLost() {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();
        Map<String, Object> sendMap = mapPool.obtain();

        params.put("kilometers", CoreManager.getInstance().getGameManager().getCurrentKilometer());
        addEngineId(params);
        addCurrentDayParam(params);
        addPlayerIdParam(params);

        sendMap.put("lost_booster", params);

        facade.sendEvent("interactive_booster", sendMap);

        mapPool.free(params);
        mapPool.free(sendMap);
    }

    public void onInteractiveBoosterUsed(float workingTime) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();
        Map<String, Object> sendMap = mapPool.obtain();

        params.put("kilometers", CoreManager.getInstance().getGameManager().getCurrentKilometer());
        // Working time is truncated to whole units by the long cast, e.g. 12.9 becomes 12.
        params.put("working_time", (long) workingTime);
        addEngineId(params);
        addCurrentDayParam(params);
        addPlayerIdParam(params);

        sendMap.put("used_booster", params);

        facade.sendEvent("interactive_booster", sendMap);

        mapPool.free(params);
        mapPool.free(sendMap);
    }

    /**
     * Keys the details by the current day, e.g. day 5 gives "day_5".
     */
    public void onDiscountChestGrabbed() {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();
        Map<String, Object> sendMap = mapPool.obtain();

        params.put("kilometers", CoreManager.getInstance().getGameManager().getCurrentKilometer());
        addCurrentCrystals(params);
        addPlayerIdParam(params);
        addEngineId(params);

        String day = String.format("day_%s", getDaysCount());

        sendMap.put(day, params);

        facade.sendEvent("discount_chest_grabbed", sendMap);

        mapPool.free(params);
        mapPool.free(sendMap);
    }

    /**
     * Gated; crystals-before as read, day, engine, km and player nested under the sku.
     */
    public void onPurchaseForDiscount(String sku) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();
        Map<String, Object> sendMap = mapPool.obtain();

        params.put("current_crystals_before", CoreManager.getInstance().getShopManager().getState().getCrystals());
        addCurrentDayParam(params);
        addEngineId(params);
        params.put("kilometers", CoreManager.getInstance().getGameManager().getCurrentKilometer());
        addPlayerIdParam(params);

        sendMap.put(sku, params);

        facade.sendEvent("purchase_for_discount", sendMap);

        mapPool.free(params);
        mapPool.free(sendMap);
    }

    /**
     * Moneybox appearance nested under its id as a string.
     */
    public void onMoneyBoxAppear(int id) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();
        Map<String, Object> sendMap = mapPool.obtain();

        addCurrentDayParam(params);
        addEngineId(params);
        addCurrentCrystals(params);
        addCurrentKm(params);
        addPlayerIdParam(params);

        sendMap.put(String.valueOf(id), params);

        facade.sendEvent("moneybox_appear", sendMap);

        mapPool.free(params);
        mapPool.free(sendMap);
    }

    /**
     * Nests {sku: {"bought": {"from_alert" or "from_shop": params}}}; the lost case below reuses
     * the moneybox_end event name with a "lost" branch under the id.
     */
    public void onMoneyBoxBought(String sku, boolean fromAlert) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();
        Map<String, Object> sendMap = mapPool.obtain();

        addCurrentDayParam(params);
        addEngineId(params);
        addCurrentCrystals(params);
        addCurrentKm(params);
        addPlayerIdParam(params);

        Map<String, Object> eventParams = mapPool.obtain();
        eventParams.put(fromAlert ? "from_alert" : "from_shop", params);

        Map<String, Object> purchaseParams = mapPool.obtain();
        purchaseParams.put("bought", eventParams);

        sendMap.put(sku, purchaseParams);

        facade.sendEvent("moneybox_end", sendMap);

        mapPool.free(params);
        mapPool.free(purchaseParams);
        mapPool.free(sendMap);
    }

    public void onMoneyBoxLost(int id) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        addCurrentDayParam(params);
        addEngineId(params);
        addCurrentCrystals(params);
        addCurrentKm(params);
        addPlayerIdParam(params);

        Map<String, Object> eventParams = mapPool.obtain();
        eventParams.put("lost", params);

        Map<String, Object> purchaseParams = mapPool.obtain();
        purchaseParams.put(String.valueOf(id), eventParams);

        facade.sendEvent("moneybox_end", purchaseParams);

        mapPool.free(params);
        mapPool.free(eventParams);
        mapPool.free(purchaseParams);
    }

    /**
     * Adds the invite count to the profile and reports it under take_referral.
     */
    public void onReferralInstalled(int invitedCount) {
        facade.getProfile().addInvites(invitedCount);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put("take_referral", invitedCount);

        facade.sendEvent("referrals", sendMap);

        mapPool.free(sendMap);
    }

    /**
     * Null quest is ignored. Time on the quest is onlineTime minus its activation time: activation
     * 1200 with onlineTime 1500 gives 300; an activation time of 0 yields 0.
     */
    public void onQuestCompletion(Quest quest) {
        if (quest == null) return;

        Map<String, Object> params = mapPool.obtain();

        addCurrentDayParam(params);
        addSessionParam(params);
        addCurrentKm(params);

        long time;
        long time2 = quest.getActivateTime();
        if (time2 == 0) {
            time = state.onlineTime;
        } else {
            time = time2;
        }

        params.put("time_online_for_quest", state.onlineTime - time);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put(String.valueOf(quest.id()), params);

        facade.sendEvent("quests", sendMap);

        mapPool.free(params);
        mapPool.free(sendMap);
    }

    public void onOfferShow() {
        sendOfferShow("offer_alert_show");
    }

    public void onOfferKMShow() {
        sendOfferShow("offer_alert_show_km");
    }

    public void onOfferDeficitShow() {
        sendOfferShow("offer_alert_show_deficit");
    }

    /**
     * Shared by the three offer-show events. The country key here carries the localization
     * language, while sendOfferBuy puts the default locale's country under the same key.
     */
    private void sendOfferShow(String alertKey) {
        Map<String, Object> params = mapPool.obtain();

        addCurrentDayParam(params);
        addSessionParam(params);
        addCurrentKm(params);
        params.put("country", LocalizationManager.getLocale().getLanguage());
        params.put("purchaser_kind", CoreManager.getInstance().getShopManager().getState().getPurchaserKindForOffer());
        params.put("offer_version", GameConfiguration.getInstance().getOffersData().getVersion());

        facade.sendEvent(alertKey, params);

        mapPool.free(params);
    }

    public void onOfferBuy(long time) {
        sendOfferBuy("offer_buy", time);
    }

    public void onOfferKMBuy(long time) {
        sendOfferBuy("offer_km_buy", time);
    }

    public void onOfferDeficitBuy(long time) {
        sendOfferBuy("offer_deficit_buy", time);
    }

    /**
     * Shared by the three offer-buy events; the elapsed time goes through DateUtils into a key of
     * total days, e.g. 2 gives "2_day", whose value is the hours-minutes-seconds string.
     */
    private void sendOfferBuy(String offerEvent, long time) {
        Map<String, Object> params = mapPool.obtain();

        addCurrentDayParam(params);
        addSessionParam(params);
        addCurrentKm(params);
        params.put("purchaser_kind", CoreManager.getInstance().getShopManager().getState().getPurchaserKindForOffer());
        params.put("offer_version", GameConfiguration.getInstance().getOffersData().getVersion());

        DateUtils.DateDiff diff = DateUtils.diffFromZero(time);

        Map<String, Object> timeMap = mapPool.obtain();
        final String method = "%s_day";

        timeMap.put(String.format(method, diff.totalDays), diff.toHMSString());
        params.put("time", timeMap);
        params.put("country", Locale.getDefault().getCountry());

        facade.sendEvent(offerEvent, params);

        mapPool.free(params);
        mapPool.free(timeMap);
    }

    /**
     * Sends the event without parameters, passing a null Action to pick the Action overload.
     */
    private void onRestoredFromGooglePlay() {
        facade.sendEvent("gplay_save_restore",(Action) null);
    }

    /**
     * Gated; nests {"feature_alert": {alertName: params, "feature": featureName}} and adds the
     * current subscription's shop equivalent to subscription revenue. The shop must already hold a
     * subscription, since its kind selects the shop item.
     */
    public void onSubscribedOnFeatureAlert(String alertName, String featureName) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        params.put("kilometers", CoreManager.getInstance().getGameManager().getCurrentKilometer());
        addPlayerIdParam(params);
        addSessionParam(params);
        addCurrentDayParam(params);
        addCurrentCrystals(params);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put(alertName, params);
        sendMap.put("feature", featureName);

        CoreManager core = CoreManager.getInstance();
        ProSubscription subscription = core.getShopManager().getState().getSubscription();
        float amount = core.getShopManager().getState().getShopItemById(subscription.getKind().shopItemId).getData().getEquivalent();
        facade.getProfile().addSubscriptionsRevenue(amount);

        Map<String, Object> sendMap2 = mapPool.obtain();
        sendMap2.put("feature_alert", sendMap);

        facade.sendEvent("subscribed", sendMap2);

        mapPool.free(params);
        mapPool.free(sendMap);
        mapPool.free(sendMap2);
    }

    /**
     * Alert-only variant of the subscription report, nested under "alert" and keyed by the alert
     * name.
     */
    public void onSubscribedOnAlert(String alertName) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        params.put("kilometers", CoreManager.getInstance().getGameManager().getCurrentKilometer());
        addPlayerIdParam(params);
        addSessionParam(params);
        addCurrentDayParam(params);
        addCurrentCrystals(params);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put(alertName, params);

        CoreManager core = CoreManager.getInstance();
        ProSubscription subscription = core.getShopManager().getState().getSubscription();
        float amount = core.getShopManager().getState().getShopItemById(subscription.getKind().shopItemId).getData().getEquivalent();
        facade.getProfile().addSubscriptionsRevenue(amount);

        Map<String, Object> sendMap2 = mapPool.obtain();
        sendMap2.put("alert", sendMap);

        facade.sendEvent("subscribed", sendMap2);

        mapPool.free(params);
        mapPool.free(sendMap);
        mapPool.free(sendMap2);
    }

    /**
     * Shop variant, keyed by the sku under "shop"; revenue still comes from the current
     * subscription's kind, not from the sku.
     */
    public void onSubscribedInShop(String sku) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        params.put("kilometers", CoreManager.getInstance().getGameManager().getCurrentKilometer());
        addPlayerIdParam(params);
        addSessionParam(params);
        addCurrentDayParam(params);
        addCurrentCrystals(params);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put(sku, params);

        CoreManager core = CoreManager.getInstance();
        ProSubscription subscription = core.getShopManager().getState().getSubscription();
        float amount = core.getShopManager().getState().getShopItemById(subscription.getKind().shopItemId).getData().getEquivalent();
        facade.getProfile().addSubscriptionsRevenue(amount);

        Map<String, Object> sendMap2 = mapPool.obtain();
        sendMap2.put("shop", sendMap);

        facade.sendEvent("subscribed", sendMap2);


        mapPool.free(params);
        mapPool.free(sendMap);
        mapPool.free(sendMap2);
    }

    /**
     * Renewal is keyed by the subscription kind's string form under "renew" and adds the same
     * revenue amount again.
     */
    public void onSubscriptionRenew() {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        CoreManager core = CoreManager.getInstance();
        params.put("kilometers", core.getGameManager().getCurrentKilometer());
        addPlayerIdParam(params);
        addSessionParam(params);
        addCurrentDayParam(params);
        addCurrentCrystals(params);

        ProSubscription subscription = core.getShopManager().getState().getSubscription();
        String kind = subscription.getKind().toString();
        float amount = core.getShopManager().getState().getShopItemById(subscription.getKind().shopItemId).getData().getEquivalent();
        facade.getProfile().addSubscriptionsRevenue(amount);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put(kind, params);

        Map<String, Object> sendMap2 = mapPool.obtain();
        sendMap2.put("renew", sendMap);

        facade.sendEvent("subscribed", sendMap2);

        mapPool.free(params);
        mapPool.free(sendMap);
        mapPool.free(sendMap2);
    }

    /**
     * Gated; unsubscribe details nested under the sku, with no revenue change.
     */
    public void onUnsubscription(String sku) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        params.put("kilometers", CoreManager.getInstance().getGameManager().getCurrentKilometer());
        addPlayerIdParam(params);
        addSessionParam(params);
        addCurrentDayParam(params);
        addCurrentCrystals(params);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put(sku, params);

        facade.sendEvent("unsubscribe", sendMap);

        mapPool.free(params);
        mapPool.free(sendMap);
    }

    /**
     * Sync events carry the save size; the failure adds connection state and error type.
     */
    public void onSynchronizationSuccess(long saveSize) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        params.put("size", saveSize);
        addPlayerIdParam(params);
        addConfigVersion(params);

        facade.sendEvent("synchronization_succeed", params);

        mapPool.free(params);
    }

    public void onSynchronizationFail(long saveSize, boolean isICloudConnected, String errorType) {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();

        params.put("size", saveSize);
        params.put("is_icloud_connected", isICloudConnected);
        params.put("error_type", errorType);
        addPlayerIdParam(params);
        addConfigVersion(params);

        facade.sendEvent("synchronization_fail", params);

        mapPool.free(params);
    }

    public void sendNewcomer() {
        if (SendPermission.isDenied(state.permission)) return;

        Map<String, Object> params = mapPool.obtain();
        addPlayerIdParam(params);

        facade.sendEvent("newcomer", params);

        mapPool.free(params);
    }

    /**
     * Pause pushes the refreshed profile to the facade through sendProfile.
     */
    public void onGamePause() {
        sendProfile();
    }

    /**
     * Map screen actions share one event name and differ by key: open_map, tap_to_transition or
     * take_chest_from_map.
     */
    public void onOpenMap() {

        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);
        params.put("open_map", 0);

        facade.sendEvent("map", params);

        mapPool.free(params);
    }

    public void tapToTransition(String transitionCoord) {

        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);
        params.put("tap_to_transition", transitionCoord);

        facade.sendEvent("map", params);

        mapPool.free(params);
    }

    /**
     * Nests {"take_chest_from_map": {localTime: {player, session, kilometers}}}.
     */
    public void takeChestFromMap(long localTime) {

        Map<String, Object> sendMap = mapPool.obtain();
        Map<String, Object> sendMap2 = mapPool.obtain();
        Map<String, Object> sendMap3 = mapPool.obtain();

        addPlayerIdParam(sendMap3);
        addSessionParam(sendMap3);
        addKmInterval(sendMap3);
        sendMap2.put(String.valueOf(localTime), sendMap3);
        sendMap.put("take_chest_from_map", sendMap2);

        facade.sendEvent("map", sendMap);

        mapPool.free(sendMap);
        mapPool.free(sendMap2);
        mapPool.free(sendMap3);
    }

    /**
     * Quest, clan, shop, profile, teleport, login and league events below each send a flat map,
     * mostly just the player id.
     */
    public void onOpenQuests() {
        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);
        addSessionParam(params);
        addCurrentDayParam(params);

        facade.sendEvent("open_quests_tab", params);

        mapPool.free(params);
    }

    public void onCloseQuests() {
        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);

        facade.sendEvent("close_quests", params);

        mapPool.free(params);
    }

    public void onOpenClanController() {
        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);

        facade.sendEvent("open_clan", params);

        mapPool.free(params);
    }

    public void onCloseClanController() {
        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);

        facade.sendEvent("close_clan", params);

        mapPool.free(params);
    }

    public void onOpenStoreShop() {
        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);

        facade.sendEvent("open_shop", params);

        mapPool.free(params);
    }

    public void onCloseStoreShop() {
        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);

        facade.sendEvent("close_shop", params);

        mapPool.free(params);
    }

    public void onClanJoinRequested() {
        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);

        facade.sendEvent("get_request_in_clan", params);

        mapPool.free(params);
    }

    public void onProfileOpened() {
        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);

        facade.sendEvent("follow_other_profile", params);

        mapPool.free(params);
    }

    public void onOpenTeleport() {
        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);

        facade.sendEvent("open_teleport", params);

        mapPool.free(params);
    }

    public void onCloseTeleport() {
        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);

        facade.sendEvent("close_teleport", params);

        mapPool.free(params);
    }

    public void onVKConnect() {
        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);

        facade.sendEvent("login_in_vk", params);

        mapPool.free(params);
    }

    public void onLeagueRewardGrab() {
        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);

        facade.sendEvent("get_reward_in_league", params);

        mapPool.free(params);
    }

    /**
     * Player id sits beside the pet id key at the top level, not inside the pet's detail map.
     */
    public void onPetActivation(String id) {
        Map<String, Object> params = mapPool.obtain();
        Map<String, Object> sendMap = mapPool.obtain();

        addCurrentDayParam(params);
        addCurrentKm(params);

        addPlayerIdParam(sendMap);
        sendMap.put(id, params);

        facade.sendEvent("pets", sendMap);

        mapPool.free(params);
        mapPool.free(sendMap);
    }

    public void onPetActivationWithCode(String id) {
        Map<String, Object> params = mapPool.obtain();
        Map<String, Object> sendMap = mapPool.obtain();

        addCurrentDayParam(params);
        addCurrentKm(params);

        addPlayerIdParam(sendMap);

        sendMap.put(id, params);

        facade.sendEvent("bcode_pets", sendMap);

        mapPool.free(params);
        mapPool.free(sendMap);
    }

    public void onBuyPetPartsPremiumChest() {
        Map<String, Object> params = mapPool.obtain();
        Map<String, Object> sendMap = mapPool.obtain();

        addCurrentCrystals(params);
        addCurrentDayParam(params);
        addPlayerIdParam(params);
        addCurrentKm(params);

        sendMap.put("middle_chest", params);

        facade.sendEvent("buy_chest_pets", sendMap);

        mapPool.free(params);
        mapPool.free(sendMap);
    }

    /**
     * Nests {"extra_chest": {"for_money" or "for_crystals": {id: params}}}, all under
     * buy_chest_pets.
     */
    public void onBuyPetPartExtraChest(int id, boolean forCoins) {
        Map<String, Object> params = mapPool.obtain();
        Map<String, Object> sendMap = mapPool.obtain();

        addCurrentCrystals(params);
        addCurrentDayParam(params);
        addPlayerIdParam(params);
        addCurrentKm(params);

        Map<String, Object> chestParams = mapPool.obtain();

        chestParams.put(String.valueOf(id), params);
        sendMap.put(forCoins ? "for_money" : "for_crystals", chestParams);

        Map<String, Object> typeParams = mapPool.obtain();
        typeParams.put("extra_chest", sendMap);

        facade.sendEvent("buy_chest_pets", typeParams);

        mapPool.free(params);
        mapPool.free(chestParams);
        mapPool.free(sendMap);
        mapPool.free(typeParams);
    }

    /**
     * Sends a flat map under the same event name as the nested chest variants.
     */
    public void onBuyPetPartsChest() {
        Map<String, Object> params = mapPool.obtain();

        addCurrentCrystals(params);
        addCurrentDayParam(params);
        addPlayerIdParam(params);

        facade.sendEvent("buy_chest_pets", params);

        mapPool.free(params);
    }

    public void onNickEditorFirstShow() {
        Map<String, Object> params = mapPool.obtain();

        addCurrentDayParam(params);
        addPlayerIdParam(params);

        facade.sendEvent("nickname_editor_first_show", params);

        mapPool.free(params);
    }

    public void onNickEditorFirstApply() {
        Map<String, Object> params = mapPool.obtain();

        addCurrentDayParam(params);
        addPlayerIdParam(params);

        facade.sendEvent("nickname_editor_first_apply", params);

        mapPool.free(params);
    }

    public void onAcceptGoldenEra() {
        facade.sendEvent("Accepted golden era", (Action) null);
    }

    /**
     * Sends buying_resource_for_crystals with crystals spent nested under the mineral id, then a
     * second detail map routed through the in-app destination report.
     */
    public void onMineralsBought(int mineralId, BBNumber crystalSpend) {
        Map<String, Object> params = mapPool.obtain();
        addCurrentCrystals(params);
        addEngineId(params);
        addCurrentDayParam(params);
        params.put("crystals_spent", crystalSpend);

        Map<String, Object> sendMap = mapPool.obtain();
        sendMap.put(String.valueOf(mineralId), params);

        Map<String, Object> sendMap2 = mapPool.obtain();
        sendMap2.put("resource", sendMap);
        addPlayerIdParam(sendMap2);

        facade.sendEvent("buying_resource_for_crystals", sendMap2);

        Map<String, Object> sendMap3 = mapPool.obtain();

        sendMap3.put("mineral_id", mineralId);
        addCurrentDayParam(sendMap3);
        addKmInterval(sendMap3);
        addEngineId(sendMap3);
        addPlayerIdParam(sendMap3);
        addCurrentCrystals(sendMap3);
        addSessionParam(sendMap3);

        Map<String, Object> sendMap_4 = mapPool.obtain();
        sendMap_4.put("buying_resource_for_crystals", sendMap3);

        onCrystalPurchaseAfterInapp(sendMap_4);

        mapPool.free(params);
        mapPool.free(sendMap);
        mapPool.free(sendMap2);
        mapPool.free(sendMap3);
        mapPool.free(sendMap_4);
    }


    /**
     * Sends the current session length in whole seconds, truncated: 95.8 gives 95.
     */
    public void sendFirstSessionLength(){
        Map<String, Object> map = mapPool.obtain();
        addPlayerIdParam(map);
        long seconds = (long) getState().sessionTime;
        map.put("seconds", seconds);
        facade.sendEvent("first_session_length", map);
        mapPool.free(map);
    }

    public void onBuyCoinsPackFromAlert(int packId, boolean crystalsPurchase) {
        onBuyCoinsPack(packId, "from_alert", crystalsPurchase);
    }

    public void onBuyCoinsPackFromShop(int packId, boolean crystalsPurchase) {
        onBuyCoinsPack(packId, "from_shop", crystalsPurchase);
    }

    /**
     * Nests {source: {packId: params, player_id}} for gold_pack_bought; when bought with crystals,
     * packParams is also sent through the in-app destination report before being freed.
     */
    private void onBuyCoinsPack(int packId, String source, boolean crystalsPurchase) {
        Map<String, Object> params = mapPool.obtain();

        addEngineId(params);
        addCurrentCrystals(params);
        addCurrentDayParam(params);
        addCurrentGold(params);

        Map<String, Object> packParams = mapPool.obtain();

        packParams.put(String.valueOf(packId), params);
        addPlayerIdParam(packParams);

        Map<String, Object> sourceParams = mapPool.obtain();
        sourceParams.put(source, packParams);

        facade.sendEvent("gold_pack_bought", sourceParams);

        if (crystalsPurchase) {
            Map<String, Object> crystalPackMap = mapPool.obtain();
            crystalPackMap.put("gold_pack_bought", packParams);
            onCrystalPurchaseAfterInapp(crystalPackMap);
            mapPool.free(crystalPackMap);
        }

        mapPool.free(params);
        mapPool.free(packParams);
        mapPool.free(sourceParams);
    }

    /**
     * Sets a one-shot flag read and cleared by onRecipeBoughtForGold.
     */
    public void onPurchaseWithCrystalsAndCoins() {
        state.hasPurchaseWithCoinsAndCrystals = true;
    }

    /**
     * Duration arrives in seconds and is multiplied by 1000 for DateUtils, e.g. 90 seconds gives
     * 90000; details are keyed by the bonus shop item's sku, so that item must exist.
     */
    public void onBuyLuckyBonus(LuckyBonusContent content, long durationInSeconds) {
        Map<String, Object> params = mapPool.obtain();

        ShopItem item = CoreManager.getInstance().getShopManager().getState().getShopItemById(content.getShopItemId());

        String duration = DateUtils.diffFromZero(durationInSeconds * 1000).toHMSString();

        params.put("time", duration);
        addCurrentKm(params);
        addCurrentCrystals(params);

        Map<String, Object> sendParams = mapPool.obtain();
        sendParams.put(item.getSku(), params);

        facade.sendEvent("lucky_bonus", sendParams);

        mapPool.free(params);
        mapPool.free(sendParams);
    }

    public void onTutorialStepPassed(String stepName) {
        Map<String, Object> params = mapPool.obtain();
        params.put("step_passed", stepName);
        facade.sendEvent("tutorial", params);
        mapPool.free(params);
    }

    public void onDailyBonusTaken(int dayNum, boolean subscribed) {
        Map<String, Object> params = mapPool.obtain();
        params.put("day", dayNum);
        params.put("with_subscription", subscribed);
        facade.sendEvent("take_daily_bonus", params);
        mapPool.free(params);
    }

    /**
     * exchangeType must be non-null because equals is called on it; a crystals exchange is also
     * sent as an in-app destination entry.
     */
    public void onPetPartExchange(String exchangeType, String exchangeName) {
        Map<String, Object> params = mapPool.obtain();
        addPlayerIdParam(params);

        Map<String, Object> sendParams = mapPool.obtain();
        sendParams.put(exchangeType, exchangeName);
        params.put("exchange_type", sendParams);

        facade.sendEvent("exchange_details_in_pets", params);

        if (exchangeType.equals("crystals")) {
            Map<String, Object> eventParams = mapPool.obtain();
            eventParams.put("exchange_details_in_pets", params);
            onCrystalPurchaseAfterInapp(eventParams);
            mapPool.free(eventParams);
        }

        mapPool.free(params);
        mapPool.free(sendParams);
    }

    public void onPetCraftAfterExchange(String petName) {
        Map<String, Object> params = mapPool.obtain();
        params.put("pet_name", petName);
        facade.sendEvent("pet_after_exchange", params);
        mapPool.free(params);
    }

    /**
     * Booster use nested under the caller's event name.
     */
    public void onMineBoosterUse(String eventName) {
        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);
        addSessionParam(params);
        addCurrentDayParam(params);

        Map<String, Object> sendParams = mapPool.obtain();
        sendParams.put(eventName, params);

        facade.sendEvent("mine_booster_use", sendParams);

        mapPool.free(sendParams);
        mapPool.free(params);
    }

    /**
     * Null effect or data is ignored; power is truncated to an int and prefixed, so 2.5 gives
     * "x2".
     */
    public void onRocketTaken(Effect effect) {
        if(effect == null) {
            return;
        }

        EffectData data = effect.getEffectData();

        if(data == null){
            return;
        }

        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);
        addConfigVersion(params);

        params.put("reward", String.format("x%s", (int) data.getPower()));

        facade.sendEvent("rocket", params);

        mapPool.free(params);
    }

    public void onCollectionItemStartClean(int itemId) {
        onCollectionItemEvent(itemId, "start_clean_item_for_collections");
    }

    public void onCollectionItemFinishClean(int itemId) {
        onCollectionItemEvent(itemId, "finish_clean_item_for_collections");
    }

    public void onCollectionItemTake(int itemId) {
        onCollectionItemEvent(itemId, "take_item_for_collections");
    }

    /**
     * Shared by the start-clean, finish-clean and take collection events.
     */
    private void onCollectionItemEvent(int itemId, String event) {
        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);
        addCurrentKm(params);
        params.put("item_id", itemId);

        facade.sendEvent(event, params);

        mapPool.free(params);
    }

    /**
     * Null price sends nothing; nests {"item_id": {itemId: {crystals_spent, current_crystals}}}
     * beside the player id.
     */
    public void onCollectionItemBuyClean(int itemId, BBNumber price) {
        if (price == null) {
            return;
        }

        Map<String, Object> params = mapPool.obtain();

        addPlayerIdParam(params);

        Map<String, Object> sendParams1 = mapPool.obtain();
        params.put("item_id", sendParams1);

        Map<String, Object> sendParams2 = mapPool.obtain();
        sendParams1.put(Integer.toString(itemId), sendParams2);

        sendParams2.put("crystals_spent", price);
        addCurrentCrystals(sendParams2);

        facade.sendEvent("buy_clean_item", params);

        mapPool.free(sendParams2);
        mapPool.free(sendParams1);
        mapPool.free(params);
    }

    /**
     * Null collection is ignored; nests km, day and session under the collection id beside the
     * player id.
     */
    public void onCollectionComplete(Collection collection) {
        if (collection == null) {
            return;
        }

        Map<String, Object> sendParams = mapPool.obtain();

        addPlayerIdParam(sendParams);

        Map<String, Object> sendParams1 = mapPool.obtain();
        sendParams.put("collection_id", sendParams1);

        Map<String, Object> sendParams2 = mapPool.obtain();
        sendParams1.put(Integer.toString(collection.getId()), sendParams2);

        addCurrentKm(sendParams2);
        addCurrentDayParam(sendParams2);
        addSessionParam(sendParams2);

        facade.sendEvent("collections", sendParams);

        mapPool.free(sendParams2);
        mapPool.free(sendParams1);
        mapPool.free(sendParams);

    }

    /**
     * Integer division turns the level id into a km interval, e.g. 157 gives 15. Only the first
     * matching branch of the else-if chain runs, so a level that meets two milestone conditions
     * reports only the earlier one.
     */
    public void levelUpdated(Level level) {
        int id = level.getIdentifier();
        long kmInterval = id / 10;
        if (kmInterval == ClansConfiguration.getInstance().getClanEnableScore().longValue()) {
            if (!clansUnlocked) {
                clansUnlocked();
                clansUnlocked = true;
            }
        } else if (id == GameConfiguration.getInstance().getTeleportData().getLevelIdMin()) {
            if (!teleportUnlocked) {
                teleportUnlocked();
                teleportUnlocked = true;
            }
        } else if (kmInterval == GameConfiguration.getInstance().getPetSettings().getUnlockKm()) {
            if (!petsUnlocked) {
                petsUnlocked();
                petsUnlocked = true;
            }
        } else if (kmInterval == (Long) GameConfiguration.getInstance().getMapChests().keySet().toArray()[0]) {
            if (!gotChest) {
                gotChest();
                gotChest = true;
            }
        } else if (kmInterval == (Long) GameConfiguration.getInstance().getMapChests().keySet().toArray()[1]) {
            if (!gotSecondChest) {
                gotSecondChest();
                gotSecondChest = true;
            }
        } else if (id == 91) {
            if (!newLocationUnlocked) {
                newLocationUnlocked();
                newLocationUnlocked = true;
            }
        } else if (id == 271) {
            if (!newNewLocationUnlocked) {
                newNewLocationUnlocked();
                newNewLocationUnlocked = true;
            }
        }
    }

    /**
     * Token events below send a fixed token through sendEventByToken, with null args or a small
     * map of values.
     */
    public void interstitialStart(){
        final String token = "mt9nkh";
        sendEventByToken(token, null);
    }


    public void interstitialFinish(){
        final String token = "2aofiy";
        sendEventByToken(token, null);
    }

    /**
     * A null delay sends the token with no args; otherwise a single delay entry is sent.
     */
    public void rewardedStart(Long timeDelay){
        final String token = "wyx7sm";
        if (timeDelay == null) {
            sendEventByToken(token, null);
        } else {
            // The HashMap is created directly and then given to the pool, which clears it and can
            // hand it out from a later obtain.
            Map<String, Object> params = new HashMap<>();
            params.put("delay", timeDelay);
            sendEventByToken(token, params);
            mapPool.free(params);
        }
    }

    /**
     * Sends error type and code as a two-entry map under the ad-error token.
     */
    public void adError(String errorType, long errorCode){
        final String token = "j9olho";
        Map<String, Object> params = new HashMap<>();
        params.put("errortype", errorType);
        params.put("errorcode", errorCode);
        sendEventByToken(token, params);
        mapPool.free(params);
    }


    public void rewardedFinished(){
        final String token = "h5aiok";
        sendEventByToken(token, null);
    }

    public void interstitialClick(){
        final String token = "r0uso8";
        sendEventByToken(token, null);
    }

    public void rewardedClick(){
        final String token = "v7mfpo";
        sendEventByToken(token, null);
    }

    /**
     * Sends amount, currency, transaction id and sku with the revenue token.
     */
    public void revenueAll(double amount, String currency, String transactionId, String sku){
        final String token = "vh2ikz";
        Map<String, Object> params = new HashMap<>();
        params.put("amount", amount);
        params.put("currency", currency);
        params.put("transactionId", transactionId);
        params.put("sku", sku);
        sendEventByToken(token, params);
        mapPool.free(params);
    }


    public void uniquePurchaseUser() {
        final String token = "q4yw1c";
        sendEventByToken(token, null);
    }

    public void facebookLogIn() {
        final String token = "a6ibvo";
        sendEventByToken(token, null);
    }

    public void clansUnlocked() {
        final String token = "96b4hd";
        sendEventByToken(token, null);
    }

    public void gotChest() {
        final String token = "xe4x8t";
        sendEventByToken(token, null);
    }

    public void newLocationUnlocked() {
        final String token = "1y19lx";
        sendEventByToken(token, null);
    }

    public void teleportUnlocked() {
        final String token = "anlidw";
        sendEventByToken(token, null);
    }

    public void gotSecondChest() {
        final String token = "gbmch4";
        sendEventByToken(token, null);
    }

    public void petsUnlocked() {
        final String token = "53ryq1";
        sendEventByToken(token, null);
    }

    public void newNewLocationUnlocked() {
        final String token = "7bf62p";
        sendEventByToken(token, null);
    }

    public void tutorialStep1Passed(){
        final String token = "mgbebp";
        sendEventByToken(token, null);
    }

    public void tutorialStep2Passed(){
        final String token = "y3866v";
        sendEventByToken(token, null);
    }

    public void tutorialStep3Passed(){
        final String token = "qg1bcf";
        sendEventByToken(token, null);
    }

    public void tutorialStep4Passed(){
        final String token = "ftgsiu";
        sendEventByToken(token, null);
    }

    public void tutorialStep5Passed(){
        final String token = "hryepo";
        sendEventByToken(token, null);
    }

    public void tutorialStep6Passed(){
        final String token = "tbmii3";
        sendEventByToken(token, null);
    }

    public void tutorialStep7Passed(){
        final String token = "qby4c3";
        sendEventByToken(token, null);
    }

    /**
     * Pass-through to the facade; args may be null, as the no-parameter token methods pass.
     */
    public void sendEventByToken(String tokenEvent, Map<String, Object> args) {
        facade.sendEventByToken(tokenEvent, args);
    }

    /**
     * Keys the full stack trace by the exception message; a null message becomes a null key, which
     * HashMap accepts.
     */
    public void onExceptionHandled(Exception ex) {
        Map<String, Object> eventParams = mapPool.obtain();

        StringWriter errors = new StringWriter();
        ex.printStackTrace(new PrintWriter(errors));

        String stackTrace = errors.toString();

        Map<String, Object> sendParams = mapPool.obtain();
        sendParams.put(ex.getMessage(), stackTrace);

        facade.sendEvent("handled_exception", sendParams);

        mapPool.free(sendParams);
        mapPool.free(eventParams);
    }

    /**
     * Copies live values from the managers into the facade profile; sendProfile applies it
     * afterwards.
     */
    private void updateProfile(){

        CoreManager coreManager = CoreManager.getInstance();
        GameManager gameManager = coreManager.getGameManager();

        MetricaProfile profile = facade.getProfile();

        profile.setName(coreManager.getGeneralManager().getState().getPlayerNick());
        profile.setProfileId(coreManager.getGeneralManager().getState().getPlayerId());
        profile.setNotificationsEnabled(coreManager.getPlatformConnector().isNotificationsEnabled());
        profile.setKm(gameManager.getCurrentKilometer());
        // The engine part must exist on the digger, since its identifier is read without a null
        // check.
        profile.setEngine(gameManager.getState().getDigger().getPartByKind(PartKind.Engine).getIdentifier());

        Player player= ClansCore.getInstance().getRequestsManager().getPlayer();

        // Clan name is set only when the clans player and clan are both present, so a player
        // without a clan keeps whatever the profile already held.
        if (player != null && player.getClan() != null) {
            profile.setClanName(player.getClan().getTitle());
        }

        profile.setTowerHeight((long) MTGPlatform.getInstance().getTowerScore());
        profile.setSubscription(coreManager.getShopManager().getState().getSubscription().getKind().toString());
        profile.setSocFriends(0);
        // Launch times are divided by 1000, so the profile gets seconds while state keeps the
        // timer's milliseconds.
        profile.setFirstLaunch(state.firstTimeLaunch / 1000);
        profile.setLastLaunch(state.appTimer.getActualTime() / 1000);

        String source;
        // Attribution source prefers a non-empty ad-network campaign over the iAd campaign and
        // falls back to an empty string.
        if (state.fbCampaign != null && !state.fbCampaign.isEmpty()) {
            source = state.fbCampaign;
        }
        else if (state.iadCampaign != null && !state.iadCampaign.isEmpty()) {
            source = state.iadCampaign;
        }
        else {
            source = "";
        }

        profile.setBirthVersion(state.configVersion);
        profile.setSource(source);

        MetaAudioController audioController = coreManager.getAudioController();

        // Sound is updated only when the audio controller and its state exist.
        if (audioController != null && audioController.getState() != null) {
            profile.setSound(!audioController.getState().isMusicMuted());
        }
    }

    private void sendGameLaunchEvent() {
        Map<String, Object> params = mapPool.obtain();

        // firstTimeLaunch is read as epoch milliseconds and formatted as day-month-year with
        // English formatting rules.
        Date date = new Date(state.firstTimeLaunch);
        params.put("game_install_date",
                new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(date));

        addPlayerIdParam(params);
        addCurrentKm(params);
        addSessionParam(params);
        addConfigVersion(params);
        addBuildVersion(params);

        PlatformConnector platformConnector = CoreManager.getInstance().getPlatformConnector();

        // Platform flags are sent as the strings "true" or "false" rather than booleans.
        params.put("has_root",
                Boolean.toString(platformConnector.isJB()));

        params.put("aid_idfa_available",
                Boolean.toString(platformConnector.isAdvertisementIdAvailable()));

        facade.sendEvent("launch", params);

        mapPool.free(params);
    }

    /**
     * Sends device_jb or device_not_jb with player id plus any stored campaign data: iAd data
     * nests {campaign: {adGroup: keywords}}, the other campaign maps campaign to adset.
     */
    private void checkJB() {
        Map<String, Object> params = mapPool.obtain();
        addPlayerIdParam(params);

        Map<String, Object> sendParams = mapPool.obtain();
        Map<String, Object> sendParams2 = mapPool.obtain();

        if (state.iadCampaign != null) {
            sendParams2.put(state.iadAdGroup, state.iadKeywords);
            sendParams.put(state.iadCampaign, sendParams2);
            params.put("iad_campaign", sendParams);
        }

        if (state.fbCampaign != null) {
            sendParams.put(state.fbCampaign, state.fbAdset);
            params.put("fb_campaign", sendParams);
        }

        if (CoreManager.getInstance().getPlatformConnector().isJB()) {
            facade.sendEvent("device_jb", params);
        } else {
            facade.sendEvent("device_not_jb", params);
        }
        mapPool.free(params);
        mapPool.free(sendParams);
        mapPool.free(sendParams2);
    }

    /**
     * Sends the advertising-id availability as one of two parameterless events.
     */
    private void checkAID() {
        if (CoreManager.getInstance().getPlatformConnector().isAdvertisementIdAvailable()) {
            facade.sendEvent("aid_idfa_available", (Action) null);
        } else {
            facade.sendEvent("aid_idfa_not_available", (Action) null);
        }
    }

    /**
     * Sends which background variant the AB state selects as one of two parameterless events.
     */
    private void checkAB() {
        if (!CoreManager.getInstance().getAbManager().getState().mineBackgroundTest()) {
            facade.sendEvent("background_old", (Action) null);
        } else {
            facade.sendEvent("background_new", (Action) null);
        }
    }

    /**
     * Joins key and config version with a dash, e.g. key "a" and version "5" give "a-5".
     */
    private String generateVersionKey(String key){
        return String.format("%s-%s", key, state.configVersion);
    }

    private void addPlayerIdParam(Map<String, Object> params) {
        params.put("player_id", generatePlayerId());
    }

    /**
     * Prefixes the player id with "jb_" when the general state flags the device, so those players
     * report under distinct ids.
     */
    private String generatePlayerId() {
        return CoreManager.getInstance().getGeneralManager().getState().isJB() ?
                String.format("jb_%s", CoreManager.getInstance().getGeneralManager().getState().getPlayerId()) :
                CoreManager.getInstance().getGeneralManager().getState().getPlayerId();
    }

    private void addSessionParam(Map<String, Object> params) {
        params.put("session", state.sessionCount);
    }

    private void addCurrentDayParam(Map<String, Object> params) {
        params.put("day", getDaysCount());
    }

    /**
     * Online seconds as float minutes: 90 gives 1.5.
     */
    private void addFullOnlineTimeParam(Map<String, Object> params) {
        params.put("global_online", state.onlineTime / 60f);
    }

    /**
     * Milliseconds are divided by 1000 as a long first, dropping the fraction of a second, then by
     * 60f: 150999 ms gives 150 s, then 2.5.
     */
    private void addFullTimeParam(Map<String, Object> params) {
        params.put("global_full", getFullTime() / 1000 / 60f);
    }

    /**
     * On an experiment the version gets an "_exp" suffix, keeping experiment traffic apart under
     * the same key.
     */
    private void addConfigVersion(Map<String, Object> params) {
        if(SqbaHelper.isOnExperiment()){
            params.put("config_version",
                    String.format("%s_exp", GameConfiguration.getInstance().getVersion()));
        }
        else {
            params.put("config_version", GameConfiguration.getInstance().getVersion());
        }
    }

    private void addBuildVersion(Map<String, Object> params) {
        params.put("build", CoreManager.getInstance().getPlatformConnector().getAppVersion());
    }

    /**
     * Difference of online seconds in minutes; local_full below uses the same
     * millisecond-to-minute rule as global_full.
     */
    private void addLocalOnlineTime(Map<String, Object> params, long time, long onlineTime) {
        params.put("local_online", (onlineTime - time) / 60f);
    }

    private void addLocalFullTime(Map<String, Object> params, long time, long fullTime) {
        params.put("local_full", (fullTime - time) / 1000 / 60f);
    }

    private void addCurrentCrystals(Map<String, Object> params) {
        params.put("current_crystals", CoreManager.getInstance().getShopManager().getState().getCrystals());
    }

    /**
     * Gold is sent as the letter-formatted string from CurrencyHelper, not the raw number.
     */
    private void addCurrentGold(Map<String, Object> params) {
        params.put("current_gold",
                CurrencyHelper.getLetterFormattedAmount(
                        CoreManager.getInstance().getShopManager().getState().getCoins()
                )
        );
    }

    /**
     * Both helpers write "kilometers": this one the km interval from game state, addCurrentKm the
     * current kilometer, so a map holds whichever was added last.
     */
    private void addKmInterval(Map<String, Object> params) {
        params.put("kilometers", CoreManager.getInstance().getGameManager().getState().getKmInterval());
    }

    private void addCurrentKm(Map<String, Object> params) {
        params.put("kilometers", CoreManager.getInstance().getGameManager().getCurrentKilometer());
    }

    private void addEngineId(Map<String, Object> params) {
        params.put("engine_id", CoreManager.getInstance().getGameManager().getState().getDigger().getPartByKind(PartKind.Engine).getIdentifier());
    }

    private void addDrillId(Map<String, Object> params) {
        params.put("drill_id", CoreManager.getInstance().getGameManager().getState().getDigger().getPartByKind(PartKind.Drill).getIdentifier());
    }

    /**
     * Milliseconds since firstTimeLaunch, using the same timer as postInitialize.
     */
    private long getFullTime() {
        return state.appTimer.getActualTime() - state.firstTimeLaunch;
    }

    private long getDaysCount() {
        return state.getDaysCount();
    }

    private void sendProfile() {
        updateProfile();
        facade.getProfile().apply();
    }

    /**
     * Registers bus handlers for ids 100 to 116; each posts its work to the libGDX main thread via
     * postRunnable. Id 100 only adds to the profile's total crystals spent; ids 101 to 116 send
     * the spending place events, then add to a per-place profile counter.
     */
    private void subscribeToGlobalEvents() {
        GlobalEventBus.subscribeOnEvent(100, () -> Gdx.app.postRunnable(() -> {
            BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

            if (spentCrystals == null) {
                return;
            }

            facade.getProfile().addCrystalsSpent(spentCrystals.toDouble());
        }));
        GlobalEventBus.subscribeOnEvent(101, () -> Gdx.app.postRunnable(() -> {
            // Place events are sent even when no spend is recorded, with zero as the amount, while
            // the profile counter below is skipped in that case.
            sendCrystalsSpentPlace("tower_game");
            sendCrystalsSpentPlaceByDay("tower_game");

            BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

            if (spentCrystals == null) {
                return;
            }

            facade.getProfile().addCrystalsSpentForTower(spentCrystals.toDouble());
        }));
        GlobalEventBus.subscribeOnEvent(102, () -> Gdx.app.postRunnable(() -> {
            sendCrystalsSpentPlace("artifact");
            sendCrystalsSpentPlaceByDay("artifact");

            BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

            if (spentCrystals == null) {
                return;
            }

            facade.getProfile().addCrystalsSpentForArtifact(spentCrystals.toDouble());
        }));
        GlobalEventBus.subscribeOnEvent(103, () -> Gdx.app.postRunnable(() -> {
            sendCrystalsSpentPlace("clan_create");
            sendCrystalsSpentPlaceByDay("clan_create");

            BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

            if (spentCrystals == null) {
                return;
            }

            facade.getProfile().addCrystalsSpentForClanCreating(spentCrystals.toDouble());
        }));
        GlobalEventBus.subscribeOnEvent(104, () -> Gdx.app.postRunnable(() -> {
            sendCrystalsSpentPlace("clan_edit");
            sendCrystalsSpentPlaceByDay("clan_edit");

            BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

            if (spentCrystals == null) {
                return;
            }

            facade.getProfile().addCrystalsSpentForClanEditing(spentCrystals.toDouble());
        }));
        GlobalEventBus.subscribeOnEvent(105, () -> Gdx.app.postRunnable(() -> {
            sendCrystalsSpentPlace("monster_payback");
            sendCrystalsSpentPlaceByDay("monster_payback");

            BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

            if (spentCrystals == null) {
                return;
            }

            facade.getProfile().addCrystalsSpentForMonsterPayback(spentCrystals.toDouble());
        }));
        GlobalEventBus.subscribeOnEvent(106, () -> Gdx.app.postRunnable(() -> {
            sendCrystalsSpentPlace("fortune_spin");
            sendCrystalsSpentPlaceByDay("fortune_spin");

            BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

            if (spentCrystals == null) {
                return;
            }

            facade.getProfile().addCrystalsSpentForFortuneSpin(spentCrystals.toDouble());
        }));
        GlobalEventBus.subscribeOnEvent(107, () -> Gdx.app.postRunnable(() -> {
            sendCrystalsSpentPlace("part_recipe");
            sendCrystalsSpentPlaceByDay("part_recipe");

            BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

            if (spentCrystals == null) {
                return;
            }

            facade.getProfile().addCrystalsSpentForPartRecipe(spentCrystals.toDouble());
        }));
        GlobalEventBus.subscribeOnEvent(108, () -> Gdx.app.postRunnable(() -> {
            sendCrystalsSpentPlace("mineral");
            sendCrystalsSpentPlaceByDay("mineral");

            BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

            if (spentCrystals == null) {
                return;
            }

            facade.getProfile().addCrystalsSpentForMineral(spentCrystals.toDouble());
        }));
        GlobalEventBus.subscribeOnEvent(109, () -> Gdx.app.postRunnable(() -> {
            sendCrystalsSpentPlace("mineral_license");
            sendCrystalsSpentPlaceByDay("mineral_license");

            BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

            if (spentCrystals == null) {
                return;
            }

            facade.getProfile().addCrystalsSpentForMineralLicense(spentCrystals.toDouble());
        }));
        GlobalEventBus.subscribeOnEvent(110, () -> Gdx.app.postRunnable(() -> {
            sendCrystalsSpentPlace("teleport");
            sendCrystalsSpentPlaceByDay("teleport");

            BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

            if (spentCrystals == null) {
                return;
            }

            facade.getProfile().addCrystalsSpentForTeleport(spentCrystals.toDouble());
        }));
        GlobalEventBus.subscribeOnEvent(111, () -> Gdx.app.postRunnable(() -> {
            sendCrystalsSpentPlace("pet_chest");
            sendCrystalsSpentPlaceByDay("pet_chest");

            BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

            if (spentCrystals == null) {
                return;
            }

            facade.getProfile().addCrystalsSpentForPetChest(spentCrystals.toDouble());
        }));
        GlobalEventBus.subscribeOnEvent(112, () -> Gdx.app.postRunnable(() -> {
            sendCrystalsSpentPlace("gold_pack");
            sendCrystalsSpentPlaceByDay("gold_pack");

            BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

            if (spentCrystals == null) {
                return;
            }

            facade.getProfile().addCrystalsSpentForGoldPack(spentCrystals.toDouble());
        }));
        GlobalEventBus.subscribeOnEvent(113, () -> Gdx.app.postRunnable(() -> {
            sendCrystalsSpentPlace("nick_change");
            sendCrystalsSpentPlaceByDay("nick_change");

            BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

            if (spentCrystals == null) {
                return;
            }

            facade.getProfile().addCrystalsSpentForNickChange(spentCrystals.toDouble());
        }));
        GlobalEventBus.subscribeOnEvent(114, () -> Gdx.app.postRunnable(() -> {
            sendCrystalsSpentPlace("girder");
            sendCrystalsSpentPlaceByDay("girder");

            BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

            if (spentCrystals == null) {
                return;
            }

            facade.getProfile().addCrystalsSpentForGirder(spentCrystals.toDouble());
        }));
        GlobalEventBus.subscribeOnEvent(115, () -> Gdx.app.postRunnable(() -> {
            sendCrystalsSpentPlace("in_addition");
            sendCrystalsSpentPlaceByDay("in_addition");

            BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

            if (spentCrystals == null) {
                return;
            }

            facade.getProfile().addCrystalsSpentInAddition(spentCrystals.toDouble());
        }));
        GlobalEventBus.subscribeOnEvent(116, () -> Gdx.app.postRunnable(() -> {
            sendCrystalsSpentPlace("pet_part_exchange");
            sendCrystalsSpentPlaceByDay("pet_part_exchange");

            BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

            if (spentCrystals == null) {
                return;
            }

            facade.getProfile().addCrystalsSpentForPartExchange(spentCrystals.toDouble());
        }));
    }

    /**
     * Sends crystals_spent with amount, day and place, then crystal_spend with place and config
     * version; a missing last spend is sent as zero.
     */
    private void sendCrystalsSpentPlace(String place) {
        BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

        if (spentCrystals == null) {
            spentCrystals = NumberFactory.ZERO;
        }

        Map<String, Object> params = mapPool.obtain();
        params.put("crystals_spent", spentCrystals);
        params.put("day", getDaysCount());
        params.put("place", place);

        facade.sendEvent("crystals_spent", params);

        Map<String, Object> params2 = mapPool.obtain();
        params2.put("place", place);
        addConfigVersion(params2);

        facade.sendEvent("crystal_spend", params2);

        mapPool.free(params2);
    }

    /**
     * Nests the spend as {day: {place: amount}}, e.g. day 4 and place teleport give {"4":
     * {"teleport": amount}}.
     */
    private void sendCrystalsSpentPlaceByDay(String place) {
        BBNumber spentCrystals = CoreManager.getInstance().getShopManager().getState().getLastSpentCrystals();

        if (spentCrystals == null) {
            spentCrystals = NumberFactory.ZERO;
        }

        Map<String, Object> sendParams = mapPool.obtain();
        sendParams.put(place, spentCrystals);

        Map<String, Object> sendParams2 = mapPool.obtain();
        sendParams2.put(String.valueOf(getDaysCount()), sendParams);

        facade.sendEvent("crystals_spent_by_day", sendParams2);
    }

    /**
     * Finds the first number in parentheses in configVersion and returns true when id is at least
     * that number: for "1.2(15)", id 20 gives true and id 10 false.
     */
    private boolean isEventAvailable(int id) {
        Pattern pattern = Pattern.compile("\\((\\d*)\\)");
        Matcher matcher = pattern.matcher(state.configVersion);

        return matcher.find() && id >= Integer.parseInt(matcher.group(1));
    }

    private boolean canSendVersionData() {
        return false;
    }
}
