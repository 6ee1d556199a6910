/*
 * Jackson-bound tuning values for optional in-game events: per-feature enabled flags plus chances,
 * tap counts, times, intervals and alpha values, each read from a snake_case JSON key. Keys
 * missing from the JSON leave the Java default of false, 0 or null. The getters only return the
 * fields, so every rule about a value lies with the code that reads it.
 */
package com.torromex.digga.model.easters;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;

/**
 * Extra keys in the JSON are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
public class EastersData {
    // Public, so callers can change it as well as read it through isSpinnerEnabled; the same holds
    // for jonSnowEnabled.
    @JsonProperty("spinner_enabled")
    public boolean spinnerEnabled;

    // No range check is made here on any chance, alpha, time or interval value; whatever the JSON
    // holds is returned as is.
    @JsonProperty("spinner_appearance_chance")
    private float spinnerAppearanceChance;

    @JsonProperty("nukacola_enabled")
    private boolean nukaColaEnabled;

    // The cap pair: a tap count and a chance, both 0 when their keys are absent.
    @JsonProperty("cap_tap_to_change")
    private int capTapToChange;
    @JsonProperty("cap_change_chance")
    private float capChangeChance;

    @JsonProperty("pickaxe_enabled")
    private boolean pickaxeEnabled;
    // Stored as a long, like the other time and interval fields below except the gandalf ones,
    // which are floats.
    @JsonProperty("time_for_pickaxe")
    private long timeForPickaxe;

    // The gandalf group holds one enabled flag, four floats for alpha step, alpha cap, tap timer
    // and appear time, and an int tap count.
    @JsonProperty("gandalf_enabled")
    private boolean gandalfEnabled;
    @JsonProperty("gandalf_alpha_increment")
    private float gandalfAlphaIncrement;
    @JsonProperty("gandalf_alpha_cap")
    private float gandalfAlphaCap;
    @JsonProperty("gandalf_tap_timer")
    private float gandalfTapTimer;
    @JsonProperty("gandalf_appear_time")
    private float gandalfAppearTime;
    @JsonProperty("gandalf_taps_for_change")
    private int gandalfTapsForChange;

    // The mt4bwu group pairs a float energy requirement and chance with a long interval.
    @JsonProperty("mt4bwu_enabled")
    private boolean mt4bwuEnabled;
    @JsonProperty("mt4bwu_required_energy")
    private float mt4bwuRequiredEnergy;
    @JsonProperty("mt4bwu_chance")
    private float mt4bwuChance;
    @JsonProperty("mt4bwu_interval")
    private long mt4bwuInterval;

    // Key prefixes differ here: the flag uses mineral_requirements while the other three keys use
    // mineral_request.
    @JsonProperty("mineral_requirements_enabled")
    private boolean mineralRequirementsEnabled;
    @JsonProperty("mineral_request_taps")
    private int mineralRequestTaps;
    @JsonProperty("mineral_request_chance")
    private float mineralRequestChance;
    @JsonProperty("mineral_request_interval")
    private long mineralRequestInterval;

    @JsonProperty("devil_mole_enabled")
    private boolean devilMoleEnabled;

    @JsonProperty("shelter_111_enabled")
    private boolean shelterEnabled;
    // A BBNumber object, unlike the primitive fields, so it stays null when shelter_reward is
    // missing.
    @JsonProperty("shelter_reward")
    private BBNumber shelterReward;

    @JsonProperty("monster_fatality_enabled")
    private boolean monsterFatalityEnabled;

    // Two monster features share this block: fatality time and taps, and reduce-game values for
    // taps, starting lose chance and its step, time reduction and lost time.
    @JsonProperty("monster_game_enabled")
    private boolean monsterGameEnabled;
    @JsonProperty("monster_fatality_time")
    private long monsterFatalityTime;
    @JsonProperty("monster_fatality_taps")
    private int monsterFatalityTaps;
    @JsonProperty("monster_reduce_game_taps")
    private int monsterReduceGameTaps;
    @JsonProperty("monster_reduce_game_lose_chance_step")
    private float monsterReduceGameLoseChanceStep;
    @JsonProperty("monster_reduce_game_time_reduction")
    private long monsterReduceGameTimeReduction;
    @JsonProperty("monster_reduce_game_lost_time")
    private long monsterReduceGameLostTime;
    @JsonProperty("monster_reduce_game_init_lose_chance")
    private float monsterReduceGameInitLoseChance;

    @JsonProperty("jon_snow_enabled")
    public boolean jonSnowEnabled;

    // Both string fields are null when their keys are absent.
    @JsonProperty("got_nick_trigger")
    private String gotNickTrigger;
    @JsonProperty("got_mineral_caption")
    private String gotMineralCaption;

    // Getters carry @JsonIgnore so Jackson uses only the annotated fields as JSON accessors; each
    // returns its field unchanged.
    @JsonIgnore
    public boolean isSpinnerEnabled() {
        return spinnerEnabled;
    }

    @JsonIgnore
    public float getSpinnerAppearanceChance() {
        return spinnerAppearanceChance;
    }

    @JsonIgnore
    public boolean isNukaColaEnabled() {
        return nukaColaEnabled;
    }

    @JsonIgnore
    public int getCapTapToChange() {
        return capTapToChange;
    }

    @JsonIgnore
    public float getCapChangeChance() {
        return capChangeChance;
    }

    @JsonIgnore
    public boolean isPickaxeEnabled() {
        return pickaxeEnabled;
    }

    @JsonIgnore
    public long getTimeForPickaxe() {
        return timeForPickaxe;
    }

    @JsonIgnore
    public boolean isGandalfEnabled() {
        return gandalfEnabled;
    }

    @JsonIgnore
    public float getGandalfAlphaIncrement() {
        return gandalfAlphaIncrement;
    }

    @JsonIgnore
    public float getGandalfAlphaCap() {
        return gandalfAlphaCap;
    }

    @JsonIgnore
    public float getGandalfTapTimer() {
        return gandalfTapTimer;
    }

    @JsonIgnore
    public float getGandalfAppearTime() {
        return gandalfAppearTime;
    }

    @JsonIgnore
    public int getGandalfTapsForChange() {
        return gandalfTapsForChange;
    }

    @JsonIgnore
    public boolean isMt4bwuEnabled() {
        return mt4bwuEnabled;
    }

    @JsonIgnore
    public float getMt4bwuRequiredEnergy() {
        return mt4bwuRequiredEnergy;
    }

    @JsonIgnore
    public float getMt4bwuChance() {
        return mt4bwuChance;
    }

    @JsonIgnore
    public long getMt4bwuInterval() {
        return mt4bwuInterval;
    }

    @JsonIgnore
    public boolean isMineralRequirementsEnabled() {
        return mineralRequirementsEnabled;
    }

    @JsonIgnore
    public int getMineralRequestTaps() {
        return mineralRequestTaps;
    }

    @JsonIgnore
    public float getMineralRequestChance() {
        return mineralRequestChance;
    }

    @JsonIgnore
    public long getMineralRequestInterval() {
        return mineralRequestInterval;
    }

    @JsonIgnore
    public boolean isDevilMoleEnabled() {
        return devilMoleEnabled;
    }

    @JsonIgnore
    public boolean isShelterEnabled() {
        return shelterEnabled;
    }

    // May return null, as the field stays null when its key is missing.
    @JsonIgnore
    public BBNumber getShelterReward() {
        return shelterReward;
    }

    @JsonIgnore
    public boolean isMonsterFatalityEnabled() {
        return monsterFatalityEnabled;
    }

    @JsonIgnore
    public boolean isMonsterGameEnabled() {
        return monsterGameEnabled;
    }

    @JsonIgnore
    public long getMonsterFatalityTime() {
        return monsterFatalityTime;
    }

    @JsonIgnore
    public int getMonsterFatalityTaps() {
        return monsterFatalityTaps;
    }

    @JsonIgnore
    public int getMonsterReduceGameTaps() {
        return monsterReduceGameTaps;
    }

    @JsonIgnore
    public float getMonsterReduceGameLoseChanceStep() {
        return monsterReduceGameLoseChanceStep;
    }

    @JsonIgnore
    public long getMonsterReduceGameTimeReduction() {
        return monsterReduceGameTimeReduction;
    }

    @JsonIgnore
    public long getMonsterReduceGameLostTime() {
        return monsterReduceGameLostTime;
    }

    @JsonIgnore
    public float getMonsterReduceGameInitLoseChance() {
        return monsterReduceGameInitLoseChance;
    }

    @JsonIgnore
    public boolean isJonSnowEnabled() {
        return jonSnowEnabled;
    }

    // Returns null when got_nick_trigger was absent.
    @JsonIgnore
    public String getGotNickTrigger() {
        return gotNickTrigger;
    }

    // Returns null when got_mineral_caption was absent.
    @JsonIgnore
    public String getGotMineralCaption() {
        return gotMineralCaption;
    }
}
