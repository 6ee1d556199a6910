/*
 * Carries one local notification as an immutable record: a type, title, text and float delta. The
 * record is built either directly or from a GameEvent, whose event type is mapped to a
 * NotificationType. toFormattedString renders it as JSON-like text for logging.
 */
package com.torromex.platform;

import com.torromex.digga.model.game.entities.GameEvent;

import java.util.Locale;

public class LocalNotificationData {
    public final NotificationType notificationType;
    public final String title;
    public final String text;
    public final float delta;

    public LocalNotificationData(NotificationType type, String title, String text, float delta) {
        this.notificationType = type;
        this.title = title;
        this.text = text;
        this.delta = delta;
    }

    /**
     * event and its eventType must be non-null: a switch on a null enum throws
     * NullPointerException. Event types with no mapping become Undefined.
     */
    public LocalNotificationData(GameEvent event) {
        this.notificationType = NotificationType.FromEventType(event.eventType);
        this.title = event.text;
        this.text = event.actionText;
        this.delta = event.delta;
    }

    public String toFormattedString(){
        // Locale.ENGLISH keeps the decimal point a dot, so a delta of 1.5 prints as 1.500000.
        // Strings are inserted unescaped, and a null title prints as null.
        return String.format(Locale.ENGLISH, "{ \"type\": \"%s\", \"title\": \"%s\", \"text\": \"%s\", \"delta\": %f }", notificationType.toString(), title, text, delta);
    }

    public enum NotificationType{
        Undefined(-1),
        ReturnToGame(1),
        Box(2),
        Energy(3),
        Fortune(4),
        Girder(5),
        Monster(6),
        TowerGameAvailable(7),
        League(8),
        ClansPing(9),
        ClansMention(10),
        Offer(11),
        Cleaning(12);

        /**
         * The ids are set explicitly instead of taken from ordinal(), so reordering the constants
         * keeps each id.
         */
        public final int id;

        NotificationType(int id) {
            this.id = id;
        }

        public static NotificationType FromEventType(GameEvent.EventType eventType){
            // ReturnToGame, League, ClansPing and ClansMention are never produced by this mapping.
            switch (eventType){
                case BoxFull: return NotificationType.Box;
                case EmptyEnergy: return NotificationType.Energy;
                case FortuneSpin: return NotificationType.Fortune;
                case Girder: return NotificationType.Girder;
                case MonsterHide: return NotificationType.Monster;
                case TowerGameAvailable: return NotificationType.TowerGameAvailable;
                case Offer: return NotificationType.Offer;
                case Cleaning: return NotificationType.Cleaning;
                default: return NotificationType.Undefined;
            }
        }
    }
}
