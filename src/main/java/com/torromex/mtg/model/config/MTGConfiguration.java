/*
 * Process-wide configuration parsed from a JSON string: the top-level "data" object becomes
 * MTGConfigData, and each getter returns one of its fields. A successful initialize replaces the
 * singleton. On null or empty input, or on a parse failure, it logs through libGDX and keeps the
 * previous instance, which is null if none existed, so getInstance can return null.
 */
package com.torromex.mtg.model.config;

import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.mtg.model.tower.FloorBonusData;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MTGConfiguration {

    private final static String LOG_TAG = MTGConfiguration.class.getSimpleName();

    /**
     * Replaced only by a successful initialize; never cleared.
     */
    private static MTGConfiguration INSTANCE = null;

    @JsonProperty("data")
    private MTGConfigData data;

    public static MTGConfiguration getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so instances come only from Jackson inside initialize.
     */
    private MTGConfiguration() {}

    public static void initialize(final String json) {
        if (json == null || json.isEmpty()) {
            Gdx.app.error(LOG_TAG, "Config is empty");
            return;
        }

        ObjectMapper mapper = new ObjectMapper();
        // Unknown keys are tolerated both here and through the class annotation, so extra
        // top-level fields in the config do not fail parsing.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        try {
            INSTANCE = mapper.readValue(json, MTGConfiguration.class);
        } catch (IOException e) {
            Gdx.app.error(LOG_TAG, "Can't read the config", e);
        }
    }

    public int getDefaultGridDimension() {
        return data.defaultGridDimension;
    }

    /**
     * The stored value is an int; this getter, like getTileMaxValue and getBoomStartsFromValue,
     * widens it to long.
     */
    public long getStartTilesCount() {
        return data.startTilesCount;
    }

    public long getTileMaxValue() {
        return data.tileMaxValue;
    }

    public long getBoomStartsFromValue() {
        return data.boomStartsFromValue;
    }

    public int getMineEntranceNormalMultiplier() {
        return data.mineEntranceNormalMultiplier;
    }

    public BigDecimal getMinePremiumEntranceCost() {
        return data.minePremiumEntranceCost;
    }

    public long getMineEntranceTimePeriod() {
        return data.mineEntranceTimePeriod;
    }

    public float getRareTowerBlockChance() {
        return data.rareTowerBlockChance;
    }

    public long getUnusualTowerBlockValue() {
        return data.unusualTowerBlock;
    }

    public long getMinBlockValue() {
            return data.minTileBlock;
    }

    public long getMaxBlockValue() {
        return data.maxTileBlock;
    }

    public float getBonusByLevel() {
        // Converted to float for the multiplication in MTGPlatform.getTowerScore, so decimal
        // values such as 0.1 are only approximated.
        return data.bonusByLevel.getValue().floatValue();
    }

    public int getFloorBonusLevelPeriod() {
        return data.floorBonusLevelPeriod;
    }

    public List<FloorBonusData> getFloorBonusList() {
        // Returns the parsed list itself, or null when the key was absent.
        return data.floorBonusList;
    }

    public BigDecimal getMineShowAtLevel() {
        return data.mineShowAtLevel;
    }

    public BigDecimal getMineAvailableAtLevel() {
        return data.mineAvailableAtLevel;
    }

    public int getTowerBaseWidth() {
        return data.towerBaseWidth;
    }

    public List<Integer> getTowerFloorsChange() {
        return data.towerFloorsChange;
    }

    public float getMetersPerUnit() {
        return data.metersPerUnit;
    }

    public int getMergesForBlock() {
        return data.mergesForBlock;
    }

    public int getValueDistance() {
        return data.valueDistance;
    }

    public int getUndoMovesAmount() {
        return data.undoMovesAmount;
    }

    public int getMtgRemoversInitialAmount() {
        return data.mtgRemoversInitialAmount;
    }

    public int getLastChanceAmount() {
        return data.lastChanceAmount;
    }

    public Map<Long, Integer> getScoreToBlocks() {
        // Returns the parsed map itself, or null when "score_to_blocks" was absent.
        return data.scoreToBlocks;
    }
}
