/*
 * Models a digging machine: its installed parts, mineral box, permanent and temporary effects,
 * stored energy and the stats derived from them. Derived stats follow a three-step cycle over the
 * shared recalculating* scratch fields. prepareForRecalculating loads base values and opens the
 * cycle, applyEffects lets each effect adjust the scratch values, and applyRecalculatedParameters
 * folds in parts, pet, subscription and friend bonus, then commits the results and closes the
 * cycle. work drains energy over time and the recharge methods refill it, while setCurrentEnergy
 * turns each change into RxJava events. installPart, addEffect and
 * tryToRemoveRevokedTemporaryEffects change parts and effects, and each emits its own event.
 */
package com.torromex.digga.model.game.entities.digger;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.math.MathUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.effects.DiggerEffect;
import com.torromex.digga.model.game.entities.effects.DiggerEffectPartPower;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.EffectFactory;
import com.torromex.digga.model.game.entities.minerals.MineralBox;
import com.torromex.digga.model.game.entities.minerals.MineralsPack;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartFactory;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.IPetState;
import com.torromex.digga.model.pets.PetManager;
import com.torromex.digga.model.pets.entities.kinds.CheetahPet;
import com.torromex.digga.model.pets.entities.kinds.ElephantPet;
import com.torromex.digga.model.pets.entities.kinds.Pet;
import com.torromex.digga.model.shop.IShopState;
import com.torromex.digga.model.shop.ShopManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

public class Digger {
    private static final String TAG = "Digger";

    /**
     * These fire only on transitions: energyEnd when energy reaches zero, energyAppear when it
     * rises from zero.
     */
    private PublishSubject<Void> energyEndEvent = PublishSubject.create();
    private PublishSubject<Void> energyAppearEvent = PublishSubject.create();
    /**
     * Emits stored energy as a fraction of capacity after every actual change to it.
     */
    private PublishSubject<Float> energyFillObserver = PublishSubject.create();
    private PublishSubject<Void> effectsChangedEvent = PublishSubject.create();

    //set while a recalculation is in progress
    private boolean onRecalculate = false;

    /**
     * Base values that prepareForRecalculating copies into the scratch fields at the start of each
     * cycle.
     */
    private DiggerData diggerData;

    /**
     * Installed parts, serialized directly; installPart removes every part of the new part's kind
     * before adding it.
     */
    @JsonProperty
    private List<Part> parts = new LinkedList<>();
    private List<Part> unmodifiableParts;

    private MineralBox mineralBox;
    private MineralsPack mineralsPackStatistic;

    @JsonProperty
    private List<DiggerEffect> permanentEffects;
    private List<DiggerEffect> unmodifiablePermanentEffects;

    @JsonProperty
    private List<DiggerEffect> temporaryEffects;
    private List<DiggerEffect> unmodifiableTemporaryEffects;

    @JsonProperty
    private double currentEnergy;

    @JsonProperty
    private float friendBonus;

    //Temporary variables used to calculate derived values such as energy capacity
    private double recalculatingEnergyCapacity;
    private double recalculatingWattSpendingSpeed;
    private double recalculatingMiningSpeed;
    private double recalculatingBoxCapacity;
    private int recalculatingPermittedPartLevel;
    /**
     * Watt-spending factor from an active pet; each prepareForRecalculating zeroes it, and it is
     * applied only when it is above zero.
     */
    private double petWattSpendingMultiplier;

    /**
     * Sum of every part's energy per second, committed by applyRecalculatedParameters; work drains
     * energy at this rate.
     */
    private double loseEnergyPerSec;
    private double energyCapacity;
    private double wattSpendingSpeed;
    private double miningSpeed;
    private int permittedPartLevel;

    /**
     * Energy that rechargeBitEnergy adds, derived from capacity and battery level at the end of
     * each recalculation.
     */
    private double chargingBit;

