/*
 * Read-only view of referral data: last reward id, invite link, and a stream of incoming codes.
 */
package com.torromex.referals;

import rx.Observable;

public interface IReferralsState {
    int getLastRewardId();
    String getLink();
    Observable<String> onSqbaLinkCome();
}
