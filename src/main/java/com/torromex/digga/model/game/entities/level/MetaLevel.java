/*
 * Builds the combined mineral and chest output of every level before the current one, then mines
 * minerals from it. createMetaLevel walks the level data and sums each mineral's mining speed and
 * each chest's rate over levels whose identifier is below the current level. It takes the location
 * from those same levels and drops sources at or below a tiny threshold. The overload that takes a
 * saved data map restores source lists from it and feeds them back in as the previous meta level.
 * mineSimple turns elapsed time into work and lets each mineral source write into one shared
 * output pack.
 */
package com.torromex.digga.model.game.entities.level;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.utils.IntMap;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.chests.ChestSource;
import com.torromex.digga.model.game.entities.minerals.MineralSource;
import com.torromex.digga.model.game.entities.minerals.MineralsPack;
import com.torromex.digga.model.game.entities.minerals.SimpleMineralsPack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MetaLevel {

    /**
     * Rates not strictly above this are treated as zero and removed from the built lists. The
     * BBNumber copy is used for the mineral comparison.
     */
    private static final float MINIMAL_SOURCE_SPEED = 1e-7f;
    private static final BBNumber MINIMAL_BIG_DECIMAL_SOURCE_SPEED = NumberFactory.fromDouble(MINIMAL_SOURCE_SPEED);

    private MineralsPack outputPack = new MineralsPack();
    /**
     * This one instance is cleared and refilled by every mineSimple call.
     */
    private SimpleMineralsPack simpleOutputPack = new SimpleMineralsPack();

    @JsonProperty
    private int locationIndex;
    private List<MineralSource> mineralSources;
    private List<ChestSource> chestSources;

    private MetaLevel() { }

    private MetaLevel(int locationIndex, List<MineralSource> mineralSources, List<ChestSource> chestSources) {
        this.locationIndex = locationIndex;
        this.mineralSources = mineralSources;
        this.chestSources = chestSources;
    }

    /**
     * A null argument leaves every field at its default, lists included. Otherwise the lists are
     * new ArrayLists, but the source objects inside them are shared with the argument.
     */
    public MetaLevel(MetaLevel metaLevel) {
        if (metaLevel == null){
            return;
        }

        this.locationIndex = metaLevel.getLocationIndex();

        if (metaLevel.mineralSources == null){
            mineralSources = new ArrayList<>();
        }
        else {
            mineralSources = new ArrayList<>(metaLevel.mineralSources);
        }

        if (metaLevel.chestSources == null) {
            chestSources = new ArrayList<>();
        }
        else {
            chestSources = new ArrayList<>(metaLevel.chestSources);
        }
    }

    //region GETTERS AND SETTERS

    @JsonIgnore
    public int getLocationIndex() {
        return locationIndex;
    }

    @JsonIgnore
    public List<MineralSource> getMineralSources() {
        return Collections.unmodifiableList(mineralSources);
    }

    @JsonIgnore
    public Iterable<ChestSource> getChestSources() {
        // Unlike getMineralSources, this returns the stored list itself rather than a read-only
        // view.
        return chestSources;
    }

    //endregion


    public static MetaLevel createMetaLevel(Iterable<LevelData> levelDataCollection, MetaLevel previousMetaLevel, Level level) {
        int locationIndex = GameConfiguration.getInstance().getInitialLocationIndex();
        IntMap<MineralSource> mineralSourceMap = new IntMap<>();
        IntMap<ChestSource> chestSourceMap = new IntMap<>();

        // Each previous source id is seeded at zero, so its final rate comes only from the level
        // data summed below. Ids that gain nothing stay at zero and are removed by the filters.
        if (previousMetaLevel != null) {
            for (MineralSource mineralSource : previousMetaLevel.mineralSources) {
                mineralSourceMap.put(mineralSource.getMineralId(), new MineralSource(mineralSource.getMineralId(), NumberFactory.ZERO));
            }

            for (ChestSource chestSource : previousMetaLevel.chestSources) {
                chestSourceMap.put(chestSource.getChestId(), new ChestSource(chestSource.getChestId(), 0));
            }
        }

        // A null level counts as 0, so with positive identifiers no level qualifies: nothing is
        // summed and the configured initial location is kept.
        int levelIdentifier = level == null ? 0 : level.getIdentifier();
        LevelData lastValidLevelData = null;

        // Aggregate level data
        for (LevelData levelData : levelDataCollection) {
            if (lastValidLevelData == null) {
                lastValidLevelData = levelData;
            }
            // Among earlier levels, the last one in iteration order with a non-zero location sets
            // the location. A location of 0 keeps the current value.
            if (levelData.getIdentifier() < levelIdentifier && levelData.getLocation() != 0) {
                locationIndex = levelData.getLocation();
                lastValidLevelData = levelData;
            }

            // Only levels strictly before the current one contribute. For example, with current
            // level 30 and levels 10, 20 and 30, a mineral at 0.5 in level 10 and 0.25 in level 20
            // ends at 0.75.
            if (levelData.getIdentifier() >= levelIdentifier) {
                continue;
            }

            // Aggregate minerals
            Map<Integer, BBNumber> mineralSources = levelData.getMineralIdToMiningSpeed();
            if (mineralSources != null) {
                for (Map.Entry<Integer, BBNumber> mineralSource : mineralSources.entrySet()) {
                    MineralSource currentMineralSource = mineralSourceMap.get(mineralSource.getKey());
                    if (currentMineralSource == null) {
                        currentMineralSource = new MineralSource(mineralSource.getKey(), mineralSource.getValue());
                        mineralSourceMap.put(mineralSource.getKey(), currentMineralSource);
                    } else {
                        currentMineralSource.setMiningSpeed(currentMineralSource.getMiningSpeed().add(mineralSource.getValue()));
                    }
                }
            }

            // Aggregate chests
            Map<Integer, Float> chestSources = levelData.getChestIdToChestsPerSecond();
            if (chestSources != null) {
                for (Map.Entry<Integer, Float> chestSource : chestSources.entrySet()) {
                    ChestSource currentChestSource = chestSourceMap.get(chestSource.getKey());
                    if (currentChestSource == null) {
                        currentChestSource = new ChestSource(chestSource.getKey(), chestSource.getValue());
                        chestSourceMap.put(chestSource.getKey(), currentChestSource);
                    } else {
                        currentChestSource.setChestPerSecond(currentChestSource.getChestPerSecond() + chestSource.getValue());
                    }
                }
            }
        }

        // Convert maps to lists
        List<MineralSource> mineralSources = Stream.of(mineralSourceMap.values().iterator())
                .filter(mineralSource -> mineralSource.getMiningSpeed().compareTo(MINIMAL_BIG_DECIMAL_SOURCE_SPEED) > 0)
                .collect(Collectors.toList());
        // Chest rates are compared against the float threshold directly. Both lists follow the
        // IntMap's iteration order, not the order of the level data.
        List<ChestSource> chestSources = Stream.of(chestSourceMap.values().iterator())
                .filter(chestSource -> chestSource.getChestPerSecond() > MINIMAL_SOURCE_SPEED)
                .collect(Collectors.toList());

        return new MetaLevel(locationIndex, mineralSources, chestSources);
    }

    public static MetaLevel createMetaLevel(Iterable<LevelData> levelDataCollection, Map<String, Object> data, Level level) {
        // This first call only supplies a meta level with no history, which the saved data then
        // fills.
        MetaLevel metaLevel = createMetaLevel(levelDataCollection, (MetaLevel) null, level);
        if (data == null) {
            return metaLevel;
        }

        ObjectMapper objectMapper = DiggerGame.getObjectMapper();
        if (data.containsKey("mineral_sources")) {
            // The shared ObjectMapper converts each saved entry into a source object. A value
            // stored under this key that is not a List fails the cast.
            metaLevel.mineralSources = Stream.ofNullable((List<Object>) data.get("mineral_sources"))
                    .map(e -> objectMapper.convertValue(e, MineralSource.class)).toList();
        }
        if (data.containsKey("chest_sources")) {
            metaLevel.chestSources = Stream.ofNullable((List<Object>) data.get("chest_sources"))
                    .map(e -> objectMapper.convertValue(e, ChestSource.class)).toList();
        }
        if (data.containsKey("visual_location_index")) {
            metaLevel.locationIndex = Integer.valueOf(data.get("visual_location_index").toString());
        }

        // The second call reads only the source ids from metaLevel, as zero seeds. Rates and
        // location are recomputed from levelDataCollection.
        return createMetaLevel(levelDataCollection, metaLevel, level);
    }

    public SimpleMineralsPack mineSimple(float time, double upgraderBonus) {
        float work = calculateWork(time, upgraderBonus);
        // The pack is cleared and reused, so the returned object is overwritten by the next call.
        // Copy its contents before mining again.
        simpleOutputPack.clear();
        for (MineralSource mineralSource : mineralSources) {
            mineralSource.mine(work, simpleOutputPack);
        }
        return simpleOutputPack;
    }

    private float calculateWork(float time, double upgraderBonus) {
        // Work is time scaled by the bonus, so 2 seconds at bonus 1.5 give 3.
        return (float) (time * upgraderBonus);
    }

}
