/*
 * Holds native-layer options and the soft-keyboard height, republishing height changes through a
 * BehaviorSubject, so new subscribers get the latest height published and nothing before the
 * first.
 */
package com.torromex.digga;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class NativeOptions {
    public static Runnable checkKeyboardRunnable;

    public boolean shiftScreenWithKeyboard = false;
    public float screenAdditionalOffset = 0f;

    public Observable<Float> getKeyboardHeightChangeEvent() {
        return keyboardHeightChanged;
    }

    public void setKeyboardHeight(float keyboardHeight) {
        // On Android a repeated equal height is ignored; on other platforms every call publishes.
        if (this.keyboardHeight != keyboardHeight || Gdx.app.getType() != Application.ApplicationType.Android) {
            this.keyboardHeight = keyboardHeight;
            keyboardHeightChanged.onNext(keyboardHeight);
        }
    }

    public float getKeyboardHeight() {
        return keyboardHeight;
    }

    private float keyboardHeight = 0;
    private BehaviorSubject<Float> keyboardHeightChanged = BehaviorSubject.create();
}
