/*
 * Keeps the player's league and social-friend standings in a FriendState and runs a periodic
 * league coin reward. Network callbacks from reloadLeagueFriends and updateBordelloFriends turn
 * server records into Friend lists sorted by descending score and store them in the state. For the
 * social list, updateFriendToBeat then picks the next higher-scoring friend. tick re-checks that
 * target about once per second of accumulated delta and announces when the reward becomes
 * grabbable; tryToGrabLeagueReward pays coins scaled by league position. postInitialize must run
 * after construction so a first launch can seed the reward timer.
 */
package com.torromex.digga.model.friends;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.torromex.antiCheat.IAppTimer;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.OfflineTickable;
import com.torromex.digga.model.core.PostInitiable;
import com.torromex.digga.model.friends.entity.Friend;
import com.torromex.digga.model.friends.entity.IAvatarSupplier;
import com.torromex.digga.model.friends.entity.LocalPlayer;
import com.torromex.digga.model.game.entities.digger.DiggerStatistic;
import com.torromex.digga.model.game.entities.general.entities.SocialNetworkType;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.network.entity.ServerPlayerData;
import com.torromex.digga.model.social.VKSocialWrapper;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import rx.Observable;
import rx.subjects.PublishSubject;

public class FriendsManager implements PostInitiable, OfflineTickable
{
    private static final String LOG_TAG = FriendsManager.class.getSimpleName();
    /**
     * Seconds between the checks in tick; tickTimer starts here, so the first check waits one full
     * period.
     */
    private static final float TICK_PERIOD = 1f;

    /**
     * Emits after updateFriendToBeat recomputes the target, including when no friend qualifies;
     * callers only see it as an Observable.
     */
    private PublishSubject<Void> friendToBeatUpdatedEvent = PublishSubject.create();

    private FriendState state;
    private FriendsData data;
    private IAppTimer appTimer;

    private float tickTimer = TICK_PERIOD;
    /**
     * Latch that lets the availability event go out once per reward cycle; tryToGrabLeagueReward
     * clears it.
     */
    private boolean isRewardWasAvailable = false;

    private IAvatarSupplier avatarSupplier;

    /**
     * Ascending by score; the reversed form gives the descending order used for the stored lists,
     * so index 0 holds the highest score.
     */
    private Comparator<Friend> directFriendComparator = (o1, o2) -> Double.compare(o1.getScore(), o2.getScore());
    private Comparator<Friend> reverseFriendComparator = Collections.reverseOrder(directFriendComparator);

    public FriendsManager(FriendsData data, FriendState state, IAppTimer appTimer, VKSocialWrapper socialWrapper)
    {
        this.data = data;
        this.appTimer = appTimer;

        // A null state means nothing was restored, so a fresh one is marked as first launch for
        // postInitialize to read.
        if (state != null)
        {
            this.state = state;
        }
        else
        {
            this.state = new FriendState();
            this.state.setFirstLaunch();
        }

        // Every Friend built later receives this supplier, so it must exist before any list is
        // loaded.
        initializeAvatarSupplier(socialWrapper);
    }

    public IFriendState getState()
    {
        return state;
    }

    public Observable<Void> getFriendToBeatUpdatedEvent()
    {
        return friendToBeatUpdatedEvent;
    }

    @Override
    public void postInitialize()
    {
        if (!state.isFirstLaunch())
        {
            return;
        }

        // Backdates the grab time so the first reward arrives after firstReward rather than a full
        // period: with rewardPeriod 3600000, firstReward 600000 and now T, the grab time becomes
        // T-3000000 and the reward opens at T+600000.
        state.setLeagueRewardGrabTime(appTimer.getActualTime() - (data.rewardPeriod() - data.firstReward()));
    }

    @Override
    public void tick(float delta)
    {
        // The timer is reset to the full period without carrying the overshoot, so with 0.016
        // deltas the check runs on about every 64th call.
        if (tickTimer <= 0)
        {
            tickTimer = TICK_PERIOD;

            checkFriendToBeat();
            // Only the change to available sends event 450; the latch keeps it from repeating
            // until a grab.
            if (!isRewardWasAvailable && isAvailableLeagueReward())
            {
                isRewardWasAvailable = true;
                GlobalEventBus.sendEvent(450);
            }
        }
        tickTimer -= delta;
    }

    public IAvatarSupplier getAvatarSupplier()
    {
        return avatarSupplier;
    }

    private void checkFriendToBeat()
    {
        if (state.getFriendToBeat() == null)
        {
            return;
        }
        // A strictly higher local score is needed; a tie keeps the current target.
        if (LocalPlayer.getLocalScore() > state.getFriendToBeat().getScore())
        {
            updateFriendToBeat();
        }
    }

