/*
 * Turns a daily-bonus content object into the right Content implementation. It reads the whole
 * JSON object into the flat Root holder and then branches on its type. Each branch passes on only
 * the fields that kind uses: duration for anti-monster, anti-ads and gold; id for effect; id and
 * duration for pet; level for recipe.
 */
package com.torromex.digga.model.shop.entities.dailyBonus;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class ContentDeserializer extends JsonDeserializer<Content> {
    @Override
    public Content deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // Fields missing from the JSON keep Java defaults, so an absent duration reaches the
        // constructors as 0.
        final Root root = p.readValueAs(Root.class);
        if (root.type == Content.Type.ANTIMONSTER)
            return new DailyBonusAntiMonster(root.duration);
        if (root.type == Content.Type.ANTIADS)
            return new DailyBonusAntiAds(root.duration);
        if (root.type == Content.Type.EFFECT)
            return new DailyBonusEffect(root.id);
        if (root.type == Content.Type.GOLD)
            return new DailyBonusGold(root.duration);
        if (root.type == Content.Type.PET)
            return new DailyBonusPet(root.id, root.duration);
        if (root.type == Content.Type.RECIPE)
            return new DailyBonusRecipe(root.level);
        // teleport bonus has no content implementation
        if (root.type == Content.Type.TELEPORT)
            return null;
        // Reached when type is absent or null, so the caller gets null content.
        return null;
    }

    /**
     * Union of every field any content kind may carry; only type decides which of them matter.
     */
    private static final class Root {
        public Content.Type type;
        public int id;
        public long duration;
        public int level;
    }
}
