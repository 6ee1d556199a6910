package com.torromex.digga.model.game.entities.minerals;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.math.MathUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

/**
 * This class represents minerals box, in which mined minerals are stored.
 */
public class MineralBox {

    /**
     * The Constant DEEPNESS_LIMIT.
     */
    private static final int DEEPNESS_LIMIT = 5;

    /**
     * The pack subscription.
     */
    private Subscription packSubscription;

    /**
     * The capacity.
     */
    @JsonProperty
    private BBNumber capacity = NumberFactory.ZERO;

    /**
     * The total amount.
     */
    private BBNumber totalAmount = NumberFactory.ZERO;

    /**
     * The appeared mineral ids.
     */
    @JsonProperty
    private Set<Integer> appearedMineralIds = new HashSet<>();

    /**
     * The appeared minerals.
     */
    @JsonIgnore
    private List<Mineral> appearedMinerals = new ArrayList<>();

    /**
     * The free space event subject.
     */
    private PublishSubject<Void> freeSpaceEventSubject = PublishSubject.create();

    /**
     * The filled up event subject.
     */
    private PublishSubject<Void> filledUpEventSubject = PublishSubject.create();

    /**
     * The new mineral event subject.
     */
    private PublishSubject<Mineral> newMineralEventSubject = PublishSubject.create();

    /**
     * The pack.
     */
    @JsonProperty
    private MineralsPack pack;

    /**
     * Instantiates a new mineral box.
     */
    public MineralBox() {
        // Subscribing here lets minerals first added through the pack reach the appeared list and
        // the new-mineral event.
        setPack(new MineralsPack());
    }

    /**
     * Instantiates a new mineral box.
     *
     * @param box the box
     */
    public MineralBox(MineralBox box) {
        capacity = box.capacity;
        // A new set is collected, so later additions to this box never change the source box's
        // ids.
        appearedMineralIds = Stream.of(box.appearedMineralIds).collect(Collectors.toSet());
        MineralFactory factory = MineralFactory.getInstance();
        // Ids with no factory data are dropped from the list but kept in the id set.
        appearedMinerals = Stream.of(appearedMineralIds)
                .map(factory::getMineralById)
                .withoutNulls()
                .collect(Collectors.toList());
        // The pack is copied and subscribed to anew, and the total is taken from the copy so both
        // start out equal.
        setPack(new MineralsPack(box.pack));
        totalAmount = pack.getTotalAmount();
    }

    /**
     * Instantiates a new mineral box.
     *
     * @param map the map
     */
    @SuppressWarnings("unchecked")
    public MineralBox(Map<String, Object> map) {
        // A null map leaves capacity zero and the pack null, so most later calls on this box would
        // fail.
        if (map == null) {
            return;
        }
        setPack(new MineralsPack());
        // A missing "capacity" key throws here, because toString is called on null.
        capacity = NumberFactory.fromString(map.get("capacity").toString());
        if (map.containsKey("appeared_minerals")) {
            Stream.of((List) map.get("appeared_minerals")).forEach(o -> {
                // Each id goes through the same dedupe as live mining, so repeated ids in saved
                // data are harmless; ids with no factory data are skipped, as the copy drops them.
                Mineral mineral = MineralFactory.getInstance().getMineralById(Integer.valueOf(o.toString()));
                if (mineral != null) {
                    onNewMineralAppeared(mineral);
                }
            });
        }
        if (map.containsKey("amounts")) {
            Stream.of(((Map<String, Object>) map.get("amounts"))).forEach(entry -> {
                // Saved amounts go through addMineral, which clips them to capacity; entries read
                // after the box fills are reduced to zero.
                addMineral(Integer.valueOf(entry.getKey()), NumberFactory.fromString(entry.getValue().toString()));
            });
        }
    }

    /**
     * Sets the pack.
     *
     * @param pack the new pack
     */
    private void setPack(MineralsPack pack) {
        // The old subscription is dropped first so a replaced pack can no longer push events into
        // this box.
        if (packSubscription != null) {
            packSubscription.unsubscribe();
            packSubscription = null;
        }
        this.pack = pack;
        packSubscription = pack.getNewMineralEventObservable()
                .subscribe(this::onNewMineralAppeared);
    }

    /**
     * Gets the capacity.
     *
     * @return the capacity
     */
    @JsonIgnore
    public BBNumber getCapacity() {
        return capacity;
    }

