/*
 * Jackson root of the offers document, holding the offer list and its version string.
 */
package com.torromex.digga.model.seasonalOffer;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class OffersData {
    @JsonProperty("offers")
    List<Offer> offers;
    @JsonProperty("version")
    String version;

    public String getVersion() {
        return version;
    }

    public List<Offer> getOffers() {
        return offers;
    }
}
