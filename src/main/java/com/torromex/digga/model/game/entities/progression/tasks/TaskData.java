package com.torromex.digga.model.game.entities.progression.tasks;

import com.torromex.digga.model.game.entities.achievements.AchievementData;

/**
 * Preset of one achievement or quest, read from the "achievements" collection of the game
 * configuration: the achievements' own preset, under the name the tasks use.
 */
public class TaskData extends AchievementData {
}
