/*
 * Wraps the clan server API behind IClanPlatform by handing every call to one NetworkManager that
 * the constructor builds from the keys, salt, user agent and debug flag. Each operation returns
 * void and reports back only through its onCompleted or onError callback, which are passed through
 * untouched, so any threading or retry behaviour belongs to the network layer. Arguments are
 * forwarded without checks. The only values this class adds are the zero defaults in the short
 * joinClan and updateScore overloads. A ClanPlatform must be constructed before any call, because
 * the constructor is where the manager is created.
 */
package com.torromex.clanplatform;

import com.torromex.clanplatform.common.ErrorInfo;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ClanBattleInfo;
import com.torromex.clanplatform.model.ClanTop;
import com.torromex.clanplatform.model.ClanTowerTop;
import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.model.MainInfo;
import com.torromex.clanplatform.model.MiningInfo;
import com.torromex.clanplatform.model.ModifiableClan;
import com.torromex.clanplatform.model.ResourceRequest;
import com.torromex.clanplatform.model.ResourceTransition;
import com.torromex.clanplatform.model.ServerUser;
import com.torromex.clanplatform.model.WorldClanTop;
import com.torromex.clanplatform.model.feed.FeedInfo;
import com.torromex.clanplatform.model.feed.FeedItem;
import com.torromex.clanplatform.network.NetworkManager;
import com.torromex.utils.delegates.Action;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Implementation of Interface for Clan Platform API.
 * </p>
 * * <p>
 * Класс реализующий Api для взаимодействия с Платформой Кланов
 * </p>
 * * @see com.torromex.clanplatform.IClanPlatform
 */
public class ClanPlatform implements IClanPlatform {

    /**
     * <p>
     * Main network manager responsible for all server interaction and requests handling.
     * </p>
     * * <p>
     * Основной класс отвечающий за работу с сервером.
     * </p>
     */
    NetworkManager networkManager;

    /**
     * <p>
     * Constructor accepting credentials and initializing network manager.
     * </p>
     * * <p>
     * Конструктор, принимающий токены ключи и инициализирующий сетевой модуль.
     * </p>
     *
     * @param   publicKey        A pubic Api Key.
     * @param   privateKey       A private Api Key.
     * @param   salt             An api exchange salt.
     * @param   userAgent a name of requesting platform
     */
    public ClanPlatform(String publicKey, String privateKey, String salt, String userAgent) {
        // Delegates to the five-argument constructor with debug set to false, so both paths build
        // the manager in one place.
        this(publicKey, privateKey, salt, userAgent, false);
    }

    /**
     * <p>
     * Override constructor with an additional debug switch.
     * </p>
     * * <p>
     * Перегруженный конструктор с переключателем режима отладки.
     * </p>
     *
     * @param   publicKey        A pubic Api Key.
     * @param   privateKey       A private Api Key.
     * @param   salt             An api exchange salt.
     * @param   userAgent a name of requesting platform
     */
    public ClanPlatform(String publicKey, String privateKey, String salt, String userAgent, boolean debug) {
        // Every method below goes through this single manager instance, which is created once
        // here.
        networkManager = new NetworkManager(publicKey, privateKey, salt, userAgent, debug);
    }

    @Override
    public void getClan(long clanId, Action<Clan> onCompleted, Action<ErrorInfo> onError) {
        networkManager.getClan(clanId, onCompleted, onError);
    }

    /**
     * createClan and updateClan both pass the ModifiableClan as is, so any constraints on its
     * fields are checked by the network layer or server, not here.
     */
    @Override
    public void createClan(ModifiableClan clan, Action<Clan> onCompleted, Action<ErrorInfo> onError) {
        networkManager.createClan(clan, onCompleted, onError);
    }

    @Override
    public void updateClan(ModifiableClan clan, Action<Clan> onCompleted, Action<ErrorInfo> onError) {
        networkManager.updateClan(clan, onCompleted, onError);
    }

    /**
     * Delete reports a Boolean rather than the Clan that create and update return.
     */
    @Override
    public void deleteClan(ModifiableClan clan, Action<Boolean> onCompleted, Action<ErrorInfo> onError) {
        networkManager.deleteClan(clan, onCompleted, onError);
    }

    /**
     * The long named platformId here fills the position the interface names userId, and it is
     * forwarded unchanged.
     */
    @Override
    public void getWorldClanTop(int amount, long platformId, Action<WorldClanTop> onCompleted, Action<ErrorInfo> onError) {
        networkManager.getWorldClanTop(amount, platformId, onCompleted, onError);
    }

    /**
     * regionCode is passed through untouched, with no format or null check in this class.
     */
    @Override
    public void getLocalClanTop(String regionCode, int amount, long platformId, Action<ClanTop> onCompleted, Action<ErrorInfo> onError) {
        networkManager.getLocalClanTop(regionCode, amount, platformId, onCompleted, onError);
    }

