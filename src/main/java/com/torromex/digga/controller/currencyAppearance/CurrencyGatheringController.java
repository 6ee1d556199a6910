/*
 * Plays a currency-collection effect: small coin and crystal icons appear at a source point, fade
 * in while scattering, then fly to the holder's coin or crystal target, and each one calls
 * updateValues when it arrives. The constructor builds a pool of five hidden coin images and five
 * hidden crystal images, and run chooses the behaviour from the source's AnimationKind. DEFAULT
 * restarts the pooled images. INFINITE_STREAM creates five new coin images on every call and
 * removes them once they arrive. setCurrencyHolder must be called before run, because run and the
 * actions it builds use the holder without a null check.
 */
package com.torromex.digga.controller.currencyAppearance;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class CurrencyGatheringController extends Group {

    private static final String LOG_TAG = CurrencyGatheringController.class.getSimpleName();

    /**
     * Pool sizes; COINS_QUANTITY also sets how many new images each INFINITE_STREAM call creates.
     */
    private static final int COINS_QUANTITY = 5;
    private static final int CRYSTALS_QUANTITY = 5;

    /**
     * Unscaled scatter radius; ScaleHelper.scale converts it before use.
     */
    private static final float APPEARANCE_POSITION_DISPERSION = 75;
    /**
     * Each duration is max minus a random share of (max - min); for example, fade = 0.6 - r * 0.4,
     * which falls in (0.2, 0.6].
     */
    private static final float FADE_DURATION_MIN = 0.2f;
    private static final float MOVE_DURATION_MIN = 0.1f;
    private static final float FADE_DURATION_MAX = 0.6f;
    private static final float MOVE_DURATION_MAX = 0.8f;

    private List<Image> coins;
    private List<Image> crystals;
    private CurrencyHolder currencyHolder;

    private AssetManager assetManager;

    /** Initializes assets manager and views.
     @see AssetManager*/
    public CurrencyGatheringController(AssetManager assetManager) {
        this.assetManager = assetManager;
        initializeViews();
        // Disables touch for the group and its children, so the stage-sized group never blocks
        // input to the actors beneath it.
        setTouchable(Touchable.disabled);
    }

    private void initializeViews() {
        coins = new ArrayList<>();

        for (int i = 0; i < COINS_QUANTITY; i++) {
            // Each image stays hidden until the first step of its action sequence sets alpha 0,
            // places it and shows it.
            final Image image = new Image(assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("icon_coin_small"));
            image.setVisible(false);
            ScaleHelper.setSize(image, 19, 19);
            coins.add(image);
            addActor(image);
        }

        crystals = new ArrayList<>();

        for (int i = 0; i < CRYSTALS_QUANTITY; i++) {
            final Image image = new Image(assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("icon_crystal_small"));
            image.setVisible(false);
            ScaleHelper.setSize(image, 19, 19);
            crystals.add(image);
            addActor(image);
        }
    }


    /*
    Getters & setters
     */

    /** Sets currency holder that is updated when running animation */
    public void setCurrencyHolder(CurrencyHolder currencyHolder) {
        // Refreshes the holder at once so it shows current amounts before any animation has run.
        this.currencyHolder = currencyHolder;
        if (this.currencyHolder != null) {
            this.currencyHolder.updateValues();
        }
    }

    /*
    Main logic
     */

    /** Runs currency income animation
     * Requires currency holder to be set
     @see #setCurrencyHolder(CurrencyHolder)*/
    public void run(CurrencySource currencySource) {
        // A null source or the NONE kind only refreshes the holder, without any animation.
        if (currencySource == null || currencySource.getAnimationKind() == CurrencySource.AnimationKind.NONE) {
            currencyHolder.updateValues();
            return;
        }

        // Run animation
        switch (currencySource.getAnimationKind()) {
            case NONE:
                // no animation
                break;

            case DEFAULT:
                // With BOTH, both loops animate, so the holder receives up to ten updateValues
                // calls, one per arriving image.
                for (Image coin : coins) {
                    animateCoins(coin, currencySource);
                }

                for (Image crystal : crystals) {
                    animateCrystals(crystal, currencySource);
                }
                break;

            case INFINITE_STREAM:
                animateInfiniteCoins(currencySource);
                break;
        }
    }

    // Animation for InfiniteStream kind of animation
    private void animateInfiniteCoins(CurrencySource currencySource) {
        // Crystal sources produce no stream; only coins flow in this mode.
        if (coins.size() == 0 || currencySource.getCurrencyType() == CurrencyType.CRYSTAL) {
            return;
        }

        // Both durations are drawn once per call, so all five streamed coins share the same
        // timing.
        float fadeInDuration = FADE_DURATION_MAX - (float) (Math.random() * (FADE_DURATION_MAX - FADE_DURATION_MIN));
        float actionDuration = MOVE_DURATION_MAX - (float) (Math.random() * (MOVE_DURATION_MAX - MOVE_DURATION_MIN));
        // The start delay grows by fadeInDuration / 5 per coin; with a fade of 0.5 the delays are
        // 0, 0.1, 0.2, 0.3 and 0.4.
        float animationDelay = 0f;
        final float appearanceDispersion = ScaleHelper.scale(APPEARANCE_POSITION_DISPERSION);
        for (int i = 0; i < COINS_QUANTITY; i++) {
            final Image image = new Image(assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("icon_coin_small"));
            ScaleHelper.setSize(image, 19, 19);
            addActor(image);
            // Kept hidden while the delay runs; the first run action later makes it visible.
            image.setVisible(false);

            image.addAction(delay(animationDelay, sequence(
                    Actions.run(() -> {
                        // before start of animation
                        image.getColor().a = 0f;
                        // The source position is read when the delay ends, not when run is called.
                        image.setPosition(currencySource.getCurrencyX(), currencySource.getCurrencyY());
                        image.setVisible(true);
                    }),

                    parallel(
                            fadeIn(fadeInDuration, Interpolation.pow3Out),
                            Actions.moveBy(
                                    (float) (Math.random() * appearanceDispersion * 2 - appearanceDispersion),
                                    (float) (Math.random() * appearanceDispersion * 1.5),
                                    fadeInDuration,
                                    Interpolation.swingOut)
                    ),

                    moveTo(
                            currencyHolder.getCoinStageX(),
                            currencyHolder.getCoinStageY(),
                            actionDuration, Interpolation.exp10),

                    Actions.run(() -> {
                        image.setVisible(false);
                        currencyHolder.updateValues();
                        // Each call creates new images, so each one is detached here after it
                        // arrives; otherwise they would accumulate in the group.
                        image.remove();
                    }))));

            // The scatter offset above is random in [-d, d) horizontally and [0, 1.5d) vertically;
            // with d = 75 that means up to ±75 across and up to 112.5 upward.
            animationDelay += fadeInDuration / COINS_QUANTITY;
        }
    }

    // Animations for all kinds of animations except for INFINITE_STREAM
    private void animateCoins(Image coin, CurrencySource currencySource) {
        // Coins animate for COINS and BOTH sources.
        if (currencySource.getCurrencyType() == CurrencyType.CRYSTAL) return;

        float fadeInDuration = FADE_DURATION_MAX - (float) (Math.random() * (FADE_DURATION_MAX - FADE_DURATION_MIN));
        float actionDuration = MOVE_DURATION_MAX - (float) (Math.random() * (MOVE_DURATION_MAX - MOVE_DURATION_MIN));
        final float appearanceDispersion = ScaleHelper.scale(APPEARANCE_POSITION_DISPERSION);
        // This method is reached only from the DEFAULT branch, so the clear always happens; a coin
        // still in flight restarts, and its pending updateValues is dropped.
        if (currencySource.getAnimationKind() != CurrencySource.AnimationKind.INFINITE_STREAM) coin.clearActions();
        // Horizontal scatter here is [-d/2, d/2), half the width used by the stream.
        coin.addAction(sequence(
                Actions.run(() -> {
                    // before start of animation
                    coin.getColor().a = 0f;
                    // The target coordinates below are evaluated when the sequence is built, so
                    // the holder's target is fixed at the time run is called.
                    coin.setPosition(currencySource.getCurrencyX(), currencySource.getCurrencyY());
                    coin.setVisible(true);
                }),

                parallel(
                        fadeIn(fadeInDuration, Interpolation.pow3Out),
                        Actions.moveBy(
                                (float) (Math.random() * appearanceDispersion - appearanceDispersion / 2),
                                (float) (Math.random() * appearanceDispersion * 1.5),
                                fadeInDuration,
                                Interpolation.swingOut)
                ),

                moveTo(
                        currencyHolder.getCoinStageX(),
                        currencyHolder.getCoinStageY(),
                        actionDuration, Interpolation.exp10),

                Actions.run(() -> {
                    coin.setVisible(false);
                    // Called once for every pooled coin that completes its flight.
                    currencyHolder.updateValues();
                })));
    }

    private void animateCrystals(Image crystal, CurrencySource currencySource) {
        // Crystals animate for CRYSTAL and BOTH sources.
        if (currencySource.getCurrencyType() == CurrencyType.COINS) return;

        float fadeInDuration = FADE_DURATION_MAX - (float) (Math.random() * (FADE_DURATION_MAX - FADE_DURATION_MIN));
        float actionDuration = MOVE_DURATION_MAX - (float) (Math.random() * (MOVE_DURATION_MAX - MOVE_DURATION_MIN));
        final float appearanceDispersion = ScaleHelper.scale(APPEARANCE_POSITION_DISPERSION);
        // Restarts a crystal still in flight; its earlier sequence, including that sequence's
        // updateValues, never finishes.
        crystal.clearActions();
        crystal.addAction(sequence(
                Actions.run(() -> {
                    // before start of animation
                    crystal.getColor().a = 0f;
                    // Crystals start from the same source point as coins but fly to the holder's
                    // crystal target.
                    crystal.setPosition(currencySource.getCurrencyX(), currencySource.getCurrencyY());
                    crystal.setVisible(true);
                }),

                parallel(
                        fadeIn(fadeInDuration, Interpolation.pow3Out),
                        Actions.moveBy(
                                (float) (Math.random() * appearanceDispersion - appearanceDispersion / 2),
                                (float) (Math.random() * appearanceDispersion * 1.5),
                                fadeInDuration,
                                Interpolation.swingOut)
                ),

                moveTo(
                        currencyHolder.getCrystalStageX(),
                        currencyHolder.getCrystalStageY(),
                        actionDuration, Interpolation.exp10),

                Actions.run(() -> {
                    crystal.setVisible(false);
                    // Called once for every pooled crystal that completes its flight.
                    currencyHolder.updateValues();
                })));
    }

    /*
    super.setSOMETHING overrides
     */

    @Override
    @Deprecated
    public void setSize(float width, float height) {
    }

    /**
     * Sizes the group to the whole stage through super.setSize, because this class's own setSize
     * override ignores every call.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Detaching passes a null stage, and the size is then left as it was.
        if (stage != null) {
            super.setSize(stage.getWidth(), stage.getHeight());
        }
    }

}
