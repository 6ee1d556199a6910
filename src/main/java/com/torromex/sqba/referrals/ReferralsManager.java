/*
 * Wraps the referral endpoints for one player behind a single shared instance. init creates that
 * instance with the player id, and each request method sends the id through the Retrofit interface
 * taken from NetworkManager. Each reply becomes a plain result for the caller's Callback.
 * error_code 0 calls onSuccess. Any other code calls onFail with the server's message. A transport
 * or parse failure calls onFail with the RetrofitError. Log lines go to an optional
 * CallbackLogout. init must run before getInstanse returns anything other than null.
 */
package com.torromex.sqba.referrals;

import com.torromex.sqba.helpers.Callback;
import com.torromex.sqba.helpers.CallbackLogout;
import com.torromex.sqba.network.NetworkManager;
import com.torromex.sqba.network.referral_api.CheckInstallationResponse;
import com.torromex.sqba.network.referral_api.GetReferralLinkResponse;
import com.torromex.sqba.network.referral_api.TakeRewardResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Данный класс предназначен для общения с referralsAPI
 *
 * пример использования
 *  ReferralsManager.init(playerId);
 */
public class ReferralsManager {

    /**
     * Stays null until init. A later init replaces it, and the old object keeps its own player id
     * and logger.
     */
    private static ReferralsManager instanse;
    /**
     * Optional. While null, log lines are dropped.
     */
    private CallbackLogout callbackLogout;
    private int playerId;
    private static final String LOG_TAG = ReferralsManager.class.getSimpleName();

    public static ReferralsManager getInstanse() {
        return instanse;
    }

    public static void init(int playerId) {
        // Each call builds a fresh instance, so a logger set on the previous one is not carried
        // over.
        instanse = new ReferralsManager(playerId);
    }

    private ReferralsManager(int playerId) {
        this.playerId = playerId;
    }

    public void setServerUrl(String serverUrl) {
        // Forwards to the static NetworkManager setter. This instance stores no URL itself.
        NetworkManager.setServerUrl(serverUrl);
    }

    public void setCallbackLogout(CallbackLogout logout) {
        this.callbackLogout = logout;
    }

    private void printIntoLogout(String s) {
        // Prefixes each line with the library tag, for example "ReferralLib received response
        // takeReward".
        if (callbackLogout != null) callbackLogout.print("ReferralLib " + s);
    }

    /**
     * Resolves to true when the server reports a nonzero install_by_ref for this player.
     */
    public void checkInstallationByRefLink(final Callback<Boolean> callback) {
        NetworkManager.getReferralsApi().checkInstallation(playerId,
                new retrofit.Callback<CheckInstallationResponse>() {
                    @Override
                    public void success(CheckInstallationResponse checkInstallationResponse, Response response) {
                        printIntoLogout("received response checkInstallation by ref link");
                        // A nonzero code means the server answered but reported an error. Its
                        // message becomes the exception text, which may be null.
                        if(checkInstallationResponse.errorCode == 0) {
                            callback.onSuccess(checkInstallationResponse.installedByRef());
                        } else {
                            printIntoLogout("error in response check installation by ref link");
                            callback.onFail(new Exception(checkInstallationResponse.errorMessage));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        printIntoLogout(error.getMessage());
                        // The RetrofitError itself is passed on, so the caller can inspect its
                        // cause.
                        callback.onFail(error);
                    }
                });
    }

    public void getReferralLink(final Callback<String> callback) {
        NetworkManager.getReferralsApi().getReferralLink(playerId,
                new retrofit.Callback<GetReferralLinkResponse>() {
                    @Override
                    public void success(GetReferralLinkResponse getReferralLinkResponse, Response response) {
                        printIntoLogout("received response get referral link");
                        // On error_code 0 the link is passed on as-is, which may be null if the
                        // reply carried none.
                        if(getReferralLinkResponse.errorCode == 0) {
                            callback.onSuccess(getReferralLinkResponse.getLink());
                        } else {
                            printIntoLogout("error in response get referral link");
                            callback.onFail(new Exception(getReferralLinkResponse.errorMessage));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        printIntoLogout(error.getMessage());
                        callback.onFail(error);
                    }
                });
    }

    /**
     * Sends 0 as last_reward_id.
     */
    public void takeReward(final Callback<TakeRewardResult> callback) {
        takeReward(callback, 0);
    }


    /**
     * lastRewardId is sent as last_reward_id. On success the result carries reward_count and
     * last_reward_id from the reply.
     */
    public void takeReward(final Callback<TakeRewardResult> callback, int lastRewardId) {
        NetworkManager.getReferralsApi().takeReward(playerId, lastRewardId,
                new retrofit.Callback<TakeRewardResponse>() {
                    @Override
                    public void success(TakeRewardResponse takeRewardResponse, Response response) {
                        printIntoLogout("received response takeReward");
                        // The response object is read only on this branch, so an error reply
                        // without one never reaches the getters.
                        if(takeRewardResponse.errorCode == 0) {
                            callback.onSuccess(new TakeRewardResult(
                                    takeRewardResponse.getRewardCount(),
                                    takeRewardResponse.getLastRewardId()));
                        } else {
                            printIntoLogout("error in response takeReward");
                            callback.onFail(new Exception(takeRewardResponse.errorMessage));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        printIntoLogout(error.getMessage());
                        callback.onFail(error);
                    }
                });
    }

}
