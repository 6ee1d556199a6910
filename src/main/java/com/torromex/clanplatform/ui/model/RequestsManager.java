/*
 * Sends clan requests through a ClanPlatform client and folds the replies back into a single
 * Player model. Most public methods first check the player's status access level locally, then
 * call the platform with success and error lambdas, and repost each outcome to the libGDX render
 * thread with Gdx.app.postRunnable before invoking the caller's delegates. Membership changes
 * re-read the server user, then the clan and main info, before calling player.initialize, so the
 * player always gets user and clan from the same refresh. Actions that change clan content emit on
 * the feed and leave subjects that the UI subscribes to. When the constructor gets a null
 * GameConnector, every field it sets stays null.
 */
package com.torromex.clanplatform.ui.model;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.torromex.clanplatform.ClanPlatform;
import com.torromex.clanplatform.IClanPlatform;
import com.torromex.clanplatform.common.ErrorInfo;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ClanBattleInfo;
import com.torromex.clanplatform.model.ClanTop;
import com.torromex.clanplatform.model.ClanTowerTop;
import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.model.MainInfo;
import com.torromex.clanplatform.model.ModifiableClan;
import com.torromex.clanplatform.model.ResourceRequest;
import com.torromex.clanplatform.model.ResourceTransition;
import com.torromex.clanplatform.model.ServerUser;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.model.WorldClanTop;
import com.torromex.clanplatform.model.feed.FeedItem;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.model.entities.Player;
import com.torromex.clanplatform.ui.providers.TowerProvider;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.Action2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

import static com.torromex.utils.delegates.DelegateHelper.invoke;
import static com.torromex.utils.delegates.DelegateHelper.run;

/**
 * Holds instances of {@link Player} and {@link IClanPlatform}.
 * Handles sending requests through {@link IClanPlatform} and updates {@link Player} when needed.
 */

public class RequestsManager {
    /**
     * Tag used by errorHandler for its log lines.
     */
    private static final String LOG_TAG = RequestsManager.class.getSimpleName();

    private ClanPlatform clanPlatform;
    private Player player;
    private GameConnector gameConnector;
    /**
     * Emits a null payload after leaving or disbanding a clan; being a PublishSubject, it reaches
     * only subscribers present at that moment.
     */
    private PublishSubject<Void> playerLeaveClan = PublishSubject.create();
    /**
     * Emits null after actions that may change the clan feed, such as joining, leaving, messaging,
     * promoting, requesting or grabbing resources.
     */
    private PublishSubject<Void> onFeedUpdateEvent = PublishSubject.create();

    public RequestsManager(GameConnector gameConnector, String appKey, String priVK, String language, boolean isSandbox) {
        // Early return leaves clanPlatform, player and gameConnector all null.
        if (gameConnector == null) {
            return;
        }
        this.gameConnector = gameConnector;


        // Keeps the first three letters of the libGDX application type, lowercased with an English
        // locale so the result does not depend on the device locale; e.g. Android gives "and" and
        // iOS gives "ios".
        String os = Gdx.app.getType().toString().substring(0, 3).toLowerCase(Locale.ENGLISH);
        clanPlatform = new ClanPlatform(appKey, priVK, os, language, isSandbox);

        player = new Player(gameConnector);
    }

    /**
     * Subscribe to this event in order to always know, when {@link #getPlayer} changes
     */
    public Observable<Player> getPlayerUpdateEvent() {
        // Forwards the Player's own event, so this needs a player built by the constructor.
        return player.getUpdateEvent();
    }

    /**
     * Subscribe to this event in order to know when player leaves clan
     */
    public Observable<Void> getPlayerLeaveClanEvent() {
        return playerLeaveClan;
    }

    /**
     * Subscribe to this event in order to know when clan feed is changed
     */
    public Observable<Void> getFeedUpdateEvent() {
        return onFeedUpdateEvent;
    }

    /**
     * Loads all information needed for player profile.
     */
    public void initializePlayer() {
        // Same chain as the overload below, with null passed as the completion callback.
        initializePlayer(null);
    }

