/*
 * Counts how many times global event 451 fires, and completes the task once that count reaches
 * getNeededCount. activate subscribes to the event and checks at once, so a count restored through
 * the JSON-mapped value field can finish the task without a new event. deactivate drops the
 * subscription, and isActive reports whether one is held. The count is also the reported progress,
 * and the bar is shown only when more than one occurrence is needed.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

public class TaskTakeLeagueReward extends GameTask implements IQuest {

    /**
     * Number of times the event has fired so far. Jackson maps it, and the task-plus-data
     * constructor copies it, but the GameTask copy constructor leaves it at zero.
     */
    @JsonProperty
    int value;

    private Subscription subscription;

    protected TaskTakeLeagueReward() {
    }

    TaskTakeLeagueReward(TaskData data) {
        super(data);
    }

    
    protected TaskTakeLeagueReward(
            GameTask task
    ) {
        super(task);
    }

    
    TaskTakeLeagueReward(
            TaskTakeLeagueReward task,
            TaskData data
    ) {
        super(task, data);
        this.value = task.value;
    }

    @Override
    public GameTask clone() {
        return new TaskTakeLeagueReward(this, getData());
    }

    @Override
    public void activate() {
        subscription = GlobalEventBus.<Void>subscribeOnEvent(451, this::onRewardTaken);
        checkComplete();
    }

    @Override
    protected void deactivate() {
        if (subscription == null) {
            return;
        }

        subscription.unsubscribe();
        subscription = null;
    }

    @Override
    public double getProgress() {
        return value;
    }

    @Override
    public double getMaxProgress() {
        return getNeededCount();
    }

    @Override
    public boolean isShowProgress() {
        return getNeededCount() > 1;
    }

    @Override
    public boolean isActive() {
        return subscription != null;
    }

    @Override
    public String getLocalizedTitle() {
        return LocalizationManager.get("QUEST_TAKE_LEAGUE_REWARD");
    }

    @Override
    public String getLocalizedDescription() {
        return String.format(Locale.ENGLISH,
                LocalizationManager.get("QUEST_TAKE_LEAGUE_REWARD_DESC"),
                String.format("%s %s", (int)getNeededCount(), LocalizationManager.format("PLURAL_TIMES", (int)getNeededCount())));
    }

    private void onRewardTaken() {
        this.value += 1;

        checkComplete();
    }

    private void checkComplete() {
        // Uses >= so that a count which overshoots, such as 4 against a needed 3, still completes.
        if (this.value >= getNeededCount()) {
            taskCompleted();
        }
    }
}
