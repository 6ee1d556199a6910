/*
 * Keeps a player's tutorial progress as independent boolean flags plus one long value, which
 * Jackson reads and writes through the annotated fields. Callers query progress through the
 * ITutorialState getters and change it through plain setters, and nothing here ties one step to
 * another, so completing a later step never sets an earlier one. isNeedFreeTeleport is the only
 * value computed from other flags instead of being stored. parseIosMap lays flags from a loosely
 * typed map of numeric values over the current state and leaves any flag whose key is absent as it
 * was.
 */
package com.torromex.digga.model.tutorial;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.NumberFactory;

import java.util.Map;

/**
 * Every field starts as false or 0 by Java default, so a new object, or one deserialized from JSON
 * that lacks a property, reports that step as not done.
 */
public class TutorialState implements ITutorialState{

    /**
     * parseIosMap sets the first two milestones from keys that differ from their field names, and
     * it never sets checkpointsCompleted or needStartNextAlerts.
     */
    @JsonProperty
    private boolean firstPartTutorialCompleted;
    @JsonProperty
    private boolean secondPartTutorialCompleted;
    @JsonProperty
    private boolean checkpointsCompleted;
    @JsonProperty
    private boolean needStartNextAlerts;

    /**
     * The Showed flags are stored apart from the matching Completed flags, so a step can be
     * recorded as shown without being completed, or the other way round.
     */
    @JsonProperty
    private boolean welcomeCompleted;
    @JsonProperty
    private boolean energyCompleted;
    @JsonProperty
    private boolean warehouseOpenCompleted;
    @JsonProperty
    private boolean warehouseSellShowed;
    @JsonProperty
    private boolean warehouseSellCompleted;
    @JsonProperty
    private boolean levelingOpenCompleted;
    @JsonProperty
    private boolean enginesOpenCompleted;
    @JsonProperty
    private boolean enginesBuyCompleted;
    @JsonProperty
    private boolean enginesCraftCompleted;
    @JsonProperty
    private boolean enginesCraftShowed;
    @JsonProperty
    private boolean enginesInstallCompleted;
    @JsonProperty
    private boolean mineBoostersCompleted;

    /**
     * The pet, teleport and quest flags are only stored and serialized here; parseIosMap has no
     * key for any of them, so applying a map leaves them unchanged.
     */
    @JsonProperty
    private boolean petsWelcomeCompleted;
    @JsonProperty
    private boolean petsOpenCompleted;
    @JsonProperty
    private boolean petsPartsCompleted;
    @JsonProperty
    private boolean petsChestCompleted;
    @JsonProperty
    private boolean petsWelcomeChestCompleted;
    @JsonProperty
    private boolean petsTutorialCompleted;

    @JsonProperty
    private boolean teleportWelcomeCompleted;
    @JsonProperty
    private boolean teleportTutorialCompleted;
    /**
     * Read by isNeedFreeTeleport together with teleportWelcomeCompleted, so setting it to true
     * turns that derived value off.
     */
    @JsonProperty
    private boolean teleportTutorialReawardGot;
    @JsonProperty
    private boolean questsTabShowed;
    @JsonProperty
    private boolean questWelcomeCompleted;
    @JsonProperty
    private boolean questNextCompleted;

    /**
     * A raw long with no unit or range check in this class; the getter and setter pass it through
     * unchanged, and parseIosMap does not set it.
     */
    @JsonProperty
    private long timeToQuests;