    /**
     * Loads all information needed for player profile.
     * @param callback Called when initialization is completed. Receives true
     *                 in case of initialization success, otherwise false
     */
    public void initializePlayer(Action<Boolean> callback) {
        // Chain: fetch the server user, then clan and main info through loadPlayerAdditionalInfo,
        // then initialize the player on the render thread. A failure at any step reports false;
        // only finishPlayerInitialization reports true.
        clanPlatform.getClanUser(player.getId(), user -> {

            loadPlayerAdditionalInfo(user, (clan, info) -> {
                Gdx.app.postRunnable(() -> {
                    // For a clanless user loadPlayerAdditionalInfo passes null info, so the last
                    // entry stays 0.
                    long lastEntry = 0;
                    if (info != null) {
                        lastEntry = info.getLastEntry();
                    }

                    finishPlayerInitialization(user, clan, lastEntry, callback);
                });

            }, () -> Gdx.app.postRunnable(() -> invoke(callback, false)));

        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> invoke(callback, false));
        });
    }

    /**
     * For a clan member, loads the clan and then the main info and hands both to callback; for
     * anyone else it posts callback(null, null) without a server call. Successes and failures
     * reach the delegates through postRunnable.
     */
    private void loadPlayerAdditionalInfo(ServerUser user, Action2<Clan, MainInfo> callback, Runnable onFailure) {
        // Both checks matter: a user whose state is clanMember but whose clan user status is
        // clanless is still treated as having no clan.
        if (user.getState() != ServerUser.ServerUserState.clanMember || user.getClanUser().getStatus() == UserStatus.clanless) {
            Gdx.app.postRunnable(() -> {
                invoke(callback, null, null);
            });
            return;
        }

        // The clan and main info requests run one after the other because callback needs both; a
        // failure in either runs onFailure instead.
        getClanPlatform().getClan(user.getClanUser().getClanId(), clan -> {
            getMainInfo(info -> {
                Gdx.app.postRunnable(() -> {
                    invoke(callback, clan, info);
                });

            }, () -> {
                Gdx.app.postRunnable(() -> run(onFailure));
            });

        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> run(onFailure));
        });
    }

    /**
     * Runs on the render thread. Once the player holds the new user and clan, the connector is
     * told to invalidate profiles for that clan; clanless players skip this because they have no
     * clan.
     */
    private void finishPlayerInitialization(ServerUser user, Clan clan, long lastEntry, Action<Boolean> callback) {
        player.initialize(user, clan, lastEntry);

        if (player.getStatus() != UserStatus.clanless) {
            gameConnector.invalidateProfilesForClan(player.getClan());
        }

        Gdx.app.postRunnable(() -> invoke(callback, true));
    }

    /**
     * Returns IClanPlatform instance
     */
    public IClanPlatform getClanPlatform() {
        return clanPlatform;
    }

    /**
     * Returns Player instance
     */
    public Player getPlayer() {
        return player;
    }

    /**
     * Moves both outcomes of the platform call onto the render thread; updatePlayerClan reloads
     * the player's clan through this method.
     */
    public void getClan(long clanId, Action<Clan> callback, Action<ErrorInfo> onError) {
        clanPlatform.getClan(clanId, clan -> {
            Gdx.app.postRunnable(() -> {
                invoke(callback, clan);
            });
        }, info -> {
            Gdx.app.postRunnable(() -> {
                invoke(onError, info);
            });
        });
    }

    public void getNewbiesTopList(final int count,final Action<ClanTop> callback,final Action<ErrorInfo> onError) {
        // 0 is sent when the player has no clan; otherwise the player's clan id goes with the
        // request.
        long clanId = 0L;
        if(player.getClan() != null){
            clanId = player.getClan().getId();
        }

        IClanPlatform platform = getClanPlatform();
        platform.getNewbiesClanTop(count, clanId, clanTop -> {
            Gdx.app.postRunnable(() -> {
                invoke(callback, clanTop);
            });
        }, (ErrorInfo error) -> {
            Gdx.app.postRunnable(() -> {
                invoke(onError, error);
            });
        });
    }

    public void getRecommendedClans(String language,Action<List<Clan>> callback,Action<ErrorInfo> onError) {
        // Sends the game's current score as it is, unlike joinClan and updateScore, which round it
        // first.
        getClanPlatform().getRecommendClans(language, player.getId(), gameConnector.getScore(), clans -> {
            Gdx.app.postRunnable(() -> {
                invoke(callback, clans);
            });
        }, errorInfo -> {
            Gdx.app.postRunnable(() -> {
                invoke(onError, errorInfo);
            });
        });
    }

    public void getLocalTopList(String region,int count,Action<ClanTop> callback,Action<ErrorInfo> onError) {
        // Same clan id rule as getNewbiesTopList: 0 when the player has no clan.
        long clanId = 0;
        if (player.getClan() != null) {
            clanId = player.getClan().getId();
        }

        IClanPlatform platform = getClanPlatform();
        platform.getLocalClanTop(region, count, clanId, clanTop -> {
            Gdx.app.postRunnable(() -> {
                invoke(callback, clanTop);
            });
        }, error -> {
            Gdx.app.postRunnable(() -> {
                invoke(onError, error);
            });
        });
    }

    public void getWorldTopList(int count,Action<WorldClanTop> callback,Action<ErrorInfo> onError) {
        // Same clan id rule as the other top lists.
        long clanId = 0L;
        if (player.getClan() != null) {
            clanId = player.getClan().getId();
        }

        IClanPlatform platform = getClanPlatform();
        platform.getWorldClanTop(count, clanId, clanTop -> {
            Gdx.app.postRunnable(() -> {
                invoke(callback, clanTop);
            });
        }, error -> {
            Gdx.app.postRunnable(() -> {
                invoke(onError, error);
            });
        });
    }

    public void getTowerTopList(int limit,Action<ClanTowerTop> callback,Action<ErrorInfo> onError) {
        // Unlike the other top lists, no clan id of the player is sent.
        clanPlatform.getTowerClanTop(limit, clanTowerTop -> {
            Gdx.app.postRunnable(() -> {
                invoke(callback, clanTowerTop);
            });
        }, errorInfo -> {
            Gdx.app.postRunnable(() -> {
                invoke(onError, errorInfo);
            });
        });
    }

    /**
     * Player applies to join the specified clan
     * @param clan Clan to join
     * @param onSuccess Called when joining succeeds
     * @param onFailure Called when joining fails
     */
    public void joinClan(Clan clan, final Runnable onSuccess, final Runnable onFailure) {
        // player is null only when the constructor returned early; onFailure then runs
        // synchronously and no request is made.
        if (clan == null || player == null) {
            run(onFailure);
            return;
        }

        // Rounded half up to three decimals before sending; e.g. 12.3456 becomes 12.346 and 0.0005
        // becomes 0.001.
        BigDecimal score = gameConnector.getScore().setScale(3, RoundingMode.HALF_UP);
        clanPlatform.joinClan(player.getId(), clan.getId(), score, success -> {
            Gdx.app.postRunnable(() -> {
                // A successful join rebuilds the player from a fresh server user, clan and main
                // info, then fires the feed event before onSuccess so listeners already see the
                // new clan.
                if (success) {
                    clanPlatform.getClanUser(player.getId(), user -> {
                        loadPlayerAdditionalInfo(user, (clan1, info) -> {
                            Gdx.app.postRunnable(() -> {
                                player.initialize(user, clan1, info.getLastEntry());
                                // Invalidates profiles of the freshly loaded clan1, not of the
                                // clan passed in.
                                gameConnector.invalidateProfilesForClan(clan1);
                                onFeedUpdateEvent.onNext(null);
                                run(onSuccess);
                            });
                        }, () -> Gdx.app.postRunnable(() -> run(onFailure)));

                    }, error -> {
                        Gdx.app.postRunnable(() -> {
                            errorHandler(error);
                            run(onFailure);
                        });
                    });
                } else {
                    Gdx.app.postRunnable(() -> run(onFailure));
                }
            });
        }, error -> {
            Gdx.app.postRunnable(() -> {
                errorHandler(error);
                run(onFailure);
            });
        });
    }

    /**
     * Player leaves his clan
     * @param callback Runs when <tt>leaveClan</tt> is completed.
     *                 Game needs to update it's buttons in profile badge
     */
    public void leaveClan(Action<Boolean> callback) {
        // With no clan to leave, callback gets false synchronously rather than through
        // postRunnable.
        if (player == null || player.getClan() == null) {
            invoke(callback, false);
            return;
        }

        // The old clan is kept before the request because player.initialize below replaces the
        // player's clan, and profiles of the clan being left are the ones invalidated.
        Clan clan = player.getClan();
        clanPlatform.leaveClan(player.getId(), clan.getId(), success -> {
            Gdx.app.postRunnable(() -> {
                if (success) {
                    clanPlatform.getClanUser(player.getId(), user -> {
                        loadPlayerAdditionalInfo(user, (clan1, info) -> {
                            Gdx.app.postRunnable(() -> {
                                // After leaving, the user is usually clanless, so info is null and
                                // the last entry falls back to 0.
                                long lastEntry = 0;
                                if (info != null) {
                                    lastEntry = info.getLastEntry();
                                }

                                player.initialize(user, clan1, lastEntry);
                                gameConnector.invalidateProfilesForClan(clan);
                                onFeedUpdateEvent.onNext(null);
                                // Order: feed event, then leave event, then callback with true.
                                playerLeaveClan.onNext(null);
                                invoke(callback, true);
                            });
                        }, () -> Gdx.app.postRunnable(() -> invoke(callback, false)));

                    }, error -> {
                        // This error path calls the delegate straight from the platform's error
                        // callback, without postRunnable.
                        errorHandler(error);
                        invoke(callback, false);
                    });
                } else {
                    Gdx.app.postRunnable(() -> invoke(callback, false));
                }
            });
        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> invoke(callback, false));
        });
    }

    /**
     * Steps run in order: create the clan, fetch the server user, fetch main info, initialize the
     * player with the returned clan, invoke callback, then push the score with updateScore.
     */
    public void createClan(ModifiableClan clan, Action<Clan> callback, Runnable onFailure) {
        clanPlatform.createClan(clan, newClan -> {
            Gdx.app.postRunnable(()-> {
                if (newClan != null) {
                    clanPlatform.getClanUser(player.getId(), user -> {
                        getMainInfo(info -> {
                            Gdx.app.postRunnable(() -> {
                                player.initialize(user, newClan, info.getLastEntry());
                                invoke(callback, newClan);
                                updateScore();
                            });
                        }, () -> Gdx.app.postRunnable(() -> run(onFailure)));

                    }, error -> {
                        run(onFailure);
                        errorHandler(error);
                    });
                } else {
                    // A null clan from the server reaches callback as null instead of running
                    // onFailure.
                    invoke(callback, null);
                }
            });
        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> run(onFailure));
        });
    }

    public void getIncomingPlayers(Action<List<ClanUser>> callback,Runnable onFailure) {
        // Only moderator access or higher may list applicants; lower levels fail synchronously.
        if (player.getStatus().getAccessLevel() < UserStatus.moderator.getAccessLevel()) {
            run(onFailure);
            return;
        }

        clanPlatform.getIncomingPlayers(player.getId(), player.getClan().getId(), users -> {
            Gdx.app.postRunnable(() -> {
                // Rebuilds the clan's user list: users above pending level are kept with
                // duplicates removed by distinct, then the freshly fetched applicants are
                // appended. E.g. members A and B plus a stale pending P, with fetched applicant Q,
                // give A, B, Q.
                List<ClanUser> mergedUsers = Stream.of(player.getClan().getUsers())
                        .filter(u -> u.getStatus().getAccessLevel() > UserStatus.pending.getAccessLevel())
                        .distinct()
                        .toList();
                mergedUsers.addAll(users);
                player.getClan().setUsers(mergedUsers);
                // The callback gets only the fetched applicants, not the merged list.
                invoke(callback,users);
            });
        }, error -> {
            errorHandler(error);
            run(onFailure);
        });
    }

    public void getClanFeed(int limit,Action<List<FeedItem>> callback,Runnable onFailure) {
        // Member access or higher is required to read the feed.
        if (player.getStatus().getAccessLevel() < UserStatus.member.getAccessLevel()) {
            run(onFailure);
            return;
        }

        // The clan id comes from the server user's clan user rather than from player.getClan().
        clanPlatform.getClanFeed(player.getServerUser().getClanUser().getClanId(), player.getId(), limit, success -> {
            Gdx.app.postRunnable(() -> {
                invoke(callback,success);
            });
        }, error -> {
            errorHandler(error);
            run(onFailure);
        });
    }

    public void promoteMember(long userId,Action<Boolean> callback) {
        if (player.getStatus().getAccessLevel() < UserStatus.moderator.getAccessLevel()) {
            invoke(callback, false);
            return;
        }

        // Whatever the success flag, the reply triggers a clan reload and a feed event before the
        // callback.
        clanPlatform.promoteUser(player.getId(), userId, player.getServerUser().getClanUser().getClanId(), success -> {
            Gdx.app.postRunnable(() -> {
                updatePlayerClan();
                onFeedUpdateEvent.onNext(null);

                invoke(callback, success);
            });
        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> invoke(callback, false));
        });
    }

    public void refuseMember(long userId, Action<Boolean> callback) {
        if (player.getStatus().getAccessLevel() < UserStatus.moderator.getAccessLevel()) {
            invoke(callback, false);
            return;
        }

        // Sends the same kick request as kickMember, but neither reloads the clan nor fires the
        // feed event.
        clanPlatform.kickUser(player.getId(), userId, player.getServerUser().getClanUser().getClanId(), success -> {
            Gdx.app.postRunnable(() -> {
                invoke(callback, success);
            });
        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> invoke(callback, false));
        });
    }

    public void kickMember(long userId, Action<Boolean> callback) {
        if (player.getStatus().getAccessLevel() < UserStatus.moderator.getAccessLevel()) {
            invoke(callback, false);
            return;
        }

        clanPlatform.kickUser(player.getId(), userId, player.getServerUser().getClanUser().getClanId(), success -> {
            Gdx.app.postRunnable(() -> {
                invoke(callback, success);
                // The clan reload starts after the callback, and no feed event fires here.
                updatePlayerClan();
            });
        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> invoke(callback, false));
        });
    }

    public void demoteMember(long userId, Action<Boolean> callback) {
        if (player.getStatus().getAccessLevel() < UserStatus.moderator.getAccessLevel()) {
            invoke(callback, false);
            return;
        }

        clanPlatform.demoteUser(player.getId(), userId, player.getServerUser().getClanUser().getClanId(), success -> {
            Gdx.app.postRunnable(() -> {
                updatePlayerClan();
                onFeedUpdateEvent.onNext(null);

                invoke(callback, success);
            });
        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> invoke(callback, false));
        });
    }

    /**
     * Player donates resources to another player.
     * @param requestId Id of the request of the recepient player to be answered
     * @param resourceId Id of the resource to be donated
     * @param amount Amount of resource to be donated
     */
    public void giveResource(long requestId, long resourceId, BigDecimal amount, Action<ResourceTransition> callback, Action<GiveResourceRequestError> onError) {
        // Only clanless players are refused locally, and they always get OTHER.
        if (player.getStatus() == UserStatus.clanless) {
            invoke(onError, GiveResourceRequestError.OTHER);
            return;
        }

        clanPlatform.giveResource(player.getId(), requestId, resourceId, amount, transition -> {
            Gdx.app.postRunnable(() -> {
                invoke(callback, transition);
            });
        }, error -> {
            Gdx.app.postRunnable(() -> {
                errorHandler(error);
                // The raw error id is mapped once for onError and again to pick the notification;
                // only NONEXISTENT_REQUEST and EXPIRED_REQUEST (codes 9 and 12) also show a
                // localized negative notification.
                invoke(onError, GiveResourceRequestError.fromErrorCode(error.getId()));
                GiveResourceRequestError oError = GiveResourceRequestError.fromErrorCode(error.getId());
                if (oError == GiveResourceRequestError.NONEXISTENT_REQUEST || oError == GiveResourceRequestError.EXPIRED_REQUEST) {
                    ClansCore.getInstance().getGameConnector().showNegativeNotification(ClansCore.getInstance().getL10nHelper().get("CLAN_DONATION_NOTIFICATION_ERROR_COMMON"));
                }
            });
        });
    }

    public void sendMessage(String message, long clanId,Action<Boolean> callback) {
        if (player.getStatus().getAccessLevel() < UserStatus.member.getAccessLevel()) {
            invoke(callback, false);
            return;
        }

        // The sender nickname comes from the connector's current player; after any reply the feed
        // event fires following the callback.
        clanPlatform.sendMessage(player.getId(), gameConnector.getCurrentPlayer().nickname, clanId, message, success -> {
            Gdx.app.postRunnable(() -> {
                invoke(callback, success);
                onFeedUpdateEvent.onNext(null);
            });
        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> invoke(callback, false));
        });
    }

    public void ping(long userId, String text, Action<Boolean> callback) {
        if (player.getStatus().getAccessLevel() < UserStatus.member.getAccessLevel() || player.getClan() == null) {
            invoke(callback, false);
            return;
        }
        // Failures are only logged through errorHandler; callback is not invoked on error.
        clanPlatform.ping(player.getClan().getId(), player.getId(), gameConnector.getCurrentPlayer().nickname, userId, text, result -> Gdx.app.postRunnable(() -> invoke(callback, result)), this::errorHandler);
    }

    public void requestResource(long resourceToRequest,BigDecimal amount,Action<Boolean> callback) {
        if (player.getStatus().getAccessLevel() < UserStatus.member.getAccessLevel()) {
            invoke(callback, false);
            return;
        }

        // After any reply the feed event fires and the connector saves the current game state.
        clanPlatform.requestResource(player.getId(), resourceToRequest, amount, success -> {
            Gdx.app.postRunnable(() -> {
                invoke(callback, success);
                onFeedUpdateEvent.onNext(null);
                gameConnector.saveCurrentState();
            });
        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> invoke(callback, false));
        });
    }

    /**
     * Player grabs resource donation.
     * @param requestsIds Ids of requests to be grabbed
     * @param callback Runs after <tt>grabDonations</tt> is completed.
     *                 Receives false if the list is empty or the request fails
     */
    public void grabDonations(List<Long> requestsIds, Action<Boolean> callback) {
        // A null or empty list fails synchronously without contacting the server.
        if (requestsIds == null || requestsIds.size() == 0) {
            invoke(callback, false);
            return;
        }

        clanPlatform.grabDonations(player.getId(), requestsIds, success -> {
            Gdx.app.postRunnable(() -> {
                invoke(callback, success);
                onFeedUpdateEvent.onNext(null);

                // After the callback and feed event, the score is pushed with updateScore.
                updateScore();
            });
        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> {
                invoke(callback, false);
            });
        });
    }

    /**
     * Check for another players to give a resource
     * @param callback Runs after <tt>checkDonations</tt> is completed.
     *                 Receives the resource requests by id
     */
    public void checkDonations(Action<Map<Long, ResourceRequest>> callback, Runnable onFailure) {
        // The feed event fires each time the request map is delivered.
        clanPlatform.checkResource(player.getId(), response -> {
            Gdx.app.postRunnable(() -> {
                invoke(callback, response);
                onFeedUpdateEvent.onNext(null);
            });
        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> run(onFailure));
        });
    }

    /**
     * Player updates clan info
     * @param clan Clan
     */
    public void updateClan(ModifiableClan clan, Action<Clan> callback, Runnable onFailure) {
        if (player.getStatus().getAccessLevel() < UserStatus.moderator.getAccessLevel()) {
            run(onFailure);
            return;
        }

        // The id is overwritten with the player's own clan id from the server user before sending.
        clan.setId(player.getServerUser().getClanUser().getClanId());

        clanPlatform.updateClan(clan, clan1 -> {
            Gdx.app.postRunnable(() -> {
                // initializePlayer starts an asynchronous reload; callback and updateScore run
                // before it completes.
                initializePlayer();
                invoke(callback, clan1);
                updateScore();
            });
        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> run(onFailure));
        });
    }

    public void getMainInfo(Action<MainInfo> callback,Runnable onFailure) {
        // Every main info request goes out with the flag set to true.
        clanPlatform.getMainInfo(player.getId(), true, mainInfo -> {
            Gdx.app.postRunnable(() -> {
                invoke(callback, mainInfo);
            });
        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> run(onFailure));
        });
    }

    public void getBattleInfo(Action<ClanBattleInfo> callback, Runnable onFailureGettingBatleInfo) {
        // A battle id of 0 runs the failure delegate at once without a request.
        if (player.getBattleId() == 0) {
            run(onFailureGettingBatleInfo);
            return;
        }

        clanPlatform.getBattleInfo(player.getBattleId(), clanBattleInfo -> {
            Gdx.app.postRunnable(() -> {
                invoke(callback, clanBattleInfo);
            });
        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> run(onFailureGettingBatleInfo));
        });
    }

    /**
     * @param query Search query - clan name or tag
     * @param onlyOpen Search only clans having status Open
     * @param callback See also {@link Clan}
     */
    public void searchClan(String query, int empty, boolean onlyOpen, Action<List<Clan>> callback, Runnable onFailure) {
        // The current game score is sent with the query; empty and onlyOpen pass through
        // unchanged.
        clanPlatform.searchClan(query, empty, onlyOpen, gameConnector.getScore(), clans -> {
            Gdx.app.postRunnable(() -> {
                invoke(callback, clans);
            });
        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> run(onFailure));
        });
    }

    public void disbandClan(Action<Boolean> callback) {
        if (player == null || player.getClan() == null) {
            invoke(callback, false);
            return;
        }

        // The deletion request carries only the admin id, set to the player, and the clan id.
        ModifiableClan clan = new ModifiableClan();
        clan.setAdminId(player.getId());
        clan.setId(player.getClan().getId());

        clanPlatform.deleteClan(clan, success -> {
            Gdx.app.postRunnable(() -> {
                // As in updateClan, initializePlayer starts a reload that finishes later; the
                // leave event and callback fire right away.
                initializePlayer();
                playerLeaveClan.onNext(null);
                invoke(callback, success);
            });
        }, error -> {
            // On error the callback runs on the platform's callback thread, before the error is
            // logged through postRunnable.
            invoke(callback, false);
            Gdx.app.postRunnable(() -> errorHandler(error));
        });
    }

    public void updateScore() {
        updateScore(null, null);
    }

    public void updateScore(Runnable onSuccess, Runnable onFailure) {
        // Skipped below member access and for scores below 1; e.g. 0.999 runs onFailure while 1
        // goes on.
        if (player.getStatus().getAccessLevel() < UserStatus.member.getAccessLevel()) {
            run(onFailure);
            return;
        }

        TowerProvider towerProvider = ClansCore.getInstance().getTowerProvider();
        // Height is sent as BigDecimal.valueOf of the provider's value, next to the tower level
        // and the connector's subscription state.
        final BigDecimal height = BigDecimal.valueOf(towerProvider.getTowerHeight());

        BigDecimal score = gameConnector.getScore();
        int towerLevel = towerProvider.getTowerLevel();

        if (score.compareTo(BigDecimal.ONE) < 0) {
            run(onFailure);
            return;
        }

        // Rounded like joinClan, half up to three decimals.
        score = score.setScale(3, RoundingMode.HALF_UP);

        clanPlatform.updateScore(score, height, towerLevel, gameConnector.getSubscriptionState(), player.getId(), player.getClan().getId(), newScore -> {
            // Once the server accepts the score, the clan is reloaded and onSuccess runs after
            // that; the reload gets null in place of onFailure.
            Gdx.app.postRunnable(() -> updatePlayerClan(onSuccess, null));
        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> run(onFailure));
        });
    }

    private void updatePlayerClan() {
        updatePlayerClan(null, null);
    }

    private void updatePlayerClan(Runnable onSuccess, Runnable onFailure) {
        // Only users in clanMember state reload their clan; others get onFailure.
        if (player.getServerUser().getState() != ServerUser.ServerUserState.clanMember) {
            run(onFailure);
            return;
        }

        // getClan already posts to the render thread, and onSuccess is posted once more, so it
        // runs in a later runnable after player.updateClan.
        getClan(player.getClan().getId(), clan -> {
            Gdx.app.postRunnable(() -> {
                player.updateClan(clan);
                Gdx.app.postRunnable(() -> run(onSuccess));
            });
        }, error -> {
            errorHandler(error);
            Gdx.app.postRunnable(() -> run(onFailure));
        });
    }

    private void errorHandler(ErrorInfo error) {
        // Errors without a message are dropped; the rest are logged under LOG_TAG on the render
        // thread.
        if (error == null || error.getMessage() == null) {
            return;
        }

        Gdx.app.postRunnable(() -> Gdx.app.error(LOG_TAG, error.toString()));
    }

    /**
     * Forwards the key to the platform client, which the constructor must have created.
     */
    public void setPriVK(final String priVK) {
        clanPlatform.setPriVK(priVK);
    }
}
