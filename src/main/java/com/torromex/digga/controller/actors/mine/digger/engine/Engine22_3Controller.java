/*
 * Extends the Engine22 engine view with a two-image indicator bulb and three gill images. It also
 * supplies the texture table, part counts, texture indices and layout offsets that the base class
 * reads back through its getters. createViews lets the base build its views first, then adds the
 * bulb pair and the gills on top. startAnimations likewise starts the base animations before
 * adding a looping bulb fade and a staggered gill wiggle. Each loop checks isAnimated() only after
 * a full cycle, so a stopped part rests at alpha 0 or at its home spot.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.views.ScissorGroup;

import static com.badlogic.gdx.math.Interpolation.exp5In;
import static com.badlogic.gdx.math.Interpolation.pow2In;
import static com.badlogic.gdx.math.Interpolation.pow2InInverse;
import static com.badlogic.gdx.math.Interpolation.pow3OutInverse;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class Engine22_3Controller extends Engine22Controller {

    //region Constants

    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_55/en55_el1_1.png",
            "sprites/digger/engine/engine_55/en55_el1_2.png",
            "sprites/digger/engine/engine_55/en55_el2.png",
            "sprites/digger/engine/engine_55/en55_el3.png",
            "sprites/digger/engine/engine_55/en55_el4.png",
            "sprites/digger/engine/engine_55/en55_el5.png",
            "sprites/digger/engine/engine_55/en55_el6.png",
            "sprites/digger/engine/engine_55/en55_el7.png",
            "sprites/digger/engine/engine_55/en55_el8.png"
    };

    /**
     * Index use in TEXTURES_PATHS, as read by this class: 0 lit bulb, 1 unlit bulb, 2 back, 3
     * cooler, 4 bubble, 5 accordion, 6 engine body, 7 scale, 8 gill. Reordering the array means
     * updating every index getter and the direct indices in createViews.
     */
    private static final int GILLS_AMOUNT = 3;

    //endregion

    //region Views

    public Engine22_3Controller(AssetManager assetManager) {
        super(assetManager);
    }

    private Image lightBulbOn;
    private Image lightBulbOff;
    private Image[] gills;

    @Override
    protected void createViews() {
        super.createViews();

        // The unlit bulb is added before the lit one so the lit image draws over it at the same
        // size and spot, and fading the lit one in paints it over the unlit one.
        lightBulbOff = new Image(getAssetManager().get(TEXTURES_PATHS[1], Texture.class));
        ScaleHelper.setSize(lightBulbOff, 10, 9);
        lightBulbOff.setTouchable(Touchable.disabled);
        lightBulbOff.setPosition(getWidth() / 2f + ScaleHelper.scale(11.2f), getHeight() + ScaleHelper.scale(1), Align.bottomLeft);
        addActor(lightBulbOff);

        lightBulbOn = new Image(getAssetManager().get(TEXTURES_PATHS[0], Texture.class));
        ScaleHelper.setSize(lightBulbOn, 10, 9);
        lightBulbOn.setTouchable(Touchable.disabled);
        lightBulbOn.setPosition(getWidth() / 2f + ScaleHelper.scale(11.2f), getHeight() + ScaleHelper.scale(1), Align.bottomLeft);
        // The lit bulb starts fully transparent, so only the unlit image shows until animateBulb
        // runs.
        lightBulbOn.getColor().a = 0;
        addActor(lightBulbOn);

        gills = new Image[GILLS_AMOUNT];
        for (int i = 0; i < GILLS_AMOUNT; i++) {
            Image gill = new Image(getAssetManager().get(TEXTURES_PATHS[8], Texture.class));
            ScaleHelper.setSize(gill, 15, 19);
            gill.setTouchable(Touchable.disabled);
            // For i = 0, 1, 2 the x is the centre minus scale(20) plus scale(0), scale(8) or
            // scale(16). animateGills recomputes the same values, so both formulas must change
            // together or a gill jumps on its first cycle.
            gill.setPosition(
                    getWidth() / 2f - ScaleHelper.scale(20) + ScaleHelper.scale(i * 8),
                    getHeight() / 2f - ScaleHelper.scale(13.5f)
            );
            addActor(gill);
            gills[i] = gill;
        }
    }

    //endregion

    //region Animation routine

    @Override
    protected void startAnimations() {
        // The bulb and gill animations only attach to parts without actions, so another call while
        // they still run does not stack a second loop.
        super.startAnimations();

        animateBulb();
        animateGills();
    }

    private void animateBulb() {
        if (lightBulbOn != null && !lightBulbOn.hasActions()) {
            // One random duration per start is used for both halves, so a full fade in and out
            // lasts 0.8 to 1.6 s.
            final float time = MathUtils.random(0.4f, 0.8f);

            lightBulbOn.addAction(forever(
                    sequence(
                            alpha(1, time, pow3OutInverse),
                            alpha(0, time, pow2In),
                            run(() -> {
                                // Runs after the fade out, so when isAnimated() is false the loop
                                // is cleared with the lit bulb back at alpha 0.
                                if (isAnimated()) return;

                                lightBulbOn.clearActions();
                            })
                    )
            ));
        }
    }

    private void animateGills() {
        if (gills != null && gills.length != 0) {
            // startDelay staggers the gills by 0.1 s (0, 0.1, 0.2 for three fresh gills) so they
            // wiggle in a wave. It only grows for gills that get a new action, so a skipped gill
            // takes no slot.
            float startDelay = 0;

            for (int i = 0; i < GILLS_AMOUNT; i++) {
                if (gills[i] == null || gills[i].hasActions()) continue;

                final Image gill = gills[i];
                // Each cycle moves the gill scale(1) left with exp5In, then back to this home spot
                // with pow2InInverse, taking 0.4 s in all.
                final float x = getWidth() / 2f - ScaleHelper.scale(20) + ScaleHelper.scale(i * 8);
                final float y = getHeight() / 2f - ScaleHelper.scale(13.5f);
                gill.addAction(delay(
                        startDelay,
                        forever(
                                sequence(
                                        moveTo(x - ScaleHelper.scale(1), y, 0.2f, exp5In),
                                        moveTo(x, y, 0.2f, pow2InInverse),
                                        run(() -> {
                                            // Checked only at the end of a cycle, so a stopped
                                            // gill is left at its home position.
                                            if (isAnimated()) return;

                                            gill.clearActions();
                                        })
                                )
                        )));

                startDelay += 0.1f;
            }
        }
    }

    //endregion

    @Override
    public void createBubbleContainer() {
        // The inherited bubbleContainer is sized 58 by 24 and hung by its top edge at the
        // horizontal centre, scale(14) below this actor's top.
        bubbleContainer = new ScissorGroup();
        ScaleHelper.setSize(bubbleContainer, 58, 24);
        bubbleContainer.setTouchable(Touchable.disabled);
        bubbleContainer.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(14f), Align.top);
        addActor(bubbleContainer);
    }

    @Override
    public Vector2 getAccordionSize(int index) {
        // Every index gets the same size, and these values are not passed through
        // ScaleHelper.scale, unlike the positions.
        return new Vector2(22, 24);
    }

    @Override
    public Vector2 getAccordionPosition(int index) {
        // Index 0 goes scale(42.5) left of centre; any other index, here only 1 since
        // getAccordionAmount returns 2, goes scale(21) right of it. Both sit at scale(11) height.
        return new Vector2(
                getWidth() / 2f + (index == 0 ? -ScaleHelper.scale(42.5f) : ScaleHelper.scale(21)),
                ScaleHelper.scale(11)
        );
    }

    @Override
    public Vector2 getCoolerCenterPosition(int index) {
        // Cooler centres step scale(13) apart starting scale(6) right of centre, so index 0 is at
        // +scale(6) and index 1 at +scale(19), both scale(7.5) below the top.
        return new Vector2(
                getWidth() / 2f + ScaleHelper.scale(6 + index * 13),
                getHeight() - ScaleHelper.scale(7.5f)
        );
    }

    @Override
    public Vector2 getScalePosition() {
        return new Vector2(getWidth() - ScaleHelper.scale(28), getHeight() / 2f - ScaleHelper.scale(7));
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }

    @Override
    public int getAccordionAmount() {
        return 2;
    }

    @Override
    public int getAccordionTextureIndex() {
        return 5;
    }

    @Override
    public int getBackTextureIndex() {
        return 2;
    }

    @Override
    public int getBubbleTextureIndex() {
        return 4;
    }

    @Override
    public int getCoolerTextureIndex() {
        return 3;
    }

    @Override
    public int getCoolersAmount() {
        return 2;
    }

    @Override
    public int getEngineBodyTextureIndex() {
        return 6;
    }

    @Override
    public int getScaleTextureIndex() {
        return 7;
    }
}
