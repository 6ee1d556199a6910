package com.torromex.digga.model.pets.entities.kinds;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.torromex.digga.model.core.Tickable;
import com.torromex.digga.model.pets.entities.PetData;

/**
 * Класс, описывающий основную сущность питомца.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "__class")
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Pet implements Tickable{

    public enum Kind {
    	ELEPHANT,
    	TURTLE,
    	MANEKI_NEKO,
    	ALIVED_VIAL,
    	MONSTER_TRAP,
    	CHEETAH
	}

    /**
     * Данные для конструкции.
     */
    protected PetData data;

    /**
     * Уникальный идентификатор питомца.
     */
	@JsonProperty
    int id;

    /**
     * Уровень питомца, растет при каждой активации.
     */
    @JsonProperty
    private int level;

    /**
     * Оставшееся время работы.
     */
    @JsonProperty
    private float workLeft;

    // не используется напрямую, только для сериализации-десериализации
    Pet() {}

    Pet(PetData data) {
		this.data = data;
		this.id = data.getId();
	}

	/**
	 * Копирует параметры другого питомца на текущего.
	 */
	public void copy(Pet other) {
    	workLeft = other.workLeft;
    	level = other.level;
	}

    /**
     * Активирует питомца на время из его данных.
     */
    public final void activate() {
        if (isActive()) {
        	return;
		}

        level += 1;

        workLeft = data.getDuration();

        onActivation();
    }

	/**
	 * Активирует питомца на заданное время.
	 */
	public final void activateForTime(float time) {
		if (isActive()) {
			return;
		}

		level += 1;

		workLeft = time;

		onActivation();
	}

	@Override
	public void tick(float delta) {
    	if (!isActive()) {
    		// незачем делать лишние обсчеты, если все равно ничего обсчитывать не надо
    		return;
    	}

		workLeft -= delta;

		if (workLeft <= 0) {
			deactivate();
		}
	}

	/**
	 * Идентификатор питомца.
	 */
	@JsonIgnore
	public int getId() {
    	return id;
	}

	/**
	 * Активен ли питомец.
	 */
    @JsonIgnore
    public boolean isActive() {
        return workLeft > 0;
    }

	/**
	 * Сколько секунд ему еще пахать.
	 */
    @JsonIgnore
    public float getWorkLeft() {
        return workLeft;
    }

	/**
	 * Уровень питомца.
	 */
    @JsonIgnore
	public int getLevel() {
		return level;
	}

	/**
	 * Данные питомца.
	 */
	@JsonIgnore
	public PetData getData() {
		return data;
	}

	/**
	 * При активации.
	 */
	protected abstract void onActivation();

    /**
     * При деактивации.
     */
    protected abstract void deactivate();

	public static Pet create(PetData data) {
		switch (data.getKind()) {
			case ELEPHANT:
				return new ElephantPet(data);
			case TURTLE:
				return new TurtlePet(data);
			case MONSTER_TRAP:
				return new MonsterTrapPet(data);
			case ALIVED_VIAL:
				return new AlivedVialPet(data);
			case MANEKI_NEKO:
				return new ManekiNekoPet(data);
			case CHEETAH:
				return new CheetahPet(data);
		}
		return null;
	}
}
