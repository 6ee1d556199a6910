package com.torromex.digga.model.pets;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.pets.entities.PetPart;
import com.torromex.digga.model.pets.entities.kinds.Pet;

import java.util.Map;

import rx.Observable;

/**
 * Read view of the pet state, plus the part amount changes other modules make (gifts, clans).
 */
public interface IPetState {
    @JsonIgnore
    Observable<Void> getPartsUpdateEvent();

    @JsonIgnore
    Observable<Void> getPetChangeEvent();

    Iterable<PetPart> getAvailableParts();

    float getAdsChestAvailableTime();

    boolean isAdsChestAvailable();

    boolean isExtraChestAvailable();

    BBNumber getPartAmount(int id);

    PetPart getPartById(int partId);

    BBNumber getPartAmount(PetPart part);

    boolean isAnyPetActive();

    Pet getActivePet();

    Pet getPetById(int id);

    Iterable<Pet> getAvailablePets();

    /**
     * Every configured part with the amount owned, zero included.
     */
    @JsonIgnore
    Map<PetPart, BBNumber> getParts();

    void spendPart(int id, BBNumber amount);

    boolean isWelcomeChestAvailable();

    float getTimeToWelcomeChest();

    boolean isGotWelcomeChest();

    void addPart(int id, BBNumber amount);
}
