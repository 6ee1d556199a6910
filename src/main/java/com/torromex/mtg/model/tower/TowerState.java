package com.torromex.mtg.model.tower;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The player's tower once loaded from the tower server.
 */
public class TowerState {
    private final BehaviorSubject<TowerState> initializationEvent = BehaviorSubject.create();
    private Tower tower;

    /**
     * @return the tower, or null until it is loaded
     */
    public Tower getTower() {
        return tower;
    }

    /**
     * Fires each time the tower is loaded; a late subscriber still gets the last load.
     */
    public Observable<TowerState> getInitializationEvent() {
        return initializationEvent;
    }

    void setTower(Tower tower) {
        this.tower = tower;
        initializationEvent.onNext(this);
    }
}
