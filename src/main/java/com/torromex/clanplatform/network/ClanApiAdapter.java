/*
 * Declares the clan endpoints as a Retrofit interface. Each method posts to one server path,
 * returns nothing, and hands the parsed reply to the callback passed last. Most methods send the
 * caller's rand_key and key strings after their own fields; searchClan, getRecommendedClans and
 * getTowerClanTop send neither. Replies are parsed as a ServerResponse envelope around the named
 * payload. Only getRecommendedClans and getTowerClanTop take a RetrofitCallback, which unwraps
 * that envelope for the caller. The interface has no access modifier, so only code in this package
 * can see it.
 */
package com.torromex.clanplatform.network;

import com.torromex.clanplatform.model.RecommendedClans;
import com.torromex.clanplatform.network.response.ClanFeedInfoResponse;
import com.torromex.clanplatform.network.response.ClanFeedResponse;
import com.torromex.clanplatform.network.response.ClanTopResponse;
import com.torromex.clanplatform.network.response.ClanTowerTopResponse;
import com.torromex.clanplatform.network.response.CreateClanResponse;
import com.torromex.clanplatform.network.response.GetClanResponse;
import com.torromex.clanplatform.network.response.IncomingPlayersResponse;
import com.torromex.clanplatform.network.response.MineResponse;
import com.torromex.clanplatform.network.response.MiningInfoResponse;
import com.torromex.clanplatform.network.response.SearchClanResponse;
import com.torromex.clanplatform.network.response.ServerResponse;
import com.torromex.clanplatform.network.response.SuccessResponse;
import com.torromex.clanplatform.network.response.UpdateClanResponse;
import com.torromex.clanplatform.network.response.WorldClanTopResponse;

import java.math.BigDecimal;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedInput;

interface ClanApiAdapter {
    @FormUrlEncoded
    @POST("/clan/create")
    void createClan(@Field("clan[player_id]") long playerId,
                    @Field("clan[title]") String title,
                    @Field("clan[description]") String description,
                    @Field("clan[country]") String country,
                    @Field("clan[join_requirement]") BigDecimal joinRequirement,
                    @Field("clan[is_public]") int isPublic,
                    @Field("clan[icon]") int icon,
                    @Field("clan[android_icon]") String androidIcon,
                    @Field("rand_key") String randomKey,
                    @Field("key") String key,
                    Callback<ServerResponse<CreateClanResponse>> callback);

    /**
     * Same path and keys as the form-encoded overload, but sent as a multipart body so that
     * clan[icon] can carry the contents of a TypedInput instead of an int. The compiler picks the
     * overload from the static type of the icon argument.
     */
    @Multipart
    @POST("/clan/create")
    void createClan(@Part("clan[player_id]") long playerId,
                    @Part("clan[title]") String title,
                    @Part("clan[description]") String description,
                    @Part("clan[country]") String country,
                    @Part("clan[join_requirement]") BigDecimal joinRequirement,
                    @Part("clan[is_public]") int isPublic,
                    @Part("clan[icon]") TypedInput icon,
                    @Part("clan[android_icon]") String androidIcon,
                    @Part("rand_key") String randomKey,
                    @Part("key") String key,
                    Callback<ServerResponse<CreateClanResponse>> callback);

    /**
     * Both updateClan overloads are multipart, this int-icon one included. The clan is named by
     * clan[id], and the editing player's id goes under admin_id, outside the clan[...] keys.
     */
    @Multipart
    @POST("/clan/update")
    void updateClan(@Part("clan[id]") long clanID,
                    @Part("admin_id") long playerId,
                    @Part("clan[title]") String title,
                    @Part("clan[description]") String description,
                    @Part("clan[country]") String country,
                    @Part("clan[join_requirement]") BigDecimal joinRequirement,
                    @Part("clan[is_public]") int isPublic,
                    @Part("clan[icon]") int icon,
                    @Part("clan[android_icon]") String androidIcon,
                    @Part("rand_key") String randomKey,
                    @Part("key") String key,
                    Callback<ServerResponse<UpdateClanResponse>> callback);

    /**
     * Upload variant of updateClan: only clan[icon] differs in type. A part added to one overload
     * must also be added to the other, or one of the two update paths will not send it.
     */
    @Multipart
    @POST("/clan/update")
    void updateClan(@Part("clan[id]") long clanID,
                    @Part("admin_id") long playerId,
                    @Part("clan[title]") String title,
                    @Part("clan[description]") String description,
                    @Part("clan[country]") String country,
                    @Part("clan[join_requirement]") BigDecimal joinRequirement,
                    @Part("clan[is_public]") int isPublic,
                    @Part("clan[icon]") TypedInput icon,
                    @Part("clan[android_icon]") String androidIcon,
                    @Part("rand_key") String randomKey,
                    @Part("key") String key,
                    Callback<ServerResponse<UpdateClanResponse>> callback);

