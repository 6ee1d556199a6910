package com.torromex.digga.controller.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torromex.common.SafeArea;

/**
 * A screen drawing one stage on the game's viewport; the stage takes the input while the screen is
 * shown. The safe area is the device inset (cutouts, bars) the screen lays its views out around.
 */
public abstract class BaseScreen extends ScreenAdapter {
    protected final Stage stage;
    private final SafeArea safeArea;

    public BaseScreen(Viewport viewport, SafeArea safeArea) {
        this.stage = new Stage(viewport);
        this.safeArea = safeArea != null ? safeArea : SafeArea.NONE;
    }

    public SafeArea getSafeArea() {
        return safeArea;
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
