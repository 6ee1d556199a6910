/*
 * Achievement that, once activated, listens for event 500 on the global event bus and calls
 * gotAchievement when it arrives. Deactivation drops the listener.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.torromex.base.GlobalEventBus;

import rx.Subscription;

public class AchievementTowerKing extends Achievement {

	private Subscription subscription;

	private AchievementTowerKing() {}

	AchievementTowerKing(AchievementData data) {
		super(data);
	}

	AchievementTowerKing(AchievementTowerKing that) {
		super(that);
	}

	AchievementTowerKing(AchievementTowerKing that, AchievementData data) {
		super(that, data);
	}

	@Override
	public void activate() {
		subscription = GlobalEventBus.subscribeOnEvent(500, this::gotAchievement);
	}

	@Override
	protected void deactivate() {
		// A subscription that is already unsubscribed is left in the field.
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
			subscription = null;
		}
	}

	@Override
	public Achievement clone() {
		// Uses the copy constructor, so the clone carries the same base state.
		return new AchievementTowerKing(this);
	}
}
