/*
 * Holds the saved progress of the digging game together with the runtime objects rebuilt from it.
 * Jackson fills the annotated fields on load, and then initialize turns the saved identifiers and
 * records into live digger, mine, license, recipe, artifact and effect objects using the current
 * configuration. createFeeders must run after initialize because the mineral feeder reads the
 * mine. The game manager then mutates the state through the package-private methods, and the rest
 * of the game reads it through IGameState. License multipliers are always recomputed from the
 * whole list of state effects rather than adjusted step by step.
 */
package com.torromex.digga.model.game;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.LuckyBonusContent;
import com.torromex.digga.model.core.configuration.LuckyBonusData;
import com.torromex.digga.model.core.configuration.MonsterConfiguration;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.game.entities.artifacts.Artifact;
import com.torromex.digga.model.game.entities.artifacts.ArtifactFactory;
import com.torromex.digga.model.game.entities.boosters.InteractiveBooster;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.StateEffect;
import com.torromex.digga.model.game.entities.feeders.BoxFeeder;
import com.torromex.digga.model.game.entities.feeders.ChestFeeder;
import com.torromex.digga.model.game.entities.feeders.MineBoosterFeeder;
import com.torromex.digga.model.game.entities.feeders.MineSplitFeeder;
import com.torromex.digga.model.game.entities.feeders.MineralFeeder;
import com.torromex.digga.model.game.entities.feeders.RocketFeeder;
import com.torromex.digga.model.game.entities.feeders.SignPostFeeder;
import com.torromex.digga.model.game.entities.level.LevelData;
import com.torromex.digga.model.game.entities.minerals.MineralFactory;
import com.torromex.digga.model.game.entities.minerals.MineralLicense;
import com.torromex.digga.model.game.entities.minerals.MineralLicenseFactory;
import com.torromex.digga.model.game.entities.minerals.MineralSource;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartFactory;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.game.entities.progression.IProgressionManager;
import com.torromex.digga.model.game.entities.progression.ProgressionManager;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.game.entities.recipe.RecipeData;
import com.torromex.digga.model.game.entities.recipe.RecipeFactory;
import com.torromex.digga.model.game.entities.stars.IStarsModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The saved state of the digging game. Jackson writes the annotated fields; after a load the game
 * manager calls {@link #initialize()}, which rebuilds every entity from the current configuration
 * (a new game starts from the configuration's initial parts, licenses and artifacts).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GameState implements IGameState {

    //region SAVED

    @JsonProperty
    private Digger digger;

    @JsonProperty
    private Mine mine;

    /**
     * Identifiers of bought mineral licenses as saved; ids the license factory no longer knows
     * stay in this list but never reach boughtLicenses.
     */
    @JsonProperty
    private List<Integer> licenses;

    /**
     * Bought recipes as saved; initialize replaces this list with the recipes it could resolve,
     * and addBoughtRecipe keeps it in step with boughtRecipes.
     */
    @JsonProperty
    private List<Recipe> recipes;

    /**
     * Identifiers of permanently bought artifacts; only these produce state effects in initialize.
     */
    @JsonProperty
    private List<Integer> boughtArtifacts;

    /**
     * Running timed artifacts; after initialize this field is the same list object as
     * activeArtifacts, so a save writes whatever is active at that moment.
     */
    @JsonProperty
    private List<Artifact> timedArtifacts;

    @JsonProperty
    private ProgressionManager progression;

    /**
     * Identifiers of map chests already collected, returned live by getTakenMapChests so callers
     * add to it directly.
     */
    @JsonProperty
    private Set<Long> takenMapChests = new HashSet<>();

    /**
     * Number of tap calls, raised by one per addMineralsTapped call whatever the amount, unlike
     * statMineralsTapped, which sums the amounts.
     */
    @JsonProperty
    private long mineralsTapped;

    @JsonProperty
    private BBNumber statMineralsTapped = NumberFactory.ZERO;

    @JsonProperty
    private BBNumber statMineralsTotal = NumberFactory.ZERO;

    @JsonProperty
    private BBNumber statChestsOpened = NumberFactory.ZERO;

    @JsonProperty
    boolean monsterActive;

    /**
     * Negative means not set yet; initialize then takes the configured appear time, so a new game
     * or an older save gets the configuration value.
     */
    @JsonProperty
    float featuredTimeToMonsterAppear = -1;

    @JsonProperty
    float timeToMonsterHide;

    /** Seconds the common recipe discount still runs. */
    @JsonProperty
    float recipeDiscountTimeLeft;

    /** Seconds until a discount chest may be offered again. */
    @JsonProperty
    float recipeDiscountCooldown;

    /**
     * Free recipes left to claim; it is only read here.
     */
    @JsonProperty
    int availableFreeRecipes;

    @JsonProperty
    boolean goldenEraPassed;

    @JsonProperty
    float luckyBonusTimeLeft;

    /**
     * Identifier of the configured lucky bonus content on offer; an id with no matching configured
     * content makes getLuckyBonusContent return null and disables the bonus.
     */
    @JsonProperty
    int luckyBonusContentId = -1;

    /** Kilometer whose lucky bonus was offered last. */
    @JsonProperty
    long luckyBonusKm = -1;

    /** Seconds since the girder speed-up was last used. */
    @JsonProperty
    float girderSpeedUpTimer = Float.MAX_VALUE / 2;

    /**
     * Roulette unlock time, stored and returned as given by the setter.
     */
    @JsonProperty
    long timeToUnlockRoulette;

    /**
     * Time before which the push-enable request is not shown again, stored as given.
     */
    @JsonProperty
    long nextPushEnableRequestTime;

    /**
     * Set by gotInstant; no getter reads it here.
     */
    @JsonProperty
    boolean instantGot;

    /** App time (ms) after which the AR pickaxe may appear. */
    @JsonProperty
    long nextArTime;

    //endregion

    //region RUNTIME

    private Map<Integer, MineralLicense> boughtLicenses = new LinkedHashMap<>();
    /**
     * Keyed by recipe identifier; insertion order is kept, and isRecipeBought and isRecipeCrafted
     * look recipes up here.
     */
    private Map<Integer, Recipe> boughtRecipes = new LinkedHashMap<>();
    /**
     * Shop recipes in configuration order; a bought recipe appears here as the same object held in
     * boughtRecipes.
     */
    private List<Recipe> availableRecipesInShop = new ArrayList<>();
    /**
     * Live list of running timed artifacts, also serialized through timedArtifacts.
     */
    private List<Artifact> activeArtifacts = new ArrayList<>();
    /**
     * Effects of permanent artifacts that recalculateLicenses replays on every recalculation.
     */
    private List<StateEffect> stateEffects = new ArrayList<>();

    /**
     * Created fresh in initialize and not saved, so booster state starts over after every load.
     */
    private InteractiveBooster interactiveBooster;

    MineralFeeder mineralFeeder;
    ChestFeeder chestFeeder;
    BoxFeeder boxFeeder;
    MineBoosterFeeder mineBoosterFeeder;
    /**
     * Made at construction because initialize updates it with the current level before
     * createFeeders runs.
     */
    MineSplitFeeder mineSplitFeeder = new MineSplitFeeder();
    SignPostFeeder signPostFeeder = new SignPostFeeder();
    RocketFeeder rocketFeeder;

    final PublishSubject<Float> teleportationEvent = PublishSubject.create();
    final PublishSubject<MineralLicense> licensePurchasedEvent = PublishSubject.create();
    /**
     * Starts at false; initialize and setMonsterActive push the real value, and as a
     * BehaviorSubject it hands the latest value to each new subscriber.
     */
    final BehaviorSubject<Boolean> monsterActiveValueChangedEvent = BehaviorSubject.create(false);

    //endregion

    public GameState() {
    }

    /**
     * Rebuilds the state from the configuration after a load (or fills a new game).
     */
    void initialize() {
        // A missing digger marks a new game, since a load always brings a saved digger.
        GameConfiguration configuration = GameConfiguration.getInstance();
        boolean newGame = digger == null;

        // Digger
        if (newGame) {
            // A new digger starts from base data plus the configured initial parts; part ids the
            // factory cannot make are skipped.
            digger = new Digger(configuration.getBaseDiggerData());
            PartFactory partFactory = PartFactory.getInstance();
            for (Integer partId : configuration.getInitialPartIds()) {
                Part part = partFactory.generateById(partId);
                if (part != null) digger.installPart(part);
            }
        } else {
            // A loaded digger is rebuilt from the saved one with the current base data and the
            // part factory, so configuration changes apply to old saves.
            digger = new Digger(digger, configuration.getBaseDiggerData(), PartFactory.getInstance());
        }

        // Mine
        mine = mine == null ? Mine.createNew() : new Mine(mine);

        // Licenses
        if (licenses == null) {
            // No saved list means a new game, which starts with the configured initial licenses.
            licenses = new ArrayList<>();
            for (Integer id : configuration.getInitialMineralLicenseIds()) licenses.add(id);
        }
        // Cleared first, so a second initialize call does not keep stale licenses.
        boughtLicenses.clear();
        for (Integer id : licenses) {
            MineralLicense license = MineralLicenseFactory.getInstance().getMineralLicenseById(id);
            if (license != null) boughtLicenses.put(id, license);
        }

        // Recipes
        boughtRecipes.clear();
        if (recipes != null) {
            for (Recipe saved : recipes) {
                // Saved entries that are null or whose identifier no longer has recipe data are
                // dropped.
                RecipeData data = saved == null ? null : RecipeFactory.getInstance().getDataById(saved.getIdentifier());
                if (data == null) continue;
                Recipe recipe = new Recipe(saved, data);
                // A recipe whose part cannot be resolved is dropped too; a duplicate identifier
                // overwrites the earlier entry but keeps its original position.
                if (recipe.getPart() != null) boughtRecipes.put(recipe.getIdentifier(), recipe);
            }
        }
        // The saved list is replaced by the resolved recipes, so dropped entries disappear from
        // the next save.
        recipes = new ArrayList<>(boughtRecipes.values());
        availableRecipesInShop.clear();
        if (configuration.getShopRecipes() != null) {
            for (Integer id : configuration.getShopRecipes()) {
                Recipe recipe = boughtRecipes.get(id);
                // Bought recipes take priority, so the shop and the bought map share one object
                // and see the same crafted state.
                if (recipe == null) recipe = RecipeFactory.getInstance().generateById(id);
                // Ids that cannot be generated are skipped, and a recipe already in the list is
                // not added twice.
                if (recipe != null && !availableRecipesInShop.contains(recipe)) availableRecipesInShop.add(recipe);
            }
        }

        // Artifacts
        if (boughtArtifacts == null) {
            // A new game starts with the configured initial artifacts.
            boughtArtifacts = new ArrayList<>();
            for (Integer id : configuration.getInitialArtifactIds()) boughtArtifacts.add(id);
        }
        activeArtifacts.clear();
        if (timedArtifacts != null) {
            for (Artifact saved : timedArtifacts) {
                if (saved == null) continue;
                // Each saved timed artifact is regenerated from the factory using the saved one;
                // ones it cannot regenerate are dropped.
                Artifact artifact = ArtifactFactory.getInstance().generateArtifactFromAnother(saved);
                if (artifact != null) activeArtifacts.add(artifact);
            }
        }
        // This is an alias, not a copy, so later changes to activeArtifacts are what gets saved.
        timedArtifacts = activeArtifacts;
        stateEffects.clear();
        // Only permanent artifacts add state effects here; effects of other kinds are ignored at
        // this point.
        for (Integer id : boughtArtifacts) {
            Artifact artifact = ArtifactFactory.getInstance().generateArtifact(id);
            if (artifact == null) continue;
            Effect effect = artifact.createEffect();
            if (effect instanceof StateEffect) stateEffects.add((StateEffect) effect);
        }
        // Must follow both the license map and the state effects built above, since it replays the
        // effects onto the licenses.
        recalculateLicenses();

        // Progression
        progression = new ProgressionManager(progression);

        MonsterConfiguration monster = configuration.getMonsterConfig();
        if (featuredTimeToMonsterAppear < 0 && monster != null) {
            featuredTimeToMonsterAppear = monster.getTimeToAppear();
        }
        // Pushes the loaded flag so subscribers do not keep the subject's initial false after a
        // load with an active monster.
        monsterActiveValueChangedEvent.onNext(monsterActive);

        interactiveBooster = new InteractiveBooster();

        // Runs after parts and effects are in place, so the digger's stats reflect the rebuilt
        // state.
        digger.refreshStats();
        mineSplitFeeder.update(mine.getCurrentLevel());
        signPostFeeder.update(mine.getCurrentLevel());
    }

    /**
     * The feeders read other managers (shop, anti-cheat), so they are made once those exist.
     */
    void createFeeders(Observable<Float> teleportation) {
        // Each feeder is made only when missing, so a repeated call keeps existing feeders; the
        // mineral feeder reads the mine's meta level, so initialize must have run first.
        if (mineralFeeder == null) {
            mineralFeeder = new MineralFeeder(teleportation);
            mineralFeeder.update(mine.getMetaLevel());
            mineralFeeder.recalculateMultiplier();
        }
        if (chestFeeder == null) chestFeeder = new ChestFeeder(teleportation);
        if (boxFeeder == null) boxFeeder = new BoxFeeder(teleportation);
        if (mineBoosterFeeder == null) mineBoosterFeeder = new MineBoosterFeeder();
        if (rocketFeeder == null) rocketFeeder = new RocketFeeder();
    }

    //region INTERNAL CHANGES (game manager)

    void addLicense(MineralLicense license) {
        // The map is filled before recalculation so the new license also receives every state
        // effect; the id list skips duplicates.
        boughtLicenses.put(license.getIdentifier(), license);
        if (!licenses.contains(license.getIdentifier())) licenses.add(license.getIdentifier());
        recalculateLicenses();
    }

    /**
     * Licenses start from their base multiplier, then every state effect adds to it.
     */
    void recalculateLicenses() {
        // Resets each license to its base values before effects add to them, so recalculating
        // twice gives the same result rather than stacking effects.
        for (MineralLicense license : boughtLicenses.values()) license.prepareForRecalculating();
        for (StateEffect effect : stateEffects) effect.apply(this);
        // Commits the accumulated values only after every effect has been applied.
        for (MineralLicense license : boughtLicenses.values()) license.applyRecalculatedParameters();
    }

    void addStateEffect(StateEffect effect) {
        // The effect is kept in the list so later recalculations replay it as well.
        stateEffects.add(effect);
        recalculateLicenses();
    }

    void addBoughtRecipe(Recipe recipe) {
        // A duplicate purchase is ignored, which keeps the map and the saved list the same length.
        if (boughtRecipes.containsKey(recipe.getIdentifier())) return;
        boughtRecipes.put(recipe.getIdentifier(), recipe);
        recipes.add(recipe);
    }

    void addBoughtArtifact(Artifact artifact) {
        // Only the identifier is stored; no state effect is added here, so the caller must use
        // addStateEffect for that.
        if (!boughtArtifacts.contains(artifact.getIdentifier())) boughtArtifacts.add(artifact.getIdentifier());
    }

    void addActiveArtifact(Artifact artifact) {
        // Removing first means an equal artifact is replaced and moved to the end instead of being
        // listed twice.
        activeArtifacts.remove(artifact);
        activeArtifacts.add(artifact);
    }

    List<Artifact> getActiveArtifactsList() {
        // Returns the live list, unlike getActiveArtifacts, so game manager code can change it
        // directly.
        return activeArtifacts;
    }

    Set<Long> getTakenMapChests() {
        return takenMapChests;
    }

    InteractiveBooster getInteractiveBooster() {
        return interactiveBooster;
    }

    ProgressionManager getProgressionManager() {
        return progression;
    }

    void addMineralsTapped(BBNumber amount) {
        // The count grows by one per call, while the statistic grows by the amount passed.
        mineralsTapped++;
        statMineralsTapped = statMineralsTapped.add(amount);
    }

    void addStatMineralsTotal(BBNumber amount) {
        statMineralsTotal = statMineralsTotal.add(amount);
    }

    void addStatChestOpened() {
        // Counts one chest per call.
        statChestsOpened = statChestsOpened.add(NumberFactory.ONE);
    }

    void setMonsterActive(boolean active) {
        // An unchanged value emits nothing, so subscribers see only real changes.
        if (monsterActive == active) return;
        monsterActive = active;
        monsterActiveValueChangedEvent.onNext(active);
    }

    //endregion

    //region IGameState

    @JsonIgnore
    @Override
    public Digger getDigger() {
        return digger;
    }

    @JsonIgnore
    @Override
    public Mine getMine() {
        return mine;
    }

    @JsonIgnore
    @Override
    public IProgressionManager getProgression() {
        return progression;
    }

    @JsonIgnore
    @Override
    public IStarsModule getStarsModule() {
        // Requires progression, which exists only after initialize.
        return progression.questModule().getStarsModule();
    }

    @JsonIgnore
    @Override
    public long getCurrentKilometer() {
        // Without a current level this returns 0, and negative level kilometers are clamped to 0.
        return mine.getCurrentLevel() == null ? 0 : Math.max(0, mine.getCurrentLevel().getLevelData().getKilometers());
    }

    /**
     * The current kilometer rounded down to tens, as "20-30", for analytics.
     */
    @JsonIgnore
    @Override
    public String getKmInterval() {
        // Integer division floors to the ten, so 9 gives "0-10" and 130 gives "130-140".
        long from = getCurrentKilometer() / 10 * 10;
        return String.format("%d-%d", from, from + 10);
    }

    /**
     * Coins the mine yields per second of digging: each source's rate times the digger's mining
     * speed times its mineral's value, licensed or not (a chest packs the minerals met at this worth).
     */
    @JsonIgnore
    @Override
    public BBNumber getCoinsPerSecond() {
        // Example: one source at rate 2 with digger speed 1.5 and mineral value 3 adds 9 to the
        // sum; a total below one is raised to one, and anything else is truncated.
        BBNumber result = NumberFactory.ZERO;
        double miningSpeed = digger.getMiningSpeed();
        for (MineralSource source : mine.getMetaLevel().getMineralSources()) {
            result = result.add(source.getMiningSpeed().multiply(miningSpeed).multiply(MineralFactory.getInstance().getDataById(source.getMineralId()).getValue()));
        }
        return result.compareTo(NumberFactory.ONE) < 0 ? NumberFactory.ONE : result.truncate(0);
    }

    /**
     * Coins one unit of the mineral sells for: its license's sell multiplier, as the warehouse
     * shows it (0 without a license).
     */
    BBNumber getMineralSellPrice(int mineralId) {
        // The lookup uses the mineral identifier as the license key, so each license is expected
        // to share its mineral's id.
        MineralLicense license = boughtLicenses.get(mineralId);
        if (license == null) return NumberFactory.ZERO;
        return NumberFactory.fromDouble(license.getSellMultiplier());
    }

    @JsonIgnore
    @Override
    public Map<Integer, MineralLicense> getBoughtLicenses() {
        return Collections.unmodifiableMap(boughtLicenses);
    }

    @Override
    public MineralLicense getLicenseById(int identifier) {
        return boughtLicenses.get(identifier);
    }

    /**
     * For effects that pass a boxed identifier.
     */
    public MineralLicense getLicenseById(Integer identifier) {
        return identifier == null ? null : boughtLicenses.get(identifier);
    }

    @Override
    public boolean isLicenseBought(int identifier) {
        return boughtLicenses.containsKey(identifier);
    }

    @JsonIgnore
    @Override
    public Observable<MineralLicense> getLicensePurchasedEvent() {
        return licensePurchasedEvent;
    }

    @JsonIgnore
    @Override
    public long getMineralsTapped() {
        return mineralsTapped;
    }

    /**
     * Amount of a mineral a clan gift holds: what the mine gives of it in the configured interval.
     */
    @Override
    public BBNumber getGiftForMineralWithId(int identifier) {
        // Asks the game manager how much of the mineral the configured time span would yield;
        // results below the configured minimum are raised to that minimum, and others are
        // truncated.
        BBNumber amount = CoreManager.getInstance().getGameManager().getMineralForTime(identifier,
                GameConfiguration.getInstance().getMineralGiftAmountTimeEquivalent());
        BBNumber minimum = GameConfiguration.getInstance().getGiftMinimalResources();
        return amount.compareTo(minimum) < 0 ? minimum : amount.truncate(0);
    }

    @Override
    public BBNumber getGiftForPartWithId(int identifier) {
        // A missing map or a missing entry gives a gift of one.
        Map<Integer, BBNumber> values = GameConfiguration.getInstance().getPetPartsGiftValues();
        BBNumber value = values == null ? null : values.get(identifier);
        return value == null ? NumberFactory.ONE : value;
    }

    @JsonIgnore
    @Override
    public List<Recipe> getRecipes() {
        return Collections.unmodifiableList(recipes);
    }

    @JsonIgnore
    @Override
    public List<Recipe> getAvailableRecipesInShop() {
        return Collections.unmodifiableList(availableRecipesInShop);
    }

    /**
     * Shop recipes of the kind that would improve the installed part and are not bought yet.
     */
    @Override
    public int getAvailableRecipesCountInShop(PartKind partKind) {
        // Without an installed part of that kind, the index is 0, so any recipe with a positive
        // sorting index counts.
        Part installed = digger.getPartByKind(partKind);
        int installedIndex = installed == null ? 0 : installed.getPartData().getSortingIndex();
        int count = 0;
        // Example: installed index 3 and unbought shop recipes of that kind with indexes 2, 4 and
        // 5 give a count of 2.
        for (Recipe recipe : availableRecipesInShop) {
            if (recipe.getPartKind() != partKind || isRecipeBought(recipe)) continue;
            if (recipe.getPart().getPartData().getSortingIndex() > installedIndex) count++;
        }
        return count;
    }

    @Override
    public boolean isRecipeBought(Recipe recipe) {
        return recipe != null && boughtRecipes.containsKey(recipe.getIdentifier());
    }

    @Override
    public boolean isRecipeCrafted(Recipe recipe) {
        return recipe != null && isRecipeCrafted(recipe.getIdentifier());
    }

    @Override
    public boolean isRecipeCrafted(int recipeIdentifier) {
        // Only bought recipes can count as crafted; an unknown identifier gives false.
        Recipe bought = boughtRecipes.get(recipeIdentifier);
        return bought != null && bought.isCrafted();
    }

    @JsonIgnore
    @Override
    public boolean isCommonRecipeDiscountActive() {
        return recipeDiscountTimeLeft > 0;
    }

    @JsonIgnore
    @Override
    public boolean isRecipeDiscountAvailable() {
        // Needs configured discount data, no discount already running, and an expired cooldown.
        return GameConfiguration.getInstance().getRecipeDiscountData() != null &&
                !isCommonRecipeDiscountActive() && recipeDiscountCooldown <= 0;
    }

    @JsonIgnore
    @Override
    public float getRecipeDiscountTimeLeft() {
        // The stored time may go negative, so callers see 0 instead.
        return Math.max(0, recipeDiscountTimeLeft);
    }

    @JsonIgnore
    @Override
    public int getAvailableFreeRecipes() {
        return availableFreeRecipes;
    }

    @JsonIgnore
    @Override
    public boolean isGoldenEraPassed() {
        return goldenEraPassed;
    }

    @JsonIgnore
    @Override
    public Iterable<Integer> getBoughtArtifacts() {
        return Collections.unmodifiableList(boughtArtifacts);
    }

    @Override
    public boolean isArtifactBought(Integer identifier) {
        // Checks only permanent purchases; running timed artifacts are in activeArtifacts.
        return boughtArtifacts.contains(identifier);
    }

    @JsonIgnore
    @Override
    public List<Artifact> getActiveArtifacts() {
        return Collections.unmodifiableList(activeArtifacts);
    }

    /**
     * Artifacts the player may buy now: not hidden, requirements met, not bought (permanent ones)
     * and not running (timed ones).
     */
    @JsonIgnore
    @Override
    public List<Artifact> getAvailableArtifacts() {
        List<Artifact> result = new ArrayList<>();
        ArtifactFactory factory = ArtifactFactory.getInstance();
        for (Integer id : factory.getAllArtifactsIdentifiers()) {
            // Permanently bought artifacts are never offered again.
            if (isArtifactBought(id)) continue;

            boolean running = false;
            // A timed artifact is not offered while one with the same identifier is running.
            for (Artifact active : activeArtifacts) {
                if (active.getIdentifier() == id) running = true;
            }
            if (running) continue;

            Artifact artifact = factory.generateArtifact(id);
            // Each candidate is generated fresh, then hidden or unavailable ones are dropped.
            if (artifact == null || artifact.getArtifactData().isHidden() || !artifact.isAvailable()) continue;
            result.add(artifact);
        }
        return result;
    }

    /**
     * Crystals that pass the current girder at once: the time its digging still takes at the
     * configured price per second, never below the minimal price.
     */
    @JsonIgnore
    @Override
    public BBNumber getGirderPassPrice() {
        GameConfiguration configuration = GameConfiguration.getInstance();
        // The effective digging speed is the digger's watt spending scaled by the mine's time
        // multiplier.
        double speed = digger.getWattSpendingSpeed() * mine.getTimeMultiplier();
        // No current level, or a zero or negative speed, gives 0 seconds, so the price falls to
        // the minimum; negative work left counts as 0.
        double seconds = mine.getCurrentLevel() == null || speed <= 0 ? 0 : Math.max(0, mine.getCurrentLevel().getWorkLeft()) / speed;
        // Example: 300 work left at speed 3 is 100 seconds; at 0.5 per second that gives 50, which
        // is then compared with the minimum price.
        double price = Math.ceil(seconds * configuration.getGirderPricePerSecond());
        return NumberFactory.fromDouble(Math.max(price, configuration.getGirderMinPrice()));
    }

    @JsonIgnore
    @Override
    public boolean isShouldShowGirderSpeedUp() {
        // The large initial timer makes this true for any smaller configured interval, so the
        // button can show in a new game.
        return girderSpeedUpTimer >= GameConfiguration.getInstance().getGirderSpeedUpInterval();
    }

    @JsonIgnore
    @Override
    public float getGirderSpeedBtnProgress() {
        float interval = GameConfiguration.getInstance().getGirderSpeedUpInterval();
        // A zero or negative interval counts as full progress; otherwise the ratio is capped at 1.
        return interval <= 0 ? 1 : Math.min(1, girderSpeedUpTimer / interval);
    }

    @JsonIgnore
    @Override
    public boolean isInteractiveBoosterActive() {
        // The only booster accessor that tolerates a missing booster; the ones below require
        // initialize to have run.
        return interactiveBooster != null && interactiveBooster.isActive();
    }

    @JsonIgnore
    @Override
    public float getInteractiveBoosterTime() {
        return interactiveBooster.getTime();
    }

    @JsonIgnore
    @Override
    public Effect getInteractiveBoosterMineEffect() {
        return interactiveBooster.getMineEffect();
    }

    @JsonIgnore
    @Override
    public Effect getInteractiveBoosterScoopEffect() {
        return interactiveBooster.getScoopEffect();
    }

    @JsonIgnore
    @Override
    public Observable<Void> getInteractiveBoosterAppearanceEvent() {
        return interactiveBooster.getAppearanceEvent();
    }

    @JsonIgnore
    @Override
    public Observable<Void> getInteractiveBoosterActivationEvent() {
        return interactiveBooster.getActivationEvent();
    }

    @JsonIgnore
    @Override
    public Observable<Void> getInteractiveBoosterEndEvent() {
        return interactiveBooster.getBoosterEndEvent();
    }

    @JsonIgnore
    @Override
    public boolean isLuckyBonusEnabled() {
        // Needs both time left and content that matches the stored content id.
        return luckyBonusTimeLeft > 0 && getLuckyBonusContent() != null;
    }

    @JsonIgnore
    @Override
    public LuckyBonusContent getLuckyBonusContent() {
        LuckyBonusData data = GameConfiguration.getInstance().getLuckyBonusData();
        if (data == null || data.getContent() == null) return null;
        for (LuckyBonusContent content : data.getContent()) {
            // The first configured content with a matching id wins.
            if (content.getId() == luckyBonusContentId) return content;
        }
        return null;
    }

    @JsonIgnore
    @Override
    public float getLuckyBonusTimeLeft() {
        return luckyBonusTimeLeft;
    }

    @JsonIgnore
    @Override
    public boolean isMonsterActive() {
        return monsterActive;
    }

    @JsonIgnore
    @Override
    public Observable<Boolean> getMonsterActiveValueChangedEvent() {
        return monsterActiveValueChangedEvent;
    }

    @JsonIgnore
    @Override
    public float getFeaturedTimeToMonsterAppear() {
        return featuredTimeToMonsterAppear;
    }

    @Override
    public void setFeaturedTimeToMonsterAppear(float time) {
        featuredTimeToMonsterAppear = time;
    }

    @JsonIgnore
    @Override
    public float getTimeToMonsterHide() {
        return timeToMonsterHide;
    }

    @Override
    public void setTimeToMonsterHide(float time) {
        timeToMonsterHide = time;
    }

    /**
     * Crystals that chase the monster away: the seconds it would still stay at the configured
     * price per second.
     */
    @JsonIgnore
    @Override
    public BBNumber getMonsterDeactivatePrice() {
        MonsterConfiguration monster = GameConfiguration.getInstance().getMonsterConfig();
        if (monster == null) return NumberFactory.ZERO;
        // Example: 12.3 seconds left at 2 crystals per second is ceil(24.6) = 25; a negative time
        // costs 0, as does a missing monster configuration.
        return NumberFactory.fromDouble(Math.ceil(Math.max(0, timeToMonsterHide) * monster.getCrystalPricePerSec()));
    }

    @JsonIgnore
    @Override
    public MineralFeeder getMineralFeeder() {
        return mineralFeeder;
    }

    @JsonIgnore
    @Override
    public ChestFeeder getChestFeeder() {
        return chestFeeder;
    }

    @JsonIgnore
    @Override
    public BoxFeeder getBoxFeeder() {
        return boxFeeder;
    }

    @JsonIgnore
    @Override
    public MineBoosterFeeder getMineBoosterFeeder() {
        return mineBoosterFeeder;
    }

    @JsonIgnore
    @Override
    public MineSplitFeeder getMineSplitFeeder() {
        return mineSplitFeeder;
    }

    @JsonIgnore
    @Override
    public SignPostFeeder getSignPostFeeder() {
        return signPostFeeder;
    }

    @JsonIgnore
    @Override
    public RocketFeeder getRocketFeeder() {
        return rocketFeeder;
    }

    @JsonIgnore
    @Override
    public BBNumber getStatMineralsTapped() {
        return statMineralsTapped;
    }

    @JsonIgnore
    @Override
    public BBNumber getStatMineralsTotal() {
        return statMineralsTotal;
    }

    @JsonIgnore
    @Override
    public BBNumber getStatChestsOpened() {
        return statChestsOpened;
    }

    @Override
    public void setTimeToUnlockRoulette(long time) {
        timeToUnlockRoulette = time;
    }

    @JsonIgnore
    @Override
    public long getTimeToUnlockRoulette() {
        return timeToUnlockRoulette;
    }

    @JsonIgnore
    @Override
    public long getNextPushEnableRequestTime() {
        return nextPushEnableRequestTime;
    }

    @Override
    public void setNextPushEnableRequestTime(long time) {
        nextPushEnableRequestTime = time;
    }

    @Override
    public void gotInstant(boolean value) {
        instantGot = value;
    }

    //endregion

    /**
     * Level data of the configuration in ascending identifier order.
     */
    static List<LevelData> sortedLevels() {
        List<LevelData> result = new ArrayList<>();
        // Copies into a new list, so sorting leaves the configuration's collection unchanged.
        for (LevelData data : GameConfiguration.getInstance().getLevelDataCollection()) result.add(data);
        // Integer.compare avoids the overflow that subtracting identifiers could cause.
        Collections.sort(result, (a, b) -> Integer.compare(a.getIdentifier(), b.getIdentifier()));
        return result;
    }
}