    /**
     * Starts from the configured base digger and installs each part id the factory resolves,
     * skipping null results. It then recalculates so the derived stats include the parts, since
     * the constructor's own recalculation ran before any part was installed.
     */
    public static Digger fromServerData(ServerDiggerData diggerData) {
        Digger digger = new Digger(GameConfiguration.getInstance().getBaseDiggerData());

        List<Integer> parts = diggerData.getParts();
        if (parts != null) {
            PartFactory factory = PartFactory.getInstance();
            for (Integer part : parts) {
                Part p = factory.generateById(part);
                if (p != null) digger.installPart(p);
            }
        }

        digger.recalculate();

        return digger;
    }

    @JsonIgnore
    public DiggerData getDiggerData() {
        return diggerData;
    }

    @JsonIgnore
    public double getLoseEnergyPerSec() {
        return loseEnergyPerSec;
    }

    private void setLoseEnergyPerSec(double loseEnergyPerSec) {
        if (this.loseEnergyPerSec == loseEnergyPerSec) return;

        this.loseEnergyPerSec = loseEnergyPerSec;
    }

    @JsonIgnore
    public double getCurrentEnergy() {
        return currentEnergy;
    }

    @JsonIgnore
    private void setCurrentEnergy(double currentEnergy) {
        // Clamps into [0, capacity] first, so negative or excess values saturate; with capacity
        // 100, a value of 130 becomes 100.
        currentEnergy = MathUtils.clamp(currentEnergy, 0, energyCapacity);

        // A clamped value equal to the current one emits nothing.
        if (this.currentEnergy == currentEnergy) return;

        // restart is true when energy moves between two nonzero values; then only the fill ratio
        // is emitted.
        boolean restart = currentEnergy != 0 && this.currentEnergy != 0;

        this.currentEnergy = currentEnergy;

        //calling event
        if (!restart) {
            if (this.currentEnergy == 0) {
                energyEndEvent.onNext(null);
            } else {
                energyAppearEvent.onNext(null);
            }
        }
        energyFillObserver.onNext((float) (this.currentEnergy / energyCapacity));
    }

    /**
     * Leaves every field at its default and runs no recalculation.
     */
    private Digger(){}

    /**
     * Copies another digger onto the given DiggerData. Parts are regenerated from their ids
     * through partFactory, the box and statistics are copy-constructed, and effects are rebuilt
     * from the saved ones through EffectFactory.
     */
    public Digger(Digger toCopy, DiggerData diggerData, PartFactory partFactory) {
        this.diggerData = diggerData;
        //parts
        parts.addAll(Stream.of(toCopy.parts).map(part -> partFactory.generateById(part.getIdentifier())).collect(Collectors.toList()));
        //mineral box
        mineralBox = new MineralBox(toCopy.mineralBox);
        //minerals pack statistic
        mineralsPackStatistic = new MineralsPack(toCopy.getMineralsPackStatistic());
        //effects
        EffectFactory factory = EffectFactory.getInstance();
        permanentEffects = createEffectListFromSaved(toCopy.permanentEffects, factory);
        temporaryEffects = createEffectListFromSaved(toCopy.temporaryEffects, factory);
        //simple values
        currentEnergy = toCopy.currentEnergy;
        friendBonus = toCopy.friendBonus;

        applyEffects();
    }

    /**
     * Builds a digger from a loosely typed map with optional keys part_ids, box and energy; absent
     * keys keep the base defaults. A null map returns at once and leaves every field unset.
     */
    public Digger(Map<String, Object> diggerData) {
        if (diggerData == null) return;

        this.diggerData = GameConfiguration.getInstance().getBaseDiggerData();
        mineralBox = new MineralBox();
        mineralsPackStatistic = new MineralsPack();
        permanentEffects = new ArrayList<>();
        temporaryEffects = new ArrayList<>();

        // part_ids replaces the part list with one factory-generated part per id, in list order.
        if (diggerData.containsKey("part_ids")) {
            //parts
            parts = Stream.of((List<Integer>)diggerData.get("part_ids")).map(id -> PartFactory.getInstance().generateById(id)).collect(Collectors.toList());
        }

        if (diggerData.containsKey("box")) {
            //mineral box
            mineralBox = new MineralBox((Map<String, Object>) diggerData.get("box"));
        }

        // The value is parsed from its string form, so a number or a numeric string both work, and
        // a non-numeric one throws NumberFormatException. It is clamped to capacity only when
        // recalculate reaches setCurrentEnergy.
        if (diggerData.containsKey("energy")) {
            //energy
            currentEnergy = Double.parseDouble(diggerData.get("energy").toString());
        }


        recalculate();
    }

