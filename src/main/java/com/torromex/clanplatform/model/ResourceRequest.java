package com.torromex.clanplatform.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/**
 * Read-only request model filled by Jackson from fields; there are no setters.
 */
public class ResourceRequest {

    @JsonProperty("request_id")
    private long id;
    @JsonProperty("requester_id")
    private long requesterId;
    @JsonProperty("clan_id")
    private long clanId;
    @JsonProperty("value")
    private BigDecimal value;
    /**
     * Amount gathered so far, as opposed to value, the amount required.
     */
    @JsonProperty("cur_value")
    private BigDecimal currentValue;
    @JsonProperty("resource_id")
    private int resourceId;
    /**
     * Defaults to an empty immutable list, so a response without "donations" yields no entries
     * rather than null; callers must not add to it.
     */
    @JsonProperty("donations")
    private List<ResourceDonation> donations = Collections.emptyList();
    @JsonProperty("expires_in")
    private long expiresIn;

    /**
     * @return Request identifier
     */
    public long getId() {
        return id;
    }

    /**
     * @return Requester identifier
     */
    public long getRequesterId() {
        return requesterId;
    }

    /**
     * @return Clan identifier
     */
    public long getClanId() {
        return clanId;
    }

    /**
     * @return Required value for this request
     */
    public BigDecimal getValue() {
        return value;
    }

    /**
     * @return Current value for this request
     */
    public BigDecimal getCurrentValue() {
        return currentValue;
    }

    /**
     * @return Resource identifier
     */
    public int getResourceId() {
        return resourceId;
    }

    /**
     * @return Expiration time of this request
     */
    public long getExpiresIn() {
        return expiresIn;
    }

    /**
     * @return List of donations for this request
     */
    public List<ResourceDonation> getDonations() {
        return donations;
    }
}
