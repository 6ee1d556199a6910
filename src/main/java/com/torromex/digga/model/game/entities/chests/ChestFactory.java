/*
 * Global registry of chest definitions keyed by identifier. init builds the map and getInstance
 * returns null before it. getChestById builds a new Chest, which rolls new content on each call.
 */
package com.torromex.digga.model.game.entities.chests;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Map;

/**
 * Chest factory for all game chests
 */
public class ChestFactory {
    private static ChestFactory INSTANCE;

    private Map<Integer, ChestData> identifierToChestData;

    public static ChestFactory getInstance() {
        return INSTANCE;
    }

    public static void init(Iterable<ChestData> chests) {
        INSTANCE = new ChestFactory(chests);
    }

    /**
     * Keys each definition by its identifier.
     */
    private ChestFactory(Iterable<ChestData> chests) {
        identifierToChestData = Stream.of(chests)
                .collect(Collectors.toMap(ChestData::getIdentifier, chestData -> chestData));
    }

    private ChestData getDataById(Integer identifier) {
        return identifierToChestData.get(identifier);
    }

    /**
     * Returns null for an unknown id instead of building a chest. Each call rolls new content from
     * the current game state.
     */
    public Chest getChestById(int identifier) {
        ChestData data = getDataById(identifier);
        if (data == null)
            return null;

        return new Chest(data);
    }

    /**
     * Returns the stored definitions, not copies.
     */
    public Iterable<ChestData> getAllChests() {
        return identifierToChestData.values();
    }
}
