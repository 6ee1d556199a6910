package com.torromex.digga.model.game.entities.progression;

public interface IAchievementModule {
    /**
     * Achievements not reached yet (level 0).
     */
    Iterable<Achievement> getActiveAchievements();

    /**
     * Achievements reached at least once, the ones still leveling first.
     */
    Iterable<Achievement> getCompletedAchievements();

    /**
     * @return the achievement with this identifier if it was reached at least once, else null
     */
    Achievement getCompletedAchievement(int identifier);
}
