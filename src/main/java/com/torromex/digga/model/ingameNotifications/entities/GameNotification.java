package com.torromex.digga.model.ingameNotifications.entities;

import java.util.Objects;

/**
 * A short coloured message shown at the top of the screen.
 */
public class GameNotification {

    public enum NotificationType {
        Neutral,
        Positive,
        Negative
    }

    public final NotificationType type;
    public final String message;

    public GameNotification(NotificationType type, String message) {
        this.type = type;
        this.message = message;
    }

    /**
     * Equal type and text make the same notification, so the manager can drop a repeat.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GameNotification)) return false;
        GameNotification that = (GameNotification) o;
        return type == that.type && Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, message);
    }
}
