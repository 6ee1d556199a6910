// Stand-in for the game's other-games list server (/apps).
package com.torromex.standin;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import static com.torromex.standin.StandInServer.MAPPER;

/**
 * The other-games list, at /apps (the configuration's more_apps_url_and / more_apps_url_ios):
 * title, store address and URL scheme of each game. The stand-in lists one neutral example entry.
 */
class AppsService implements StandInServer.Service {

    private final String baseUrl;

    AppsService(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public Object handle(String path, Request request) {
        if (path.equals("/example")) {
            return "Example game";
        }
        if (!path.isEmpty() && !path.equals("/")) {
            return null;
        }
        ObjectNode root = MAPPER.createObjectNode();
        ArrayNode games = root.putArray("games");
        games.addObject()
                .put("title", "Example game")
                .put("store_url", baseUrl + "/apps/example")
                .put("scheme", "examplegame://");
        return root;
    }
}
