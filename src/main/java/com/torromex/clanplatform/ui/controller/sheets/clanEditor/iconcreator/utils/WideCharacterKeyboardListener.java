/*
 * Turns typed chars into whole symbols for the subclass. Ordinary chars go straight to
 * receivedSimple. A char in the surrogate range is held in a buffer until the next keyTyped call,
 * and the pair is then passed as one string to receivedWide. The flag and buffer carry state
 * between calls, so both halves must arrive as consecutive keyTyped events. Every other input
 * callback is final and only delegates to InputListener.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public abstract class WideCharacterKeyboardListener extends InputListener {
    /**
     * True while the first half of a pair is buffered, waiting for the char that completes it.
     */
    private boolean inSurrogateState = false;

    private StringBuilder wideSymbol = new StringBuilder();

    @Override
    public boolean keyTyped(InputEvent event, char character) {
        // A zero char is left unhandled, so false is returned.
        if (character == 0) {
            return false;
        }

        if (!inSurrogateState && !isSurrogate(character)) {
            receivedSimple(character);
            return true;
        }

        if (!inSurrogateState && isSurrogate(character)) {
            inSurrogateState = true;
            wideSymbol.append(character);
            return true;
        }

        // Whatever char comes next, surrogate or not, is appended and emitted with the buffered
        // one. For example, a high surrogate followed by its low surrogate yields one string of
        // length 2.
        if (inSurrogateState) {
            wideSymbol.append(character);
            receivedWide(wideSymbol.toString());
            // Resetting after each emit lets the following char start a new symbol.
            clean();
            return true;
        }

        return false;
    }

    private void clean() {
        inSurrogateState = false;
        wideSymbol.delete(0, wideSymbol.length());
    }

    private boolean isSurrogate(char character) {
        // The range covers both halves of a pair, 0xD800 to 0xDFFF inclusive.
        return 0xD800 <= character && character < 0xE000;
    }

    public abstract void receivedSimple(char c);

    public abstract void receivedWide(String string);

    // don't override this functions
    public final boolean handle(Event event){
        return super.handle(event);
    }

    public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
        return super.touchDown(event, x, y, pointer, button);
    }

    public final void touchUp(InputEvent event, float x, float y, int pointer, int button){
        super.touchUp(event, x, y, pointer, button);
    }

    public final void touchDragged(InputEvent event, float x, float y, int pointer){
        super.touchDragged(event, x, y, pointer);
    }

    public final boolean mouseMoved(InputEvent event, float x, float y){
        return super.mouseMoved(event, x, y);
    }

    public final void enter(InputEvent event, float x, float y, int pointer, Actor fromActor){
        super.enter(event, x, y, pointer, fromActor);
    }

    public final void exit(InputEvent event, float x, float y, int pointer, Actor toActor){
        super.exit(event, x, y, pointer, toActor);
    }

    public final boolean keyDown(InputEvent event, int keycode){
        return super.keyDown(event, keycode);
    }

    public final boolean keyUp(InputEvent event, int keycode){
        return super.keyUp(event, keycode);
    }
}