    /**
     * Gets the free space.
     *
     * @return the free space
     */
    @JsonIgnore
    public BBNumber getFreeSpace() {
        BBNumber answer = capacity.subtract(totalAmount);
        // The total can sit above capacity, so the result is clamped at zero rather than going
        // negative.
        if (answer.signum() < 0) {
            answer = NumberFactory.ZERO;
        }
        return answer;
    }

    /**
     * Sets the capacity.
     *
     * @param newCapacity the new capacity
     */
    @JsonIgnore
    public void setCapacity(double newCapacity) {
        setCapacity(NumberFactory.fromDouble(newCapacity));
    }

    /**
     * Sets the capacity.
     *
     * @param newCapacity the new capacity
     */
    @JsonIgnore
    public void setCapacity(BBNumber newCapacity) {
        // An equal capacity returns early, so no overload dump and no event happen.
        if (capacity.compareTo(newCapacity) == 0) {
            return;
        }
        // Fullness is sampled before the change so only a full-to-not-full move emits the
        // free-space event.
        boolean wasFull = isFull();
        capacity = newCapacity;
        // Recomputing the total also trims the pack when the new capacity is smaller.
        updateTotalAmount();
        if (wasFull && !isFull()) {
            freeSpaceEventSubject.onNext(null);
        }
    }

    /**
     * Gets the fill percentage.
     *
     * @return the fill percentage
     */
    @JsonIgnore
    public float getFillPercentage() {
        // The division keeps two decimal places, so 1 out of 300 reads as 0.0; the result is
        // clamped to the range 0 to 1.
        return (float) MathUtils.clamp(totalAmount.divide(capacity, 2).toDouble(), 0, 1);
    }

    /**
     * Gets the appeared minerals.
     *
     * @return the appeared minerals
     */
    @JsonIgnore
    public List<Mineral> getAppearedMinerals() {
        return Collections.unmodifiableList(appearedMinerals);
    }

    /**
     * Gets the free space event observable.
     *
     * @return the free space event observable
     */
    @JsonIgnore
    public Observable<Void> getFreeSpaceEventObservable() {
        return freeSpaceEventSubject;
    }

    /**
     * Gets the filled up event observable.
     *
     * @return the filled up event observable
     */
    @JsonIgnore
    public Observable<Void> getFilledUpEventObservable() {
        return filledUpEventSubject;
    }

    /**
     * Gets the new mineral event observable.
     *
     * @return the new mineral event observable
     */
    @JsonIgnore
    public Observable<Mineral> getNewMineralEventObservable() {
        return newMineralEventSubject;
    }

    /**
     * Checks if is full.
     *
     * @return true, if is full
     */
    @JsonIgnore
    public boolean isFull() {
        // A zero capacity counts as full even when the box is empty.
        return totalAmount.compareTo(capacity) >= 0;
    }

    /**
     * Checks if the amount fits into the box.
     *
     * @param newAmount the new amount
     * @return true, if the amount fits
     */
    private boolean canAddAmount(BBNumber newAmount) {
        // Fits only if the total after adding is at most capacity; exactly reaching it is allowed.
        return totalAmount.add(newAmount).compareTo(capacity) <= 0;
    }

    /**
     * Adds the whole amount of the mineral if it fits into the box.
     *
     * @param identifier the identifier
     * @param amount     the amount
     * @return true, if the amount was added
     */
    public boolean tryAddAllAmount(int identifier, BBNumber amount) {
        // All or nothing: nothing is added when the amount does not fit, and no filled-up event is
        // sent.
        if (canAddAmount(amount)) {
            pack.addMineralAmount(identifier, amount);
            totalAmount = totalAmount.add(amount);
            return true;
        }
        return false;
    }

    /**
     * Adds the mineral.
     *
     * @param identifier the identifier
     * @param amount     the amount
     */
    void addMineral(int identifier, BBNumber amount) {
        // An amount that does not fit is cut to the space left, e.g. capacity 100, total 90,
        // amount 30 stores 10. The total is the pack's, which skips a mineral it has no data for.
        if (!canAddAmount(amount)) {
            amount = capacity.subtract(totalAmount);
        }
        pack.addMineralAmount(identifier, amount);
        totalAmount = pack.getTotalAmount();
    }

