/*
 * Read-only view of referral progress returned by ReferalsManager.getState.
 */
package com.torromex.referals;

public interface IReferalsState {
    int getLastRewardId();
    String getLink();
}
