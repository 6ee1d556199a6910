/*
 * Turns JSON holding only an identifier and a remaining time into a full Effect. It looks the
 * identifier up in EffectFactory, then sets the time unless the effect is permanent.
 */
package com.torromex.digga.model.game.entities.effects;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class EffectDeserializer extends JsonDeserializer<Effect> {

    /**
     * These field names match the identifier and timeToRevoke properties that Effect writes.
     */
    private static class Root {
        public int identifier;
        public float timeToRevoke;
    }

    @Override
    public Effect deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        Root root = jsonParser.readValueAs(Root.class);
        if (root == null) {
            return null;
        }

        // EffectFactory.init must have run first, because getInstance returns null until then. An
        // unknown identifier yields null.
        Effect effect = EffectFactory.getInstance().generateEffect(root.identifier);
        if (effect == null) {
            return null;
        }

        // Permanent effects keep the time from their data, so a saved time cannot make them
        // expire.
        if (!effect.getEffectData().isPermanent()) {
            effect.timeToRevoke = root.timeToRevoke;
        }

        return effect;
    }
}