    /**
     * Adds the minerals pack.
     *
     * @param pack the pack
     */
    public void addMineralsPack(MineralsPack pack) {
        if (isFull()) {
            return;
        }
        BBNumber amount = pack.getTotalAmount();
        // An empty pack returns early, which also keeps the part division below from dividing by
        // zero.
        if (amount.signum() == 0) {
            return;
        }
        BBNumber newTotalAmount = totalAmount.add(amount);
        if (newTotalAmount.compareTo(capacity) > 0) {
            BBNumber difference = capacity.subtract(totalAmount);
            // The share that fits, e.g. 40 free of 100 gives 0.4, scales the pack; the recursive
            // call must then land in the fitting branch.
            float netAmountPart = (float) difference.divide(amount, DEEPNESS_LIMIT).toDouble();
            addMineralsPack(new MineralsPack(pack, netAmountPart, difference));
        } else {
            this.pack.addMineralPack(pack);
            totalAmount = newTotalAmount;
            if (isFull()) {
                filledUpEventSubject.onNext(null);
            }
        }
    }

    /**
     * Adds the minerals pack.
     *
     * @param pack the pack
     */
    public void addMineralsPack(SimpleMineralsPack pack) {
        addMineralsPack(pack, 0);
    }

    /**
     * Adds the minerals pack.
     *
     * @param pack     the pack
     * @param deepness the deepness
     */
    public void addMineralsPack(SimpleMineralsPack pack, int deepness) {
        if (isFull()) {
            return;
        }
        double amountDouble = pack.getTotalAmount();
        // A zero total returns early, which also keeps the division at 363 from dividing by zero.
        if (amountDouble == 0) {
            return;
        }
        BBNumber amount = NumberFactory.fromDouble(amountDouble);
        BBNumber newTotalAmount = totalAmount.add(amount);
        if (newTotalAmount.compareTo(capacity) > 0) {
            BBNumber difference = capacity.subtract(totalAmount);
            // Less than one unit free: the pack is cut to one mineral and the total is set to
            // capacity, so the box counts as full.
            if (difference.compareTo(NumberFactory.ONE) < 0) {
                pack.reduceToSingleMineral();
                this.pack.addMineralPack(pack);
                totalAmount = capacity;
                filledUpEventSubject.onNext(null);
                return;
            }
            double diffPart = difference.divide(capacity, DEEPNESS_LIMIT + 1).toDouble();
            // Ten units or fewer free that are also under 0.005% of capacity: keeping one mineral
            // stops repeated tiny downscales.
            if (difference.compareTo(NumberFactory.TEN) <= 0 && diffPart < 0.00005) {
                pack.reduceToSingleMineral();
            } else {
                double netAmountPart = difference.divide(amount, DEEPNESS_LIMIT).toDouble();
                // Float rounding can leave the downscaled pack slightly too large, so it is
                // retried below.
                pack.downscale(netAmountPart, difference.toDouble());
            }
            // Recursion stops after DEEPNESS_LIMIT retries; a pack that still does not fit is then
            // dropped.
            if (deepness < DEEPNESS_LIMIT) {
                addMineralsPack(pack, deepness + 1);
            }
        } else {
            this.pack.addMineralPack(pack);
            totalAmount = newTotalAmount;
            if (isFull()) {
                filledUpEventSubject.onNext(null);
            }
        }
    }

    /**
     * Gets the amount of mineral.
     *
     * @param identifier the identifier
     * @return the amount of mineral
     */
    @JsonIgnore
    public BBNumber getAmountOfMineral(int identifier) {
        return pack.getMineralAmount(identifier);
    }

    /**
     * Spend mineral pack.
     *
     * @param cost the cost
     * @return true, if successful
     */
    public boolean spendMineralPack(MineralsPack cost) {
        if (!canSpendMineralPack(cost)) {
            return false;
        }
        boolean wasFull = isFull();
        boolean wasNonEmpty = false;
        // Every cost entry is subtracted. The free-space event fires only if the box was full
        // before and a positive amount was removed.
        for (Mineral mineral : cost.getNotEmptyMinerals()) {
            BBNumber amount = mineral.getAmount().negate();
            pack.addMineralAmount(mineral.getIdentifier(), amount);
            totalAmount = totalAmount.add(amount);
            if (!wasNonEmpty && mineral.getAmount().compareTo(NumberFactory.ZERO) > 0) {
                wasNonEmpty = true;
            }
        }
        if (wasFull && wasNonEmpty) {
            freeSpaceEventSubject.onNext(null);
        }
        return true;
    }

