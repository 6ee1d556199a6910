/*
 * Read-only view of the general player state, implemented by GeneralState; it declares only
 * getters, so code that holds this type cannot change the state.
 */
package com.torromex.digga.model.game.entities.general;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.digga.model.game.entities.general.entities.PlayerActivity;
import com.torromex.digga.model.game.entities.general.entities.SocialNetworkType;

public interface IGeneralState {
    @JsonIgnore
    boolean isOnExperiment();
    @JsonIgnore
    boolean isPriVKPresent();
    boolean isJB();
    boolean isOldJb();
    int getSpeedInfo();
    int getUniqId();
    String getPlayerVkId();
    long getAppRatingNextAlertDate();
    boolean isAppRatingIsRated();
    int getGameStartsCounter();
    /**
     * Computed from the app timer rather than stored; GeneralState returns 0 when the timer cannot
     * be reached.
     */
    int getDayAfterFirstLaunch();
    long getCheckPushEnableDate();
    String getPushToken();
    @JsonIgnore
    PlayerActivity getPlayerActivity();
    String getPlayerId();
    SocialNetworkType getNetworkType();
    boolean isVkAllowed();
    boolean isNicknameDefault();
    String getPlayerNick();
    boolean isAcceptedPrivacyPolicy();
}
