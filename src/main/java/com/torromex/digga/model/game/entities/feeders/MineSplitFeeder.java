/*
 * Raises a signpost event when work on a new level passes a mark. update follows the current
 * non-girder level and resets the marks on a level change. tick checks the level's part of work
 * against the first mark and sends a SignPostData through getShowSignPostEvent once it falls below
 * it. update must run before tick has a level to check.
 */
package com.torromex.digga.model.game.entities.feeders;

import com.torromex.digga.model.game.entities.level.Level;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class MineSplitFeeder {

    private Level currentLevel;
    /**
     * This is a PublishSubject, so only subscribers present at the time of an emission receive the
     * signpost.
     */
    private PublishSubject<SignPostData> showSignPostEvent = PublishSubject.create();

    public Observable<SignPostData> getShowSignPostEvent() {
        return showSignPostEvent;
    }

    /**
     * Holds the pending thresholds of the level's part of work, checked in order from the front.
     */
    List<Float> marks = new ArrayList<>();

    public void update(Level currentLevel) {
        // Null and girder levels are ignored, so the tracked level stays the last non-girder one.
        if (currentLevel != null && !currentLevel.getLevelData().isGirder()) {
            // The first level seen is only recorded. Marks are reset only when a different level
            // replaces a previous one.
            boolean levelChanged = this.currentLevel != null && this.currentLevel != currentLevel;
            this.currentLevel = currentLevel;
            if (levelChanged) {
                marks.clear();
                marks.add(1F);
            }
        }
    }

    public void tick(float dt) {
        if (marks.size() == 0) {
            return;
        }

        if (this.currentLevel == null) {
            return;
        }

        float mark = marks.get(0);

        // With the single mark 1, this fires as soon as part of work drops below 1, and then the
        // mark is used up, so it fires once per level.
        if (this.currentLevel.getPartOfWork() < mark) {
            marks.remove(0);

            if (!currentLevel.getLevelData().isGirder()) {
                // The height is the level's kilometers plus (1 - mark). For mark 1 that is just
                // the kilometers. The time difference is always 0 here.
                addSignPost(currentLevel.getLevelData().getKilometers() + (1 - mark), 0F);
            }
        }
    }

    private void addSignPost(float height, float timeDifference) {
        this.showSignPostEvent.onNext(new SignPostData(height, timeDifference));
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
