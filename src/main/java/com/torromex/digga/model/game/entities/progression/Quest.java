package com.torromex.digga.model.game.entities.progression;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.game.entities.progression.tasks.GameTask;
import com.torromex.digga.model.game.entities.progression.tasks.IQuest;
import com.torromex.digga.model.localization.LocalizationManager;

/**
 * One quest of the quest module: a task of the quest kind with its activation and completion
 * state. Only the id and that state are saved; the task with its progress is saved by the
 * progression manager, so a loaded quest is a prototype whose state the live quest takes over.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class Quest implements Comparable<Quest> {

    @JsonProperty("id") private int id;
    /**
     * Online time when the quest was shown first; 0 while it never was.
     */
    @JsonProperty("activate_time") private long activateTime;
    /**
     * Wall time of the completion; 0 while not completed.
     */
    @JsonProperty("completion_time") private long completionTime;
    @JsonProperty("completed") private boolean completed;

    private GameTask task;
    private IQuestListener listener;
    /**
     * Set when the task was activated in this run of the game.
     */
    private boolean activated;

    @SuppressWarnings("unused")
    private Quest() {
    }

    Quest(GameTask task, IQuestListener listener) {
        this.task = task;
        this.id = task.getIdentifier();
        this.listener = listener;
        task.setListener(this::onTaskComplete);
    }

    /**
     * A copy with its own task, for the archive.
     */
    static Quest copy(Quest quest, IQuestListener listener) {
        Quest copy = new Quest(quest.task.clone(), listener);
        copy.setDataFromPrototype(quest);
        return copy;
    }

    void setDataFromPrototype(Quest prototype) {
        activateTime = prototype.activateTime;
        completionTime = prototype.completionTime;
        completed = prototype.completed;
    }

    public int id() {
        return id;
    }

    public GameTask task() {
        return task;
    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isAvailable() {
        return task.isAvailable();
    }

    public boolean isHidden() {
        return task.getData().isHidden();
    }

    public long getActivateTime() {
        return activateTime;
    }

    public long getCompletionTime() {
        return completionTime;
    }

    public Gift getReward() {
        return task.getData().getReward();
    }

    /**
     * Starts listening for the task's events; a quest completed earlier stays completed and waits
     * for its reward.
     */
    void activate(long onlineTime) {
        if (activated) return;
        activated = true;
        boolean started = activateTime <= 0;
        if (started) {
            activateTime = onlineTime;
        }
        if (!completed) {
            task.activate();
        }
        if (started) {
            GlobalEventBus.sendEvent(203);
        }
    }

    /**
     * The quest is done with (reward taken or replaced): its task moves to the next level and
     * stops, the quest starts over as not shown, and the module is told.
     */
    void questTaken() {
        task.completeQuest();
        activated = false;
        completed = false;
        activateTime = 0;
        completionTime = 0;
        if (listener != null) {
            listener.onQuestTaken(this);
        }
    }

    private void onTaskComplete() {
        if (completed) return;
        completed = true;
        completionTime = System.currentTimeMillis();

        // Saved at once so a completed quest is not lost.
        CoreManager.getInstance().save();
        CoreManager.getInstance().getAnalyticsManager().onQuestCompletion(this);
        GlobalEventBus.sendEvent(201);
    }

    public boolean isShowProgress() {
        return task instanceof IQuest && ((IQuest) task).isShowProgress();
    }

    public double getProgress() {
        if (completed) return getMaxProgress();
        return task instanceof IQuest ? ((IQuest) task).getProgress() : 0;
    }

    public double getMaxProgress() {
        return task instanceof IQuest ? ((IQuest) task).getMaxProgress() : task.getNeededCount();
    }

    public String getLocalizedTitle() {
        return task instanceof IQuest ? ((IQuest) task).getLocalizedTitle() : LocalizationManager.get(task.getCaption());
    }

    public String getLocalizedDescription() {
        return task instanceof IQuest ? ((IQuest) task).getLocalizedDescription() : task.getDetails(false);
    }

    @Override
    public int compareTo(Quest o) {
        if (o == null) return -1;
        return task.compareTo(o.task);
    }

    interface IQuestListener {
        void onQuestTaken(Quest quest);
    }
}
