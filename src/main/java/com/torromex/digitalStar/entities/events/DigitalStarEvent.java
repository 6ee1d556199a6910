/*
 * Base for Digital Star events, each tagged with a fixed EventType; the package-private
 * constructor keeps subclasses inside this package.
 */
package com.torromex.digitalStar.entities.events;

public abstract class DigitalStarEvent {

    public enum EventType {
        None,
        CurrencyEvent,
        ArtifactEvent,
        ShopSaleEvent,
    }

    private final EventType eventType;

    DigitalStarEvent(final EventType eventType){
        this.eventType = eventType;
    }

    public final EventType getEventType() {
        return eventType;
    }
}
