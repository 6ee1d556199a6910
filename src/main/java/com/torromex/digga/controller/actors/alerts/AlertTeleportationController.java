/*
 * Plays a teleport animation over a tiled mine background with random side borders: the digger
 * stands on a mine patch, lightning strikes it, a white flash covers the screen, stones and dust
 * burst upward, and a kilometre counter rolls from an old depth to a new one. onAlertSet splits
 * the two total-meter values from the alert info into kilometres and remaining meters. startWork
 * queues timed actions, and the flash's run action sets started, moves the digger group and fires
 * the dust. After that, act interpolates the shown values and schedules closeRequest when the roll
 * ends. The counter reads meters and kilometers through overridden getters, so each write in act
 * shows up on it directly.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.BackgroundABLoader;
import com.torromex.digga.controller.actors.kilometerCounter.KilometersCounterController;
import com.torromex.digga.controller.actors.mine.DiggerController;
import com.torromex.digga.controller.actors.mine.ParticleController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.view.MinePatchAnimation;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.Map;

public class AlertTeleportationController extends AlertController {

    private static final String PARTICLE_LIGHTNING_PATH = "particles/moleport/lightning";
    private static final String PARTICLE_STONES_PATH = "particles/moleport/stones";
    private static final String PARTICLE_DUST_PATH = "particles/moleport/dust";

    private ParticleController lightningParticle;
    private Image flash;

    private KilometersCounterController counter;
    private DiggerController digger;

    private Group dustGroup;
    private Group patchAndDigger;
    private Group diggedPatch;

    /**
     * Values the counter currently displays; act overwrites both every frame while started is
     * true.
     */
    private int meters;
    private long kilometers;

    /**
     * Start point of the roll, taken from the metersWas entry of the alert info.
     */
    private int wasMeters;
    private long wasKilometers;

    /**
     * End point of the roll, taken from the meters entry of the alert info.
     */
    private int actualMeters;
    private long actualKilometers;

    /**
     * Remaining roll time, starting equal to TIMER_DURATION; act decrements it only while started,
     * and nothing resets it, so the roll runs once per instance.
     */
    private float duration = 0.7f;

    /**
     * Built by createDust and run from the flash callback in startWork.
     */
    private Runnable dustRunnable;

    /**
     * Gate for act; set true in the flash callback and false once progress reaches 1.
     */
    private boolean started = false;

    private AssetManager assetManager;

    private final static float TIMER_DURATION = 0.7f;

    /* Constructors */
    public AlertTeleportationController(AlertContainerController container, AssetManager assetManager){
        // Size is set before createViews because every view is sized and placed from getWidth and
        // getHeight.
        super(container);
        this.assetManager = assetManager;
        setSize(container.getWidth(), container.getHeight());
        createViews();
    }

    @Override
    protected void updateView() {

    }

    @Override
    protected void onAlertSet() {
        Map<String, Object> extra = getAlert().alertInfo;
        if(extra != null){

            if(extra.containsKey(AlertInfo.metersWas.key)){
                // The stored value must be a boxed Long for this cast to succeed. For example,
                // 12345 splits into 12 km and 345 m.
                long meters = (long) extra.get(AlertInfo.metersWas.key);

                // The displayed values start at the old depth, so the counter shows it when it
                // fades in before the roll begins.
                wasMeters = this.meters = (int)(meters % 1000);
                wasKilometers = kilometers = meters / 1000;
            }

            if(extra.containsKey(AlertInfo.meters.key)){
                long meters = (long) extra.get(AlertInfo.meters.key);

                actualMeters = (int)(meters % 1000);
                actualKilometers = meters / 1000;
            }

            // Re-measures the counter so its size fits the digits just loaded.
            counter.pack();
        }
        super.onAlertSet();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Until the flash callback sets started, only the queued actions run and the counter
        // values stay fixed.
        if(!started){
            return;
        }

        duration -= delta;

        // Example: 0.35 s after start, duration is 0.35 and progress is 0.5; going from 2 km 900 m
        // to 3 km 100 m gives meters lerp(900,100)=500 and kilometers (long)2.5=2. Each part is
        // interpolated on its own.
        float progress = MathUtils.clamp((TIMER_DURATION - duration) / TIMER_DURATION, 0f, 1f);
        meters = (int)MathUtils.lerp(wasMeters, actualMeters, progress);
        kilometers = (long)MathUtils.lerp(wasKilometers, actualKilometers, progress);

        // The clamp makes progress exactly 1 once duration drops to zero or below. Clearing
        // started stops the bounce and the delayed closeRequest from being queued again on later
        // frames.
        if(progress == 1f){
            counter.addAction(Actions.sequence(
                    Actions.moveBy(0f, -ScaleHelper.scale(4), 0.1f, Interpolation.swingOut),
                    Actions.moveBy(0f, ScaleHelper.scale(4), 0.1f, Interpolation.swingOut),
                    Actions.delay(1.2f, Actions.run(this::closeRequest))));

            started = false;
        }
    }

    @Override
    protected void startWork() {
        // Timeline from startWork: lightning at 0 s, digger flicker from 0.2 s, flash from 0.8 s,
        // counter entrance at 1.2 s.
        super.startWork();
        /* Lightning */
        lightningParticle.startAnimation();

        /* Digger */
        digger.addAction(Actions.delay(0.2f, Actions.sequence(Actions.alpha(0f, 0.1f, Interpolation.bounceOut),
                Actions.alpha(1f, 0.1f, Interpolation.bounceOut),
                Actions.delay(0.2f),
                Actions.alpha(0f, 0.05f, Interpolation.bounceOut),
                Actions.alpha(1f, 0.05f, Interpolation.bounceOut),
                Actions.alpha(0f, 0.05f, Interpolation.bounceOut),
                Actions.alpha(1f, 0.05f, Interpolation.bounceOut))));

        /* Counter */
        counter.setOrigin(Align.center);
        // Over about 0.1 s the counter fades in, moves to the alert centre and grows to 1.8 times
        // its size around its own centre.
        counter.addAction(Actions.delay(1.2f, Actions.parallel(Actions.alpha(1f, 0.07f),
                Actions.moveToAligned(getWidth() / 2f, getHeight() / 2f, Align.center, 0.1f, Interpolation.pow4Out),
                Actions.scaleTo(1.8f, 1.8f, 0.1f, Interpolation.swingOut))));

        /* Flash */
        flash.addAction(Actions.delay(0.8f, Actions.sequence(Actions.alpha(1f, 0.1f, Interpolation.pow5In),
                Actions.alpha(0f, 0.1f, Interpolation.exp10Out),
                Actions.alpha(1f, 0.1f, Interpolation.pow5In),
                Actions.run(() -> {
                    // This runs 1.1 s in, after the delay and three 0.1 s alpha steps, while the
                    // screen is fully white. The 0.7 s roll therefore starts just before the
                    // counter appears and ends near 1.8 s.
                    started = true;

                    // The digger group jumps while hidden by the flash, and the dust group is then
                    // re-anchored to its new top.
                    patchAndDigger.setPosition(getWidth() / 2f, ScaleHelper.scale(160), Align.top);

                    dustGroup.setPosition(patchAndDigger.getX(Align.center), patchAndDigger.getTop(),
                            Align.bottom);
                    // Starts the staggered stone and dust bursts prepared in createDust.
                    DelegateHelper.run(dustRunnable);

                    lightningParticle.finish();

                    counter.addAction(Actions.sequence(
                            Actions.moveBy(0f, -ScaleHelper.scale(10), 0.1f, Interpolation.bounceOut),
                            Actions.moveBy(0f, ScaleHelper.scale(10), 0.1f, Interpolation.bounceOut)));

                }),
                Actions.alpha(0f, 0.1f, Interpolation.exp10Out))));
    }

    /**
     * Actors added later draw on top, so background and borders come first and the flash last.
     * createDiggedPatch must run before createDigger, which reads diggedPatch.getTop(). createDust
     * must run after patchAndDigger is placed, because it reads that group's top.
     */
    private void createViews(){
        createBackground();
        createBorders();

        patchAndDigger = new Group();
        patchAndDigger.setSize(getWidth(), getHeight());
        // Initial top edge sits at 8/12 of the alert height; startWork later moves it.
        patchAndDigger.setPosition(getWidth() / 2f, 8 * getHeight() / 12f, Align.top);
        addActor(patchAndDigger);

        createDiggedPatch();
        createDigger();
        createDust();

        createKilometers();

        createFlash();

        digger.setAnimated(true);
    }

    private void createKilometers(){
        // The anonymous subclass makes the counter poll this alert's meters and kilometers fields.
        counter = new KilometersCounterController(assetManager){
            @Override
            protected long getKilometers() {
                return AlertTeleportationController.this.kilometers;
            }

            @Override
            protected int getMeters() {
                return AlertTeleportationController.this.meters;
            }
        };

        counter.pack();
        // Kept invisible until the startWork counter action fades it in.
        counter.getColor().a = 0f;
        counter.setPosition(getWidth() / 2f, ScaleHelper.scale(28), Align.bottom);
        addActor(counter);
    }


    /**
     * Builds six stone emitters per side, spaced yStep apart vertically, and three dust emitters
     * per side at double spacing (0, 2·yStep, 4·yStep). Right-side emitters use a negative scale
     * to mirror the left ones. Each scale is jittered by ±10%.
     */
    private void createDust(){
        dustGroup = new Group();
        dustGroup.setSize(getWidth(), getHeight());
        dustGroup.setPosition(getWidth() / 2f, patchAndDigger.getTop(), Align.bottom);
        addActor(dustGroup);

        int count = 6;
        ParticleController[] stones = new ParticleController[count];
        ParticleController[] rightStones = new ParticleController[count];

        ParticleController[] left = new ParticleController[count / 2];
        ParticleController[] right = new ParticleController[count / 2];

        final float xOffset = 0f;
        final float yStep = ScaleHelper.scale(90);

        for(int i = 0; i < count; i++){
            ParticleController particleLeft = new ParticleController(assetManager, PARTICLE_STONES_PATH);
            particleLeft.setTimeCoefficient(1f);
            particleLeft.setScale(2f * MathUtils.random(0.9f, 1.1f));
            particleLeft.setPosition(ScaleHelper.scale(30) + xOffset, yStep * i);
            dustGroup.addActor(particleLeft);
            stones[i] = particleLeft;

            ParticleController particleRight = new ParticleController(assetManager, PARTICLE_STONES_PATH);
            particleRight.setTimeCoefficient(1f);
            particleRight.setScale(-2f * MathUtils.random(0.9f, 1.1f));
            particleRight.setPosition(getWidth() - ScaleHelper.scale(30) - xOffset, yStep * i);
            dustGroup.addActor(particleRight);
            rightStones[i] = particleRight;

            if(i < count / 2){
                ParticleController dustLeft = new ParticleController(assetManager, PARTICLE_DUST_PATH);
                dustLeft.setTimeCoefficient(1f);
                dustLeft.setScale(4f * MathUtils.random(0.9f, 1.1f));
                dustLeft.setPosition(ScaleHelper.scale(30) + ScaleHelper.scale(5) + xOffset, yStep * 2 * i);
                dustGroup.addActor(dustLeft);
                left[i] = dustLeft;

                ParticleController dustRight = new ParticleController(assetManager, PARTICLE_DUST_PATH);
                dustRight.setTimeCoefficient(1f);
                float rand = 4f * MathUtils.random(0.9f, 1.1f);
                // Only the x scale is negated here, mirroring the dust horizontally while keeping
                // it upright.
                dustRight.setScale(-rand, rand);
                dustRight.setPosition(getWidth() - ScaleHelper.scale(30) - ScaleHelper.scale(5) - xOffset, yStep * 2 * i);
                dustGroup.addActor(dustRight);
                right[i] = dustRight;
            }
        }

        // Stones fire from the highest index down with a 0.05 s stagger: index 5 at 0 s, index 0
        // at 0.25 s. Dust emitters play immediately when their index is reached in the loop, with
        // no delay.
        dustRunnable = () -> {
            float delay = 0f;
            for(int i = stones.length - 1; i >= 0; i--){
                // The loop variable is copied to a final local so each delayed lambda targets its
                // own emitter.
                final int index = i;
                stones[i].addAction(Actions.delay(delay, Actions.run(() -> stones[index].playOnceAnimation())));
                rightStones[i].addAction(Actions.delay(delay, Actions.run(() -> rightStones[index].playOnceAnimation())));

                if(i < count / 2){
                    left[i].playOnceAnimation();
                    right[i].playOnceAnimation();
                }

                delay += 0.05f;
            }
        };
    }

    private void createFlash(){
        // The full-screen white image starts transparent and is only revealed by the startWork
        // alpha sequence.
        flash = new Image(TextureHelper.singleWhiteTexture());
        flash.getColor().a = 0f;
        flash.setFillParent(true);
        addActor(flash);
    }


    private void createDigger(){
        // The digger shows the digger from the current game state and is centred on the top edge
        // of the patch group.
        digger = new DiggerController(assetManager, null);
        digger.setDigger(CoreManager.getInstance().getGameManager().getState().getDigger());
        digger.setPosition(patchAndDigger.getWidth() / 2f, diggedPatch.getTop(), Align.center);

        lightningParticle = new ParticleController(assetManager, PARTICLE_LIGHTNING_PATH);
        // Lightning is a child of the digger, so it follows the digger when patchAndDigger is
        // repositioned.
        lightningParticle.setPosition(digger.getWidth() / 2f, (digger.getHeight() / 2f) - ScaleHelper.scale(20));
        lightningParticle.setScale(1.3f);
        lightningParticle.setTimeCoefficient(1.8f);

        digger.addActor(lightningParticle);

        patchAndDigger.addActor(digger);

        // Brings the patch group in front of the digger so the patch overlaps it.
        diggedPatch.toFront();
    }

    private void createDiggedPatch(){
        diggedPatch = new Group();
        diggedPatch.setSize(patchAndDigger.getWidth(), patchAndDigger.getHeight());
        diggedPatch.setPosition(patchAndDigger.getWidth() / 2f, patchAndDigger.getHeight() / 2f, Align.center);
        // Decorative patch layers do not take touch input.
        diggedPatch.setTouchable(Touchable.disabled);
        patchAndDigger.addActor(diggedPatch);

        //patch
        MinePatchAnimation patch = new MinePatchAnimation(assetManager.get(TextureHelper.getMinePatchSheetPath(), TextureAtlas.class));
        patch.setSize(ScaleHelper.scale(320), ScaleHelper.scale(110));
        patch.setPosition(diggedPatch.getWidth() / 2f, diggedPatch.getHeight(), Align.top);
        patch.setType(MinePatchAnimation.Type.TYPE_1);
        diggedPatch.addActor(patch);

        //decorations
        Color color = new Color(1814238463);

        // A fill under the patch; its top sits 1 unit above the patch bottom so no seam shows
        // between them.
        Image decoration = new Image(TextureHelper.singleWhiteTexture());
        decoration.setColor(color);
        decoration.setSize(diggedPatch.getWidth(), diggedPatch.getHeight());
        decoration.setPosition(diggedPatch.getWidth() / 2f, patch.getY() + 1f, Align.top);
        diggedPatch.addActor(decoration);

        // Side fills cover the space the fixed-width patch leaves. Example: a group width of 400
        // and a patch width of 320 give gapWidth (400-320)/2+0.5 = 40.5, with half a unit of
        // overlap.
        if(patch.getWidth() < diggedPatch.getWidth()){
            float gapWidth = (diggedPatch.getWidth() - patch.getWidth()) / 2f + 0.5f;

            Image leftGap = new Image(TextureHelper.singleWhiteTexture());
            leftGap.setColor(color);
            ScaleHelper.setSize(leftGap, gapWidth, patch.getHeight());
            leftGap.setPosition(patch.getX() + 0.5f, patch.getTop(), Align.topRight);
            diggedPatch.addActor(leftGap);

            Image rightGap = new Image(TextureHelper.singleWhiteTexture());
            rightGap.setColor(color);
            ScaleHelper.setSize(rightGap, gapWidth, patch.getHeight());
            rightGap.setPosition(patch.getRight() - 0.5f, patch.getTop(), Align.topLeft);
            diggedPatch.addActor(rightGap);
        }
    }

    private void createBorders(){
        // Stacks border tiles from the top edge downward until a tile's bottom goes below zero.
        // Each next tile starts 1 unit above the previous bottom, so adjacent tiles overlap and
        // leave no gap.
        float lastPos = getHeight();

        boolean isFinished = false;
        while (!isFinished){
            // Inclusive range: picks variant 1 to 4, shared by the left and right tile of the same
            // row.
            int index = MathUtils.random(1, 4);
            Image left = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "mine_l_border", index));
            ScaleHelper.setSize(left, 50f, 190f);
            left.setPosition(0f, lastPos, Align.topLeft);
            addActor(left);

            Image right = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "mine_r_border", index));
            ScaleHelper.setSize(right, 50f, 190f);
            right.setPosition(getWidth(), lastPos, Align.topRight);
            addActor(right);

            lastPos = right.getY() + 1f;
            if(lastPos < 0f){
                isFinished = true;
            }
        }
    }

    private void createBackground(){
        int locationNumber = CoreManager.getInstance().getGameManager().getState().getMine().getMetaLevel().getLocationIndex();
        boolean abVariant = CoreManager.getInstance().getAbManager().getState().mineBackgroundTest();

        Texture bgTexture = BackgroundABLoader.loadBackgroundAB(assetManager, locationNumber, abVariant);

        // Tiles the background vertically in the same top-down way as the borders, stopping once a
        // tile reaches or passes y = 0.
        float lastPos = getHeight();
        boolean isFinished = false;
        while (!isFinished){
            Image background = new Image(bgTexture);
            background.setSize(getWidth(), getHeight());
            // Laying out with Scaling.fillX computes the image height for the full width at the
            // texture's aspect ratio, and the actor is then resized to exactly that.
            background.setScaling(Scaling.fillX);
            background.layout();
            background.setSize(background.getImageWidth(), background.getImageHeight());
            background.setPosition(getWidth() / 2f, lastPos, Align.top);
            addActor(background);
            lastPos = background.getY() + 1f;
            if(lastPos <= 0f){
                isFinished = true;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
