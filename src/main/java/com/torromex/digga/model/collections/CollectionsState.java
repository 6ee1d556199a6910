/*
 * Holds the persisted collections data: collections by id, inventory parts by id, owned amounts
 * per part, and the next time a found alert may appear. It also keeps three working lists that
 * CollectionsManager fills. Jackson restores the annotated maps, then init merges them with the
 * current configuration, keeping saved progress only for ids still configured. Changes to amounts
 * are announced through a PublishSubject that emits null as a plain signal.
 */
package com.torromex.digga.model.collections;

import com.badlogic.gdx.math.MathUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.CollectionsSettings;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.collections.CollectionData;
import com.torromex.digga.model.game.entities.collections.InventoryCollectionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionsState implements ICollectionsState
{
    @JsonProperty
    private long nextAppearTime;

    @JsonProperty
    private Map<Integer, Collection> idToCollection;
    @JsonProperty
    private Map<Integer, InventoryItem> availableParts;

    @JsonProperty
    private Map<Integer, BBNumber> partToAmount;

    private PublishSubject<Void> onPartsUpdate;

    /**
     * These lists are not serialized; init leaves them empty and they are rebuilt from collection
     * flags on every start.
     */
    List<Collection> archiveCollections;
    List<Collection> completeCollections;
    List<Collection> availableCollections;

    CollectionsState()
    {
        idToCollection = new HashMap<>();
        availableParts = new HashMap<>();
        onPartsUpdate = PublishSubject.create();
    }

    /**
     * Builds fresh maps from configuration and copies saved state onto each new object with a
     * matching id. Ids no longer configured are dropped, and new ones start at default with amount
     * zero. Each part runs checkState, which turns a saved cleaning whose deadline has passed into
     * awaiting reward.
     */
    void init(Iterable<InventoryCollectionData> iter, Iterable<CollectionData> gcIter)
    {
        // A state made by the constructor, or a save without amounts, has no map yet; an empty one
        // lets the lookups below run.
        if (partToAmount == null)
        {
            partToAmount = new HashMap<>();
        }
        Map<Integer, BBNumber> partToAmount = new HashMap<>();
        Map<Integer, InventoryItem> availableParts = new HashMap<>();
        for (InventoryCollectionData part : iter)
        {
            InventoryItem newInventoryItem = new InventoryItem(part);
            if (this.availableParts.containsKey(part.getId()))
            {
                InventoryItem oldInventoryItem = this.availableParts.get(part.getId());
                newInventoryItem.copy(oldInventoryItem);
            }
            newInventoryItem.checkState();
            availableParts.put(newInventoryItem.getId(), newInventoryItem);

            int id = part.getId();
            if (this.partToAmount.containsKey(id))
            {
                partToAmount.put(id, this.partToAmount.get(id));
            }
            else
            {
                partToAmount.put(id, NumberFactory.ZERO);
            }
        }

        this.availableParts = availableParts;
        this.partToAmount = partToAmount;

        Map<Integer, Collection> idToCollection = new HashMap<>();
        for (CollectionData collectionData : gcIter)
        {
            Collection newCollection = new Collection(collectionData);
            if (this.idToCollection.containsKey(newCollection.getId()))
            {
                Collection oldCollection = this.idToCollection.get(newCollection.getId());
                newCollection.copy(oldCollection);
            }
            idToCollection.put(newCollection.getId(), newCollection);
        }
        this.idToCollection = idToCollection;

        // Zero means no appear time was ever set, so one is scheduled instead of the alert
        // counting as already due.
        if (this.nextAppearTime == 0)
        {
            updateAppearTime();
        }

        completeCollections = new ArrayList<>();
        archiveCollections = new ArrayList<>();
        availableCollections = new ArrayList<>();
    }

    public long getNextAppearTime()
    {
        return nextAppearTime;
    }

    @JsonIgnore
    @Override
    public Observable<Void> getPartsUpdateEvent()
    {
        return onPartsUpdate;
    }

    @JsonIgnore
    @Override
    public Collection getCollectionsById(int id)
    {
        return idToCollection.get(id);
    }

    @JsonIgnore
    @Override
    public List<Collection> getAllCollections()
    {
        return new ArrayList<>(idToCollection.values());
    }

    /**
     * Adds to the stored amount, or stores the amount as it is for a new id, then marks the part
     * known and fires the update event.
     */
    public void addPart(int id, BBNumber amount)
    {
        if (partToAmount.containsKey(id))
        {
            BBNumber oldAmount = partToAmount.get(id);
            partToAmount.put(id, oldAmount.add(amount));
        }
        else
        {
            partToAmount.put(id, amount);
        }
        getPartById(id).setKnown();
        updateParts();
    }

    /**
     * Schedules the next alert in milliseconds as appearance plus -1, 0 or 1 times appearanceDt,
     * since MathUtils.random(int, int) includes both ends. With appearance 60 and dt 10 the gap is
     * 50, 60 or 70 seconds.
     */
    void updateAppearTime()
    {
        CollectionsSettings settings = GameConfiguration.getInstance().getCollectionSettings();

        nextAppearTime = CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime()
                + (settings.getAppearance() + MathUtils.random(-1, 1) * settings.getAppearanceDt()) * 1000L;
    }

    @Override
    public void spendPart(final int id, final BBNumber amount)
    {
        spendParts(new HashMap<Integer, BBNumber>(){{
            put(id, amount);
        }});
    }

    /**
     * Subtracts each amount from the stored total; no update event is fired here.
     */
    private void spendParts(Map<Integer, BBNumber> partMap)
    {
        for (Map.Entry<Integer, BBNumber> entry : partMap.entrySet())
        {
            BBNumber value = partToAmount.get(entry.getKey()).subtract(entry.getValue());
            partToAmount.put(entry.getKey(), value);
        }
    }

    @JsonIgnore
    @Override
    public BBNumber getPartAmount(int id)
    {
        // Unknown ids read as zero rather than null.
        return partToAmount.containsKey(id) ? partToAmount.get(id) : NumberFactory.ZERO;
    }

    @JsonIgnore
    @Override
    public InventoryItem getPartById(int id)
    {
        return availableParts != null ? availableParts.get(id) : null;
    }

    @JsonIgnore
    @Override
    public BBNumber getPartAmount(InventoryItem item)
    {
        return getPartAmount(item.getId());
    }

    void updateParts()
    {
        onPartsUpdate.onNext(null);
    }

    /**
     * Returns a fresh copy on each call, so later changes to the map do not affect a list already
     * handed out.
     */
    List<InventoryItem> getAllElements()
    {
        return new ArrayList<>(availableParts.values());
    }
}
