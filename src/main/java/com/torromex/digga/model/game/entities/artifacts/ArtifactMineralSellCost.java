/*
 * Artifact bound to one mineral, whose id it parses from the caption suffix. It becomes available
 * once the required artifacts are bought and the license for that mineral is owned; required
 * achievements are not checked. It supplies a mineral icon indexed by that id.
 */
package com.torromex.digga.model.game.entities.artifacts;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.IGameState;

/**
 * Class of artifact. Can influence only on selling cost of exact mineral
 */
public class ArtifactMineralSellCost extends Artifact {
    ArtifactMineralSellCost() {
    }

    ArtifactMineralSellCost(ArtifactData artifactData) {
        super(artifactData);
    }

    ArtifactMineralSellCost(Artifact other) {
        super(other);
    }

    ArtifactMineralSellCost(Artifact other, ArtifactData artifactData) {
        super(other, artifactData);
    }

    @Override
    protected void postInit() {
        super.postInit();

        // For example, "ARTIFACT_SELL_POWER_FOR_MINERAL_7" yields 7; a non-numeric suffix makes
        // Integer.valueOf throw NumberFormatException.
        String replace = getArtifactData().getCaption().replace("ARTIFACT_SELL_POWER_FOR_MINERAL_", "");
        this.mineralId = Integer.valueOf(replace);
    }

    @Override
    public boolean isAvailable() {
        IGameState state = CoreManager.getInstance().getGameManager().getState();

        if (getArtifactData().getRequiredArtifacts() != null) {
            for (Integer id : getArtifactData().getRequiredArtifacts()) {
                if (!state.isArtifactBought(id)) {
                    return false;
                }
            }
        }

        return CoreManager.getInstance().getGameManager().getState().isLicenseBought(mineralId);
    }

    @Override
    public TextureRegion getIconTextureRegion(TextureAtlas atlas) {
        return atlas.findRegion("circle_mineral", mineralId);
    }

    public int getMineralId() {
        return mineralId;
    }

    /**
     * Has no initializer because postInit assigns it during superclass construction.
     */
    private int mineralId;
}
