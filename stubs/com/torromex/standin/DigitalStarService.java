// Stand-in for the digital star cards partner API (/partnerapi).
package com.torromex.standin;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.torromex.standin.StandInServer.MAPPER;

/**
 * Digital star partner API, under /partnerapi (the SDK builds these paths itself; the game's
 * configuration gives it the address in ds_cards_server_url): getToken, setClientInfo, statEvent
 * and getClusterData/clusterId/ID. Every cluster offers the same two currency offers; the cards
 * application's activation of an offer (activateOffer?offerID=..&clientAppID=..) adds a timestamp
 * to that offer for that client, which the game then rewards once; timeToActivate follows from the
 * last one.
 */
class DigitalStarService implements StandInServer.Service {

    /** Offer id, name, frequency type (1 one-time, 8 daily) and bonus amounts. */
    private static final Object[][] OFFERS = {
            {"ds_coins", "Daily coins", 8, "1000"},
            {"ds_crystals", "Welcome crystals", 1, "10"},
    };

    private static final long ACTIVATION_PERIOD = 24 * 3600;

    private final Map<String, String> clientByToken = new HashMap<>();
    private final Map<String, String> clientByAccount = new HashMap<>();
    /** Activation timestamps by client id, then by offer id. */
    private final Map<String, Map<String, List<Long>>> activations = new HashMap<>();
    private final List<String> events = new ArrayList<>();

    @Override
    public Object handle(String path, Request request) {
        if (path.equals("/getToken")) {
            String account = request.get("accountId", "") + "/" + request.get("serviceId", "");
            String client = clientByAccount.computeIfAbsent(account, k -> UUID.randomUUID().toString());
            String token = UUID.randomUUID().toString();
            clientByToken.put(token, client);
            return MAPPER.createObjectNode().put("token", token).put("ttl", 3600).put("clientId", client);
        }
        if (path.equals("/setClientInfo")) {
            return MAPPER.createObjectNode().put("success", clientByToken.containsKey(request.headers.get("token")) ? 1 : 0);
        }
        if (path.equals("/statEvent")) {
            events.add(request.get("event", ""));
            return MAPPER.createObjectNode().put("success", 1);
        }
        if (path.equals("/activateOffer")) {
            String client = request.get("clientAppID");
            String offer = request.get("offerID");
            activations.computeIfAbsent(client, k -> new HashMap<>())
                    .computeIfAbsent(offer, k -> new ArrayList<>())
                    .add(System.currentTimeMillis() / 1000L);
            return MAPPER.createObjectNode().put("success", 1);
        }
        if (path.startsWith("/getClusterData/clusterId/")) {
            String client = clientByToken.get(request.headers.get("token"));
            if (client == null) {
                return MAPPER.createObjectNode().put("success", 0).put("error", "invalid token");
            }
            return clusterData(client);
        }
        return null;
    }

    /**
     * Seconds until the offer may be activated again: 0 when never activated, -1 for a one-time
     * offer once activated, else what is left of the period since the last activation.
     */
    private static long timeToActivate(int type, long lastActivation) {
        if (lastActivation == 0) {
            return 0;
        }
        return type == 1 ? -1 : Math.max(0, lastActivation + ACTIVATION_PERIOD - StandInServer.now());
    }

    private ObjectNode clusterData(String client) {
        Map<String, List<Long>> clientActivations = activations.getOrDefault(client, new LinkedHashMap<>());
        ObjectNode root = MAPPER.createObjectNode();
        ArrayNode offers = root.putArray("offers");
        for (Object[] data : OFFERS) {
            ObjectNode offer = offers.addObject();
            offer.put("offer_id", (String) data[0]);
            offer.put("name", (String) data[1]);
            offer.put("type", (Integer) data[2]);
            offer.putArray("bonus_amount").add((String) data[3]);
            ArrayNode times = offer.putArray("activations");
            long last = 0;
            for (Long time : clientActivations.getOrDefault((String) data[0], new ArrayList<>())) {
                times.add(time);
                last = Math.max(last, time);
            }
            offer.put("start_time", 0);
            offer.put("end_time", 30L * 24 * 3600);
            offer.put("timeToActivate", timeToActivate((Integer) data[2], last));
            offer.put("activation_period", ACTIVATION_PERIOD);
        }
        return root;
    }
}
