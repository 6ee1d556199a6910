/*
 * Holds the config JSON's "data" object: Jackson fills these package-private fields by their
 * snake_case keys, and MTGConfiguration exposes them through getters. Unknown keys are ignored,
 * and absent keys leave Java defaults, 0 for numbers and null for objects.
 */
package com.torromex.mtg.model.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.torromex.common.ProtectedBigDecimal;
import com.torromex.mtg.model.tower.FloorBonusData;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
class MTGConfigData {
    @JsonProperty("default_grid_dimension")
    int defaultGridDimension;
    @JsonProperty("start_tiles_count")
    int startTilesCount;
    @JsonProperty("last_chance_amount")
    int lastChanceAmount;
    @JsonProperty("max_tile_block")
    long maxTileBlock;
    @JsonProperty("min_tile_block")
    long minTileBlock;
    @JsonProperty("tile_max_value")
    int tileMaxValue;
    @JsonProperty("mine_entrance_normal_cost_multiplier")
    int mineEntranceNormalMultiplier;
    @JsonProperty("mine_entrance_premium_cost")
    BigDecimal minePremiumEntranceCost;
    @JsonProperty("mine_entrance_time_period")
    long mineEntranceTimePeriod;
    @JsonProperty("rare_tower_block_chance")
    float rareTowerBlockChance;
    @JsonProperty("unusual_tower_block")
    long unusualTowerBlock;
    /**
     * Filled through setBonusByLevel, which wraps the parsed decimal.
     */
    @JsonProperty("bonus_by_level")
    ProtectedBigDecimal bonusByLevel;
    @JsonProperty("floor_bonus_level_period")
    int floorBonusLevelPeriod;
    @JsonProperty("floor_bonus")
    List<FloorBonusData> floorBonusList;
    @JsonProperty("boom_starts_from_value")
    int boomStartsFromValue;
    /**
     * Compared against the connector score in MTGPlatform.isTowerVisible; a score equal to this
     * value already shows the tower.
     */
    @JsonProperty("mine_show_at_level")
    BigDecimal mineShowAtLevel;
    /**
     * Compared against the connector score in MTGPlatform.isTowerAvailable in the same way.
     */
    @JsonProperty("mine_available_at_level")
    BigDecimal mineAvailableAtLevel;
    @JsonProperty("tower_base_width")
    int towerBaseWidth;
    @JsonProperty("tower_floors_change")
    List<Integer> towerFloorsChange;
    @JsonProperty("meters_per_unit")
    float metersPerUnit;
    @JsonProperty("merges_for_block")
    int mergesForBlock;
    @JsonProperty("value_distance")
    int valueDistance;
    @JsonProperty("undo_moves_amount")
    int undoMovesAmount;
    @JsonProperty("mtg_removers_initial")
    int mtgRemoversInitialAmount;
    /**
     * JSON object keys are strings, so Jackson parses each key as a Long; a key such as "1000"
     * becomes 1000L.
     */
    @JsonProperty("score_to_blocks")
    Map<Long, Integer> scoreToBlocks;

    /**
     * Jackson uses this setter for "bonus_by_level", so the field always holds a
     * ProtectedBigDecimal rather than a raw BigDecimal.
     */
    @JsonSetter("bonus_by_level")
    private void setBonusByLevel(BigDecimal bonusByLevel) {
        this.bonusByLevel = new ProtectedBigDecimal(bonusByLevel);
    }
}
