/*
 * Counts down from the monster appearance time in the game configuration once activated, and marks
 * the monster as caught either when that countdown runs out or when the game state reports an
 * active monster. The catch event fires only on the transition to caught. The caught flag and the
 * remaining time are serialized and carried over by copy.
 */
package com.torromex.digga.model.pets.entities.kinds;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.pets.entities.PetData;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Ловушка для монстра.
 * Ловит монстра, если он появился, или по истечении указанного в конфиге времени.
 */
public class MonsterTrapPet extends Pet {
    @JsonProperty
	private float timeToCatch;
	@JsonProperty
	private boolean isMonsterCatched;

    private PublishSubject<Void> onMonsterCatch = PublishSubject.create();

    // не используется напрямую, только для сериализации-десериализации
    private MonsterTrapPet() {
    }

    MonsterTrapPet(PetData data) {
        super(data);

    }

    @Override
    protected void onActivation() {
        timeToCatch = GameConfiguration.getInstance().getMonsterConfig().getTimeToAppear();
    }

	@Override
    protected void deactivate() {
		// ничего не делаем при деактивации
    }

	@Override
	public void copy(Pet other) {
    	super.copy(other);
		MonsterTrapPet custom = (MonsterTrapPet) other;
		isMonsterCatched = custom.isMonsterCatched;
		timeToCatch = custom.timeToCatch;
	}

	@Override
    public void tick(float delta) {
		super.tick(delta);
    	// This check runs whether or not the pet is active, so a trap whose timer is 0 or below is
    	// caught on this tick.
    	if (isMonsterCatched || timeToCatch <= 0) {
			catchMonster();
			return;
		}

		if (CoreManager.getInstance().getGameManager().getState().isMonsterActive()) {
			catchMonster();
		}
		// The decrement comes after the checks, so a timer that drops to zero here leads to a
		// catch on the next tick.
		timeToCatch -= delta;
    }

	/**
	 * Событие того, что монстр пойман.
	 */
	@JsonIgnore
    public Observable<Void> getMonsterCatchEvent() {
		return onMonsterCatch;
    }

	/**
	 * Возвращает статус ловли монстра.
	 */
	@JsonIgnore
	public boolean isMonsterCatched() {
    	return isMonsterCatched;
	}

	/**
	 * Ловим монстра!
	 */
	public void catchMonster() {
    	// Nothing in this class resets the flag except copy, so the catch event fires at most once
    	// per caught state.
    	if (isMonsterCatched) {
    		return;
		}

		isMonsterCatched = true;
		// Setting -1 keeps the timer at or below zero, so later ticks take the early branch.
		timeToCatch = -1;

		onMonsterCatch.onNext(null);
	}

}
