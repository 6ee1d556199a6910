/*
 * Callback through which the provider reports a verified user reward.
 */
package com.torromex.digga.model.appLovin;

public interface IAppLovinProviderListener {

    void onUserRewardVerified();

}
