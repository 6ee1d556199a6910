/*
 * Tracks how many temporary speed-up effects the digger and the mine currently carry, and exposes
 * the mining and digging bonuses read from the pet data's extra JSON. On activation and on
 * deactivation it walks every temporary effect of the digger and mine captured in the constructor,
 * firing the boost-changed event once per effect. It then asks the digger, the mine and the
 * mineral feeder to recompute. The counters are not kept up to date as effects come and go: each
 * count getter rebuilds both of them from the current game state.
 */
package com.torromex.digga.model.pets.entities.kinds;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.effects.DiggerEffect;
import com.torromex.digga.model.game.entities.effects.DiggerEffectPartPower;
import com.torromex.digga.model.game.entities.effects.DiggerEffectPartPowerFancy;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.InteractiveDiggerEffectPartPower;
import com.torromex.digga.model.game.entities.effects.InteractiveMineEffectTimeMultiplier;
import com.torromex.digga.model.game.entities.effects.MineEffect;
import com.torromex.digga.model.game.entities.effects.MineEffectTimeMultiplier;
import com.torromex.digga.model.game.entities.effects.MineEffectVisualMineralsMultiplier;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.pets.entities.PetData;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class CheetahPet extends Pet {
    /**
     * Both counters are overwritten on every updateCounts call, so between calls they may describe
     * an older set of effects.
     */
    private int diggingBoostersAmount = 0;
    private int miningBoostersAmount = 0;

    /**
     * Emits a null payload, so subscribers learn only that something changed and must query the
     * counts themselves.
     */
    private PublishSubject<Void> boostChangedEvent = PublishSubject.create();

    private double miningBoost;
    private double diggingBoost;


    // не используется напрямую, только для сериализации-десериализации
    private CheetahPet() {
    }

    CheetahPet(PetData data) {
        super(data);

        // The digger and mine are fetched once here, and onActivation and deactivate work on these
        // references, while updateCounts reads them from the state anew.
        digger = CoreManager.getInstance().getGameManager().getState().getDigger();
        mine = CoreManager.getInstance().getGameManager().getState().getMine();

        JsonNode extraData = data.getExtra();
        if (extraData == null) {
            return;
        }

        // asDouble(0) yields 0 for a value that cannot be read as a number, and when the extra
        // JSON is absent both bonuses keep their default of 0.
        miningBoost = extraData.get("mining_boost").asDouble(0);
        diggingBoost = extraData.get("digging_boost").asDouble(0);
    }

    private Digger digger;
    private Mine mine;

    @Override
    protected void onActivation() {
        // Применяем все действующие эффекты
        for (DiggerEffect effect : digger.getTemporaryEffects()) {
            // addBoost does not inspect the effect, so three temporary effects produce three
            // boost-changed notifications.
            addBoost(effect);
        }

        for (MineEffect effect : mine.getTemporaryEffects()) {
            addBoost(effect);
        }

        // The recalculations come after both loops, so they run once, after every notification has
        // been sent.
        digger.refreshStats();
        mine.applyEffects();
        CoreManager.getInstance().getGameManager().getState().getMineralFeeder().recalculateMultiplier();

    }

    @Override
    protected void deactivate() {
        // убираем все примененные эффекты
        for (DiggerEffect effect : digger.getTemporaryEffects()) {
           removeBoost(effect);
        }

        for (MineEffect effect : mine.getTemporaryEffects()) {
            removeBoost(effect);
        }

        digger.refreshStats();
        mine.applyEffects();
        CoreManager.getInstance().getGameManager().getState().getMineralFeeder().recalculateMultiplier();
    }

    /**
     * Событие изменения общего бонуса к скорости действий диггера и шахты
     */
    @JsonIgnore
    public Observable<Void> getBoostChangedEvent() {
        return boostChangedEvent;
    }

    /**
     * Уведомляем питомца о появлении нового временного эффекта
     */
    public void addBoost(Effect effect) {
        boostsChanged();
    }

    /**
     * Уведомляем питомца об исчезновении старого временноо эффекта
     */
    public void removeBoost(Effect effect) {
        boostsChanged();
    }

    /**
     * Уведомляем питомца об изменении его бустов
     */
    public void boostsChanged() {
        boostChangedEvent.onNext(null);
    }

    /**
     * Возвращает текущее количество ускорителей добычи
     */
    public int getMiningCount() {
        // Calling either count getter rebuilds both counters, so reading the digging count right
        // after this gives fresh data too.
        updateCounts();
        return miningBoostersAmount;
    }

    /**
     * Возвращает текущее количество ускорителей бурения
     */
    public int getDiggingCount() {
        updateCounts();
        return diggingBoostersAmount;
    }

    /**
     * Обновляет значение счетчиков ускоений. При необходимости, добавить новых опрашиваемых эффектов.
     */
    public void updateCounts() {
        // проще всего посчитать в один проход
        List<Effect> effects = new ArrayList<>();
        // Effects are gathered from both sources into one list so that a single loop can classify
        // them.
        effects.addAll(
                CoreManager.getInstance()
                        .getGameManager()
                        .getState()
                        .getDigger().
                        getTemporaryEffects());

        effects.addAll(
                CoreManager.getInstance()
                        .getGameManager()
                        .getState()
                        .getMine().
                        getTemporaryEffects());

        // Resetting first keeps repeated calls from adding to the previous totals.
        diggingBoostersAmount = 0;
        miningBoostersAmount = 0;

        for (Effect effect : effects) {
            // The match is on the exact class, so a subclass of any listed effect falls through
            // and is not counted.
            if (effect.getClass() == DiggerEffectPartPower.class) {
                DiggerEffectPartPower powerEffect = (DiggerEffectPartPower)effect;
                // Only the Drill and Scoop part kinds count; a power effect on any other part adds
                // nothing.
                if (powerEffect.getPartKind() == PartKind.Drill) {
                    diggingBoostersAmount += 1;
                } else if (powerEffect.getPartKind() == PartKind.Scoop) {
                    miningBoostersAmount += 1;
                }
            } else if (effect.getClass() == DiggerEffectPartPowerFancy.class) {
                miningBoostersAmount += 1;
            } else if (effect.getClass() == MineEffectVisualMineralsMultiplier.class) {
                miningBoostersAmount += 1;
            } else if (effect.getClass() == MineEffectTimeMultiplier.class && effect.getEffectData().getPower() < 64.0f) {
                diggingBoostersAmount += 1;
            } else if (effect.getClass() == InteractiveDiggerEffectPartPower.class) {
                miningBoostersAmount += 1;
            } else if (effect.getClass() == InteractiveMineEffectTimeMultiplier.class) {
                diggingBoostersAmount += 1;
            }
        }
    }

    /**
     * Возвращает бонус к добыче.
     */
    public double getMiningBoost() {
        return miningBoost;
    }

    /**
     * Возвращает бонус к бурению.
     */
    public double getDiggingBoost() {
        return diggingBoost;
    }

}
