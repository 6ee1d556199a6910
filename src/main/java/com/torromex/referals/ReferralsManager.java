/*
 * Runs the in-game referral flow. postInitialize subscribes to the platform backend and starts it
 * with the player id. Incoming links are then routed by host, either to install reporting for the
 * inviter or to a code stream, and a signed request asks the server for rewards earned by the
 * player's own invites. Every outgoing request is a multipart form carrying a random key and an
 * MD5 of its identifying fields, that random key and a secret. Install and reward callbacks are
 * posted to the game thread through postRunnable, and tick counts down a periodic invite alert
 * shown on the main screen.
 */
package com.torromex.referals;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.common.URLUtils;
import com.torromex.common.helpers.SecureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.OfflineTickable;
import com.torromex.digga.model.core.PostInitiable;
import com.torromex.digga.model.core.configuration.ReferralsSettings;
import com.torromex.digga.model.game.entities.general.GeneralManager;
import com.torromex.digga.model.ingameNotifications.entities.GameNotification;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.network.ServerAnswerCallback;
import com.torromex.referals.api.FirReferralsApi;
import com.torromex.referals.api.RewardResponse;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class ReferralsManager implements PostInitiable, OfflineTickable {
    private static final String TAG = ReferralsManager.class.getSimpleName();

    /**
     * Sent as ref_project or installer_project and hashed into both the install and the reward
     * keys.
     */
    private static final String REFERAL_PROJ = "drilla-firebase";
    /**
     * Appended after the random key in every hash built by generateKey.
     */
    private static final String SECRET_KEY = "REFERRALS_SECRET_KEY_PLACEHOLDER";

    private ReferralsState state;
    private ReferralsSettings settings;
    private PlatformReferralImpl platformSystem;
    private FirReferralsApi referralsApi;

    public ReferralsManager(ReferralsSettings settings,
                            PlatformReferralImpl platformSystem,
                            ReferralsState state) {
        this.platformSystem = platformSystem;
        this.settings = settings;
        // A null state starts fresh, with lastRewardId -1 and an unset alert timer.
        this.state = state != null ? state : new ReferralsState();
        ObjectMapper mapper = DiggerGame.getObjectMapper();
        // Retrofit client for the referral server, built with the game's shared Jackson mapper.
        referralsApi = new RestAdapter.Builder().setEndpoint(settings.getServerUrl())
                .setConverter(new JacksonConverter(mapper)).build().create(FirReferralsApi.class);
    }

    @Override
    public void postInitialize() {
        // When disabled, nothing is subscribed, the backend is never initialized and no reward
        // check runs.
        if(!settings.isEnabled()) {
            return;
        }

        // Subscribing before initialize means links produced during initialization are caught; the
        // subjects also replay their latest value.
        platformSystem.getOnLinkCreated().subscribe(this::onLinkCreated);
        platformSystem.getOnLinkFound().subscribe(this::onLinkFound);

        GeneralManager generalManager = CoreManager.getInstance().getGeneralManager();
        // A brand-new player may have no id yet, so initialization waits for the id-created event
        // and then runs on the game thread.
        if (generalManager.getState().getPlayerId() == null) {
            generalManager.getPlayerIdCreatedEvent().subscribe(playerId -> Gdx.app.postRunnable(() ->
                    platformSystem.initialize(settings, playerId)));
        } else {
            String playerId = CoreManager.getInstance().getGeneralManager().getState().getPlayerId();
            platformSystem.initialize(settings, playerId);
        }

        // Does anything only if the player id already exists, because checkForReward returns early
        // otherwise.
        checkForReward();

        // A negative value marks an unset timer; a saved countdown is kept, so the alert interval
        // carries across sessions.
        if(state.alertTime < 0f) {
            state.alertTime = settings.getAlertAppearInterval();
        }
    }

    @Override
    public void tick(float deltaTime) {
        // The alert countdown only runs once the feature is enabled and the second tutorial part
        // is done.
        if(!isReferralSystemAvailable()) {
            return;
        }

        alertTick(deltaTime);
    }

    public IReferralsState getState() {
        return state;
    }

    public String getReferralLink() {
        return state.link;
    }

    public boolean isReferralSystemAvailable() {
        boolean secondPartTutorialCompleted = CoreManager.getInstance().getTutorialManager()
                .getState().isSecondPartTutorialCompleted();
        return settings.isEnabled() && secondPartTutorialCompleted;
    }

    private void onLinkCreated(String link) {
        Gdx.app.debug(TAG, String.format("Referral link created: %s", link));
        // Kept only in memory, because ReferralsState does not serialize the link.
        state.link = link;
    }

    /**
     * Routes a link by host, compared case-insensitively: the referral host triggers install
     * reporting and the code host emits a code. Any other host is ignored, and so is a URL that
     * fails to parse.
     */
    private void onLinkFound(String url) {
        Gdx.app.log(TAG, "onLinkFound: " + url);
        final URL mUrl;

        try {
            mUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        String host = mUrl.getHost();

        if(host == null) {
            return;
        }

        if(host.equalsIgnoreCase(settings.getRefHost())) {
            processReferrer(mUrl);
        } else if (host.equalsIgnoreCase(settings.getSqbaHost())) {
            processSQBA(mUrl);
        }
    }

    private void processReferrer(URL url) {
        // Only a fresh install counts: once the second tutorial part is done or more than one
        // session is recorded, referral links are ignored.
        if(CoreManager.getInstance().getTutorialManager().getState().
                isSecondPartTutorialCompleted() || CoreManager.getInstance().getAnalyticsManager()
                .getState().getSessionCount() > 1) {
            return;
        }

        Map<String, List<String>> queryParams = null;

        try {
            queryParams = URLUtils.splitQuery(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        // A link without this parameter, or with no values for it, is dropped.
        String refId = getSingleValue(queryParams.get(PlatformReferralImpl.REFERRER_PARAM));

        if(refId == null) {
            return;
        }

        GeneralManager generalManager = CoreManager.getInstance().getGeneralManager();
        if (generalManager.getState().getPlayerId() == null) {
            // Without a player id the request can't name the installer, so the whole method reruns
            // on the game thread when the first id arrives, rechecking the tutorial and session
            // conditions.
            generalManager.getPlayerIdCreatedEvent().first().subscribe(playerId -> Gdx.app.postRunnable(() -> processReferrer(url)));
            return;
        }

        MultipartTypedOutput typedOutput = new MultipartTypedOutput();
        typedOutput.addPart("ref_project", new TypedString(REFERAL_PROJ));
        typedOutput.addPart("ref_id", new TypedString(refId));

        // Parts of the signed request key
        Object[] keyItems = new Object[3];
        // The signature input is refId, installer id, then project, in this order; for example
        // refId p42 and player id p99 hash p42, p99, project, random key and secret concatenated.
        keyItems[0] = refId;
        keyItems[1] = CoreManager.getInstance().getGeneralManager().getState().getPlayerId();
        keyItems[2] = REFERAL_PROJ;

        typedOutput.addPart("installer_id", new TypedString(CoreManager.getInstance().getGeneralManager().getState().getPlayerId()));
        typedOutput.addPart("installer_project", new TypedString(REFERAL_PROJ));

        String randomKey = SecureHelper.generateRandomSimpleKey();

        typedOutput.addPart("rand_key", new TypedString(randomKey));

        try {
            // The Object[] is spread as varargs, one element per %s.
            typedOutput.addPart("key", new TypedString(generateKey(String.format("%s%s%s", keyItems), randomKey)));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return;
        }

        // iOS identifies the device by a device token and other platforms by the connector's UUID;
        // both paths end in sendInstall.
        if(Gdx.app.getType() == Application.ApplicationType.iOS) {
            sendInstallForIos(typedOutput);
        } else {
            sendInstallForAnd(typedOutput);
        }
    }

    private void processSQBA(URL url) {
        Map<String, List<String>> queryParams = null;

        try {
            queryParams = URLUtils.splitQuery(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        String refId = getSingleValue(queryParams.get("code"));

        if(refId != null) {
            state.sqbaLinkComeEvent.onNext(refId);
        }
    }

    private void sendInstallForIos(MultipartTypedOutput typedOutput) {
        typedOutput.addPart("os", new TypedString("ios"));
        platformSystem.getDeviceToken(token -> {
            typedOutput.addPart("device_token", new TypedString(token));
            sendInstall(typedOutput);
        });
    }

    private void sendInstallForAnd(MultipartTypedOutput typedOutput) {
        typedOutput.addPart("os", new TypedString("and"));
        typedOutput.addPart("device_id", new TypedString(CoreManager.getInstance().getPlatformConnector().getUUID()));
        sendInstall(typedOutput);
    }

    /**
     * Only logs the outcome; no state changes after an install is reported.
     */
    private void sendInstall(MultipartTypedOutput typedOutput) {
        referralsApi.addReward(typedOutput, new ServerAnswerCallback<>(response ->
                Gdx.app.postRunnable(() -> {
                    if (response.isSuccessful()) {
                        Gdx.app.log(TAG, "Add reward succeed");
                    } else {
                        Gdx.app.log(TAG, "Add reward unsucceed");
                    }
                }), errorData ->
                Gdx.app.error(TAG, String.format("Add reward failed. Error: %s", errorData.toString()))));
    }

    /**
     * Sends lastRewardId with the player's id as ref_id. Before any reward that id is -1 and is
     * formatted as "-1" in both the field and the signature. The key is signed like
     * processReferrer's, but in the order player id, last reward id, project.
     */
    private void checkForReward() {
        if (CoreManager.getInstance().getGeneralManager().getState().getPlayerId() == null) {
            return;
        }
        MultipartTypedOutput typedOutput = new MultipartTypedOutput();
        typedOutput.addPart("last_reward_id", new TypedString(String.valueOf(state.getLastRewardId())));

        Object[] keyItems = new Object[3];
        keyItems[0] = CoreManager.getInstance().getGeneralManager().getState().getPlayerId();
        keyItems[1] = state.getLastRewardId();
        keyItems[2] = REFERAL_PROJ;

        typedOutput.addPart("ref_id", new TypedString(CoreManager.getInstance().getGeneralManager().getState().getPlayerId()));
        typedOutput.addPart("ref_project", new TypedString(REFERAL_PROJ));

        String randomKey = SecureHelper.generateRandomSimpleKey();
        typedOutput.addPart("rand_key", new TypedString(randomKey));

        try {
            typedOutput.addPart("key", new TypedString(generateKey(String.format("%s%s%s", keyItems), randomKey)));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return;
        }

        // The response is handled on the game thread because handling it adds crystals and saves.
        referralsApi.takeReward(typedOutput, new ServerAnswerCallback<>(response ->
                Gdx.app.postRunnable(() -> handleRewardResponse(response)),
                data -> Gdx.app.error(TAG, String.format("Add reward failed. Error: %s", data.toString()))));
    }

    /**
     * Does nothing on platforms other than iOS.
     */
    public void resetIosDevice() {
        if(Gdx.app.getType() != Application.ApplicationType.iOS) {
            return;
        }

        platformSystem.getDeviceToken(token -> {
            MultipartTypedOutput typedOutput = new MultipartTypedOutput();
            typedOutput.addPart("device_token", new TypedString(token));

            String idfa = CoreManager.getInstance().getPlatformConnector().getAdvertisingId();

            // Without an advertising id the idfa field is omitted, yet String.format still writes
            // the text null into the MD5 input.
            if(idfa != null) {
                typedOutput.addPart("idfa", new TypedString(idfa));
            }

            Object[] keyItems = new Object[4];
            keyItems[0] = token;
            keyItems[1] = idfa;

            String randomKey = SecureHelper.generateRandomSimpleKey();
            keyItems[2] = randomKey;
            // This hash uses its own trailing secret and puts the random key into the format
            // directly, instead of going through generateKey.
            keyItems[3] = "DEVICE_RESET_SECRET_PLACEHOLDER";

            typedOutput.addPart("rand_key", new TypedString(randomKey));

            try {
                typedOutput.addPart("key", new TypedString(SecureHelper.generateMD5(String.format("%s%s%s%s", keyItems))));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return;
            }

            // Unlike the reward callbacks, these call the notification manager directly, without
            // postRunnable.
            referralsApi.deviceReset(typedOutput, new ServerAnswerCallback<>(response -> {
                Gdx.app.log(TAG, response.toString());
                CoreManager.getInstance().getIngameNotificationManager()
                        .addNotification(new GameNotification(GameNotification.NotificationType.Positive,
                                "Device Id dropped"));
            }, data -> {
                Gdx.app.log(TAG, data.toString());
                CoreManager.getInstance().getIngameNotificationManager()
                        .addNotification(new GameNotification(GameNotification.NotificationType.Negative,
                                String.format("Device ID reset failed: %s", data.toString())));
            }));
        });
    }

    private void handleRewardResponse(RewardResponse response) {
        // Rechecked here because the response arrives later. When the feature is unavailable
        // nothing changes, so lastRewardId stays as it was.
        if(!isReferralSystemAvailable()) {
            return;
        }

        Gdx.app.log(TAG, String.format("Collected %s installs", response.getRewardCount()));

        // Keeps the same batch from being credited twice: a response whose last id is not newer
        // than the saved one is ignored.
        if(response.getLastRewardId() <= state.getLastRewardId()) {
            return;
        }

        if(response.getRewardCount() < 1) {
            return;
        }
        // Crystals per install times installs; for example 50 per install and 3 installs give 150.
        BBNumber reward = settings.getCrystalsReward().multiply(response.getRewardCount());

        CoreManager coreManager = CoreManager.getInstance();
        coreManager.getAnalyticsManager().onReferralInstalled(response.getRewardCount());
        coreManager.getShopManager().addCrystals(reward);
        // The new id is stored before save, so the credited batch is persisted together with the
        // crystals.
        state.setLastRewardId(response.getLastRewardId());
        coreManager.save();

        coreManager.getIngameNotificationManager().addNotification(new GameNotification(
                GameNotification.NotificationType.Positive,
                LocalizationManager.get("REFERAL_ALERT_TITLE")));
        CoreManager.getInstance().getAlertManager().showCrystalAlert(
                LocalizationManager.get("REFERAL_ALERT_TITLE"), reward);
    }

    private void alertTick(float delta) {
        // For example, with delta 0.5 and 1.2 left, the timer goes to 0.7, then to -0.2 on the
        // next tick, which starts the attempts to show the alert.
        state.alertTime -= delta;

        if(state.alertTime <= 0f) {
            // The timer is not reset here, so each tick keeps trying until the alert is actually
            // shown.
            tryToShowReferralAlert();
        }
    }

    private void tryToShowReferralAlert() {
        // Returns early while the anti-cheat app timer's actual time is below the remaining
        // countdown.
        if(CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime()
                < state.alertTime) {
            return;
        }

        // Shown only when the main screen is on top, and the countdown restarts only when the
        // alert is shown.
        if(UIStack.peek() == UIStack.Controller.MainScreen) {
            state.alertTime = settings.getAlertAppearInterval();
            CoreManager.getInstance().getAlertManager().showReferalsAlert();
        }
    }

    private String generateKey(String base, String randomKey) throws NoSuchAlgorithmException {
        // MD5 of base, random key and secret concatenated in that order.
        return SecureHelper.generateMD5(base + randomKey + SECRET_KEY);
    }

    // First value of a query parameter, or null when absent
    private static String getSingleValue(List<String> list) {
        return list != null && list.size() > 0 ? list.get(0) : null;
    }
}
