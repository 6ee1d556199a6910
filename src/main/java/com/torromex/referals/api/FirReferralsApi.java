/*
 * Declares three Retrofit POST calls, each sending a multipart body and answering asynchronously
 * through a Callback with a ServerAnswer-wrapped result; only takeReward yields a RewardResponse,
 * the other two a SuccessResponse.
 */
package com.torromex.referals.api;

import com.torromex.clanplatform.network.response.SuccessResponse;
import com.torromex.digga.model.network.ServerAnswer;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.mime.MultipartTypedOutput;

public interface FirReferralsApi {

    @POST("/ios-device-reset")
    void deviceReset(@Body MultipartTypedOutput output, Callback<ServerAnswer<SuccessResponse>> callback);

    @POST("/add-reward")
    void addReward(@Body MultipartTypedOutput output, Callback<ServerAnswer<SuccessResponse>> callback);

    @POST("/take-reward")
    void takeReward(@Body MultipartTypedOutput output, Callback<ServerAnswer<RewardResponse>> callback);

}
