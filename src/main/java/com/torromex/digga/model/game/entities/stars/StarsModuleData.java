package com.torromex.digga.model.game.entities.stars;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.game.entities.Gift;

/**
 * The main class that stores the data to be loaded and is associated with the stars.
 */
public class StarsModuleData{

    /**
     * Gift cost; zero or less makes canGiveGift always true.
     */
    @JsonProperty("required_stars") private int requiredStars;
    @JsonProperty("gift") private Gift gift;
    /**
     * Passed to StarsAds; required, as StarsAds reads it unconditionally.
     */
    @JsonProperty("ads") private StarsAdsData adsData;

    int getRequiredStars() {
        return requiredStars;
    }
    Gift getGift() {
        return gift;
    }

    StarsAdsData getAdsData() {
        return adsData;
    }
}
