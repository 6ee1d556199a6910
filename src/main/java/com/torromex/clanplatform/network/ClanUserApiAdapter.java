/*
 * Declares the per-member clan endpoints as a public Retrofit interface: membership changes, admin
 * actions on other members, resource requests and donations, messages, score reports and battle
 * lookups. Every method is form-encoded, posts to a /clan-user path, returns nothing, and passes
 * the caller's rand_key and key strings just before the callback. Each callback is typed as a
 * Callback of ServerResponse<X>. A caller therefore either checks the envelope's error code itself
 * or passes a RetrofitCallback<X>, which fits that type and splits success from error.
 */
package com.torromex.clanplatform.network;

import com.torromex.clanplatform.network.response.BattleInfoInfoResponse;
import com.torromex.clanplatform.network.response.CheckResourceResponse;
import com.torromex.clanplatform.network.response.GetClanUserResponse;
import com.torromex.clanplatform.network.response.GiveResourceResponse;
import com.torromex.clanplatform.network.response.MainInfoResponse;
import com.torromex.clanplatform.network.response.ScoreUpdateResponse;
import com.torromex.clanplatform.network.response.ServerResponse;
import com.torromex.clanplatform.network.response.SuccessResponse;

import java.math.BigDecimal;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ClanUserApiAdapter {

    @FormUrlEncoded
    @POST("/clan-user/view")
    void getClanUser(@Field("player_id") long playerId,
                     @Field("rand_key") String randomKey,
                     @Field("key") String key,
                     Callback<ServerResponse<GetClanUserResponse>> callback);

    /**
     * Sends the joining player's BigDecimal score with the clan id; like the other BigDecimal
     * fields, it goes out through toString.
     */
    @FormUrlEncoded
    @POST("/clan-user/join-clan")
    void joinClan(@Field("player_id") long playerId,
                  @Field("clan_id") long clanId,
                  @Field("score") BigDecimal score,
                  @Field("rand_key") String randomKey,
                  @Field("key") String key,
                  Callback<ServerResponse<SuccessResponse>> callback);

    @FormUrlEncoded
    @POST("/clan-user/leave-clan")
    void leaveClan(@Field("player_id") long playerId,
                   @Field("clan_id") long clanId,
                   @Field("rand_key") String randomKey,
                   @Field("key") String key,
                   Callback<ServerResponse<SuccessResponse>> callback);

    /**
     * The keys are swapped relative to the names: playerId, the acting admin, goes out as
     * admin_id, while secondPlayerId goes out as player_id. promoteUser and demoteUser use the
     * same mapping.
     */
    @FormUrlEncoded
    @POST("/clan-user/kick-user")
    void kickUser(@Field("admin_id") long playerId,
                  @Field("player_id") long secondPlayerId,
                  @Field("clan_id") long clanId,
                  @Field("rand_key") String randomKey,
                  @Field("key") String key,
                  Callback<ServerResponse<SuccessResponse>> callback);

    @FormUrlEncoded
    @POST("/clan-user/promote-user")
    void promoteUser(@Field("admin_id") long playerId,
                     @Field("player_id") long secondPlayerId,
                     @Field("clan_id") long clanId,
                     @Field("rand_key") String randomKey,
                     @Field("key") String key,
                     Callback<ServerResponse<SuccessResponse>> callback);

    @FormUrlEncoded
    @POST("/clan-user/demote-user")
    void demoteUser(@Field("admin_id") long playerId,
                    @Field("player_id") long secondPlayerId,
                    @Field("clan_id") long clanId,
                    @Field("rand_key") String randomKey,
                    @Field("key") String key,
                    Callback<ServerResponse<SuccessResponse>> callback);

    /**
     * Sends the player, the resource_id and a BigDecimal amount, but no clan id.
     */
    @FormUrlEncoded
    @POST("/clan-user/request-resource")
    void requestResource(@Field("player_id") long playerId,
                         @Field("resource_id") long resourceId,
                         @Field("value") BigDecimal value,
                         @Field("rand_key") String randomKey,
                         @Field("key") String key,
                         Callback<ServerResponse<SuccessResponse>> callback);

    /**
     * request_id identifies the request being answered.
     */
    @FormUrlEncoded
    @POST("/clan-user/give-resource")
    void giveResource(@Field("player_id") long playerId,
                      @Field("request_id") long requestId,
                      @Field("resource_id") long resourceId,
                      @Field("value") BigDecimal value,
                      @Field("rand_key") String randomKey,
                      @Field("key") String key,
                      Callback<ServerResponse<GiveResourceResponse>> callback);

    /**
     * Retrofit sends one donations[] pair per list element, so [4, 7] becomes donations[]=4 and
     * donations[]=7. An empty list adds no donations field at all. grabDonation below sends a
     * single id under donation_id to the singular path.
     */
    @FormUrlEncoded
    @POST("/clan-user/grab-resources")
    void grabDonations(@Field("player_id") long playerId,
                       @Field("donations[]") List<Long> donations,
                       @Field("rand_key") String randomKey,
                       @Field("key") String key,
                       Callback<ServerResponse<SuccessResponse>> callback);

    @FormUrlEncoded
    @POST("/clan-user/grab-resource")
    void grabDonation(@Field("player_id") long playerId,
                      @Field("donation_id") long donationId,
                      @Field("rand_key") String randomKey,
                      @Field("key") String key,
                      Callback<ServerResponse<SuccessResponse>> callback);

    @FormUrlEncoded
    @POST("/clan-user/check-resource")
    void checkResource(@Field("player_id") long playerId,
                       @Field("rand_key") String randomKey,
                       @Field("key") String key,
                       Callback<ServerResponse<CheckResourceResponse>> callback);

    /**
     * The parameter keeps the server's key name, with_top_reward, and any int is sent unchanged as
     * decimal text.
     */
    @FormUrlEncoded
    @POST("/clan-user/main-info")
    void getMainInfo(@Field("player_id") long playerId,
                     @Field("with_top_reward") int with_top_reward,
                     @Field("rand_key") String randomKey,
                     @Field("key") String key,
                     Callback<ServerResponse<MainInfoResponse>> callback);

    /**
     * mentioned_player is a primitive long, so it is always present in the form, unlike the String
     * fields, which Retrofit omits when null.
     */
    @FormUrlEncoded
    @POST("/clan-user/send-message")
    void sendMessage(@Field("player_id") long playerId,
                     @Field("sender_nick") String senderNick,
                     @Field("mentioned_player") long secondPlayerId,
                     @Field("message") String message,
                     @Field("rand_key") String randomKey,
                     @Field("key") String key,
                     Callback<ServerResponse<SuccessResponse>> callback);

    /**
     * Sends both ends of the ping, an id and a nick for the sender and for the receiver, plus the
     * clan id.
     */
    @FormUrlEncoded
    @POST("/clan-user/ping")
    void ping(@Field("clan_id") long clanId,
              @Field("player_id") long playerId,
              @Field("sender_nick") String senderNick,
              @Field("receiver_id") long receiverId,
              @Field("receiver_nick") String receiverNick,
              @Field("rand_key") String randomKey,
              @Field("key") String key,
              Callback<ServerResponse<SuccessResponse>> callback);

    /**
     * Reports score, tower score, tower level and subscription_state together in one post,
     * followed by the player and clan ids. The two scores are BigDecimals and the ints are sent as
     * decimal text.
     */
    @FormUrlEncoded
    @POST("/clan-user/update-score")
    void updateScore(@Field("score") BigDecimal score,
                     @Field("tower_score") BigDecimal towerScore,
                     @Field("tower_level") int towerLevel,
                     @Field("subscription_state") int subscriptionState,
                     @Field("player_id") long playerId,
                     @Field("clan_id") long clanId,
                     @Field("rand_key") String randomKey,
                     @Field("key") String key,
                     Callback<ServerResponse<ScoreUpdateResponse>> callback);

    /**
     * Looks up a battle by its id alone, besides the rand_key and key pair.
     */
    @FormUrlEncoded
    @POST("/clan-user/battle-info")
    void getBattleInfo(@Field("battle_id") long battleId,
                       @Field("rand_key") String randomKey,
                       @Field("key") String key,
                       Callback<ServerResponse<BattleInfoInfoResponse>> callback);
}
