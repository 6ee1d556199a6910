/*
 * Reads only the id from a serialized part and asks the factory to build a fresh part from the
 * stored definition. Other serialized fields are ignored.
 */
package com.torromex.digga.model.game.entities.parts;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class PartDeserializer extends JsonDeserializer<Part> {

    @Override
    public Part deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        Root result;

        result = jp.readValueAs(Root.class);

        if (result == null) return null;

        // Requires PartFactory.init to have run. It returns null when the id has no definition or
        // the caption has no known prefix.
        return PartFactory.getInstance().generateById(result.id);
    }

    private static class Root {
        public int id;
    }
}
