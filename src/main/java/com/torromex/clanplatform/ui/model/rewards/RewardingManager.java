package com.torromex.clanplatform.ui.model.rewards;

import com.torromex.clanplatform.model.feed.FeedItem;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.model.config.ClansConfiguration;
import com.torromex.clanplatform.ui.model.events.EventManager;
import com.torromex.common.ProtectedBigDecimal;

import static com.torromex.utils.delegates.DelegateHelper.run;

/**
 * Gives the battle rewards and the clan top rewards of the feed through the game, once each.
 */
public class RewardingManager {
    private final RewardingState state;

    public RewardingManager(IRewardingState state) {
        this.state = state instanceof RewardingState ? (RewardingState) state : new RewardingState();
    }

    public IRewardingState getState() {
        return state;
    }

    /**
     * Gives the reward of a finished battle by its outcome; fails while the battle runs, or when
     * its reward was already taken.
     */
    public void tryGrabBattleReward(long battleId, Runnable onSuccess, Runnable onFailure) {
        ClansCore core = ClansCore.getInstance();
        EventManager eventManager = core.getEventManager();
        GameConnector gameConnector = core.getGameConnector();

        if (!state.isBattleRewardAvailable(battleId)) {
            run(onFailure);
            return;
        }

        switch (eventManager.getState()) {
            case Winner:
                gameConnector.giveBattleWinReward();
                break;
            case Tie:
                gameConnector.giveBattleTieReward();
                break;
            case Loser:
                gameConnector.giveBattleLoseReward();
                break;
            default:
                run(onFailure);
                return;
        }

        state.setBattleRewardGrabbed(battleId);
        gameConnector.saveCurrentState();
        run(onSuccess);
    }

    /**
     * Gives the crystals that the clans configuration sets for the place named by the feed entry,
     * once an entry.
     */
    public void tryGrabFeedReward(FeedItem feedItem, Runnable onSuccess, Runnable onFailure) {
        if (!state.isFeedRewardAvailable(feedItem) || feedItem.getContent() == null) {
            run(onFailure);
            return;
        }

        ProtectedBigDecimal reward = ClansConfiguration.getInstance().getRewardsForTop().get(feedItem.getContent().getPlace());
        if (reward == null || reward.getValue().signum() <= 0) {
            run(onFailure);
            return;
        }

        GameConnector gameConnector = ClansCore.getInstance().getGameConnector();
        gameConnector.addCrystals(reward.getValue(), () -> {
            state.setFeedRewardGrabbed(feedItem.getId());
            gameConnector.saveCurrentState();
            run(onSuccess);
        }, onFailure);
    }
}
