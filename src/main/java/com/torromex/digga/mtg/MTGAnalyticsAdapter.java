/*
 * Forwards game callbacks to the host app's analytics and event bus. Game starts and block
 * collection are first reported to the core analytics manager and then post a numbered event on
 * the global event bus. King reach and floor built only post their events.
 */
package com.torromex.digga.mtg;

import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.mtg.game.IAnalyticsAdapter;

public class MTGAnalyticsAdapter implements IAnalyticsAdapter
{
    @Override
    public void on2kGameStarted()
    {
        // Coin starts use the ForCoins analytics call. They share event 502 with crystal starts,
        // so bus listeners cannot tell the two apart.
        CoreManager.getInstance().getAnalyticsManager().on2kGameStartedForCoins();
        GlobalEventBus.sendEvent(502);
    }

    @Override
    public void on2kGameStartedForCrystals()
    {
        CoreManager.getInstance().getAnalyticsManager().on2kGameStartedForCrystals();
        // The extra analytics call fires only when the shop state holds a non-null, non-empty
        // unused in-app caption.
        String caption = CoreManager.getInstance().getShopManager().getState().getUnusedInAppCaption();
        if(caption != null && !caption.isEmpty())
        {
            CoreManager.getInstance().getAnalyticsManager().onTowerPlayAfterInapp();
        }

        GlobalEventBus.sendEvent(502);
        // Crystal starts post event 101 as well, always after 502.
        GlobalEventBus.sendEvent(101);
    }

    @Override
    public void onBlockCollectedIn2k(int layerNumber, int blockPriceType, int blockPriceForDisplay)
    {
        CoreManager.getInstance().getAnalyticsManager().onBlockCollectedIn2k(layerNumber, blockPriceType, blockPriceForDisplay);
        GlobalEventBus.sendEvent(503);
    }

    @Override
    public void onKingReach()
    {
        GlobalEventBus.sendEvent(500);
    }

    @Override
    public void onFloorBuilt()
    {
        GlobalEventBus.sendEvent(501);
    }
}
