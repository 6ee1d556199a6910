/*
 * Holds the counters, flags and timestamps that the easter manager reads and writes directly
 * through package-private fields. Jackson ignores unknown keys when reading. Only the monster
 * activation time and the three reduce-game fields are marked @JsonProperty; all others are
 * @JsonIgnore, so only those four survive a save and reload.
 */
package com.torromex.digga.model.easters;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EastersState {

    //nukacola
    @JsonIgnore
    int capTapCounter;
    @JsonIgnore
    Actor bottleCap;

    @JsonIgnore //DiamondPickaxe
            Map<Integer, Boolean> soldMinerals = new HashMap<>();
    @JsonIgnore //DiamondPickaxe
            long saleTimer;
    @JsonIgnore
    boolean diamondPickaxeAvailable = false;

    /**
     * A negative value means no tap window is open, so the first girder tap opens one instead of
     * being counted.
     */
    @JsonIgnore //Gandalf Easter
            float tapTimer = -1;
    @JsonIgnore //Gandalf Easter
            float gandalfTimer = -1;
    @JsonIgnore //Gandalf Easter
            int girderTapCounter = 0;
    @JsonIgnore float gandalfAlpha = 0;

    @JsonIgnore
    long mt4bwuSoundPlayTime;

    @JsonIgnore
    long mineralsRequestSoundPlayTime = -1;
    @JsonIgnore
    int mineralsRequestTaps = 0;
    //shelter
    @JsonIgnore
    boolean shelterRewardWasGrabbed;

    //REMEMBER-Fatality easter
    @JsonProperty // Monster phase easter
            long monsterActivationTime;
    @JsonIgnore
            boolean monsterFatalityAvailable;
    @JsonIgnore
            int monsterFinishHimTaps;

    /**
     * Reset to the configured initial chance whenever the monster hides, and raised by a step
     * after each reduce-game round.
     */
    @JsonProperty //monster reduce game
    float monsterReduceGameLoseChance;
    @JsonProperty //monster reduce game
    boolean monsterReduceGameLost;
    @JsonProperty //monster reduce game
    int monsterReduceGameTaps;

    /**
     * -1 means no mineral has been renamed yet; the manager only sets this id while it is
     * negative.
     */
    @JsonIgnore // DragonGlass easter, Jon Snow
            long dragonGlassId = -1;
}
