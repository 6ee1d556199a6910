/*
 * Timed booster driven by tick. activate rolls a random mine effect and scoop effect, fires the
 * appearance event and starts a 2-second delay. When the delay ends it fires the activation event
 * and starts a countdown from the configured base time. charge adds time during the countdown,
 * while the countdown drains faster and faster. When the timer goes below zero it reports the
 * active time to analytics, fires the end event and goes idle. The finished flag holds the state:
 * it is true while idle and during the delay, and false only while counting down.
 */
package com.torromex.digga.model.game.entities.boosters;

import com.badlogic.gdx.math.MathUtils;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.OfflineTickable;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.InteractiveBoosterData;
import com.torromex.digga.model.game.entities.effects.DiggerEffectPartPower;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.EffectFactory;
import com.torromex.digga.model.game.entities.effects.InteractiveDiggerEffectPartPower;
import com.torromex.digga.model.game.entities.effects.InteractiveMineEffectTimeMultiplier;
import com.torromex.digga.model.game.entities.effects.MineEffectTimeMultiplier;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Interactive booster
 */
public class InteractiveBooster implements OfflineTickable {
    private PublishSubject<Void> onAppearance = PublishSubject.create();
    private PublishSubject<Void> onActivation = PublishSubject.create();
    private PublishSubject<Void> onEnd = PublishSubject.create();

    //States
    private boolean finished;
    private Effect mineEffect;
    private Effect scoopEffect;
    private InteractiveBoosterData data;
    private float timerAcceleration;

    private float timer;
    private float activationDelayTimer;
    private float totalActiveTime;

    public Observable<Void> getAppearanceEvent() {
        return onAppearance;
    }

    public Observable<Void> getBoosterEndEvent() {
        return onEnd;
    }

    public Observable<Void> getActivationEvent() {
        return onActivation;
    }

    public void activate() {
        // Ignored while counting down. A call during the delay restarts it, because finished stays
        // true until the delay ends.
        if(!finished)
            return;

        reset();

        generateEffects();

        activationDelayTimer = 2f;
        onAppearance.onNext(null);
    }

    @Override
    public void tick(float delta) {
        // While the delay runs, each tick only consumes it. The part of delta past zero on the
        // last delay tick is not taken off the new timer.
        if(activationDelayTimer > 0) {
            activationDelayTimer -= delta;

            if(activationDelayTimer <= 0) {
                finished = false;
                timer = data.getBaseTime();
                totalActiveTime = 0;

                onActivation.onNext(null);
            }

            return;
        }

        if(finished)
            return;

        totalActiveTime += delta;

        // The check runs before the decrement, so the booster ends on the tick after the timer
        // first drops below zero, and that tick is still counted in totalActiveTime.
        if(timer < 0) {
            CoreManager.getInstance().getAnalyticsManager().onInteractiveBoosterUsed(totalActiveTime);
            onEnd.onNext(null);
            finished = true;
            return;
        }

        // The drain rate grows linearly. With coeff 0.5 and delta 1, the ticks drain 1, then 1.5,
        // then 2, as the acceleration goes 0.5, 1.0, 1.5.
        timer -= delta * (1.0f + timerAcceleration);
        timerAcceleration += delta * data.getTimeDecreaseCoeff();
    }

    public float getTime() {
        return timer;
    }

    public boolean isActive() {
        return !finished;
    }

    public Effect getMineEffect() {
        return mineEffect;
    }

    public Effect getScoopEffect() {
        return scoopEffect;
    }

    /**
     * Has no effect during the delay or when idle, because finished is true then.
     */
    public void charge() {
        if(finished)
            return;

        timer += data.getTimeIncreasement();
    }

    /**
     * The timer is set to -1 so getTime reads negative while idle. Only mineEffect is cleared;
     * scoopEffect keeps its value until generateEffects replaces it.
     */
    public void reset() {
        finished = true;
        timer = -1;
        timerAcceleration = 0;

        mineEffect = null;
    }

    /**
     * MathUtils.random(int) is inclusive, so size()-1 picks any index of the list. Time-multiplier
     * and part-power effects are wrapped with this booster so they can depend on its state.
     */
    private void generateEffects() {
        int mineEffectId = data.getMineEffects().get(MathUtils.random(data.getMineEffects().size() - 1));
        mineEffect = EffectFactory.getInstance().generateEffect(mineEffectId);
        if (mineEffect instanceof MineEffectTimeMultiplier) {
            mineEffect = new InteractiveMineEffectTimeMultiplier(mineEffect, this);
        }

        int scoopEffectId = data.getScoopEffects().get(MathUtils.random(data.getScoopEffects().size() - 1));
        scoopEffect = EffectFactory.getInstance().generateEffect(scoopEffectId);
        if(scoopEffect instanceof DiggerEffectPartPower)
            scoopEffect = new InteractiveDiggerEffectPartPower(scoopEffect, this);
    }

    /**
     * Starts idle and reads its data from GameConfiguration, which must be initialized before this
     * constructor runs.
     */
    public InteractiveBooster() {
        finished = true;

        data = GameConfiguration.getInstance().getInteractiveBoosterData();
    }

}
