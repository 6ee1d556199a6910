/*
 * Global registry of mine boosters keyed by identifier. init builds the map and replaces any
 * earlier instance; getInstance returns null until init has run. Lookups return the stored
 * objects, and the full collection is a lazily built read-only view.
 */
package com.torromex.digga.model.game.entities.boosters;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Factory for mine boosters
 */
public class MineBoosterFactory {
    private static MineBoosterFactory INSTANCE;

    private Map<Integer, MineBooster> identifierToMineBoosterData;
    private Collection<MineBooster> unmodifiableMineBoosterCollection;

    public static MineBoosterFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the whole instance, so the lazily cached collection view is rebuilt for the new
     * data.
     */
    public static void init(Iterable<MineBooster> mineData) {
        INSTANCE = new MineBoosterFactory(mineData);
    }

    private MineBoosterFactory(Iterable<MineBooster> mineData) {
        identifierToMineBoosterData = Stream.of(mineData)
                .collect(Collectors.toMap(MineBooster::getIdentifier, mineBoosterData -> mineBoosterData));
    }

    /**
     * Returns null for an unknown id.
     */
    public MineBooster getDataById(Integer boosterId) {
        return identifierToMineBoosterData.get(boosterId);
    }

    /**
     * Wraps the map's values view once and reuses it. Callers cannot modify it, but it still
     * reflects the map.
     */
    public Collection<MineBooster> getAllMineBoosters() {
        if (unmodifiableMineBoosterCollection == null)
            unmodifiableMineBoosterCollection = Collections.unmodifiableCollection(identifierToMineBoosterData.values());

        return unmodifiableMineBoosterCollection;
    }
}
