/*
 * Forwards the clan platform's achievement and leaderboard requests to the game service module
 * reached through the CoreManager singleton, looking the module up again on every call instead of
 * keeping a reference.
 */
package com.torromex.digga.clans;

import com.torromex.clanplatform.ui.providers.AchievementsProvider;
import com.torromex.digga.model.core.CoreManager;

public class ClansAchievementsProvider implements AchievementsProvider {

    @Override
    public void openGPlayAchievements() {
        CoreManager.getInstance().getPlatformConnector().getGameServiceModule().showAchievementList();
    }

    @Override
    public void openGPlayLeaderBoard() {
        CoreManager.getInstance().getPlatformConnector().getGameServiceModule().showLeaderBoard();
    }

    @Override
    public void openGameCenter() {
        CoreManager.getInstance().getPlatformConnector().getGameServiceModule().showLeaderBoard();
    }
}
