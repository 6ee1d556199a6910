/*
 * Extends the libGDX Game with Rx subjects. The lifecycle overrides call the base method first and
 * then emit a null Void. Back presses are emitted on the render thread, and unhandled ones become
 * close-app requests.
 */
package com.torromex.digga;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Game that publishes dispose, pause, resume, back press
 * and close request events.
 */

public abstract class ObservableGame extends Game {

    public Observable<Void> getDisposeEventObservable(){
        return disposeEvent;
    }

    private PublishSubject<Void> disposeEvent = PublishSubject.create();

    @Override
    public void dispose() {
        // Game.dispose hides the current screen; it is then disposed here before subscribers are
        // notified.
        super.dispose();
        if(screen != null) {
            screen.dispose();
        }
        disposeEvent.onNext(null);
    }

    public Observable<Void> getPauseEventObservable(){
        return pauseEvent;
    }

    private PublishSubject<Void> pauseEvent = PublishSubject.create();

    @Override
    public void pause() {
        super.pause();
        pauseEvent.onNext(null);
    }

    public Observable<Void> getResumeEvent(){
        return resumeEvent;
    }

    private PublishSubject<Void> resumeEvent = PublishSubject.create();

    @Override
    public void resume() {
        super.resume();
        resumeEvent.onNext(null);
    }

    public Observable<Void> getBackPressEvent(){
        return backPressEvent;
    }

    private PublishSubject<Void> backPressEvent = PublishSubject.create();

    public Observable<Void> getCloseAppRequestEvent(){
        return closeAppRequestEvent;
    }

    private PublishSubject<Void> closeAppRequestEvent = PublishSubject.create();

    public abstract void checkResume(Runnable runnable);

    final void invokeBackPress() {
        // Posted, so subscribers run on the render thread during a later frame, whichever thread
        // calls this.
        Gdx.app.postRunnable(() -> {
            ObservableGame.this.backPressEvent.onNext(null);
        });
    }

    public void onBackPressNotHandled() {
        closeAppRequestEvent.onNext(null);
    }
}
