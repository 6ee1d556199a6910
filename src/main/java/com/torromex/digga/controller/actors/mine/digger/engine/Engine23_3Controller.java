/*
 * Builds one engine variant on top of Engine23Controller. The constructor adds a wave image that
 * slides inside waveContainer, plus four grey bars of random height. The overrides supply the
 * antenna, switcher and rotor-group layout and the indexes into TEXTURES_PATHS. startAnimations
 * starts the parent's animations first and then the wave and bar loops. Each loop checks
 * isAnimated() at the end of every cycle and clears itself once that is false, so stopping only
 * takes effect at a cycle boundary. Textures are read with AssetManager.get, so all six paths must
 * already be loaded when the object is constructed.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.ScissorGroup;

import java.util.LinkedList;
import java.util.List;

public class Engine23_3Controller extends Engine23Controller {

    /**
     * Read through the get*ImageIndex overrides below and through the literal index 3 used for the
     * wave, so the order of entries matters.
     */
    private static final String[] TEXTURES_PATHS = {
        "sprites/digger/engine/engine_58/en58_el1.png",
        "sprites/digger/engine/engine_58/en58_el2.png",
        "sprites/digger/engine/engine_58/en58_el3.png",
        "sprites/digger/engine/engine_58/en58_el4.png",
        "sprites/digger/engine/engine_58/en58_el5.png",
        "sprites/digger/engine/engine_58/en58_el6.png"
    };

    /**
     * Holds the wave, which is 64 units wide against the container's 23, so only part of the wave
     * lies over the container at any time.
     */
    private ScissorGroup waveContainer;
    private Image wave;

    /**
     * Four bars built once in the constructor; animateBars walks this list on every start.
     */
    private List<Image> bars;

    public Engine23_3Controller(AssetManager assetManager) {
        super(assetManager);

        // Textures come from the manager held by the base class; AssetManager.get throws if a path
        // was not loaded.
        assetManager = getAssetManager();
        String[] paths = getTexturesPaths();

        //screen (7.5, 18)
        waveContainer = new ScissorGroup();
        ScaleHelper.setSize(waveContainer, 23, 18);
        waveContainer.setPosition(ScaleHelper.scale(7.5f), ScaleHelper.scale(18));
        addActor(waveContainer);

        wave = new Image(assetManager.<Texture>get(paths[3]));
        ScaleHelper.setSize(wave, 64, 15);
        // Align.right puts the wave's right edge on the container's right edge, vertically
        // centred, as the starting point of the slide.
        wave.setPosition(waveContainer.getWidth(), waveContainer.getHeight() / 2, Align.right);
        waveContainer.addActor(wave);

        //bars
        bars = new LinkedList<Image>();
        for (int i = 0; i < 4; i++) {
            Image bar = new Image(TextureHelper.singleWhiteTexture());
            // Tints the white texture light grey; the value is RGBA with full alpha.
            bar.setColor(new Color(0xccccccff));
            // MathUtils.random(int,int) includes both ends, so the first height is 2 to 15 units.
            ScaleHelper.setSize(bar, 4, MathUtils.random(2,15));
            // Bars sit 5.5 units apart to the right of the middle, at offsets 22, 27.5, 33 and
            // 38.5 for i = 0..3, all at height 18.5. getWidth() is read as it stands once
            // super(...) has returned.
            bar.setPosition(getWidth() / 2 + ScaleHelper.scale(22 + i*5.5f), ScaleHelper.scale(18.5f));
            addActor(bar);
            bars.add(bar);
        }
    }

    @Override
    protected void startAnimations() {
        super.startAnimations();

        animateWave();
        animateBars();
    }

    private void animateBars() {
        for (final Actor bar : bars) {
            // Bars that still run a loop are skipped, so repeated startAnimations calls do not
            // stack a second loop on the same bar.
            if (bar.hasActions())
                continue;

            // Duration and both target heights are drawn once per start, so every cycle repeats
            // the same pair of sizes. For example, a duration of 0.5 gives a 1 s cycle.
            float duration = MathUtils.random(0.1f, 0.8f);
            float heightA = ScaleHelper.scale(MathUtils.random(2, 15));
            float heightB = ScaleHelper.scale(MathUtils.random(2, 15));

            bar.addAction(Actions.forever(
                    Actions.sequence(
                            Actions.sizeTo(bar.getWidth(), heightA, duration, Interpolation.elasticOut),
                            Actions.sizeTo(bar.getWidth(), heightB, duration, Interpolation.elasticOut),
                            Actions.run(() ->{
                                // While animated the loop carries on. Otherwise the bar's actions
                                // are cleared, leaving it at heightB, and the next start draws
                                // fresh values.
                                if (isAnimated())
                                    return;

                                bar.clearActions();
                            })
                    )
            ));
        }
    }

    private void animateWave(){
        // A running slide is left alone, so calling startAnimations again neither restarts nor
        // doubles it.
        if (wave.hasActions())
            return;

        final float duration = MathUtils.random(1f,3f);
        // Each cycle first moves the left edge a quarter of the wave's width past the container's
        // left side, then the right edge a quarter past its right side, staying vertically
        // centred. In ScaleHelper units the right edge goes from 23 to 48, then back to 39.
        RepeatAction action = Actions.forever(
                Actions.sequence(
                        Actions.moveToAligned(-wave.getWidth()/4, waveContainer.getHeight() / 2,
                                Align.left, duration, Interpolation.fade),
                        Actions.moveToAligned(waveContainer.getWidth() + wave.getWidth()/4, waveContainer.getHeight() / 2,
                                Align.right, duration, Interpolation.fade),
                        Actions.run(() -> {
                            // The check runs after the return slide, so the wave halts there and
                            // not mid-move.
                            if (isAnimated())
                                return;

                            wave.clearActions();
                        })
                )
        );

        wave.addAction(action);
    }

    @Override
    protected Group prepareRotorGroup() {
        Group rotorGroup = new Group();
        ScaleHelper.setSize(rotorGroup, 34, 33);
        // Align.center places the middle of the 34 by 33 group, not its corner, at half the width
        // and 30 units up.
        rotorGroup.setPosition(getWidth() / 2, ScaleHelper.scale(30), Align.center);
        return rotorGroup;
    }

    @Override
    protected void applyAntennaAction(Actor target) {
        // The pivot sits near the bottom-right corner (86% across, 5% up), so the antenna swings
        // about that point.
        target.setOrigin(target.getWidth() * 0.86f, target.getHeight() * 0.05f);

        float duration = MathUtils.random(0.2f, 1.2f);
        // The random sign picks which side of the ±15 degree swing comes first.
        int sign = MathUtils.randomSign();
        RepeatAction action = Actions.forever(
                Actions.sequence(
                        Actions.rotateTo(15 * sign, duration, Interpolation.swing),
                        Actions.rotateTo(-15 * sign, duration, Interpolation.swing),
                        Actions.run(() ->{
                            // When stopped, the loop is replaced by a single ease back to 0
                            // degrees over half the swing time, for example 0.3 s when the
                            // duration is 0.6.
                            if (isAnimated())
                                return;

                            target.clearActions();
                            target.addAction(Actions.rotateTo(0, duration / 2, Interpolation.swingIn));
                        })
                )
        );

        // Unlike the wave and bars, any running action is cleared first, so each call restarts the
        // swing with new random values.
        target.clearActions();
        target.addAction(action);
    }

    @Override
    protected Vector2[] getAntennaPositions() {
        return new Vector2[]{
                new Vector2(ScaleHelper.scale(13.5f), ScaleHelper.scale(66))
        };
    }

    @Override
    protected Vector2[] getPumpPositions() {
        // An empty array means this variant places no pumps.
        return new Vector2[0];
    }

    @Override
    protected Vector2[] getSwitchersPositions() {
        // Three switchers in a row, 6 units apart, at height 48.
        return new Vector2[]{
                new Vector2(ScaleHelper.scale(12), ScaleHelper.scale(48)),
                new Vector2(ScaleHelper.scale(18), ScaleHelper.scale(48)),
                new Vector2(ScaleHelper.scale(24), ScaleHelper.scale(48))
        };
    }

    @Override
    protected Vector2[] getOtherSwitchersPositions() {
        // Measured from the right edge, so it follows the controller's current width.
        return new Vector2[]{
                new Vector2(getWidth() - ScaleHelper.scale(17), ScaleHelper.scale(21))
        };
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }

    @Override
    protected int getAntennaImageIndex() {
        return 1;
    }

    @Override
    public int getBaseImageIndex() {
        return 0;
    }

    @Override
    protected int getOtherSwitcherImageIndex() {
        // A negative index marks that no image exists for this part; the pump index below uses the
        // same rule.
        return -1;
    }

    @Override
    protected int getPumpImageIndex() {
        return -1;
    }

    @Override
    protected int getRotorImageIndex() {
        // The rotor uses texture 5. The base uses 0, the antenna 1 and the switcher 4, while the
        // constructor uses 3 directly for the wave.
        return 5;
    }

    @Override
    protected int getSwitcherImageIndex() {
        return 4;
    }
}