    /**
     * Creates a digger with no parts or effects from the given base data and recalculates, so its
     * derived stats start at the base values.
     */
    public Digger(DiggerData diggerData) {
        this.diggerData = diggerData;
        mineralBox = new MineralBox();
        mineralsPackStatistic = new MineralsPack();

        permanentEffects = new ArrayList<>();
        temporaryEffects = new ArrayList<>();

        recalculate();
    }

    /**
     * Copies a digger and keeps the source's own DiggerData.
     */
    public Digger(Digger digger, PartFactory partFactory) {
        this(digger, digger.diggerData, partFactory);
    }

    @JsonIgnore
    public Observable<Void> getEnergyEndEvent() {
        return energyEndEvent;
    }

    @JsonIgnore
    public Observable<Void> getEnergyAppearEvent() {
        return energyAppearEvent;
    }

    @JsonIgnore
    public Observable<Float> onEnergyFillChanged() {
        return energyFillObserver;
    }

    @JsonIgnore
    public double getEnergyCapacity() {
        return energyCapacity;
    }

    @JsonIgnore
    private void setEnergyCapacity(double energyCapacity) {
        if (this.energyCapacity == energyCapacity) return;

        this.energyCapacity = energyCapacity;
    }

    @JsonIgnore
    public double getWattSpendingSpeed() {
        return wattSpendingSpeed;
    }

    private void setWattSpendingSpeed(double wattSpendingSpeed) {
        this.wattSpendingSpeed = wattSpendingSpeed;
    }

    @JsonIgnore
    public double getMiningSpeed() {
        return miningSpeed;
    }

    private void setMiningSpeed(double miningSpeed) {
        this.miningSpeed = miningSpeed;
    }

    @JsonIgnore
    public double getChargingBit() {
        return chargingBit;
    }

    @JsonIgnore
    public int getPermittedPartLevel() {
        return permittedPartLevel;
    }

    /**
     * Rebuilds each saved effect through the factory from its identifier and saved state, and
     * drops results that are not DiggerEffects; null input gives an empty list.
     */
    private List<DiggerEffect> createEffectListFromSaved(List<DiggerEffect> effects, EffectFactory factory) {
        if (effects != null) {
            return Stream.of(effects).map(effect1 -> (Effect)factory.generateEffect(effect1.getIdentifier(), effect1)).filter(effect -> effect instanceof DiggerEffect).map(effect -> (DiggerEffect)effect).collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }
    }

    @JsonIgnore
    public Observable<Void> getEffectsChangedEvent() {
        return effectsChangedEvent;
    }

    @JsonIgnore
    public double getRecalculatingEnergyCapacity() {
        return recalculatingEnergyCapacity;
    }

    /**
     * These scratch setters are for effects during applyEffects; the next prepareForRecalculating
     * overwrites anything written outside an open cycle.
     */
    public void setRecalculatingEnergyCapacity(double recalculatingEnergyCapacity) {
        this.recalculatingEnergyCapacity = recalculatingEnergyCapacity;
    }

    @JsonIgnore
    public double getRecalculatingWattSpendingSpeed() {
        return recalculatingWattSpendingSpeed;
    }

    public void setRecalculatingWattSpendingSpeed(double recalculatingWattSpendingSpeed) {
        this.recalculatingWattSpendingSpeed = recalculatingWattSpendingSpeed;
    }

    @JsonIgnore
    public double getRecalculatingMiningSpeed() {
        return recalculatingMiningSpeed;
    }

