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
import com.torromex.utils.delegates.Action;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Interface for Clan Platform API.
 * </p>
 * * <p>
 * Интерфейс для работы с Api.
 * </p>
 * * @see com.torromex.clanplatform.model.Clan
 */
public interface IClanPlatform {

    /**
     * Get clan by id from server.
     * * Получить клан по id с сервера.
     *
     * @param clanId      An id of clan created previously on the server. * id клана, ранее созданного на сервере.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.model.Clan
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void getClan(long clanId, Action<Clan> onCompleted, Action<ErrorInfo> onError);

    /**
     * Create a clan via server.
     * * Создать клан на сервере.
     *
     * @param clan        A properly formatted clan model. Check constraints in the model. * Корректно заполеннная модель клана. Ключи см. в модели.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.model.ModifiableClan
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void createClan(ModifiableClan clan, Action<Clan> onCompleted, Action<ErrorInfo> onError);

    /**
     * Update clan via server. The allowed keys are mentioned in the model.
     * * Изменить клан на сервере. Какие именно изменяемые поля доступны см. в модели.
     *
     * @param clan        A properly formatted clan model. Check constraints in the model. * Корректно заполеннная модель клана. Ключи см. в модели.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.model.ModifiableClan
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void updateClan(ModifiableClan clan, Action<Clan> onCompleted, Action<ErrorInfo> onError);

    /**
     * Delete clan on the server. The allowed keys are mentioned in the model.
     * * Удалить клан на сервере. Какие именно поля
     * доступны в запросе см. в модели.
     *
     * @param clan        A properly formatted clan model. Check constraints in the model. * Корректно заполеннная модель клана. Ключи см. в модели.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.model.ModifiableClan
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void deleteClan(ModifiableClan clan, Action<Boolean> onCompleted, Action<ErrorInfo> onError);

    /**
     * Get Global clan top.
     * * Получить топ глобальных кланов.
     *
     * @param amount Number of clans to fetch. * Количество запрашиваемых кланов.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.model.WorldClanTop
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void getWorldClanTop(int amount, long userId, Action<WorldClanTop> onCompleted, Action<ErrorInfo> onError);

    /**
     * Get top of national clans.
     * * Получить топ кланов по региону.
     *
     * @param regionCode Country code. * Код страны.
     * @param amount     Number of clans to fetch. * Количество запрашиваемых кланов.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.model.ClanTop
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void getLocalClanTop(String regionCode, int amount, long userId, Action<ClanTop> onCompleted, Action<ErrorInfo> onError);

    /**
     * Get top of newbie clans.
     * * Получить топ новых кланов.
     *
     * @param amount Number of clans to fetch. * Количество запрашиваемых кланов.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.model.ClanTop
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void getNewbiesClanTop(int amount, long userId, Action<ClanTop> onCompleted, Action<ErrorInfo> onError);

    /**
     * Get tower clan top.
     * * Получить топ кланов по прохождению башни.
     *
     * @param amount Number of clans to fetch. * Количество запрашиваемых кланов.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.model.ClanTowerTop
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void getTowerClanTop(int amount, Action<ClanTowerTop> onCompleted, Action<ErrorInfo> onError);

    /**
     * Get recommended clans.
     *
     * * Получить рекомендованные кланы.
     * * @param userLanguages An array of user languages formatted as a string, e.g. <b>["es","en","ru"]</b> * Масив языков пользователя в форме строки в виде массива, напирмер <b>["es","en","ru"]</b>
     *
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.model.Clan
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void getRecommendClans(String userLanguages, long userId, BigDecimal playerCount, Action<List<Clan>> onCompleted, Action<ErrorInfo> onError);

    /**
     * Search clans via server. Search is performed only in the clan names stored on the server.
     * * Искать кланы. Поиск осуществляется только по имени клана.
     *
     * @param query                A name of clan to search for.
     * @param limit                Maximum number of clans to return.
     * @param first7LettersMatch   Match first 7 letters instead of all.
     * @see com.torromex.clanplatform.model.Clan
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void searchClan(String query, int limit, boolean first7LettersMatch, BigDecimal playerCount, Action<List<Clan>> onCompleted, Action<ErrorInfo> onError);

    /**
     * Get feed of Clan Info.
     * * Получить ленту событий в клане на сервере.
     *
     * @param skipCount  messages in feed and on server are ordered by time with
     *                   newly created being in the beginning and getting older.
     *                   The call takes offset from the beginning and return results older than given.
     * @param take       Number of records to fetch. * Количество запрашиваемых записей.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.model.feed.FeedItem
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void getClanFeed(long clanId, long skipCount, int take, Action<List<FeedItem>> onCompleted, Action<ErrorInfo> onError);

    /**
     * Get statistics on the clan feed. Result shows how many records are currently available on the server for this clan.
     * * Получить статистику по ленте клана. Метод показывает, сколько записей доступно на ленте для выбранного клана.
     *
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.model.feed.FeedInfo
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void getClanFeedInfo(long clanId, Action<FeedInfo> onCompleted, Action<ErrorInfo> onError);

    /**
     * Get the list of incoming platform id's to the given clan.
     * * Получить список входящих id игроков в указанный клан.
     *
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void getIncomingPlayers(long clanId, long skipCount, Action<List<ClanUser>> onCompleted, Action<ErrorInfo> onError);

    /**
     * Get info about ongoing mining mission in clan.
     * * Получить информацию о текущей миссии на добычу.
     *
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.model.MiningInfo
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void getMiningInfo(long clanId, Action<MiningInfo> onCompleted, Action<ErrorInfo> onError);

    /**
     * Boost clan rating via clan info.
     * * Увеличить рейтинг клана.
     *
     * @param score               Increase rating to. * насколько нужно увеличить рейтинг.
     * @param clientSideClanId    clan id from the same client side.
     * @param clientSideUserId    user id from the same client side.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void boostClanRating(BigDecimal score, long clientSideClanId, long clientSideUserId, Action<Boolean> onCompleted, Action<ErrorInfo> onError);

    /**
     * Get user info.
     * * Получить информацию об игроке.
     *
     * @param clientSideUserId user id from the same client side.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.model.ServerUser
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void getClanUser(long clientSideUserId, Action<ServerUser> onCompleted, Action<ErrorInfo> onError);

    /**
     * Join user to a clan.
     * * Добавить игрока в клан.
     *
     * @param clientSideClanId    An id of clan created previously on the server. * id клана, ранее созданного на сервере.
     * @param clientSideUserId    user id from the same client side.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void joinClan(long clientSideClanId, long clientSideUserId, Action<Boolean> onCompleted, Action<ErrorInfo> onError);

    /**
     * This is the same as the four-argument join, plus the amount the user brings into the clan.
     * The four-argument form in ClanPlatform forwards here with a contribution of BigDecimal.ZERO,
     * so a zero contribution and no contribution go out identically. The contribution is a
     * BigDecimal, so fractional or very large amounts pass without int overflow. The
     * implementation does no range or null check, so a null contribution reaches the network layer
     * as is.
     */
    void joinClan(long clientSideClanId, long clientSideUserId, BigDecimal contribution, Action<Boolean> onCompleted, Action<ErrorInfo> onError);

