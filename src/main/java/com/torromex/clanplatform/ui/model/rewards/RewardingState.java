/*
 * Records which battle rewards and feed rewards were taken, as two id sets saved by Jackson under
 * short keys; RewardingManager checks availability here and marks an id taken after granting the
 * reward.
 */
package com.torromex.clanplatform.ui.model.rewards;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.clanplatform.model.feed.FeedItem;

import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
class RewardingState implements IRewardingState {
    @JsonProperty("grbd_btls")
    private Set<Long> grabbedBattles = new HashSet<>();
    @JsonProperty("grbd_feed")
    private Set<Long> grabbedFeedItems = new HashSet<>();

    @Override
    public boolean isBattleRewardAvailable(long battleId) {
        // Ids of zero or below are never available, so battle 0 returns false even if never taken.
        return battleId > 0 && !grabbedBattles.contains(battleId);
    }

    @Override
    public boolean isFeedRewardAvailable(FeedItem feedItem) {
        // A null item counts as unavailable.
        return feedItem != null && !grabbedFeedItems.contains(feedItem.getId());
    }

    void setFeedRewardGrabbed(long feedItemId) {
        grabbedFeedItems.add(feedItemId);
    }

    void setBattleRewardGrabbed(long battleId) {
        grabbedBattles.add(battleId);
    }
}
