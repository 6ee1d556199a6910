package com.torromex.digga.model.pets.entities.kinds;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.pets.entities.PetData;

import rx.Observable;
import rx.Subscription;
import rx.subjects.BehaviorSubject;

/**
 * Слоненок.
 * Меняет множитель затрат энергии диггера в зависимости от запаса энергии.
 */
public class ElephantPet extends Pet {

    public enum Boost {
        MIN, MEDIUM, MAX
    }

    private static final String TAG = ElephantPet.class.getSimpleName();

    private static final float UPDATE_INTERVAL = 1.0f;

    private float energyTop;
    private float energyMin;

    private double minBoost;
    private double mediumBoost;
    private double maxBoost;

	@JsonIgnore
	private BehaviorSubject<ElephantPet.Boost> onChangeEvent = BehaviorSubject.create();

	// текущее значение множителя
    private double currentBoost;

    private Subscription changeSubs;

    // не используется напрямую, только для сериализации-десериализации
    private ElephantPet() {}

    private float updateTimer = UPDATE_INTERVAL;

    ElephantPet(PetData data) {
        super(data);

		JsonNode extraData = data.getExtra();
		if (extraData == null) {
			return;
		}

        minBoost = extraData.get("min_boost").asDouble(0);
        mediumBoost = extraData.get("medium_boost").asDouble(0);
        maxBoost = extraData.get("max_boost").asDouble(0);
        energyTop = (float) extraData.get("energy_top").asDouble(1);
        energyMin = (float) extraData.get("energy_min").asDouble(0);

        // вычисляем состояние при построении, есть события об изменении, но тогда будет задержка и некорректные данные
        checkState();

        Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();
        if (digger != null) {
            changeSubs = digger.onEnergyFillChanged().subscribe(this::updateBoost);
        }
    }

    @Override
    public void copy(Pet other) {
        super.copy(other);
        // сохраненное время приходит только здесь, уже после проверки в конструкторе
        checkState();
    }

    @Override
    protected void onActivation() {
    	// ничего не делаем, только при переходе в бездействие
    }

    @Override
    protected void deactivate() {
        //сбрасываем множитель затрат энергии диггера
        Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();
        digger.prepareForRecalculating();
        digger.setPetWattSpendingMultiplier(0.0);
        digger.applyEffects();
        digger.applyRecalculatedParameters();

        //не будем ползать за диггером по всему состоянию, а избавимся от подписки на его событие.
        if (changeSubs != null) {
            changeSubs.unsubscribe();
            changeSubs = null;
        }
    }

	/**
	 * Событие изменения текущего множителя
	 */
	@JsonIgnore
    public Observable<ElephantPet.Boost> getChangeEvent() {
		return onChangeEvent;
	}

    /**
     * Первичная проверка текущего состояния
     */
    private void checkState() {
        Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();

        if (digger == null) {
            return;
        }

        updateBoost((float) (digger.getCurrentEnergy() / digger.getEnergyCapacity()));
    }

    /**
     * Изменяет множитель в зависимости от текущего состояния бака
     * @param absTank значение заполненности бака как относительное к вместимости
     */
    private void updateBoost(float absTank) {
        // если множитель совпадает, выходим

        if ((absTank > energyTop && Double.compare(currentBoost, maxBoost) == 0)
                || (absTank > energyMin && absTank <= energyTop && Double.compare(currentBoost, mediumBoost) == 0)
                || (absTank < energyMin && Double.compare(currentBoost, minBoost) == 0)) {
            return;
        }

        // прикрываем транзакцию
        Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();
        digger.prepareForRecalculating();
        digger.setPetWattSpendingMultiplier(0.0);

        if (isActive()) {
            if (absTank > energyTop) {
                digger.setPetWattSpendingMultiplier(maxBoost);
                onChangeEvent.onNext(Boost.MAX);
                currentBoost = maxBoost;
            } else if (absTank > energyMin) {
                digger.setPetWattSpendingMultiplier(mediumBoost);
                onChangeEvent.onNext(Boost.MEDIUM);
                currentBoost = mediumBoost;
            } else {
                digger.setPetWattSpendingMultiplier(minBoost);
                onChangeEvent.onNext(Boost.MIN);
                currentBoost = minBoost;
            }
        }

        digger.applyEffects();
        digger.applyRecalculatedParameters();
    }

    /**
     * Текущее значение бонуса диггеру
     */
    public double getCurrentBoost() {
        return currentBoost;
    }

    /**
     * Максимально возможное значение бонуса диггеру
     */
    public double getMaxBoost() {
        return maxBoost;
    }
}
