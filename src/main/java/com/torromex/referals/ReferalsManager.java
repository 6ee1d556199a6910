/*
 * Handles referral rewards. If referrals are enabled, postInitialize sends a post-install metrics
 * event for the player and polls the referral server for new rewards, crediting crystals and
 * publishing the amount through a subject. When the player id is first created it schedules the
 * referral alert from the anti-cheat timer; tick counts down and checks that time periodically.
 * Server replies are moved onto the render thread with Gdx.app.postRunnable before they touch
 * state. Persistent progress sits in a ReferalsState that this manager mutates directly.
 */
package com.torromex.referals;

import com.badlogic.gdx.Gdx;
import com.torromex.antiCheat.IAppTimer;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.controller.UIStack;
import com.torromex.yandexmetrica.IMetrica;
import com.torromex.yandexmetrica.MetricaError;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.OfflineTickable;
import com.torromex.digga.model.core.PostInitiable;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.ingameNotifications.entities.GameNotification;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.network.ErrorData;
import com.torromex.digga.model.network.ServerAnswerCallback;
import com.torromex.referals.api.InstallSourceResponse;
import com.torromex.referals.api.LinkResponse;
import com.torromex.referals.api.ReferalsApi;
import com.torromex.referals.api.RewardResponse;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.Callback;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.HashMap;
import java.util.Map;

import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;

import rx.Observable;
import rx.Subscription;
import rx.subjects.BehaviorSubject;

public class ReferalsManager implements PostInitiable, OfflineTickable {


    private IMetrica yandexMetrica;
    private String referalServer;
    private ReferalsState state;
    private ReferalsApi referalsApi;

    /**
     * A BehaviorSubject replays the latest reward to late subscribers; once alertShown completes
     * it, further onNext calls reach no subscriber.
     */
    private BehaviorSubject<BBNumber> onReferralReward = BehaviorSubject.create();
    public Observable<BBNumber> getReferralRewardEvent() {
        return onReferralReward;
    }
    private ReferalsManager(String referalServer, ReferalsState state) {
        this.referalServer = referalServer;
        // A null state is replaced with defaults, lastRewardId -1 and alertTime -1.
        this.state = state != null ? state : new ReferalsState();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(referalServer)
                .setConverter(new JacksonConverter())
                .build();
        referalsApi = restAdapter.create(ReferalsApi.class);

        // The first alert check comes 10 seconds of ticks after construction, and later checks
        // come every 180 seconds.
        checkAlertTimer = CHECK_ALERT_START_TIME;
    }

    public ReferalsManager(String server, ReferalsState state, IMetrica metrica) {
        this(server, state);
        yandexMetrica = metrica;
    }

    private Subscription playerRegisteredSub;

    @Override
    public void postInitialize() {
        if (!GameConfiguration.getInstance().getReferralsSettings().isEnabled()) {
            return;
        }
        // The subscription is kept so onPlayerRegisteredOnServer can drop it after the first id.
        playerRegisteredSub = CoreManager.getInstance().getGeneralManager().getPlayerIdCreatedEvent()
                .subscribe(this::onPlayerRegisteredOnServer);

        String playerId = CoreManager.getInstance().getGeneralManager().getState().getPlayerId();
        if (playerId != null) {
            // Once the post-install event is marked as sent, only the reward poll runs.
            if (!state.postInstallCalled) {
                tryToSendPostInstall(playerId);
            } else {
                updateData(playerId);
            }

        }
    }

    private static final float CHECK_ALERT_PERIOD = 3 * 60f;
    private static final float CHECK_ALERT_START_TIME = 10f;
    private float checkAlertTimer;

    @Override
    public void tick(float delta) {
        alertTick(delta);
    }

    private void alertTick(float delta) {
        // A non-positive alertTime means no alert is pending; it is -1 at first and again after
        // the alert is shown.
        if (state.alertTime <= 0) {
            return;
        }
        // Example: starting at 10 with 0.016-second ticks, the check fires after about 625 ticks,
        // then the timer resets to 180.
        if (checkAlertTimer > 0) {
            checkAlertTimer -= delta;
        } else {
            checkAlertTimer = CHECK_ALERT_PERIOD;
            tryToShowReferralAlert();
        }

    }

    private void onPlayerRegisteredOnServer(String playerId) {
        tryToSendPostInstall(playerId);
        IAppTimer timer = CoreManager.getInstance().getAntiCheatManager().getAppTimer();
        long time = timer.getActualTime();
        // The configured interval is multiplied by 1000 before being added to the timer value; an
        // interval of 60 adds 60000.
        state.alertTime = time + (long) (GameConfiguration.getInstance().getReferralsSettings().getAlertAppearInterval() * 1000);

        // One-shot: only the first created player id schedules the alert and triggers the
        // post-install send here.
        if (playerRegisteredSub != null) {
            playerRegisteredSub.unsubscribe();
            playerRegisteredSub = null;
        }
    }

    private void tryToSendPostInstall(String playerId) {
        // On a reported error the flag is cleared, so a later postInitialize tries the send again.
        sendPostInstall(playerId, error -> state.postInstallCalled = false);
        // Rewards are polled whatever the outcome of the post-install send.
        updateData(playerId);
    }

    public void updateData() {
        String playerId = CoreManager.getInstance().getGeneralManager().getState().getPlayerId();
        if (playerId != null) {
            updateData(playerId);
        }

    }

