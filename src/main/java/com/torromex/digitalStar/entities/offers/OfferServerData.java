/*
 * Offer state sent by the server, bound from JSON with unknown keys ignored. Times arrive in
 * seconds and the getters return milliseconds, which Offer adds to the current time, and the
 * integer type becomes a FrequencyType. The list getters never return null.
 */
package com.torromex.digitalStar.entities.offers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class OfferServerData {


    @JsonProperty("activation_period")
    private long activationPeriod;

    @JsonProperty("activations")
    private List<Long> activations;

    @JsonProperty("bonus_amount")
    private List<String> bonusAmount;

    @JsonProperty("end_time")
    private long endTime;

    /**
     * Caches of read-only views over the lists, created on first access; they have no JSON name.
     */
    private List<Long> immutableActivations;
    private List<String> immutableBonusAmount;

    @JsonProperty("name")
    private String name;

    @JsonProperty("offer_id")
    private String offerID;

    @JsonProperty("start_time")
    private long startTime;

    @JsonProperty("timeToActivate")
    private long timeToActivate;

    @JsonProperty("type")
    private int typeID;

    public long getActivationPeriod() {
        return activationPeriod;
    }

    public List<Long> getActivations() {
        // Wrapped once and then reused; with no list in the JSON, an empty list is returned.
        if (immutableActivations == null && activations != null) {
            immutableActivations = Collections.unmodifiableList(activations);
        }
        return immutableActivations != null ? immutableActivations : Collections.<Long>emptyList();
    }

    public List<String> getBonusAmount() {
        if (immutableBonusAmount == null && bonusAmount != null) {
            immutableBonusAmount = Collections.unmodifiableList(bonusAmount);
        }
        return immutableBonusAmount != null ? immutableBonusAmount : Collections.<String>emptyList();
    }

    public long getEndTime() {
        // Seconds to milliseconds; e.g. 3600 becomes 3600000.
        return endTime * 1000L;
    }

    public String getName() {
        return name;
    }

    public String getOfferID() {
        return offerID;
    }

    public long getStartTime() {
        return startTime * 1000L;
    }

    public long getTimeToActivate() {
        // In Offer, zero makes the offer active at once and a negative value leaves it never
        // available.
        return timeToActivate * 1000L;
    }

    public Offer.FrequencyType getType() {
        // An unrecognised type number maps to Never.
        return Offer.FrequencyType.byID(typeID);
    }
}