    /**
     * Leave the clan.
     * * Покинуть клан.
     *
     * @param clientSideClanId   An id of clan created previously on the server. * id клана, ранее созданного на сервере.
     * @param clientSideUserId   user id from the same client side.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void leaveClan(long clientSideClanId, long clientSideUserId, Action<Boolean> onCompleted, Action<ErrorInfo> onError);

    /**
     * Kick out user from a clan.
     * * Выгнать игрока из клана.
     *
     * @param clientSideClanId   An id of clan created previously on the server. * id клана, ранее созданного на сервере.
     * @param kickerClientSideUserId   user id of the acting user.
     * @param userToKickClientSideId   user id of the targeted user
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void kickUser(long clientSideClanId, long kickerClientSideUserId, long userToKickClientSideId, Action<Boolean> onCompleted, Action<ErrorInfo> onError);

    /**
     * Get the info about user clan and clan invitations
     * * Получить информацию о клане юзера и его приглашениях
     *
     * @param clientSideUserId   user id from the same client side.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void getMainInfo(long clientSideUserId, boolean popErrors, Action<MainInfo> onCompleted, Action<ErrorInfo> onError);

    /**
     * Get battle info
     * * Получить данные для запуска сражения
     *
     * @param battleId   id of the user's battle.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void getBattleInfo(long battleId, Action<ClanBattleInfo> onCompleted, Action<ErrorInfo> onError);

    /**
     * Promote user.
     * * Повысить игрока до следующего уровня.
     *
     * @param clientSideClanId   An id of clan created previously on the server. * id клана, ранее созданного на сервере.
     * @param promoterClientSideUserId   user id of the acting user.
     * @param clientSideUserId   user id of the targeted user
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void promoteUser(long clientSideClanId, long promoterClientSideUserId, long clientSideUserId, Action<Boolean> onCompleted, Action<ErrorInfo> onError);

    /**
     * Demote user.
     * * Понизить игрока до предыдущего уровня.
     *
     * @param clientSideClanId   An id of clan created previously on the server. * id клана, ранее созданного на сервере.
     * @param despoterClientSideUserId   user id of the acting user.
     * @param clientSideUserId   user id of the targeted user
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void demoteUser(long clientSideClanId, long despoterClientSideUserId, long clientSideUserId, Action<Boolean> onCompleted, Action<ErrorInfo> onError);

    /**
     * Update clan score via server.
     * * Обновить присланный с клиента рейтинг на сервере с учетом уже имеющихся данных.
     *
     * @param score        Score scored to. * насколько именно нужно увеличить рейтинг
     * @param clanId       Clan Id created previously on the server. * id клана, ранее созданного на сервере.
     * @param clientId     User Id created previously on the server. * id игрока, ранее созданного на сервере.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void updateScore(BigDecimal score, int slot, long clanId, long clientId, Action<BigDecimal> onCompleted, Action<ErrorInfo> onError);

    /**
     * This is the fullest score update, carrying the score, the enemies destroyed in the same
     * action, the score slot and an event type. The short six-argument overload in ClanPlatform
     * calls the network layer with enemiesDestroyed set to BigDecimal.ZERO and an event type of 0,
     * so 0 acts as the event type when none is given. The implementation passes the two long
     * arguments on by position. Callers should supply them in the order the implementation
     * forwards, the player id then the clan id, whatever the names say. The callback receives a
     * BigDecimal score from the server rather than a success flag.
     */
    void updateScore(BigDecimal score, BigDecimal enemiesDestroyed, int slot, int eventType, long clanId, long clientId, Action<BigDecimal> onCompleted, Action<ErrorInfo> onError);