    @Override
    @JsonIgnore
    public boolean isFirstPartTutorialCompleted() {
        return firstPartTutorialCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isSecondPartTutorialCompleted() {
        return secondPartTutorialCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isCheckpointsCompleted() {
        return checkpointsCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isWelcomeCompleted() {
        return welcomeCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isEnergyCompleted() {
        return energyCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isWarehouseOpenCompleted() {
        return warehouseOpenCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isWarehouseSellShowed() {
        return warehouseSellShowed;
    }

    @Override
    @JsonIgnore
    public boolean isWarehouseSellCompleted() {
        return warehouseSellCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isLevelingOpenCompleted() {
        return levelingOpenCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isEnginesOpenCompleted() {
        return enginesOpenCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isEnginesBuyCompleted() {
        return enginesBuyCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isEnginesCraftCompleted() {
        return enginesCraftCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isEnginesCraftShowed() {
        return enginesCraftShowed;
    }

    @Override
    @JsonIgnore
    public boolean isEnginesInstallCompleted() {
        return enginesInstallCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isMineBoostersCompleted() {
        return mineBoostersCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isPetsWelcomeCompleted() {
        return petsWelcomeCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isPetsOpenCompleted() {
        return petsOpenCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isPetsPartsCompleted() {
        return petsPartsCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isPetsChestCompleted() {
        return petsChestCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isPetsWelcomeChestCompleted() {
        return petsWelcomeChestCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isPetsTutorialCompleted() {
        return petsTutorialCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isTeleportWelcomeCompleted() {
        return teleportWelcomeCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isTeleportTutorialCompleted() {
        return teleportTutorialCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isTeleportTutorialReawardGot() {
        return teleportTutorialReawardGot;
    }

    /**
     * Computed on each call and never stored. For example, with the welcome flag true and the
     * reward flag false it returns true, and once setTeleportTutorialReawardGot(true) is called it
     * returns false. If the welcome flag is false, it returns false whatever the reward flag
     * holds.
     */
    @Override
    @JsonIgnore
    public boolean isNeedFreeTeleport() {
        return (teleportWelcomeCompleted && !teleportTutorialReawardGot);
    }

    @Override
    public boolean isQuestsTabShowed() {
        return questsTabShowed;
    }

    @Override
    @JsonIgnore
    public boolean isQuestWelcomeCompleted() {
        return questWelcomeCompleted;
    }

    @Override
    @JsonIgnore
    public boolean isQuestNextCompleted() {
        return questNextCompleted;
    }

    @JsonIgnore
    public long getTimeToQuests() {
        return timeToQuests;
    }

    /**
     * Each setter assigns its value with no check and no side effect; passing false clears a step
     * that was already set.
     */
    @JsonIgnore
    public void setFirstPartTutorialCompleted(boolean firstPartTutorialCompleted) {
        this.firstPartTutorialCompleted = firstPartTutorialCompleted;
    }

    @JsonIgnore
    public void setSecondPartTutorialCompleted(boolean secondPartTutorialCompleted) {
        this.secondPartTutorialCompleted = secondPartTutorialCompleted;
    }

    @JsonIgnore
    public void setCheckpointsCompleted(boolean checkpointsCompleted) {
        this.checkpointsCompleted = checkpointsCompleted;
    }

    @JsonIgnore
    public void setWelcomeCompleted(boolean welcomeCompleted) {
        this.welcomeCompleted = welcomeCompleted;
    }

    @JsonIgnore
    public void setEnergyCompleted(boolean energyCompleted) {
        this.energyCompleted = energyCompleted;
    }

    @JsonIgnore
    public void setWarehouseOpenCompleted(boolean warehouseOpenCompleted) {
        this.warehouseOpenCompleted = warehouseOpenCompleted;
    }

    @JsonIgnore
    public void setWarehouseSellShowed(boolean warehouseSellShowed) {
        this.warehouseSellShowed = warehouseSellShowed;
    }

    @JsonIgnore
    public void setWarehouseSellCompleted(boolean warehouseSellCompleted) {
        this.warehouseSellCompleted = warehouseSellCompleted;
    }

    @JsonIgnore
    public void setLevelingOpenCompleted(boolean levelingOpenCompleted) {
        this.levelingOpenCompleted = levelingOpenCompleted;
    }

    @JsonIgnore
    public void setEnginesOpenCompleted(boolean enginesOpenCompleted) {
        this.enginesOpenCompleted = enginesOpenCompleted;
    }

    @JsonIgnore
    public void setEnginesBuyCompleted(boolean enginesBuyCompleted) {
        this.enginesBuyCompleted = enginesBuyCompleted;
    }

    @JsonIgnore
    public void setEnginesCraftCompleted(boolean enginesCraftCompleted) {
        this.enginesCraftCompleted = enginesCraftCompleted;
    }

    @JsonIgnore
    public void setEnginesCraftShowed(boolean enginesCraftShowed) {
        this.enginesCraftShowed = enginesCraftShowed;
    }

    @JsonIgnore
    public void setEnginesInstallCompleted(boolean enginesInstallCompleted) {
        this.enginesInstallCompleted = enginesInstallCompleted;
    }

    @JsonIgnore
    public void setMineBoostersCompleted(boolean mineBoostersCompleted) {
        this.mineBoostersCompleted = mineBoostersCompleted;
    }

    @JsonIgnore
    public void setPetsWelcomeCompleted(boolean petsWelcomeCompleted) {
        this.petsWelcomeCompleted = petsWelcomeCompleted;
    }

    @JsonIgnore
    public void setPetsOpenCompleted(boolean petsOpenCompleted) {
        this.petsOpenCompleted = petsOpenCompleted;
    }

    @JsonIgnore
    public void setPetsPartsCompleted(boolean petsPartsCompleted) {
        this.petsPartsCompleted = petsPartsCompleted;
    }

    @JsonIgnore
    public void setPetsChestCompleted(boolean petsChestCompleted) {
        this.petsChestCompleted = petsChestCompleted;
    }

    @JsonIgnore
    public void setPetsWelcomeChestCompleted(boolean petsWelcomeChestCompleted) {
        this.petsWelcomeChestCompleted = petsWelcomeChestCompleted;
    }

    @JsonIgnore
    public void setPetsTutorialCompleted(boolean petsTutorialCompleted) {
        this.petsTutorialCompleted = petsTutorialCompleted;
    }

    @JsonIgnore
    public void setTeleportWelcomeCompleted(boolean teleportWelcomeCompleted) {
        this.teleportWelcomeCompleted = teleportWelcomeCompleted;
    }

    @JsonIgnore
    public void setTeleportTutorialCompleted(boolean teleportTutorialCompleted) {
        this.teleportTutorialCompleted = teleportTutorialCompleted;
    }

    @JsonIgnore
    public void setTeleportTutorialReawardGot(boolean teleportTutorialReawardGot) {
        this.teleportTutorialReawardGot = teleportTutorialReawardGot;
    }

    @JsonIgnore
    public void setQuestsTabShowed(boolean questsTabShowed) {
        this.questsTabShowed = questsTabShowed;
    }

    @JsonIgnore
    public void setQuestWelcomeCompleted(boolean questWelcomeCompleted) {
        this.questWelcomeCompleted = questWelcomeCompleted;
    }

    @JsonIgnore
    public void setQuestNextCompleted(boolean questNextCompleted) {
        this.questNextCompleted = questNextCompleted;
    }

    @JsonIgnore
    public void setTimeToQuests(long timeToQuests) {
        this.timeToQuests = timeToQuests;
    }

    @Override
    @JsonIgnore
    public boolean isNeedStartNextAlerts() {
        return needStartNextAlerts;
    }

    @Override
    @JsonIgnore
    public void setNeedStartNextAlerts(boolean needStartNextAlerts) {
        this.needStartNextAlerts = needStartNextAlerts;
    }

    /**
     * Overwrites only the flags whose keys are present in the map. Each present value is turned
     * into text, parsed by NumberFactory and compared with zero, so the map may hold numbers or
     * numeric strings. Each key writes a different field, so the order of the checks does not
     * change the result.
     */
    public void parseIosMap(Map<String, Object> map) {
        // A null map is a no-op and leaves every flag as it was. An empty map gives the same
        // result, because no key matches.
        if (map == null) {
            return;
        }

        // Any key that is present must map to a non-null value, since toString is called on it. A
        // value that parses to 1 gives true, and 0 or any negative number gives false. For
        // example, "1" becomes 1.0, which is greater than 0.0, so the flag becomes true.
        if (map.containsKey("isEnginesCraftCompleted")) {
            enginesCraftCompleted = NumberFactory.fromString(map.get("isEnginesCraftCompleted").toString()).toDouble() > 0.0;
        }
        if (map.containsKey("isEnginesBuyCompleted")) {
            enginesBuyCompleted = NumberFactory.fromString(map.get("isEnginesBuyCompleted").toString()).toDouble() > 0.0;
        }
        if (map.containsKey("isMineBoostersCompleted")) {
            mineBoostersCompleted = NumberFactory.fromString(map.get("isMineBoostersCompleted").toString()).toDouble() > 0.0;
        }
        if (map.containsKey("isEnergyCompleted")) {
            energyCompleted = NumberFactory.fromString(map.get("isEnergyCompleted").toString()).toDouble() > 0.0;
        }
        if (map.containsKey("isEnginesOpenCompleted")) {
            enginesOpenCompleted = NumberFactory.fromString(map.get("isEnginesOpenCompleted").toString()).toDouble() > 0.0;
        }

        // Here the map key isTutorialCompleted sets firstPartTutorialCompleted, so a maintainer
        // searching for the field name will not find it among the keys.
        if (map.containsKey("isTutorialCompleted")) {
            firstPartTutorialCompleted = NumberFactory.fromString(map.get("isTutorialCompleted").toString()).toDouble() > 0.0;
        }

        if (map.containsKey("isWarehouseSellShowed")) {
            warehouseSellShowed = NumberFactory.fromString(map.get("isWarehouseSellShowed").toString()).toDouble() > 0.0;
        }

        if (map.containsKey("isWelcomeCompleted")) {
            welcomeCompleted = NumberFactory.fromString(map.get("isWelcomeCompleted").toString()).toDouble() > 0.0;
        }

        if (map.containsKey("isEnginesInstallCompleted")) {
            enginesInstallCompleted = NumberFactory.fromString(map.get("isEnginesInstallCompleted").toString()).toDouble() > 0.0;
        }

        if (map.containsKey("isEnginesCraftShowed")) {
            enginesCraftShowed = NumberFactory.fromString(map.get("isEnginesCraftShowed").toString()).toDouble() > 0.0;
        }

        if (map.containsKey("isLevelingOpenCompleted")) {
            levelingOpenCompleted = NumberFactory.fromString(map.get("isLevelingOpenCompleted").toString()).toDouble() > 0.0;
        }

        if (map.containsKey("isWarehouseOpenCompleted")) {
            warehouseOpenCompleted = NumberFactory.fromString(map.get("isWarehouseOpenCompleted").toString()).toDouble() > 0.0;
        }

        // This key fills secondPartTutorialCompleted, the second milestone, even though its name
        // does not match the field.
        if (map.containsKey("isFuckingTutorialCompleted")) {
            secondPartTutorialCompleted = NumberFactory.fromString(map.get("isFuckingTutorialCompleted").toString()).toDouble() > 0.0;
        }

        // The key is matched exactly as spelled here, and a map that spells it any other way
        // leaves warehouseSellCompleted unchanged.
        if (map.containsKey("isWarehouseSellComleted")) {
            warehouseSellCompleted = NumberFactory.fromString(map.get("isWarehouseSellComleted").toString()).toDouble() > 0.0;
        }
    }
}
