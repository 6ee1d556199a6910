/*
 * Read access to which tutorial steps and alerts the player has completed or seen, covering
 * welcome, teleport, checkpoints, energy, warehouse, leveling, engines, quests, pets and mine
 * boosters.
 */
package com.torromex.digga.model.tutorial;

public interface ITutorialState {
    boolean isWelcomeCompleted();
    boolean isFirstPartTutorialCompleted();
    boolean isSecondPartTutorialCompleted();
    boolean isTeleportTutorialCompleted();

    boolean isTeleportWelcomeCompleted();
    boolean isTeleportTutorialReawardGot();
    boolean isNeedFreeTeleport();

    /**
     * This is the one flag callers can also change, through setNeedStartNextAlerts below.
     */
    boolean isNeedStartNextAlerts();
    boolean isCheckpointsCompleted();
    boolean isEnergyCompleted();
    boolean isWarehouseOpenCompleted();
    boolean isLevelingOpenCompleted();

    boolean isEnginesOpenCompleted();

    boolean isQuestsTabShowed();

    boolean isPetsOpenCompleted();

    boolean isQuestWelcomeCompleted();

    boolean isQuestNextCompleted();

    boolean isPetsWelcomeCompleted();

    boolean isWarehouseSellCompleted();
    boolean isEnginesCraftShowed();
    boolean isEnginesBuyCompleted();
    /**
     * The only mutator in the interface, and it writes the value that isNeedStartNextAlerts
     * reports.
     */
    void setNeedStartNextAlerts(boolean needStartNextAlerts);
    boolean isPetsPartsCompleted();
    boolean isEnginesCraftCompleted();
    boolean isEnginesInstallCompleted();
    boolean isWarehouseSellShowed();
    boolean isPetsWelcomeChestCompleted();
    boolean isPetsChestCompleted();
    boolean isPetsTutorialCompleted();
    boolean isMineBoostersCompleted();
}
