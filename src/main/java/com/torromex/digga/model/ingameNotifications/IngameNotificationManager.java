/*
 * Queues in-game notifications and popups in arrival order. The add methods enqueue and signal
 * subscribers, and consumers pull items with getNotification and getPopup. Signals carry no data,
 * so a subscriber polls until null to drain a queue.
 */
package com.torromex.digga.model.ingameNotifications;

import com.torromex.digga.model.ingameNotifications.entities.GameNotification;
import com.torromex.digga.model.ingameNotifications.entities.Popup;

import java.util.LinkedList;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class IngameNotificationManager {

    private LinkedList<GameNotification> notifications = new LinkedList<>();
    private LinkedList<Popup> popups = new LinkedList<>();

    /**
     * A BehaviorSubject replays its latest signal to new subscribers, so a subscriber added after
     * an add still hears of it.
     */
    private BehaviorSubject<Void> onNewNotificationCameEvent = BehaviorSubject.create();
    private BehaviorSubject<Void> onNewPopupCameEvent = BehaviorSubject.create();

    public IngameNotificationManager() {

    }

    public Observable<Void> getNewNotificationCameEvent() {
        return onNewNotificationCameEvent;
    }

    public Observable<Void> getNewPopupCameEvent() {
        return onNewPopupCameEvent;
    }

    public GameNotification getNotification() {
        // poll removes and returns the oldest item, so each item is handed out once.
        return (notifications.isEmpty()) ? null : notifications.poll();
    }

    public Popup getPopup() {
        return (popups.isEmpty()) ? null : popups.poll();
    }

    public void addNotification(final GameNotification notification) {
        if (canAddNotification(notification)) {
            notifications.add(notification);
            onNewNotificationCameEvent.onNext(null);
        }
    }

    public void addPopup(final Popup popup) {
        if (canAddPopup(popup)) {
            popups.add(popup);
            onNewPopupCameEvent.onNext(null);
        }
    }

    private boolean canAddNotification(GameNotification notification) {
        if (notification == null) return false;
        // Only the last queued item is compared, so a repeat is rejected only when it directly
        // follows its equal; the sequence A, B, A is kept.
        if (!notifications.isEmpty() && notifications.getLast().equals(notification)) return false;
        return true;
    }

    private boolean canAddPopup(Popup popup) {
        if (popup == null) return false;
        // A popup is also rejected when the last queued one has the same id, even if they differ
        // otherwise.
        if (!popups.isEmpty() && (popups.getLast().equals(popup) || popups.getLast().getId() == popup.getId())) return false;
        return true;
    }
}
