package com.torromex.clanplatform.ui.providers;

/**
 * The game's league, shown on the league banner of the clan screen.
 */
public interface LeagueProvider {
    boolean isNeedUpdate();

    void update(Runnable onSuccess, Runnable onError);

    int getLeagueNumber();

    int getPlace();

    long getNextRewardTime();

    boolean hasReward();

    void openLeague();
}