    public void setRecalculatingMiningSpeed(double recalculatingMiningSpeed) {
        this.recalculatingMiningSpeed = recalculatingMiningSpeed;
    }

    @JsonIgnore
    public double getRecalculatingBoxCapacity() {
        return recalculatingBoxCapacity;
    }

    public void setRecalculatingBoxCapacity(double recalculatingBoxCapacity) {
        this.recalculatingBoxCapacity = recalculatingBoxCapacity;
    }

    @JsonIgnore
    public int getRecalculatingPermittedPartLevel() {
        return recalculatingPermittedPartLevel;
    }

    public void setRecalculatingPermittedPartLevel(int recalculatingPermittedPartLevel) {
        this.recalculatingPermittedPartLevel = recalculatingPermittedPartLevel;
    }

    @JsonIgnore
    public double getPetWattSpendingMultiplier() {
        return petWattSpendingMultiplier;
    }

    /**
     * refreshStats puts this back after prepareForRecalculating zeroes it, but only while an
     * elephant pet is active.
     */
    public void setPetWattSpendingMultiplier(double petWattSpendingMultiplier) {
        this.petWattSpendingMultiplier = petWattSpendingMultiplier;
    }

    public MineralBox getMineralBox(){
        return mineralBox;
    }

    /**
     * Created lazily, so the result is non-null even on instances built without a statistics pack.
     */
    public MineralsPack getMineralsPackStatistic() {
        if (mineralsPackStatistic == null) {
            mineralsPackStatistic = new MineralsPack();
        }
        return mineralsPackStatistic;
    }

    //returns previously generated list instead of generating new instance of an unmodifiable list on each call
    //which would be generated otherwise
    @JsonIgnore
    public List<Part> getParts(){
        // The view wraps the live list, so later installPart changes show through it; it stays
        // null while parts is null.
        if (unmodifiableParts == null && parts != null){
            unmodifiableParts = Collections.unmodifiableList(parts);
        }
        return unmodifiableParts;
    }

    //returns previously generated list instead of generating new instance of an unmodifiable list on each call
    //which would be generated otherwise
    @JsonIgnore
    public List<DiggerEffect> getTemporaryEffects(){
        // Being a view of temporaryEffects, it reflects effects added or removed after the first
        // call.
        if ( unmodifiableTemporaryEffects == null ) {
            unmodifiableTemporaryEffects = Collections.unmodifiableList(this.temporaryEffects);
        }
        return  unmodifiableTemporaryEffects;
    }

    //returns previously generated list instead of generating new instance of an unmodifiable list on each call
    //which would be generated otherwise
    @JsonIgnore
    public List<DiggerEffect> getPermanentEffects(){
        if ( unmodifiablePermanentEffects == null ) {
            unmodifiablePermanentEffects = Collections.unmodifiableList(this.permanentEffects);
        }
        return  unmodifiablePermanentEffects;
    }


    /**
     * Fires on each installPart.
     */
    private PublishSubject<Void> changedEvent = PublishSubject.create();
    @JsonIgnore
    public Observable<Void> getChangedEvent(){
        return changedEvent;
    }

    /**
     * Fires after changedEvent when the installed part is an Engine.
     */
    private PublishSubject<Void> engineInstalledEvent = PublishSubject.create();
    @JsonIgnore
    public Observable<Void> getEngineInstalledEvent() { return engineInstalledEvent; }

    /**
     * Runs a full cycle that includes effects. The pet multiplier is saved before
     * prepareForRecalculating zeroes it and is restored only for an ElephantPet. Any other pet, or
     * a missing CoreManager, PetManager or state, leaves it at 0.
     */
    public void refreshStats() {
        PetManager petManager = CoreManager.getInstance() == null || CoreManager.getInstance().getPetManager() == null ?
                null : CoreManager.getInstance().getPetManager();

        Pet activePet = petManager == null || petManager.getState() == null ?
                null : petManager.getState().getActivePet();

        double savedPetMuliplier = activePet instanceof ElephantPet ? petWattSpendingMultiplier : 0;
        prepareForRecalculating();
        setPetWattSpendingMultiplier(savedPetMuliplier);
        applyEffects();
        applyRecalculatedParameters();
    }

