/*
 * Turns a saved artifact's JSON, holding just its identifier and revoke date, back into a full
 * artifact. It has ArtifactFactory build a fresh instance from current static data and then
 * restores the revoke date. An unknown identifier gives null, and ArtifactFactory.init must have
 * run first.
 */
package com.torromex.digga.model.game.entities.artifacts;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class ArtifactDeserializer extends JsonDeserializer<Artifact> {

    @Override
    public Artifact deserialize(JsonParser p, DeserializationContext context) throws IOException, JsonProcessingException {
        Root root = p.readValueAs(Root.class);
        if (root == null)
            return null;

        Artifact artifact = ArtifactFactory.getInstance().generateArtifact(root.identifier);
        if (artifact == null)
            return null;
        artifact.setRevokeDate(root.revokeDate);

        return artifact;
    }

    private static class Root {
        /**
         * These public field names match the JSON property names Artifact writes for its
         * identifier and revoke date.
         */
        public int identifier;
        public long revokeDate;
    }
}
