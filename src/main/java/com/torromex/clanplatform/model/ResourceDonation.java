/*
 * Holds one donation toward a resource request, bound from JSON through the annotated fields and
 * the private no-argument constructor. The copy constructor keeps every field except the grab
 * time, which it replaces. The nested comparator orders donations by that grab time.
 */
package com.torromex.clanplatform.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.Comparator;

public class ResourceDonation {
    /**
     * Sorts donations by grab time, earliest first, with null entries at the end.
     */
    public static class GrabTimeComparator implements Comparator<ResourceDonation> {
        @Override
        public int compare(ResourceDonation o1, ResourceDonation o2) {
            if (o1 == o2) return 0;
            // Only one side is null here, and the non-null side sorts first: compare(d, null)
            // returns -1 and compare(null, d) returns 1.
            if ((o1 == null) || (o2 == null)) return (o1 != null) ? -1 : 1;
            long g1 = o1.getGrabTime();
            long g2 = o2.getGrabTime();
            // Compares directly instead of returning g1 - g2, so two grab times far apart cannot
            // overflow the int result. For example, 5 against 9 gives -1.
            return (g1 > g2) ? 1 : ((g1 == g2) ? 0 : -1);
        }
    }

    @JsonProperty("donation_id")
    private long id;
    @JsonProperty("player_id")
    private long playerId;

    @JsonProperty("value")
    private BigDecimal value;
    @JsonProperty("resource_id")
    private int resourceId;
    @JsonProperty("grab_time")
    private long grabTime;

    //---------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------

    @SuppressWarnings("unused")
    private ResourceDonation() {
        // For Json Serialization
    }

    /**
     * The original must be non-null. The value reference is shared with it, not copied.
     */
    public ResourceDonation(ResourceDonation original, long grabTime) {
        id = original.id;
        playerId = original.playerId;
        value = original.value;
        resourceId = original.resourceId;
        this.grabTime = grabTime;
    }


    //---------------------------------------------------------------
    // API
    //---------------------------------------------------------------

    /**
     * @return Identifier of donation
     */
    public long getId() {
        return id;
    }

    /**
     * @return User Identifier that made this donation
     */
    public long getPlayerId() {
        return playerId;
    }

    /**
     * @return Value of donation
     */
    public BigDecimal getValue() {
        return value;
    }

    /**
     * @return Resource identifier of resource
     */
    public int getResourceId() {
        return resourceId;
    }

    /**
     * @return Date when donation was grabbed
     */
    public long getGrabTime() {
        return grabTime;
    }
}