    /**
     * Refreshes stats, then subtracts the mining speed that temporary scoop power effects add,
     * each counted as its power times the scoop's base power. With speed 30, base power 10 and one
     * effect of power 0.5, the result is 30 − 5 = 25. A Scoop must be installed.
     */
    public double getPermanentMiningSpeed(){
        refreshStats();
        double miningSpeed = recalculatingMiningSpeed;

        Part scoop = getPartByKind(PartKind.Scoop);
        double basePower = scoop.getPartData().getBasePower();
        double increase = 0;

        for (DiggerEffect temporaryEffect : getTemporaryEffects()) {
            if (!(temporaryEffect instanceof DiggerEffectPartPower)) continue;
            DiggerEffectPartPower powerEffect = (DiggerEffectPartPower) temporaryEffect;
            if (powerEffect.getPartKind() != PartKind.Scoop) continue;
            increase += powerEffect.getEffectData().getPower() * basePower;
        }

        return miningSpeed - increase;
    }

    /**
     * A cycle without effects, used by the constructors.
     */
    private void recalculate() {
        prepareForRecalculating();
        applyRecalculatedParameters();
    }

    /**
     * Opens a cycle: copies base values into the scratch fields, zeroes the pet multiplier and
     * lets each part reset its own state. A second call while the cycle is open does nothing, so
     * scratch values already adjusted are kept.
     */
    public void prepareForRecalculating() {
        if (onRecalculate) return;

        recalculatingEnergyCapacity = diggerData.getBaseEnergyCapacity();
        recalculatingWattSpendingSpeed = diggerData.getBaseWattSpendingSpeed();
        recalculatingMiningSpeed = diggerData.getBaseMiningSpeed();
        recalculatingBoxCapacity = diggerData.getBaseMineralBoxCapacity();
        recalculatingPermittedPartLevel = diggerData.getBasePermittedLevel();
        petWattSpendingMultiplier = 0;

        for (Part p : parts) {
            p.prepareForRecalculating();
        }

        onRecalculate = true;
    }

    /**
     * Lets every permanent effect, then every temporary one, adjust the scratch values through the
     * public setters; does nothing unless a cycle is open.
     */
    public void applyEffects() {
        if (!onRecalculate) return;

        for (DiggerEffect effect : permanentEffects) {
            effect.apply(this);
        }

        for (DiggerEffect effect : temporaryEffects) {
            effect.apply(this);
        }
    }

