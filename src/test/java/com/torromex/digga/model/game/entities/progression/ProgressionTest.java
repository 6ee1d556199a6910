/*
 * Builds chest-open tasks from the inline JSON in CONFIG through GameTaskFactory, then drives them
 * by sending events on GlobalEventBus and checks their levels, callbacks and Jackson round trip.
 * setUp hands the parsed task data to GameTaskFactory.init before every test, and each test then
 * draws fresh tasks from it by id. The shared reported list records the second callback argument
 * each time AchievementModule calls back.
 */
package com.torromex.digga.model.game.entities.progression;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.model.game.entities.progression.tasks.GameTask;
import com.torromex.digga.model.game.entities.progression.tasks.GameTaskFactory;
import com.torromex.digga.model.game.entities.progression.tasks.TaskData;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Chest-open tasks from configuration JSON: an achievement leveling up in the achievement module,
 * a quest task reaching its goal, and a task's progress surviving the save.
 */
public class ProgressionTest {
    /**
     * Task 1 needs 2 chests for level 1 and, with multiplier 2, 2 * 2 = 4 in total for level 2,
     * which is its max_level. Task 2 is a quest that reaches its goal at 3 chests.
     */
    private static final String CONFIG = "["
            + "{\"id\":1,\"name\":\"ACHIEVEMENT_CHEST_OPEN\",\"base_count\":2,\"multiplier\":2,\"max_level\":2},"
            + "{\"id\":2,\"name\":\"ACHIEVEMENT_CHEST_OPEN_QUEST\",\"base_count\":3,\"multiplier\":1,\"max_level\":2,\"quest\":true}]";

    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * The first test expects two entries here: false when task 1 reaches level 1 and true when it
     * reaches its last level.
     */
    private final List<Boolean> reported = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The anonymous TypeReference keeps the generic element type, so Jackson builds TaskData
        // objects rather than maps.
        List<TaskData> data = mapper.readValue(CONFIG, new TypeReference<List<TaskData>>() {});
        GameTaskFactory.init(data);
    }

    private static void openChests(int count) {
        // Sends one bus event per chest; the tasks built from CONFIG count each event as one
        // chest.
        for (int i = 0; i < count; i++) GlobalEventBus.sendEvent(300);
    }

    @Test
    public void achievementLevelsUpAndCompletes() {
        AchievementModule module = new AchievementModule((task, removed) -> reported.add(removed));
        module.putActiveTask(GameTaskFactory.getInstance().generateGameTask(1));
        module.postInitialize();

        assertNull(module.getCompletedAchievement(1));
        openChests(1);
        assertNull(module.getCompletedAchievement(1));

        // 2 chests reach level 1; the next level needs 2 * 2 = 4 chests in all.
        openChests(1);
        Achievement achievement = module.getCompletedAchievement(1);
        assertNotNull(achievement);
        assertEquals(1, achievement.getLevel());
        assertTrue(achievement.isAvailable());
        // At level 1 the achievement is still available but no longer among the active ones.
        assertFalse(module.getActiveAchievements().iterator().hasNext());

        openChests(2);
        assertEquals(2, module.getCompletedAchievement(1).getLevel());
        assertFalse(module.getCompletedAchievement(1).isAvailable());
        assertEquals(2, reported.size());
        assertFalse(reported.get(0));
        assertTrue(reported.get(1));

        // The last level stops the task listening.
        openChests(10);
        assertEquals(2, module.getCompletedAchievement(1).getLevel());
        assertEquals(2, reported.size());
    }

    @Test
    public void questTaskReachesGoalAndLevelsOnlyWhenTaken() {
        GameTask task = GameTaskFactory.getInstance().generateGameTask(2);
        int[] completions = {0};
        task.setListener(() -> completions[0]++);
        task.activate();

        openChests(2);
        assertEquals(0, completions[0]);
        openChests(1);
        // The third chest reaches the quest goal of 3 and calls the listener, but the level stays
        // 0 until completeQuest is called.
        assertEquals(1, completions[0]);
        assertEquals(0, task.getLevel());

        task.completeQuest();
        assertEquals(1, task.getLevel());
        openChests(5);
        // After completeQuest, five more chests do not call the listener again.
        assertEquals(1, completions[0]);
    }

    @Test
    public void taskProgressSurvivesSave() throws Exception {
        GameTask task = GameTaskFactory.getInstance().generateGameTask(1);
        task.setListener(() -> { });
        task.activate();
        // Three chests give level 1 (reached at 2) and leave one chest short of the total of 4 for
        // level 2.
        openChests(3);

        String json = mapper.writeValueAsString(task);
        // The task is written with Jackson, read back as a plain GameTask and rebuilt by the
        // factory before it is checked.
        GameTask loaded = GameTaskFactory.getInstance().generateAchievementFromAnother(mapper.readValue(json, GameTask.class));

        assertEquals(1, loaded.getLevel());
        // The needed count is 4 = 2 * 2 after the reload, compared with a delta of 0.
        assertEquals(4, loaded.getNeededCount(), 0);
        loaded.setListener(() -> { });
        loaded.activate();
        openChests(1);
        // A single extra chest is enough for level 2 only if the count of 3 came through the save.
        assertEquals(2, loaded.getLevel());
    }
}
