/*
 * Immutable event tagged ArtifactEvent that records which artifact class and which part kind were
 * involved. Both values are stored exactly as passed, with no null checks.
 */
package com.torromex.digitalStar.entities.events;

import com.torromex.digga.model.game.entities.artifacts.Artifact;
import com.torromex.digga.model.game.entities.parts.PartKind;

public final class ArtifactEvent extends DigitalStarEvent {

    private final Class<? extends Artifact> artifactClass;
    public Class<? extends Artifact> getArtifactClass() {
        return artifactClass;
    }

    private final PartKind partKind;
    public PartKind getPartKind() {
        return partKind;
    }

    public ArtifactEvent(Class<? extends Artifact> artifactClass, PartKind partKind) {
        super(DigitalStarEvent.EventType.ArtifactEvent);
        this.artifactClass = artifactClass;
        this.partKind = partKind;
    }
}
