/*
 * Holds the player's general profile that is saved and loaded with Jackson: ids, nickname, push
 * token, social link, rating and privacy flags, launch data and values taken from parseIosMap.
 * Only fields marked @JsonProperty are written, and unknown keys in saved data are skipped; most
 * getters are @JsonIgnore so they add no second property. Setters are package-private, so changes
 * come from code in this package, while other code reads through IGeneralState. prepareSave
 * refreshes two random saved fields, and accepted nickname changes are pushed to subscribers of
 * nickChanged.
 */
package com.torromex.digga.model.game.entities.general;

import com.badlogic.gdx.math.MathUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.antiCheat.IAppTimer;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.antiCheat.AntiCheatManager;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.general.entities.PlayerActivity;
import com.torromex.digga.model.game.entities.general.entities.SocialNetworkType;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Map;

import rx.subjects.PublishSubject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GeneralState implements IGeneralState {

    @JsonProperty
    boolean nicknameChanged;
    @JsonProperty
    private int gameStartsCounter;

    @JsonProperty
    private String pushToken;
    @JsonProperty("speed_info")
    private int speedInfo;
    @JsonProperty("uniq_id")
    private int uniqId;
    @JsonProperty
    private String playerId;
    /**
     * Emits the trimmed nickname each time setPlayerNick accepts one; it is not saved, and as a
     * PublishSubject it gives subscribers only values emitted after they subscribe.
     */
    @JsonIgnore
    PublishSubject<String> nickChanged = PublishSubject.create();
    /** Use {@link #isNicknameDefault()} to check real nick usage */
    @JsonProperty
    private String playerNick;
    @JsonProperty
    private long checkPushEnableData;
    @JsonProperty
    private String playerVkId;
    @JsonProperty
    private SocialNetworkType networkType = SocialNetworkType.None;
    @JsonProperty
    private boolean privPolicyAccepted;

    @JsonProperty
    private long appRatingNextAlertData;
    @JsonProperty
    private boolean appRatingIsRated;
    @JsonProperty
    private long timeDiffUsual;
    @JsonProperty
    private boolean jb;
    @JsonProperty
    private boolean oldJb;
    @JsonProperty
    private String privk;
    private boolean vkAllowed;
    @JsonProperty
    private long firstLaunchDate;
    @JsonProperty
    boolean onExperiment;

    /**
     * Equals 86,400,000; getDayAfterFirstLaunch divides the timer difference by it, so a
     * difference of 172,800,000 gives 2 days.
     */
    private static final long NANOSECONDS_IN_DAY = 1000 * 60 * 60 * 24;

    /**
     * Not saved with this object and has no initializer, so getPlayerActivity returns null until
     * code in this package assigns it.
     */
    @JsonIgnore
    PlayerActivity playerActivity;

    @Override
    @JsonIgnore
    public boolean isOnExperiment() {
        return onExperiment;
    }

    @Override
    @JsonIgnore
    public int getGameStartsCounter() {
        return gameStartsCounter;
    }

    @JsonIgnore
    void setGameStartsCounter(int gameStartsCounter) {
        this.gameStartsCounter = gameStartsCounter;
    }

    @Override
    @JsonIgnore
    public String getPushToken() {
        return pushToken;
    }

    @JsonIgnore
    void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    @Override
    @JsonIgnore
    public long getCheckPushEnableDate() {
        return checkPushEnableData;
    }

    @JsonIgnore
    void setCheckPushEnableData(long checkPushEnableData) {
        this.checkPushEnableData = checkPushEnableData;
    }

    @Override
    @JsonIgnore
    public PlayerActivity getPlayerActivity() {
        return playerActivity;
    }

    @Override
    @JsonIgnore
    public String getPlayerId() {
        return playerId;
    }

    @JsonIgnore
    void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    @JsonIgnore
    public String getPriVK() { return privk; }

    /**
     * Keeps an existing key when the new one is null or empty, so a stored key can be replaced but
     * not cleared; when no key is stored yet, any value is stored, and an empty one still reads as
     * absent in isPriVKPresent.
     */
    @JsonIgnore
    void setPriVK(String privk) {
        if (this.privk != null && (privk == null || privk.isEmpty())) {
            return;
        }
        this.privk = privk;
    }

    @Override
    @JsonIgnore
    public boolean isPriVKPresent() {
        return privk != null && !privk.isEmpty();
    }

    @Override
    @JsonIgnore
    public String getPlayerNick() {
        return playerNick;
    }

    /**
     * Ignores null and whitespace-only input, trims the rest, and only then stores it and notifies
     * nickChanged; for example "  abc " is stored and emitted as "abc".
     */
    @JsonIgnore
    void setPlayerNick(String playerNick) {
        if (playerNick == null) {
            return;
        }

        playerNick = playerNick.trim();

        if (playerNick.isEmpty()) {
            return;
        }

        this.playerNick = playerNick;
        nickChanged.onNext(this.playerNick);
    }

    @Override
    @JsonIgnore
    public boolean isNicknameDefault() {
        // True only while nicknameChanged is false and the nick is either unset or still equal to
        // the localized INITIAL_NICK text built from the player id; a typed nick that matches that
        // text also counts as default.
        return !nicknameChanged
                && (playerNick == null
                || playerNick.equals(LocalizationManager.format("INITIAL_NICK", getPlayerId())));
    }

    @Override
    @JsonIgnore
    public SocialNetworkType getNetworkType() {
        // Saved data can hold null here, so null is replaced with None on read and written back,
        // letting callers compare against None without a null check.
        if (networkType == null) {
            networkType = SocialNetworkType.None;
        }

        return networkType;
    }

    @Override
    @JsonIgnore
    public boolean isAcceptedPrivacyPolicy() {
        return privPolicyAccepted;
    }

    @JsonIgnore
    void setNetworkType(SocialNetworkType networkType) {
        this.networkType = networkType;
    }

    @Override
    @JsonIgnore
    public String getPlayerVkId() {
        return playerVkId;
    }

    @JsonIgnore
    void setPlayerVkId(String playerVkId) {
        this.playerVkId = playerVkId;
    }

    @Override
    @JsonIgnore
    public long getAppRatingNextAlertDate() {
        return appRatingNextAlertData;
    }

    @JsonIgnore
    void setAppRatingNextAlertData(long appRatingNextAlertData) {
        this.appRatingNextAlertData = appRatingNextAlertData;
    }

    @Override
    @JsonIgnore
    public boolean isAppRatingIsRated() {
        return appRatingIsRated;
    }

    @Override
    @JsonIgnore
    public boolean isVkAllowed() {
        return vkAllowed;
    }

    @JsonIgnore
    void setVkAllowed(boolean vkAllowed) {
        this.vkAllowed = vkAllowed;
    }

    @JsonIgnore
    void setAppRatingIsRated(boolean appRatingIsRated) {
        this.appRatingIsRated = appRatingIsRated;
    }

    @JsonIgnore
    public long getTimeDiffUsual() {
        return timeDiffUsual;
    }

    @JsonIgnore
    void setTimeDiffUsual(long timeDiffUsual) {
        this.timeDiffUsual = timeDiffUsual;
    }

    @Override
    @JsonIgnore
    public boolean isJB() {
        return jb;
    }

    @Override
    @JsonIgnore
    public boolean isOldJb() {
        return oldJb;
    }

    @JsonIgnore
    void setJB(boolean jbInfo) {
        this.jb = jbInfo;
    }

    @Override
    @JsonIgnore
    public int getSpeedInfo() {
        return speedInfo;
    }

    @Override
    @JsonIgnore
    public int getUniqId() {
        return uniqId;
    }

    @JsonIgnore
    void setOldJb(boolean jb) {
        this.oldJb = jb;
    }


    @JsonIgnore
    void acceptPrivacyPolicy() {
        this.privPolicyAccepted = true;
    }

    /**
     * Each call picks new random values from 1 to Integer.MAX_VALUE - 1 inclusive, so after it
     * neither field is ever 0.
     */
    public void prepareSave() {
        speedInfo = MathUtils.random(1, Integer.MAX_VALUE - 1);
        uniqId = MathUtils.random(1, Integer.MAX_VALUE - 1);
    }

    /**
     * Copies known keys into this state and leaves fields for absent keys untouched; a null map
     * does nothing. Each present key must map to a non-null value, since its toString is called.
     * Numbers are parsed through NumberFactory and cast, and flags become true only when the
     * parsed value is above 0, so "1" sets and "0" clears.
     */
    public void parseIosMap(Map<String, Object> map) {

        if (map == null) {
            return;
        }

        if (map.containsKey("playerId")) {
            this.playerId = map.get("playerId").toString();
        }

        // Assigned directly, so unlike setPlayerNick the value is neither trimmed nor emitted on
        // nickChanged.
        if (map.containsKey("playerNick")) {
            this.playerNick = map.get("playerNick").toString();
        }

        if (map.containsKey("gameStartsCounter")) {
            this.gameStartsCounter = (int) NumberFactory.fromString(map.get("gameStartsCounter").toString()).toDouble();
        }

        if (map.containsKey("playerVkId")) {
            this.playerVkId = map.get("playerVkId").toString();
        }

        if (map.containsKey("appRatingNextAlertDate")) {
            this.appRatingNextAlertData = (long) NumberFactory.fromString(map.get("appRatingNextAlertDate").toString()).toDouble();
        }

        if (map.containsKey("appRatingIsRated")) {
            this.appRatingIsRated = NumberFactory.fromString(map.get("appRatingIsRated").toString()).toDouble() > 0;
        }

        if (map.containsKey("timeDiffUsual")) {
            this.timeDiffUsual = (int) NumberFactory.fromString(map.get("timeDiffUsual").toString()).toDouble();
        }

        // The isJb key sets oldJb, not jb; oldJb is the flag PlayerServerData sends under its jb
        // key.
        if (map.containsKey("isJb")) {
            this.oldJb = NumberFactory.fromString(map.get("isJb").toString()).toDouble() > 0;
        }

        if (map.containsKey("isVKAllowed")){
            this.vkAllowed = NumberFactory.fromString(map.get("isVKAllowed").toString()).toDouble() > 0;
        }
    }

    public long getFirstLaunchDate() {
        return firstLaunchDate;
    }

    public void setFirstLaunchDate(long firstLaunchDate) {
        this.firstLaunchDate = firstLaunchDate;
    }

    /**
     * Counts whole days since firstLaunchDate on the anti-cheat app timer and returns 0 if the
     * core, its anti-cheat manager or the timer is missing. Integer division truncates, so a
     * difference of 129,600,000 gives 1.
     */
    @Override
    public int getDayAfterFirstLaunch() {
        final CoreManager core = CoreManager.getInstance();
        long days = 0;
        if (core != null) {
            final AntiCheatManager antiCheat = core.getAntiCheatManager();
            if (antiCheat != null) {
                final IAppTimer appTimer = antiCheat.getAppTimer();
                if (appTimer != null) {
                    days = ((appTimer.getActualTime() - firstLaunchDate)/ NANOSECONDS_IN_DAY);
                }
            }
        }

        return (int)days;
    }
}