    /**
     * Names the clan with the bare key id, where deleteClan and most others use clan_id. The key
     * strings differ per endpoint and are not interchangeable.
     */
    @FormUrlEncoded
    @POST("/clan/view")
    void getClan(@Field("id") long clanID,
                 @Field("rand_key") String randomKey,
                 @Field("key") String key,
                 Callback<ServerResponse<GetClanResponse>> callback);

    /**
     * The int parameter called type is sent under the key public. Retrofit leaves a null query
     * String or null score out of the form rather than sending it empty.
     */
    @FormUrlEncoded
    @POST("/clan/search")
    void searchClan(@Field("search") String query,
                    @Field("page") int page,
                    @Field("public") int type,
                    @Field("score") BigDecimal score,
                    Callback<ServerResponse<SearchClanResponse>> callback);

    @FormUrlEncoded
    @POST("/clan/delete")
    void deleteClan(@Field("clan_id") long clanID,
                    @Field("admin_id") long adminID,
                    @Field("rand_key") String randomKey,
                    @Field("key") String key,
                    Callback<ServerResponse<SuccessResponse>> callback);

    /**
     * The player id goes under curuser_id. RetrofitCallback<RecommendedClans> is a Callback of
     * ServerResponse<RecommendedClans>, so Retrofit still parses the envelope. The caller then
     * gets only the payload when the error code is 0, or an ErrorInfo otherwise.
     */
    @FormUrlEncoded
    @POST("/clan/search-recommend")
    void getRecommendedClans(@Field("country") String country,
                             @Field("curuser_id") long playerId,
                             @Field("score") BigDecimal score,
                             RetrofitCallback<RecommendedClans> callback);

    /**
     * Only the world top sends show_top and answers with WorldClanTopResponse; the newbies and
     * local tops below share ClanTopResponse. user_clan_id sends the caller's own clan id with the
     * page.
     */
    @FormUrlEncoded
    @POST("/clan/top")
    void getWorldTopClans(@Field("page") int page,
                          @Field("user_clan_id") long clanId,
                          @Field("show_top") int showTop,
                          @Field("rand_key") String randomKey,
                          @Field("key") String key,
                          Callback<ServerResponse<WorldClanTopResponse>> callback);

    @FormUrlEncoded
    @POST("/clan/newbies-top")
    void getNewbiesTopClans(@Field("page") int page,
                            @Field("user_clan_id") long clanId,
                            @Field("rand_key") String randomKey,
                            @Field("key") String key,
                            Callback<ServerResponse<ClanTopResponse>> callback);

    @FormUrlEncoded
    @POST("/clan/local-top")
    void getLocalTopClans(@Field("country") String country,
                          @Field("page") int page,
                          @Field("user_clan_id") long clanId,
                          @Field("rand_key") String randomKey,
                          @Field("key") String key,
                          Callback<ServerResponse<ClanTopResponse>> callback);

    /**
     * Sends only a page number and, like getRecommendedClans, delivers the unwrapped
     * ClanTowerTopResponse through a RetrofitCallback.
     */
    @FormUrlEncoded
    @POST("/clan/tower-top")
    void getTowerClanTop(@Field("page") int page,
                         RetrofitCallback<ClanTowerTopResponse> callback);

    /**
     * Requests one page of the clan timeline, sending both the player and clan ids.
     * getClanFeedInfo below sends only the player id.
     */
    @FormUrlEncoded
    @POST("/clan/get-timeline")
    void getClanFeed(@Field("player_id") long playerId,
                     @Field("clan_id") long clanId,
                     @Field("page") int page,
                     @Field("rand_key") String randomKey,
                     @Field("key") String key,
                     Callback<ServerResponse<ClanFeedResponse>> callback);

    @FormUrlEncoded
    @POST("/clan/timeline-info")
    void getClanFeedInfo(@Field("player_id") long playerId,
                         @Field("rand_key") String randomKey,
                         @Field("key") String key,
                         Callback<ServerResponse<ClanFeedInfoResponse>> callback);

    @FormUrlEncoded
    @POST("/clan/mining-info")
    void getMiningInfo(@Field("clan_id") long clanId,
                       @Field("rand_key") String randomKey,
                       @Field("key") String key,
                       Callback<ServerResponse<MiningInfoResponse>> callback);

    /**
     * Method name and path differ: this posts to /clan/mine and answers with MineResponse, so
     * search for both when tracing the call. The money amount is sent through BigDecimal.toString.
     */
    @FormUrlEncoded
    @POST("/clan/mine")
    void boostClanRating(@Field("money") BigDecimal money,
                         @Field("player_id") long playerId,
                         @Field("clan_id") long clanId,
                         @Field("rand_key") String randomKey,
                         @Field("key") String key,
                         Callback<ServerResponse<MineResponse>> callback);

    /**
     * The parameter named playerId is sent under admin_id.
     */
    @FormUrlEncoded
    @POST("/clan/incoming-players")
    void getIncomingPlayers(@Field("admin_id") long playerId,
                            @Field("clan_id") long clanId,
                            @Field("rand_key") String randomKey,
                            @Field("key") String key,
                            Callback<ServerResponse<IncomingPlayersResponse>> callback);
}
