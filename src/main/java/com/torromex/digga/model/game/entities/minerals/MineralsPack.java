/*
 * Keeps a mineral amount per identifier along with a running BBNumber total. Minerals are created
 * lazily through MineralFactory, and each newly created one is announced on a PublishSubject. Most
 * mutators keep the total in step by applying the change in amount, while the Jackson setter
 * rebuilds it by summing the map. A cached list of positive-amount minerals is rebuilt on demand
 * in getNotEmptyMinerals. checkMineralForEmpty clears the cache's valid flag when a change may
 * have moved a mineral into or out of that list.
 */
package com.torromex.digga.model.game.entities.minerals;

import com.annimon.stream.Stream;
import com.badlogic.gdx.utils.IntSet;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

public class MineralsPack {
    /**
     * Meant to equal the sum of all mineral amounts; it is not stored separately but recomputed
     * from the map on deserialization.
     */
    private BBNumber totalAmount = NumberFactory.ZERO;
    /**
     * The only serialized state: mineral objects keyed by their identifier.
     */
    @JsonProperty
    private Map<Integer, Mineral> identifierToMinerals = new HashMap<>();

    /**
     * Identifiers currently in notEmptyMinerals, so checkMineralForEmpty can tell whether a change
     * altered a mineral's membership.
     */
    private IntSet nonEmptyMineralsIdsSet = new IntSet();
    private List<Mineral> notEmptyMinerals = new ArrayList<>();
    /**
     * False means the cached list and id set are stale and the next getNotEmptyMinerals call
     * rebuilds both.
     */
    private boolean notEmptyMineralsValid = false;

    /**
     * A deserialized map arrives without a total, so the total is summed from scratch here and the
     * cache is marked stale.
     */
    @JsonProperty("identifierToMinerals")
    private void setIdentifierToMinerals(Map<Integer, Mineral> minerals) {
        identifierToMinerals = minerals;
        totalAmount = NumberFactory.ZERO;
        for (Mineral mineral : minerals.values()) {
            totalAmount = totalAmount.add(mineral.getAmount());
        }
        notEmptyMineralsValid = false;
    }

    private PublishSubject<Mineral> newMineralEventSubject;

    private MineralFactory factory;

    @JsonIgnore
    public BBNumber getTotalAmount() {
        return totalAmount;
    }

    @JsonIgnore
    Observable<Mineral> getNewMineralEventObservable() {
        return newMineralEventSubject;
    }

    @JsonIgnore
    public List<Mineral> getNotEmptyMinerals() {
        if (!notEmptyMineralsValid) {
            notEmptyMinerals.clear();
            nonEmptyMineralsIdsSet.clear();
            for (Mineral mineral : identifierToMinerals.values()) {
                if (mineral.getAmount().signum() > 0) {
                    nonEmptyMineralsIdsSet.add(mineral.getIdentifier());
                    notEmptyMinerals.add(mineral);
                }
            }
            notEmptyMineralsValid = true;
        }
        return Collections.unmodifiableList(notEmptyMinerals);
    }

    /**
     * Every other constructor chains here, so the factory and subject exist before any amount is
     * added.
     */
    public MineralsPack() {
        factory = MineralFactory.getInstance();
        newMineralEventSubject = PublishSubject.create();
    }

    public MineralsPack(int identifier, BBNumber amount) {
        this();
        addMineralAmount(identifier, amount);
    }

    public MineralsPack(MineralsPack pack) {
        this();
        addMineralPack(pack);
    }

    MineralsPack(MineralsPack pack, float subscriptionPower, BBNumber maxCapacity) {
        this();
        addMineralPack(pack, subscriptionPower, maxCapacity);
    }

    Mineral getMineral(int identifier) {
        return identifierToMinerals.get(identifier);
    }

    BBNumber getMineralAmount(int identifier) {
        Mineral mineral = identifierToMinerals.get(identifier);
        return mineral == null ? NumberFactory.ZERO : mineral.getAmount();
    }

    /**
     * Returns the existing mineral, or asks the factory for one. When the factory returns null,
     * nothing is stored or emitted and null is returned. The event fires after the put, so
     * subscribers already find the mineral in the map.
     */
    private Mineral getMineralInstance(int identifier) {
        Mineral mineral = identifierToMinerals.get(identifier);
        if (mineral == null) {
            mineral = factory.getMineralById(identifier);
            if (mineral == null) {
                return null;
            }
            identifierToMinerals.put(identifier, mineral);
            newMineralEventSubject.onNext(mineral);
        }
        return mineral;
    }

    public void setMineralAmount(int identifier, BBNumber amount) {
        // A negative amount for an absent mineral is dropped so no mineral is created just to hold
        // it; an existing mineral may still be set negative.
        if (amount.signum() < 0 && getMineral(identifier) == null) return;

        Mineral targetMineral = getMineralInstance(identifier);
        if (targetMineral == null) return;

        // Applies only the change: with total 20 and a current amount of 5, setting 8 gives 20 - 5
        // + 8 = 23.
        totalAmount = totalAmount.subtract(targetMineral.getAmount()).add(amount);

        targetMineral.setAmount(amount);
        checkMineralForEmpty(targetMineral);
    }

