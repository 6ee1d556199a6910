/*
 * Top-level lucky bonus configuration read by Jackson: a map of levels, the list of
 * LuckyBonusContent entries and a restriction period.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.TreeMap;

public class LuckyBonusData {

    /**
     * A TreeMap keeps the integer keys in ascending order, so callers can use floor or ceiling
     * lookups on them.
     */
    @JsonProperty("levels")
    private TreeMap<Integer, Integer> levels;

    @JsonProperty("content")
    private List<LuckyBonusContent> content;

    @JsonProperty("restriction_period")
    private long restrictionPeriod;

    public TreeMap<Integer, Integer> getLevels() {
        return levels;
    }

    public List<LuckyBonusContent> getContent() {
        return content;
    }

    public long getRestrictionPeriod() {
        return restrictionPeriod;
    }

}
