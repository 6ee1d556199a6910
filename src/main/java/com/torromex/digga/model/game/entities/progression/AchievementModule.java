/*
 * Tracks achievements in two groups: active ones in a list, wired to onAchievementComplete, and
 * finished ones in a map by id, which carry no listener. The put methods fill both groups, then
 * postInitialize sorts the active list by id and activates each task. tick forwards to every
 * active task. When a task reports a level, its reward is granted; once no level remains, the
 * achievement moves from the list to the map before the event bus and taskCompleted are notified.
 */
package com.torromex.digga.model.game.entities.progression;

import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.game.entities.progression.tasks.GameTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the achievements: the active ones listen for their events (and are ticked) until their
 * last level; each reached level credits the achievement's reward.
 */
class AchievementModule extends ProgressionSubmodule implements IAchievementModule {
    private List<Achievement> activeAchievements = new ArrayList<>();
    private Map<Integer, Achievement> completedAchievements = new HashMap<>();
    /**
     * The method reference is kept in a field so every active achievement shares one listener
     * instance.
     */
    private Achievement.IAchievementListener achievementListener = this::onAchievementComplete;

    AchievementModule(IProgressionListener listener) {
        super(listener);
    }

    @Override
    void putActiveTask(GameTask task) {
        activeAchievements.add(new Achievement(task, achievementListener));
    }

    @Override
    void putCompletedTask(Integer taskId, GameTask task) {
        // No listener is attached, so this wrapper never calls onAchievementComplete.
        completedAchievements.put(taskId, new Achievement(task, null));
    }

    @Override
    void postInitialize() {
        Collections.sort(activeAchievements, Comparator.comparingInt(Achievement::id));
        // Iterates a copy, so the loop is not disturbed if an activation reaches the last level
        // and onAchievementComplete removes the achievement from the list.
        for (Achievement achievement : new ArrayList<>(activeAchievements)) {
            achievement.task().activate();
        }
    }

    void tick() {
        // A copy, because a tick may complete the last level and move the achievement away.
        for (Achievement achievement : new ArrayList<>(activeAchievements)) {
            achievement.task().tick();
        }
    }

    @Override
    public Iterable<Achievement> getActiveAchievements() {
        List<Achievement> result = new ArrayList<>();
        // Here "active" means level 0; achievements that have levels but are not finished are
        // reported as completed instead.
        for (Achievement achievement : activeAchievements)
            if (achievement.getLevel() == 0)
                result.add(achievement);
        return result;
    }

    @Override
    public Iterable<Achievement> getCompletedAchievements() {
        List<Achievement> result = new ArrayList<>();
        for (Achievement achievement : activeAchievements)
            if (achievement.getLevel() > 0)
                result.add(achievement);
        // Finished ones are sorted by id and follow the leveling ones. For example, active ids 5
        // (level 2) and 1 (level 0) plus finished ids 7 and 3 yield 5, 3, 7.
        List<Achievement> finished = new ArrayList<>(completedAchievements.values());
        Collections.sort(finished, Comparator.comparingInt(Achievement::id));
        result.addAll(finished);
        return result;
    }

    @Override
    public Achievement getCompletedAchievement(int identifier) {
        // Checks the map first; otherwise an active achievement qualifies once it has reached at
        // least one level.
        Achievement achievement = completedAchievements.get(identifier);
        if (achievement != null) return achievement;
        for (Achievement active : activeAchievements)
            if (active.id() == identifier && active.getLevel() > 0)
                return active;
        return null;
    }

    private void onAchievementComplete(Achievement achievement) {
        Gift reward = achievement.task().getData().getReward();
        if (reward != null) {
            CoreManager.getInstance().getGameManager().acceptGift(reward);
        }

        // After the last level the task has stopped listening; it moves to the completed ones.
        boolean removed = !achievement.isAvailable();
        if (removed) {
            activeAchievements.remove(achievement);
            // A fresh wrapper with no listener is stored in the map in place of the listening one.
            completedAchievements.put(achievement.id(), new Achievement(achievement.task(), null));
        }

        // Sent on every level reached, not only on the last one.
        GlobalEventBus.sendEvent(200);
        // removed tells the parent module whether this was the final level.
        taskCompleted(achievement.task(), removed);
    }
}
