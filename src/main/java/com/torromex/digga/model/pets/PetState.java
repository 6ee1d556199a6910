/*
 * Holds saved pet progress, which Jackson serializes through the @JsonProperty fields while
 * ignoring unknown keys. init runs after loading and rebuilds part amounts and pets from the
 * configuration. It keeps saved values only for ids that are still configured, so entries for
 * other ids are dropped. Part changes fire the parts update subject, and changes to the active pet
 * fire the pet change subject.
 */
package com.torromex.digga.model.pets;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.pets.entities.PetData;
import com.torromex.digga.model.pets.entities.PetPart;
import com.torromex.digga.model.pets.entities.kinds.Pet;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PetState implements IPetState {
    /**
     * Counted down in PetManager.tick; the extra chest event fires when it drops to zero or below.
     */
    @JsonProperty
    float timeToExtraChest;
    @JsonProperty
    int extraChestIndex;
    @JsonProperty
    private Map<Integer, BBNumber> partToAmount;
    @JsonProperty
    private float adsChestAvailableTime;
    @JsonProperty
    private Pet activePet;
    @JsonProperty
    boolean hadExchange;
    @JsonProperty
    float timeToWelcomeChest;
    @JsonProperty
    private boolean gotWelcomeChest;
    @JsonProperty
    Map<Integer, Pet> idToPet = new HashMap<>();

    /**
     * Set from configuration by init and not saved, so it stays null until init runs; getParts
     * needs init first.
     */
    private Iterable<PetPart> availableParts;
    private PublishSubject<Void> onPartsUpdate = PublishSubject.create();
    private PublishSubject<Void> onPetChange = PublishSubject.create();

    @JsonProperty
    boolean extraChestAvailable = true;

    @Override
    public Observable<Void> getPartsUpdateEvent() {
        return onPartsUpdate;
    }

    @Override
    public Observable<Void> getPetChangeEvent() {
        return onPetChange;
    }

    @Override
    @JsonIgnore
    public Iterable<PetPart> getAvailableParts() {
        return availableParts;
    }

    @Override
    @JsonIgnore
    public float getAdsChestAvailableTime() {
        return adsChestAvailableTime;
    }

    @Override
    @JsonIgnore
    public boolean isAdsChestAvailable() {
        // The test is strictly below zero, so a timer sitting exactly at zero does not count as
        // available.
        return adsChestAvailableTime < 0;
    }

    @Override
    @JsonIgnore
    public boolean isExtraChestAvailable() {
        return extraChestAvailable;
    }

    @Override
    @JsonIgnore
    public BBNumber getPartAmount(int id) {
        // Ids with no entry read as zero instead of null.
        if (partToAmount.containsKey(id)) {
            return partToAmount.get(id);
        }
        return NumberFactory.ZERO;
    }

    @Override
    @JsonIgnore
    public PetPart getPartById(int partId) {
        if (availableParts != null) {
            for (PetPart availablePart : availableParts) {
                if (availablePart.getId() == partId) {
                    return availablePart;
                }
            }
        }
        return null;
    }

    @Override
    @JsonIgnore
    public BBNumber getPartAmount(PetPart part) {
        return getPartAmount(part.getId());
    }

    @Override
    @JsonIgnore
    public boolean isAnyPetActive() {
        return activePet != null;
    }

    @Override
    @JsonIgnore
    public Pet getActivePet() {
        return activePet;
    }

    @Override
    @JsonIgnore
    public Pet getPetById(int id) {
        return idToPet.get(id);
    }

    @Override
    @JsonIgnore
    public Iterable<Pet> getAvailablePets() {
        return idToPet.values();
    }

    @Override
    public Map<PetPart, BBNumber> getParts() {
        Map<PetPart, BBNumber> result = new HashMap<>();
        for (PetPart part : getAvailableParts()) {
            result.put(part, getPartAmount(part));
        }
        return result;
    }

    @Override
    public void spendPart(final int id, BBNumber amount) {
        // Wraps the single entry in a one-entry map so it shares the subtraction and event path of
        // spendParts.
        spendParts(new HashMap<Integer, BBNumber>(){{
            put(id, amount);
        }});
    }

    @Override
    @JsonIgnore
    public boolean isWelcomeChestAvailable() {
        // True only after the countdown reaches zero or below and while the gift has not been
        // taken.
        return !gotWelcomeChest && timeToWelcomeChest <= 0f;
    }

    @Override
    @JsonIgnore
    public float getTimeToWelcomeChest() {
        return timeToWelcomeChest;
    }

    @Override
    @JsonIgnore
    public boolean isGotWelcomeChest() {
        return gotWelcomeChest;
    }

    /**
     * Amounts accumulate, and an unseen id starts from the given amount. Each call fires the parts
     * update event.
     */
    @Override
    public void addPart(int id, BBNumber amount) {
        if (partToAmount.containsKey(id)) {
            BBNumber currentAmount = partToAmount.get(id);
            partToAmount.put(id, currentAmount.add(amount));
        } else {
            partToAmount.put(id, amount);
        }
        onPartsUpdate.onNext(null);
    }

    /**
     * Part ids missing from the saved map start at zero. Pets come from Pet.create, and null
     * results are skipped. When a saved pet has the same id, its progress is copied onto the new
     * instance. The active pet is swapped for its rebuilt counterpart, or cleared when its id is
     * no longer configured.
     */
    void init(Iterable<PetPart> availableParts, Iterable<PetData> availablePets) {
        if (partToAmount == null) {
            partToAmount = new HashMap<>();
        }
        this.availableParts = availableParts;
        Map<Integer, BBNumber> allParts = new HashMap<>();
        for (PetPart part: availableParts) {
            int id = part.getId();
            if (partToAmount.containsKey(id)) {
                allParts.put(id, partToAmount.get(id));
            } else {
                allParts.put(id, NumberFactory.ZERO);
            }
        }
        partToAmount = allParts;

        Map<Integer, Pet> idToPet = new HashMap<>();
        for (PetData petData: availablePets) {
            Pet pet = Pet.create(petData);
            if (pet == null) {
                continue;
            }
            if (this.idToPet.containsKey(pet.getId())) {
                pet.copy(this.idToPet.get(pet.getId()));
            }
            idToPet.put(pet.getId(), pet);
        }
        this.idToPet = idToPet;
        if (this.activePet != null) {
            if (this.idToPet.containsKey(this.activePet.getId())) {
                Pet updated = this.idToPet.get(this.activePet.getId());
                updated.copy(this.activePet);
                this.activePet = updated;
            } else {
                this.activePet = null;
            }
        }
    }

    void setActivePet(Pet pet) {
        // Setting the same instance again changes nothing and fires no event. Event 401 is sent
        // only when a pet is set, not when it is cleared.
        if (pet == activePet) {
            return;
        }
        activePet = pet;
        onPetChange.onNext(null);
        if (pet != null) {
            GlobalEventBus.sendEvent(401);
        }
    }

    void setAdsChestAvailableTime(float time) {
        adsChestAvailableTime = time;
    }

    /**
     * Expects each id to already have an entry, as init gives every configured part. The event
     * fires once, after all the subtractions.
     */
    void spendParts(Map<Integer, BBNumber> parts) {
        for (Map.Entry<Integer, BBNumber> spend: parts.entrySet()) {
            BBNumber current = partToAmount.get(spend.getKey());
            current = current.subtract(spend.getValue());
            partToAmount.put(spend.getKey(), current);
        }
        onPartsUpdate.onNext(null);
    }
    void onGotWelcomeChest() {
        gotWelcomeChest = true;
    }

    void setExtraChestIndex(int value) {
        extraChestIndex = value;
    }
}
