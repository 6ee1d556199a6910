/*
 * Builds a panel of permanent part upgrades from a list of digger effects. Effects are grouped by
 * part: the artifact from the last effect for each part is kept, and the number of effects for
 * that part becomes its level. The panel is then sized from the number of distinct parts, given a
 * localized header, and filled with one row per part. Each row shows the upgrade icon, the
 * localized name with its level in brackets, and the artifact's total power. Rows use the private
 * nested EffectInfoView, not the package-level class, and the last row hides its divider.
 */
package com.torromex.digga.view.effectsInfo;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.game.entities.artifacts.Artifact;
import com.torromex.digga.model.game.entities.artifacts.ArtifactFactory;
import com.torromex.digga.model.game.entities.artifacts.ArtifactSimplePartPower;
import com.torromex.digga.model.game.entities.effects.DiggerEffect;
import com.torromex.digga.model.game.entities.effects.DiggerEffectPartPower;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PermanentEffectsInfoController extends EffectsInfoController {
    private Map<PartKind, Artifact> permanentEffects = new HashMap<>();
    private Map<PartKind, Integer> permanentEffectsLevels = new HashMap<>();


    public PermanentEffectsInfoController(AssetManager assetManager, List<DiggerEffect> effects) {
        super();

        // For an empty list the constructor stops here, so the panel gets no size, header, table
        // or rows.
        if(effects.size() == 0) {
            return;
        }

        // Keep the latest artifact per part and count how many times each part was upgraded
        for (DiggerEffect obj :
                effects) {
            DiggerEffect diggerEffect = obj;
            // Every effect must be a DiggerEffectPartPower, otherwise this cast throws.
            PartKind part = ((DiggerEffectPartPower)diggerEffect).getPartKind();
            Artifact artifact = ArtifactFactory.getInstance().generateArtifact(diggerEffect.getIdentifier());
            // For example, effects for drill, drill, hull leave drill with the second drill
            // artifact at level 2 and hull at level 1. The unboxing of the level below is done
            // only after containsKey has confirmed the part is present.
            if(permanentEffects.containsKey(part)) {
                permanentEffects.remove(part);
                permanentEffects.put(part, artifact);

                int level = permanentEffectsLevels.get(part);
                permanentEffectsLevels.remove(part);
                permanentEffectsLevels.put(part, level + 1);
            } else {
                permanentEffects.put(part, artifact);
                permanentEffectsLevels.put(part, 1);
            }
        }

        // The height is 56 scaled units for the header area plus 42 per row: three parts give 56 +
        // 126 = 182 before scaling. The size must be set before createViews because createViews
        // lays out from it.
        this.setSize(ScaleHelper.scale(280), ScaleHelper.scale(56) + permanentEffects.size() * ScaleHelper.scale(42));
        createViews(LocalizationManager.get("PERMANENT_EFFECTS"));

        // HashMap iteration order is unspecified, so the parts can appear in any order. The
        // counter, not the part, decides which row is last, which is why it is incremented before
        // the comparison.
        int i = 0;
        for (PartKind part :
                permanentEffects.keySet()) {
            EffectInfoView effectInfoView = new EffectInfoView(assetManager);

            effectInfoView.setIcon(String.format("permanent_upgrade_%s", part.getName()));
            i++;
            effectInfoView.setTitle(String.format("%s [%s]", LocalizationManager.get(String.format("ARTIFACT_PERMANENT_%s", part.getName().toUpperCase(Locale.ENGLISH))), permanentEffectsLevels.get(part)));
            // The artifact is cast to ArtifactSimplePartPower, so the factory must return that
            // type for these identifiers.
            effectInfoView.setValue(((ArtifactSimplePartPower)permanentEffects.get(part)).getTotalPower());
            if(i == permanentEffects.size()) {
                effectInfoView.divider.setVisible(false);
            }
            addElementToTable(effectInfoView);
        }
    }

    private class EffectInfoView extends Group {

        private AssetManager assetManager;

        private Image divider;

        private Image icon;
        private Label power;
        private Label title;
        private Image powerBg;

        public EffectInfoView(AssetManager assetManager) {
            this.assetManager = assetManager;

            ScaleHelper.setSize(this, 280, 42);

            icon = new Image();
            ScaleHelper.setSize(icon, 30, 30);
            icon.setPosition(ScaleHelper.scale(8), getHeight() / 2, Align.left);
            addActor(icon);

            Label.LabelStyle labelStyle = new Label.LabelStyle();
            labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);

            title = new Label(null, labelStyle);
            title.setFontScale(ScaleHelper.scaleFont(12));
            title.pack();
            title.setEllipsis(true);
            title.setX(ScaleHelper.scale(46), Align.left);
            addActor(title);

            Label.LabelStyle labelStyle2 = new Label.LabelStyle();
            labelStyle2.font = FontUtils.getInstance().get(FontUtils.Font.Digits);

            powerBg = new Image(TextureHelper.fromColor(new Color(0xF26F59FF)));
            ScaleHelper.setSize(powerBg, 56, 16);
            addActor(powerBg);
            // The plate's right edge sits 48 scaled units in from the row's right edge, and
            // setValue later centres the power label on it.
            powerBg.setPosition(getWidth() - ScaleHelper.scale(48), getHeight() / 2, Align.right);

            power = new Label(null, labelStyle2);
            power.setFontScale(ScaleHelper.scaleFont(10));
            power.pack();
            power.setX(ScaleHelper.scale(140));
            power.setAlignment(Align.center);
            addActor(power);

            divider = new Image(TextureHelper.fromColor(new Color(0x262422FF)));
            // The divider is a line one scaled unit high along the row's bottom edge, because it
            // keeps the default position of zero.
            divider.setSize(getWidth(), ScaleHelper.scale(1));
            addActor(divider);
        }

        public void setIcon(String path) {
            icon.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, path)));
        }

        public void setTitle(String title) {
            this.title.setText(title);
            this.title.pack();
            this.title.setPosition(ScaleHelper.scale(46), getHeight() / 2, Align.left);
        }

        public void setValue(String value) {
            // The value is printed as "+value%". pack resizes the label to the new text before the
            // label is centred on the plate.
            power.setText(String.format(Locale.ENGLISH, "+%s%%", value));
            power.pack();
            power.setPosition(powerBg.getX(Align.center), powerBg.getY(Align.center), Align.center);
        }
    }
}
