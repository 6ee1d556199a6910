/*
 * Plays the mineral gathering animation. A stage-sized group that ignores touch spawns short-lived
 * icons at a source's position, fades them in with a small random jump, then flies each one to a
 * holder's position while shrinking it. Call setMineralHolder first, then run with a
 * VisualMineralSource. Run reads the source's non-empty minerals and queues a delayed action chain
 * for every icon. Each icon removes itself when its chain ends, so repeated runs only add
 * temporary children.
 */
package com.torromex.digga.controller.mineralAppearance;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.VisualParams;
import com.torromex.digga.model.game.entities.minerals.Mineral;

import com.torromex.common.number.NumberFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * Controller for mineral gathering animations
 */

public class MineralGatheringController extends Group {

    private static final String LOG_TAG = MineralGatheringController.class.getSimpleName();

    /**
     * Base spread of the jump after appearing, before screen scaling: horizontal in [-50, 50),
     * vertical in [0, 75).
     */
    private static final float APPEARANCE_POSITION_DISPERSION = 50;
    private static final int COINS_QUANTITY = 5;
    private static final int CRYSTALS_QUANTITY = 5;
    /**
     * Fade time is drawn once per run from (0.2, 0.6] and also sets the stagger between icons.
     * Flight time is drawn the same way from (0.1, 0.8].
     */
    private static final float FADE_DURATION_MAX = 0.6f;
    private static final float FADE_DURATION_MIN = 0.2f;
    private static final float MINERAL_ICON_WIDTH = 30;
    private static final float MOVE_DURATION_MAX = 0.8f;
    private static final float MOVE_DURATION_MIN = 0.1f;

    /**
     * Target of every flight. It must be set before run, since its coordinates are read without a
     * null check while the actions are built.
     */
    private MineralHolder currencyHolder;

    private List<Image> coins;
    private List<Image> crystals;

    private AssetManager assetManager;

    public MineralGatheringController(AssetManager assetManager) {
        this.assetManager = assetManager;
        initializeViews();
        setTouchable(Touchable.disabled);
    }

    private void initializeViews() {
        coins = new ArrayList<>();
        for (int i = 0; i < COINS_QUANTITY; i++) {
            // The default sprite pack must already be loaded, because AssetManager.get throws for
            // assets that are not loaded.
            Image coin = new Image(assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("icon_coin_small"));
            coin.setVisible(false);
            ScaleHelper.setSize(coin, 19, 19);
            coins.add(coin);
            addActor(coin);
        }

        crystals = new ArrayList<>();
        for (int i = 0; i < CRYSTALS_QUANTITY; i++) {
            Image crystal = new Image(assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("icon_crystal_small"));
            crystal.setVisible(false);
            ScaleHelper.setSize(crystal, 19, 19);
            crystals.add(crystal);
            addActor(crystal);
        }
    }

    @Override
    @Deprecated
    public void setSize(float width, float height) {
        //method is not for use
        //do not remove this method, it prevents resizing by group methods like pack
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // The group's own setSize ignores calls, so the super version makes the group cover
            // the stage once it is attached.
            super.setSize(stage.getWidth(), stage.getHeight());
        }
    }

    public void setMineralHolder(MineralHolder holder) {
        this.currencyHolder = holder;
    }

    public void run(VisualMineralSource source) {
        if (source == null || source.getCollectingMinerals() == null) {
            return;
        }

        animateCollecting(source);
    }

    private void animateCollecting(VisualMineralSource source) {
        if (coins.size() == 0 || source.getCollectingMinerals() == null) {
            return;
        }

        // Example: if Math.random() returns 0.5, the fade is 0.6 - 0.4 * 0.5 = 0.4 s, and every
        // icon of this run shares it.
        float fadeDuration = FADE_DURATION_MAX - (float)((FADE_DURATION_MAX - FADE_DURATION_MIN) * Math.random());
        float moveDuration = MOVE_DURATION_MAX - (float)((MOVE_DURATION_MAX - MOVE_DURATION_MIN) * Math.random());
        float appearanceShift = ScaleHelper.scale(APPEARANCE_POSITION_DISPERSION);

        // The start delay keeps growing across all minerals, so each mineral's icons follow the
        // previous mineral's icons.
        float delay = 0;
        List<Mineral> minerals = source.getCollectingMinerals().getNotEmptyMinerals();
        VisualParams visualParams =  GameConfiguration.getInstance().getVisualParams();
        int min = visualParams.getMineralsCollectMinQuantity();
        int max = visualParams.getMineralsCollectMaxQuantity();
        for (Mineral currentMineral : minerals) {

            // MathUtils.random(int) includes both ends, so the count ranges from min to min + max
            // - 1. With min 3 and max 5, that is 3 to 7.
            int amountMinerals = min + MathUtils.random(max - 1);
            // An amount at or below the natural cap shows one icon per unit, so an amount of 2
            // shows 2 icons. longValue truncates fractions, and an amount of zero shows no icons.
            if (currentMineral.getAmount().compareTo(NumberFactory.fromDouble(visualParams.getMineralsCollectNaturalCap())) < 1) {
                amountMinerals = (int)currentMineral.getAmount().longValue();
            }
            for (int i = 0; i < amountMinerals; i++) {
                Image mineralImage = new Image();
                mineralImage.setTouchable(Touchable.disabled);
                ScaleHelper.setSize(mineralImage, MINERAL_ICON_WIDTH, MINERAL_ICON_WIDTH);

                String regionName = "mine_mineral";
                // The region is looked up by name, with the mineral identifier as its index. If no
                // region matches, the icon has no drawable and its animation still runs unseen.
                TextureRegion region = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion(regionName, currentMineral.getIdentifier());

                if (region == null) {
                    mineralImage.setDrawable(null);
                } else {
                    TextureRegionDrawable mineralDrawable = new TextureRegionDrawable(region);
                    mineralImage.setDrawable(mineralDrawable);
                }
                addActor(mineralImage);
                mineralImage.setVisible(false);
                // Holder coordinates and the jump offsets are evaluated now, while the source
                // position is read only when the icon starts. The shrink begins halfway through
                // the flight and lasts a full move duration, so the icon lives for 1.5 ×
                // moveDuration after its jump.
                mineralImage.addAction(
                        Actions.delay(delay, Actions.sequence(
                                Actions.run(() -> {
                                    mineralImage.getColor().a = 0;
                                    mineralImage.setPosition(source.getMineralX(), source.getMineralY());
                                    mineralImage.setVisible(true);
                                }),
                                Actions.parallel(
                                        Actions.fadeIn(fadeDuration, Interpolation.pow3Out),
                                        Actions.moveBy((float)Math.random() * 2 * appearanceShift - appearanceShift,
                                                (float)Math.random() * 1.5f * appearanceShift,
                                                fadeDuration, Interpolation.swingOut)
                                ),
                                Actions.parallel(
                                        Actions.moveTo(currencyHolder.getMineralStageX(), currencyHolder.getMineralStageY(), moveDuration, Interpolation.exp10),
                                        Actions.delay(moveDuration / 2f, Actions.scaleTo(0, 0, moveDuration))
                                ),
                                Actions.run(() -> {
                                    mineralImage.setVisible(false);
                                    mineralImage.remove();
                                })
                        ))
                );

                // Spreads one mineral's icons over one fade duration. For example, a 0.4 s fade
                // over 4 icons starts them 0.1 s apart. The loop body never runs for zero icons,
                // so this never divides by zero.
                delay += fadeDuration / amountMinerals;
            }
        }
    }
}
