/*
 * Keeps a process-wide registry of AchievementData keyed by identifier. It is created by init and
 * reached through getInstance, which returns null until init has run. Achievements are made by
 * feeding the data, and optionally a prototype, into one shared Achievement.Builder, which is
 * cleaned after each build.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Map;

public class AchievementFactory {
    private static AchievementFactory INSTANCE;

    /**
     * The builder holds state between setData and build, so generate calls must not overlap; clean
     * resets it afterwards.
     */
    private Achievement.Builder builder = new Achievement.Builder();

    private Map<Integer, AchievementData> identifierToAchievementData;

    public static AchievementFactory getInstance() {
        return INSTANCE;
    }

    public static void init(Iterable<AchievementData> achievementDataList) {
        // Calling init again replaces the whole registry with a new instance.
        INSTANCE = new AchievementFactory(achievementDataList);
    }

    private AchievementFactory(Iterable<AchievementData> achievementDataList) {
        identifierToAchievementData = Stream.of(achievementDataList).collect(Collectors.toMap(
                AchievementData::getIdentifier,
                d -> d
        ));
    }

    public AchievementData getDataById(int id) {
        // Returns null for an unknown id, and generateAchievement passes that null on to setData.
        return identifierToAchievementData.get(id);
    }

    /**
     * Generates Achievement instance from existing AchievementData
     * @param id - id of AchievementData
     * @return Achievement instance derived from id
     */
    public Achievement generateAchievement(int id) {
        Achievement achievement = builder
                .setData(getDataById(id))
                .build();

        builder.clean();

        return achievement;
    }

    /**
     * Builds a new achievement with the same identifier as origin and passes origin to the builder
     * as its prototype.
     */
    public Achievement generateAchievementFromAnother(Achievement origin) {
        Achievement achievement = builder
                .setData(getDataById(origin.getIdentifier()))
                .setPrototype(origin)
                .build();

        builder.clean();

        return achievement;
    }

    public Iterable<Integer> getAllAchievementsIdentifiers() {
        return identifierToAchievementData.keySet();
    }
}