    /**
     * This carries the score and enemies destroyed without an event type. The implementation
     * forwards it to a separate seven-argument network call, not to the event-type form with 0
     * filled in, so it is not declared equal to calling the overload above with eventType 0. Both
     * long ids are forwarded by position, as in the other score overloads: player id first, then
     * clan id. Both BigDecimal values pass through unchanged, with no check for negative or null
     * values.
     */
    void updateScore(BigDecimal score, BigDecimal enemiesDestroyed, int slot, long clanId, long clientId, Action<BigDecimal> onCompleted, Action<ErrorInfo> onError);

    /**
     * Send message to all users in a clan.
     * * Отправить текстовое сообщение по клану.
     *
     * @param clientSideClanId  An id of clan created previously on the server. * id клана, ранее созданного на сервере.
     * @param msg Message text. * текст сообщения.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void sendMessage(long clientSideClanId, String msg, Action<Boolean> onCompleted, Action<ErrorInfo> onError);

    /**
     * Send message to a single user.
     * * Отправить текстовое сообщение на клиент игрока.
     *
     * @param clientSideClanId  An id of clan created previously on the server. * id клана, ранее созданного на сервере.
     * @param msg Message text. * текст сообщения.
     * @param userToPingClientSideId  user id of the recipient. * на какого игрока нужно отправить уведомление
     * @param clanName Name of the clan. * наименование клана, ранее созданного на сервере.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void sendMessage(long clientSideClanId, String msg, long userToPingClientSideId, String clanName, Action<Boolean> onCompleted, Action<ErrorInfo> onError);

    /**
     * Send message from one user directly to another user.
     * * Отправить текстовое сообщение c одного клиента игрока другому.
     *
     * @param clientSideClanId  An id of clan created previously on the server. * id клана, ранее созданного на сервере.
     * @param msg Message text. * текст сообщения.
     * @param clientSideUserId  user id from the same client side.
     * @param userToPingClientSideId  user id of the recipient. * на какого игрока нужно отправить уведомление
     * @param clanName Name of the clan. * наименование клана, ранее созданного на сервере.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void ping(long clientSideClanId, long clientSideUserId, String msg, long userToPingClientSideId, String clanName, Action<Boolean> onCompleted, Action<ErrorInfo> onError);

    /**
     * Request resources for battle from clan members.
     * * Запросить ресурсы у клана
     *
     * @param platformId  user id from the same client side.
     * @param resourceId  id of the requested resource.
     * @param amount Amount of requested resources. * количество запрашиваемых ресурсов
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void requestResource(long platformId, long resourceId, BigDecimal amount, Action<Boolean> onCompleted, Action<ErrorInfo> onError);

    /**
     * Give resources to a user requesting them for battle.
     * * Передать ресурсы юзеру, который их запрашивал перед сражением
     *
     * @param platformId  user id from the same client side.
     * @param requestId id of the resource request.
     * @param resourceId  id of the given resource.
     * @param amount Amount of given resources. * количество передаваемых ресурсов
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void giveResource(long platformId, long requestId, long resourceId, BigDecimal amount, Action<ResourceTransition> onCompleted, Action<ErrorInfo> onError);

    /**
     * Check resource requests.
     * * Проверить запросы ресурсов
     *
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param clientSideUserId  user id from the same client side.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void checkResource(long clientSideUserId, Action<Map<Long, ResourceRequest>> onCompleted, Action<ErrorInfo> onError);

    /**
     * Let user grab a donation
     * * Забрать пожертвование
     *
     * @param clientSideClanId  An id of clan created previously on the server. * id клана, ранее созданного на сервере.
     * @param clientSideUserId  user id from the same client side.
     * @param onCompleted Action executed successfully. * Действие после успешного запроса.
     * @param onError     Action executed in case of error. * Будет вызвано в случае ошибки.
     * @see com.torromex.clanplatform.common.ErrorInfo
     */
    void grabDonation(long clientSideClanId, long clientSideUserId, Action<Boolean> onCompleted, Action<ErrorInfo> onError);
    /**
     * This is the batch form of grabDonation. The first argument is the user's platform id,
     * forwarded as the acting user, and the list holds the ids to collect. The list is passed
     * to the network layer as given. Empty lists, null and duplicate ids are not filtered in the
     * client, so how they are handled is left to the network layer and server. A single Boolean
     * reports the outcome for the whole batch rather than one result per id.
     */
    void grabDonations(long platformId, List<Long> donationIds, Action<Boolean> onCompleted, Action<ErrorInfo> onError);
}
