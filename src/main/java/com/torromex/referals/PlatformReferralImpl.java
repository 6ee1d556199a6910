/*
 * Base class for a platform's referral-link backend: a subclass is started with initialize, then
 * reports results through onLinkCreated and onLinkFound. Each of these pushes into a behavior
 * subject that ReferralsManager subscribes to.
 */
package com.torromex.referals;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.torromex.digga.model.core.configuration.ReferralsSettings;
import com.torromex.utils.delegates.Action;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public abstract class PlatformReferralImpl {
    /**
     * Query parameter holding the inviting player's id, read back by ReferralsManager from
     * incoming links.
     */
    public static final String REFERRER_PARAM = "invited_by";

    /**
     * Behavior subjects replay their latest value, so a link emitted before subscription still
     * reaches a later subscriber.
     */
    private BehaviorSubject<String> onLinkCreated = BehaviorSubject.create();
    private BehaviorSubject<String> onLinkFound = BehaviorSubject.create();

    public Observable<String> getOnLinkCreated() {
        return onLinkCreated;
    }

    public Observable<String> getOnLinkFound() {
        return onLinkFound;
    }

    protected void onLinkCreated(String link) {
        onLinkCreated.onNext(link);
    }

    protected void onLinkFound(String link) {
        onLinkFound.onNext(link);
    }

    /**
     * Throws IllegalStateException on any platform other than iOS.
     */
    protected void getDeviceToken(Action<String> onDeviceTokenReceived) {
        if(Gdx.app.getType() != Application.ApplicationType.iOS) {
            throw new IllegalStateException("Token shouldn't be retrieved on non-iOS devices");
        }
    }

    protected abstract void initialize(ReferralsSettings settings, String playerId);
}
