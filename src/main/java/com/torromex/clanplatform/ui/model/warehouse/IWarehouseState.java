package com.torromex.clanplatform.ui.model.warehouse;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.torromex.clanplatform.model.ResourceDonation;

import java.util.List;

import rx.Observable;

/**
 * The player's clan warehouse: donations grabbed from the server and not yet taken into the game,
 * the block of new resource requests, and the requests the player has donated to. Saved under
 * "__class", like the clans save state that holds it.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "__class")
@JsonSubTypes({
        @JsonSubTypes.Type(value = WarehouseState.class, name = "com.torromex.clanplatform.ui.model.warehouse.WarehouseState")
})
public interface IWarehouseState {

    List<ResourceDonation> getDonations();

    boolean hasDonations();

    /**
     * @return true while the player may ask his clan for resources
     */
    boolean canRequestResources();

    /**
     * @return the anti-cheat time (ms) until which new requests are blocked
     */
    long getRequestBlockedTime();

    /**
     * @return true unless the player has already donated to this request
     */
    boolean canDonate(long requestId);

    /**
     * @return true when the donations were last asked from the server too long ago
     */
    boolean isNeedUpdate();

    /**
     * @return the age (ms) from which a donation waiting in the warehouse counts as old
     */
    long getDonationOldTime();

    /**
     * @return the age (ms) at which a donation waiting in the warehouse is forgotten
     */
    long getForgetDonationInterval();

    /**
     * Fires when the player's ability to request resources changes.
     */
    Observable<Void> getRequestEvent();

    /**
     * Fires when donations were taken into the game.
     */
    Observable<Void> getDonationTakenEvent();

    /**
     * Fires when the donations waiting in the warehouse changed.
     */
    Observable<Void> getDonationUpdatedEvent();
}
