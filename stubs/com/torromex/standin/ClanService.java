// Stand-in for the clans server (/clans).
package com.torromex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.torromex.standin.StandInServer.MAPPER;
import static com.torromex.standin.StandInServer.envelope;
import static com.torromex.standin.StandInServer.error;
import static com.torromex.standin.StandInServer.now;

/**
 * Clans, under /clans: the clan calls (/clan/...) and the member calls (/clan-user/...) of the
 * clan client. Clans, members, their feed and resource requests live in memory; scores are those
 * the members report. Answers use the server envelope (error_code, response).
 *
 * Battles: before each call, the clans with members that are free (never in a battle, or their
 * last battle ended a rest ago, a third of its length) are paired two by two in the order they were
 * made. A battle lasts three days, or the seconds of the system property standin.battleSeconds;
 * its members are those of both clans at its start, and a clan's battle score is what its battle
 * members' reported scores rose while the battle ran.
 */
class ClanService implements StandInServer.Service {

    private static final int MAX_USERS = 50;
    private static final long REQUEST_LIFETIME = 8 * 3600;
    private static final int SEARCH_PAGE_SIZE = 20;
    private static final int BATTLE_VERSUS = 1;

    // Member roles (access levels) and member states as the client reads them.
    private static final int ROLE_NONE = -1, ROLE_PENDING = 0, ROLE_MEMBER = 1, ROLE_MODERATOR = 2, ROLE_ADMIN = 3;
    private static final int STATE_MEMBER = 0, STATE_KICKED = 1, STATE_LEFT = 2, STATE_NEW = 3, STATE_DISBAND = 4;

    // Feed entry types.
    private static final int FEED_KICKED = 302, FEED_INCOMING = 303, FEED_NEW_MEMBER = 304, FEED_REQUEST = 305,
            FEED_MINING = 306, FEED_PROMOTE = 309, FEED_DEMOTE = 310, FEED_MESSAGE = 311, FEED_LEFT = 312,
            FEED_ACCEPTED = 313;

    static class Player {
        long id;
        long clanId;
        int role = ROLE_NONE;
        int state = STATE_NEW;
        long kickedBy;
        String clanTitle;
        BigDecimal score = BigDecimal.ZERO;
        BigDecimal towerScore = BigDecimal.ZERO;
        int towerLevel;
        BigDecimal joinScore = BigDecimal.ZERO;
        long joinDate;
        long lastOnline;
        BigDecimal donationsGiven = BigDecimal.ZERO;
        BigDecimal donationsRequested = BigDecimal.ZERO;
        long lastReadEntry;
        long battleId;
        BigDecimal battleStartScore = BigDecimal.ZERO;
        BigDecimal battleScore = BigDecimal.ZERO;
    }

    static class Clan {
        long id;
        String title;
        String description;
        String country;
        BigDecimal joinRequirement = BigDecimal.ZERO;
        boolean isPublic;
        String icon;
        JsonNode androidIcon;
        long created;
        BigDecimal rating = BigDecimal.ZERO;
        final List<ObjectNode> feed = new ArrayList<>();
    }

    static class Battle {
        long id;
        long clanOne;
        long clanTwo;
        long start;
        long end;
        BigDecimal scoreOne = BigDecimal.ZERO;
        BigDecimal scoreTwo = BigDecimal.ZERO;
    }

    static class Donation {
        long id;
        long playerId;
        long ownerId;
        BigDecimal value;
        int resourceId;
        long requestId;
    }

    static class ResourceRequest {
        long id;
        long requesterId;
        long clanId;
        int resourceId;
        BigDecimal value;
        BigDecimal currentValue = BigDecimal.ZERO;
        long created;
        final List<Donation> donations = new ArrayList<>();
        ObjectNode feedInfo;
    }

    private final Map<Long, Player> players = new HashMap<>();
    private final Map<Long, Clan> clans = new LinkedHashMap<>();
    private final Map<Long, ResourceRequest> requests = new LinkedHashMap<>();
    private final Map<Long, Donation> donations = new LinkedHashMap<>();
    private final Map<Long, Battle> battles = new HashMap<>();
    private final Map<Long, Battle> lastBattles = new HashMap<>();
    private final long battleLength = Long.getLong("standin.battleSeconds", 3 * 24 * 3600);
    private long nextClanId = 1, nextEntryId = 1, nextRequestId = 1, nextDonationId = 1, nextBattleId = 1;

