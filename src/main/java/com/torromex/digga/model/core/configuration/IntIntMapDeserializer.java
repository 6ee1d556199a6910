/*
 * Jackson deserializer that turns a JSON object whose keys are decimal integer strings into a
 * libGDX IntIntMap of primitive int pairs. The whole object is first read into a tree through the
 * parser's codec, and then each field is copied into a new map in the tree's iteration order.
 */
package com.torromex.digga.model.core.configuration;

import com.badlogic.gdx.utils.IntIntMap;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class IntIntMapDeserializer extends StdDeserializer<IntIntMap> {

    public IntIntMapDeserializer() {
        this(null);
    }

    public IntIntMapDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public IntIntMap deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        IntIntMap map = new IntIntMap();

        Iterator<Map.Entry<String, JsonNode>> iterator = node.fields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> entry = iterator.next();

            // Integer.valueOf throws NumberFormatException on a key that is not a number. A value
            // that is not numeric gives 0 through intValue, so {"12": 5} yields the entry 12 -> 5.
            map.put(Integer.valueOf(entry.getKey()), entry.getValue().intValue());
        }

        return map;
    }
}
