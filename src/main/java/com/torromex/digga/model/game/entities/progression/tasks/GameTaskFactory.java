package com.torromex.digga.model.game.entities.progression.tasks;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Map;

public class GameTaskFactory {
    /**
     * Null until init is called; getInstance returns it unchecked.
     */
    private static GameTaskFactory INSTANCE;
    private Map<Integer, TaskData> identifierToAchievementData;
    private GameTask.Builder builder;

    public static GameTaskFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the whole table. Tasks built earlier keep their old TaskData until regenerated
     * through generateAchievementFromAnother.
     */
    public static void init(Iterable<TaskData> achievementsData) {
        INSTANCE = new GameTaskFactory(achievementsData);
    }

    private GameTaskFactory(Iterable<TaskData> achievementsData) {
        builder = new GameTask.Builder();
        // Duplicate identifiers in the presets make toMap throw.
        identifierToAchievementData = Stream.of(achievementsData)
                .collect(Collectors.toMap(TaskData::getIdentifier, data -> data));
    }

    /**
     *
     * @param identifier identifier of achievement
     * @return achievement data corresponding with identifier
     */
    public TaskData getDataById(int identifier) {
        return identifierToAchievementData.get(identifier);
    }

    /**
     * Generate new achievement identified by "identifier"
     * @param identifier identifier of new achievement
     * @return new achievement with level = 0
     */
    public GameTask generateGameTask(int identifier) {
        // Not thread-safe: the shared builder holds state between setData and clean.
        GameTask generated = builder.setData(getDataById(identifier)).build();
        builder.clean();
        return generated;
    }

    /**
     * Generate new achievement strategy just like given achievement but using values from preset achievement's data (implementation)
     * @param currentState achievement whose level is carried over to the new one
     * @return new achievement just like given achievement
     */
    public GameTask generateAchievementFromAnother(GameTask currentState) {
        // If the identifier is no longer in the presets, data is null and the result is null.
        TaskData newData = getDataById(currentState.getIdentifier());
        GameTask generated = builder.setData(newData).setPrototype(currentState).build();
        builder.clean();
        return generated;
    }

    /**
     * @return currently loaded achievements identifiers
     */
    public Iterable<Integer> getAllAchievementsIdentifiers() {
        return identifierToAchievementData.keySet();
    }
}