    @Override
    public Object handle(String path, Request r) {
        String action = path.substring(path.lastIndexOf('/') + 1);
        startBattles();
        switch (path) {
            case "/clan/create": return createClan(action, r);
            case "/clan/update": return updateClan(action, r);
            case "/clan/view": {
                Clan clan = clans.get(r.getLong("id", 0));
                return clan == null ? error(action, 404, "Clan not found")
                        : envelope(action, MAPPER.createObjectNode().set("clan", clanJson(clan, true)));
            }
            case "/clan/search": return envelope(action, MAPPER.createObjectNode().set("clans", search(r)));
            case "/clan/delete": return deleteClan(action, r);
            case "/clan/search-recommend": return envelope(action, MAPPER.createObjectNode().set("clans", recommended(r)));
            case "/clan/top": {
                ObjectNode top = topByScore(null, r.getLong("user_clan_id", 0));
                ArrayNode countryTop = top.putArray("country_top");
                Map<String, BigDecimal> byCountry = new LinkedHashMap<>();
                for (Clan clan : clans.values()) {
                    byCountry.merge(clan.country == null ? "" : clan.country, score(clan), BigDecimal::add);
                }
                byCountry.entrySet().stream().sorted(Map.Entry.<String, BigDecimal>comparingByValue().reversed())
                        .forEach(e -> countryTop.addObject().put("country", e.getKey()).put("total", e.getValue()));
                ObjectNode topThree = MAPPER.createObjectNode();
                List<Clan> sorted = sortedByScore(null);
                for (int i = 0; i < 3 && i < sorted.size(); i++) {
                    topThree.set(Integer.toString(i), clanJson(sorted.get(i), false));
                }
                topThree.put("date_reward", now());
                top.putObject("top").putArray("clans").add(topThree);
                return envelope(action, top);
            }
            case "/clan/newbies-top": {
                long weekAgo = now() - 7 * 24 * 3600;
                return envelope(action, topByScore(c -> c.created >= weekAgo, r.getLong("user_clan_id", 0)));
            }
            case "/clan/local-top": {
                String country = r.get("country", "");
                return envelope(action, topByScore(c -> country.equalsIgnoreCase(c.country), r.getLong("user_clan_id", 0)));
            }
            case "/clan/tower-top": {
                ArrayNode list = MAPPER.createArrayNode();
                clans.values().stream().sorted(Comparator.comparing(this::towerHeight).reversed())
                        .forEach(c -> list.add(clanJson(c, false)));
                return envelope(action, MAPPER.createObjectNode().set("clans", list));
            }
            case "/clan/get-timeline": return timeline(action, r);
            case "/clan/timeline-info": {
                Player player = player(r.getLong("player_id", 0));
                return envelope(action, feedInfo(MAPPER.createObjectNode(), player));
            }
            case "/clan/mining-info": {
                Clan clan = clans.get(r.getLong("clan_id", 0));
                ObjectNode info = MAPPER.createObjectNode();
                if (clan != null) {
                    info.putObject("mining_info").put("abs_rating", clan.rating).putObject("stars");
                }
                return envelope(action, info);
            }
            case "/clan/mine": {
                Clan clan = clans.get(r.getLong("clan_id", 0));
                Player player = player(r.getLong("player_id", 0));
                boolean mined = clan != null && player.clanId == clan.id && player.role >= ROLE_MEMBER;
                if (mined) {
                    clan.rating = clan.rating.add(r.getDecimal("money"));
                    addFeed(clan, player, FEED_MINING).put("money", r.getDecimal("money"));
                }
                return envelope(action, MAPPER.createObjectNode().put("mining_success", mined));
            }
            case "/clan/incoming-players": {
                ObjectNode incoming = MAPPER.createObjectNode();
                for (Player p : members(r.getLong("clan_id", 0), true)) {
                    if (p.role == ROLE_PENDING) {
                        incoming.set(Long.toString(p.id), clanUserJson(p));
                    }
                }
                return envelope(action, MAPPER.createObjectNode().set("incoming", incoming));
            }
            case "/clan-user/view": return envelope(action, serverUser(player(r.getLong("player_id", 0))));
            case "/clan-user/join-clan": return joinClan(action, r);
            case "/clan-user/leave-clan": {
                Player player = player(r.getLong("player_id", 0));
                Clan clan = clans.get(player.clanId);
                boolean left = clan != null && clan.id == r.getLong("clan_id", 0);
                if (left) {
                    addFeed(clan, player, FEED_LEFT);
                    leave(player, STATE_LEFT);
                }
                return envelope(action, success(left));
            }
            case "/clan-user/kick-user":
                return changeMember(action, r, (admin, target, clan) -> {
                    addFeed(clan, target, FEED_KICKED).put("admin_id", admin.id);
                    leave(target, STATE_KICKED);
                    target.kickedBy = admin.id;
                });
            case "/clan-user/promote-user":
                return changeMember(action, r, (admin, target, clan) -> {
                    if (target.role == ROLE_PENDING) {
                        target.role = ROLE_MEMBER;
                        target.joinDate = now();
                        addFeed(clan, target, FEED_ACCEPTED).put("admin_id", admin.id);
                    } else if (target.role < ROLE_MODERATOR) {
                        target.role++;
                        addFeed(clan, target, FEED_PROMOTE).put("admin_id", admin.id);
                    }
                });
            case "/clan-user/demote-user":
                return changeMember(action, r, (admin, target, clan) -> {
                    if (target.role > ROLE_MEMBER && target.role < ROLE_ADMIN) {
                        target.role--;
                        addFeed(clan, target, FEED_DEMOTE).put("admin_id", admin.id);
                    }
                });
            case "/clan-user/request-resource": return requestResource(action, r);
            case "/clan-user/give-resource": return giveResource(action, r);
            case "/clan-user/grab-resources": {
                int grabbed = 0;
                for (String id : r.getAll("donations[]")) {
                    grabbed += grab(r.getLong("player_id", 0), Long.parseLong(id)) ? 1 : 0;
                }
                return envelope(action, MAPPER.createObjectNode().put("grabbed", grabbed));
            }
            case "/clan-user/grab-resource":
                return envelope(action, MAPPER.createObjectNode()
                        .put("grabbed", grab(r.getLong("player_id", 0), r.getLong("donation_id", 0)) ? 1 : 0));
            case "/clan-user/check-resource": {
                Player player = player(r.getLong("player_id", 0));
                ObjectNode list = MAPPER.createObjectNode();
                for (ResourceRequest request : requests.values()) {
                    if (request.clanId == player.clanId && player.clanId != 0 && now() - request.created < REQUEST_LIFETIME) {
                        list.set(Long.toString(request.id), requestJson(request));
                    }
                }
                return envelope(action, MAPPER.createObjectNode().set("requests", list));
            }
            case "/clan-user/main-info": return envelope(action, mainInfo(player(r.getLong("player_id", 0))));
            case "/clan-user/send-message": {
                Player player = player(r.getLong("player_id", 0));
                Clan clan = clans.get(player.clanId);
                boolean sent = clan != null && player.role >= ROLE_MEMBER;
                if (sent) {
                    ObjectNode info = addFeed(clan, player, FEED_MESSAGE);
                    info.put("message", r.get("message", ""));
                }
                return envelope(action, MAPPER.createObjectNode().put("sent_successful", sent ? 1 : 0));
            }
            case "/clan-user/ping": {
                Player receiver = player(r.getLong("receiver_id", 0));
                return envelope(action, MAPPER.createObjectNode().put("ping_sent", receiver.clanId == r.getLong("clan_id", 0) ? 1 : 0));
            }
            case "/clan-user/update-score": return updateScore(action, r);
            case "/clan-user/battle-info": {
                Battle battle = battles.get(r.getLong("battle_id", 0));
                if (battle == null) {
                    return error(action, 404, "No clan battle " + r.get("battle_id"));
                }
                return envelope(action, MAPPER.createObjectNode().put("id", battle.id)
                        .put("clan_1", battle.clanOne).put("clan_1_score", battle.scoreOne)
                        .put("clan_2", battle.clanTwo).put("clan_2_score", battle.scoreTwo)
                        .put("type", BATTLE_VERSUS).put("start_date", battle.start).put("end_date", battle.end));
            }
            default: return null;
        }
    }

