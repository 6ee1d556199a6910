/*
 * Fans achievement and quest events out to Rx observers and to GlobalEventBus codes 200, 201 and
 * 202. The constructor registers itself on each given achievement, so achievements can call the
 * package-private handlers. Completion events go through a PublishSubject, so late subscribers
 * miss them. Quest events use BehaviorSubjects, which replay the latest quest to new subscribers.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.core.CoreManager;

import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class AchievementListener {
    private PublishSubject<Achievement> achievementCompleteEvent;

    private BehaviorSubject<Achievement> questCompleteEvent;

    private BehaviorSubject<Achievement> questRemovedEvent;

    public AchievementListener(List<Achievement> achievements) {
        achievementCompleteEvent = PublishSubject.create();

        questCompleteEvent = BehaviorSubject.create();

        questRemovedEvent = BehaviorSubject.create();

        for (Achievement achievement : achievements) {
            achievement.setListener(this);
        }
    }

    public Observable<Achievement> getAchievementCompleteEvent() {
        return achievementCompleteEvent;
    }

    public Observable<Achievement> getQuestCompleteEvent() {
        return questCompleteEvent;
    }

    public Observable<Achievement> getQuestRemovedEvent() { return questRemovedEvent; }

    void onAchievementComplete(Achievement achievement) {
        this.achievementCompleteEvent.onNext(achievement);

        GlobalEventBus.sendEvent(200);
    }

    void onQuestComplete(Achievement quest) {
        // Skips a repeat only when it is the same instance as the last reported quest, so save,
        // analytics and event 201 are not run twice in a row for it.
        if (questCompleteEvent.hasValue() && questCompleteEvent.getValue() == quest)
            return;

        this.questCompleteEvent.onNext(quest);

        CoreManager.getInstance().save();
        CoreManager.getInstance().getAnalyticsManager().onQuestCompletion(quest);
        GlobalEventBus.sendEvent(201);
    }

    public void onQuestRemoved(Achievement quest) {
        // There is no duplicate check here: every call emits and sends event 202.
        this.questRemovedEvent.onNext(quest);

        GlobalEventBus.sendEvent(202);
    }
}
