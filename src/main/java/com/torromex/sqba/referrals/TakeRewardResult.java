/*
 * Immutable pair of the reward count and last reward id from a reward request.
 */
package com.torromex.sqba.referrals;

public class TakeRewardResult {
    public final int rewardCount;
    public final int lastRewardId;

    public TakeRewardResult(int rewardCount, int lastRewardId) {
        this.rewardCount = rewardCount;
        this.lastRewardId = lastRewardId;
    }
}
