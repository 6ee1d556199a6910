/*
 * Runs the pet feature over a shared PetState. postInitialize loads the configuration into the
 * state and builds the chest factory, so it must run before chests are built or part lists are
 * read. tick counts down the ads, welcome and extra chest timers and clears an expired pet. The
 * public methods craft or activate pets, open chests and trade parts between qualities, always
 * changing the state through its setters. Chest openings and extra chest availability are
 * published through the two subjects here, while the state fires its own parts and pet events.
 */
package com.torromex.digga.model.pets;

import com.annimon.stream.Stream;
import com.badlogic.gdx.math.MathUtils;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.OfflineTickable;
import com.torromex.digga.model.core.PostInitiable;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.pets.entities.PetPart;
import com.torromex.digga.model.pets.entities.PetPartQuality;
import com.torromex.digga.model.pets.entities.chests.PetChest;
import com.torromex.digga.model.pets.entities.chests.PetChestData;
import com.torromex.digga.model.pets.entities.kinds.Pet;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import rx.Observable;
import rx.subjects.PublishSubject;

public class PetManager implements OfflineTickable, PostInitiable {
    private PetState state;
    private PetChestFactory chestFactory;
    private PublishSubject<PetChest> onChestOpen = PublishSubject.create();
    /**
     * Emits once, on the tick where the extra chest countdown drops to zero or below.
     */
    private PublishSubject<Void> onExtraChestAvailable = PublishSubject.create();

    public PetManager(PetState state) {
        // A null argument, such as when there is no saved data, starts from a fresh PetState.
        this.state = state != null ? state : new PetState();
    }

    @Override
    public void postInitialize() {
        GameConfiguration gc = GameConfiguration.getInstance();
        this.state.init(gc.getPetParts(), gc.getPetsData());
        this.chestFactory = new PetChestFactory(gc.getPetChests());
    }

    @Override
    public void tick(float deltaTime) {
        // The ads timer keeps falling until it goes negative, which is the point where
        // isAdsChestAvailable reports true.
        if (!state.isAdsChestAvailable()) {
            state.setAdsChestAvailableTime(state.getAdsChestAvailableTime() - deltaTime);
        }
        if (state.isAnyPetActive()) {
            state.getActivePet().tick(deltaTime);
            // The pet's own tick decides when it expires; clearing the slot then lets another pet
            // be crafted.
            if (!state.getActivePet().isActive()) {
                finalizePet();
            }
        }
        if (state.timeToWelcomeChest > 0) {
            state.timeToWelcomeChest -= deltaTime;
        }
        // Checking for a positive value first means the event fires only on the crossing tick, not
        // on every later tick.
        if (state.timeToExtraChest > 0) {
            state.timeToExtraChest -= deltaTime;
            if (state.timeToExtraChest <= 0){
                onExtraChestAvailable.onNext(null);
            }
        }
    }

    public Observable<PetChest> getChestOpenEvent() {
        return onChestOpen;
    }

    public Observable<Void> getExtraChestAvailable() { return onExtraChestAvailable; }

    public IPetState getState() {
        return state;
    }

    public PetChestFactory getChestFactory() {
        return chestFactory;
    }

    /**
     * Returns null until the flag is set and the countdown is over, and also once the index has
     * passed the configured list. For a list of 3 ids, index 3 gives 3 - 1 < 3, so the result is
     * null.
     */
    public PetChest getExtraChest() {
        if (!state.extraChestAvailable || state.timeToExtraChest > 0) {
            return null;
        }
        List<Integer> chestIDs = GameConfiguration.getInstance().getExtraPetChestsId();
        if (chestIDs.size() - 1 < state.extraChestIndex) {
            return null;
        }
        return  getChestFactory().buildChestById(chestIDs.get(state.extraChestIndex));
    }

    /**
     * The only test here is whether a pet is active; the distance and part checks are in
     * canCraftPet. Parts are spent before activation. hadExchange is reported to analytics once
     * and then cleared.
     */
    public void craftPet(Pet pet, Runnable onSuccess, Runnable onFailure) {
        if (state.isAnyPetActive()) {
            DelegateHelper.run(onFailure);
            return;
        }
        state.spendParts(pet.getData().getPartToAmount());
        state.setActivePet(pet);
        pet.activate();
        CoreManager.getInstance().getAnalyticsManager().onPetActivation(pet.getData().getKind().toString());
        if (state.hadExchange) {
            CoreManager.getInstance().getAnalyticsManager().onPetCraftAfterExchange(pet.getData().getKind().toString());
            state.hadExchange = false;
        }
        DelegateHelper.run(onSuccess);
        CoreManager.getInstance().tryToSave();
        GlobalEventBus.sendEvent(400);
    }

