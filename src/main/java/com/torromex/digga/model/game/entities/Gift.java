/*
 * Holds a reward as Jackson deserializes it from configuration keys, keeping each optional kind of
 * content in a raw field. The getters turn those fields into usable values: null amounts become
 * zero and maps are wrapped read-only. The mineral pack and the effect list are built on first
 * call and then cached. Each has-check reports whether its content has a positive amount or a
 * non-empty collection. The copy constructor duplicates the collections but not the caches, so
 * each copy rebuilds them on demand.
 */
package com.torromex.digga.model.game.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.EffectFactory;
import com.torromex.digga.model.game.entities.minerals.MineralsPack;
import com.torromex.digga.model.game.entities.parts.PartKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A reward read from the configuration (map chests, mine boxes, quests, collections, offers,
 * battles...). Every kind of content is optional; a has-check tells whether the gift holds it.
 * acceptGift of the game manager grants it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Gift {

    @JsonProperty("id")
    protected int identifier;

    @JsonProperty("crystals")
    protected BBNumber crystals;

    @JsonProperty("coins")
    protected BBNumber coins;

    /** Mineral id to amount. */
    @JsonProperty("minerals")
    protected Map<Integer, BBNumber> minerals;

    /** Identifiers of the effects the gift applies. */
    @JsonProperty("effects")
    protected List<Integer> effectIds;

    /**
     * Primitive, so when the key is absent the value stays 0 and hasBlockRemovers reports false.
     */
    @JsonProperty("mtg_block_removers")
    protected long mtgBlockRemovers;

    /** Part kind values: the next recipe of each kind comes crafted. */
    @JsonProperty("parts_to_craft")
    protected List<Integer> partsToCraft;

    /** Pet part id to amount. */
    @JsonProperty("pet_parts")
    protected Map<Integer, BBNumber> petParts;

    /** Collection item id to amount. */
    @JsonProperty("collection_parts")
    protected Map<Integer, BBNumber> collectionParts;

    /** Meters the digger is teleported down. */
    @JsonProperty("teleport")
    protected float teleportDistance;

    /**
     * Primitive like the block removers, so an absent key means 0 stars and hasQuestStars is
     * false.
     */
    @JsonProperty("quest_stars")
    protected int questStars;

    /**
     * These caches are filled on the first call of getMinerals and getEffects; the copy
     * constructor leaves them null.
     */
    private MineralsPack mineralsPack;
    private List<Effect> effects;

    /**
     * No-argument constructor for deserialization and for subclasses such as MutableGift, which
     * assign the protected fields directly.
     */
    protected Gift() {
    }

    public Gift(Gift other) {
        this.identifier = other.identifier;
        this.crystals = other.crystals;
        this.coins = other.coins;
        // The collections are copied shallowly: editing the copy's lists or maps leaves the source
        // untouched, while the BBNumber amounts and crystal and coin values are shared by
        // reference.
        this.minerals = other.minerals == null ? null : new HashMap<>(other.minerals);
        this.effectIds = other.effectIds == null ? null : new ArrayList<>(other.effectIds);
        this.mtgBlockRemovers = other.mtgBlockRemovers;
        this.partsToCraft = other.partsToCraft == null ? null : new ArrayList<>(other.partsToCraft);
        this.petParts = other.petParts == null ? null : new HashMap<>(other.petParts);
        this.collectionParts = other.collectionParts == null ? null : new HashMap<>(other.collectionParts);
        this.teleportDistance = other.teleportDistance;
        this.questStars = other.questStars;
    }

    @JsonIgnore
    public int getIdentifier() {
        return identifier;
    }

    @JsonIgnore
    public BBNumber getCrystals() {
        // An absent amount reads as zero, so callers never need a null check.
        return crystals == null ? NumberFactory.ZERO : crystals;
    }

    public boolean hasCrystals() {
        // Strictly positive, so a zero or negative amount counts as no crystals.
        return getCrystals().signum() > 0;
    }

    @JsonIgnore
    public BBNumber getCoins() {
        return coins == null ? NumberFactory.ZERO : coins;
    }

    public boolean hasCoins() {
        return getCoins().signum() > 0;
    }

    /**
     * The pack is built once from the configured amounts.
     */
    @JsonIgnore
    public MineralsPack getMinerals() {
        // Built once; later changes to the minerals map are not reflected in the pack returned.
        if (mineralsPack == null) {
            mineralsPack = new MineralsPack();
            if (minerals != null) {
                for (Map.Entry<Integer, BBNumber> entry : minerals.entrySet()) {
                    mineralsPack.setMineralAmount(entry.getKey(), entry.getValue());
                }
            }
        }
        return mineralsPack;
    }

    public boolean hasMinerals() {
        return getMinerals().getTotalAmount().signum() > 0;
    }

    /**
     * The effects are generated once, so the same instances are shown and applied.
     */
    @JsonIgnore
    public List<Effect> getEffects() {
        if (effects == null) {
            effects = new ArrayList<>();
            if (effectIds != null) {
                for (Integer id : effectIds) {
                    Effect effect = EffectFactory.getInstance().generateEffect(id);
                    // Ids for which the factory returns null are dropped, so the list can be
                    // shorter than effectIds and hasEffect can be false even though ids were
                    // configured.
                    if (effect != null) effects.add(effect);
                }
            }
        }
        return effects;
    }

    public boolean hasEffect() {
        return !getEffects().isEmpty();
    }

    @JsonIgnore
    public long getMtgBlockRemovers() {
        return mtgBlockRemovers;
    }

    public boolean hasBlockRemovers() {
        return mtgBlockRemovers > 0;
    }

    @JsonIgnore
    public List<PartKind> getPartsToCraft() {
        // A new list is built on every call, unlike minerals and effects. Each value passes
        // through PartKind.fromValue, which maps unknown values to None; for example [3, 9] gives
        // [Scoop, None].
        List<PartKind> result = new ArrayList<>();
        if (partsToCraft != null) {
            for (Integer value : partsToCraft) {
                result.add(PartKind.fromValue(value));
            }
        }
        return result;
    }

    public boolean hasPartToCraft() {
        // Checks the raw list, so a list made only of unknown values still counts as true.
        return partsToCraft != null && !partsToCraft.isEmpty();
    }

    public boolean hasPart() {
        // Gives the same answer as hasPartToCraft.
        return hasPartToCraft();
    }

    @JsonIgnore
    public Map<Integer, BBNumber> getPetParts() {
        // A read-only view, so callers cannot alter the configured amounts through it; null
        // becomes an empty map.
        return petParts == null ? Collections.emptyMap() : Collections.unmodifiableMap(petParts);
    }

    public boolean hasPetParts() {
        return !getPetParts().isEmpty();
    }

    @JsonIgnore
    public Map<Integer, BBNumber> getCollectionParts() {
        return collectionParts == null ? Collections.emptyMap() : Collections.unmodifiableMap(collectionParts);
    }

    public boolean hasCollectionInventory() {
        return !getCollectionParts().isEmpty();
    }

    @JsonIgnore
    public float getTeleportDistance() {
        return teleportDistance;
    }

    /**
     * Only a distance above zero counts; zero or a negative value means no teleport.
     */
    public boolean hasTeleport() {
        return teleportDistance > 0;
    }

    @JsonIgnore
    public int getQuestStars() {
        return questStars;
    }

    public boolean hasQuestStars() {
        return questStars > 0;
    }
}