    private void updateData(String playerId) {
        getReward(playerId, rewardCount -> {
            // rewardCallback reports 0 when the server has nothing newer, so only fresh rewards
            // are credited.
            if(rewardCount != null && rewardCount > 0) {
                // Example: a configured reward of 50 crystals and a count of 3 credit 150.
                BBNumber crystals = GameConfiguration.getInstance().getReferralsSettings().getCrystalsReward().multiply(rewardCount.intValue());
                CoreManager manager = CoreManager.getInstance();
                manager.getAnalyticsManager().onReferralInstalled(rewardCount);
                manager.getShopManager().addCrystals(NumberFactory.fromString(crystals.toString()));
                manager.getIngameNotificationManager().addNotification(
                        new GameNotification(GameNotification.NotificationType.Positive, LocalizationManager.get("REFERAL_ALERT_TITLE")));

                onReferralReward.onNext(crystals);
            }
        }, null);
    }


    private void tryToShowReferralAlert() {
        if(!isReferralSystemAvailable()) {
            return;
        }
        // The alert is due only once the timer has reached alertTime and the main screen is on top
        // of the UI stack.
        if (CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime() >= state.alertTime
                && UIStack.peek() == UIStack.Controller.MainScreen) {
            // alertTime is cleared before the alert shows, so each scheduling produces at most one
            // alert.
            state.alertTime = -1;
            CoreManager.getInstance().getAlertManager().showReferalsAlert();
        }
    }

    public IReferalsState getState() {
        return state;
    }

    public void setMetrica(IMetrica metrica) {
        yandexMetrica = metrica;
    }

    public String getReferalServer() {
        return referalServer;
    }

    /**
     * With no metrica instance the error callback gets code -1 at once and postInstallCalled stays
     * unchanged. A non-numeric id makes Long.parseLong throw.
     */
    public void sendPostInstall(String player, Action<MetricaError> errorCallback) {
        if (yandexMetrica == null) {
            DelegateHelper.invoke(errorCallback, new MetricaError(-1, "metrica is null object"));
            return;
        }

        // Send the id as its absolute numeric value
        if (player != null)
            player = Long.toString(Math.abs(Long.parseLong(player)));

        Map<String, Object> attributes = new HashMap<>();
        attributes.put("player_id", player);

        yandexMetrica.sendEvent("Post install", attributes, errorCallback);
        // Set right after dispatch, before any result arrives; the error callback from
        // tryToSendPostInstall resets it.
        state.postInstallCalled = true;
    }

    private void getReward(String playerId, Action<Integer> callback, Action<ErrorData> errorCallback) {
        // Send the id as its absolute numeric value
        if (playerId != null)
            playerId = Long.toString(Math.abs(Long.parseLong(playerId)));

        ServerAnswerCallback<RewardResponse> rewardCallback =
                new ServerAnswerCallback<>((r) -> Gdx.app.postRunnable(() -> rewardCallback(callback, r)), errorCallback);
        // A recorded reward id above 0 goes along with the request; while it is still the initial
        // -1, the overload without it is used.
        if(state.getLastRewardId() > 0) {
            referalsApi.getReward(playerId, state.getLastRewardId(), rewardCallback);
        } else {
            referalsApi.getReward(playerId, rewardCallback);
        }
    }

    /**
     * The source id is sent as its absolute value, and the callback gets true only when the
     * response's source id equals 1.
     */
    public void isInstallByReference(int sourceId, Callback<Boolean> callback, Callback<ErrorData> errorCallback) {
        referalsApi.getInstallSource(Math.abs(sourceId),
                new ServerAnswerCallback<>((r) -> Gdx.app.postRunnable(()
                        -> installSourceCallback(callback, r)), errorCallback));
    }

    public void getReferalLink(Action<String> callback, Action<ErrorData> errorCallback) {
        // A cached link is returned synchronously. The link is not serialized, so this cache lasts
        // only for the running session.
        if (state.link != null && !state.link.isEmpty()) {
            DelegateHelper.invoke(callback, state.link);
            return;
        }
        String playerId = CoreManager.getInstance().getGeneralManager().getState().getPlayerId();

        // Send the id as its absolute numeric value
        if (playerId != null)
            playerId = Long.toString(Math.abs(Long.parseLong(playerId)));

        referalsApi.getReferalLink(playerId, new ServerAnswerCallback<>(
                (l) -> Gdx.app.postRunnable(() -> {
                    if (l != null) {
                        state.link = l.getLink();
                    }
                    referalCallback(callback, l);
                }), errorCallback));
    }

    private void installSourceCallback(Callback<Boolean> callback, InstallSourceResponse response) {
        DelegateHelper.invoke(callback, response.getSourceId() == 1);
    }

    private void rewardCallback(Action<Integer> callback, RewardResponse response) {
        int reward = 0;
        // Example: with 4 stored and a response carrying 6 and a count of 2, 2 is reported and 6
        // stored; a repeated response with 6 then reports 0.
        if(response.getLastRewardId() > getState().getLastRewardId()) {
            reward = response.getRewardCount();
            state.setLastRewardId(response.getLastRewardId());
        }
        DelegateHelper.invoke(callback, reward);
    }
    private void referalCallback(Action<String> callback, LinkResponse response) {
        DelegateHelper.invoke(callback, response.getLink());
    }

    public void alertShown() {
        this.onReferralReward.onCompleted();
    }

    /**
     * All three conditions are required: post-install sent, referrals enabled in config, and the
     * second tutorial part completed.
     */
    public boolean isReferralSystemAvailable(){
        boolean secondTutorial = CoreManager.getInstance().getTutorialManager().getState().isSecondPartTutorialCompleted();
        boolean isPreInitialized = GameConfiguration.getInstance().getReferralsSettings().isEnabled();
        return state.postInstallCalled && isPreInitialized && secondTutorial;
    }
}