    public void reloadBordelloFriends(Runnable onSuccess, Runnable onFailure)
    {
        CoreManager coreManager = CoreManager.getInstance();

        // Without a linked social network nothing is requested and the failure callback runs at
        // once.
        if (coreManager.getGeneralManager().getState().getNetworkType() == SocialNetworkType.None)
        {
            if (onFailure != null)
            {
                onFailure.run();
            }
            return;
        }

        // Both outcomes are posted to the render thread before the game manager or onFailure runs.
        coreManager.getPlatformConnector().getVkSocialWrapper()
                .getVkFriends(friendIds -> Gdx.app.postRunnable(() -> coreManager.getGameManager().updateBordelloFriendsBonus(friendIds, onSuccess, onFailure)),
                        () -> Gdx.app.postRunnable(() -> DelegateHelper.run(onFailure)));
    }

    /**
     * Two chained requests: the local player's own record gives the league, then all players of
     * that league are loaded. onSuccess runs only after the second; either request failing calls
     * onFailure.
     */
    public void reloadLeagueFriends(Runnable onSuccess, Runnable onFailure)
    {
        CoreManager.getInstance().getNetworkManager().getPlayerById(CoreManager.getInstance().getGeneralManager().getState().getPlayerId(),
                (playerData) ->
                {
                    Friend localFriend = new Friend(playerData, avatarSupplier);
                    // Update time and league are stored even if the league request then fails; the
                    // time comes from the system clock, not appTimer.
                    state.setLastUpdateTime(System.currentTimeMillis());
                    state.setCurrentLeague(localFriend.getLeague());

                    CoreManager.getInstance().getNetworkManager().getPlayerByLeague(state.getCurrentLeague(),
                            (playerDatas) ->
                            {
                                updateLeagueFromPlayerData(playerDatas);

                                if (onSuccess != null)
                                {
                                    onSuccess.run();
                                }
                            },
                            error ->
                            {
                                Gdx.app.error(LOG_TAG, error.toString());
                                if (onFailure != null)
                                {
                                    onFailure.run();
                                }
                            });
                },
                error ->
                {
                    Gdx.app.log(LOG_TAG, error.toString());
                    if (onFailure != null)
                    {
                        onFailure.run();
                    }
                });
    }

    private void updateLeagueFromPlayerData(List<ServerPlayerData> serverPlayerData)
    {
        List<Friend> friends = Stream.of(serverPlayerData)
                .map(playerData -> new Friend(playerData, avatarSupplier))
                .collect(Collectors.toList());

        updateLeagueFriends(friends);
    }

    private void updateLeagueFriends(List<Friend> friends)
    {
        String localPlayerId = CoreManager.getInstance().getGeneralManager().getState().getPlayerId();
        // The server's copy of the local player may hold an outdated score, so it is swapped for a
        // fresh snapshot and the list re-sorted. Example: scores 500, 300 (local, stale), 100 with
        // local now 600 give local first and position 1.
        List<Friend> fixedFriendPosition = Stream.of(friends).sorted(reverseFriendComparator).collect(Collectors.toList());
        Friend preparedLocal = LocalPlayer.getLocalFriend(); //Getting snapshot

        //Amending position of local player;
        for (int i = fixedFriendPosition.size() - 1; i >= 0; i--)
        {
            // Walking backwards keeps the remove-and-insert at one index from disturbing entries
            // not yet visited.
            if (Objects.equals(fixedFriendPosition.get(i).getPlayerId(), localPlayerId))
            {
                fixedFriendPosition.remove(i);
                fixedFriendPosition.add(i, preparedLocal);
            }
        }

        fixedFriendPosition = Stream.of(fixedFriendPosition).sorted(reverseFriendComparator).collect(Collectors.toList());
        // Position is 1-based; if no element equals the snapshot, indexOf gives -1 and the stored
        // position is 0.
        state.setPositionInLeague(1 + fixedFriendPosition.indexOf(preparedLocal));
        state.setLeagueFriends(fixedFriendPosition);
    }

    public void showFriendDigger(Friend friend)
    {
        // Missing friend, digger or parts makes this a silent no-op.
        if (friend == null || friend.getDigger() == null) return;

        List<Part> parts = friend.getDigger().getParts();

        if (parts == null) return;

        // The digger's own score is the total minus the tower score; the tower score is passed
        // separately, truncated to long.
        CoreManager.getInstance().getAlertManager().showDiggerAlert(
                friend.getNick(),
                friend.getPlayerId(),
                friend.getScore() - friend.getTowerScore(),
                (long) friend.getTowerScore(),
                friend.isAndroidUser(),
                parts,
                parts,
                DiggerStatistic.from(friend.getDigger()),
                false);
    }

