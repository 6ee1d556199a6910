package com.torromex.digga.model.game.entities.effects;

/**
 * Interface for all "Fancy" effects, that have visual information for bonus effect representation and applying
 */
public interface IFancyEffect {

    /**
     * @return boost name
     */
    String getBoostName();

    /**
     * @return title describing the boost power
     */
    String getApplianceTitle();

    /**
     * @return text describing the boost duration
     */
    String getApplianceDetails();

    /**
     * @return image name for bonus effect represent
     */
    String getApplianceImageName();
}
