/*
 * Holds the warehouse data that WarehouseManager changes: grabbed donations waiting for the game,
 * the time until which requests are blocked, and the ids of requests already donated to. Jackson
 * saves these under short keys, while the last update time, the clock and the three event subjects
 * are not saved. Time checks read the anti-cheat clock, so setTimeAntiCheat must be called before
 * canRequestResources, isNeedUpdate or setUpdated; WarehouseManager's constructor does this.
 * Setters are package-private, and only setRequestBlockedTime fires an event itself; other changes
 * are announced through the notify methods that the manager calls.
 */
package com.torromex.clanplatform.ui.model.warehouse;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.interfaces.ITimeAntiCheat;
import com.torromex.clanplatform.model.ResourceDonation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.subjects.PublishSubject;

@JsonIgnoreProperties(ignoreUnknown = true)
class WarehouseState implements IWarehouseState {
    /**
     * Periods in milliseconds: 5 minutes between server updates, 4 hours of request block, 12
     * hours until a donation counts as old, and 48 hours until it is forgotten.
     */
    static final long UPDATE_PERIOD = 5 * 60 * 1000L;
    static final long REQUEST_BLOCK_PERIOD = 4 * 60 * 60 * 1000L;
    private static final long DONATION_OLD_TIME = 12 * 60 * 60 * 1000L;
    private static final long FORGET_DONATION_INTERVAL = 48 * 60 * 60 * 1000L;

    @JsonProperty("dns")
    private List<ResourceDonation> donations = new ArrayList<>();
    @JsonProperty("rbt")
    private long requestBlockedTime;
    @JsonProperty("gvn")
    private Set<Long> donatedRequests = new HashSet<>();
    /**
     * Not saved, so it is 0 after loading, and the first isNeedUpdate check is true whenever the
     * clock reads more than UPDATE_PERIOD.
     */
    @JsonIgnore
    private long lastUpdateTime;

    @JsonIgnore
    private ITimeAntiCheat timeAntiCheat;
    @JsonIgnore
    private final PublishSubject<Void> requestEvent = PublishSubject.create();
    @JsonIgnore
    private final PublishSubject<Void> donationTakenEvent = PublishSubject.create();
    @JsonIgnore
    private final PublishSubject<Void> donationUpdatedEvent = PublishSubject.create();

    void setTimeAntiCheat(ITimeAntiCheat timeAntiCheat) {
        this.timeAntiCheat = timeAntiCheat;
    }

    @Override
    @JsonIgnore
    public List<ResourceDonation> getDonations() {
        return donations;
    }

    @Override
    @JsonIgnore
    public boolean hasDonations() {
        return !donations.isEmpty();
    }

    @Override
    @JsonIgnore
    public boolean canRequestResources() {
        // Requests open again at exactly the blocked time, because the check uses >=.
        return timeAntiCheat.getActualTime() >= requestBlockedTime;
    }

    @Override
    @JsonIgnore
    public long getRequestBlockedTime() {
        return requestBlockedTime;
    }

    @Override
    public boolean canDonate(long requestId) {
        return !donatedRequests.contains(requestId);
    }

    @Override
    @JsonIgnore
    public boolean isNeedUpdate() {
        return timeAntiCheat.getActualTime() - lastUpdateTime > UPDATE_PERIOD;
    }

    @Override
    @JsonIgnore
    public long getDonationOldTime() {
        return DONATION_OLD_TIME;
    }

    @Override
    @JsonIgnore
    public long getForgetDonationInterval() {
        return FORGET_DONATION_INTERVAL;
    }

    @Override
    public Observable<Void> getRequestEvent() {
        return requestEvent;
    }

    @Override
    public Observable<Void> getDonationTakenEvent() {
        return donationTakenEvent;
    }

    @Override
    public Observable<Void> getDonationUpdatedEvent() {
        return donationUpdatedEvent;
    }

    void setRequestBlockedTime(long requestBlockedTime) {
        this.requestBlockedTime = requestBlockedTime;
        requestEvent.onNext(null);
    }

    void setUpdated() {
        lastUpdateTime = timeAntiCheat.getActualTime();
    }

    void addDonation(ResourceDonation donation) {
        donations.add(donation);
    }

    boolean removeDonation(ResourceDonation donation) {
        // Matches by the donation's equals, unlike hasDonation, which compares ids.
        return donations.remove(donation);
    }

    boolean hasDonation(long donationId) {
        for (ResourceDonation donation : donations) {
            // This is a linear scan by id, since donations are kept in a list.
            if (donation.getId() == donationId) return true;
        }
        return false;
    }

    void setDonated(long requestId) {
        donatedRequests.add(requestId);
    }

    void notifyRequestChanged() {
        requestEvent.onNext(null);
    }

    void notifyDonationsTaken() {
        donationTakenEvent.onNext(null);
    }

    void notifyDonationsUpdated() {
        donationUpdatedEvent.onNext(null);
    }
}
