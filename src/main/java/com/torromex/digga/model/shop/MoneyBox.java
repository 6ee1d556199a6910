/*
 * A crystal piggy bank that fills over time and can be bought out. While it is unlocked, tick adds
 * up active time, and checkForAutoCrystals turns that time into crystals through collectCrystals,
 * capped at the level's capacity. When the box is full a buyback countdown starts, and once it
 * runs out checkForLastChance shows a last-chance alert. grabCollectedCrystals pays the crystals
 * to the shop, relocks the box and moves to the next level, while flush discards them and relocks.
 * State changes are published on Rx subjects, and the fields marked for JSON persist progress.
 */
package com.torromex.digga.model.shop;

import com.annimon.stream.Stream;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.ProtectedBigInteger;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.OfflineTickable;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.MoneyBoxData;

import java.util.LinkedList;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoneyBox implements OfflineTickable
{
    /**
     * Stored as a ProtectedBigInteger and converted to BBNumber through its string form on every
     * read.
     */
    @JsonProperty
    private ProtectedBigInteger crystalsCollected = new ProtectedBigInteger();
    /**
     * Starts locked, and only unlock opens it.
     */
    @JsonProperty
    private boolean locked = true;

    /**
     * Not persisted, so after a reload the flag is false and the last-chance alert can show again.
     */
    @JsonIgnore
    private boolean lastChanceAppeared;

    /**
     * Behavior subjects replay the latest event to late subscribers, whereas the buy event is a
     * PublishSubject that reaches only current subscribers.
     */
    private BehaviorSubject<Void> onUnlockEvent = BehaviorSubject.create();
    private PublishSubject<Void> onBuyEvent = PublishSubject.create();
    private BehaviorSubject<Void> onFullEvent = BehaviorSubject.create();
    private BehaviorSubject<Void> onFlushEvent = BehaviorSubject.create();

    /**
     * Levels in ascending id order, rebuilt from configuration rather than persisted; updateLevel
     * walks this list.
     */
    @JsonIgnore
    private LinkedList<MoneyBoxData.Level> sortedLevels;

    /*
    Present data
     */
    @JsonProperty
    private MoneyBoxData.Level currentLevel;
    @JsonProperty
    private float buybackTimer;
    @JsonProperty
    private float moneyboxActiveTimer;
    @JsonProperty
    private long moneyboxClosedTime;
    @JsonProperty
    private boolean bought;

    /**
     * Starts at the lowest level id. Without MoneyBoxData, sortedLevels and currentLevel stay
     * null, and an empty level list makes getFirst throw.
     */
    MoneyBox()
    {
        MoneyBoxData moneyBoxData = GameConfiguration.getInstance().getMoneyBoxData();
        if (moneyBoxData != null)
        {
            sortedLevels = new LinkedList<>(Stream.ofNullable(moneyBoxData.getLevels())
                    .sorted((l1, l2) -> Integer.compare(l1.getId(), l2.getId()))
                    .toList());

            currentLevel = sortedLevels.getFirst();
        }
    }

    /**
     * The levels come from this(), and then the persisted fields are copied. The crystal count
     * gets a new ProtectedBigInteger with the same value, while the Level object is shared with
     * the source.
     */
    MoneyBox(MoneyBox moneyBox)
    {
        this();

        locked = moneyBox.locked;
        buybackTimer = moneyBox.buybackTimer;
        moneyboxActiveTimer = moneyBox.moneyboxActiveTimer;
        moneyboxClosedTime = moneyBox.moneyboxClosedTime;
        bought = moneyBox.bought;

        if (moneyBox.crystalsCollected != null)
            crystalsCollected = new ProtectedBigInteger(moneyBox.crystalsCollected.getValue());

        if (moneyBox.currentLevel != null)
            currentLevel = moneyBox.currentLevel;
    }

    @JsonIgnore
    public MoneyBoxData.Level getLevelData()
    {
        return currentLevel;
    }

    @JsonIgnore
    public BBNumber getCapacity()
    {
        return currentLevel.getCapacity();
    }

    @JsonIgnore
    public BBNumber getCollectedCrystal()
    {
        return NumberFactory.fromString(crystalsCollected.toString());
    }

    @JsonIgnore
    public boolean isLocked()
    {
        return locked;
    }

    @JsonIgnore
    public boolean isFull()
    {
        return NumberFactory.fromString(crystalsCollected.toString()).compareTo(currentLevel.getCapacity()) >= 0;
    }

    @JsonIgnore
    public boolean wasBought()
    {
        return bought;
    }

    @JsonIgnore
    public Observable<Void> getUnlockEvent()
    {
        return onUnlockEvent;
    }

    @JsonIgnore
    public Observable<Void> getBuyEvent()
    {
        return onBuyEvent;
    }

    @JsonIgnore
    public Observable<Void> getFilledEvent()
    {
        return onFullEvent;
    }

    @JsonIgnore
    public Observable<Void> getFlushEvent()
    {
        return onFlushEvent;
    }

    /**
     * Collected crystals divided by capacity, for example 50 of 200 gives 0.25.
     */
    @JsonIgnore
    public float getFillness()
    {
        return (float) (NumberFactory.fromString(crystalsCollected.toString())).divide(
                currentLevel.getCapacity(), 2).toDouble();
    }

    @JsonIgnore
    public float getBuybackTimer()
    {
        return buybackTimer;
    }

    /**
     * Returns the app-timer timestamp at which the box closed, not an elapsed time; it is 0 after
     * unlock.
     */
    @JsonIgnore
    public float getClosedTimer()
    {
        return moneyboxClosedTime;
    }

    /**
     * Once full, the box ignores further crystals, so the full event fires once per fill.
     */
    public void collectCrystals(BBNumber crystals)
    {
        if (isFull())
            return;

        // Clamps to capacity: with 180 of 200 collected, adding 50 stores 200.
        if (NumberFactory.fromString(crystalsCollected.toString()).add(crystals).compareTo(currentLevel.getCapacity()) > 0)
            crystalsCollected.setValue(currentLevel.getCapacity());
        else
            crystalsCollected.setValue(NumberFactory.fromString(crystalsCollected.toString()).add(crystals));

        if (isFull())
        {
            buybackTimer = currentLevel.getBuybackTime();
            lastChanceAppeared = false;
            onFullEvent.onNext(null);
        }
    }

    /**
     * The shop is credited before the counter is cleared, and the reward alert shows the old
     * level's capacity because updateLevel runs afterwards. Always returns true.
     */
    public boolean grabCollectedCrystals()
    {
        CoreManager.getInstance().getShopManager().addCrystals(NumberFactory.fromString(crystalsCollected.toString()));
        crystalsCollected.setValue(0L);

        CoreManager.getInstance().getAlertManager().showMoneyBoxReward(currentLevel.getCapacity());

        locked = true;
        bought = true;
        moneyboxActiveTimer = 0;

        onBuyEvent.onNext(null);

        updateLevel();

        moneyboxClosedTime = CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime();

        return true;
    }

    public void unlock()
    {
        if (!locked)
            return;

        locked = false;
        bought = false;
        moneyboxClosedTime = 0;

        CoreManager.getInstance().getAnalyticsManager().onMoneyBoxAppear(currentLevel.getId());

        onUnlockEvent.onNext(null);
    }

    @Override
    public void tick(float deltaTime)
    {
        // Active time grows only while the box is unlocked, so a locked box never auto-fills.
        if (!locked)
            moneyboxActiveTimer += deltaTime;

        checkForAutoCrystals();

        // Counts down from the level's buyback time. Once the timer is negative, each tick checks
        // for the last chance until the alert has appeared.
        if (buybackTimer >= 0)
            buybackTimer -= deltaTime;
        else if (!lastChanceAppeared)
            checkForLastChance();
    }

    public void flush()
    {
        // A locked box holds nothing to lose, so flushing it does nothing.
        if (locked)
            return;

        CoreManager.getInstance().getAnalyticsManager().onMoneyBoxLost(currentLevel.getId());
        crystalsCollected.setValue(0L);
        onFlushEvent.onNext(null);
        locked = true;
        bought = false;
        moneyboxActiveTimer = 0;
        lastChanceAppeared = false;

        moneyboxClosedTime = CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime();
    }

    public void checkForLastChance()
    {
        if (locked || !isFull())
            return;

        // A direct call made after the alert appeared shows it again; tick avoids this by checking
        // the flag first.
        if (lastChanceAppeared || !(buybackTimer > 0))
        {
            lastChanceAppeared = true;
            CoreManager.getInstance().getAlertManager().showMoneyBoxFullLastChance();
        }
    }

    private void checkForAutoCrystals()
    {
        if (isFull())
            return;

        // The comparison is strict, so active time equal to the tick waits. For example, with a
        // tick of 10 and 35 of active time, three ticks of crystals are added and the remaining 5
        // is dropped by the reset to 0.
        if (moneyboxActiveTimer > currentLevel.getTick())
        {
            int ticksElapsed = (int) (moneyboxActiveTimer / currentLevel.getTick());
            collectCrystals(currentLevel.getCrystalsPerTick().multiply(ticksElapsed));
            moneyboxActiveTimer = 0;
        }
    }

    /**
     * Moves to the first level with a higher id; at the highest level none is found, so
     * currentLevel stays the same.
     */
    private void updateLevel()
    {
        for (MoneyBoxData.Level level : sortedLevels)
        {
            if (level.getId() > currentLevel.getId())
            {
                currentLevel = level;
                break;
            }
        }
    }
}
