/*
 * Artifact that raises the power of one part kind, parsed from the caption. It supplies per-part
 * display data: a localized name, asset paths, a color and its icon. It also reports its own power
 * percentage and the total percentage from all bought permanent part-power effects for the same
 * part kind.
 */
package com.torromex.digga.model.game.entities.artifacts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.effects.EffectData;
import com.torromex.digga.model.game.entities.effects.EffectFactory;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

/**
 * Class of artifact. Permanently increases power of exact part kind
 */
public final class ArtifactSimplePartPower extends Artifact {
    @JsonIgnore
    public PartKind getPartKind() {
        return partKind;
    }

    ArtifactSimplePartPower() {
    }

    ArtifactSimplePartPower(ArtifactData artifactData) {
        super(artifactData);
    }

    ArtifactSimplePartPower(Artifact other) {
        super(other);
    }

    ArtifactSimplePartPower(Artifact other, ArtifactData artifactData) {
        super(other, artifactData);
    }

    @Override
    protected void postInit() {
        super.postInit();

        // For example, "ARTIFACT_SIMPLE_POWER_FOR_PART_2_1" leaves "2_1", of which only "2" before
        // the first underscore is parsed. A remainder without an underscore is parsed whole.
        String replaced = getArtifactData().getCaption().replace("ARTIFACT_SIMPLE_POWER_FOR_PART_", "");
        int firstIndexOfUnderline = replaced.indexOf('_');

        int value = Integer.parseInt(firstIndexOfUnderline >= 0 ? replaced.substring(0, firstIndexOfUnderline) : replaced);
        this.partKind = PartKind.fromValue(value);
    }

    @Override
    public TextureRegion getIconTextureRegion(TextureAtlas atlas) {
        return atlas.findRegion("artifact_simple_power_for_part", partKind.getValue());
    }

    public String getName() {
        // Locale.ENGLISH keeps upper-casing independent of the device locale when building the
        // key.
        return LocalizationManager.get("ARTIFACT_PERMANENT_" + partKind.getName().toUpperCase(Locale.ENGLISH));
    }

    public String getBgPath() {
        return partKind.getName() + "_bg";
    }

    public String getIcPath() {
        return partKind.getName() + "_ic";
    }

    public String getBigRoundedIcPath() {
        return partKind.getName() + "_rounded";
    }

    public Color getColor() {
        int result = 0;

        // Values are packed RGBA8888 ints as libGDX Color expects; a part kind not listed here
        // leaves 0.
        switch (partKind) {
            case Drill:
                result = 0x437E59FF;
                break;
            case Scoop:
                result = 0x8B4D36FF;
                break;
            case Container:
                result =  0x375F20FF;
                break;
            case Battery:
                result =  0x0E74ABFF;
                break;
        }

        return new Color(result);
    }

    public String getEffectPowerLabel() {
        EffectData effectData = EffectFactory.getInstance().getDataById(getIdentifier());
        if (effectData == null)
            return "";

        // For example, power 0.15 gives "+15".
        return "+" + MathUtils.round(100 * effectData.getPower());
    }

    public String getTotalPower() {
        float power = 0.0f;
        IGameState state = CoreManager.getInstance().getGameManager().getState();
        EffectFactory effectFactory = EffectFactory.getInstance();
        for (Integer boughtArtifacts : state.getBoughtArtifacts()) {
            EffectData data = effectFactory.getDataById(boughtArtifacts);
            // Bought artifacts whose effect data has no info map are skipped.
            if (data.getInfo() == null)
                continue;
            // Counts only part-power effects with zero time to revoke whose "part_id" matches this
            // part kind. For example, 0.1 and 0.25 give "35".
            if(data.getCaption().contains("EFFECT_MINE_PART_POWER")
                    && data.getTimeToRevoke() == 0 && (int)data.getInfo().get("part_id") == this.partKind.getValue()) {
                power += data.getPower();
            }
        }
        return String.valueOf(MathUtils.round(100 * power));
    }

    /**
     * Has no initializer because postInit assigns it during superclass construction.
     */
    private PartKind partKind;
}