    /**
     * Commits the scratch values and closes the cycle; does nothing unless prepareForRecalculating
     * ran first.
     */
    public void applyRecalculatedParameters() {
        if ( ! onRecalculate) return;

        Part engine = getPartByKind(PartKind.Engine);

        // The friend bonus lowers the engine's output by that fraction of its base plus additional
        // rate. Base 2, additional 1 and bonus 0.1 give an additional rate of 1 − 3 × 0.1 = 0.7,
        // so 2.7 in total.
        if (engine != null) {
            engine.setAdditionalEnergyPerSec(engine.getAdditionalEnergyPerSec() -
                    (engine.getPartData().getBaseEnergyPerSec() + engine.getAdditionalEnergyPerSec())
                    * getFriendBonus());
        }

        // The multiplier stays 0 when any lookup is missing, and drills are touched only when it
        // exceeds 1.
        float subscriptionMultiplier = 0;

        CoreManager coreManager = CoreManager.getInstance();
        ShopManager shopManager = coreManager == null ? null : coreManager.getShopManager();
        IShopState shopState = shopManager == null ? null : shopManager.getState();
        if (shopState != null && shopState.getSubscription() != null) {
            subscriptionMultiplier = shopState.getSubscription().getDrillPowerMultiplier();
        }

        double energyPerSec = 0;

        for (Part part : parts) {
            // While such a subscription holds, effectsChangedEvent fires once per drill on every
            // cycle.
            if (part.getPartKind() == PartKind.Drill && subscriptionMultiplier > 1) {
                part.applySubscriptionPower(subscriptionMultiplier);
                effectsChangedEvent.onNext(null);
            }

            // Each part commits its own values and applies itself to this digger before its energy
            // rate joins the total.
            part.applyRecalculatedParameters();
            part.apply(this);
            energyPerSec += part.getEnergyPerSec();
        }

        setLoseEnergyPerSec(energyPerSec);
        setEnergyCapacity(recalculatingEnergyCapacity);

        //Multiply energy consumption by pet multiplier (works for active pet only!)
        if ( petWattSpendingMultiplier > 0) {
            // A multiplier of 0 means no pet effect, so the speed is left unscaled rather than
            // zeroed.
            recalculatingWattSpendingSpeed *= petWattSpendingMultiplier;
        }

        setWattSpendingSpeed(recalculatingWattSpendingSpeed);
        setMiningSpeed(recalculatingMiningSpeed);

        mineralBox.setCapacity(recalculatingBoxCapacity);
        permittedPartLevel = recalculatingPermittedPartLevel;

        // Re-applies the clamp so stored energy never exceeds a reduced capacity.
        setCurrentEnergy(currentEnergy);

        //Recalculating charge bit in accordance with battery level

        Part battery = getPartByKind(PartKind.Battery);

        int level = battery == null ? 0 : battery.getPartData().getLevel();
        GameConfiguration configuration = GameConfiguration.getInstance();
        // One bit is capacity divided by A − B/(level·C + 1), and with no battery, level 0 gives A
        // − B. For example, A 3, B 2, C 1 and level 1 give 3 − 2/2 = 2, so one bit is half the
        // capacity.
        chargingBit = energyCapacity / (configuration.getChargingFactorA() - configuration.getChargingFactorB() / (level * configuration.getChargingFactorC() + 1));

        // Clearing the flag last lets the next prepareForRecalculating open a fresh cycle.
        onRecalculate = false;
    }

    //returns the part of delta during which the energy lasted
    public float work(float delta) {
        // Drains loseEnergyPerSec·delta. If the energy covers it, the full delta is returned.
        // Otherwise energy drops to 0 and the time returned is proportional: energy 5, rate 2 and
        // delta 4 need 8, so 4·5/8 = 2.5 is returned. A delta or energy of zero or less returns 0
        // and changes nothing.
        double energy = getCurrentEnergy();
        if (delta <= 0 || energy <= 0) {
            return 0;
        }

        double loseEnergyPerTime = getLoseEnergyPerSec() * delta;

        if (energy > loseEnergyPerTime) {
            setCurrentEnergy(energy - loseEnergyPerTime);
            return delta;
        } else {
            setCurrentEnergy(0);

            return (float)(delta * energy / loseEnergyPerTime);
        }
    }

    /**
     * Returns the first part of that kind, or null when none is installed.
     */
    public Part getPartByKind(PartKind partKind) {
        for (Part part : parts) {
            if (part.getPartKind() == partKind) {
                return part;
            }
        }
        return null;
    }

    public Part getPartById(int partId) {
        for (Part part : parts) {
            if (part.getIdentifier() == partId) return part;
        }

        return null;
    }

    /**
     * Adds one charging bit; setCurrentEnergy caps the result at capacity.
     */
    public void rechargeBitEnergy() {
        rechargeEnergy(chargingBit);
    }

    public void rechargeEnergy(double amount) {
        setCurrentEnergy(getCurrentEnergy() + amount);
    }

    /**
     * Adding a full capacity always saturates at capacity, whatever the current level.
     */
    public void fillInEnergy() {
        rechargeEnergy(getEnergyCapacity());
    }

    /**
     * Removes every installed part of the same kind, stores part.clone() rather than the argument
     * itself and emits changedEvent. It does not recalculate, so derived stats change only on the
     * next cycle.
     */
    public void installPart(Part part){
        for (Iterator<Part> iterator = parts.iterator();iterator.hasNext();){
            Part toCheck = iterator.next();
            if (toCheck.getPartKind() == part.getPartKind()){
                iterator.remove();
            }
        }

        parts.add(part.clone());

        changedEvent.onNext(null);
        if (part.getPartKind() == PartKind.Engine){
            engineInstalledEvent.onNext(null);
        }
    }

