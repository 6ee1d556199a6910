/*
 * Holds the player's general state and keeps it in step with the server, the push notification
 * system and the clan requests layer. The constructor counts game starts, sets the locale-based VK
 * permission and the JB flags, and rolls or restores the experiment group. postInitialize then
 * registers for push tokens, records the first launch date, restores saved activity and relays
 * nickname events. Server sync goes through saveToServer: it creates the remote player when no id
 * exists and otherwise sends an update, and isPlayerCreating stops overlapping creation. Changes
 * to the nick, social network and priVK are saved locally, forwarded and announced through Rx
 * subjects.
 */
package com.torromex.digga.model.game.entities.general;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.RequestsManager;
import com.torromex.common.rtl.RtlFont;
import com.torromex.digga.model.analytics.AnalyticsManager;
import com.torromex.digga.model.core.AppStateListener;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.PostInitiable;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.general.entities.PlayerActivity;
import com.torromex.digga.model.game.entities.general.entities.PlayerServerData;
import com.torromex.digga.model.game.entities.general.entities.SocialNetworkType;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.network.ErrorData;
import com.torromex.digga.model.network.NetworkManager;
import com.torromex.digga.model.social.VKSocialWrapper;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.platform.NotificationSystemListener;
import com.torromex.platform.PlatformConnector;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class GeneralManager implements PostInitiable, AppStateListener {

    /**
     * A preferences store kept apart from GeneralState. A true flag stored in it forces the
     * experiment group on every later construction.
     */
    private static final String PREFS_NAME = "experiment_v16";
    private static final String CHANGE_SQBA_KEY = "change_sqba_v16";

    private static final String LOG_TAG = GeneralManager.class.getSimpleName();

    private GeneralState state;
    private boolean isPlayerCreating;

    /**
     * Kept in a field so that one listener instance is handed to subscribeToNotificationSystem.
     */
    private NotificationSystemListener notificationSystemListener = this::updatePushToken;
    /**
     * A BehaviorSubject replays the latest player id to late subscribers. The PublishSubjects
     * below deliver only the events that follow a subscription.
     */
    private BehaviorSubject<String> playerIdCreatedEvent = BehaviorSubject.create();
    private PublishSubject<Void> playerSocialNetworkUpdatedEvent = PublishSubject.create();
    private PublishSubject<String> nicknameChangedEvent = PublishSubject.create();

    public GeneralManager(GeneralState state, AnalyticsManager analyticsManager) {
        // True on a run without saved state. Only then is the JB flag written and the experiment
        // roll allowed.
        final boolean wasStateNull = state == null;

        if (wasStateNull) {
            state = new GeneralState();
        }

        this.state = state;
        state.setVkAllowed(Objects.equals(LocalizationManager.get("LOCALE"), "RU"));
        state.setGameStartsCounter(state.getGameStartsCounter() + 1);

        final boolean isJb = CoreManager.getInstance().getPlatformConnector().isJB();
        if (wasStateNull) {
            this.state.setJB(isJb);
        }
        // Sticky: once the saved flag or the current platform check is true, oldJb stays true on
        // every later start.
        state.setOldJb(state.isOldJb() || (state.isJB() || isJb));

        notifyAboutNewPriVK();
        refreshExperiment(wasStateNull, analyticsManager);
    }

    public IGeneralState getState() {
        return state;
    }

    public Observable<String> getPlayerIdCreatedEvent() {
        return playerIdCreatedEvent;
    }

    public Observable<Void> getPlayerSocialNetworkUpdatedEvent() {
        return playerSocialNetworkUpdatedEvent;
    }

    public Observable<String> getNicknameChangedEvent() {
        return nicknameChangedEvent;
    }

    @Override
    public void postInitialize() {
        final CoreManager coreManager = CoreManager.getInstance();
        final PlatformConnector platformConnector = coreManager.getPlatformConnector();

        // When a token exists, updatePushToken sends to the server only if the token differs from
        // the stored one and CoreManager is initialized. If the token matches the stored one, this
        // method sends nothing to the server.
        boolean needToSave = true;

        if (platformConnector.isNotificationSystemHasToken()) {
            updatePushToken(platformConnector.getNotificationSystemToken());
            needToSave = false;
        }

        platformConnector.subscribeToNotificationSystem(notificationSystemListener);
        if (needToSave) {
            saveToServer();
        }

        // Falls back to 0 when the anti-cheat manager or its timer is missing. A date of 0 leaves
        // the first launch date unset, so a later call can still record it.
        long currentDate = (coreManager.getAntiCheatManager() != null && coreManager.getAntiCheatManager().getAppTimer() != null) ?
                coreManager.getAntiCheatManager().getAppTimer().getActualTime() : 0;
        if (state.getFirstLaunchDate() <= 0) {
            state.setFirstLaunchDate(currentDate);
        }

        notifyAboutNewPriVK();


        final Map<String, Object> lastLoadedServerPlayerData =
                coreManager.getNetworkManager().getLastLoadedServerPlayerData();

        // The activity is restored only when "data" holds a map rather than a string and that map
        // has an "activity" entry.
        if (lastLoadedServerPlayerData != null &&
                lastLoadedServerPlayerData.containsKey("data") &&
                !(lastLoadedServerPlayerData.get("data") instanceof String)) {
            final Map dataObject = (Map)lastLoadedServerPlayerData.get("data");
            if (dataObject.containsKey("activity")) {
                state.playerActivity = PlayerActivity.fromJson(Objects.requireNonNull(dataObject.get("activity")).toString());
            }
        }

        // Relays nickname events from the state to subscribers of getNicknameChangedEvent. A new
        // subscription is added each time postInitialize runs.
        state.nickChanged.subscribe((Action1<String>) nickname -> nicknameChangedEvent.onNext(nickname));
    }

    /**
     * The group is rolled only on a first run, off iOS and when the configuration allows it, with
     * a 50% chance. A stored true preference then forces the group on. Otherwise the preference is
     * set true for a member whose birth version is null or lacks "8.5", and false in every other
     * case. For example, a new install that rolls true with no birth version stores true, so it
     * stays in the group even if the state is lost.
     */
    private void refreshExperiment(boolean wasStateNull, AnalyticsManager analyticsManager) {

        if (wasStateNull && !state.onExperiment) {

            final boolean isPlatformAllowed = Gdx.app.getType() != Application.ApplicationType.iOS;
            final boolean isExperimentAvailable = GameConfiguration.getInstance().isExperimentAvailable();

            if (isPlatformAllowed && isExperimentAvailable) {
                state.onExperiment = MathUtils.randomBoolean(0.5f);
            }
            else {
                state.onExperiment = false;
            }
        }

        final String birthVersion = analyticsManager.getState().getBirthVersion();
        final Preferences preferences = Gdx.app.getPreferences(PREFS_NAME);

        if (preferences.contains(CHANGE_SQBA_KEY) && preferences.getBoolean(CHANGE_SQBA_KEY)) {
            state.onExperiment = true;
        }
        else if (state.onExperiment && (birthVersion == null || !birthVersion.contains("8.5"))) {
            preferences.putBoolean(CHANGE_SQBA_KEY, true).flush();
        }
        else {
            preferences.putBoolean(CHANGE_SQBA_KEY, false).flush();
        }

    }

    /**
     * Empty, null or unchanged tokens are ignored. Before CoreManager is initialized only the
     * state is updated, with no local or server save.
     */
    private void updatePushToken(final String token) {
        if (token == null || token.isEmpty() || token.equals(state.getPushToken()))
            return;

        state.setPushToken(token);

        if (!CoreManager.isInitialized())
            return;

        CoreManager.getInstance().save();
        saveToServer();
    }

    /**
     * Proceeds only when the stored check date has passed and the second tutorial part is done.
     * The next check date is moved ahead by the configured interval before the enabled check, so
     * the interval applies even when notifications are already on.
     */
    public void tryToEnablePushes() {
        if (state.getCheckPushEnableDate() <= CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime()
        && CoreManager.getInstance().getTutorialManager().getState().isSecondPartTutorialCompleted()){
            state.setCheckPushEnableData(CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime() +
                    GameConfiguration.getInstance().getCheckPushTimeInterval());
        } else {
            return;
        }

        final CoreManager coreManager = CoreManager.getInstance();
        final PlatformConnector platformConnector = coreManager.getPlatformConnector();

        if (platformConnector.isNotificationsEnabled())
            return;

        coreManager.getAlertManager().showNotificationsPermissionRequest(
                () -> coreManager.getPlatformConnector().requestNotificationsPermission());


    }

    /**
     * Has three outcomes. An existing id runs onSuccess at once, a creation already in flight
     * reports error -1, and otherwise a request is sent. The success handler runs on the
     * application thread and clears the flag before emitting the id and calling onSuccess.
     */
    public void createPlayerIfNeeded(Runnable onSuccess, Action<ErrorData> onError) {

        if (state.getPlayerId() != null) {
            DelegateHelper.run(onSuccess);
            return;
        }
        else if (isPlayerCreating) {
            DelegateHelper.invoke(onError, new ErrorData(-1, "Player is on creating"));
            return;
        }

        isPlayerCreating = true;

        final NetworkManager networkManager = CoreManager.getInstance().getNetworkManager();

        networkManager.createPlayer(
                response ->
                Gdx.app.postRunnable(() -> {

                    String playerId = response.get("player_id").toString();
                    String priVK = response.containsKey("privk") ? response.get("privk") : null;

                    state.setPlayerId(playerId);
                    // The initial nick is formatted from the new id, and isDefaultNick compares
                    // against the same format.
                    state.setPlayerNick(LocalizationManager.format("INITIAL_NICK", state.getPlayerId()));
                    state.setPriVK(priVK);
                    notifyAboutNewPriVK();

                    Gdx.app.log(LOG_TAG, String.format("Remote player created. Id is %s", state.getPlayerId()));

                    if (CoreManager.isInitialized()) {
                        CoreManager.getInstance().save();
                    }

                    isPlayerCreating = false;
                    playerIdCreatedEvent.onNext(playerId);
                    if (onSuccess != null)
                        DelegateHelper.run(onSuccess);
                }),
                inputErrorData -> {
                    // Clearing the flag lets a later call try the creation again.
                    isPlayerCreating = false;
                    Gdx.app.log(LOG_TAG, String.format(Locale.ENGLISH,
                            "Creating remote player is failed. Error id - \"%d\", message - \"%s\"",
                            inputErrorData.id, inputErrorData.message)
                    );
                    DelegateHelper.invoke(onError, inputErrorData);
                }
        );
    }

    /**
     * Returns without calling either callback while MTGPlatform or ClansCore is not initialized.
     * Player activity is updated before the data map is built.
     */
    public void updateServerPlayer(Runnable onSuccess, Action<ErrorData> onError) {

        final CoreManager coreManager = CoreManager.getInstance();
        if (!MTGPlatform.isInitialized()) {
            return;
        }

        if (!ClansCore.isInitialized()) {
            return;
        }

        updatePlayerActivity();

        final NetworkManager networkManager = coreManager.getNetworkManager();
        networkManager.updatePlayer(
                PlayerServerData.toMap(),
                response -> {
                    // The priVK is replaced only when the response carries one, and then it is
                    // forwarded and saved.
                    final String updatedPriVK = response.containsKey("privk") ? response.get("privk") : null;
                    if (updatedPriVK != null) {
                        state.setPriVK(updatedPriVK);
                        notifyAboutNewPriVK();
                        coreManager.save();
                    }

                    Gdx.app.log(LOG_TAG, "Player data updated on server.");

                    DelegateHelper.run(onSuccess);
                },
                inputErrorData -> {
                    Gdx.app.log(LOG_TAG, String.format(Locale.ENGLISH,
                            "Player data server updating failed. Error id - \"%d\", message - \"%s\"",
                            inputErrorData.id, inputErrorData.message)
                    );

                    DelegateHelper.invoke(onError, inputErrorData);
                }
        );
    }

    /**
     * The activity is created with the configured length when it was neither restored in
     * postInitialize nor created earlier.
     */
    private void updatePlayerActivity() {
        if (state.playerActivity == null) {
            state.playerActivity = new PlayerActivity(
                    GameConfiguration.getInstance().getPlayerActivityLength()
            );
        }
        state.playerActivity.updateActivity();
    }

    /**
     * While a creation is in flight the request is dropped, not queued. Without an id, the update
     * is chained after creation with no callbacks.
     */
    private void saveToServer() {
        if (isPlayerCreating) {
            return;
        }
        else if (state.getPlayerId() == null) {
            createPlayerIfNeeded(() -> updateServerPlayer(null, null), null);
        }
        else {
            updateServerPlayer(null, null);
        }
    }

    /** Updates network type of current player and sends actual data to server */
    public void updatePlayerSocialNetwork(SocialNetworkType type){
        state.setNetworkType(type);

        // None clears the VK id, and Vk reads it from the wrapper and reports the connection. Any
        // other type keeps the current VK id.
        if (type == SocialNetworkType.None) {
            state.setPlayerVkId(null);
        }

        if (type == SocialNetworkType.Vk) {
            final VKSocialWrapper vkSocialWrapper = CoreManager.getInstance().getPlatformConnector().getVkSocialWrapper();
            state.setPlayerVkId(vkSocialWrapper.getVkPlayerIdentifier());
            CoreManager.getInstance().getAnalyticsManager().onVKConnect();
        }

        CoreManager.getInstance().save();
        playerSocialNetworkUpdatedEvent.onNext(null);

        saveToServer();
    }

    public void changeNick(String nick) {
        state.setPlayerNick(nick);
        saveToServer();
        // The flag is set after the server save has been requested.
        state.nicknameChanged = true;
    }

    @Override
    public void onGamePause() {
        saveToServer();
    }

    @Override
    public void onGameResume() {
        final PlatformConnector platformConnector = CoreManager.getInstance().getPlatformConnector();
        updatePushToken(platformConnector.getNotificationSystemToken());
    }

    public void logoutVK(Runnable onSuccess) {
        CoreManager.getInstance().getGameManager().updateBordelloFriendsBonus(new String[0], () -> {
            updatePlayerSocialNetwork(SocialNetworkType.None);
            DelegateHelper.run(onSuccess);
        }, () -> {
            DelegateHelper.run(onSuccess);
        });
    }

    public void changeNicknameRequest(final Runnable onSuccess, final Runnable onCancel, String msg) {

        final Input.TextInputListener nicknameListener = new Input.TextInputListener() {
            @Override
            public void input(String text) {
                // Text shorter than 2 or longer than 15 characters reopens the dialog with the
                // rejected text under the wrong-name title, and onCancel also runs.
                if (text.length() > 15 || text.length() < 2) {
                    changeNicknameRequest(onSuccess, onCancel, text);
                    DelegateHelper.run(onCancel);
                    return;
                }

                final RtlFont font = new RtlFont();
                // The text goes through RtlFont.getText before it is stored as the nick.
                changeNick(font.getText(text));
                CoreManager.getInstance().save();
                saveToServer();
                DelegateHelper.run(onSuccess);
            }

            @Override
            public void canceled() {
                DelegateHelper.run(onCancel);
            }
        };

        if(msg == null) {
            Gdx.input.getTextInput(nicknameListener, LocalizationManager.get("ACTIONSHEET_TEXTFIELD_TITLE"), getState().getPlayerNick(), null);
        } else {
            Gdx.input.getTextInput(nicknameListener, LocalizationManager.get("ACTIONSHEET_NOTE_WRONG_NAME"), msg, null);
        }
    }

    /**
     * Compares against the format built from the current id, so after negatePid changes the id, a
     * nick made from the old id no longer counts as default.
     */
    public boolean isDefaultNick() {
        return state.getPlayerNick() != null &&
                state.getPlayerNick().equals(LocalizationManager.format("INITIAL_NICK", state.getPlayerId()));
    }

    /**
     * The network manager gets the priVK before the clan check, so it is updated even when
     * ClansCore has no instance.
     */
    private void notifyAboutNewPriVK() {
        final CoreManager coreManager = CoreManager.getInstance();
        if (coreManager == null) {
            return;
        }

        final NetworkManager networkManager = coreManager.getNetworkManager();
        if (networkManager != null) {
            networkManager.setPriVK(state.getPriVK());
        }

        final ClansCore clansCore = ClansCore.getInstance();
        if (clansCore == null) {
            return;
        }

        final RequestsManager requestsManager = clansCore.getRequestsManager();
        if (requestsManager != null) {
            requestsManager.setPriVK(state.getPriVK());
        }
    }

    /** On Android and desktop, replaces the player id with its negative value and syncs it to the server. */
    public void negatePid() {
        // Other platforms do nothing. For example, "123" becomes "-123", a negative id stays
        // negative because of Math.abs, and a null id or "0" leaves the state unchanged.
        switch (Gdx.app.getType()) {
            case Desktop:
            case Android:

                long intPid = state.getPlayerId() == null ? 0 : Long.parseLong(state.getPlayerId());

                if (intPid == 0) {
                    return;
                }

                intPid = -Math.abs(intPid);
                state.setPlayerId(String.valueOf(intPid));
                saveToServer();
                break;
        }
    }

    /**
     * Without a recorded first launch date the action is dropped, not deferred.
     */
    public void performForRegisteredFirstLaunchDate(Runnable action) {
        if (state.getFirstLaunchDate() > 0) {
            DelegateHelper.run(action);
        }
    }

    public void gameStarted() {
        // Accepts the privacy policy on any call where it has not been accepted yet.
        if (!state.isAcceptedPrivacyPolicy())
            state.acceptPrivacyPolicy();

    }
}