    private interface MemberChange {
        void apply(Player admin, Player target, Clan clan);
    }

    private Player player(long id) {
        Player player = players.get(id);
        if (player == null) {
            player = new Player();
            player.id = id;
            players.put(id, player);
        }
        player.lastOnline = now();
        return player;
    }

    private List<Player> members(long clanId, boolean withPending) {
        return players.values().stream()
                .filter(p -> clanId != 0 && p.clanId == clanId && (withPending ? p.role >= ROLE_PENDING : p.role >= ROLE_MEMBER))
                .collect(Collectors.toList());
    }

    private BigDecimal score(Clan clan) {
        return members(clan.id, false).stream().map(p -> p.score).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private BigDecimal towerHeight(Clan clan) {
        return members(clan.id, false).stream().map(p -> p.towerScore).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private int towerLevel(Clan clan) {
        return members(clan.id, false).stream().mapToInt(p -> p.towerLevel).max().orElse(0);
    }

    private List<Clan> sortedByScore(java.util.function.Predicate<Clan> filter) {
        return clans.values().stream().filter(c -> filter == null || filter.test(c))
                .sorted(Comparator.comparing(this::score).reversed()).collect(Collectors.toList());
    }

    private ObjectNode topByScore(java.util.function.Predicate<Clan> filter, long userClanId) {
        ObjectNode top = MAPPER.createObjectNode();
        ObjectNode list = top.putObject("clans");
        List<Clan> sorted = sortedByScore(filter);
        for (int i = 0; i < sorted.size(); i++) {
            list.set(Long.toString(i + 1), clanJson(sorted.get(i), false));
        }
        Clan userClan = clans.get(userClanId);
        if (userClan != null) {
            top.set("user_clan", clanJson(userClan, false));
        }
        return top;
    }

    private ObjectNode clanJson(Clan clan, boolean withMembers) {
        ObjectNode node = MAPPER.createObjectNode();
        List<Player> members = members(clan.id, false);
        List<Clan> world = sortedByScore(null);
        List<Clan> local = sortedByScore(c -> c.country != null && c.country.equalsIgnoreCase(clan.country));
        node.put("id", clan.id);
        node.put("title", clan.title);
        node.put("description", clan.description);
        node.put("amount_users", members.size());
        node.put("max_users", MAX_USERS);
        node.put("score", score(clan));
        node.put("place", world.indexOf(clan) + 1);
        node.put("local_place", local.indexOf(clan) + 1);
        node.put("rating", clan.rating.longValue());
        if (clan.androidIcon != null) {
            node.set("android_icon", clan.androidIcon);
        }
        node.put("icon", clan.icon);
        node.put("join_requirement", clan.joinRequirement);
        node.put("is_public", clan.isPublic);
        node.put("country", clan.country);
        node.put("donation_rate", 0f);
        node.put("created", clan.created);
        node.put("tower_height", towerHeight(clan));
        node.put("tower_level", towerLevel(clan));
        if (withMembers) {
            ArrayNode list = node.putArray("clan_members");
            members(clan.id, true).forEach(p -> list.add(clanUserJson(p)));
        }
        return node;
    }

    private ObjectNode clanUserJson(Player p) {
        ObjectNode node = MAPPER.createObjectNode();
        node.put("player_id", p.id);
        node.put("clan_id", p.clanId);
        node.put("role", p.role);
        node.put("score", p.score);
        node.put("tower_score", p.towerScore);
        node.put("join_score", p.joinScore);
        // What he dug after the battle's end is not his battle's: his start moves up by it.
        node.put("battle_start_score", p.battleStartScore.add(p.score.subtract(p.battleScore)));
        node.put("date_clan_join", p.joinDate);
        node.put("donations_given", p.donationsGiven);
        node.put("donations_requested", p.donationsRequested);
        node.put("battle_id", p.battleId);
        node.put("last_online_date", p.lastOnline);
        return node;
    }

    private ObjectNode serverUser(Player p) {
        ObjectNode node = MAPPER.createObjectNode();
        node.put("state", p.state);
        node.set("clan_user", clanUserJson(p));
        node.put("kicked_by", p.kickedBy);
        node.put("clan_title", p.clanTitle);
        return node;
    }

    private ObjectNode addFeed(Clan clan, Player player, int type) {
        ObjectNode entry = MAPPER.createObjectNode();
        entry.put("id", nextEntryId++);
        entry.put("player_id", player.id);
        entry.put("access_level", player.role);
        entry.put("type", type);
        entry.put("date", now());
        clan.feed.add(entry);
        return entry.putObject("info");
    }

    private ObjectNode feedInfo(ObjectNode node, Player player) {
        Clan clan = clans.get(player.clanId);
        long last = clan == null || clan.feed.isEmpty() ? 0 : clan.feed.get(clan.feed.size() - 1).get("id").asLong();
        long unread = clan == null ? 0 : clan.feed.stream().filter(e -> e.get("id").asLong() > player.lastReadEntry).count();
        return node.put("unread", unread).put("last_entry", last);
    }

    private ObjectNode mainInfo(Player player) {
        ObjectNode node = feedInfo(MAPPER.createObjectNode(), player);
        node.put("amount_donations", donations.values().stream().filter(d -> d.ownerId == player.id).count());
        ArrayNode given = node.putArray("given_resources");
        requests.values().stream()
                .filter(q -> q.donations.stream().anyMatch(d -> d.playerId == player.id))
                .forEach(q -> given.add(q.id));
        node.put("incoming_users", player.role >= ROLE_MODERATOR
                ? members(player.clanId, true).stream().filter(p -> p.role == ROLE_PENDING).count() : 0);
        node.putObject("top").put("place_reward", 0).put("date_reward", 0);
        return node;
    }

    private Object createClan(String action, Request r) {
        Player player = player(r.getLong("clan[player_id]", 0));
        if (player.clanId != 0 && player.role >= ROLE_MEMBER) {
            return error(action, 1, "Player is already in a clan");
        }
        Clan clan = new Clan();
        clan.id = nextClanId++;
        clan.created = now();
        fillClan(clan, r);
        clans.put(clan.id, clan);
        join(player, clan, ROLE_ADMIN);
        return envelope(action, clanJson(clan, true));
    }

    private void fillClan(Clan clan, Request r) {
        clan.title = r.get("clan[title]", clan.title);
        clan.description = r.get("clan[description]", clan.description);
        clan.country = r.get("clan[country]", clan.country);
        clan.joinRequirement = r.getDecimal("clan[join_requirement]");
        clan.isPublic = r.getLong("clan[is_public]", 1) > 0;
        clan.icon = r.get("clan[icon]", clan.icon);
        String androidIcon = r.get("clan[android_icon]");
        if (androidIcon != null && !androidIcon.isEmpty()) {
            try {
                clan.androidIcon = MAPPER.readTree(androidIcon);
            } catch (Exception e) {
                clan.androidIcon = null;
            }
        }
    }

    private Object updateClan(String action, Request r) {
        Clan clan = clans.get(r.getLong("clan[id]", 0));
        Player admin = player(r.getLong("admin_id", 0));
        boolean allowed = clan != null && admin.clanId == clan.id && admin.role == ROLE_ADMIN;
        if (allowed) {
            fillClan(clan, r);
            members(clan.id, true).forEach(p -> p.clanTitle = clan.title);
        }
        ObjectNode answer = MAPPER.createObjectNode().put("successful", allowed);
        if (clan != null) {
            answer.set("updated_clan", clanJson(clan, true));
        }
        return envelope(action, answer);
    }

    private Object deleteClan(String action, Request r) {
        Clan clan = clans.get(r.getLong("clan_id", 0));
        Player admin = player(r.getLong("admin_id", 0));
        boolean deleted = clan != null && admin.clanId == clan.id && admin.role == ROLE_ADMIN;
        if (deleted) {
            for (Player member : members(clan.id, true)) {
                leave(member, STATE_DISBAND);
            }
            clans.remove(clan.id);
        }
        return envelope(action, success(deleted));
    }

    /** The name always filters; "public" keeps the open clans the player may join; "page" counts from 1. */
    private ArrayNode search(Request r) {
        boolean onlyOpen = r.getLong("public", 0) > 0;
        String query = r.get("search", "").toLowerCase();
        long page = Math.max(1, r.getLong("page", 1));
        BigDecimal score = r.getDecimal("score");
        ArrayNode list = MAPPER.createArrayNode();
        clans.values().stream()
                .filter(c -> c.title != null && c.title.toLowerCase().contains(query))
                .filter(c -> !onlyOpen || c.isPublic && c.joinRequirement.compareTo(score) <= 0)
                .skip((page - 1) * SEARCH_PAGE_SIZE)
                .limit(SEARCH_PAGE_SIZE)
                .forEach(c -> list.add(clanJson(c, false)));
        return list;
    }

    private ArrayNode recommended(Request r) {
        BigDecimal score = r.getDecimal("score");
        String country = r.get("country", "");
        ArrayNode list = MAPPER.createArrayNode();
        clans.values().stream()
                .filter(c -> c.isPublic && c.joinRequirement.compareTo(score) <= 0 && members(c.id, false).size() < MAX_USERS)
                .sorted(Comparator.comparing((Clan c) -> !country.equalsIgnoreCase(c.country)))
                .forEach(c -> list.add(clanJson(c, false)));
        return list;
    }

    private Object timeline(String action, Request r) {
        Player player = player(r.getLong("player_id", 0));
        Clan clan = clans.get(r.getLong("clan_id", 0));
        ArrayNode list = MAPPER.createArrayNode();
        if (clan != null && clan.id == player.clanId) {
            for (int i = clan.feed.size() - 1; i >= 0; i--) {
                list.add(clan.feed.get(i));
            }
            if (!clan.feed.isEmpty()) {
                player.lastReadEntry = clan.feed.get(clan.feed.size() - 1).get("id").asLong();
            }
        }
        return envelope(action, MAPPER.createObjectNode().set("timeline", list));
    }

    private Object joinClan(String action, Request r) {
        Player player = player(r.getLong("player_id", 0));
        Clan clan = clans.get(r.getLong("clan_id", 0));
        player.score = r.getDecimal("score");
        if (clan == null || (player.clanId != 0 && player.role >= ROLE_MEMBER)
                || members(clan.id, false).size() >= MAX_USERS || clan.joinRequirement.compareTo(player.score) > 0) {
            return envelope(action, success(false));
        }
        join(player, clan, clan.isPublic ? ROLE_MEMBER : ROLE_PENDING);
        addFeed(clan, player, clan.isPublic ? FEED_NEW_MEMBER : FEED_INCOMING).put("score", player.score);
        return envelope(action, success(true));
    }

    private void join(Player player, Clan clan, int role) {
        player.clanId = clan.id;
        player.role = role;
        player.state = STATE_MEMBER;
        player.clanTitle = clan.title;
        player.joinScore = player.score;
        player.joinDate = now();
        player.kickedBy = 0;
        player.battleId = 0;
        player.lastReadEntry = clan.feed.isEmpty() ? 0 : clan.feed.get(clan.feed.size() - 1).get("id").asLong();
    }

    private void leave(Player player, int state) {
        player.clanId = 0;
        player.role = ROLE_NONE;
        player.state = state;
    }

    private Object changeMember(String action, Request r, MemberChange change) {
        Player admin = player(r.getLong("admin_id", 0));
        Player target = player(r.getLong("player_id", 0));
        Clan clan = clans.get(r.getLong("clan_id", 0));
        boolean allowed = clan != null && admin.clanId == clan.id && target.clanId == clan.id
                && admin.role >= ROLE_MODERATOR && admin.role > target.role;
        if (allowed) {
            change.apply(admin, target, clan);
        }
        return envelope(action, success(allowed));
    }

    private Object requestResource(String action, Request r) {
        Player player = player(r.getLong("player_id", 0));
        Clan clan = clans.get(player.clanId);
        if (clan == null || player.role < ROLE_MEMBER) {
            return envelope(action, MAPPER.createObjectNode().put("requested", 0));
        }
        ResourceRequest request = new ResourceRequest();
        request.id = nextRequestId++;
        request.requesterId = player.id;
        request.clanId = clan.id;
        request.resourceId = (int) r.getLong("resource_id", 0);
        request.value = r.getDecimal("value");
        request.created = now();
        requests.put(request.id, request);
        player.donationsRequested = player.donationsRequested.add(request.value);
        request.feedInfo = addFeed(clan, player, FEED_REQUEST)
                .put("resource_id", request.resourceId)
                .put("request_id", request.id)
                .put("value", request.value)
                .put("cur_value", BigDecimal.ZERO);
        return envelope(action, MAPPER.createObjectNode().put("requested", 1));
    }

    private Object giveResource(String action, Request r) {
        Player giver = player(r.getLong("player_id", 0));
        ResourceRequest request = requests.get(r.getLong("request_id", 0));
        ObjectNode answer = MAPPER.createObjectNode();
        BigDecimal value = r.getDecimal("value");
        boolean given = request != null && request.clanId == giver.clanId && request.requesterId != giver.id
                && request.currentValue.compareTo(request.value) < 0 && now() - request.created < REQUEST_LIFETIME;
        if (given) {
            value = value.min(request.value.subtract(request.currentValue));
            Donation donation = new Donation();
            donation.id = nextDonationId++;
            donation.playerId = giver.id;
            donation.ownerId = request.requesterId;
            donation.value = value;
            donation.resourceId = request.resourceId;
            donation.requestId = request.id;
            request.donations.add(donation);
            request.currentValue = request.currentValue.add(value);
            request.feedInfo.put("cur_value", request.currentValue);
            donations.put(donation.id, donation);
            giver.donationsGiven = giver.donationsGiven.add(value);
        }
        answer.put("resource_given", given);
        answer.put("resource_collected", request == null ? BigDecimal.ZERO : request.currentValue);
        answer.put("part", request == null ? 0 : request.donations.size());
        return envelope(action, answer);
    }

    private boolean grab(long playerId, long donationId) {
        Donation donation = donations.get(donationId);
        if (donation == null || donation.ownerId != playerId) {
            return false;
        }
        donations.remove(donationId);
        return true;
    }

    private ObjectNode requestJson(ResourceRequest request) {
        ObjectNode node = MAPPER.createObjectNode();
        node.put("request_id", request.id);
        node.put("requester_id", request.requesterId);
        node.put("clan_id", request.clanId);
        node.put("value", request.value);
        node.put("cur_value", request.currentValue);
        node.put("resource_id", request.resourceId);
        node.put("expires_in", Math.max(0, REQUEST_LIFETIME - (now() - request.created)));
        ArrayNode list = node.putArray("donations");
        for (Donation d : request.donations) {
            list.addObject().put("donation_id", d.id).put("player_id", d.playerId).put("value", d.value)
                    .put("resource_id", d.resourceId).put("grab_time", donations.containsKey(d.id) ? 0 : now());
        }
        return node;
    }

    private Object updateScore(String action, Request r) {
        Player player = player(r.getLong("player_id", 0));
        player.score = r.getDecimal("score");
        player.towerScore = r.getDecimal("tower_score");
        player.towerLevel = (int) r.getLong("tower_level", 0);
        Battle battle = battles.get(player.battleId);
        if (battle != null && now() < battle.end) {
            // A clan's maker has no score here until his first report: the battle counts from it.
            if (player.battleStartScore.signum() == 0) {
                player.battleStartScore = player.score;
                player.battleScore = player.score;
            }
            BigDecimal gain = player.score.subtract(player.battleScore);
            player.battleScore = player.score;
            if (player.clanId == battle.clanOne) {
                battle.scoreOne = battle.scoreOne.add(gain);
            } else if (player.clanId == battle.clanTwo) {
                battle.scoreTwo = battle.scoreTwo.add(gain);
            }
        }
        Clan clan = clans.get(player.clanId);
        ObjectNode answer = MAPPER.createObjectNode().put("score_updated", clan != null);
        if (clan != null) {
            answer.put("clan_score", score(clan));
            answer.put("clan_tower_score", towerHeight(clan));
            answer.put("clan_tower_level", towerLevel(clan));
        }
        return envelope(action, answer);
    }

    private void startBattles() {
        List<Clan> free = clans.values().stream()
                .filter(c -> !members(c.id, false).isEmpty())
                .filter(c -> !lastBattles.containsKey(c.id) || now() >= lastBattles.get(c.id).end + battleLength / 3)
                .collect(Collectors.toList());
        for (int i = 0; i + 1 < free.size(); i += 2) {
            Battle battle = new Battle();
            battle.id = nextBattleId++;
            battle.clanOne = free.get(i).id;
            battle.clanTwo = free.get(i + 1).id;
            battle.start = now();
            battle.end = battle.start + battleLength;
            battles.put(battle.id, battle);
            lastBattles.put(battle.clanOne, battle);
            lastBattles.put(battle.clanTwo, battle);
            for (Player p : players.values()) {
                if (p.role >= ROLE_MEMBER && (p.clanId == battle.clanOne || p.clanId == battle.clanTwo)) {
                    p.battleId = battle.id;
                    p.battleStartScore = p.score;
                    p.battleScore = p.score;
                }
            }
        }
    }

    private static ObjectNode success(boolean successful) {
        return MAPPER.createObjectNode().put("successful", successful);
    }
}