    /**
     * Can spend mineral pack.
     *
     * @param cost the cost
     * @return true, if successful
     */
    private boolean canSpendMineralPack(MineralsPack cost) {
        for (Mineral mineral : cost.getNotEmptyMinerals()) {
            BBNumber amount = pack.getMineralAmount(mineral.getIdentifier());
            // Any mineral the box holds less of than the cost makes the whole spend fail before
            // anything is changed.
            if (amount.compareTo(mineral.getAmount()) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takeout mineral.
     *
     * @param identifier the identifier
     * @return the BB number
     */
    public BBNumber takeoutMineral(int identifier) {
        // The whole stored amount of the mineral is removed and returned, so an absent mineral
        // returns the pack's amount for it.
        BBNumber answer = pack.getMineralAmount(identifier);
        BBNumber amount = answer.negate();
        boolean wasFull = isFull();
        pack.addMineralAmount(identifier, amount);
        totalAmount = totalAmount.add(amount);
        if (wasFull && !isFull()) {
            freeSpaceEventSubject.onNext(null);
        }
        return answer;
    }

    /**
     * Takeout part of minerals.
     *
     * @param identifier the identifier
     * @param partValue  the part value
     * @return the BB number
     */
    public BBNumber takeoutPartOfMinerals(int identifier, float partValue) {
        // The amount taken is a share of capacity, not of the stock, e.g. capacity 200 with part
        // 0.1 takes up to 20, limited by the stock.
        BBNumber minusAmount = capacity.multiply(partValue);
        BBNumber mineralAmount = pack.getMineralAmount(identifier);
        if (mineralAmount.compareTo(minusAmount) < 0) {
            minusAmount = mineralAmount;
        }
        // Here the event fires before the pack changes, unlike the other removal methods.
        if (isFull() && minusAmount.compareTo(NumberFactory.ZERO) > 0) {
            freeSpaceEventSubject.onNext(null);
        }
        pack.addMineralAmount(identifier, minusAmount.negate());
        totalAmount = totalAmount.subtract(minusAmount);
        return minusAmount;
    }

    /**
     * Update total amount.
     */
    private void updateTotalAmount() {
        totalAmount = pack.getTotalAmount();
        if (totalAmount.compareTo(capacity) <= 0) {
            return;
        }
        // Only a total above capacity is trimmed. The total field is then taken from the trimmed
        // pack.
        dumpOverload();
        totalAmount = pack.getTotalAmount();
    }

    /**
     * Dump overload.
     */
    private void dumpOverload() {
        if (totalAmount.compareTo(capacity) < 0) {
            return;
        }
        // Each amount is scaled by capacity/total to five places, then truncated to whole units.
        BBNumber valuePart = capacity.divide(totalAmount, 5);
        Iterable<Mineral> notEmptyMinerals = pack.getNotEmptyMinerals();
        List<BBNumber> newValues = new ArrayList<>();
        BBNumber newTotalAmount = NumberFactory.ZERO;
        for (Mineral mineral : notEmptyMinerals) {
            BBNumber newValue = mineral.getAmount().multiply(valuePart).truncate(0);
            newValues.add(newValue);
            newTotalAmount = newTotalAmount.add(newValue);
        }
        // The leftover above capacity is taken from the minerals in turn, and the difference is
        // reduced by each part taken.
        BBNumber difference = newTotalAmount.subtract(capacity);
        int i = 0;
        for (Mineral mineral : notEmptyMinerals) {
            BBNumber subtraction = newValues.get(i).compareTo(difference) > 0 ? difference : newValues.get(i);
            newValues.set(i, newValues.get(i).subtract(subtraction));
            newTotalAmount = newTotalAmount.subtract(subtraction);
            difference = difference.subtract(subtraction);
            i++;
        }
        i = 0;
        for (Mineral mineral : notEmptyMinerals) {
            pack.setMineralAmount(mineral.getIdentifier(), newValues.get(i));
            i++;
        }
    }

    /**
     * On new mineral appeared.
     *
     * @param mineral the mineral
     */
    private void onNewMineralAppeared(Mineral mineral) {
        // Each id is recorded and announced only once. A copy is stored so later changes to the
        // event's mineral do not touch the list.
        if (appearedMineralIds.contains(mineral.getIdentifier())) {
            return;
        }
        appearedMineralIds.add(mineral.getIdentifier());
        appearedMinerals.add(new Mineral(mineral));
        newMineralEventSubject.onNext(mineral);
    }

    /**
     * Can spend minerals pack.
     *
     * @param pack the pack
     * @return true, if successful
     */
    @JsonIgnore
    public boolean canSpendMineralsPack(Map<Integer, BBNumber> pack) {
        for (Map.Entry<Integer, BBNumber> entry : pack.entrySet()) {
            // Ids the box does not hold are compared against the pack's amount for that id.
            if (entry.getValue().compareTo(this.pack.getMineralAmount(entry.getKey())) > 0) {
                return false;
            }
        }
        return true;
    }

}
