package com.torromex.digga.model.pets.entities.kinds;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.pets.entities.PetData;

/**
 * Манэки-Неко.
 * Каждые tick секунд пополняет копилку, пока она не заполнится.
 */
public class ManekiNekoPet extends Pet {
    @JsonProperty
    private int currentValue;
    @JsonProperty
    private float timer;

	private float tick;
	private int boxCapacity;
	private float cpsMultiplier;

    // не используется напрямую, только для сериализации-десериализации
    private ManekiNekoPet() {
    }

    ManekiNekoPet(PetData data) {
        super(data);

		if (data.getExtra() == null) {
			return;
		}

		JsonNode extraData = data.getExtra();

		tick = (float) extraData.get("tick").asDouble(0);
		cpsMultiplier = (float) extraData.get("cps_multiplier").asDouble(0);
		boxCapacity = extraData.get("box_capacity").asInt();
	}

	/**
	 * При каждой активации перезапускает таймер и сбрасывает счетчик.
	 */
    @Override
    protected void onActivation() {
        restartTimer();

        currentValue = 0;
    }

	@Override
	protected void deactivate() {
		// при деактивации ничего не делаем
	}

	@Override
	public void copy(Pet other) {
		super.copy(other);

		ManekiNekoPet custom = (ManekiNekoPet)other;

		currentValue = custom.currentValue;
		timer = custom.timer;
	}

	@Override
	public void tick(float delta) {
		super.tick(delta);

		if (!isActive() || tick <= 0) {
			return;
		}

		while (delta > 0) {
			if (delta > timer) {
				delta -= timer;

				addReward();
				restartTimer();
			} else {
				timer -= delta;
				if (timer <= 0) {
					addReward();
					restartTimer();
				}

				delta = -1;
			}
		}
	}

	/**
	 * Возвращает текущее заполнение копилки
	 */
    @JsonIgnore
	public int getCurrentValue() {
		return currentValue;
    }

    @JsonIgnore
    public int getBoxCapacity() {
        return boxCapacity;
    }

	/**
	 * Вычисляет текущее значение кошелька.
	 */
	public BBNumber calcCurrentValue() {
		return CoreManager.getInstance().getGameManager().getState()
				.getCoinsPerSecond()
				.multiply(this.cpsMultiplier * (float)this.currentValue);
	}

	/**
	 * Вычисляет максимальное значение кошелька.
	 */
	public BBNumber calcMaxValue() {
		return CoreManager.getInstance().getGameManager().getState()
				.getCoinsPerSecond()
				.multiply(this.cpsMultiplier * (float)this.boxCapacity);
	}

	/**
	 * Переводит накопленное в кошелек игрока и опустошает копилку.
	 */
	public void collectReward() {
		if (currentValue == 0) {
			return;
		}

		CoreManager coreManager = CoreManager.getInstance();

		BBNumber cps = coreManager
                .getGameManager()
                .getState()
                .getCoinsPerSecond();

		coreManager.getShopManager()
                .addCoins(cps.multiply((float) currentValue * cpsMultiplier));

		currentValue = 0;
	}

	public float getTotalTimeToMax() {
		return boxCapacity * tick;
	}

	/**
	 * Возвращает счетчик на базовое значение.
	 */
	private void restartTimer() {
		timer = tick;
	}

	/**
	 * Добавляет единицу в копилку, если она не заполнена.
	 */
	private void addReward() {
		if (currentValue < boxCapacity) {
			currentValue++;
		} else {
			currentValue = boxCapacity;
		}
	}

}
