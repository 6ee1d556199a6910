/*
 * Gives access to the two progression submodules, quests and achievements.
 */
package com.torromex.digga.model.game.entities.progression;

public interface IProgressionManager {
    IQuestModule questModule();

    IAchievementModule achievementModule();
}
