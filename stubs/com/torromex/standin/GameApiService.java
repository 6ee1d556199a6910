// Stand-in for the game's own API server (/api).
package com.torromex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.torromex.standin.StandInServer.MAPPER;

/**
 * The game API, under /api (the configuration's api_url): time, start-game and the player calls
 * (player/create, update, get, get-by-ids, get-by-league, get-by-social). Answers use the game's
 * envelope: {"response": ...} or {"error": {"id", "message"}}. The time is signed as the game
 * checks it, md5(API key + time + key); the API key is the one the game's own code holds, given
 * to the stand-in by the system property standin.apiKey (default: the value in the game's code).
 */
class GameApiService implements StandInServer.Service {

    private static final String API_KEY = System.getProperty("standin.apiKey", "GAME_API_KEY_PLACEHOLDER");

    static class Player {
        String id;
        String deviceId;
        String privk;
        String nickname;
        double score;
        long timeAdd;
        JsonNode data = MAPPER.createObjectNode();
    }

    private final Map<String, Player> players = new LinkedHashMap<>();
    private long nextPlayerId = 1000;

    @Override
    public Object handle(String path, Request r) throws java.io.IOException {
        switch (path) {
            case "/time":
                return answer(signedTime(r.get("key", "")));
            case "/start-game": {
                ObjectNode response = MAPPER.createObjectNode();
                response.set("anticheat-time", signedTime(r.get("key", "")));
                Player player = players.get(r.get("player_id", ""));
                if (player == null && !r.get("player_id", "").isEmpty()) {
                    // A saved player of an earlier run of this stand-in (it keeps nothing on disk)
                    player = new Player();
                    player.id = r.get("player_id");
                    player.timeAdd = StandInServer.now();
                    players.put(player.id, player);
                    try {
                        nextPlayerId = Math.max(nextPlayerId, Math.abs(Long.parseLong(player.id)) + 1);
                    } catch (NumberFormatException ignored) {
                    }
                }
                if (player != null) {
                    response.set("player-get", playerJson(player));
                }
                return answer(response);
            }
            case "/player/create": {
                Player player = new Player();
                player.id = Long.toString(nextPlayerId++);
                player.deviceId = r.get("device_id");
                player.privk = UUID.randomUUID().toString().replace("-", "");
                player.timeAdd = StandInServer.now();
                players.put(player.id, player);
                return answer(MAPPER.createObjectNode().put("player_id", player.id).put("privk", player.privk));
            }
            case "/player/update": {
                Player player = players.get(r.get("player_id", ""));
                if (player == null) {
                    return error(404, "Unknown player");
                }
                player.nickname = r.get("nickname", player.nickname);
                player.score = r.getDecimal("score").doubleValue();
                player.data = MAPPER.readTree(r.get("data", "{}"));
                return answer(MAPPER.createObjectNode());
            }
            case "/player/get": {
                Player player = players.get(r.get("id", ""));
                return player == null ? error(404, "Unknown player") : answer(playerJson(player));
            }
            case "/player/get-by-ids": {
                Set<String> ids = split(r.get("ids", ""));
                ArrayNode list = MAPPER.createArrayNode();
                players.values().stream().filter(p -> ids.contains(p.id)).forEach(p -> list.add(playerJson(p)));
                return answer(list);
            }
            case "/player/get-by-league": {
                int league = (int) r.getLong("league", 0);
                ArrayNode list = MAPPER.createArrayNode();
                players.values().stream().filter(p -> p.data.path("league").asInt(0) == league)
                        .forEach(p -> list.add(playerJson(p)));
                return answer(list);
            }
            case "/player/get-by-social": {
                Set<String> ids = split(r.get("ids", ""));
                String network = r.get("network", "");
                ArrayNode list = MAPPER.createArrayNode();
                players.values().stream()
                        .filter(p -> network.equals(p.data.path("cur_network").asText())
                                && ids.contains(p.data.path("cur_soc_id").asText()))
                        .forEach(p -> list.add(playerJson(p)));
                return answer(list);
            }
            default:
                return null;
        }
    }

    private static Set<String> split(String ids) {
        return new HashSet<>(Arrays.asList(ids.split(",")));
    }

    private static ObjectNode signedTime(String key) {
        String time = Long.toString(StandInServer.now());
        return MAPPER.createObjectNode().put("time", time).put("out_key", md5(API_KEY + time + key));
    }

    private static ObjectNode playerJson(Player player) {
        ObjectNode node = MAPPER.createObjectNode();
        node.put("player_id", player.id);
        node.put("nickname", player.nickname == null ? "Player " + player.id : player.nickname);
        node.put("score", player.score);
        node.put("league", player.data.path("league").asInt(0));
        node.put("time_add", player.timeAdd);
        node.set("data", player.data);
        return node;
    }

    private static ObjectNode answer(JsonNode response) {
        ObjectNode node = MAPPER.createObjectNode();
        node.set("response", response);
        return node;
    }

    private static ObjectNode error(int id, String message) {
        ObjectNode node = MAPPER.createObjectNode();
        node.putObject("error").put("id", id).put("message", message);
        return node;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