    public void openVkSocial(Runnable onClose)
    {
        VKSocialWrapper socialWrapper = CoreManager.getInstance().getPlatformConnector().getVkSocialWrapper();
        // Captures whether VK was the linked network before the module opens, so the close handler
        // can detect a login or logout made inside it.
        boolean currentState = CoreManager.getInstance().getGeneralManager().getState().getNetworkType() == SocialNetworkType.Vk;

        socialWrapper.openSocialModule(() -> Gdx.app.postRunnable(() ->
        {
            if(socialWrapper.isVkLoggedIn() != currentState)
            {
                // A new login links the network and refreshes the friends bonus; onClose runs
                // whether that refresh succeeds or fails.
                if(socialWrapper.isVkLoggedIn())
                {
                    CoreManager.getInstance().getGeneralManager().updatePlayerSocialNetwork(SocialNetworkType.Vk);
                    socialWrapper.getVkFriends(friendIds -> Gdx.app.postRunnable(() -> CoreManager.getInstance().getGameManager().updateBordelloFriendsBonus(friendIds, onClose, () ->
                            { if(onClose != null) onClose.run(); })),
                            () -> Gdx.app.postRunnable(() ->
                            { if(onClose != null) onClose.run(); }));
                }
                else
                {
                    // A logout unlinks through the general manager, and onClose runs afterwards on
                    // the render thread.
                    CoreManager.getInstance().getGeneralManager().logoutVK(() -> Gdx.app.postRunnable(() -> DelegateHelper.run(onClose)));
                }
            }
            else if(onClose != null)
            {
                onClose.run();
            }

        }));
    }

    public void updateBordelloFriends(String[] loadedFriends, Runnable success, Runnable failure)
    {
        // With no social network the stored count is zeroed and failure runs; no request is made.
        if (CoreManager.getInstance().getGeneralManager().getState().getNetworkType() == SocialNetworkType.None)
        {
            state.setBordelloFriendsCount(0);
            if (failure != null)
            {
                failure.run();
            }
            return;
        }

        // Shared success path: server players become Friends and the local snapshot is added so it
        // ranks among them. The list is sorted descending and stored, then the friend to beat is
        // recomputed before success runs.
        Action<List<ServerPlayerData>> onLoadedFriendsData = (serverPlayers) ->
        {
            List<Friend> preparedFriends = new ArrayList<>();
            if (serverPlayers != null)
            {
                for (ServerPlayerData serverPlayer : serverPlayers)
                {
                    preparedFriends.add(new Friend(serverPlayer, avatarSupplier));
                }
            }
            Friend preparedLocal = LocalPlayer.getLocalFriend();
            if (preparedLocal != null)
            {
                preparedFriends.add(preparedLocal);
            }

            Collections.sort(preparedFriends, reverseFriendComparator);

            state.setBordelloFriends(preparedFriends);
            updateFriendToBeat();

            if (success != null)
            {
                success.run();
            }
        };

        if (loadedFriends == null || loadedFriends.length == 0)
        {
            // Runs synchronously, so success fires before the count is set to 0.
            onLoadedFriendsData.invoke(Collections.emptyList());
            state.setBordelloFriendsCount(0);
        }
        else
        {
            // The count is the number of social ids given, not how many the server matched.
            state.setBordelloFriendsCount(loadedFriends.length);

            CoreManager coreManager = CoreManager.getInstance();
            coreManager.getNetworkManager().getPlayersBySocialIds(
                    Stream.of(loadedFriends).collect(Collectors.toList()),
                    coreManager.getGeneralManager().getState().getNetworkType().serverName,
                    onLoadedFriendsData, error ->
                    {
                        if (failure != null)
                        {
                            failure.run();
                        }
                    });
        }
    }

    private void updateFriendToBeat()
    {
        // The list is kept sorted descending so the backward walk below moves from the lowest
        // score upward.
        Collections.sort(state.bordelloFriends, reverseFriendComparator);

        if (state.bordelloFriends == null || state.bordelloFriends.size() == 0)
        {
            return;
        }

        state.setFriendToBeat(null);

        double localScore = LocalPlayer.getLocalScore();
        // Picks the first friend from the bottom whose score strictly exceeds the local score,
        // i.e. the closest higher score: with 900, 400, 200 and local 300 it picks 400. If nobody
        // is higher, the target stays null.
        for (int i = state.bordelloFriends.size() - 1; i >= 0; i--)
        {
            Friend localFriendToBeat = state.bordelloFriends.get(i);

            if (localFriendToBeat.getScore() > localScore)
            {
                state.setFriendToBeat(localFriendToBeat);
                break;
            }
        }

        friendToBeatUpdatedEvent.onNext(null);
    }

