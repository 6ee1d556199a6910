package com.torromex.clanplatform.model;

import com.torromex.clanplatform.network.response.TopClansContainer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The data class that is returned in the result of requesting information about a clan
 * along with the clan top, the top countries and the rewarded top clans
 */
public class WorldClanTop extends ClanTop {

    /**
     * The default is overwritten by the constructor, so a null argument leaves this null, not
     * empty.
     */
    private List<CountryTopEntry> topCountries = Collections.emptyList();
    private TopClansContainer rewardedTopClans;


    /**
     * The lists and container are stored as given, not copied.
     */
    public WorldClanTop(Clan clan, Map<Long, Clan> topClans,
                        List<CountryTopEntry> topCountries,
                        TopClansContainer rewardedTopClans) {

        // The base class holds the clan and the top clans map; this class adds only country and
        // rewarded data.
        super(clan, topClans);
        this.topCountries = topCountries;
        this.rewardedTopClans = rewardedTopClans;
    }


    //---------------------------------------------------------------
    // API
    //---------------------------------------------------------------

    public List<CountryTopEntry> getTopCountries() {
        return topCountries;
    }


    public TopClansContainer getRewardedTopClans() {
        return rewardedTopClans;
    }
}
