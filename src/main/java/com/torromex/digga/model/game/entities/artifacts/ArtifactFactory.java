/*
 * Process-wide registry of artifact definitions keyed by id, replaced as a whole by init. It
 * builds artifacts through one shared Builder, which is cleaned after every build. Because that
 * builder is shared, calls to generate must not overlap across threads.
 */
package com.torromex.digga.model.game.entities.artifacts;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Map;

public class ArtifactFactory {

    public static ArtifactFactory getInstance() {
        // Null until init has been called.
        return INSTANCE;
    }

    public static void init(Iterable<ArtifactData> artifactData) {
        INSTANCE = new ArtifactFactory(artifactData);
    }

    private ArtifactFactory(Iterable<ArtifactData> artifactsData) {
        identifierToArtifactData = Stream.of(artifactsData).collect(Collectors.toMap(ArtifactData::getIdentifier, artifactData -> artifactData));
    }

    public ArtifactData getDataById(int identifier) {
        return identifierToArtifactData.get(identifier);
    }

    public Artifact generateArtifact(int identifier) {
        // An unknown identifier passes null data, so build returns null.
        Artifact result = builder.setData(getDataById(identifier)).build();
        builder.clean();
        return result;
    }

    public Artifact generateArtifactFromAnother(Artifact another) {
        // Re-reads data by the other artifact's identifier and keeps its revoke date.
        Artifact result = builder.setData(getDataById(another.getIdentifier())).setPrototype(another).build();
        builder.clean();
        return result;
    }

    public Iterable<Integer> getAllArtifactsIdentifiers() {
        // Returns the map's live key set.
        return identifierToArtifactData.keySet();
    }

    private Artifact.Builder builder = new Artifact.Builder();
    private Map<Integer, ArtifactData> identifierToArtifactData;

    private static ArtifactFactory INSTANCE;
}
