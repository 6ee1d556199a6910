package com.torromex.digga.model.game.entities;

/**
 * A future game event (box full, energy out, girder passed, ...) that the platform turns into a
 * local notification: delta is the time in seconds until it happens.
 */
public class GameEvent {

    public enum EventType {
        BoxFull,
        EmptyEnergy,
        FortuneSpin,
        Girder,
        MonsterHide,
        TowerGameAvailable,
        Offer,
        Cleaning
    }

    public final EventType eventType;
    public final String text;
    public final String actionText;
    public final float delta;

    public GameEvent(EventType eventType, String text, String actionText, float delta) {
        this.eventType = eventType;
        this.text = text;
        this.actionText = actionText;
        this.delta = delta;
    }
}