    void addMineralAmount(int identifier, BBNumber amount) {
        // Zero is skipped before any lookup, so no mineral is created and no event fires; negative
        // amounts still pass.
        if (amount.isZero()) return;

        Mineral targetMineral = getMineralInstance(identifier);
        if (targetMineral == null) return;

        targetMineral.setAmount(targetMineral.getAmount().add(amount));
        totalAmount = totalAmount.add(amount);

        checkMineralForEmpty(targetMineral);
    }

    public void addMineralPack(MineralsPack pack) {
        // Adds each source amount onto this pack and leaves the source untouched; zero source
        // amounts are skipped, negative ones are added.
        Stream.of(pack.identifierToMinerals.values()).forEach(sourceMineral -> {
            if (sourceMineral.getAmount().isZero()) return;

            Mineral targetMineral = getMineralInstance(sourceMineral.getIdentifier());
            if (targetMineral == null) return;

            targetMineral.setAmount(targetMineral.getAmount().add(sourceMineral.getAmount()));
            totalAmount = totalAmount.add(sourceMineral.getAmount());

            checkMineralForEmpty(targetMineral);
        });
    }

    public void addMineralPack(SimpleMineralsPack simplePack) {
        for (SimpleMineral sourceMineral : simplePack.allMinerals()) {
            // Non-positive double amounts are skipped; the rest are converted with
            // NumberFactory.fromDouble before being added.
            if (sourceMineral.getAmount() <= 0) continue;

            Mineral targetMineral = getMineralInstance(sourceMineral.id);
            if (targetMineral == null) continue;

            BBNumber amount = NumberFactory.fromDouble(sourceMineral.getAmount());

            targetMineral.setAmount(targetMineral.getAmount().add(amount));
            totalAmount = totalAmount.add(amount);

            checkMineralForEmpty(targetMineral);
        }
    }

    // Copies each mineral scaled by subscription power, capped by the remaining max capacity
    private void addMineralPack(MineralsPack pack, float subscriptionPower, BBNumber maxCapacity) {
        // Source amounts overwrite this pack's amounts rather than add to them. Example: power
        // 1.5, cap 12, sources 7 then 4. 7 * 1.5 = 10.5 truncates to 10, leaving 2; 4 * 1.5 = 6 is
        // capped to 2, leaving 0, and the loop stops. Which minerals receive capacity follows the
        // source map's iteration order.
        for (Mineral sourceMineral : pack.identifierToMinerals.values()) {
            Mineral targetMineral = getMineralInstance(sourceMineral.getIdentifier());

            BBNumber targetMineralRoundedAmount = sourceMineral.getAmount().multiply(subscriptionPower).truncate(0);
            if (targetMineralRoundedAmount.compareTo(maxCapacity) > 0)
                targetMineralRoundedAmount = maxCapacity;
            setMineralAmount(sourceMineral.getIdentifier(), targetMineralRoundedAmount);

            maxCapacity = maxCapacity.subtract(targetMineralRoundedAmount);

            checkMineralForEmpty(targetMineral);

            // Once capacity is used up, the remaining source minerals are not copied at all.
            if (maxCapacity.signum() <= 0) return;
        }
    }

    /**
     * Acts only while the cache is valid. It invalidates when a listed mineral has dropped to zero
     * or below, or when an unlisted mineral changed at any amount. A listed mineral that stays
     * positive keeps the cache.
     */
    private void checkMineralForEmpty(Mineral mineral) {
        if (!notEmptyMineralsValid) return;
        if (mineral.getAmount().signum() <= 0 && nonEmptyMineralsIdsSet.contains(mineral.getIdentifier())) {
            notEmptyMineralsValid = false;
        } else if (!nonEmptyMineralsIdsSet.contains(mineral.getIdentifier())) {
            notEmptyMineralsValid = false;
        }
    }

    public BBNumber getAmountOfMineral(int identifier) {
        Mineral mineral = identifierToMinerals.get(identifier);
        if (mineral == null) {
            return NumberFactory.ZERO;
        } else {
            return mineral.getAmount();
        }
    }

    public void multiply(BBNumber mod) {
        // A zero factor returns early, so amounts stay unchanged rather than becoming zero.
        if (mod.isZero()) return;
        // Iterates the cached list, rebuilding it first if stale, and scales the total
        // separately, keeping three decimal places.
        for (Mineral mineral : getNotEmptyMinerals()) {
            BBNumber amount = mineral.getAmount();
            // Each mineral and the total are truncated to three decimals independently of each
            // other.
            amount = amount.multiply(mod).truncate(3);
            mineral.setAmount(amount);
        }
        totalAmount = totalAmount.multiply(mod).truncate(3);
    }

    /**
     * Entries stay in the map at zero rather than being removed, so later adds reuse them without
     * new events.
     */
    public void clear() {
        for (Mineral mineral: identifierToMinerals.values()) {
            mineral.setAmount(NumberFactory.ZERO);
        }
        totalAmount = NumberFactory.ZERO;
        notEmptyMineralsValid = false;
    }
}