    @Override
    public void getNewbiesClanTop(int amount, long platformId, Action<ClanTop> onCompleted, Action<ErrorInfo> onError) {
        networkManager.getNewbiesClanTop(amount, platformId, onCompleted, onError);
    }

    /**
     * Unlike the other tops, the tower top takes no user id, only the amount.
     */
    @Override
    public void getTowerClanTop(int amount, Action<ClanTowerTop> onCompleted, Action<ErrorInfo> onError) {
        networkManager.getTowerClanTop(amount, onCompleted, onError);
    }

    /**
     * userLanguages is one string holding an array, such as ["es","en","ru"] per the interface,
     * not a Java list.
     */
    @Override
    public void getRecommendClans(String userLanguages, long platformId, BigDecimal minimalPlayerCount, Action<List<Clan>> onCompleted, Action<ErrorInfo> onError) {
        networkManager.getRecommendClans(userLanguages, platformId, minimalPlayerCount, onCompleted, onError);
    }

    /**
     * With first7LettersMatch true, the interface says matching uses only the first seven letters
     * of the name, and limit caps how many clans come back.
     */
    @Override
    public void searchClan(String query, int limit, boolean first7LettersMatch, BigDecimal minimalPlayerCount, Action<List<Clan>> onCompleted, Action<ErrorInfo> onError) {
        networkManager.searchClan(query, limit, first7LettersMatch, minimalPlayerCount, onCompleted, onError);
    }

    /**
     * Feed paging counts from the newest record. For example, skipCount 20 with take 10 asks for
     * the 21st to 30th newest entries.
     */
    @Override
    public void getClanFeed(long clanId, long skipCount, int take, Action<List<FeedItem>> onCompleted, Action<ErrorInfo> onError) {
        networkManager.getClanFeed(clanId, skipCount, take, onCompleted, onError);
    }

    @Override
    public void getClanFeedInfo(long clanId, Action<FeedInfo> onCompleted, Action<ErrorInfo> onError) {
        networkManager.getClanFeedInfo(clanId, onCompleted, onError);
    }

    /**
     * Only an offset is passed here and there is no take argument, so the page size is set beyond
     * this class.
     */
    @Override
    public void getIncomingPlayers(long clanId, long skipCount, Action<List<ClanUser>> onCompleted, Action<ErrorInfo> onError) {
        networkManager.getIncomingPlayers(clanId, skipCount, onCompleted, onError);
    }

    @Override
    public void getMiningInfo(long clanId, Action<MiningInfo> onCompleted, Action<ErrorInfo> onError) {
        networkManager.getMiningInfo(clanId, onCompleted, onError);
    }

    /**
     * amount is the rating increase, and clanId and clientSideUserId are forwarded in that order.
     */
    @Override
    public void boostClanRating(BigDecimal amount, long clanId, long clientSideUserId, Action<Boolean> onCompleted, Action<ErrorInfo> onError) {
        networkManager.boostClanRating(amount, clanId, clientSideUserId, onCompleted, onError);
    }

    @Override
    public void getClanUser(long platformId, Action<ServerUser> onCompleted, Action<ErrorInfo> onError) {
        networkManager.getClanUser(platformId, onCompleted, onError);
    }

    /**
     * The short join sends BigDecimal.ZERO as the contribution, so it behaves the same as calling
     * the longer overload with zero.
     */
    @Override
    public void joinClan(long clanId, long platformId, Action<Boolean> onCompleted, Action<ErrorInfo> onError) {
        networkManager.joinClan(clanId, platformId, BigDecimal.ZERO, onCompleted, onError);
    }

    @Override
    public void joinClan(long clanId, long platformId, BigDecimal contribution, Action<Boolean> onCompleted, Action<ErrorInfo> onError) {
        networkManager.joinClan(clanId, platformId, contribution, onCompleted, onError);
    }

    @Override
    public void leaveClan(long clanId, long platformId, Action<Boolean> onCompleted, Action<ErrorInfo> onError) {
        networkManager.leaveClan(clanId, platformId, onCompleted, onError);
    }

    /**
     * The kicker id comes before the kicked id, and swapping them would make the target the acting
     * user.
     */
    @Override
    public void kickUser(long clanId, long kickerPlatformId, long kickedPlatformId, Action<Boolean> onCompleted, Action<ErrorInfo> onError) {
        networkManager.kickUser(clanId, kickerPlatformId, kickedPlatformId, onCompleted, onError);
    }

    /**
     * force is forwarded as given, and the interface names this flag popErrors.
     */
    @Override
    public void getMainInfo(long platformId, boolean force, Action<MainInfo> onCompleted, Action<ErrorInfo> onError) {
        networkManager.getMainInfo(platformId, force, onCompleted, onError);
    }

    @Override
    public void getBattleInfo(long battleId, Action<ClanBattleInfo> onCompleted, Action<ErrorInfo> onError) {
        networkManager.getBattleInfo(battleId, onCompleted, onError);
    }

