package com.torromex.digga.model.game.entities.minerals;

import com.badlogic.gdx.math.MathUtils;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.pets.IPetState;
import com.torromex.digga.model.pets.PetManager;
import com.torromex.digga.model.pets.entities.PetData;
import com.torromex.digga.model.pets.entities.kinds.AlivedVialPet;
import com.torromex.digga.model.pets.entities.kinds.Pet;

/**
 * It means the source of mining a mineral.
 * It also counts the time until the next mineral is mined.
 *
 */
public class MineralSource {

    /**
     * The Constant MPS_OPTIMIZATION_SIMPLE_LEVEL.
     */
    private static final double MPS_OPTIMIZATION_SIMPLE_LEVEL = 10;

    /**
     * The Constant MPS_OPTIMIZATION_LEVEL.
     */
    private static final BBNumber MPS_OPTIMIZATION_LEVEL = NumberFactory.fromDouble(MPS_OPTIMIZATION_SIMPLE_LEVEL);

    /**
     * The mineral id.
     */
    private int mineralId;

    /**
     * The mining speed.
     */
    private BBNumber miningSpeed;

    /**
     * The time to next mineral.
     */
    private double timeToNextMineral;

    /**
     * The simple mining speed.
     */
    private double simpleMiningSpeed = 0;

    /**
     * Instantiates a new mineral source.
     *
     */
    private MineralSource() {
        miningSpeed = NumberFactory.fromDouble(0);
        simpleMiningSpeed = 0;
    }

    /**
     * Instantiates a new mineral source.
     *
     * @param mineralId          the mineral id
     * @param miningSpeedMinutes the mining speed minutes
     */
    public MineralSource(int mineralId, BBNumber miningSpeedMinutes) {
        this.mineralId = mineralId;
        miningSpeed = miningSpeedMinutes;
        simpleMiningSpeed = miningSpeedMinutes.toDouble();
        updateTimeToNextMineral();
    }

    /**
     * Instantiates a new mineral source from another one.
     *
     * @param other the other one
     */
    public MineralSource(MineralSource other) {
        // The copy draws a fresh random wait instead of keeping the other source's countdown.
        this(other.mineralId, other.miningSpeed);
    }

    /**
     * Gets the mineral id.
     *
     * @return the mineral id
     */
    public int getMineralId() {
        return mineralId;
    }

    /**
     * Gets the mining speed.
     *
     * @return the mining speed
     */
    public BBNumber getMiningSpeed() {
        return miningSpeed;
    }

    /**
     * Sets the mining speed.
     *
     * @param miningSpeed the new mining speed
     */
    public void setMiningSpeed(BBNumber miningSpeed) {
        this.miningSpeed = miningSpeed;
        simpleMiningSpeed = miningSpeed.toDouble();
        // Only a wait longer than twice the new period is redrawn, so a speed-up does not leave an
        // old long wait in place.
        checkTimeToNextMineral();
    }

    /**
     * Mine minerals from this source to the pack.
     *
     * @param delta the delta
     * @param pack  the pack
     */
    public void mine(float delta, SimpleMineralsPack pack) {
        double amount = mineSimple(delta) * getBonusMultiplier();
        pack.addMineralAmount(mineralId, amount);
    }

    /**
     * Mine simple.
     *
     * @param delta the delta
     * @return the amount
     */
    private double mineSimple(double delta) {
        if (delta <= 0) {
            return 0;
        }
        // Speed is per unit of delta, e.g. 3 per second over 2 seconds gives 6.
        double amount = simpleMiningSpeed * delta;
        if (Double.isInfinite(amount)) {
            amount = Double.MAX_VALUE;
        }
        // Above 10 units the amount is floored and the per-mineral countdown is skipped, so the
        // fraction is lost and the timer is left unchanged.
        if (amount > MPS_OPTIMIZATION_SIMPLE_LEVEL) {
            return Math.floor(amount);
        }
        double timeToNext = timeToNextMineral;
        // Below 10, minerals come one at a time: the countdown absorbs delta until it runs out.
        if (delta < timeToNext) {
            timeToNextMineral = timeToNext - delta;
            return 0;
        }
        updateTimeToNextMineral();
        // Each step uses up the wait, counts one mineral and recurses on the remaining time;
        // recursion depth grows with the count, which stays at about 10.
        return mineSimple(delta - timeToNext) + 1;
    }

    /**
     * Update time to next mineral.
     */
    private void updateTimeToNextMineral() {
        // The wait is the period 1/speed scaled by a random factor; MathUtils.random(-1, 1) with
        // ints gives -1, 0 or 1, so the factor is 0.6, 1 or 1.4. A zero speed gives infinity.
        timeToNextMineral = (1.0 / miningSpeed.toDouble()) * (MathUtils.random(-1, 1) * 0.4f + 1);
    }

    /**
     * Check time to next mineral.
     */
    private void checkTimeToNextMineral() {
        double maxTime = (1.0 / miningSpeed.toDouble()) * 2;
        if (timeToNextMineral > maxTime) {
            updateTimeToNextMineral();
        }
    }

    /**
     * Sets the mineral id.
     *
     * @param id the new mineral id
     */
    @JsonSetter("mineral")
    private void setMineralId(int id) {
        this.mineralId = id;
    }

    /**
     * Sets the time to next mineral.
     *
     * @param work the new time to next mineral
     */
    @JsonSetter("work")
    private void setTimeToNextMineral(float work) {
        // Loaded from the "work" key without a bound check; setMiningSpeed later redraws it if it
        // is too large.
        timeToNextMineral = work;
    }

    /**
     * Gets the bonus multiplier for income of currently active pet.
     *
     * @return the bonus multiplier
     */
    private float getBonusMultiplier() {
        CoreManager coreManager = CoreManager.getInstance();
        // With no core, pet manager or pet state yet, the bonus is 1, so mining works during
        // startup.
        if (coreManager == null) {
            return 1;
        }
        PetManager petManager = CoreManager.getInstance().getPetManager();
        if (petManager == null) {
            return 1;
        }
        IPetState petState = petManager.getState();
        if (petState == null) {
            return 1;
        }
        float bonusMultiplier = 1;
        if (petState.isAnyPetActive()) {
            Pet activePet = petState.getActivePet();
            if (activePet != null) {
                PetData data = activePet.getData();
                // Only the ALIVED_VIAL kind adds a bonus, and it is added to the base 1.
                if (data != null && data.getKind() == Pet.Kind.ALIVED_VIAL) {
                    bonusMultiplier += ((AlivedVialPet) activePet).getResourceBonus(mineralId);
                }
            }
        }
        return bonusMultiplier;
    }
}
