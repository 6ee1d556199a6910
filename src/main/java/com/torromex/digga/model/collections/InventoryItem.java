/*
 * Represents one inventory part and its cleaning cycle: DEFAULT, then CLEANING until a deadline,
 * then AWAITING_REWARD until taken, then DEFAULT again. Deadlines and prices come from the app
 * timer, in milliseconds, and from the quality entry that matches the part's configured quality.
 * While the item is cleaning, each tick checks the deadline and asks CollectionsManager to finish
 * it.
 */
package com.torromex.digga.model.collections;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.OfflineTickable;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.collections.InventoryCollectionData;
import com.torromex.digga.model.game.entities.collections.InventoryQualityData;

public class InventoryItem implements OfflineTickable
{
    public enum State
    {
        /** Initial state, also set after taking from inventory */
        DEFAULT,
        /** Cleaning is in progress */
        CLEANING,
        /** Cleaning process is over, awaiting for taking from inventory */
        AWAITING_REWARD
    }

    /**
     * Not serialized: an item built through the no-arg constructor leaves this null, while
     * CollectionsState.init creates items from configuration and copies saved values onto them.
     */
    private InventoryCollectionData collectionData;

    @JsonProperty
    private int id;
    @JsonProperty
    private State current;
    @JsonProperty
    private long timeToRevoke;
    @JsonProperty
    private int appearCount;
    @JsonProperty
    private boolean isKnown;

    InventoryItem() {}

    public InventoryItem(InventoryCollectionData collectionData)
    {
        this.collectionData = collectionData;
        this.id = collectionData.getId();
        this.current = State.DEFAULT;
    }

    public void startCleaning()
    {
        // The deadline is now plus the quality's clean time, given in seconds and converted to
        // milliseconds.
        timeToRevoke = actualTime() + getQualityData().getCleanTime() * 1000L;
        current = State.CLEANING;
        CoreManager.getInstance().getAnalyticsManager().onCollectionItemStartClean(id);
    }

    public int getId()
    {
        return id;
    }

    public void finishCleaning()
    {
        // Setting the deadline to now makes the remaining time zero, as when an early finish is
        // bought.
        timeToRevoke = actualTime();
        current = State.AWAITING_REWARD;
        CoreManager.getInstance().getAnalyticsManager().onCollectionItemFinishClean(id);
    }

    public boolean isCleaning()
    {
        return current == State.CLEANING;
    }

    public boolean isNotTaken()
    {
        return current == State.AWAITING_REWARD;
    }

    void take()
    {
        current = State.DEFAULT;
        CoreManager.getInstance().getAnalyticsManager().onCollectionItemTake(id);
    }

    @JsonIgnore
    public InventoryCollectionData getCollectionData()
    {
        return collectionData;
    }

    @JsonIgnore
    public InventoryQualityData getQualityData()
    {
        for (InventoryQualityData quality : GameConfiguration.getInstance().getInventoryQualities())
        {
            if (collectionData.getQuality().name().equals(quality.getIdentifier()))
            {
                return quality;
            }
        }
        return null;
    }

    /**
     * Carries over the deadline, state and known flag; appearCount is not copied, so it starts at
     * zero.
     */
    public void copy(InventoryItem other)
    {
        this.timeToRevoke = other.getTimeToRevoke();
        this.current = other.current;
        this.isKnown = other.isKnown();
    }

    public long getTimeToRevoke()
    {
        return timeToRevoke;
    }

    @JsonIgnore
    public BBNumber getPrice()
    {
        return getQualityData().getCleanPrice();
    }

    @JsonIgnore
    public BBNumber getActualPrice()
    {
        // The price shrinks with the share of clean time remaining, is rounded up, and never goes
        // below the minimum. For example, 25 s left of 100 s with a price of 40 gives 10, which a
        // minimum of 15 raises to 15.
        double rPriceRatio = (double) (getTimeToRevoke() - actualTime())
                / (getQualityData().getCleanTime() * 1000L);

        BBNumber rPrice = getQualityData().getCleanPrice().multiply(rPriceRatio).ceil();

        if (rPrice.compareTo(getQualityData().getMinPrice()) <= 0)
        {
            rPrice = getQualityData().getMinPrice();
        }

        return rPrice;
    }

    @Override
    public void tick(float delta)
    {
        processCleaning();
    }

    private void processCleaning()
    {
        // The manager call marks the item awaiting and also fires the parts-update event and
        // resets the appear time.
        if (actualTime() >= timeToRevoke)
        {
            CoreManager.getInstance().getCollectionsManager().finishCleaning(getId());
        }
    }

    /**
     * Run during init, so an item whose deadline passed before loading is shown as awaiting.
     */
    void checkState()
    {
        if (timeToRevoke <= actualTime() && current == State.CLEANING)
        {
            current = State.AWAITING_REWARD;
        }
    }

    private long actualTime()
    {
        return CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime();
    }

    void setAppearCount(int count)
    {
        this.appearCount = count;
    }

    int getAppearCount()
    {
        return appearCount;
    }

    void setKnown()
    {
        isKnown = true;
    }

    public boolean isKnown()
    {
        return isKnown;
    }
}
