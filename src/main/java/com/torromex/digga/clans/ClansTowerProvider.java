/*
 * Reports tower level and height from the MTGPlatform singleton to the clan platform. It returns 0
 * whenever the platform, its tower manager, the manager's state or the tower is absent.
 */
package com.torromex.digga.clans;

import com.torromex.clanplatform.ui.providers.TowerProvider;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.tower.TowerManager;

public class ClansTowerProvider implements TowerProvider {

    @Override
    public int getTowerLevel() {
        // Each link is null-checked in turn, and the level is read only once every link in the
        // chain is non-null.
        if (MTGPlatform.getInstance() == null) {
            return 0;
        }
        if (MTGPlatform.getInstance().getTowerManager() == null) {
            return 0;
        }
        TowerManager tower = MTGPlatform.getInstance().getTowerManager();
        if (tower.getState() == null || tower.getState().getTower() == null) {
            return 0;
        }
        return tower.getState().getTower().getLevel();
    }

    @Override
    public double getTowerHeight() {
        // Like getTowerLevel, a missing platform instance yields 0.
        if (MTGPlatform.getInstance() == null) {
            return 0;
        }
        return MTGPlatform.getInstance().getTowerScore();
    }

}
