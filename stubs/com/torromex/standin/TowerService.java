// Stand-in for the tower game server (/mtg).
package com.torromex.standin;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.torromex.standin.StandInServer.MAPPER;

/**
 * The tower game's server, under /mtg (the configuration's mtg_url): /tower/get, /tower/save,
 * /tower/top and /tower/entrance of the tower client. Each player's tower is kept as the client
 * sent it, with its finished floors, block count and the date of the next game paid with coins.
 * The top ranks the towers by blocks, then floors, then the earlier save. Plain JSON answers, no
 * envelope.
 */
class TowerService implements StandInServer.Service {

    static class PlayerTower {
        String playerId;
        ObjectNode tower;
        int level;
        long blocks;
        long nextEntranceDate;
        long saved;
    }

    private final Map<String, PlayerTower> towers = new LinkedHashMap<>();
    private long saves;

    @Override
    public Object handle(String path, Request r) throws IOException {
        String playerId = r.get("player_id", "");
        switch (path) {
            case "/tower/get": {
                PlayerTower stored = towers.get(playerId);
                ObjectNode tower = stored == null
                        ? MAPPER.createObjectNode().put("player_id", playerId).set("blocks", MAPPER.createArrayNode())
                        : stored.tower.deepCopy().put("place", placeOf(playerId));
                return MAPPER.createObjectNode().set("tower", tower);
            }
            case "/tower/save": {
                PlayerTower stored = towers.computeIfAbsent(playerId, id -> new PlayerTower());
                stored.playerId = playerId;
                stored.tower = (ObjectNode) MAPPER.readTree(r.get("tower", "{}"));
                stored.tower.put("player_id", playerId);
                stored.level = (int) r.getLong("level", 0);
                stored.blocks = r.getLong("blocks", 0);
                stored.nextEntranceDate = r.getLong("next_entrance_date", 0);
                stored.saved = ++saves;
                return MAPPER.createObjectNode().put("saved", true).put("place", placeOf(playerId));
            }
            case "/tower/top": {
                ObjectNode answer = MAPPER.createObjectNode();
                ArrayNode top = answer.putArray("top");
                List<PlayerTower> ranked = ranked();
                for (int i = 0; i < ranked.size() && i < r.getLong("count", ranked.size()); i++) {
                    PlayerTower tower = ranked.get(i);
                    top.addObject().put("player_id", tower.playerId).put("place", i + 1)
                            .put("level", tower.level).put("blocks", tower.blocks);
                }
                return answer.put("place", placeOf(playerId));
            }
            case "/tower/entrance": {
                PlayerTower stored = towers.get(playerId);
                return MAPPER.createObjectNode().put("next_entrance_date", stored == null ? 0 : stored.nextEntranceDate);
            }
            default:
                return null;
        }
    }

    private List<PlayerTower> ranked() {
        List<PlayerTower> ranked = new ArrayList<>(towers.values());
        ranked.sort(Comparator.comparingLong((PlayerTower t) -> -t.blocks)
                .thenComparingInt(t -> -t.level)
                .thenComparingLong(t -> t.saved));
        return ranked;
    }

    /**
     * @return the place of the player's tower in the top, 0 for a player who has none
     */
    private int placeOf(String playerId) {
        return ranked().indexOf(towers.get(playerId)) + 1;
    }
}
