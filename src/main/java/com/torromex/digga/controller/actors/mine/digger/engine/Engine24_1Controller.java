/*
 * Configures an Engine24Controller variant with background, one rotor, one air grate and the
 * scale, but no foreground or pump, and adds a 3 by 3 panel of lights. The constructor lays two
 * matching grids: a base image under a hidden overlay in each cell. startAnimations runs the
 * parent's animations, then picks up to four random cells whose overlay blinks until isAnimated()
 * turns false.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.common.ScaleHelper;

public class Engine24_1Controller extends Engine24Controller {

    /**
     * Indexes: 0 background, 1 rotor, 2 air grate, 3 scale, 4 light base, 5 light overlay.
     */
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_59/en59_el1.png",
            "sprites/digger/engine/engine_59/en59_el2.png",
            "sprites/digger/engine/engine_59/en59_el3.png",
            "sprites/digger/engine/engine_59/en59_el4.png",
            "sprites/digger/engine/engine_59/en59_el5.png",
            "sprites/digger/engine/engine_59/en59_el6.png"
    };

    /**
     * Holds only the overlays, indexed as [i][j] by column and row; the base images are not kept.
     */
    private Actor[][] buttons;

    public Engine24_1Controller(AssetManager assetManager) {
        super(assetManager);

        assetManager = getAssetManager();
        String[] path = getTexturesPaths();

        //buttons
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                Image button = new Image(assetManager.<Texture>get(path[4]));
                ScaleHelper.setSize(button, 2, 2);
                // The grid lies at x 37, 40.5 and 44 and at y 5.5, 9 and 12.5 for i and j from 0
                // to 2.
                button.setPosition(ScaleHelper.scale(37 + i*3.5f), ScaleHelper.scale(5.5f + j*3.5f));
                addActor(button);
            }
        }

        // The overlays are added after all the bases, so each one draws over the base at the same
        // spot.
        buttons = new Actor[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                Image button = new Image(assetManager.<Texture>get(path[5]));
                // Slightly larger than the 2-unit base, so a lit overlay covers it fully.
                ScaleHelper.setSize(button, 2.1f, 2.1f);
                button.setPosition(ScaleHelper.scale(37 + i*3.5f), ScaleHelper.scale(5.5f + j*3.5f));
                buttons[i][j] = button;
                // Starts hidden; only the blink loop makes it visible.
                button.setVisible(false);
                addActor(button);
            }
        }
    }

    @Override
    protected void startAnimations() {
        super.startAnimations();

        animateButtons();
    }

    private void animateButtons() {
        // Four random picks from nine cells. A repeated or already blinking cell is skipped, so
        // each call starts between zero and four new loops.
        for (int i = 0; i < 4; i++) {
            // random(0, 2) includes 2, so every column and row can be picked.
            final int x = MathUtils.random(0, 2);
            final int y = MathUtils.random(0, 2);
            if (buttons[x][y].hasActions())
                continue;

            // One delay drives both halves. With 0.2 the light turns on at 0.2 s and off at 0.4 s,
            // then the loop repeats.
            float delay = MathUtils.random(0.05f, 0.4f);

            buttons[x][y].addAction(
                    Actions.forever(
                            Actions.sequence(
                                    Actions.delay(delay, Actions.visible(true)),
                                    Actions.delay(delay, Actions.visible(false)),
                                    Actions.run(() -> {
                                        // The check comes right after the hide step, so a stopped
                                        // cell is left dark.
                                        if (isAnimated())
                                            return;

                                        buttons[x][y].clearActions();
                                    })
                            )
                    )
            );
        }
    }

    @Override
    protected void animatePump(Actor target) {
    }

    @Override
    protected Vector2 getPumpSize() {
        // Not read while getPumpImageIndex() is -1, because createViews only uses these inside the
        // pump branch.
        return Vector2.Zero;
    }

    @Override
    protected Vector2 getPumpPosition() {
        return Vector2.Zero;
    }

    @Override
    protected Vector2 getAirGrateSize() {
        //base
        return new Vector2(25,25);
    }

    @Override
    protected Vector2 getRotorSize() {
        //base
        return new Vector2(20,20);
    }

    @Override
    protected Vector2[] getRotorsPositions() {
        //base
        return new Vector2[]{
                new Vector2(ScaleHelper.scale(55.5f), ScaleHelper.scale(14))
        };
    }

    @Override
    protected Vector2[] getAirGratePositions() {
        //base
        return new Vector2[]{
                new Vector2(ScaleHelper.scale(54), ScaleHelper.scale(11.5f))
        };
    }

    @Override
    protected Vector2 getScalePosition() {
        //base
        return new Vector2(ScaleHelper.scale(19.5f), ScaleHelper.scale(42));
    }

    @Override
    public int getBaseBgImageIndex() {
        return 0;
    }

    @Override
    public int getBaseFgImageIndex() {
        // -1 means no foreground, so createBaseFgImage is never called for this variant.
        return -1;
    }

    @Override
    protected int getRotorImageIndex() {
        return 1;
    }

    @Override
    protected int getScaleImageIndex() {
        return 3;
    }


    @Override
    protected int getAirGrateImageIndex() {
        return 2;
    }

    @Override
    protected int getPumpImageIndex() {
        return -1;
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
