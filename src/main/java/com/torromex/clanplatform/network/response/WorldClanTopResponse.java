/*
 * Adds a per-country list from "country_top" and top-three groups from "top", nested in a
 * TopClansContainer, to the inherited clan ranking. Neither new field has a default, so each
 * getter returns null when its key is absent.
 */
package com.torromex.clanplatform.network.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.clanplatform.model.CountryTopEntry;

import java.util.List;

public class WorldClanTopResponse extends ClanTopResponse {

    @JsonProperty("country_top")
    private List<CountryTopEntry> countryTop;
    @JsonProperty("top")
    private TopClansContainer topClans;

    public List<CountryTopEntry> getCountryTop() {
        return countryTop;
    }

    public TopClansContainer getTopClans() {
        return topClans;
    }

}
