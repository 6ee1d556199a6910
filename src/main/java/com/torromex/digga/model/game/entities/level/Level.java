/*
 * Tracks digging progress through one level. Each dig call subtracts work from workLeft, and once
 * workLeft falls below zero the level becomes opened and openedEvent emits true. Progress is also
 * shown as the fraction of the level's total work still left and as a 0 to 999 meter reading.
 * Jackson fills identifier and workLeft, the latter through the work_left setter, so a saved
 * negative value opens the level too. levelData must be set by a constructor before the fraction
 * or the meters are read.
 */
package com.torromex.digga.model.game.entities.level;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.torromex.digga.model.core.configuration.GameConfiguration;

import rx.Observable;
import rx.subjects.PublishSubject;

public class Level {

    /**
     * This time is added when digging up to the end, so the remaining work ends strictly below
     * zero and the level opens instead of stopping at exactly zero.
     */
    private static final float WORK_EPSILON = 1e-4f;

    @JsonProperty
    private int identifier;

    private int locationIndex;

    @JsonProperty
    private double workLeft;

    private boolean opened;

    private LevelData levelData;

    /**
     * setOpened is only ever called with true, so in practice this fires once, when the level
     * opens.
     */
    private PublishSubject<Boolean> openedEvent = PublishSubject.create();

    //region GETTERS_AND_SETTERS

    @JsonIgnore
    public LevelData getLevelData() {
        return levelData;
    }

    @JsonIgnore
    public int getIdentifier() {
        return identifier;
    }

    @JsonIgnore
    public int getLocationIndex() {
        return locationIndex;
    }

    @JsonSetter("visual_location_index")
    private void setLocationIndex(int locationIndex) {
        this.locationIndex = locationIndex;
    }

    @JsonIgnore
    public double getWorkLeft() {return workLeft;}

    @JsonIgnore
    public int getDiggedMeters(){
        // Meters scale from 0 at full work to 999 at none. For example, a quarter of the work left
        // gives 999.9 - 249.975 = 749.925, which is truncated to 749.
        if (levelData.isGirder()){
            return 999;
        }
        return (int)(999.9 - getPartOfWork()*999.9);
    }

    public void setWorkLeft(double workLeft) {
        // An unchanged value also skips the opening check. Opening needs a strictly negative
        // value, so zero work left does not open the level.
        if (this.workLeft == workLeft){
            return;
        }

        this.workLeft = workLeft;

        if (workLeft < 0){
            setOpened(true);
        }
    }

    @JsonSetter("work_left")
    private void setIosWorkLeft(double workLeft){
        setWorkLeft(workLeft);
    }

    @JsonIgnore
    public boolean isOpened() {return opened;}

    private void setOpened(boolean opened) {
        if (this.opened == opened) {
            return;
        }
        this.opened = opened;
        openedEvent.onNext(opened);
    }

    @JsonIgnore
    public float getPartOfWork() {
        if (opened) {
            return 0f;
        } else {
            return (float)(getWorkLeft() / getLevelData().getWork());
        }
    }

    @JsonIgnore
    public void setPartOfWork(float value) {
        setWorkLeft(getLevelData().getWork()*value);
    }

    //endregion

    //region CONSTRUCTORS

    public Level() { }

    public Level(LevelData levelData) {
        this.levelData = levelData;
        this.identifier = levelData.getIdentifier();
        setLocationIndex(levelData.getLocation());
        setWorkLeft(levelData.getWork());
    }

    @JsonIgnore
    public Observable<Boolean> getOpenedEvent() {
        return openedEvent;
    }

    public Level(Level original) {
        this(original,original.getLevelData());
    }

    public Level(Level original, LevelData levelData) {
        // The full work from levelData is applied first and then replaced by the original's
        // progress. The copy gets its own openedEvent and opens at once if the copied value is
        // negative.
        this(levelData);
        setWorkLeft(original.getWorkLeft());
    }

    //endregion

    //region STATIC METHODS

    public static Level createNextLevel(Iterable<LevelData> levelDataCollection, Level previousLevel) {
        // With a null previous level the search starts from identifier 0. The first entry in
        // iteration order with a larger identifier wins, and null means no later level exists.
        int previousIdentifier = previousLevel == null ? 0 : previousLevel.getIdentifier();

        for (LevelData levelData : levelDataCollection) {
            if (levelData.getIdentifier() > previousIdentifier) {
                return new Level(levelData);
            }
        }

        return null;
    }

    //endregion

    //region PUBLIC METHODS

    public Level createNextLevel() {
        return Level.createNextLevel(GameConfiguration.getInstance().getLevelDataCollection(), this);
    }

    public float dig(float time, double speed, boolean stopOnZero) {
        double newWork = time * speed;

        // For example, workLeft 10, speed 4 and time 5 give newWork 20. validTime is 2.5, the
        // inner call digs 10.0004 so workLeft ends at -0.0004 and the level opens, and 2.5 seconds
        // are returned as unused time.
        if (stopOnZero && newWork > workLeft) {
            float validTime = (float) (workLeft / speed);
            dig(validTime + WORK_EPSILON, speed, false);
            return time - validTime;
        }
        setWorkLeft(workLeft -newWork);
        return 0;
    }

    //endregion

}
