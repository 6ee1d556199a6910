/*
 * While the pet is active, stored time accumulates up to a cap and can be exchanged for coins.
 * Each successful collect pays coins-per-second times a multiplier and removes a fixed chunk of
 * stored time. The cap, chunk size and multiplier come from the extra JSON. The stored time is
 * serialized and copied.
 */
package com.torromex.digga.model.pets.entities.kinds;

import com.badlogic.gdx.math.MathUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.pets.entities.PetData;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Черепашка.
 * Во время работы копит время, которое обменивается на монеты.
 */
public class TurtlePet extends Pet {
    private PublishSubject<Void> onReward = PublishSubject.create();

	/**
	 * The value 50 remains only when the extra JSON is absent; otherwise the constructor
	 * overwrites it.
	 */
	private float timePerCollect = 50f;
    private float cpsMultiplier;
    private float maxTimer;

    @JsonProperty
    private float activeTimer;

    // не используется напрямую, только для сериализации-десериализации
    public TurtlePet() {
    }

    TurtlePet(PetData data) {
        super(data);

		JsonNode extraData = data.getExtra();
		if (extraData == null) {
			return;
		}

        cpsMultiplier = (float) extraData.get("cps_multiplier").asDouble(0);
        maxTimer = (float) extraData.get("full_time").asDouble(0);
        timePerCollect = (float) extraData.get("time_reduce").asDouble(0);

        // The timer starts full, so a fresh turtle can be collected from right away.
        activeTimer = maxTimer;
    }

    @Override
    protected void onActivation() {
    	activeTimer = maxTimer;
    }

    // ничего не делаем, только при работе
	@Override
	protected void deactivate() {
	    // пока ничего не делаем
	}

	@Override
	public void copy(Pet other) {
    	super.copy(other);
		activeTimer = ((TurtlePet)other).activeTimer;
	}

	@Override
	public void tick(float delta) {
		// The base tick may deactivate the pet here, in which case the delta of this final tick is
		// not added.
		super.tick(delta);

		if (!isActive()) {
			return;
		}

		activeTimer += delta;
		// The clamp caps stored time. For example, with maxTimer 100, a timer of 95 and a delta of
		// 10, the result is 100, not 105.
		activeTimer = MathUtils.clamp(activeTimer, 0, maxTimer);
	}

	/**
	 * Событие сбора наград с черепаши.
	 */
	@JsonIgnore
	public Observable<Void> getRewardEvent() {
		return onReward;
	}

	@JsonIgnore
	public float getMaxTimer() {
		return maxTimer;
	}

	@JsonIgnore
	public float getActiveTimer() {
		return activeTimer;
	}

	/**
	 * Забираем любимых черепашьих монеток.
	 */
	public boolean collectMinerals() {
		if (!isActive()) {
			return false;
		}

		// The comparison is strict. With timePerCollect 50, a timer of exactly 50 pays nothing,
		// while 120 pays once and leaves 70, which allows another collect.
		if (activeTimer > timePerCollect) {
			CoreManager.getInstance().getShopManager().addCoins(calculateReward());
			activeTimer -= timePerCollect;
			onReward.onNext(null);
			return true;
		}

		return false;
	}

	/**
	 * Возвращает вознаграждение со черепашки.
	 */
	public BBNumber calculateReward() {
		// The reward is independent of the stored time; only the current coins per second and the
		// multiplier matter.
		return CoreManager.getInstance().getGameManager().getState().getCoinsPerSecond().multiply(cpsMultiplier);
	}

}
