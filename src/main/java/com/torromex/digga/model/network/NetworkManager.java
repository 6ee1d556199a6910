/*
 * Builds signed form requests for the game server's actions and turns their answers into
 * callbacks. Each public method fills a parameter map and passes it to send. send adds the random
 * key and the signature, posts the form with a fixed timeout, parses the answer envelope into the
 * payload type given by a TypeReference, then posts either the payload or an ErrorData. The
 * private key set through setPriVK is mixed into every later signature, and startGame keeps the
 * player record from its answer for getLastLoadedServerPlayerData.
 */
package com.torromex.digga.model.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpStatus;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.common.helpers.SecureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.friends.entity.LocalPlayer;
import com.torromex.digga.model.network.entity.ServerPlayerData;
import com.torromex.platform.PlatformConnector;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the game server. Every call is a form POST to {serverUrl}/{action}; the answer is a
 * {@link ServerAnswer} envelope. Requests carry a random "key" and a "hash" that signs the request
 * with the API key (and the player's private key once the server has given one).
 * Callbacks run on the render thread.
 */
public class NetworkManager {
    private static final String LOG_TAG = NetworkManager.class.getSimpleName();

    private static final String API_KEY = "GAME_API_KEY_PLACEHOLDER";
    /**
     * Request timeout in milliseconds, the unit Net.HttpRequest.setTimeOut takes.
     */
    private static final int TIMEOUT = 15000;

    private final String serverUrl;
    private final PlatformConnector platformConnector;
    private final ObjectMapper mapper;

    /**
     * Null until setPriVK is called; while it is null, signatures use an empty string in its
     * place.
     */
    private String priVK;
    /**
     * Replaced only by a start-game answer whose player-get entry is a map; any other answer
     * leaves the previous record in place.
     */
    private Map<String, Object> lastLoadedServerPlayerData;

    public NetworkManager(String serverUrl, PlatformConnector platformConnector) {
        this.serverUrl = serverUrl;
        this.platformConnector = platformConnector;
        this.mapper = DiggerGame.getObjectMapper();
    }

    public void setPriVK(String priVK) {
        this.priVK = priVK;
    }

    /**
     * The player record that came with the last start-game answer, or null.
     */
    public Map<String, Object> getLastLoadedServerPlayerData() {
        return lastLoadedServerPlayerData;
    }

    /**
     * MD5 of the format applied to (data, API key); "%2$s%1$s" signs the API key followed by data.
     */
    public String generateMD5WithApiKey(String format, String data) throws NoSuchAlgorithmException {
        return SecureHelper.generateMD5(String.format(format, data, API_KEY));
    }

    //region Time

    /**
     * Server time signed with the given key: {"time": "seconds", "out_key": md5(API key + time + key)}.
     */
    public void getTime(String key, Action<Map> onSuccess, Action<ErrorData> onFailure) {
        Map<String, String> params = new HashMap<>();
        params.put("key", key);

        // The lambda passes the Map<String, Object> payload on to a callback typed with the raw
        // Map.
        send("time", params, new TypeReference<ServerAnswer<Map<String, Object>>>() { }, data -> DelegateHelper.invoke(onSuccess, data), onFailure);
    }

    /**
     * Opens a game session: the answer holds the signed time under "anticheat-time" and, for a
     * known player, the player's record under "player-get".
     */
    public void startGame(String key, Action<Map> onSuccess, Action<ErrorData> onFailure) {
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        // Omitted when no player id is known yet.
        putPlayerId(params);

        // This handler runs on the render thread because send posts it there. It stores the record
        // before calling onSuccess, so the callback can already read it through
        // getLastLoadedServerPlayerData.
        send("start-game", params, new TypeReference<ServerAnswer<Map<String, Object>>>() { }, data -> {
            Object playerData = data != null ? data.get("player-get") : null;
            if (playerData instanceof Map) {
                lastLoadedServerPlayerData = (Map<String, Object>) playerData;
            }
            DelegateHelper.invoke(onSuccess, data);
        }, onFailure);
    }

    //endregion

    //region Player

    /**
     * Registers a new player; the answer is {"player_id": "...", "privk": "..."}.
     */
    public void createPlayer(Action<Map<String, String>> onSuccess, Action<ErrorData> onFailure) {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", platformConnector.getUUID());
        params.put("os", Gdx.app.getType().toString());
        params.put("app_version", platformConnector.getAppVersion());

        send("player/create", params, new TypeReference<ServerAnswer<Map<String, String>>>() { }, onSuccess, onFailure);
    }

    /**
     * Sends the player's nickname, score and public data; the answer may carry a new "privk".
     */
    public void updatePlayer(Map<String, Object> playerData, Action<Map<String, String>> onSuccess, Action<ErrorData> onFailure) {
        Map<String, String> params = new HashMap<>();
        putPlayerId(params);
        params.put("nickname", String.valueOf(CoreManager.getInstance().getGeneralManager().getState().getPlayerNick()));
        params.put("score", String.valueOf(LocalPlayer.getLocalScore()));
        // A serialization failure goes straight to onFailure on the calling thread instead of
        // being posted, and no request is sent.
        try {
            params.put("data", mapper.writeValueAsString(playerData));
        } catch (IOException e) {
            DelegateHelper.invoke(onFailure, new ErrorData(-1, e.getMessage()));
            return;
        }

        send("player/update", params, new TypeReference<ServerAnswer<Map<String, String>>>() { }, onSuccess, onFailure);
    }

    public void getPlayerById(String playerId, Action<ServerPlayerData> onSuccess, Action<ErrorData> onFailure) {
        Map<String, String> params = new HashMap<>();
        params.put("id", playerId);

        send("player/get", params, new TypeReference<ServerAnswer<ServerPlayerData>>() { }, onSuccess, onFailure);
    }

    public void getPlayerByIds(List<String> playerIds, Action<List<ServerPlayerData>> onSuccess, Action<ErrorData> onFailure) {
        Map<String, String> params = new HashMap<>();
        // Ids are sent as one comma-separated value, e.g. ["a", "b"] becomes "a,b".
        params.put("ids", join(playerIds));

        send("player/get-by-ids", params, new TypeReference<ServerAnswer<List<ServerPlayerData>>>() { }, onSuccess, onFailure);
    }

    public void getPlayerByLeague(int league, Action<List<ServerPlayerData>> onSuccess, Action<ErrorData> onFailure) {
        Map<String, String> params = new HashMap<>();
        params.put("league", String.valueOf(league));

        send("player/get-by-league", params, new TypeReference<ServerAnswer<List<ServerPlayerData>>>() { }, onSuccess, onFailure);
    }

    public void getPlayersBySocialIds(List<String> socialIds, String network, Action<List<ServerPlayerData>> onSuccess, Action<ErrorData> onFailure) {
        Map<String, String> params = new HashMap<>();
        params.put("network", network);
        params.put("ids", join(socialIds));

        send("player/get-by-social", params, new TypeReference<ServerAnswer<List<ServerPlayerData>>>() { }, onSuccess, onFailure);
    }

    //endregion

    private void putPlayerId(Map<String, String> params) {
        CoreManager core = CoreManager.getInstance();
        // Every link is checked, so calls made before the core or its general manager exists
        // simply omit player_id.
        if (core != null && core.getGeneralManager() != null && core.getGeneralManager().getState().getPlayerId() != null) {
            params.put("player_id", core.getGeneralManager().getState().getPlayerId());
        }
    }

    private static String join(List<String> values) {
        // An empty list gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(value);
        }
        return builder.toString();
    }

    /**
     * Adds "key" (when the call has none) and "hash" = md5(sorted parameter values + privk + API
     * key), posts the form and unwraps the answer.
     */
    private <T> void send(String action, Map<String, String> params, TypeReference<ServerAnswer<T>> answerType,
                          Action<T> onAnswer, Action<ErrorData> onError) {
        // Both callbacks are wrapped so they are delivered through Gdx.app.postRunnable, on
        // whatever thread the network response arrives.
        Action<T> onSuccess = answer -> Gdx.app.postRunnable(() -> DelegateHelper.invoke(onAnswer, answer));
        Action<ErrorData> onFailure = error -> Gdx.app.postRunnable(() -> DelegateHelper.invoke(onError, error));
        // A caller-supplied key, such as the one getTime and startGame pass, is kept and signed as
        // given.
        if (!params.containsKey("key")) {
            params.put("key", SecureHelper.generateRandomSimpleKey());
        }

        try {
            StringBuilder signed = new StringBuilder();
            // TreeSet orders the parameter names, so the values are joined in name order whatever
            // the HashMap order is. For example, key=k1 and player_id=p7 give "k1p7", then the
            // private key, and generateMD5WithApiKey appends the API key. The hash is put into
            // params after this loop, so it is not part of what it signs.
            for (String name : new java.util.TreeSet<>(params.keySet())) {
                signed.append(params.get(name));
            }
            signed.append(priVK == null ? "" : priVK);
            params.put("hash", generateMD5WithApiKey("%1$s%2$s", signed.toString()));
        } catch (NoSuchAlgorithmException e) {
            DelegateHelper.invoke(onFailure, new ErrorData(-1, e.getMessage()));
            return;
        }

        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        request.setUrl(String.format("%s/%s", serverUrl, action));
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        request.setContent(HttpParametersUtils.convertHttpParameters(params));
        request.setTimeOut(TIMEOUT);

        // A JavaType built from the TypeReference keeps the generic payload type, so Jackson fills
        // response with the declared class instead of a plain map.
        final JavaType type = mapper.getTypeFactory().constructType(answerType);

        new NetworkRequest(request).send(new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                int status = httpResponse.getStatus().getStatusCode();
                String body = httpResponse.getResultAsString();

                // Any status other than 200 becomes an ErrorData whose id is the HTTP status code,
                // e.g. 500, and the body is not read as an envelope.
                if (status != HttpStatus.SC_OK) {
                    DelegateHelper.invoke(onFailure, new ErrorData(status, String.format("%s answered %d", action, status)));
                    return;
                }

                ServerAnswer<T> answer;
                try {
                    answer = mapper.readValue(body, type);
                } catch (IOException e) {
                    Gdx.app.error(LOG_TAG, String.format("Can't parse the answer of %s", action), e);
                    DelegateHelper.invoke(onFailure, new ErrorData(-1, e.getMessage()));
                    return;
                }

                // An envelope with an error object sends the server's own ErrorData to onFailure;
                // otherwise the response payload, which may be null, goes to onSuccess.
                if (answer == null) {
                    DelegateHelper.invoke(onFailure, new ErrorData(-1, String.format("Empty answer of %s", action)));
                } else if (!answer.isSuccessful()) {
                    DelegateHelper.invoke(onFailure, answer.getError());
                } else {
                    DelegateHelper.invoke(onSuccess, answer.getResponse());
                }
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.error(LOG_TAG, String.format("%s failed: %s", action, t.getMessage()));
                // Transport failures and cancellation use id -1, like every failure made up on
                // this side.
                DelegateHelper.invoke(onFailure, new ErrorData(-1, String.format("Server unreachable: %s", t.getMessage())));
            }

            @Override
            public void cancelled() {
                DelegateHelper.invoke(onFailure, new ErrorData(-1, String.format("%s cancelled", action)));
            }
        });
    }
}
