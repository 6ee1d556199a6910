/*
 * Polls the advertisement manager every 30 seconds of ticks for Pollfish availability. It sends
 * event 1101 on the global bus only when the answer differs from the last one seen, and receiving
 * event 1101 restarts the 30-second wait.
 */
package com.torromex.digga.controller;

import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.advertisement.AdvertisementPlatform;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.Tickable;

import rx.Subscription;

public class PollfishUpdateController implements Tickable, Disposable {

    private final static float CHECK_TIMER = 30;

    /**
     * Starting below zero makes the first tick run a check at once.
     */
    private float timer = -1;
    private boolean disposed;
    /**
     * Starts false, so a first check that finds Pollfish available already sends the event.
     */
    private boolean pollfishAvailable;

    private Subscription subscription;

    public PollfishUpdateController() {
        // 1101: Pollfish availability changed
        this.subscription = GlobalEventBus.subscribeOnEvent(1101,
                this::resetTimer);
    }

    @Override
    public void tick(float v) {
        if (disposed) {
            return;
        }

        timer -= v;
        if (timer > 0) {
            return;
        }

        // The timer is reset before the check, so the next poll is 30 seconds away whatever the
        // result.
        resetTimer();

        boolean isPollfishAvailable = CoreManager.getInstance().getAdvertisementManager().isPlatformAvailable(AdvertisementPlatform.POLLFISH);

        if (pollfishAvailable != isPollfishAvailable) {
            pollfishAvailable = isPollfishAvailable;
            GlobalEventBus.sendEvent(1101);
        }
    }

    @Override
    public void dispose() {
        // The flag turns repeat dispose calls into no-ops; without it a second call would
        // unsubscribe on a null subscription.
        if (disposed) {
            return;
        }

        subscription.unsubscribe();
        subscription = null;
        disposed = true;
    }

    private void resetTimer() {
        timer = CHECK_TIMER;
    }
}
