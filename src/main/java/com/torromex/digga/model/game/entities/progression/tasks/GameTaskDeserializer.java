/*
 * Rebuilds a saved GameTask from JSON. It reads the flat Root record, asks the factory for a fresh
 * task with that identifier, then copies the level and each subclass's saved counters onto it. The
 * concrete type comes from the identifier's current TaskData rather than from the JSON, so saved
 * state lands on whatever subclass that caption now maps to. An unknown identifier or a failing
 * factory yields null.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.torromex.common.number.BBNumber;

import java.io.IOException;
import java.util.List;

public class GameTaskDeserializer extends JsonDeserializer<GameTask> {
    @Override
    public GameTask deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // The whole object is bound into Root at once; a field absent from the JSON stays null for
        // the numbers and the list, or 0 for the ints.
        Root root = p.readValueAs(Root.class);
        if (root == null) return null;
        GameTask gameTask = null;
        // Any exception here is printed and treated as an unknown task, including the
        // NullPointerException from a factory whose init has not run.
        try {
            gameTask = GameTaskFactory.getInstance().generateGameTask(root.identifier);
        } catch(Exception e) {
            e.printStackTrace();
        }
        if (gameTask == null) return null;
        // Overwrites the level 0 that the builder's constructor set; the field is reachable
        // because the deserializer shares the task package.
        gameTask.level = root.level;
        // These type checks are independent rather than else-if, so a task that is an instance of
        // several listed types gets every matching assignment.
        if (gameTask instanceof TaskDigTime) {
            TaskDigTime digTime = (TaskDigTime)gameTask;
            digTime.needValue = root.needValue != null ? (long) root.needValue.toDouble() : 0;
            digTime.startValue = root.startValue != null ? (long) root.startValue.toDouble() : 0;
        }
        if(gameTask instanceof TaskChestOpen){
            TaskChestOpen chestOpen = (TaskChestOpen) gameTask;
            chestOpen.chestsOpened = root.chestsOpened;
        }
        if(gameTask instanceof TaskFortuneOutcome){
            TaskFortuneOutcome fortuneOutcome = (TaskFortuneOutcome)gameTask;
            fortuneOutcome.gotOutcomeTimes = root.gotOutcomeTimes;
        }
        if(gameTask instanceof TaskGirderPass){
            TaskGirderPass girderPass = (TaskGirderPass)gameTask;
            girderPass.activationId = root.activationId;
        }
        // Unlike most branches, these BBNumber fields are assigned as they are, so a missing value
        // stays null.
        if(gameTask instanceof TaskMineralsCollect){
            TaskMineralsCollect taskMineralsCollect = (TaskMineralsCollect) gameTask;
            taskMineralsCollect.mineralId = root.mineralId;
            taskMineralsCollect.startValue = root.startValue;
            taskMineralsCollect.needValue = root.needValue;
        }

        if(gameTask instanceof TaskBoostersActivation){
            TaskBoostersActivation taskB = (TaskBoostersActivation)gameTask;
            taskB.value = root.value != null ? (int) root.value.toDouble() : 0;
        }

        if(gameTask instanceof TaskCoinsCollect){
            TaskCoinsCollect taskB = (TaskCoinsCollect)gameTask;

            // Also assigned without conversion, so absent values stay null.
            taskB.value = root.value;
            taskB.needValue = root.needValue;
        }

        if (gameTask instanceof TaskMineralsTap) {
            TaskMineralsTap taskMineralsTap = (TaskMineralsTap)gameTask;
            taskMineralsTap.startValue = root.startValue != null ? (long) root.startValue.toDouble() : 0;
        }

        if (gameTask instanceof TaskTotalDailyBonus) {
            TaskTotalDailyBonus taskTotalDailyBonus = (TaskTotalDailyBonus)gameTask;
            taskTotalDailyBonus.startValue = root.startValue != null ? (int) root.startValue.toDouble() : 0;
        }

        if (gameTask instanceof TaskTowerFloors) {
            TaskTowerFloors taskTowerFloors = (TaskTowerFloors)gameTask;
            taskTowerFloors.startValue = root.startValue != null ? (int) root.startValue.toDouble() : 0;
        }

        if(gameTask instanceof TaskInteractiveBoosterActivation){
            TaskInteractiveBoosterActivation taskB = (TaskInteractiveBoosterActivation)gameTask;
            taskB.value = root.value != null ? (int) root.value.toDouble() : 0;
        }

        if(gameTask instanceof TaskBoxOpen){
            TaskBoxOpen taskB = (TaskBoxOpen)gameTask;
            taskB.value = root.value != null ? (int) root.value.toDouble() : 0;
        }

        if(gameTask instanceof TaskBoxGetReward){
            TaskBoxGetReward taskB = (TaskBoxGetReward)gameTask;
            taskB.value = root.value != null ? (int) root.value.toDouble() : 0;
        }

        if(gameTask instanceof TaskWatchStarsAds){
            TaskWatchStarsAds taskB = (TaskWatchStarsAds)gameTask;
            taskB.value = root.value != null ? (int) root.value.toDouble() : 0;
        }

        if(gameTask instanceof TaskTakeLeagueReward){
            TaskTakeLeagueReward taskB = (TaskTakeLeagueReward)gameTask;
            taskB.value = root.value != null ? (int) root.value.toDouble() : 0;
        }

        if(gameTask instanceof TaskFortuneCoinsOutcome){
            TaskFortuneCoinsOutcome taskB = (TaskFortuneCoinsOutcome)gameTask;
            taskB.value = root.value != null ? (int) root.value.toDouble() : 0;
        }

        if(gameTask instanceof TaskFortuneChestOutcome){
            TaskFortuneChestOutcome taskB = (TaskFortuneChestOutcome)gameTask;
            taskB.value = root.value != null ? (int) root.value.toDouble() : 0;
        }

        if(gameTask instanceof TaskClanDonationReceived){
            TaskClanDonationReceived taskB = (TaskClanDonationReceived)gameTask;
            taskB.value = root.value != null ? (int) root.value.toDouble() : 0;
        }

        if(gameTask instanceof TaskPetCreate){
            TaskPetCreate taskB = (TaskPetCreate)gameTask;
            taskB.needValue = root.needValue != null ? (int) root.needValue.toDouble() : 0;
            // Saved ids are appended to the list the task already holds, so any entries it created
            // itself stay ahead of them.
            if(root.acquired != null){
                taskB.acquired.addAll(root.acquired);
            }
        }

        return gameTask;
    }

    /**
     * Holds the saved fields of every subclass in one record; Jackson matches JSON names to these
     * public fields, and each task type reads only the ones it uses.
     */
    private static class Root {
        public int identifier;
        public int level;
        public BBNumber needValue;
        public BBNumber startValue;
        public BBNumber value;
        public int chestsOpened;
        public int gotOutcomeTimes;
        public int activationId;
        public int mineralId;
        public List<Integer> acquired;
    }
}
