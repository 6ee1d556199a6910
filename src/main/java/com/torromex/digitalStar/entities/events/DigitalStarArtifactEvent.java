/*
 * Event of type ArtifactEvent carrying an artifact class and a part kind, the same pair an
 * ArtifactOffer exposes; both values are stored as given.
 */
package com.torromex.digitalStar.entities.events;

import com.torromex.digga.model.game.entities.artifacts.Artifact;
import com.torromex.digga.model.game.entities.parts.PartKind;

public final class DigitalStarArtifactEvent extends DigitalStarEvent {
    private final Class<? extends Artifact> artifactClass;
    private final PartKind partKind;

    public DigitalStarArtifactEvent(final Class<? extends Artifact> artifactClass, final PartKind partKind) {
        super(EventType.ArtifactEvent);

        this.artifactClass = artifactClass;
        this.partKind = partKind;
    }

    public Class<? extends Artifact> getArtifactClass() {
        return artifactClass;
    }

    public PartKind getPartKind() {
        return partKind;
    }
}
