/*
 * Creates effects by identifier from data registered once through init. init builds a map from
 * each data's identifier to the data. Each generateEffect call looks the data up, runs the shared
 * Builder, optionally with a prototype whose remaining time is kept, and then clears the Builder.
 * An unknown identifier gives null data, so build returns null.
 */
package com.torromex.digga.model.game.entities.effects;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Map;

/**
 * This class is used to get an effect by its identifier
 */
public class EffectFactory {
    /**
     * Stays null until init is called; a later init replaces the whole instance and its data.
     */
    private static EffectFactory INSTANCE;

    public static EffectFactory getInstance() {
        return INSTANCE;
    }

    public static void init(Iterable<EffectData> effectDatas) {
        INSTANCE = new EffectFactory(effectDatas);
    }

    private Map<Integer, EffectData> identifierToEffectData;

    /**
     * One builder is reused by every call, so clean runs after each build to keep no data or
     * prototype for the next call.
     */
    private Effect.Builder builder = new Effect.Builder();

    private EffectFactory(Iterable<EffectData> effectDatas) {
        identifierToEffectData = Stream.of(effectDatas)
                .collect(Collectors.toMap(
                        EffectData::getIdentifier,
                        effectData -> effectData
                ));
    }

    public EffectData getDataById(int identifier) {
        return identifierToEffectData.get(identifier);
    }

    public Effect generateEffect(int identifier) {
        Effect effect = builder
                .setEffectData(getDataById(identifier))
                .setPrototype(null)
                .build();

        builder.clean();
        return effect;
    }

    public Effect generateEffect(Effect prototype) {
        // The prototype's own identifier picks the data, so this rebuilds the same kind of effect
        // with the prototype's remaining time.
        return generateEffect(prototype.getIdentifier(), prototype);
    }

    public Effect generateEffect(int identifier, Effect prototype) {
        Effect effect = builder
                .setEffectData(getDataById(identifier))
                .setPrototype(prototype)
                .build();

        builder.clean();
        return effect;
    }
}
