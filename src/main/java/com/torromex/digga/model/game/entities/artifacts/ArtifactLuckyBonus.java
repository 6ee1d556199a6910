/*
 * Artifact kind with no behaviour of its own; its description is the localized caption key
 * followed by "_DESC".
 */
package com.torromex.digga.model.game.entities.artifacts;

final class ArtifactLuckyBonus extends Artifact {
    ArtifactLuckyBonus() {
    }

    ArtifactLuckyBonus(ArtifactData artifactData) {
        super(artifactData);
    }

    ArtifactLuckyBonus(Artifact other) {
        super(other);
    }

    public ArtifactLuckyBonus(Artifact other, ArtifactData artifactData) {
        super(other, artifactData);
    }
}
