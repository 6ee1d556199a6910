/*
 * Passes integer event codes from senders to subscribers through one static subject shared by the
 * whole program. Each subscription filters for its own code and runs its action on the sending
 * thread. Subscribers only receive events sent after they subscribe.
 */
package com.torromex.base;

import com.badlogic.gdx.Gdx;
import com.torromex.utils.delegates.DelegateHelper;

import rx.Subscription;
import rx.subjects.PublishSubject;

public class GlobalEventBus {

    private static final PublishSubject<Integer> eventBus = PublishSubject.create();

    private GlobalEventBus() { }


    public static Subscription subscribeOnEvent(int eventCode, Runnable action){
        return eventBus
                .filter(c -> c.equals(eventCode))
                .subscribe(integer -> {
                    try{
                        DelegateHelper.run(action);
                    }catch (Exception e){
                        Gdx.app.log("GlobalEventBus", String.format("Got exception on %s event", integer));
                        e.printStackTrace();
                        throw e;
                    }
                });
    }

    public static void sendEvent(int eventCode){
        eventBus.onNext(eventCode);
    }
}
