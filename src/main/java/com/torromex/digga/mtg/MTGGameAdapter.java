/*
 * Bridges the game's BigDecimal-based IGameAdapter API to the CoreManager singletons. Currency
 * amounts are converted with NumberFactory before reaching the shop manager, and converted back
 * with toBigDecimal when read. Notifications and alerts go to their managers, and remote player
 * profiles come from the network manager. Profiles are built as CommonPlayerProfile, which may
 * pick up a social id from server data for avatar loading. getCurrentPlayer and getScore both use
 * the current kilometer as the score.
 */
package com.torromex.digga.mtg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.torromex.common.helpers.CastHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.GameManager;
import com.torromex.digga.model.game.entities.general.IGeneralState;
import com.torromex.digga.model.ingameNotifications.entities.GameNotification;
import com.torromex.digga.model.network.NetworkManager;
import com.torromex.digga.model.network.entity.ServerPlayerData;
import com.torromex.mtg.game.IGameAdapter;
import com.torromex.mtg.model.entities.PlayerProfile;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MTGGameAdapter implements IGameAdapter
{
    @Override
    public void spendCoins(BigDecimal amount, Runnable onSuccess, Action<String> onFailed)
    {
        // The shop manager receives the success and failure callbacks unchanged. Failure here
        // takes a String, whereas spendCrystals takes a plain Runnable.
        CoreManager.getInstance().getShopManager().spendCoins(NumberFactory.fromBigDecimal(amount), onSuccess, onFailed);
    }

    @Override
    public void addCoins(BigDecimal amount)
    {
        CoreManager.getInstance().getShopManager().addCoins(NumberFactory.fromBigDecimal(amount));
    }

    @Override
    public BigDecimal getCoins()
    {
        return CoreManager.getInstance().getShopManager().getState().getCoins().toBigDecimal();
    }

    @Override
    public BigDecimal getCoinsPerSecond()
    {
        // Coins per second comes from the game manager's state, not from the shop state used by
        // getCoins.
        return CoreManager.getInstance().getGameManager().getState().getCoinsPerSecond().toBigDecimal();
    }

    @Override
    public void spendCrystals(BigDecimal amount, Runnable onSuccess, Runnable onFailed)
    {
        CoreManager.getInstance().getShopManager().spendCrystals(NumberFactory.fromBigDecimal(amount), onSuccess, onFailed);
    }

    @Override
    public void addCrystals(BigDecimal amount)
    {
        CoreManager.getInstance().getShopManager().addCrystals(NumberFactory.fromBigDecimal(amount));
    }

    @Override
    public String getPlayerId()
    {
        return CoreManager.getInstance().getGeneralManager().getState().getPlayerId();
    }

    @Override
    public String prettyFormatNumber(BigDecimal number)
    {
        return CurrencyHelper.getLetterFormattedAmount(NumberFactory.fromBigDecimal(number));
    }

    /**
     * The three show methods differ only in the NotificationType passed to the shared
     * showNotification helper.
     */
    @Override
    public void showNeutralNotification(String text)
    {
        this.showNotification(new GameNotification(GameNotification.NotificationType.Neutral, text));
    }

    @Override
    public void showPositiveNotification(String text)
    {
        this.showNotification(new GameNotification(GameNotification.NotificationType.Positive, text));
    }

    @Override
    public void showNegativeNotification(String text)
    {
        this.showNotification(new GameNotification(GameNotification.NotificationType.Negative, text));
    }

    private void showNotification(GameNotification notification)
    {
        CoreManager.getInstance().getIngameNotificationManager().addNotification(notification);
    }

    @Override
    public void getPlayerProfileById(long playerId, final Action<PlayerProfile> onDataReceived, final Runnable onError)
    {
        // The numeric id is sent as its decimal string. Both outcomes are reposted with
        // Gdx.app.postRunnable, so the caller's callbacks run on the libGDX application thread.
        CoreManager.getInstance().getNetworkManager().getPlayerById(Long.toString(playerId), data ->
        {
            // The conversion runs inside the network callback, before the repost; only the
            // delivery is deferred.
            final PlayerProfile profile = serverPlayerDataToPlayerProfile(data);
            Gdx.app.postRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    DelegateHelper.invoke(onDataReceived, profile);
                }
            });
        }, error ->
        {
            Gdx.app.postRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    DelegateHelper.run(onError);
                }
            });
        });
    }

    @Override
    public void getPlayerProfilesByIds(long[] playerIds, final Action<List<PlayerProfile>> onDataReceived, final Runnable onError)
    {
        // Zero ids are skipped. For example, {5, 0, 7} requests ["5", "7"].
        final List<String> ids = new ArrayList<String>();

        for(long playerId : playerIds)
        {
            if(playerId != 0)
            {
                ids.add(Long.toString(playerId));
            }
        }

        NetworkManager networkManager = CoreManager.getInstance().getNetworkManager();

        // An empty array, or one holding only zeros, answers at once with an empty list and makes
        // no network call.
        if(ids.size() > 0)
        {
            // Unlike getPlayerProfileById, these callbacks are invoked directly, without
            // postRunnable.
            networkManager.getPlayerByIds(ids, data ->
            {
                final List<PlayerProfile> profiles = new ArrayList<>();
                // Null data yields an empty list through onDataReceived rather than onError.
                if(data != null)
                {
                    for (ServerPlayerData playerData : data)
                    {
                        profiles.add(serverPlayerDataToPlayerProfile(playerData));
                    }
                }
                DelegateHelper.invoke(onDataReceived, profiles);
            }, error ->
            {
                DelegateHelper.run(onError);
            });
        }
        else
        {
            DelegateHelper.invoke(onDataReceived, Collections.<PlayerProfile>emptyList());
        }
    }

    @Override
    public PlayerProfile getCurrentPlayer()
    {
        CoreManager coreManager = CoreManager.getInstance();
        IGeneralState generalState = coreManager.getGeneralManager().getState();
        GameManager gameManager = coreManager.getGameManager();
        long id;
        try
        {
            // A player id that is not a valid long maps to id 0 instead of failing.
            id = Long.parseLong(generalState.getPlayerId());
        }
        catch (NumberFormatException e)
        {
            id = 0;
        }
        String nick = generalState.getPlayerNick();
        BigDecimal score = BigDecimal.valueOf(gameManager.getCurrentKilometer());
        int league = coreManager.getFriendsManager().getState().getCurrentLeague();
        // The current player gets timeAdd -1 and no parsed server data, so its socId is never set.
        return new CommonPlayerProfile(id, nick, score, league, -1);
    }

    @Override
    public void showCrystalAlert(BigDecimal amount)
    {
        CoreManager.getInstance().getAlertManager().showImportantCrystalAlert(NumberFactory.fromBigDecimal(amount));
    }

    @Override
    public void showCoinsAlert(BigDecimal amount)
    {
        CoreManager.getInstance().getAlertManager().showImportantCoinsAlert(NumberFactory.fromBigDecimal(amount));
    }

    @Override
    public void showFreeRemoverAlert(Runnable onBuy, Runnable onCancel)
    {
        CoreManager.getInstance().getAlertManager().showFreeMtgRemoversAlert(onBuy, onCancel);
    }

    @Override
    public void showBuyRemoversAlert()
    {
        CoreManager.getInstance().getAlertManager().showBuyMtgRemoversAlert();
    }

    private PlayerProfile serverPlayerDataToPlayerProfile(ServerPlayerData data)
    {
        // Fields are copied from the server record first; parseServerPlayerData then fills the
        // optional social id.
        CommonPlayerProfile profile = new CommonPlayerProfile(Long.parseLong(data.getPlayerId()),
                data.getNickname(),
                BigDecimal.valueOf(data.getScore()),
                data.getLeague(),
                data.getTimeAdd());
        profile.parseServerPlayerData(data);
        return profile;
    }

    @Override
    public void save()
    {
        CoreManager.getInstance().tryToSave();
    }

    @Override
    public BigDecimal getScore()
    {
        CoreManager core = CoreManager.getInstance();
        // A missing core or game manager gives a score of zero instead of throwing.
        if (core != null && core.getGameManager() != null)
        {
            return BigDecimal.valueOf(core.getGameManager().getCurrentKilometer());
        }
        return BigDecimal.ZERO;
    }

    @Override
    public String getApiVersion()
    {
        return GameConfiguration.getInstance().getServerAppVersion();
    }

///////////////////////////////////////////////////////////////////////////
// Custom PlayerProfile implementation
///////////////////////////////////////////////////////////////////////////

    private class CommonPlayerProfile extends PlayerProfile
    {
        /**
         * Set only by parseServerPlayerData, and passed to the avatar supplier as is.
         */
        private String socId;

        CommonPlayerProfile(long id, String name, BigDecimal score, int league, long timeAdd)
        {
            super(id, name, score, league, timeAdd);
        }

        void parseServerPlayerData(ServerPlayerData data)
        {
            Map<String, Object> parsedData =  data.getData();
            if(parsedData != null)
            {
                String currentNetwork = CastHelper.as(parsedData.get("cur_network"), String.class);
                String socId = CastHelper.as(parsedData.get("cur_soc_id"), String.class);
                // Both cur_network and cur_soc_id must be non-null after CastHelper.as. Only the
                // soc id is kept; the network value is just a presence check.
                if(currentNetwork != null && socId != null)
                    this. socId = socId;
            }
        }

        @Override
        public void getAvatar(final Action<Texture> texture)
        {
            CoreManager.getInstance().getFriendsManager().getAvatarSupplier().loadAvatar(socId, texture);
        }
    }
}