    /**
     * The long id is narrowed to match the state's int keys; an unknown id gives null, and
     * activatePet then does nothing.
     */
    public void activatePetByIdWithDuration(long id, float duration) {
        activatePet(state.getPetById((int) id), duration);
    }

    public void activatePetById(long id) {
        activatePet(state.getPetById((int) id));
    }

    /**
     * Requires that no pet is active, that the current mine level has reached the pet's unlock
     * kilometers, and that each required part is held in at least the needed amount. A part with
     * no entry counts as zero.
     */
    public boolean canCraftPet(Pet pet) {
        if (state.isAnyPetActive()) {
            return false;
        }
        long neededKm = pet.getData().getUnlockKm();
        long currentKm = CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel().getLevelData().getKilometers();
        if (currentKm < neededKm) {
            return false;
        }
        for (Map.Entry<Integer, BBNumber> partToAmount: pet.getData().getPartToAmount().entrySet()) {
            BBNumber amount = state.getPartAmount(partToAmount.getKey());
            if (amount.compareTo(partToAmount.getValue()) < 0) {
                return false;
            }
        }
        return true;
    }

    public Iterable<Pet> getAvailableForCraftPets() {
        if (state.isAnyPetActive()) {
            return Collections.emptyList();
        }
        Queue<Pet> result = new ArrayDeque<>();
        for (Pet pet: state.getAvailablePets()) {
            if (canCraftPet(pet)) {
                result.add(pet);
            }
        }
        return result;
    }

    /**
     * Starts the welcome countdown only when the gift is untaken and the timer reads exactly zero,
     * as it does before the first start.
     */
    public void onPetShopOpen() {
        if (!state.isGotWelcomeChest() && state.timeToWelcomeChest == 0) {
            state.timeToWelcomeChest = GameConfiguration.getInstance().getPetSettings().getWelcomeChestTime();
        }
    }

    /**
     * Premium, extra and priced chests open at once, and so does a welcome gift while it is
     * available. An ads chest runs onPopupReady while its timer is positive. Any other chest
     * restarts the free chest interval and then opens. Opening grants extra crystals, calls
     * onSuccess and saves.
     */
    public void openChest(final PetChest chest, final Action<PetChest> onSuccess, final Runnable onPopupReady) {
        final PetChestData data = chest.getData();
        final Runnable finalize = () -> {
            openChest(chest);
            if (data.isPremium() || data.isExtra()) {
                if (data.isPremium()) {
                    CoreManager.getInstance().getAnalyticsManager().onBuyPetPartsPremiumChest();
                }
                GlobalEventBus.sendEvent(111);
            }
            BBNumber extraCrystals = chest.getData().getExtraCrystals();
            if (!extraCrystals.isZero()) {
                CoreManager.getInstance().getShopManager().addCrystals(extraCrystals);
            }
            DelegateHelper.invoke(onSuccess, chest);
            CoreManager.getInstance().tryToSave();
        };
        if (data.isPremium() || data.isExtra()) {
            DelegateHelper.run(finalize);
            return;
        }
        if (data.getPrice().compareTo(NumberFactory.ZERO) > 0) {
            DelegateHelper.run(finalize);
            return;
        }
        // A welcome gift that is not yet available falls through to the ads or free chest handling
        // below.
        if (data.isWelcomeGift() && state.isWelcomeChestAvailable()) {
            state.onGotWelcomeChest();
            DelegateHelper.run(finalize);
            return;
        }
        if (data.hasAds()) {
            if (state.getAdsChestAvailableTime() > 0) {
                DelegateHelper.run(onPopupReady);
                return;
            }
            DelegateHelper.run(() -> {
                float interval = GameConfiguration.getInstance().getPetSettings().getFreeChestInterval();
                state.setAdsChestAvailableTime(interval);
                finalize.run();
            });
            return;
        }
        float interval = GameConfiguration.getInstance().getPetSettings().getFreeChestInterval();
        state.setAdsChestAvailableTime(interval);
        finalize.run();
    }

