/*
 * Represents a held quantity of one mineral type together with its static MineralData, and
 * supplies its display text. The amount is kept in a ProtectedBigDecimal and handed out as a
 * BBNumber. Captions and descriptions prefer a rename recorded by the EastersManager over the
 * data's name.
 */
package com.torromex.digga.model.game.entities.minerals;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.common.ProtectedBigDecimal;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.easters.EastersManager;

public class Mineral {

    private ProtectedBigDecimal amount = new ProtectedBigDecimal();
    private MineralData data;
    private int identifier;

    @JsonIgnore
    public MineralData getData() {
        return data;
    }

    public int getIdentifier() {
        return identifier;
    }

    public BBNumber getAmount() {
        // Each call converts the stored decimal into a BBNumber through its string form.
        return NumberFactory.fromString(amount.toString());
    }

    //region CONSTRUCTORS

    private Mineral() { }

    /**
     * Keeps the identifier and amount of the given mineral while swapping in new data.
     */
    public Mineral(Mineral mineral, MineralData data) {
        this.data = data;
        this.identifier = mineral.getIdentifier();
        this.amount.setValue(mineral.getAmount());
    }

    /**
     * The amount stays at the ProtectedBigDecimal's initial value.
     */
    public Mineral(MineralData data){
        this.identifier = data.getIdentifier();
        this.data = data;
    }

    public Mineral(Mineral original) {
        this(original, original.data);
    }

    void setAmount(BBNumber bbNumber) {
        amount.setValue(bbNumber);
    }

    //endregion

    //region UI
    @JsonIgnore
    public String getIconName() {
        return "mineral";
    }

    @JsonIgnore
    public String getCaption() {
        EastersManager eastersManager = CoreManager.getInstance().getEastersManager();
        if (eastersManager.isMineralRenamed(identifier)) {
            return eastersManager.getMineralCaption(identifier);
        }
        return getData().getName();
    }

    @JsonIgnore
    public String getDescription() {
        String result = getData().getName();
        EastersManager eastersManager = CoreManager.getInstance().getEastersManager();
        // Chooses the name the same way as getCaption and then appends a suffix, so a caption X
        // becomes X_TEXT.
        result =  eastersManager.isMineralRenamed(identifier) ? eastersManager.getMineralCaption(identifier) : result;
        return String.format("%s_TEXT", result);
    }

    //endregion

}
