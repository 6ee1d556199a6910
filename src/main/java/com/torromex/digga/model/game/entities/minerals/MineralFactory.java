package com.torromex.digga.model.game.entities.minerals;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Map;

/**
 * This singleton creates new Mineral objects from their MineralData objects.
 *
 */
public class MineralFactory {

    /**
     * The identifier to mineral data.
     */
    private Map<Integer, MineralData> identifierToMineralData;

    /**
     * The instance.
     */
    private static MineralFactory INSTANCE;

    /**
     * Gets the single instance of MineralFactory.
     *
     * @return single instance of MineralFactory
     */
    public static MineralFactory getInstance() {
        // Returns null until init has run.
        return INSTANCE;
    }

    /**
     * Initializes the single instance.
     *
     * @param data the data
     */
    public static void init(Iterable<MineralData> data) {
        // Each call replaces the whole instance; earlier lookups keep no link to the old one.
        INSTANCE = new MineralFactory(data);
    }

    /**
     * Instantiates a new mineral factory.
     *
     * @param data the data
     */
    private MineralFactory(Iterable<MineralData> data) {
        // Keyed by id. How duplicate ids are handled depends on Collectors.toMap, so ids should be
        // unique.
        identifierToMineralData = Stream.of(data)
                .collect(Collectors.toMap(MineralData::getIdentifier, o -> o));
    }

    /**
     * Gets the data by id.
     *
     * @param identifier the identifier
     * @return the data by id
     */
    public MineralData getDataById(Integer identifier) {
        return identifierToMineralData.get(identifier);
    }

    /**
     * Gets the mineral by id.
     *
     * @param identifier the identifier
     * @return the mineral by id
     */
    public Mineral getMineralById(int identifier) {
        // An unknown id gives null instead of throwing; callers such as MineralBox filter or must
        // check.
        MineralData data = getDataById(identifier);
        if (data == null) {
            return null;
        }
        // Each call builds a new Mineral, so callers never share an instance.
        return new Mineral(data);
    }

    /**
     * Can create mineral.
     *
     * @param identifier the identifier
     * @return true, if successful
     */
    public boolean canCreateMineral(int identifier) {
        return getDataById(identifier) != null;
    }

}
