/*
 * Builds a heads-up group with a speedometer dial, a power readout and a row of icons for active
 * temporary effects, refreshed from game state once per second. updateEffects totals drill and
 * scoop boosts from digger effects, mine effects and the active pet. It keeps one cached
 * EffectWithProgress per effect in temporalEffects and rebuilds the icon table, grouping repeated
 * drill and scoop effects through counters that checkAmount later reads as badge numbers. It then
 * sets the two boost plates, fits the power label and calls checkSpeedometer, which turns
 * pointerPosition into the pointer angle, background and flame. createViews must run before the
 * first updateEffects, because the refresh reads the table, plates, label and background it
 * creates.
 */
package com.torromex.digga.controller.actors.speedometer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.ImprovedAnimation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.artifacts.Artifact;
import com.torromex.digga.model.game.entities.artifacts.ArtifactData;
import com.torromex.digga.model.game.entities.artifacts.ArtifactFactory;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.effects.DiggerEffect;
import com.torromex.digga.model.game.entities.effects.DiggerEffectPartPower;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.InteractiveDiggerEffectPartPower;
import com.torromex.digga.model.game.entities.effects.MineEffect;
import com.torromex.digga.model.game.entities.effects.MineEffectTimeMultiplier;
import com.torromex.digga.model.game.entities.effects.RocketEffect;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.entities.kinds.CheetahPet;
import com.torromex.digga.model.pets.entities.kinds.ElephantPet;
import com.torromex.digga.model.pets.entities.kinds.Pet;
import com.torromex.digga.view.AnimatedActor;
import com.torromex.digga.view.speedometer.CommonEffectInfoPlate;
import com.torromex.digga.view.speedometer.EffectWithProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SpeedometerController extends Group {

    /**
     * Icon widgets keyed by effect instance. An entry is created the first time its effect appears
     * and removed once that effect is gone from both effect lists, so a widget and its progress
     * survive across refreshes.
     */
    private Map<Effect, EffectWithProgress> temporalEffects = new HashMap<>();
    /**
     * Identifiers already placed in the table during the current rebuild. Only effects whose class
     * is not exactly DiggerEffectPartPower use it, so several effects sharing one identifier show
     * a single icon.
     */
    private Set<Integer> uniqEffectsInTable = new HashSet<>();
    private Table table;
    private Image pointer;
    private Image powerBg;
    private Label powerLabel;

    private TextureRegionDrawable normalSpeedometer;
    private TextureRegionDrawable boostedSpeedometer;
    private Image frame;
    private Image dot;
    private Image subscriptionInfo;
    private AnimatedActor flame;
    private Image speedometer;

    private CommonEffectInfoPlate diggingBoostGroup;
    private CommonEffectInfoPlate resourceBoostGroup;

    private AssetManager assetManager;

    /**
     * Per-group tallies, reset at the start of each rebuild. The first increment of a group adds
     * its icon, and the final value becomes that icon's badge through checkAmount.
     */
    private int fwDrillCounter, fwScoopCounter, goldDrillCounter, goldScoopCounter, crDrillCounter, crScoopCounter;

    private static final float TICK_PERIOD = 1f;

    /**
     * Starts at the full period and the constructor already refreshes once, so the first refresh
     * from act comes about one second after construction.
     */
    private float timer = TICK_PERIOD;

    private int pointerPosition = 0; // 0 = no boost, 1 = one boost, 2 = digging and resource boost
    private int previousPosition = 4;

    /**
     * The size is set before createViews because child positions are computed from getWidth and
     * getHeight.
     */
    public SpeedometerController(AssetManager assetManager) {
        ScaleHelper.setSize(this, 80f, 35f);
        this.assetManager = assetManager;
        createViews();
        updateEffects();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // When the countdown drops below zero, it refreshes and resets to the full period without
        // carrying the overshoot. With timer 0.1 and delta 1.2 there is one refresh, and the timer
        // becomes 1.0.
        timer -= delta;
        if (timer < 0) {
            updateEffects();
            timer = TICK_PERIOD;
        }
    }

    /**
     * Recomputes every displayed value from the current game, pet and shop state, and rebuilds the
     * effect table. Boost sums are fractions, so 0.5 is shown as +50%.
     */
    private void updateEffects() {
        IGameState gameState = CoreManager.getInstance().getGameManager().getState();
        // The Base sums collect only part-power effects and mine multipliers below 64; they are
        // used solely when the cheetah pet is active.
        float diggingBoost = 0, resourceBoost = 0, diggingBoostBase = 0, resourceBoostBase = 0;

        for (DiggerEffect effect : gameState.getDigger().getTemporaryEffects()) {
            if (!(effect instanceof DiggerEffectPartPower)) {
                continue;
            }

            DiggerEffectPartPower partPower = (DiggerEffectPartPower) effect;
            if (partPower.getPartKind() == PartKind.Drill) {
                diggingBoost += effect.getEffectData().getPower();
                diggingBoostBase += effect.getEffectData().getPower();
            }
            if (partPower.getPartKind() == PartKind.Scoop) {
                resourceBoost += effect.getEffectData().getPower();
                resourceBoostBase += effect.getEffectData().getPower();
            }
            // Effects with these identifiers take one away from the resource boost. A scoop effect
            // of power 1.5 with identifier 300103 therefore adds a net 0.5.
            if (partPower.getIdentifier() == 300103
                    || (partPower.getIdentifier() >= 400106
                    && partPower.getIdentifier() <= 400110)) {
                resourceBoost -= 1f;
            }
        }

        for (MineEffect effect : gameState.getMine().getTemporaryEffects()) {
            if (effect instanceof MineEffectTimeMultiplier) {
                // A multiplier adds its excess over one, so power 2 adds 1.0 (+100%), while the
                // full power reaches the base sum only when it is under 64.
                diggingBoost += effect.getEffectData().getPower() - 1;
                if (effect.getEffectData().getPower() < 64f) {
                    diggingBoostBase += effect.getEffectData().getPower();
                }
            }
        }
        for (MineEffect effect : gameState.getMine().getTemporaryEffects()) {
            if (effect instanceof RocketEffect) {
                // Rocket effects add their excess over one to the digging boost in the same way.
                diggingBoost += effect.getEffectData().getPower() - 1;
            }
        }

        // Mine and digger effects are merged and sorted by remaining time, ascending. This list
        // drives icon creation and the progress pass; the order of the table itself follows
        // iteration over temporalEffects.
        List<Effect> efs = new ArrayList<>();
        efs.addAll(gameState.getMine().getTemporaryEffects());
        efs.addAll(gameState.getDigger().getTemporaryEffects());
        Collections.sort(efs, (o1, o2) -> (int) (o1.getTimeToRevoke() - o2.getTimeToRevoke()));

        // The table is emptied and refilled every refresh, and the cached widgets are re-added
        // below.
        table.clear();

        // Drops cache entries whose effect no longer appears in the merged list, so the rebuild
        // below sees only live effects.
        for (Iterator<Effect> it = temporalEffects.keySet().iterator(); it.hasNext(); ) {
            if (!efs.contains(it.next())) {
                it.remove();
            }
        }

        // The atlas is needed for artifact icons looked up inside the loop.
        TextureAtlas defaultAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        for (Effect e : efs) {
            // While the interactive booster is active, its mine and scoop effects are skipped.
            // They get no icon here and are skipped again in the progress pass, which would
            // otherwise find no cache entry for them.
            if (gameState.isInteractiveBoosterActive() && (e == gameState.getInteractiveBoosterMineEffect() ||
                    e == gameState.getInteractiveBoosterScoopEffect())) {
                continue;
            }
            // The icon is chosen once, when the widget is created. The order of the checks
            // matters: rockets come first, then any caption containing X10, X12 or X14 takes the
            // speed icon, even for a part-power effect.
            if (temporalEffects.get(e) == null) {
                EffectWithProgress efp = new EffectWithProgress(assetManager);
                String caption = e.getEffectData().getCaption();
                if (e.getClass() == RocketEffect.class) {
                    efp.setImage("effect_mine_rocket_icon");
                } else if (caption.contains("X10") || caption.contains("X12") || caption.contains("X14")) {
                    efp.setImage("effect_mine_speed_x16_icon");
                } else if (e.getClass() == DiggerEffectPartPower.class) {
                    // The default icon comes from the part kind name. An active artifact with the
                    // same identifier replaces it, with the last match winning. Identifiers
                    // 300101, 200201 and 300102 then replace even the artifact icon.
                    efp.setImage(String.format("permanent_upgrade_%s", ((DiggerEffectPartPower) e).getPartKind().getName()));
                    List<Artifact> artifacts = CoreManager.getInstance().getGameManager().getState().getActiveArtifacts();

                    for (Artifact artifact : artifacts) {
                        if (artifact.isActive() && artifact.getIdentifier() == e.getIdentifier()) {
                            efp.setImage(artifact.getIconTextureRegion(defaultAtlas));
                        }
                    }

                    if (e.getIdentifier() == 300101) {
                        TextureRegion region = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "fw_outcome_boost_drill");
                        efp.setImage(region);
                    } else if (e.getIdentifier() == 200201) {
                        efp.setImage(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "effect_mine_speed_x8_icon"));
                    } else if (e.getIdentifier() == 300102) {
                        TextureRegion region = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "fw_outcome_boost_scoop");
                        efp.setImage(region);
                    }
                } else if (e.getClass() == InteractiveDiggerEffectPartPower.class) {
                    efp.setImage("mine_interactive_booster_icon");
                } else {
                    // The fallback derives the region name from the caption, lower-cased under
                    // ENGLISH so that locale-specific case rules cannot change the name.
                    efp.setImage(String.format("%s_icon", caption.toLowerCase(Locale.ENGLISH)));
                }
                temporalEffects.put(e, efp);
            }
        }

            // Clears the tallies and the identifier set so this rebuild starts empty. The values
            // they hold afterwards are the ones checkAmount reports in the progress pass.
            fwDrillCounter = fwScoopCounter = goldScoopCounter = goldDrillCounter = crScoopCounter = crDrillCounter = 0;
            uniqEffectsInTable.clear();

            for (Effect effect : temporalEffects.keySet()) {
                // This is an exact class comparison, so any subclass of DiggerEffectPartPower also
                // takes this path and is deduplicated by identifier.
                if (effect.getClass() != DiggerEffectPartPower.class) {
                    if (!uniqEffectsInTable.contains(effect.getIdentifier())) {
                        table.add(temporalEffects.get(effect)).padLeft(ScaleHelper.scale(6));
                        uniqEffectsInTable.add(effect.getIdentifier());
                    }
                    continue;
                }
                DiggerEffectPartPower partPower = (DiggerEffectPartPower) effect;
                if (partPower.getPartKind() == PartKind.Drill) {
                    // All drill effects with identifier 300101 share one icon, and the counter
                    // records how many there are.
                    if (effect.getIdentifier() == 300101) {
                        if (++fwDrillCounter == 1) {
                            table.add(temporalEffects.get(effect)).padLeft(ScaleHelper.scale(6));
                        }
                        continue;
                    }

                    // Identifier 200201 is added on every occurrence, without a counter, and
                    // checkAmount reports 1 for it.
                    if (effect.getIdentifier() == 200201) {
                        table.add(temporalEffects.get(effect)).padLeft(ScaleHelper.scale(6));
                        continue;
                    }


                    // Other drill effects are grouped by their artifact's crystal price: a missing
                    // or zero price counts as gold, anything else as crystal. Each group gets one
                    // icon. Effects without artifact data get no icon.
                    ArtifactData ard = ArtifactFactory.getInstance().getDataById(effect.getIdentifier());

                    if (ard == null) {
                        continue;
                    }
                    BBNumber price = ard.getCrystalPrice();

                    if (price == null || price.isZero()) {
                        if (++goldDrillCounter == 1) {
                            table.add(temporalEffects.get(effect)).padLeft(ScaleHelper.scale(6));
                        }
                    } else {
                        if (++crDrillCounter == 1) {
                            table.add(temporalEffects.get(effect)).padLeft(ScaleHelper.scale(6));
                        }
                    }
                    continue;
                }
                // Scoop effects follow the drill rules, with 300102 as the shared identifier and
                // no single-add case.
                if (partPower.getPartKind() == PartKind.Scoop) {
                    if (effect.getIdentifier() == 300102) {
                        if (++fwScoopCounter == 1) {
                            table.add(temporalEffects.get(effect)).padLeft(ScaleHelper.scale(6));
                        }
                        continue;
                    }
                    ArtifactData ard = ArtifactFactory.getInstance().getDataById(effect.getIdentifier());

                    if (ard == null) {
                        continue;
                    }
                    BBNumber price = ard.getCrystalPrice();

                    if (price == null || price.isZero()) {
                        if (++goldScoopCounter == 1) {
                            table.add(temporalEffects.get(effect)).padLeft(ScaleHelper.scale(6));
                        }
                    } else {
                        if (++crScoopCounter == 1) {
                            table.add(temporalEffects.get(effect)).padLeft(ScaleHelper.scale(6));
                        }
                    }
                }
            }

        // Progress is remaining time over full duration, so 30 left of 120 gives 0.25. The cache
        // lookup relies on the creation loop above having made an entry for every effect that is
        // not skipped.
        for (Effect e : efs) {
            if (gameState.isInteractiveBoosterActive() && (e == gameState.getInteractiveBoosterMineEffect() ||
                    e == gameState.getInteractiveBoosterScoopEffect())) {
                continue;
            }
            temporalEffects.get(e).setProgress(((float) e.getTimeToRevoke()) / e.getEffectData().getTimeToRevoke());
            // The badge number comes from checkAmount, which reads the tallies just filled by the
            // rebuild.
            temporalEffects.get(e).updateCounter(checkAmount(e));
        }

        // The elephant is checked before the cheetah. The pet icon is built fresh each refresh
        // rather than cached, and it always carries a badge of 1.
        if (CoreManager.getInstance().getPetManager().isPetActive(Pet.Kind.ELEPHANT)) {
            Pet activePet = CoreManager.getInstance().getPetManager().getState().getActivePet();
            EffectWithProgress efp = new EffectWithProgress(assetManager);
            efp.setImage("pt_elephant_icon");
            efp.setProgress(activePet.getWorkLeft() / activePet.getData().getDuration());
            efp.updateCounter(1);
            table.add(efp).padLeft(ScaleHelper.scale(6));
            // The elephant boost is read from the pet with id 1 and truncated to an int. A value
            // above one adds one less than itself, so 3 adds 2 (+200%), 1 adds 1 and 0 adds
            // nothing.
            int boost = (int) ((ElephantPet) CoreManager.getInstance().getPetManager().getState().getPetById(1)).getCurrentBoost();
            diggingBoost += boost - ((boost > 1) ? 1 : 0);
        } else if (CoreManager.getInstance().getPetManager().isPetActive(Pet.Kind.CHEETAH)) {
            Pet activePet = CoreManager.getInstance().getPetManager().getState().getActivePet();
            EffectWithProgress efp = new EffectWithProgress(assetManager);
            efp.setImage("pt_cheetah_icon");
            efp.setProgress(activePet.getWorkLeft() / activePet.getData().getDuration());
            efp.updateCounter(1);
            table.add(efp).padLeft(ScaleHelper.scale(6));
            CheetahPet cheetahPet = (CheetahPet) CoreManager.getInstance().getPetManager().getState().getActivePet();
            // The cheetah scales the base sums by the integer part of each boost minus one. A
            // digging boost of 3.0 with a base of 0.5 adds 1.0, while a boost of 1.5 truncates to
            // 0 and adds nothing.
            diggingBoost += diggingBoostBase * (int) (cheetahPet.getDiggingBoost() - 1.0);
            resourceBoost += resourceBoostBase * (int) (cheetahPet.getMiningBoost() - 1.0);
        }

        // The 0.01 threshold hides a plate whose sum is zero or a tiny float residue.
        // Locale.ENGLISH keeps the digits and the sign ASCII.
        diggingBoostGroup.setVisible(diggingBoost > 0.01f);
        if (diggingBoostGroup.isVisible()) {
            diggingBoostGroup.setValue(String.format(Locale.ENGLISH, "+%d%%",
                    MathUtils.round(diggingBoost * 100)));
        }

        resourceBoostGroup.setVisible(resourceBoost > 0.01f);
        if (resourceBoostGroup.isVisible()) {
            resourceBoostGroup.setValue(String.format(Locale.ENGLISH, "+%d%%",
                    MathUtils.round(resourceBoost * 100)));
        }

        // Both plates visible gives position 2, one gives 1 and none gives 0. When both show, the
        // digging plate sits right of the resource plate: offsets +10 and -34 from powerBg x,
        // right-aligned.
        pointerPosition = 0;
        if (diggingBoostGroup.isVisible() && resourceBoostGroup.isVisible()) {
            diggingBoostGroup.setX(powerBg.getX() + ScaleHelper.scale(10), Align.right);
            resourceBoostGroup.setX(powerBg.getX() - ScaleHelper.scale(34), Align.right);
            pointerPosition = 2;
        } else if (diggingBoostGroup.isVisible()) {
            diggingBoostGroup.setX(powerBg.getX() + ScaleHelper.scale(10), Align.right);
            pointerPosition = 1;
        } else if (resourceBoostGroup.isVisible()) {
            resourceBoostGroup.setX(powerBg.getX() + ScaleHelper.scale(10), Align.right);
            pointerPosition = 1;
        }

        powerLabel.setText(CurrencyHelper.getLetterFormattedAmount(NumberFactory.fromDouble(countPower())));
        // The label is reset to the base scale before shrinking, so the reductions do not compound
        // across refreshes.
        powerLabel.setFontScale(ScaleHelper.scaleFont(14f));
        powerLabel.pack();
        // Shrink the label until it fits inside the power background
        do {
            // The do-while always runs at least once, so the final scale is at most 95% of the
            // base. pack recomputes the width after each step.
            powerLabel.setFontScale(powerLabel.getFontScaleX() * 0.95f);
            powerLabel.pack();
        }
        while (powerLabel.getWidth() > powerBg.getWidth() - ScaleHelper.scale(20f));
        // The label is re-centered after packing, because its width changed.
        powerLabel.setPosition(powerBg.getX(Align.center) - ScaleHelper.scale(5), powerBg.getY(Align.center), Align.center);

        // This runs last, because it reads the pointerPosition set above.
        checkSpeedometer();
    }

    /**
     * Returns the badge number for an effect. Drill and scoop part-power effects report their
     * group tally from the latest rebuild; every other effect is counted live by identifier across
     * the mine and digger lists.
     */
    private int checkAmount(Effect effect) {
        if (effect.getClass() == DiggerEffectPartPower.class) {
            DiggerEffectPartPower partPower = (DiggerEffectPartPower) effect;
            if (partPower.getPartKind() == PartKind.Drill) {
                if (effect.getIdentifier() == 300101) {
                    return fwDrillCounter;
                }
                if (effect.getIdentifier() == 200201) {
                    return 1;
                }
                // Effects with no artifact data, or a zero crystal price, report the gold tally;
                // the rest report the crystal tally.
                if (ArtifactFactory.getInstance().getDataById(effect.getIdentifier()) == null ||
                        ArtifactFactory.getInstance().getDataById(effect.getIdentifier()).getCrystalPrice().isZero()) {
                    return goldDrillCounter;
                } else {
                    return crDrillCounter;
                }
            }
            if (partPower.getPartKind() == PartKind.Scoop) {
                if (effect.getIdentifier() == 300102) {
                    return fwScoopCounter;
                }
                if (ArtifactFactory.getInstance().getDataById(effect.getIdentifier()) == null ||
                        ArtifactFactory.getInstance().getDataById(effect.getIdentifier()).getCrystalPrice().isZero()) {
                    return goldScoopCounter;
                } else {
                    return crScoopCounter;
                }
            }
        }
        // Two mine effects that share an identifier give 2, matching the single icon that
        // uniqEffectsInTable allows.
        List<Effect> effects = new ArrayList<>();
        effects.addAll(CoreManager.getInstance().getGameManager().getState().getMine().getTemporaryEffects());
        effects.addAll(CoreManager.getInstance().getGameManager().getState().getDigger().getTemporaryEffects());

        int count = 0;
        for (Effect ef : effects) {
            if (ef.getIdentifier() == effect.getIdentifier()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Power is the mine time multiplier, reduced by one when above one, times the digger's watt
     * spending speed. A multiplier of 3 gives 2 × speed; a multiplier of 1 gives 1 × speed.
     */
    private double countPower() {
        Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();
        float miningCoef = CoreManager.getInstance().getGameManager().getState().getMine().getTimeMultiplier();
        float diggingCoef = CoreManager.getInstance().getGameManager().getState().getMine().getTimeMultiplier();
        if (miningCoef > 1f) {
            diggingCoef -= 1f;
        }
        return diggingCoef * digger.getRecalculatingWattSpendingSpeed();
    }

    /**
     * Actors are added in this order, so later ones draw on top: background and label, then dial
     * parts, then plates, then the table.
     */
    private void createViews() {
        createPowerBg();
        createSpeedometer();
        createPlates();
        createTable();
    }

    private void createPowerBg() {
        powerBg = new Image();

        // Both drawables are built once here; checkSpeedometer swaps between them.
        normalSpeedometer = new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "power_normal_bg"));
        boostedSpeedometer = new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "power_super_bg"));

        powerBg.setDrawable(normalSpeedometer);

        powerBg.setSize(
                ScaleHelper.scale(62),
                ScaleHelper.scale(28)
        );
        // Anchored by its top-right corner, just left of the group's right edge and near its top.
        powerBg.setPosition(getWidth() - ScaleHelper.scale(15), getHeight() - ScaleHelper.scale(1), Align.topRight);
        addActor(powerBg);

        Label.LabelStyle style = new Label.LabelStyle();

        style.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        style.fontColor = new Color(0xc9cccfff);

        // The label starts with null text; its real value is set on the first refresh.
        powerLabel = new Label(null, style);
        powerLabel.setFontScale(ScaleHelper.scaleFont(14f));
        powerLabel.pack();
        powerLabel.setPosition(powerBg.getX(Align.center) - ScaleHelper.scale(5), powerBg.getY(Align.center), Align.center);
        addActor(powerLabel);
    }

    private void createSpeedometer() {
        TextureAtlas defaultAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        Array<TextureAtlas.AtlasRegion> flameFrames = new Array<>();
        // Seven regions, indices 0 to 6, at 0.05 s each, loop every 0.35 s.
        for (int i = 0; i <= 6; i++) {
            flameFrames.add(defaultAtlas.findRegion("flame", i));
        }

        ImprovedAnimation<TextureRegion> anim = new ImprovedAnimation<>(0.05f, flameFrames, Animation.PlayMode.LOOP);

        flame = new AnimatedActor(anim);
        flame.setSize(ScaleHelper.scale(50), ScaleHelper.scale(48));
        addActor(flame);
        // The flame starts playing here, but checkSpeedometer hides and stops it unless the
        // position is 2.
        flame.play();

        frame = new Image(defaultAtlas.findRegion("dot"));
        frame.setColor(new Color(0xff8125ff));
        frame.setSize(ScaleHelper.scale(33), ScaleHelper.scale(33));
        addActor(frame);

        speedometer = new Image(TextureHelper
                .findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "speedometer"));
        speedometer.setSize(ScaleHelper.scale(30), ScaleHelper.scale(33));
        speedometer.setPosition(getWidth(), getHeight(), Align.topRight);
        addActor(speedometer);

        subscriptionInfo = new Image(defaultAtlas.findRegion("x2_subscription_icon"));
        subscriptionInfo.setSize(ScaleHelper.scale(16), ScaleHelper.scale(16));
        addActor(subscriptionInfo);

        // The frame and flame are placed relative to the speedometer, which must already be
        // positioned at this point.
        frame.setPosition(speedometer.getX(Align.center), speedometer.getY(Align.center) + ScaleHelper.scale(1.5f), Align.center);
        flame.setPosition(speedometer.getX(Align.center) + ScaleHelper.scale(2), speedometer.getY(Align.center) - ScaleHelper.scale(6), Align.bottom);

        pointer = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pointer"));
        pointer.setSize(ScaleHelper.scale(10), ScaleHelper.scale(12.5f));
        pointer.setColor(new Color(0x40596bff));
        addActor(pointer);

        dot = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "dot"));
        dot.setSize(ScaleHelper.scale(8), ScaleHelper.scale(8));
        dot.setColor(new Color(0x40596bff));
        dot.setPosition(speedometer.getX(Align.center), speedometer.getY(Align.center) + ScaleHelper.scale(2f), Align.center);
        addActor(dot);

        // The pointer is centered on the dot with a centered origin, so setRotation spins it
        // around the dot.
        pointer.setPosition(dot.getX(Align.center), dot.getY(Align.center), Align.center);
        pointer.setOrigin(Align.center);

        subscriptionInfo.setPosition(dot.getX(Align.center), dot.getY(Align.center), Align.center);
        // The subscription icon starts hidden; checkSubscription turns it on or off on every
        // refresh.
        subscriptionInfo.setVisible(false);
    }

    /**
     * Each plate wobbles forever through -1, +1, +1, -1 degrees over 0.4 s, ending each cycle at
     * its starting angle.
     */
    private void createPlates() {
        diggingBoostGroup = new CommonEffectInfoPlate(assetManager);
        addActor(diggingBoostGroup);
        diggingBoostGroup.setColor(new Color(0x0091fbff));
        diggingBoostGroup.setName(LocalizationManager.get("CURRENT_EFFECTS_DRILL_INFO_NAME"));
        diggingBoostGroup.setOrigin(Align.center);
        diggingBoostGroup.clearActions();
        diggingBoostGroup.addAction(Actions.forever(Actions.sequence(
                Actions.rotateBy(-1, 0.1f, Interpolation.bounceIn),
                Actions.rotateBy(1, 0.1f, Interpolation.bounceIn),
                Actions.rotateBy(1, 0.1f, Interpolation.bounceIn),
                Actions.rotateBy(-1, 0.1f, Interpolation.bounceIn),
                Actions.delay(0)
        )));

        resourceBoostGroup = new CommonEffectInfoPlate(assetManager);
        addActor(resourceBoostGroup);
        resourceBoostGroup.setColor(new Color(0xfe672eff));
        resourceBoostGroup.setName(LocalizationManager.get("CURRENT_EFFECTS_SCOOP_INFO_NAME"));
        resourceBoostGroup.setOrigin(Align.center);
        resourceBoostGroup.clearActions();
        resourceBoostGroup.addAction(Actions.forever(Actions.sequence(
                Actions.rotateBy(-1, 0.1f, Interpolation.bounceIn),
                Actions.rotateBy(1, 0.1f, Interpolation.bounceIn),
                Actions.rotateBy(1, 0.1f, Interpolation.bounceIn),
                Actions.rotateBy(-1, 0.1f, Interpolation.bounceIn),
                Actions.delay(0)
        )));
    }

    /**
     * The table has zero width and is right-aligned below the group, so icons extend leftward from
     * the group's right edge.
     */
    private void createTable() {
        table = new Table();
        table.setSize(0, ScaleHelper.scale(30));
        table.setPosition(getWidth(), -ScaleHelper.scale(35), Align.bottomRight);
        table.right();
        addActor(table);
    }

    /**
     * Sets a base pointer angle for each position: 112.5 for none, 22.5 for one and -112.5 for
     * both boosts. The shudder speeds up as the position rises.
     */
    private void checkSpeedometer() {
        checkSubscription();
        switch (pointerPosition) {
            case 0:
                pointer.setRotation(112.5f);
                powerBg.setDrawable(normalSpeedometer);
                powerLabel.getStyle().fontColor = new Color(0xc9cccfff);
                flame.setVisible(false);
                flame.stop();
                shudderPointer(0.5f);
                break;
            case 1:
                pointer.setRotation(22.5f);
                powerBg.setDrawable(normalSpeedometer);
                powerLabel.getStyle().fontColor = new Color(0xc9cccfff);
                flame.setVisible(false);
                flame.stop();
                shudderPointer(0.35f);
                break;
            case 2:
                // Only position 2 uses the boosted background, a white label and the visible,
                // playing flame.
                pointer.setRotation(-112.5f);
                powerBg.setDrawable(boostedSpeedometer);
                powerLabel.getStyle().fontColor = Color.WHITE;
                flame.setVisible(true);
                flame.play();
                shudderPointer(0.15f);
                break;
        }

        previousPosition = pointerPosition;
    }

    /**
     * Runs every refresh and reapplies size, color and position in both branches, so switching
     * subscription state either way restores the matching layout.
     */
    private void checkSubscription() {
        if (CoreManager.getInstance().getShopManager().getState().getSubscription().isAnySubscriptionActive()) {
            // Subscription: show frame and enlarged pointer and dot in subscription color

            frame.setVisible(true);

            dot.setSize(ScaleHelper.scale(16), ScaleHelper.scale(16));
            dot.setColor(new Color(0x5c0707ff));
            dot.setPosition(speedometer.getX(Align.center), speedometer.getY(Align.center) + ScaleHelper.scale(2f), Align.center);

            pointer.setSize(ScaleHelper.scale(20), ScaleHelper.scale(25f));
            pointer.setColor(new Color(0x5c0707ff));
            pointer.setPosition(dot.getX(Align.center), dot.getY(Align.center), Align.center);
            // The origin is reset after resizing because a centered origin depends on the current
            // size.
            pointer.setOrigin(Align.center);

            subscriptionInfo.setPosition(dot.getX(Align.center), dot.getY(Align.center), Align.center);
            subscriptionInfo.setVisible(true);
            // Brought to the front so it draws over the enlarged pointer and dot.
            subscriptionInfo.toFront();
        } else {
            frame.setVisible(false);

            dot.setSize(ScaleHelper.scale(8), ScaleHelper.scale(8));
            dot.setColor(new Color(0x40596bff));
            dot.setPosition(speedometer.getX(Align.center), speedometer.getY(Align.center) + ScaleHelper.scale(2f), Align.center);

            pointer.setSize(ScaleHelper.scale(10), ScaleHelper.scale(12.5f));
            pointer.setColor(new Color(0x40596bff));
            pointer.setPosition(dot.getX(Align.center), dot.getY(Align.center), Align.center);
            pointer.setOrigin(Align.center);

            subscriptionInfo.setPosition(dot.getX(Align.center), dot.getY(Align.center), Align.center);
            subscriptionInfo.setVisible(false);
        }
    }

    /**
     * Clears earlier actions so only one shudder runs at a time. The four steps sum to zero, so
     * the pointer swings ±45° around the angle set just before. The value is each step's duration,
     * so 0.15 gives a 0.6 s cycle; since this runs every refresh, a cycle longer than one second
     * is restarted before it completes.
     */
    private void shudderPointer(float value) {
        pointer.clearActions();
        pointer.addAction(Actions.forever(Actions.sequence(
                Actions.rotateBy(-45f, value, Interpolation.bounceIn),
                Actions.rotateBy(45f, value, Interpolation.bounceIn),
                Actions.rotateBy(45f, value, Interpolation.bounceIn),
                Actions.rotateBy(-45f, value, Interpolation.bounceIn)
        )));
    }
}
