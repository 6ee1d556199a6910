/*
 * Fetches the clan tower leaderboard through ClansCore's request manager and hands the caller a
 * list of ITowerClan views. On success, convertClans wraps each clan in a ClanAdapter carrying its
 * 1-based place. On a request failure only the onError runnable runs, and the ErrorInfo is
 * dropped. Each ClanAdapter reads title, tower height and level from the wrapped Clan on every
 * call, so the values track that object rather than a snapshot.
 */
package com.torromex.digga.mtg;

import com.annimon.stream.IntPair;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torromex.clanplatform.common.ErrorInfo;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ClanTowerTop;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.mtg.game.ClansProvider;
import com.torromex.mtg.game.ITowerClan;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class MTGClansProvider implements ClansProvider
{
    @Override
    public void getTowerClanTop(int count, final Action<List<ITowerClan>> callback, final Runnable onError)
    {
        ClansCore.getInstance().getRequestsManager().getTowerTopList(
                count,
                new Action<ClanTowerTop>()
                {
                    @Override
                    public void invoke(ClanTowerTop arg1)
                    {
                        convertClans(arg1, callback);
                    }
                },
                new Action<ErrorInfo>()
                {
                    @Override
                    public void invoke(ErrorInfo arg1)
                    {
                        DelegateHelper.run(onError);
                    }
                }
        );
    }

    /**
     * A null top or a null list still goes to the success callback, as an empty list, so callers
     * see "no clans" rather than an error.
     */
    private void convertClans(ClanTowerTop clanTowerTop, Action<List<ITowerClan>> callback)
    {
        if (clanTowerTop == null || clanTowerTop.getTopClansList() == null)
        {
            DelegateHelper.invoke(callback, Collections.<ITowerClan>emptyList());
            return;
        }

        // Nulls are removed before indexing, so places stay consecutive. For example, [A, null, B]
        // gives A place 1 and B place 2.
        DelegateHelper.invoke(callback, Stream.of(clanTowerTop.getTopClansList())
                .withoutNulls()
                .indexed()
                .map(new Function<IntPair<Clan>, ITowerClan>()
                {
                    @Override
                    public ITowerClan apply(IntPair<Clan> value)
                    {
                        // The IntPair's first value is the zero-based index, so adding 1 yields
                        // ranks starting at 1.
                        return new ClanAdapter(value.getSecond(), value.getFirst() + 1);
                    }
                })
                .toList());
    }

    /**
     * Inner class, so it can reach ClansCore the same way the outer class does. The place is fixed
     * at construction, while the other getters delegate to the clan.
     */
    private class ClanAdapter implements ITowerClan
    {
        private Clan clan;
        private long place;

        public ClanAdapter(Clan clan, long place)
        {
            this.clan = clan;
            this.place = place;
        }

        @Override
        public Actor createIcon()
        {
            // A new icon actor is built on every call; callers that add it to a stage get a
            // separate instance each time.
            return ClansCore.getInstance().getIconFactory().build(clan).getActor();
        }

        @Override
        public String getTitle()
        {
            return clan.getTitle();
        }

        @Override
        public BigDecimal getTowerScore()
        {
            // The tower score reported to the game is the clan's tower height.
            return clan.getTowerHeight();
        }

        @Override
        public int getTowerLevel()
        {
            return clan.getTowerLevel();
        }

        @Override
        public long getPlace()
        {
            return place;
        }
    }
}
