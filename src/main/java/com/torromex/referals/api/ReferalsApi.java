/*
 * Declares the referral endpoints as asynchronous Retrofit calls, where each method returns
 * nothing and delivers the decoded ServerAnswer payload to its Callback.
 */
package com.torromex.referals.api;

import com.torromex.digga.model.network.ServerAnswer;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface ReferalsApi {
    @GET("/player/get-link")
    void getReferalLink(@Query("player_id") String playerId, Callback<ServerAnswer<LinkResponse>> callback);

    /**
     * The player id goes in the query string as an int, even though this is a POST and the other
     * endpoints take it as a String.
     */
    @POST("/player/check-installation")
    void getInstallSource(@Query("player_id") int playerId, Callback<ServerAnswer<InstallSourceResponse>> callback);

    /**
     * FormUrlEncoded is required for the Field parameters, which are sent in the request body.
     */
    @FormUrlEncoded
    @POST("/player/take-reward")
    void getReward(@Field("player_id") String playerId, @Field("last_reward_id") int lastRewardId, Callback<ServerAnswer<RewardResponse>> callback);

    /**
     * Posts to the same take-reward endpoint but omits last_reward_id from the form.
     */
    @FormUrlEncoded
    @POST("/player/take-reward")
    void getReward(@Field("player_id") String playerId, Callback<ServerAnswer<RewardResponse>> callback);
}
