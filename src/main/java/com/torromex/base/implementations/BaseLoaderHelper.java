/*
 * Shows a dimmed full-screen overlay with a spinner while any requester is registered, fading in
 * and out over 0.1 seconds. Requesters live in a set changed on the render thread, and checkState
 * compares that set with a four-step state. Each fade callback sets the settled state and calls
 * checkState again, so requests added or removed during a fade are handled once it ends.
 */
package com.torromex.base.implementations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.ILoaderHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;

import java.util.HashSet;
import java.util.Set;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;

public class BaseLoaderHelper implements ILoaderHelper {
    private enum LoaderState {
        Hided, OnShowing, Showed, OnHiding
    }

    private Group root;
    private LoaderState state = LoaderState.Hided;

    /**
     * Requesters are matched by their equals; adding the same object twice counts once, so one
     * remove clears it.
     */
    private Set<Object> loaderRequesters = new HashSet<>();

    public BaseLoaderHelper(ITextureHelper textureHelper, IScaleHelper scaleHelper) {
        float gameWidth = scaleHelper.getGameWidth();
        float gameHeight = scaleHelper.getGameHeight();

        this.root = new Group();
        this.root.setSize(gameWidth, gameHeight);

        Image backgroundImage = new Image(textureHelper.white());
        backgroundImage.setColor(new Color(0.9f, 0.9f, 0.9f, 0.9f));
        backgroundImage.setFillParent(true);
        root.addActor(backgroundImage);

        // Needs a region named spinner in the default atlas; it is 40 by 40 scaled units, centred,
        // and turns 360 degrees every 2 seconds.
        Image spinner = new Image(textureHelper.getDefaultAtlas().findRegion("spinner"));
        scaleHelper.setSize(spinner, 40, 40);
        spinner.setPosition(gameWidth / 2, gameHeight / 2, Align.center);
        spinner.setOrigin(Align.center);
        spinner.addAction(forever(rotateBy(360, 2)));
        root.addActor(spinner);

        root.setVisible(false);

        checkState();
    }

    @Override
    public Actor getLoaderActor() {
        return root;
    }

    @Override
    public boolean containsRequester(Object o) {
        return loaderRequesters.contains(o);
    }

    @Override
    public void addRequester(final Object o) {
        // Deferred to the render thread, so containsRequester may not see the object until that
        // runnable has run.
        Gdx.app.postRunnable(() -> {
            loaderRequesters.add(o);
            checkState();
        });
    }

    @Override
    public void removeRequester(final Object o) {
        Gdx.app.postRunnable(() -> {
            loaderRequesters.remove(o);
            checkState();
        });
    }

    /**
     * Acts only from the settled states Hided and Showed; during OnShowing or OnHiding it does
     * nothing, and the fade callback calls it again.
     */
    private void checkState() {
        if (loaderRequesters.isEmpty()) {
            if (state == LoaderState.Showed) {
                hide();
            }
        } else {
            if (state == LoaderState.Hided) {
                show();
            }
        }
    }

    private void show() {
        if (state != LoaderState.Hided) return;
        state = LoaderState.OnShowing;

        // Fade actions advance only while the root is acted on, so the actor from getLoaderActor
        // must sit in a stage that acts, or the state never leaves OnShowing.
        root.getColor().a = 0;
        root.setVisible(true);

        root.addAction(Actions.sequence(
                alpha(1, 0.1f),
                run(() -> {
                    state = LoaderState.Showed;
                    checkState();
                })
        ));
    }

    private void hide() {
        if (state != LoaderState.Showed) return;
        state = LoaderState.OnHiding;

        root.addAction(Actions.sequence(
                alpha(0, 0.1f),
                run(() -> {
                    root.setVisible(false);
                    state = LoaderState.Hided;
                    checkState();
                })
        ));
    }
}
