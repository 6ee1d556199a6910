/*
 * Builds a scaled panel of rows, one per timed effect plus extra rows for an active elephant or
 * cheetah pet and for an active subscription, each row showing an icon, a title, a bonus badge and
 * a countdown. The constructor decides every row's icon, title and value once, sums drill and
 * scoop percentages along the way for the cheetah rows, and sizes the panel from the row count.
 * Afterwards act refreshes countdowns on a one-second tick and calls the supplied callback when a
 * tracked effect has no time left.
 */
package com.torromex.digga.view.effectsInfo;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.artifacts.Artifact;
import com.torromex.digga.model.game.entities.effects.DiggerEffectPartPower;
import com.torromex.digga.model.game.entities.effects.DiggerEffectPartPowerFancy;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.InteractiveDiggerEffectPartPower;
import com.torromex.digga.model.game.entities.effects.MineEffectExtraMinerals;
import com.torromex.digga.model.game.entities.effects.MineEffectTimeMultiplier;
import com.torromex.digga.model.game.entities.effects.MineEffectVisualMineralsMultiplier;
import com.torromex.digga.model.game.entities.effects.RocketEffect;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.entities.kinds.CheetahPet;
import com.torromex.digga.model.pets.entities.kinds.ElephantPet;
import com.torromex.digga.model.pets.entities.kinds.Pet;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TemporalEffectsInfoController extends EffectsInfoController {

    /**
     * Seconds between countdown refreshes in act.
     */
    private static final float TICK_PERIOD = 1.0f;

    /**
     * Rows keyed by the effect they display, so each tick can read that effect's remaining time
     * and update its own row.
     */
    private Map<Effect, EffectInfoView> effects = new HashMap<>();

    /**
     * Starts at a full period, so the first refresh happens about one second after the panel
     * starts acting.
     */
    private float timer = TICK_PERIOD;
    
    /**
     * These rows are created only when the matching pet or subscription is active and stay null
     * otherwise; updateOther checks elephantInfo for null before using it.
     */
    private EffectInfoView elephantInfo;
    private EffectInfoView cheetahMiningInfo;
    private EffectInfoView cheetahDiggingInfo;
    
    private EffectInfoView subscriptionInfo;
    
    /**
     * Run from updateEffects whenever a tracked effect's remaining time is zero or less.
     */
    private Runnable onUpdate;

    public TemporalEffectsInfoController(AssetManager assetManager, List<Effect> effects, Runnable onUpdate) {

        this.onUpdate = onUpdate;

        // With nothing to show, the constructor returns before sizing or building any view,
        // leaving an empty panel.
        if (effects.size() == 0 && getExtraBoosts() == 0)
            return;

        // Height is a 56-unit header plus 42 units per row, e.g. two effects with an active
        // subscription give 56 + 3 × 42 = 182 before scaling.
        setSize(ScaleHelper.scale(280), ScaleHelper.scale(56) + (effects.size() + getExtraBoosts()) * ScaleHelper.scale(42));

        createViews(LocalizationManager.get("TEMPORAL_EFFECTS"));

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        final IGameState gameState = CoreManager.getInstance().getGameManager().getState();

        // effectsCount numbers the rows actually built, so the loop can tell when it reaches the
        // final effect; the two boost sums collect percentage points for the cheetah rows.
        int effectsCount = 0;
        int cheetahScoopBoost = 0;
        int cheetahDrillBoost = 0;
        for (final Effect effect : effects) {
        	
        	// While the interactive booster runs, its mine and scoop effects are skipped: they get
        	// no row, are not counted and are absent from the map, so they are never ticked.
        	if (gameState.isInteractiveBoosterActive()) {
        		if (effect == gameState.getInteractiveBoosterMineEffect() || effect == gameState.getInteractiveBoosterScoopEffect()) {
                	continue;
            	}
        	}
        	
            effectsCount++;

            final EffectInfoView effectView = new EffectInfoView(assetManager);
            this.effects.put(effect, effectView);

            final String effectCaption = effect.getEffectData().getCaption();

            // Icon choice is ordered: rocket class first, then captions containing X10, X12 or
            // X14, then part-power effects, then the interactive booster, and finally an icon
            // named after the lowercased caption.
            if (effect.getClass() == RocketEffect.class) {
                effectView.setIcon("effect_mine_rocket_icon");
            } else if (effectCaption.contains("X10") || effectCaption.contains("X12") || effectCaption.contains("X14")) {
                effectView.setIcon("effect_mine_speed_x16_icon");
            } else if (effect.getClass() == DiggerEffectPartPower.class) {

                effectView.setIcon(String.format("permanent_upgrade_%s", ((DiggerEffectPartPower)effect).getPartKind().getName()));

                // An active artifact whose identifier matches the effect replaces the part-kind
                // icon, and the identifier checks below can replace it again, so the last match
                // wins.
                for (Artifact artifact : CoreManager.getInstance().getGameManager().getState().getActiveArtifacts()) {
                    if (artifact.isActive() && artifact.getIdentifier() == effect.getIdentifier()) {
                        effectView.setIcon(artifact.getIconTextureRegion(atlas));
                    }
                }

                if (effect.getIdentifier() == 300101) {
                    effectView.setIcon(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "fw_outcome_boost_drill"));
                } else if (effect.getIdentifier() == 200201) {
                    effectView.setIcon(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "effect_mine_speed_x8_icon"));
                } else if (effect.getIdentifier() == 300102) {
                    effectView.setIcon(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "fw_outcome_boost_scoop"));
                }

            } else if (effect.getClass() == InteractiveDiggerEffectPartPower.class) {
                effectView.setIcon("mine_interactive_booster_icon");
            } else {
                effectView.setIcon(String.format("%s_icon", effectCaption.toLowerCase(Locale.ENGLISH)));
            }

            // Part-power, fancy part-power and visual-minerals effects add power × 100 to the
            // scoop or drill sum, e.g. power 0.5 adds 50; extra-minerals and rocket effects set a
            // title but add nothing.
            if (effect.getClass() == DiggerEffectPartPower.class) {
                final DiggerEffectPartPower partPowerEffect = (DiggerEffectPartPower)effect;
                
                if (partPowerEffect.getPartKind() == PartKind.Drill) {
                	cheetahDrillBoost += (int)(effect.getEffectData().getPower() * 100);
                } else if (partPowerEffect.getPartKind() == PartKind.Scoop) {
                	cheetahScoopBoost += (int)(effect.getEffectData().getPower() * 100);
                }
                
                effectView.setTitle(LocalizationManager.get(String.format("ARTIFACT_PERMANENT_%s", partPowerEffect.getPartKind().getName().toUpperCase(Locale.ENGLISH))));
            } else if (effect.getClass() == DiggerEffectPartPowerFancy.class) {
            	cheetahScoopBoost += (int)(effect.getEffectData().getPower() * 100);
                effectView.setTitle(LocalizationManager.get("ARTIFACT_PERMANENT_SCOOP"));
            } else if (effect.getClass() == MineEffectVisualMineralsMultiplier.class) {
            	cheetahScoopBoost += (int)(effect.getEffectData().getPower() * 100);
                effectView.setTitle(LocalizationManager.get("ARTIFACT_PERMANENT_SCOOP"));
            } else if (effect.getClass() == MineEffectExtraMinerals.class) {
                effectView.setTitle(LocalizationManager.get("ARTIFACT_PERMANENT_SCOOP"));
            } else if (effect.getClass() == MineEffectTimeMultiplier.class) {
                // Time-multiplier powers of 64 or more are left out of the drill sum, though the
                // row still gets its title and value.
                if (effect.getEffectData().getPower() < 64) cheetahDrillBoost += (int)(effect.getEffectData().getPower() * 100);
                effectView.setTitle(LocalizationManager.get("ARTIFACT_PERMANENT_DRILL"));
            } else if (effect.getClass() == RocketEffect.class) {
                effectView.setTitle(LocalizationManager.get("ARTIFACT_PERMANENT_DRILL"));
            }

            // instanceof also matches subclasses of DiggerEffectPartPower, which show power × 100;
            // every other effect shows its gain over 1, e.g. power 1.5 gives +50%.
            if (effect instanceof DiggerEffectPartPower) {
                effectView.setValue((int)(effect.getEffectData().getPower() * 100));
            } else {
                effectView.setValue((int)((effect.getEffectData().getPower() - 1) * 100));
            }

            effectView.updateTime(effect.getTimeToRevoke());

            // The final row loses its divider only when no pet or subscription rows follow it.
            if (effectsCount == effects.size() && getExtraBoosts() == 0)
                effectView.divider.setVisible(false);

            addElementToTable(effectView);
        }

        if (CoreManager.getInstance().getPetManager().isPetActive(Pet.Kind.ELEPHANT)) {
        	final Pet elephantPet = CoreManager.getInstance().getPetManager().getState().getActivePet();
        	
        	elephantInfo = new EffectInfoView(assetManager);
            
        	elephantInfo.setIcon("pt_elephant_icon");
        	elephantInfo.setTitle(LocalizationManager.get("ARTIFACT_PERMANENT_DRILL"));
        	
        	// The boost is truncated to an int, and one is subtracted only when it exceeds 1, e.g.
        	// 3.0 shows +200% while 1.0 shows +100%.
        	int bonus = (int)((ElephantPet)(CoreManager.getInstance().getPetManager().getState().getPetById(1))).getCurrentBoost();
        	
        	elephantInfo.setValue((bonus - (bonus > 1 ? 1 : 0)) * 100);
        	elephantInfo.updateTime(elephantPet.getWorkLeft());
        	
        	// The elephant row keeps its divider only when a subscription row will follow it.
        	if (!CoreManager.getInstance().getShopManager().getState().getSubscription().isAnySubscriptionActive()) {
        		elephantInfo.divider.setVisible(false);
        	}
        	
        	addElementToTable(elephantInfo);
        	
        } else if (CoreManager.getInstance().getPetManager().isPetActive(Pet.Kind.CHEETAH)) {
        	
        	cheetahMiningInfo = new EffectInfoView(assetManager);
            
        	cheetahMiningInfo.setIcon("pt_cheetah_icon");
        	cheetahMiningInfo.setTitle(LocalizationManager.get("ARTIFACT_PERMANENT_SCOOP"));
        	// Each cheetah row is added only when its summed boost is positive; its value is set
        	// later, which still works because setValue centres the label on the already placed
        	// badge.
        	if (cheetahScoopBoost > 0) addElementToTable(cheetahMiningInfo);
        	
        	cheetahDiggingInfo = new EffectInfoView(assetManager);
            
        	cheetahDiggingInfo.setIcon("pt_cheetah_icon");
        	cheetahDiggingInfo.setTitle(LocalizationManager.get("ARTIFACT_PERMANENT_DRILL"));
        	
        	if (!CoreManager.getInstance().getShopManager().getState().getSubscription().isAnySubscriptionActive()) {
        		cheetahDiggingInfo.divider.setVisible(false);
        	}
        	if (cheetahDrillBoost > 0) addElementToTable(cheetahDiggingInfo);
        	
        	CheetahPet cheetahPet = ((CheetahPet)(CoreManager.getInstance().getPetManager().getState().getActivePet()));
        	// Each value is the summed percentage times the pet's extra factor, e.g. a drill sum
        	// of 50 with a digging boost of 1.2 gives 50 × 0.2 = +10%.
        	cheetahDiggingInfo.setValue((int)(cheetahDrillBoost * (cheetahPet.getDiggingBoost() - 1.0)));
        	cheetahMiningInfo.setValue((int)(cheetahScoopBoost * (cheetahPet.getMiningBoost() - 1.0)));
        	

        	// The scoop row is last, and drops its divider, only when there is no subscription row
        	// and the drill row was not added.
        	if (!CoreManager.getInstance().getShopManager().getState().getSubscription().isAnySubscriptionActive() && cheetahDrillBoost <= 0) {
        		cheetahMiningInfo.divider.setVisible(false);
        	}
        }
        
        // The subscription row always comes last, so its divider is hidden unconditionally.
        if (CoreManager.getInstance().getShopManager().getState().getSubscription().isAnySubscriptionActive()) {
        	
        	subscriptionInfo = new EffectInfoView(assetManager);
        	
        	// The icon name is formed from the subscription kind's byte value, and the badge shows
        	// the drill multiplier truncated to an int, e.g. 2.0 becomes "x2".
        	subscriptionInfo.setIcon(String.format("dr-%s", CoreManager.getInstance().getShopManager().getState().getSubscription().getKind().byteValue));
        	subscriptionInfo.setTitle(LocalizationManager.get("ARTIFACT_PERMANENT_DRILL"));
        	subscriptionInfo.setValue(String.format(Locale.ENGLISH, "x%s", (int)CoreManager.getInstance().getShopManager().getState().getSubscription().getDrillPowerMultiplier()));

        	subscriptionInfo.divider.setVisible(false);
        	addElementToTable(subscriptionInfo);
        }

    }

    /**
     * Counts the timer down by the frame delta and refreshes once it drops below zero; resetting
     * to a full period discards any overshoot, so ticks may drift slightly later than once per
     * second.
     */
    @Override
    public void act (float delta) {
        super.act(delta);
        timer -= delta;

        if (timer < 0) {
            updateEffects();
            updateOther();
            timer = TICK_PERIOD;
        }
    }
    
    /**
     * Counts the rows added after the effects, used only for sizing and for divider decisions. For
     * a cheetah it uses the pet's digging and mining counts rather than the boost sums that decide
     * whether those rows are actually added.
     */
    private float getExtraBoosts() {
    	float boostsCount = CoreManager.getInstance().getShopManager().getState().getSubscription().isAnySubscriptionActive() ? 1.0f : 0.0f;
    	if (CoreManager.getInstance().getPetManager().isPetActive(Pet.Kind.ELEPHANT)) boostsCount += 1;
    	if (CoreManager.getInstance().getPetManager().isPetActive(Pet.Kind.CHEETAH)) {
    		CheetahPet cheetahPet = (CheetahPet)CoreManager.getInstance().getPetManager().getState().getActivePet();
    		if (cheetahPet.getDiggingCount() > 0) boostsCount += 1;
    		if (cheetahPet.getMiningCount() > 0) boostsCount += 1;
    	}
    	return boostsCount;
    }

    /**
     * The callback runs once for every expired effect on each tick, so it can run several times in
     * one tick and again on later ticks until the map is replaced.
     */
    private void updateEffects() {

        for (Effect effect : effects.keySet()) {

            if (effect.getTimeToRevoke() > 0) {
                effects.get(effect).updateTime(effect.getTimeToRevoke());
            } else {
                onUpdate.run();
            }

        }

    }
    
    /**
     * Only the elephant row has a live countdown; cheetah and subscription rows show no time and
     * are never refreshed.
     */
    private void updateOther() {
    	if (elephantInfo != null) {
    		elephantInfo.updateTime(CoreManager.getInstance().getPetManager().getState().getActivePet().getWorkLeft());
    	}
    }

    /**
     * One 280 × 42 row: icon at the left edge, title starting at 46, a 56 × 16 badge whose right
     * edge sits 100 units from the right, the countdown right-aligned 16 units from the edge, and
     * a one-unit divider along the bottom.
     */
    private class EffectInfoView extends Group {

        private AssetManager assetManager;

        private Image icon;
        private Label title;

        private Image powerBg;
        private Label power;

        private Label time;

        private Image divider;

        public EffectInfoView(AssetManager assetManager) {
            this.assetManager = assetManager;

            ScaleHelper.setSize(this, 280, 42);

            icon = new Image();
            ScaleHelper.setSize(icon, 30, 30);
            icon.setPosition(ScaleHelper.scale(8), getHeight() / 2, Align.left);
            addActor(icon);

            Label.LabelStyle defaultLabelStyle = new Label.LabelStyle();
            defaultLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);

            // Ellipsis cuts long titles to the label's width instead of letting them overflow into
            // the badge area.
            title = new Label(null, defaultLabelStyle);
            title.setFontScale(ScaleHelper.scaleFont(12));
            title.pack();
            title.setEllipsis(true);
            title.setX(ScaleHelper.scale(46), Align.left);
            addActor(title);

            Label.LabelStyle digitsLabelStyle = new Label.LabelStyle();
            digitsLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);

            powerBg = new Image(TextureHelper.fromColor(new Color(0xf26f59ff)));
            ScaleHelper.setSize(powerBg, 56, 16);
            addActor(powerBg);
            // Positioned after being added; with the right edge at 180 of 280 the badge spans 124
            // to 180 before scaling.
            powerBg.setPosition(getWidth() - ScaleHelper.scale(100), getHeight() / 2, Align.right);

            power = new Label(null, digitsLabelStyle);
            power.setFontScale(ScaleHelper.scaleFont(10));
            power.pack();
            power.setX(ScaleHelper.scale(140));
            power.setAlignment(Align.center);
            addActor(power);

            Label.LabelStyle timeLabelStyle = new Label.LabelStyle();
            timeLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
            timeLabelStyle.fontColor = new Color(0xffc300ff);

            time = new Label(null, timeLabelStyle);
            time.setFontScale(ScaleHelper.scaleFont(12));
            time.pack();
            // The label spans almost the full row and right-aligns its text, so times of different
            // widths end at the same point.
            time.setSize(getWidth() - ScaleHelper.scale(36), getHeight());
            time.setPosition(getWidth() - ScaleHelper.scale(16), getHeight() / 2, Align.right);
            time.setAlignment(Align.right);
            addActor(time);

            divider = new Image(TextureHelper.fromColor(new Color(0x262422ff)));
            divider.setSize(getWidth(), ScaleHelper.scale(1));
            addActor(divider);

        }

        /**
         * Rounds to whole seconds and splits into hours, minutes and seconds, e.g. 3725.4 becomes
         * 01:02:05; hours above 99 simply print more digits.
         */
        public void updateTime(double seconds) {
        	long t = Math.round(seconds);
        	this.time.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d", t / 3600, (t % 3600) / 60, t % 60));
        }

        public void setIcon(String textureName) {
            // Looks the name up only in the default sprite pack; icons from other packs go through
            // the TextureRegion overload.
            this.icon.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, textureName)));
        }

        public void setIcon(TextureRegion iconTextureRegion) {
            this.icon.setDrawable(new TextureRegionDrawable(iconTextureRegion));
        }

        public void setTitle(String title) {
            this.title.setText(title);
            // Re-packed and repositioned after each text change so the title stays vertically
            // centred at its new size.
            this.title.pack();
            this.title.setPosition(ScaleHelper.scale(46), getHeight() / 2, Align.left);
        }

        public void setValue(int value) {
            // Formats a percentage with a leading plus, e.g. 50 becomes "+50%", then recentres the
            // label on the badge.
            this.power.setText(String.format(Locale.ENGLISH, "+%d%%", value));
            this.power.pack();
            this.power.setPosition(powerBg.getX(Align.center), powerBg.getY(Align.center), Align.center);
        }

        /**
         * Shows preformatted text such as "x2" with the same centring on the badge.
         */
        public void setValue(String value) {
            this.power.setText(value);
            this.power.pack();
            this.power.setPosition(powerBg.getX(Align.center), powerBg.getY(Align.center), Align.center);
        }

    }

}
