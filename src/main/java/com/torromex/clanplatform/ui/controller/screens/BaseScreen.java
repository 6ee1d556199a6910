/*
 * Wraps one Stage over the given viewport. show hands it the input, render advances then draws it,
 * resize updates its viewport, and dispose frees it; subclasses fill the stage with actors.
 */
package com.torromex.clanplatform.ui.controller.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * A screen drawing one stage on the given viewport and taking the input while shown.
 */
public abstract class BaseScreen extends ScreenAdapter {
    protected final Stage stage;

    public BaseScreen(Viewport viewport) {
        stage = new Stage(viewport);
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true centres the camera, keeping the stage's origin at the lower-left corner
        // after a resize.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
