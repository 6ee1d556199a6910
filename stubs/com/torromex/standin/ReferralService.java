// Stand-in for the referrals server (/referrals, /r).
package com.torromex.standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.torromex.standin.StandInServer.MAPPER;
import static com.torromex.standin.StandInServer.envelope;

/**
 * Referrals, under /referrals: the game's referral client (add-reward, take-reward,
 * ios-device-reset) and the sqba referral library (player/get-link, player/check-installation,
 * player/take-reward). Each referrer gets a code; its link is /r/CODE on this server. Opening the
 * link remembers the caller's address, and the next new player checking its installation from
 * that address counts as invited. Every invited install becomes a reward with its own id.
 */
class ReferralService implements StandInServer.Service {

    private final String baseUrl;

    private final Map<String, String> codeByPlayer = new HashMap<>();
    private final Map<String, String> playerByCode = new HashMap<>();
    /** Referrer by the address that opened its link, until a new player installs from there. */
    private final Map<String, String> pendingByAddress = new HashMap<>();
    /** Referrer of each invited player (installer id or device). */
    private final Map<String, String> referrerByInstaller = new HashMap<>();
    private final Set<String> checkedPlayers = new HashSet<>();
    /** Reward ids of each referrer, one for each invited install. */
    private final Map<String, List<Integer>> rewardsByReferrer = new HashMap<>();
    private int lastRewardId;

    ReferralService(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public Object handle(String path, Request request) {
        switch (path) {
            case "/add-reward":
                return envelope("add-reward", success(addReward(request)));
            case "/take-reward":
                return envelope("take-reward", rewards(request.get("ref_id"), (int) request.getLong("last_reward_id", -1)));
            case "/ios-device-reset":
                return envelope("ios-device-reset", success(referrerByInstaller.remove("device:" + request.get("device_token")) != null));
            case "/player/get-link":
                return envelope("get-link", MAPPER.createObjectNode().put("link", linkOf(playerId(request))));
            case "/player/check-installation":
                return envelope("check-installation",
                        MAPPER.createObjectNode().put("install_by_ref", checkInstallation(playerId(request), request.remoteAddress) ? 1 : 0));
            case "/player/take-reward":
                return envelope("take-reward", rewards(playerId(request), (int) request.getLong("last_reward_id", -1)));
            default:
                return null;
        }
    }

    /**
     * /r/CODE: the referral link itself.
     */
    StandInServer.Service linkService() {
        return (path, request) -> {
            String referrer = playerByCode.get(path.startsWith("/") ? path.substring(1) : path);
            if (referrer == null) {
                return null;
            }
            pendingByAddress.put(request.remoteAddress, referrer);
            return "Invited by " + referrer;
        };
    }

    private static String playerId(Request request) {
        String id = request.get("player_id");
        return id == null ? null : Long.toString(Math.abs(Long.parseLong(id.trim())));
    }

    private String linkOf(String playerId) {
        String code = codeByPlayer.get(playerId);
        if (code == null) {
            code = Long.toString(Math.abs((playerId + ":" + codeByPlayer.size()).hashCode()), 36);
            codeByPlayer.put(playerId, code);
            playerByCode.put(code, playerId);
        }
        return baseUrl + "/r/" + code;
    }

    private boolean checkInstallation(String playerId, String address) {
        if (checkedPlayers.add(playerId)) {
            String referrer = pendingByAddress.remove(address);
            if (referrer != null && !referrer.equals(playerId)) {
                invite(referrer, playerId);
            }
        }
        return referrerByInstaller.containsKey(playerId);
    }

    private boolean addReward(Request request) {
        String referrer = request.get("ref_id");
        String installer = request.get("installer_id");
        String device = request.get("device_id") != null ? request.get("device_id") : request.get("device_token");
        if (referrer == null || installer == null || referrer.equals(installer)
                || referrerByInstaller.containsKey(installer)
                || (device != null && referrerByInstaller.containsKey("device:" + device))) {
            return false;
        }
        if (device != null) {
            referrerByInstaller.put("device:" + device, referrer);
        }
        invite(referrer, installer);
        return true;
    }

    private void invite(String referrer, String installer) {
        referrerByInstaller.put(installer, referrer);
        rewardsByReferrer.computeIfAbsent(referrer, k -> new ArrayList<>()).add(++lastRewardId);
    }

    /**
     * The rewards newer than lastRewardId: their count and the newest id (the given id when there
     * is none).
     */
    private ObjectNode rewards(String referrer, int lastRewardId) {
        int count = 0;
        int last = lastRewardId;
        for (int id : rewardsByReferrer.getOrDefault(referrer, new ArrayList<>())) {
            if (id > lastRewardId) {
                count++;
                last = Math.max(last, id);
            }
        }
        return MAPPER.createObjectNode()
                .put("rewards_count", count)
                .put("reward_count", count)
                .put("last_reward_id", last);
    }

    private static ObjectNode success(boolean successful) {
        return MAPPER.createObjectNode().put("successful", successful);
    }
}
