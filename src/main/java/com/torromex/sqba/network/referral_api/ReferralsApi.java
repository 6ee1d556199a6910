/*
 * Declares the referral service's three endpoints for Retrofit. Each takes the player id and hands
 * the parsed reply to a Retrofit callback instead of returning it.
 */
package com.torromex.sqba.network.referral_api;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * специальный интерфейс для общения с ReferralsApi через Retrofit
 */
public interface ReferralsApi {
    /**
     * Sends player_id as a form field in the POST body.
     */
    @FormUrlEncoded
    @POST("/player/check-installation")
    public void checkInstallation(
            @Field("player_id") int playerId,
            Callback<CheckInstallationResponse> callback);

    @FormUrlEncoded
    @POST("/player/take-reward")
    public void takeReward(
            @Field("player_id") int playerId,
            @Field("last_reward_id") int lastRewardId,
            Callback<TakeRewardResponse> callback);

    /**
     * Unlike the two POST calls, this sends player_id in the URL query string.
     */
    @GET("/player/get-link")
    public void getReferralLink(
            @Query("player_id") int playerId,
            Callback<GetReferralLinkResponse> callback);
}
