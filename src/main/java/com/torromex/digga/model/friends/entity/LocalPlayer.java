package com.torromex.digga.model.friends.entity;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.general.IGeneralState;
import com.torromex.digga.model.game.entities.general.entities.SocialNetworkType;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.config.MTGConfiguration;

/**
 * The local player seen the way other players are: a snapshot taken from the live managers.
 */
public final class LocalPlayer {

    private LocalPlayer() {
    }

    /**
     * Kilometers dug (whole kilometers plus the meters of the current level) plus the tower score.
     */
    public static double getLocalScore() {
        CoreManager core = CoreManager.getInstance();
        if (core == null || core.getGameManager() == null) {
            return 0;
        }

        double score = 0;
        Level currentLevel = core.getGameManager().getState().getMine().getCurrentLevel();
        if (currentLevel != null) {
            score = currentLevel.getLevelData().getKilometers() + currentLevel.getDiggedMeters() / 1000.0;
        }
        return score + getTowerScore();
    }

    /**
     * Tower level times the bonus per level, as the player's data sent to the server says it.
     */
    private static double getTowerScore() {
        MTGPlatform tower = MTGPlatform.getInstance();
        if (tower == null || !tower.isPlayerTowerExist()) {
            return 0;
        }
        return tower.getTowerManager().getState().getTower().getLevel() * MTGConfiguration.getInstance().getBonusByLevel();
    }

    /**
     * Null until the managers are up.
     */
    public static Friend getLocalFriend() {
        CoreManager core = CoreManager.getInstance();
        if (core == null || !core.isManagersInitialized()) {
            return null;
        }

        IGeneralState generalState = core.getGeneralManager().getState();
        String socialId = generalState.getNetworkType() != SocialNetworkType.None ? generalState.getPlayerVkId() : null;

        return new Friend(generalState.getPlayerId(),
                generalState.getPlayerNick(),
                getLocalScore(),
                getTowerScore(),
                core.getFriendsManager().getState().getCurrentLeague(),
                Gdx.app.getType() == Application.ApplicationType.Android,
                core.getGameManager().getState().getDigger(),
                socialId,
                core.getFriendsManager().getAvatarSupplier());
    }
}
