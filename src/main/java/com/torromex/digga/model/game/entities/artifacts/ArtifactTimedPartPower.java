/*
 * Mines booster artifact that boosts one digger part kind, which it takes from its own caption in
 * postInit. Icon names are built from that part kind plus a suffix set by the price currency, and
 * only Scoop and Drill get a short description. partKind stays null until postInit runs, so the
 * icon and description getters need it first. Availability also requires the artifact's timer to
 * have run out.
 */
package com.torromex.digga.model.game.entities.artifacts;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;

public final class ArtifactTimedPartPower extends Artifact {

    private PartKind partKind;

    //Getters
    @JsonIgnore
    public PartKind getPartKind() {
        return partKind;
    }

    //Constructors
    ArtifactTimedPartPower() {
    }

    ArtifactTimedPartPower(ArtifactData data) {
        super(data);
    }

    ArtifactTimedPartPower(Artifact artifact) {
        super(artifact);
    }

    ArtifactTimedPartPower(Artifact artifact, ArtifactData data) {
        super(artifact, data);
    }

    //Lifecycle methods
    @Override
    protected void postInit() {
        super.postInit();

        // Strips the prefix, then keeps the text before the first underscore:
        // "ARTIFACT_TIMED_POWER_FOR_PART_2_X" gives "2_X", then "2", then PartKind.fromValue(2); a
        // non-numeric remainder makes parseInt throw NumberFormatException.
        String caption = getArtifactData().getCaption().replace("ARTIFACT_TIMED_POWER_FOR_PART_", "");
        int underscoreIndex = caption.indexOf('_');
        caption = underscoreIndex >= 0 ? caption.substring(0, underscoreIndex) : caption;
        partKind = PartKind.fromValue(Integer.parseInt(caption));
    }

    @Override
    public boolean isAvailable() {
        // Adds to the base availability that getLeftTime() has reached zero or below, so a running
        // timer blocks it.
        return super.isAvailable() && getLeftTime() <= 0L;
    }

    //Getters

    @Override
    public TextureRegion getIconTextureRegion(TextureAtlas textureAtlas) {
        // Looks up an indexed atlas region: the name carries the currency suffix and the part kind
        // value is the index.
        return textureAtlas.findRegion("artifact_timed_power_for_part" + currencyType(), partKind.getValue());
    }

    /**
     * @return icon path (relative)
     */
    public String getIconPath() {
        // Same name as the atlas region, with the index joined by an underscore, e.g.
        // "artifact_timed_power_for_part_gold_2".
        return String.format("artifact_timed_power_for_part%s_%s", currencyType(), partKind.getValue());
    }

    /**
     * The crystal check runs after the coin check, so a positive crystal price wins when both
     * prices are positive; with neither positive the suffix is empty.
     */
    private String currencyType() {
        String currencyType = "";

        if (getArtifactData().getCoinsPrice().compareTo(NumberFactory.ZERO) > 0)
            currencyType = "_gold";

        if (getArtifactData().getCrystalPrice().compareTo(NumberFactory.ZERO) > 0)
            currencyType = "_crystal";

        return currencyType;
    }

    /**
     * Part kinds other than Scoop and Drill return an empty string.
     */
    public String getShortDescription() {
        String description = "";

        if (partKind == PartKind.Scoop)
            description = LocalizationManager.get("ARTIFACT_TEMPORAL_SCOOP_DESC");
        else if (partKind == PartKind.Drill)
            description = LocalizationManager.get("ARTIFACT_TEMPORAL_DRILL_DESC");

        return description;
    }

}
