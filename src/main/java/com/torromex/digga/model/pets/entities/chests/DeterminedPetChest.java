package com.torromex.digga.model.pets.entities.chests;

import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.pets.entities.PetPart;

import java.util.Map;

/**
 * A chest whose parts are fixed in advance (part id to amount) instead of drawn from quality
 * intervals; its data carries no intervals.
 */
public class DeterminedPetChest extends PetChest {
    private final Map<Integer, BBNumber> partIdToValue;

    public DeterminedPetChest(PetChestData data, Map<Integer, BBNumber> partIdToValue) {
        super(data);
        this.partIdToValue = partIdToValue;
    }

    public Map<Integer, BBNumber> getPartIdToValue() {
        return partIdToValue;
    }

    @Override
    protected void fill(Iterable<PetPart> availableParts, Map<PetPart, BBNumber> result) {
        for (PetPart part : availableParts) {
            BBNumber value = partIdToValue.get(part.getId());
            if (value != null && !value.isZero()) {
                result.put(part, value);
            }
        }
    }
}
