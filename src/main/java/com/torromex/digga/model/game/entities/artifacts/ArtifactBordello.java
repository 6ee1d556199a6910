/*
 * Artifact kind with no behaviour of its own; its description is the localized caption key
 * followed by "_DESC".
 */
package com.torromex.digga.model.game.entities.artifacts;

final class ArtifactBordello extends Artifact {

    ArtifactBordello() {
    }

    ArtifactBordello(ArtifactData artifactData) {
        super(artifactData);
    }

    ArtifactBordello(Artifact other) {
        super(other);
    }

    ArtifactBordello(Artifact other, ArtifactData artifactData) {
        super(other, artifactData);
    }
}
