/*
 * Holds quest settings read from JSON: how many quests a pack holds, the crystal price of
 * replacing a quest, and the kilometre depth at which quests unlock.
 */
package com.torromex.digga.model.game.entities.progression;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;

public class QuestModuleData {

    @JsonProperty("pack_size")
    private int packSize;

    @JsonProperty("replace_price")
    private BBNumber replaceQuestPrice;

    @JsonProperty("enable_km")
    private long unlockKm;

    int getPackSize() {
        return packSize;
    }

    BBNumber getReplaceQuestPrice() {
        return replaceQuestPrice;
    }

    public long getUnlockKm() {
        return unlockKm;
    }
}
