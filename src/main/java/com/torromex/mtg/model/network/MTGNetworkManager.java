/*
 * Wraps the tower server's form-encoded POST calls behind methods that each take a success action
 * and an error action. The constructor builds one Jackson mapper, which converts Retrofit's
 * response bodies and, in saveTower, also writes the tower to the JSON string sent as a form
 * field. Every request carries the connector's API version as an app_version query parameter. Each
 * result reaches its actions through one callback adapter, which passes the parsed body on success
 * and only the error message on failure.
 */
package com.torromex.mtg.model.network;

import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.mtg.game.GameConnector;
import com.torromex.mtg.model.network.entity.EntranceResponse;
import com.torromex.mtg.model.network.entity.SaveResponse;
import com.torromex.mtg.model.network.entity.TowerResponse;
import com.torromex.mtg.model.network.entity.TowerTopResponse;
import com.torromex.mtg.model.tower.Tower;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.JacksonConverter;

/**
 * Talks to the tower server (Retrofit, JSON): towers of players, the tower top and the entrance
 * date of the player's next game. Callbacks run on the network thread.
 */
public class MTGNetworkManager {
    private static final String LOG_TAG = MTGNetworkManager.class.getSimpleName();

    private final TowerApi api;
    private final ObjectMapper mapper;

    public MTGNetworkManager(String serverUrl, GameConnector gameConnector) {
        mapper = new ObjectMapper();
        // Lets a response carry fields that the entity classes lack without failing the whole
        // call.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // The interceptor runs on every request, so getApiVersion is read at call time, not once
        // here.
        api = new RestAdapter.Builder()
                .setEndpoint(serverUrl)
                .setConverter(new JacksonConverter(mapper))
                .setRequestInterceptor(request -> request.addQueryParam("app_version", gameConnector.getApiVersion()))
                .build()
                .create(TowerApi.class);
    }

    /**
     * Loads a player's tower (empty for a player who has none).
     */
    public void getTower(String playerId, Action<TowerResponse> onSuccess, Action<String> onError) {
        api.getTower(playerId, callback(response -> {
            // Lays the blocks into floors before the tower is handed on; getTower never returns
            // null here, because an absent tower becomes an empty one.
            response.getTower().refresh();
            DelegateHelper.invoke(onSuccess, response);
        }, onError));
    }

    /**
     * Stores the player's tower and the date of his next game paid with coins.
     */
    public void saveTower(String playerId, Tower tower, long nextEntranceDate, Action<SaveResponse> onSuccess, Action<String> onError) {
        String towerJson;
        try {
            towerJson = mapper.writeValueAsString(tower);
        } catch (JsonProcessingException e) {
            Gdx.app.error(LOG_TAG, "Can't write the tower", e);
            DelegateHelper.invoke(onError, e.getMessage());
            return;
        }
        // The level sent counts only finished floors, so a tower with a partly filled top floor
        // reports one level fewer than its floor count.
        api.saveTower(playerId, towerJson, tower.getLevel(), tower.countBlocks(), nextEntranceDate, callback(onSuccess, onError));
    }

    public void getTowerTop(String playerId, int count, Action<TowerTopResponse> onSuccess, Action<String> onError) {
        api.getTop(playerId, count, callback(onSuccess, onError));
    }

    public void getEntrance(String playerId, Action<EntranceResponse> onSuccess, Action<String> onError) {
        api.getEntrance(playerId, callback(onSuccess, onError));
    }

    private static <T> Callback<T> callback(Action<T> onSuccess, Action<String> onError) {
        return new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                DelegateHelper.invoke(onSuccess, t);
            }

            @Override
            public void failure(RetrofitError error) {
                // Only the message reaches onError; the error's kind and HTTP status are dropped.
                DelegateHelper.invoke(onError, error.getMessage());
            }
        };
    }
}
