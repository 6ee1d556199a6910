/*
 * Tracks the player's collections and the inventory parts that fill them, sorting each collection
 * into available, complete or archived lists and driving the find, clean and take cycle for parts.
 * postInitialize must run after construction: it builds the state from the game configuration,
 * fills the three lists, then subscribes to each collection's change streams so updateCollections
 * keeps the lists current. checkForNewItem offers a part by weighted chance once the appear time
 * passes; startCleaning followed by tick or buyCleaning moves it to awaiting, takeItem adds it to
 * the stored amounts, and spendParts trades a complete set for its gift.
 */
package com.torromex.digga.model.collections;

import com.annimon.stream.Stream;
import com.torromex.common.helpers.DiggerHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.OfflineTickable;
import com.torromex.digga.model.core.PostInitiable;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.view.chestSpine.CommonChest;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionsManager implements OfflineTickable, PostInitiable
{
    private CollectionsState state;

    /**
     * A null state, as when nothing was loaded, is replaced by a fresh empty one, so the field is
     * never null.
     */
    public CollectionsManager(CollectionsState state)
    {
        this.state = (state == null) ? new CollectionsState() : state;
    }

    @Override
    public void postInitialize()
    {
        // init has to precede initCollections: init rebuilds the maps from configuration and
        // resets the three lists to empty, and initCollections then replaces those lists.
        GameConfiguration gameConfiguration = GameConfiguration.getInstance();
        state.init(gameConfiguration.getInventoryParts(), gameConfiguration.getCollectionsData());
        initCollections();

        // Only collections not yet complete at startup get this subscription; take(1) after the
        // filter reports the first completion once and then ends the subscription.
        for (Collection collection : state.getAllCollections())
        {
            if (collection.isComplete())
            {
                continue;
            }
            collection.onCompleteChange().filter(Collection::isComplete).take(1).subscribe(this::onCollectionComplete);
        }

        // Every collection is watched, whatever its status, so a complete flag flipping either way
        // moves it between lists.
        for (Collection collection : state.getAllCollections())
        {
            collection.onCompleteChange().subscribe(this::onComplete);
        }

        // Collections already rewarded stay in the archive, so only unrewarded ones listen for the
        // reward.
        for (Collection collection : state.getAllCollections())
        {
            if (collection.isGotReward())
            {
                continue;
            }
            collection.onGotReward().subscribe(this::onGotReward);
        }
    }

    private void onCollectionComplete(Collection collection)
    {
        CoreManager.getInstance().getAnalyticsManager().onCollectionComplete(collection);
    }

    private void onComplete(Collection c)
    {
        updateCollections(c);
    }

    private void onGotReward(Collection c)
    {
        updateCollections(c);
    }

    /**
     * Moves a collection by priority: rewarded goes to the archive, otherwise complete, otherwise
     * available. The contains checks keep repeat events from adding duplicates, and removing an
     * absent entry does nothing. New entries are appended, so id order holds only as set up by
     * initCollections.
     */
    private void updateCollections(Collection c)
    {
        if (c.isGotReward())
        {
            if (!state.archiveCollections.contains(c))
            {
                state.archiveCollections.add(c);
            }
            state.completeCollections.remove(c);
            state.availableCollections.remove(c);
        }
        else if (c.isComplete())
        {
            if (!state.completeCollections.contains(c))
            {
                state.completeCollections.add(c);
            }
            state.availableCollections.remove(c);
        }
        else
        {
            if (!state.availableCollections.contains(c))
            {
                state.availableCollections.add(c);
            }
            state.completeCollections.remove(c);
        }
    }

    /**
     * Splits all collections into three disjoint lists by the same priority as updateCollections,
     * each sorted by collectionComparator; that field is set when the object is constructed,
     * before postInitialize can run.
     */
    private void initCollections()
    {
        state.archiveCollections = Stream.of(state.getAllCollections())
                .filter(Collection::isGotReward)
                .sorted(collectionComparator)
                .toList();

        state.completeCollections = Stream.of(state.getAllCollections())
                .filter(Collection::isComplete)
                .filterNot(Collection::isGotReward)
                .sorted(collectionComparator)
                .toList();

        state.availableCollections = Stream.of(state.getAllCollections())
                .filterNot(Collection::isGotReward)
.filterNot(Collection::isComplete)
                .sorted(collectionComparator)
                .toList();
    }

    public ICollectionsState getState()
    {
        return state;
    }

    public void startCleaning(int id)
    {
        state.getPartById(id).startCleaning();
    }

    /**
     * Besides marking the part awaiting, this fires the parts-update event and restarts the
     * countdown to the next found alert.
     */
    public void finishCleaning(int id)
    {
        state.getPartById(id).finishCleaning();
        state.updateParts();
        state.updateAppearTime();
    }

    public List<InventoryItem> getCleaningItems()
    {
        return Stream.of(state.getAllElements())
                .filter(InventoryItem::isCleaning)
                .toList();
    }

    public List<InventoryItem> getCleanedNotTakenItems()
    {
        return Stream.of(state.getAllElements())
                .filter(InventoryItem::isNotTaken)
                .toList();
    }

    private Comparator<Collection> collectionComparator = new Collection.IdComparator();

    public List<Collection> getArchiveCollections()
    {
        return state.archiveCollections;
    }

    public List<Collection> getCompleteCollections()
    {
        return state.completeCollections;
    }

    public List<Collection> getAvailableCollections()
    {
        return state.availableCollections;
    }

    /**
     * Any missing link from the game state down to the level data counts as locked. Otherwise
     * collections unlock once the current level's kilometers reach the configured distance; for
     * example, 5 km against an unlock of 5 passes.
     */
    public boolean isUnlocked()
    {
        IGameState gameState = CoreManager.getInstance().getGameManager().getState();

        if (gameState == null)
        {
            return false;
        }

        if (gameState.getMine() == null)
        {
            return false;
        }

        Level level = gameState.getMine().getCurrentLevel();

        if (level == null)
        {
            return false;
        }

        if (level.getLevelData() == null)
        {
            return false;
        }

        return level.getLevelData().getKilometers() >= GameConfiguration.getInstance().getCollectionSettings().getUnlockKm();
    }

    /**
     * True once the app timer reaches the time scheduled by updateAppearTime.
     */
    private boolean needShowFoundAlert()
    {
        return CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime() >= state.getNextAppearTime();
    }

    /**
     * Returns the largest weight among the available collections, or 0 when that list is empty.
     */
    private float maxAvailableWeight()
    {
        float answer = 0;
        for (Collection collection : getAvailableCollections())
        {
            if (answer < collection.getCollectionData().getWeight())
            {
                answer = collection.getCollectionData().getWeight();
            }
        }
        return answer;
    }

    /**
     * Builds an id-to-value map where each weight is divided by the largest, so weights 2 and 4
     * give 0.5 and 1.0, and lets DiggerHelper draw an id from it. The drawn id is matched back
     * against the available list; if nothing matches, the first of all collections is returned.
     */
    private Collection getRandomCollection()
    {
        Map<Integer, Float> probMap = new HashMap<>();

        for (Collection collection : getAvailableCollections())
        {
            float probability = collection.getCollectionData().getWeight() / maxAvailableWeight();

            probMap.put(collection.getId(), probability);
        }

        int randomId = DiggerHelper.getRandomKeyForProbabilityMap(probMap);

        for (Collection collection : getAvailableCollections())
        {
            if (collection.getId() == randomId)
            {
                return collection;
            }
        }

        // this should not happen, but...
        return state.getAllCollections().get(0);
    }

    /**
     * Draws a collection, then a part id from that collection's own probability map. The part's
     * appear count goes up by one, and the id is passed to updateProbabilities before the item is
     * returned.
     */
    public InventoryItem getRandomItem()
    {
        Collection collection = getRandomCollection();

        int partId = DiggerHelper.getRandomKeyForProbabilityMap(collection.getProbabilities());

        InventoryItem item = state.getPartById(partId);

        item.setAppearCount(item.getAppearCount() + 1);

        collection.updateProbabilities(partId);

        return item;
    }

    public void takeGift(Gift gift)
    {
        CoreManager.getInstance().getAlertManager().showRewardAlert(gift, CommonChest.Type.GREAT);
    }

    /**
     * The keys of the collection's probability map are its part ids, and each of those parts gets
     * its appear count set back to zero.
     */
    public void resetElementCounts(Collection collection)
    {
        for (int id : collection.getProbabilities().keySet())
        {
            getState().getPartById(id).setAppearCount(0);
        }
    }

    /**
     * Recomputes every collection's complete flag from the stored amounts. A collection is
     * complete only if each required amount is met; for example, needing 3 of a part while holding
     * 2 makes it incomplete. Each list placement is then updated directly, apart from any
     * subscriber.
     */
    public void checkCollections()
    {
        for (Collection collection : state.getAllCollections())
        {
            boolean isComplete = true;
            for (Map.Entry<Integer, BBNumber> entry : collection.getCollectionData().getPartToAmount().entrySet())
            {
                BBNumber cAmount = CoreManager.getInstance().getCollectionsManager().getState().getPartAmount(entry.getKey());

                if (cAmount.compareTo(entry.getValue()) < 0)
                {
                    isComplete = false;
                }
            }

            collection.setComplete(isComplete);
            updateCollections(collection);
        }
    }

    public boolean isCleaningActive()
    {
        for (InventoryItem item : state.getAllElements())
        {
            if (item == null)
            {
                continue;
            }
            if (item.isCleaning())
            {
                return true;
            }
        }
        return false;
    }

    private boolean hasNotTakenItem()
    {
        for (InventoryItem item : state.getAllElements())
        {
            if (item == null)
            {
                continue;
            }
            if (item.isNotTaken())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the milliseconds left, by the app timer, for the first item found cleaning, or 0
     * when nothing is cleaning.
     */
    public long getTimeToFinishClean()
    {
        if (!isCleaningActive())
        {
            return 0;
        }
        return getCleaningItems().get(0).getTimeToRevoke() - CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime();
    }

    private static final float TICK_PERIOD = 1;

    /**
     * Accumulates frame deltas and ticks the cleaning items once per TICK_PERIOD. With deltas of
     * 0.4 the timer goes 0.6, 0.2, -0.2, then fires and resets to 1, dropping the 0.2 overshoot.
     */
    private float timer = TICK_PERIOD;
    @Override
    public void tick(float delta)
    {
        if ((timer -= delta) <= 0)
        {
            timer = TICK_PERIOD;
            for (InventoryItem item : getCleaningItems())
            {
                item.tick(TICK_PERIOD);
            }
        }
    }

    /**
     * A found alert needs all of these: the booster tutorial done, some collection still
     * available, collections unlocked, the appear time passed, and no part cleaning or awaiting
     * pickup. So a new part is offered only while none is in the cycle.
     */
    public void checkForNewItem()
    {
        if (!CoreManager.getInstance().getTutorialManager().getState().isMineBoostersCompleted())
        {
            return;
        }

        if (getAvailableCollections().size() == 0)
        {
            return;
        }

        if (isUnlocked() && needShowFoundAlert())
        {
            if (!isCleaningActive() && !hasNotTakenItem())
            {
                CoreManager.getInstance().getAlertManager().showCollectionsItemFound(getRandomItem());
            }
        }
    }

    /**
     * Finishing and the analytics event sit in the callback handed to spendCrystals rather than
     * running here.
     */
    public void buyCleaning(BBNumber price, final int id)
    {
        CoreManager.getInstance().getShopManager().spendCrystals(price, () -> {
            finishCleaning(id);
            CoreManager.getInstance().getAnalyticsManager().onCollectionItemBuyClean(id, price);
        }, null);
    }

    /**
     * A null id or amount is ignored.
     */
    public void addItem(Integer id, BBNumber amount)
    {
        if (id != null && amount != null)
        {
            state.addPart(id, amount);
        }
    }

    /**
     * Works on the state's own item for the id, so a different instance with the same id is
     * accepted. Only an awaiting item is taken: it returns to default and one unit is added to its
     * amount, which also marks it known and fires the update event. The appear countdown then
     * restarts.
     */
    public boolean takeItem(InventoryItem item)
    {
        if (item == null)
        {
            return false;
        }
        InventoryItem stateItem = state.getPartById(item.getId());
        if (stateItem != null && stateItem.isNotTaken())
        {
            stateItem.take();
            state.addPart(stateItem.getId(), NumberFactory.ONE);
            state.updateAppearTime();
            return true;
        }
        return false;
    }

    /**
     * Subtracts each required amount and marks the collection incomplete if what remains falls
     * below the requirement. For example, holding 5 of a part that needs 2 leaves 3 and stays
     * complete, while holding 3 leaves 1 and becomes incomplete. Then the reward is marked as got,
     * the gift alert is shown, the parts' appear counts are zeroed and the parts-update event
     * fires.
     */
    public void spendParts(Collection collection)
    {
        Map<Integer, BBNumber> partsToAmmount = collection.getCollectionData().getPartToAmount();
        for (Integer id : partsToAmmount.keySet())
        {
            state.spendPart(id, partsToAmmount.get(id));
            if (state.getPartAmount(id).compareTo(partsToAmmount.get(id)) < 0)
            {
                collection.setComplete(false);
            }
        }
        collection.gotReward(true);
        takeGift(collection.getCollectionData().getGift());
        resetElementCounts(collection);

        state.updateParts();
    }
}
