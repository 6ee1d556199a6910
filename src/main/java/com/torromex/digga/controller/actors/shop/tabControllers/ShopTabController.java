/*
 * Abstract scene2d group for a shop tab that turns tab requests into Rx events. Subclasses call
 * closeRequest or openPartsShopRequest, and owners subscribe through the two getters. The getters
 * return the subjects themselves, typed as Observables. update is an empty hook.
 */
package com.torromex.digga.controller.actors.shop.tabControllers;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.digga.model.game.entities.parts.PartKind;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Base class for tab inside shop window
 */
public abstract class ShopTabController extends Group implements Disposable {

    private PublishSubject<Void> closeEventSubject;
    private PublishSubject<PartKind> openPartsShopEventSubject;

    protected ShopTabController() {
        closeEventSubject = PublishSubject.create();
        openPartsShopEventSubject = PublishSubject.create();
    }

    public Observable<Void> getCloseEventObservable() {
        return closeEventSubject;
    }

    public Observable<PartKind> getOpenPartsShopEventObservable() {
        return openPartsShopEventSubject;
    }

    public void openPartsShopRequest(PartKind downPartKind) {
        this.openPartsShopEventSubject.onNext(downPartKind);
    }

    public void closeRequest() {
        // A PublishSubject only reaches current subscribers, so a request made before anyone
        // subscribes is dropped. A Void stream can only carry null.
        this.closeEventSubject.onNext(null);
    }

    public void update() {

    }
}
