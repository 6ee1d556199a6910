/*
 * Selects chest data from a list copied at construction and wraps it in a new PetChest on each
 * call, so two calls never share a chest's drawn parts. Lookups by id and the welcome chest take
 * the first matching entry. The random builders filter by flags, pick one entry uniformly, and
 * return null when nothing matches.
 */
package com.torromex.digga.model.pets;

import com.badlogic.gdx.math.MathUtils;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.pets.entities.PetData;
import com.torromex.digga.model.pets.entities.chests.DeterminedPetChest;
import com.torromex.digga.model.pets.entities.chests.PetChest;
import com.torromex.digga.model.pets.entities.chests.PetChestData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds pet chests from the configured chest data. Free chests are those neither premium, extra
 * nor welcome gifts.
 */
public class PetChestFactory {
    private final List<PetChestData> chests = new ArrayList<>();

    public PetChestFactory(Iterable<PetChestData> chests) {
        // A null source leaves the factory empty, and then every builder except buildChestForPet
        // returns null.
        if (chests != null) {
            for (PetChestData data : chests) {
                this.chests.add(data);
            }
        }
    }

    /**
     * Null when no chest has the id.
     */
    public PetChest buildChestById(int id) {
        for (PetChestData data : chests) {
            if (data.getId() == id) {
                return new PetChest(data);
            }
        }
        return null;
    }

    public PetChest buildRandomFreeChest() {
        List<PetChestData> free = new ArrayList<>();
        for (PetChestData data : chests) {
            if (!data.isPremium() && !data.isExtra() && !data.isWelcomeGift()) {
                free.add(data);
            }
        }
        return random(free);
    }

    public PetChest buildRandomPremiumChest() {
        List<PetChestData> premium = new ArrayList<>();
        for (PetChestData data : chests) {
            if (data.isPremium()) {
                premium.add(data);
            }
        }
        return random(premium);
    }

    public PetChest buildWelcomeChest() {
        for (PetChestData data : chests) {
            if (data.isWelcomeGift()) {
                return new PetChest(data);
            }
        }
        return null;
    }

    /**
     * A chest holding exactly the parts that craft the pet; null when no pet has the id.
     */
    public PetChest buildChestForPet(int petId) {
        for (PetData pet : GameConfiguration.getInstance().getPetsData()) {
            if (pet.getId() == petId) {
                // The part map is copied so the chest never shares the configuration's map. A
                // fresh default PetChestData is enough because DeterminedPetChest fills from its
                // own map, not from the data's intervals.
                return new DeterminedPetChest(new PetChestData(), new HashMap<>(pet.getPartToAmount()));
            }
        }
        return null;
    }

    private static PetChest random(List<PetChestData> from) {
        if (from.isEmpty()) {
            return null;
        }
        // MathUtils.random(n) includes n, so size - 1 is the last index; e.g. three candidates
        // give index 0, 1 or 2.
        return new PetChest(from.get(MathUtils.random(from.size() - 1)));
    }
}
