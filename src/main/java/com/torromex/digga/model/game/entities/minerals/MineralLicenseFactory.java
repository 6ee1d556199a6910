package com.torromex.digga.model.game.entities.minerals;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Map;

/**
 * A factory for creating MineralLicense objects.
 */
public class MineralLicenseFactory {

    /**
     * The identifier to mineral license data.
     */
    private Map<Integer, MineralLicenseData> identifierToMineralLicenseData;

    /**
     * The instance.
     */
    private static MineralLicenseFactory INSTANCE;

    /**
     * Gets the single instance of MineralLicenseFactory.
     *
     * @return single instance of MineralLicenseFactory
     */
    public static MineralLicenseFactory getInstance() {
        // Returns null until init has run.
        return INSTANCE;
    }

    /**
     * Initializes the single instance.
     *
     * @param data the data
     */
    public static void init(Iterable<MineralLicenseData> data) {
        INSTANCE = new MineralLicenseFactory(data);
    }

    /**
     * Instantiates a new mineral license factory.
     *
     * @param data the data
     */
    private MineralLicenseFactory(Iterable<MineralLicenseData> data) {
        // Keyed by license id; duplicate ids follow Collectors.toMap behavior, so they should be
        // unique.
        identifierToMineralLicenseData = Stream.of(data)
                .collect(Collectors.toMap(MineralLicenseData::getIdentifier, o -> o));
    }

    /**
     * Gets the data by id.
     *
     * @param identifier the identifier
     * @return the data by id
     */
    private MineralLicenseData getDataById(Integer identifier) {
        return identifierToMineralLicenseData.get(identifier);
    }

    /**
     * Gets the mineral license by id.
     *
     * @param identifier the identifier
     * @return the mineral license by id
     */
    public MineralLicense getMineralLicenseById(int identifier) {
        MineralLicenseData data = getDataById(identifier);
        if (data == null) {
            return null;
        }
        // An unknown id gives null. Each call builds a new license with its multipliers at base
        // values.
        return new MineralLicense(data);
    }

}
