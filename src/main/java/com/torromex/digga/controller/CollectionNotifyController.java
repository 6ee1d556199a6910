/*
 * Waits until the main screen has been on top of UIStack for two seconds of ticks, then asks the
 * collections manager once to check for a new item. Screen-stack events from the global bus arm or
 * disarm the timer, and tick counts it down.
 */
package com.torromex.digga.controller;

import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.collections.CollectionsManager;
import com.torromex.digga.model.core.Tickable;

import rx.Subscription;

public class CollectionNotifyController implements Tickable, Disposable {

    private static final float TIMER_PERIOD = 2f;

    private boolean isTimerEnabled = false;
    private float timer;

    private CollectionsManager collectionsManager;

    private Subscription subscription;

    public CollectionNotifyController(CollectionsManager collectionsManager) {
        this.collectionsManager = collectionsManager;
        // 30: event sent by UIStack whenever the screen stack changes
        subscription = GlobalEventBus.subscribeOnEvent(30, this::screenChanged);
    }

    @Override
    public void tick(float v) {
        if (!isTimerEnabled)
            return;

        timer -= v;

        if (timer > 0f)
            return;

        // Disarming before the check makes it run once per arming; a later return to the main
        // screen arms it again.
        isTimerEnabled = false;

        collectionsManager.checkForNewItem();
    }

    @Override
    public void dispose() {
        if (subscription != null)
            subscription.unsubscribe();
        subscription = null;
        collectionsManager = null;
    }

    private void screenChanged() {
        isTimerEnabled = UIStack.peek() == UIStack.Controller.MainScreen;
        // Leaving the main screen only disables the timer. When the main screen is on top the
        // timer is set to 2, so ticks of 0.5 fire on the fourth tick.
        timer = isTimerEnabled ? TIMER_PERIOD : timer;
    }

}
