/*
 * Answers the clan platform's VK questions from the general and friends managers. VK counts as
 * allowed only when the player state permits it and socials are enabled in the game configuration.
 * It counts as logged in only when the player's social network is VK. Opening VK first closes a
 * clan alert on the standard queue, then hands openClans to the friends manager so the clan alert
 * can be shown again through that callback.
 */
package com.torromex.digga.clans;

import com.torromex.clanplatform.ui.providers.VKProvider;
import com.torromex.digga.model.alerts.AlertManager;
import com.torromex.digga.model.alerts.entities.Alert;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.general.entities.SocialNetworkType;

import rx.Observable;

public class ClansVKProvider implements VKProvider {

    @Override
    public boolean isAllowed() {
        return CoreManager.getInstance().getGeneralManager().getState().isVkAllowed()
                && GameConfiguration.getInstance().isSocialsEnabled();
    }

    @Override
    public boolean isLoggedIn() {
        return CoreManager.getInstance().getGeneralManager().getState().getNetworkType() == SocialNetworkType.Vk;
    }

    @Override
    public Observable<Void> getLogInChangeEvent() {
        return CoreManager.getInstance().getGeneralManager().getPlayerSocialNetworkUpdatedEvent();
    }

    @Override
    public int getFriendsCount() {
        return CoreManager.getInstance().getFriendsManager().getState().getBordelloFriendsCount();
    }

    @Override
    public void openVK() {
        AlertManager alertManager = CoreManager.getInstance().getAlertManager();
        Alert.Kind kind = alertManager.getCurrentAlertKind(AlertManager.QueueType.Standard);
        if (Alert.Kind.Clan == kind) {
            alertManager.requestCloseCurrentAlert(AlertManager.QueueType.Standard);
        }

        // The method reference is passed, not called; the friends manager decides when to run it.
        CoreManager.getInstance().getFriendsManager().openVkSocial(this::openClans);
    }

    private void openClans() {
        CoreManager.getInstance().getAlertManager().showClanAlert();
    }
}
