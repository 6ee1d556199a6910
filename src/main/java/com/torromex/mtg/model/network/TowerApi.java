/*
 * Declares the tower server's four endpoints for Retrofit. Each is a form-encoded POST whose
 * fields take the @Field names, and each returns void and answers through the given callback, so
 * no call blocks its caller.
 */
package com.torromex.mtg.model.network;

import com.torromex.mtg.model.network.entity.EntranceResponse;
import com.torromex.mtg.model.network.entity.SaveResponse;
import com.torromex.mtg.model.network.entity.TowerResponse;
import com.torromex.mtg.model.network.entity.TowerTopResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The calls of the tower server.
 */
interface TowerApi {
    @FormUrlEncoded
    @POST("/tower/get")
    void getTower(@Field("player_id") String playerId,
                  Callback<TowerResponse> callback);

    /**
     * The whole tower goes as one JSON string field; level and blocks are sent beside it as plain
     * numbers.
     */
    @FormUrlEncoded
    @POST("/tower/save")
    void saveTower(@Field("player_id") String playerId,
                   @Field("tower") String tower,
                   @Field("level") int level,
                   @Field("blocks") int blocks,
                   @Field("next_entrance_date") long nextEntranceDate,
                   Callback<SaveResponse> callback);

    @FormUrlEncoded
    @POST("/tower/top")
    void getTop(@Field("player_id") String playerId,
                @Field("count") int count,
                Callback<TowerTopResponse> callback);

    /**
     * Needs only the player id; the answer carries the server's next entrance date.
     */
    @FormUrlEncoded
    @POST("/tower/entrance")
    void getEntrance(@Field("player_id") String playerId,
                     Callback<EntranceResponse> callback);
}