    @JsonIgnore
    public String getPartLevelText(PartKind partKind){
        // Shows the part's sorting index as its level, formatted with English digits, or 0 when no
        // part of that kind is installed.
        Part part = getPartByKind(partKind);
        return part == null ?
                String.format("0 %s", LocalizationManager.get("LEVEL")) :
                String.format(Locale.ENGLISH, "%d %s", part.getPartData().getSortingIndex(), LocalizationManager.get("LEVEL"));
    }

    @JsonIgnore
    public String getPartStatText(PartKind partKind){
        Part part = getPartByKind(partKind);
        return part == null ? "" : part.getBaseStatTitle(this);
    }

    @JsonIgnore
    public String getEnergyConsumptionPerHourString(){
        // Rates below 0.0001 J/s give null. Others are scaled to per hour and formatted with at
        // most one decimal and US symbols, so 0.0005 J/s reads "1.8".
        if (getLoseEnergyPerSec() < 0.0001f){
            return null;
        } else {
            return String.format("%s %s",
                    new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US))
                            .format(getLoseEnergyPerSec() * 3600), LocalizationManager.get("JOULE_PER_HOUR"));
        }
    }

    @JsonIgnore
    public boolean isPartBetterThenInstalled(Part part) {
        // Compares sorting indexes, and a part of the same kind must already be installed.
        return part.getPartData().getSortingIndex() > getPartByKind(part.getPartKind()).getPartData().getSortingIndex();
    }

    public boolean isPartInstalled(int partId) {
        return getPartById(partId) != null;
    }

    /**
     * Routes the effect by its permanent flag. A temporary effect with power under 64 also becomes
     * a boost of an active CheetahPet, which tryToRemoveRevokedTemporaryEffects mirrors. It does
     * not recalculate, and effectsChangedEvent fires for every addition.
     */
    public void addEffect(DiggerEffect effect) {
        if (effect.getEffectData().isPermanent()) {
            permanentEffects.add(effect);
        } else {
            temporaryEffects.add(effect);

            if (CoreManager.getInstance().getPetManager().isPetActive(Pet.Kind.CHEETAH)) {
                if (effect.getEffectData().getPower() < 64) {
                    ((CheetahPet)CoreManager.getInstance().getPetManager().getState().getActivePet()).addBoost(effect);
                }
            }
        }

        effectsChangedEvent.onNext(null);
    }

    /**
     * Removes through the iterator, so the list can change mid-loop, every temporary effect whose
     * time to revoke is zero or less. Each removed effect gets onRemove and loses its cheetah
     * boost. effectsChangedEvent fires once if anything was removed, and the return value says
     * whether anything was.
     */
    public boolean tryToRemoveRevokedTemporaryEffects() {
        boolean removed = false;

        for (Iterator<DiggerEffect> iterator = temporaryEffects.iterator(); iterator.hasNext(); ) {
            DiggerEffect effect = iterator.next();

            if (effect.getTimeToRevoke() <= 0) {
                iterator.remove();
                effect.onRemove();

                if (CoreManager.getInstance().getPetManager().isPetActive(Pet.Kind.CHEETAH)) {
                    if (effect.getEffectData().getPower() < 64) {
                        ((CheetahPet)CoreManager.getInstance().getPetManager().getState().getActivePet()).removeBoost(effect);
                    }
                }

                removed = true;
            }
        }

        if (removed) effectsChangedEvent.onNext(null);

        return removed;
    }

    @JsonIgnore
    public float getFriendBonus() {
        return friendBonus;
    }

    @JsonIgnore
    public void setFriendBonus(float friendBonus) {
        // Takes effect on the next applyRecalculatedParameters, which scales the engine output
        // down by this fraction.
        this.friendBonus = friendBonus;
    }
}
