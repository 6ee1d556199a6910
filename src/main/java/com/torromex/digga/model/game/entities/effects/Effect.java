/*
 * Defines the base for timed effects that act on a recipient. Each effect carries its EffectData,
 * an identifier and a remaining time. tick lowers the remaining time, and onRemove runs the
 * actions queued through callOnRemove. The nested Builder chooses the concrete subclass from the
 * caption prefix and can carry the remaining time over from a prototype. EffectFactory drives the
 * Builder, and Jackson deserialization goes through EffectDeserializer.
 */
package com.torromex.digga.model.game.entities.effects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Stack;

/**
 * Class that describe the effect of some instrument.
 * For example, Digger's drill power can be supplemented with another effect
 *
 * @param <TRecipient> The expected class of the object to which the effect applies
 */

@JsonDeserialize(using = EffectDeserializer.class)
public abstract class Effect<TRecipient> {
    /**
     * The builder keeps state between the setters and build, so setting data, building and
     * cleaning must happen in that order for each effect.
     */
    static class Builder {
        private EffectData effectData;
        private Effect prototype;

        EffectData getEffectData() {
            return effectData;
        }

        Builder setEffectData(EffectData effectData) {
            this.effectData = effectData;
            return this;
        }

        Effect getPrototype() {
            return prototype;
        }

        Builder setPrototype(Effect prototype) {
            this.prototype = prototype;
            return this;
        }

        /**
         * Missing data, a missing caption or an unknown caption prefix all give null, so callers
         * must check the result.
         */
        Effect build() {
            if (effectData == null) {
                return null;
            }

            String caption = effectData.getCaption();
            if (caption == null) {
                return null;
            }

            // Only the start of the caption is matched, so suffixed captions such as
            // "EFFECT_MINE_SPEED_X" still map here.
            if (caption.startsWith("EFFECT_MINE_SPEED")) {
                return prototype != null
                        ? new MineEffectTimeMultiplier(prototype, effectData)
                        : new MineEffectTimeMultiplier(effectData);
            } else if (caption.startsWith("EFFECT_MINE_PART_POWER")) {
                // Within the part-power family, the "_FANCY" suffix selects the display-capable
                // variant.
                if (caption.endsWith("_FANCY")) {
                    return prototype != null
                            ? new DiggerEffectPartPowerFancy(prototype, effectData)
                            : new DiggerEffectPartPowerFancy(effectData);
                } else {
                    return prototype != null
                            ? new DiggerEffectPartPower(prototype, effectData)
                            : new DiggerEffectPartPower(effectData);
                }
            } else if (caption.startsWith("EFFECT_MINERAL_SELL_POWER")) {
                return prototype != null
                        ? new StateEffectSellCost(prototype, effectData)
                        : new StateEffectSellCost(effectData);
            } else if (caption.startsWith("EFFECT_MINE_BOOSTER_MINERALS_MULTIPLIER")) {
                return prototype != null
                        ? new MineEffectVisualMineralsMultiplier(prototype, effectData)
                        : new MineEffectVisualMineralsMultiplier(effectData);
            } else if (caption.startsWith("EFFECT_MINE_BOOSTER_EXTRA_MINERALS")) {
                return prototype != null
                        ? new MineEffectExtraMinerals(prototype, effectData)
                        : new MineEffectExtraMinerals(effectData);
            } else if (caption.startsWith("EFFECT_MINE_ROCKET")) {
                return prototype != null
                        ? new RocketEffect(prototype, effectData)
                        : new RocketEffect(effectData);
            }

            return null;
        }

        /**
         * Clearing drops the references so a later build cannot reuse the last data or prototype.
         */
        void clean() {
            this.effectData = null;
            this.prototype = null;
        }
    }

    /**
     * The actions form a stack, so they run in reverse order of registration, and each runs once.
     */
    private Stack<Runnable> onRemoveActions = new Stack<>();

    @JsonProperty
    private int identifier;

    /**
     * Protected so that subclasses and EffectDeserializer can overwrite the remaining time
     * directly.
     */
    @JsonProperty
    protected double timeToRevoke;

    private EffectData effectData;

    @JsonIgnore
    public int getIdentifier() {
        return identifier;
    }

    @JsonIgnore
    public EffectData getEffectData() { return effectData; }

    @JsonIgnore
    public double getTimeToRevoke() { return timeToRevoke; }

    protected Effect() { }

    /**
     * effectData must not be null, because its identifier and time are read right away.
     */
    protected Effect(EffectData effectData) {
        this.effectData = effectData;

        this.identifier = effectData.getIdentifier();
        this.timeToRevoke = effectData.getTimeToRevoke();
    }

    protected Effect(Effect effect) {
        this(effect, effect.effectData);
    }

    /**
     * The data's default time is replaced by the other effect's remaining time, so a rebuilt
     * effect keeps its countdown.
     */
    protected Effect(Effect effect, EffectData effectData) {
        this(effectData);
        this.timeToRevoke = effect.getTimeToRevoke();
    }

    /**
     * @param delta time delta for effect interactivity
     */
    public void tick(float delta) {
        // The time can fall below zero; this method does not stop at zero.
        timeToRevoke -= delta;
    }

    /**
     * Method, that applies effect on some {@link TRecipient} entity
     *
     * @param object effect recipient
     */
    public abstract void apply(TRecipient object);

    /**
     * Call when effect will remove, could be override for change the behavior of removal
     */
    public void onRemove() {
        // Popping empties the stack, so a second call runs nothing.
        while (!onRemoveActions.empty()) {
            Runnable runnable = onRemoveActions.pop();
            runnable.run();
        }
    }

    /**
     * Method for adding some {@link Runnable} action on remove effect
     *
     * @param action on remove logic
     */
    public void callOnRemove(Runnable action) {
        // A null action is ignored rather than queued.
        if (action == null) {
            return;
        }

        onRemoveActions.push(action);
    }
}