    public boolean isAvailableLeagueReward()
    {
        long actualTime = appTimer.getActualTime();
        long rewardTime = state.getLeagueRewardGrabTime() + data.rewardPeriod();
        // Available only strictly after grab time plus period, both on appTimer's clock.
        return actualTime > rewardTime;
    }


    public void tryToGrabLeagueReward()
    {
        if (!isAvailableLeagueReward())
        {
            return;
        }

        // Records the grab 1000 appTimer units in the past, so the next reward opens that much
        // before a full period.
        state.setLeagueRewardGrabTime(appTimer.getActualTime() - 1000);
        BBNumber reward = getLeagueRewardValue();
        CoreManager.getInstance().getShopManager().addCoins(reward);
        CoreManager.getInstance().getAnalyticsManager().onLeagueRewardGrab();
        // Saving after both the timer and coin changes persists them together.
        CoreManager.getInstance().save();

        GlobalEventBus.sendEvent(451);
        // Clearing the latch lets tick announce the next availability.
        isRewardWasAvailable = false;
    }

    public BBNumber getLeagueRewardValue()
    {
        // Integer division groups positions into tens: 1–10 gives key "1-10", 23 gives "21-30".
        // Position 0 gives (-1)/10 = 0 in Java, so it also maps to "1-10". The multiplier for the
        // bucket is scaled by coins per second; a missing bucket pays zero.
        int positionShift = (state.getPositionInLeague() - 1) / 10 * 10;
        BBNumber mul = CoreManager.getInstance().getGameManager().getState().getCoinsPerSecond();

        Map<String, BBNumber> multipliers = data.topMultipliers();
        String key = String.format(Locale.ENGLISH, "%d-%d", positionShift + 1, positionShift + 10);
        return multipliers.containsKey(key) ? multipliers.get(key).multiply(mul) : NumberFactory.ZERO;
    }

    public long getNextLeagueRewardTime()
    {
        // The same moment isAvailableLeagueReward compares against; the reward opens once the
        // actual time passes it.
        return state.getLeagueRewardGrabTime() + data.rewardPeriod();
    }

    private void initializeAvatarSupplier(VKSocialWrapper socialWrapper)
    {
        avatarSupplier = new IAvatarSupplier()
        {
            // Caches decoded textures by user id for the supplier's lifetime.
            HashMap<String, Texture> cached = new HashMap<>();

            @Override
            public void loadAvatar(final String userId, final Action<Texture> avatarDrawable)
            {
                // A missing id answers null at once, on the caller's thread.
                if (userId == null || userId.isEmpty())
                {
                    DelegateHelper.invoke(avatarDrawable, null);
                    return;
                }

                if (cached.containsKey(userId))
                {
                    // Cache hits are posted to the render thread rather than answered inline.
                    Gdx.app.postRunnable(() -> DelegateHelper.invoke(avatarDrawable, cached.get(userId)));
                    return;
                }

                socialWrapper.getUserpic(Long.valueOf(userId), (url) ->
                {
                    if (url == null)
                    {
                        DelegateHelper.invoke(avatarDrawable, null);
                        return;
                    }

                    Net.HttpRequest httpRequest = new Net.HttpRequest();
                    httpRequest.setMethod(Net.HttpMethods.GET);
                    httpRequest.setUrl(url);

                    Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener()
                    {
                        @Override
                        public void handleHttpResponse(Net.HttpResponse httpResponse)
                        {
                            // Any non-200 status answers null and caches nothing, so a later call
                            // will fetch again.
                            if (httpResponse.getStatus().getStatusCode() != 200)
                            {
                                DelegateHelper.invoke(avatarDrawable, null);
                                return;
                            }

                            final byte[] bytes = httpResponse.getResult();

                            // Texture creation needs the libGDX GL thread, so decoding and upload
                            // are posted there.
                            Gdx.app.postRunnable(() ->
                            {
                                Pixmap pixmap;
                                try
                                {
                                    pixmap = new Pixmap(bytes, 0, bytes.length);
                                }
                                catch (GdxRuntimeException e)
                                {
                                    // Bytes that fail to decode answer null and are not cached.
                                    DelegateHelper.invoke(avatarDrawable, null);
                                    return;
                                }
                                Texture texture = new Texture(pixmap);
                                // Only successfully decoded avatars enter the cache.
                                cached.put(userId, texture);
                                DelegateHelper.invoke(avatarDrawable, texture);
                            });
                        }

                        @Override
                        public void failed(Throwable t)
                        {
                            DelegateHelper.invoke(avatarDrawable, null);
                        }

                        @Override
                        public void cancelled()
                        {
                            DelegateHelper.invoke(avatarDrawable, null);
                        }
                    });
                });
            }
        };
    }
}
