/*
 * Holds the recommended clans under the JSON key "clans". The private no-argument constructor
 * keeps the empty default, and the getter turns a null list into an immutable empty one.
 */
package com.torromex.clanplatform.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

public class RecommendedClans {
    private RecommendedClans() {}
    public RecommendedClans(List<Clan> list) { this.clansList = list; }

    @JsonProperty("clans")
    private List<Clan> clansList = Collections.emptyList();

    @JsonIgnore
    public List<Clan> getClansList() {
        if (clansList == null) {
            return Collections.emptyList();
        }
        return clansList;
    }
}
