/*
 * Publishes sign-post events as level work progresses. update() tracks the current non-girder
 * level and queues a mark of 1 when a different level replaces it. tick() compares the level's
 * part of work with the oldest mark and, once it falls below, emits that sign post.
 */
package com.torromex.digga.model.game.entities.feeders;

import com.torromex.digga.model.game.entities.level.Level;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class SignPostFeeder {

	private PublishSubject<SignPostData> showSignPostEvent = PublishSubject.create();

	private Level currentLevel;
	/**
	 * Pending thresholds, compared oldest first.
	 */
	List<Float> marks = new ArrayList<>();

	public Observable<SignPostData> getShowSignPostEvent() {
		return showSignPostEvent;
	}

	public SignPostFeeder() {

	}

	public void update(Level level) {
		// Null and girder levels are ignored, so currentLevel stays on the last non-girder level.
		if (level == null ||
				level.getLevelData().isGirder()) {
			return;
		}

		// The very first level only records currentLevel and queues no mark.
		boolean isLevelUp = currentLevel != null && currentLevel != level;
		currentLevel = level;

		if (isLevelUp) {
			marks.clear();
			marks.add(1f);
		}
	}

	public void tick(float dt) {
		if (marks.size() == 0 || currentLevel == null) {
			return;
		}

		float currentMark = marks.get(0);

		// A sign post is shown once the level's work part drops below the next mark
		float percent = currentLevel.getPartOfWork();
		if (percent < currentMark) {
			marks.remove(0);

			if (!currentLevel.getLevelData().isGirder()) {
				// With the only mark ever queued, 1, a level at 5 kilometers gives 5 + (1 - 1) =
				// 5, sent with a time difference of 0.
				addSignPost(currentLevel.getLevelData().getKilometers() + (1f - currentMark), 0f);
			}
		}
	}

	private void addSignPost(float kilometers, float timeDifference) {
		showSignPostEvent.onNext(new SignPostData(kilometers, timeDifference));
	}

	public static class SignPostData {

		public final float height;
		public final float timeDifference;

		private SignPostData(float height, float timeDifference) {
			this.height = height;
			this.timeDifference = timeDifference;
		}
	}
}
