package com.torromex.digga.model.game.entities.progression;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.progression.tasks.GameTask;
import com.torromex.digga.model.game.entities.progression.tasks.GameTaskFactory;
import com.torromex.digga.model.game.entities.stars.StarsModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds every task of the configuration (achievements and quests) with its saved progress, and
 * hands each to the quest or achievement module. Jackson writes the tasks and the quest module;
 * the game state builds a new manager from the loaded one, then calls postInitialize and tick.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class ProgressionManager implements IProgressionManager, IProgressionListener {

    @JsonProperty("tasks")
    private List<GameTask> tasks = new ArrayList<>();

    @JsonProperty("quests")
    private QuestModule questModule;

    private AchievementModule achievementModule;

    @SuppressWarnings("unused")
    private ProgressionManager() {
    }

    /**
     * @param oldValue the loaded manager, or null for a new game; its tasks keep their levels and
     *                 progress, with the presets of the current configuration
     */
    public ProgressionManager(ProgressionManager oldValue) {
        GameConfiguration configuration = GameConfiguration.getInstance();
        QuestModule oldQuests = oldValue != null ? oldValue.questModule : null;
        StarsModule starsModule = new StarsModule(
                oldQuests != null ? (StarsModule) oldQuests.getStarsModule() : null,
                configuration.getStarsModuleData());
        questModule = new QuestModule(oldQuests, configuration.getQuestModuleData(), starsModule, this);
        achievementModule = new AchievementModule(this);

        Map<Integer, GameTask> saved = new HashMap<>();
        if (oldValue != null && oldValue.tasks != null) {
            for (GameTask task : oldValue.tasks)
                if (task != null) saved.put(task.getIdentifier(), task);
        }

        GameTaskFactory factory = GameTaskFactory.getInstance();
        for (Integer identifier : factory.getAllAchievementsIdentifiers()) {
            GameTask savedTask = saved.get(identifier);
            // Rebuilt from the saved one, so the target is recomputed for the saved level.
            GameTask task = savedTask != null
                    ? factory.generateAchievementFromAnother(savedTask)
                    : factory.generateGameTask(identifier);
            // A caption of no known kind gives no task.
            if (task == null) continue;

            tasks.add(task);
            ProgressionSubmodule submodule = task.getData().isQuest() ? questModule : achievementModule;
            if (task.isAvailable()) {
                submodule.putActiveTask(task);
            } else {
                submodule.putCompletedTask(identifier, task);
            }
        }
    }

    public void postInitialize() {
        ((StarsModule) questModule.getStarsModule()).postInitialize();
        achievementModule.postInitialize();
        questModule.postInitialize();
    }

    public void tick() {
        questModule.tick();
        List<Quest> quests = new ArrayList<>();
        for (Quest quest : questModule.getCurrentQuests())
            quests.add(quest);
        for (Quest quest : quests)
            if (quest.isActivated() && !quest.isCompleted())
                quest.task().tick();
        achievementModule.tick();
    }

    @Override
    public IQuestModule questModule() {
        return questModule;
    }

    @Override
    public IAchievementModule achievementModule() {
        return achievementModule;
    }

    @Override
    public void onTaskCompleted(GameTask task, boolean removed) {
        // The task objects held here are the live ones, so their new level is already in the
        // list; the reached level is saved at once.
        CoreManager.getInstance().save();
    }
}