    /**
     * Spreads the configured total for the quality over up to the configured slot count of random
     * parts of that quality, excluding exceptPart. Each slot except the last takes a random
     * floored share of the remainder, at least 1. Example: a total of 10 over 3 slots with draws
     * of 0.42 and 0.5 gives 4 (leaving 6), then 3 (leaving 3), then the last 3.
     */
    public Map<PetPart, BBNumber> exchangePart(PetPartQuality quality, int exceptPart) {
        int amountSlots = GameConfiguration.getInstance().getPetPartExchangeGet().get(quality);
        int slotsShare = GameConfiguration.getInstance().getPetPartExchangeSlots().get(quality);
        BBNumber shareAmount = NumberFactory.fromDouble(amountSlots);
        Map<PetPart, BBNumber> parts = new HashMap<>();
        List<PetPart> availableParts = new ArrayList<>(15);
        for (PetPart part : state.getAvailableParts()) {
            if (part.getQuality() == quality && part.getId() != exceptPart) {
                availableParts.add(part);
            }
        }
        // exceptPart is left out of the candidates; if they run out before the slots do, the last
        // part drawn takes the remainder.
        for (int i = 0; i < slotsShare && !availableParts.isEmpty(); i++) {
            PetPart part = availableParts.get(MathUtils.random(availableParts.size() - 1));
            // the exchanged part is never given back, so pick again
            if (part.getId() == exceptPart) {
                i--;
                continue;
            }
            availableParts.remove(part);
            if (i == slotsShare - 1 || availableParts.isEmpty()) {
                state.addPart(part.getId(), shareAmount);
                parts.put(part, shareAmount);
            } else {
                // Because Math.random is below 1, the share stays under the remainder. A zero
                // share is raised to one, and a remainder of zero ends the loop early.
                BBNumber s = shareAmount.multiply(Math.random()).floor();
                if (s.isZero()) {
                    s = NumberFactory.ONE;
                }
                shareAmount = shareAmount.subtract(s);
                parts.put(part, s);
                state.addPart(part.getId(), s);
                if (shareAmount.isZero()) {
                    break;
                }
            }
        }
        // Marks the exchange so the next craftPet reports it to analytics.
        state.hadExchange = true;
        return parts;
    }

    /**
     * Spends the configured needed amount of one part for a random spread of another quality. With
     * too few parts held it returns an empty map and changes nothing.
     */
    public Map<PetPart, BBNumber> exchangePart(PetPart part, PetPartQuality toQuality) {
        int amount = GameConfiguration.getInstance().getPetPartExchangeNeed().get(part.getQuality());
        BBNumber partsAmount = state.getPartAmount(part);
        BBNumber need = NumberFactory.fromDouble(amount);
        if (partsAmount.compareTo(need) < 0) {
            return Collections.emptyMap();
        }
        state.spendPart(part.getId(), NumberFactory.fromDouble(amount));
        return exchangePart(toQuality, part.getId());
    }

    public boolean isPetActive(Pet.Kind kind) {
        return state.getActivePet() != null && state.getActivePet().isActive() && state.getActivePet().getData() != null && state.getActivePet().getData().getKind() == kind;
    }

    /**
     * Any current pet is cleared first, so activation replaces it. The given duration is passed to
     * the pet instead of the duration in its data.
     */
    private void activatePet(Pet pet, float duration) {
        if (pet == null) {
            return;
        }
        if (state.isAnyPetActive()) {
            finalizePet();
        }
        state.setActivePet(pet);
        pet.activateForTime(duration);
        CoreManager.getInstance().getAlertManager().showPetCrafted(pet.getData().getKind());
        CoreManager.getInstance().tryToSave();
    }

    private void activatePet(Pet pet) {
        if (pet == null) {
            return;
        }
        activatePet(pet, pet.getData().getDuration());
    }

    /**
     * The chest rolls its contents from the configured parts, and each amount is added to the
     * state. An extra chest advances the index, turns availability off once the index passes the
     * last configured id, and restarts its countdown. The event fires last, so listeners see the
     * updated amounts.
     */
    private void openChest(PetChest chest) {
        chest.open(state.getAvailableParts());
        Stream.of(chest.getParts()).forEach(e -> {
            PetPart part = e.getKey();
            BBNumber amount = e.getValue();
            state.addPart(part.getId(), amount);
        });
        if (chest.getData().isExtra()) {
            List<Integer> chestIDs = GameConfiguration.getInstance().getExtraPetChestsId();
            state.setExtraChestIndex(state.extraChestIndex + 1);
            if (chestIDs.size() - 1 < state.extraChestIndex) {
                state.extraChestAvailable = false;
            }
            state.timeToExtraChest = GameConfiguration.getInstance().getPetSettings().getExtraChestTime();
        }
        onChestOpen.onNext(chest);
    }

    private void finalizePet() {
        state.setActivePet(null);
    }

    /**
     * Returns 0 until the mine reaches the feature's unlock distance. After that it counts pets
     * whose own unlock distance is at most the current one.
     */
    public int getOpenedPetsCount() {
        long currentKm = CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel().getLevelData().getKilometers();
        long unlockKm = GameConfiguration.getInstance().getPetSettings().getUnlockKm();
        if (currentKm < unlockKm) {
            return 0;
        }
        int count = 0;
        for (Pet pet: state.getAvailablePets()) {
            if (pet != null && pet.getData().getUnlockKm() <= currentKm) {
                count++;
            }
        }
        return count;
    }
}
