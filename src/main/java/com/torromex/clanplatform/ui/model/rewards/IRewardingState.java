package com.torromex.clanplatform.ui.model.rewards;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.torromex.clanplatform.model.feed.FeedItem;

/**
 * Saved under "__class", like the clans save state that holds it.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "__class")
@JsonSubTypes({
        @JsonSubTypes.Type(value = RewardingState.class, name = "com.torromex.clanplatform.ui.model.rewards.RewardingState")
})
public interface IRewardingState {

    /**
     * @return true until the reward of this battle is taken
     */
    boolean isBattleRewardAvailable(long battleId);

    /**
     * @return true until the reward of this feed entry (a place in the clan top) is taken
     */
    boolean isFeedRewardAvailable(FeedItem feedItem);
}
