/*
 * Supplies clan-platform league data from the friends manager's state and routes league refresh
 * and open requests into the game. Freshness is decided by comparing the state's last update time
 * with the current clock, and the refresh itself is delegated along with the caller's success and
 * error callbacks.
 */
package com.torromex.digga.clans;

import com.torromex.base.GlobalEventBus;
import com.torromex.clanplatform.ui.providers.LeagueProvider;
import com.torromex.digga.model.alerts.AlertManager;
import com.torromex.digga.model.alerts.entities.Alert;
import com.torromex.digga.model.core.CoreManager;

public class ClansLeagueProvider implements LeagueProvider {

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long UPDATE_PERIOD = 5 * 60 * 1000;

    @Override
    public boolean isNeedUpdate() {
        // Data counts as stale only once more than 300000 ms have passed. With a last update at
        // 1000000 it is still fresh at 1300000 and stale from 1300001 on.
        return CoreManager.getInstance().getFriendsManager().getState().getLastUpdateTime() + UPDATE_PERIOD
                < System.currentTimeMillis();
    }

    @Override
    public void update(Runnable onSuccess, Runnable onError) {
        CoreManager.getInstance().getFriendsManager().reloadLeagueFriends(onSuccess, onError);
    }

    @Override
    public int getLeagueNumber() {
        return CoreManager.getInstance().getFriendsManager().getState().getCurrentLeague();
    }

    @Override
    public int getPlace() {
        return CoreManager.getInstance().getFriendsManager().getState().getPositionInLeague();

    }

    @Override
    public long getNextRewardTime() {
        return 0L;
    }

    @Override
    public boolean hasReward() {
        return false;
    }


    /**
     * The league is the quests menu's league tab: the clan alert gives way to it.
     */
    @Override
    public void openLeague() {
        AlertManager alertManager = CoreManager.getInstance().getAlertManager();
        // Only a clan alert on the standard queue is closed; an alert of any other kind stays open
        // when the two events are sent.
        if (alertManager.getCurrentAlertKind(AlertManager.QueueType.Standard) == Alert.Kind.Clan) {
            alertManager.requestCloseCurrentAlert(AlertManager.QueueType.Standard);
        }
        GlobalEventBus.sendEvent(213);
        GlobalEventBus.sendEvent(206);
    }
}
