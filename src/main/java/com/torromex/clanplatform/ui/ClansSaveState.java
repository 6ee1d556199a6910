/*
 * Serializable container for the clan save data, written with Jackson under short property keys.
 * It keeps the rewarding state, the warehouse state and a nickname-editor flag. Unknown keys are
 * skipped when reading, and the flag can only be switched from false to true.
 */
package com.torromex.clanplatform.ui;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.clanplatform.ui.model.rewards.IRewardingState;
import com.torromex.clanplatform.ui.model.warehouse.IWarehouseState;

@JsonIgnoreProperties(ignoreUnknown = true)
class ClansSaveState implements IClansSaveState {
    @JsonProperty("rwrds")
    private IRewardingState rewardingState;
    @JsonProperty("wh")
    private IWarehouseState warehouseState;
    @JsonProperty("nne_shwd")
    private boolean nicknameEditorShowed;

    @Override
    @JsonIgnore
    public void setNicknameEditorShowed() {
        nicknameEditorShowed = true;
    }

    @Override
    @JsonIgnore
    public boolean isNicknameEditorShowed() {
        return nicknameEditorShowed;
    }

    IWarehouseState getWarehouseState() {
        return warehouseState;
    }

    void setWarehouseState(IWarehouseState warehouseState) {
        this.warehouseState = warehouseState;
    }

    IRewardingState getRewardingState() {
        return rewardingState;
    }

    void setRewardingState(IRewardingState rewardingState) {
        this.rewardingState = rewardingState;
    }
}