    /**
     * promoteUser and demoteUser both take the acting user before the target user, the same order
     * as kickUser.
     */
    @Override
    public void promoteUser(long clanId, long promoterPlatformId, long promotedPlatformId, Action<Boolean> onCompleted, Action<ErrorInfo> onError) {
        networkManager.promoteUser(clanId, promoterPlatformId, promotedPlatformId, onCompleted, onError);
    }

    @Override
    public void demoteUser(long clanId, long despoterPlatformId, long demotedPlatformId, Action<Boolean> onCompleted, Action<ErrorInfo> onError) {
        networkManager.demoteUser(clanId, despoterPlatformId, demotedPlatformId, onCompleted, onError);
    }

    @Override
    public void updateScore(BigDecimal score, int scoreType, long playerId, long clanId, Action<BigDecimal> onCompleted, Action<ErrorInfo> onError) {
        // The short form fills the missing values with BigDecimal.ZERO enemies destroyed and event
        // type 0, then calls the eight-argument network form. For example, a score of 150 in slot
        // 2 goes out as (150, 0, 2, 0, playerId, clanId).
        networkManager.updateScore(score, BigDecimal.ZERO, scoreType, 0, playerId, clanId, onCompleted, onError);
    }

    /**
     * Forwards to the seven-argument network form rather than adding a zero event type here, so
     * any default for the missing event type is set in the network layer.
     */
    @Override
    public void updateScore(BigDecimal score, BigDecimal enemiesDestroyed, int scoreType, long playerId, long clanId, Action<BigDecimal> onCompleted, Action<ErrorInfo> onError) {
        networkManager.updateScore(score, enemiesDestroyed, scoreType, playerId, clanId, onCompleted, onError);
    }

    /**
     * The full form passes eventType as supplied. Of the three overloads, this is the only one
     * where the caller picks the event type.
     */
    @Override
    public void updateScore(BigDecimal score, BigDecimal enemiesDestroyed, int scoreType, int eventType, long playerId, long clanId, Action<BigDecimal> onCompleted, Action<ErrorInfo> onError) {
        networkManager.updateScore(score, enemiesDestroyed, scoreType, eventType, playerId, clanId, onCompleted, onError);
    }

    @Override
    public void sendMessage(long attackerId, String clanLink, Action<Boolean> onCompleted, Action<ErrorInfo> onError) {
        networkManager.sendMessage(attackerId, clanLink, onCompleted, onError);
    }

    /**
     * This form adds a recipient id and joinParams in front of the same two values the short form
     * sends.
     */
    @Override
    public void sendMessage(long recipientId, String joinParams, long attackerId, String clanLink, Action<Boolean> onCompleted, Action<ErrorInfo> onError) {
        networkManager.sendMessage(recipientId, joinParams, attackerId, clanLink, onCompleted, onError);
    }

    /**
     * All five values go through in the order received, and the two strings are not checked here.
     */
    @Override
    public void ping(long platformId, long clanId, String joinParams, long recipientId, String clanName, Action<Boolean> onCompleted, Action<ErrorInfo> onError) {
        networkManager.ping(platformId, clanId, joinParams, recipientId, clanName, onCompleted, onError);
    }

    /**
     * Only a Boolean comes back, while giveResource later needs a requestId that this call does
     * not return.
     */
    @Override
    public void requestResource(long platformId, long resourceId, BigDecimal amount, Action<Boolean> onCompleted, Action<ErrorInfo> onError) {
        networkManager.requestResource(platformId, resourceId, amount, onCompleted, onError);
    }

    /**
     * Unlike most calls here, success yields a ResourceTransition instead of a Boolean.
     */
    @Override
    public void giveResource(long platformId, long requestId, long resourceId, BigDecimal amount, Action<ResourceTransition> onCompleted, Action<ErrorInfo> onError) {
        networkManager.giveResource(platformId, requestId, resourceId, amount, onCompleted, onError);
    }

    /**
     * Results arrive as a map from Long keys to ResourceRequest values, built by the network
     * layer.
     */
    @Override
    public void checkResource(long platformId, Action<Map<Long, ResourceRequest>> onCompleted, Action<ErrorInfo> onError) {
        networkManager.checkResource(platformId, onCompleted, onError);
    }

    @Override
    public void grabDonation(long clanId, long platformId, Action<Boolean> onCompleted, Action<ErrorInfo> onError) {
        networkManager.grabDonation(clanId, platformId, onCompleted, onError);
    }

    @Override
    public void grabDonations(long platformId, List<Long> donationIds, Action<Boolean> onCompleted, Action<ErrorInfo> onError) {
        networkManager.grabDonations(platformId, donationIds, onCompleted, onError);
    }

    /**
     * This method is not part of IClanPlatform, so callers that hold the object as the interface
     * type cannot reach it. The key is handed to the network manager with no check here.
     */
    public void setPriVK(String key) {
        networkManager.setPriVK(key);
    }
}
