/*
 * Runs the digging game over one GameState. The constructor takes the loaded state or a new one
 * and subscribes to the mine's level and girder changes and to the interactive booster's start and
 * end; postInitialize then creates the feeders and turns on the alerts, instant bonus and
 * progression ticks, which check the initialized flag. tick advances effects, crafting, artifacts,
 * timers and digging for a frame or for the time away. The public actions spend coins or crystals
 * through the shop manager, change the state in the success callback, publish on the Rx subjects
 * views subscribe to, and save.
 */
package com.torromex.digga.model.game;

import com.badlogic.gdx.Gdx;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.core.AppStateListener;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.OfflineTickable;
import com.torromex.digga.model.core.PostInitiable;
import com.torromex.digga.model.core.configuration.ARData;
import com.torromex.digga.model.core.configuration.BordelloBonusData;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.GoldenEraData;
import com.torromex.digga.model.core.configuration.InstantBonusData;
import com.torromex.digga.model.core.configuration.LuckyBonusContent;
import com.torromex.digga.model.core.configuration.LuckyBonusData;
import com.torromex.digga.model.core.configuration.MonsterConfiguration;
import com.torromex.digga.model.core.configuration.RecipeDiscountData;
import com.torromex.digga.model.core.configuration.TeleportData;
import com.torromex.digga.model.game.entities.GameEvent;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.game.entities.artifacts.Artifact;
import com.torromex.digga.model.game.entities.boosters.InteractiveBooster;
import com.torromex.digga.model.game.entities.boosters.MineBooster;
import com.torromex.digga.model.game.entities.boxes.MineBox;
import com.torromex.digga.model.game.entities.chests.Chest;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.effects.DiggerEffect;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.EffectFactory;
import com.torromex.digga.model.game.entities.effects.MineEffect;
import com.torromex.digga.model.game.entities.effects.StateEffect;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.model.game.entities.level.LevelData;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.minerals.MineralLicense;
import com.torromex.digga.model.game.entities.minerals.MineralSource;
import com.torromex.digga.model.game.entities.minerals.MineralsPack;
import com.torromex.digga.model.game.entities.minerals.SimpleMineralsPack;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartFactory;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.game.entities.recipe.RecipeFactory;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.rocket.RocketRouletteOutcome;
import com.torromex.digga.model.shop.ShopManager;
import com.torromex.digga.model.shop.entities.dailyBonus.DailyBonusRecipe;
import com.torromex.fortune.model.FortuneWheelOutcome;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.Action3;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The digging game: the digger spends energy to dig the mine level after level, fills its box
 * with the minerals the passed levels yield, and the player sells and licenses them, buys and
 * crafts recipes into parts, opens chests and boxes, uses boosters and effects, passes girders and
 * teleports. The manager owns the {@link GameState} the save keeps.
 */
public class GameManager implements OfflineTickable, PostInitiable, AppStateListener {

    private static final String LOG_TAG = GameManager.class.getSimpleName();

    /**
     * Source tag handed to the advertisement manager with the girder speed-up rewarded ad.
     */
    private static final String GIRDER_SPEED_UP_AD_SOURCE = "GIRDER_SPEEDUP";
    /**
     * Used here only inside the log line written when an AR game is cancelled.
     */
    private static final String AR_REWARD_SOURCE = "AR_GAME";

    /**
     * A level is shown as a kilometer of 1000 meters.
     */
    private static final float METERS_PER_LEVEL = 1000f;

    /**
     * Never null after construction; every method reads and changes this one object, and getState
     * hands it out through the IGameState interface.
     */
    private final GameState state;

    /**
     * PublishSubjects deliver an item only to subscribers present when it is sent, so a view has
     * to subscribe before the event it wants; several of them carry null as a plain "refresh"
     * signal.
     */
    private final PublishSubject<Void> levelsUpdatedEvent = PublishSubject.create();
    private final PublishSubject<Recipe> recipePurchasedEvent = PublishSubject.create();
    private final PublishSubject<Recipe> recipeCraftedEvent = PublishSubject.create();
    private final PublishSubject<Recipe> rouletteRecipeEvent = PublishSubject.create();
    private final PublishSubject<MineralsPack> mineralTapEvent = PublishSubject.create();
    private final PublishSubject<Effect> effectAppliedEvent = PublishSubject.create();
    private final PublishSubject<Void> mapChestTakenEvent = PublishSubject.create();
    private final PublishSubject<Void> luckyBonusUpdatedEvent = PublishSubject.create();
    /**
     * A BehaviorSubject replays its latest value to each new subscriber; it starts at false until
     * checkArAvailability sends the real value.
     */
    private final BehaviorSubject<Boolean> arAvailabilityEvent = BehaviorSubject.create(false);

    /**
     * Set once by postInitialize; before that, level and girder changes raised while the state
     * loads show no alerts and the progression manager is not ticked.
     */
    private boolean initialized;

    /**
     * @param state the loaded state, or null for a new game
     */
    public GameManager(GameState state) {
        // Both a loaded and a fresh state go through initialize before the mine and booster are
        // read below.
        this.state = state == null ? new GameState() : state;
        this.state.initialize();

        Mine mine = this.state.getMine();
        // Subscribed in the constructor so that level changes made during postInitialize or the
        // first tick already reach onLevelChanged and the feeders.
        mine.getLevelChangedEvent().subscribe(this::onLevelChanged);
        mine.getGirderLevelStateChangedEvent().subscribe(this::onGirderLevelStateChanged);

        InteractiveBooster booster = this.state.getInteractiveBooster();
        // The booster's events carry no useful value, so the lambdas drop it and call the handlers
        // that add and remove its effects.
        booster.getActivationEvent().subscribe(v -> onInteractiveBoosterActivated());
        booster.getBoosterEndEvent().subscribe(v -> onInteractiveBoosterEnded());
    }

    public IGameState getState() {
        return state;
    }

    //region LIFECYCLE

    @Override
    public void postInitialize() {
        // Makes repeated calls harmless: feeders are created and effects applied only once.
        if (initialized) return;
        initialized = true;

        // The feeders get the same teleportation subject teleportForInterval and teleportForMeters
        // publish on.
        state.createFeeders(state.teleportationEvent);
        state.getMine().applyEffects();
        state.getProgressionManager().postInitialize();
        // Sends the first real AR availability to the BehaviorSubject, replacing its initial
        // false.
        checkArAvailability();
    }

    /**
     * One step of the game: the digger works while it has energy, digging the mine and filling
     * its box; crafting, effects, artifacts and the timed offers advance.
     */
    @Override
    public void tick(float delta) {
        // A zero or negative step does nothing; this also ends the split below when the remaining
        // part is zero.
        if (delta <= 0) return;

        // Effects that ran out are gone before digging; a long step (the time away) is split at the
        // first running effect's end, so each stretch digs at the speed that ran during it.
        tickEffects(0);
        // Only effects with a positive time to revoke count, so the result lies in (0, delta].
        // With delta 100 and an effect ending at 30, the step runs as tick(30) with the effect in
        // force and then tick(70) without it; each further ending inside the step adds one more
        // split.
        float effectLeft = timeToFirstEffectEnd(delta);
        if (effectLeft < delta) {
            tick(effectLeft);
            tick(delta - effectLeft);
            return;
        }

        Digger digger = state.getDigger();
        Mine mine = state.getMine();

        // Crafting, artifacts and timers advance before digging; digging, mining and the booster
        // and feeders all use the same delta.
        tickRecipes(delta);
        tickArtifacts();
        tickTimers(delta);

        // Digging
        float workTime = digger.work(delta);
        if (workTime > 0) {
            float minedTime = workTime * mine.getTimeMultiplier();
            dig(minedTime);
            mineMinerals(minedTime);
            // The view's digging speed is zero on an opened current level, otherwise the mine's
            // multiplier.
            mine.setVisualTimeMultiplier(mine.getCurrentLevel() != null && mine.getCurrentLevel().isOpened() ? 0 : mine.getTimeMultiplier());
        } else {
            mine.setVisualTimeMultiplier(0);
        }
        // Counted after digging, so an effect's time runs down by the time it was in force during
        // this step.
        tickEffects(delta);

        state.getInteractiveBooster().tick(delta);
        state.getMineSplitFeeder().tick(delta);
        state.getSignPostFeeder().tick(delta);

        if (initialized) {
            // The progression manager is ticked only after postInitialize.
            state.getProgressionManager().tick();
        }
    }

    @Override
    public void onGamePause() {
        // Saving on pause keeps progress when the app is left or killed in the background.
        CoreManager.getInstance().save();
    }

    @Override
    public void onGameResume() {
        checkArAvailability();
    }

    /**
     * Effects with no positive time to revoke are skipped; with delta 60, a digger effect at 20
     * and a mine effect at 45 the result is 20.
     */
    private float timeToFirstEffectEnd(float delta) {
        float left = delta;
        for (Effect effect : state.getDigger().getTemporaryEffects()) if (effect.getTimeToRevoke() > 0) left = Math.min(left, (float) effect.getTimeToRevoke());
        for (Effect effect : state.getMine().getTemporaryEffects()) if (effect.getTimeToRevoke() > 0) left = Math.min(left, (float) effect.getTimeToRevoke());
        return left;
    }

    /**
     * Digger stats are recomputed only when a revoked effect was actually removed; the mine has no
     * separate refresh step here.
     */
    private void tickEffects(float delta) {
        Digger digger = state.getDigger();
        Mine mine = state.getMine();

        for (DiggerEffect effect : digger.getTemporaryEffects()) effect.tick(delta);
        if (digger.tryToRemoveRevokedTemporaryEffects()) digger.refreshStats();

        mine.tickEffects(delta);
        mine.tryToRemoveRevokedTemporaryEffects();
    }

    /**
     * recipe.tick returning true marks the step in which crafting finished, and only then are the
     * crafted event and analytics sent.
     */
    private void tickRecipes(float delta) {
        for (Recipe recipe : state.getRecipes()) {
            if (recipe.tick(delta)) {
                recipeCraftedEvent.onNext(recipe);
                CoreManager.getInstance().getAnalyticsManager().onRecipeCraftedWithMinerals(recipe.getPartKind(), recipe.getIdentifier());
            }
        }
    }

    /**
     * Timed artifacts run out on their revoke date; their effect ends with them.
     */
    private void tickArtifacts() {
        // Compared against the anti-cheat app timer, the same clock onArtifactBought uses for the
        // revoke date.
        List<Artifact> active = state.getActiveArtifactsList();
        if (active.isEmpty()) return;

        long now = CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime();
        // Ended artifacts are gathered first and removed after the loop, so the list is not
        // changed while it is being iterated.
        List<Artifact> ended = new ArrayList<>();
        for (Artifact artifact : active) {
            if (artifact.getLeftTime(now) <= 0) ended.add(artifact);
        }
        active.removeAll(ended);
    }

    /**
     * Counts down the timed offers. The girder speed-up timer grows without end but is capped at
     * half of Float.MAX_VALUE, so adding delta never turns it into infinity.
     */
    private void tickTimers(float delta) {
        GameConfiguration configuration = GameConfiguration.getInstance();

        // Recipe discount
        if (state.recipeDiscountTimeLeft > 0) {
            // The discount runs down first and the cooldown only once it is over; with 5 s left
            // and a 10 s step it drops to -5 and the cooldown starts on the next step, the 5 s
            // overshoot not carried over.
            state.recipeDiscountTimeLeft -= delta;
        } else if (state.recipeDiscountCooldown > 0) {
            // Both counters are set together by startRecipeDiscount.
            state.recipeDiscountCooldown -= delta;
        }

        // Girder speed-up button
        state.girderSpeedUpTimer = Math.min(state.girderSpeedUpTimer + delta, Float.MAX_VALUE / 2);

        // Lucky bonus offer
        if (state.luckyBonusTimeLeft > 0) {
            // Clamped at 0 so the updated event fires once, in the step the offer ends.
            state.luckyBonusTimeLeft -= delta;
            if (state.luckyBonusTimeLeft <= 0) {
                state.luckyBonusTimeLeft = 0;
                luckyBonusUpdatedEvent.onNext(null);
            }
        }

        // Monster
        MonsterConfiguration monster = configuration.getMonsterConfig();
        // Nothing here runs while the monster is disabled or not configured, so its timers stay as
        // they are.
        if (configuration.isMonsterEnabled() && monster != null) {
            // An active monster counts down to hiding; on hiding its appear timer gets the
            // reappear time.
            if (state.isMonsterActive()) {
                state.timeToMonsterHide -= delta;
                if (state.timeToMonsterHide <= 0) {
                    hideMonster(monster.getTimeToReappear());
                }
            } else if (state.getMine().getCurrentLevel() != null &&
                    state.getMine().getCurrentLevel().getIdentifier() >= monster.getMinLevel()) {
                // The appear countdown runs only while the current level's identifier is at least
                // the configured minimum level.
                state.featuredTimeToMonsterAppear -= delta;
                if (state.featuredTimeToMonsterAppear <= 0) {
                    // Clamped to 0 so hideMonster, which adds to this timer, later sets exactly
                    // the reappear time.
                    state.featuredTimeToMonsterAppear = 0;
                    state.timeToMonsterHide = monster.getTimeToHide();
                    state.setMonsterActive(true);
                }
            }
        }
    }

    /**
     * Also used when the monster is paid away, so both routes reset the hide timer and schedule
     * the next appearance alike.
     */
    private void hideMonster(float timeToAppear) {
        state.timeToMonsterHide = 0;
        state.featuredTimeToMonsterAppear += timeToAppear;
        state.setMonsterActive(false);
    }

    /**
     * What happens while the game is away, for the platform's local notifications: the battery
     * runs flat, the monster leaves the mine.
     */
    public List<GameEvent> getUpcomingEvents() {
        // The times are seconds from now, computed from the state at the call.
        List<GameEvent> events = new ArrayList<>();
        Digger digger = state.getDigger();
        // Both values must be positive, which also keeps the division away from zero; 300 energy
        // at 2 per second gives an alert in 150 s.
        if (digger.getCurrentEnergy() > 0 && digger.getLoseEnergyPerSec() > 0) {
            events.add(new GameEvent(GameEvent.EventType.EmptyEnergy, LocalizationManager.get("NOTIFICATION_EMPTY_ENERGY"),
                    LocalizationManager.get("NOTIFICATION_EMPTY_ENERGY_ACTION"), (float) (digger.getCurrentEnergy() / digger.getLoseEnergyPerSec())));
        }
        // The time passed is the remaining hide countdown.
        if (state.isMonsterActive()) {
            events.add(new GameEvent(GameEvent.EventType.MonsterHide, LocalizationManager.get("NOTIFICATION_MONSTER_HIDE"),
                    LocalizationManager.get("NOTIFICATION_MONSTER_HIDE_ACTION"), state.getTimeToMonsterHide()));
        }
        return events;
    }

    //endregion

    //region DIGGING

    /**
     * Digs the mine for the given time at the drill's speed.
     */
    private void dig(float time) {
        // The mine turns time and the drill's watt speed into work on its levels; callers pass
        // time already scaled by the time multiplier.
        Digger digger = state.getDigger();
        state.getMine().dig(time, digger.getWattSpendingSpeed());
    }

    /**
     * The passed levels yield minerals at their rates times the scoop's mining speed; the box
     * keeps what fits.
     */
    private void mineMinerals(float time) {
        // A full box skips mining altogether, so nothing is counted in the statistics.
        Digger digger = state.getDigger();
        if (digger.getMineralBox().isFull()) return;

        // The meta level stands for the passed levels and their mineral sources.
        SimpleMineralsPack pack = state.getMine().getMetaLevel().mineSimple(time, digger.getMiningSpeed());
        BBNumber freeSpace = digger.getMineralBox().getFreeSpace();
        digger.getMineralBox().addMineralsPack(pack);

        // Counts what actually fit: with 50 free before and 0 after, 50 is added to the total
        // whatever the pack held.
        BBNumber added = freeSpace.subtract(digger.getMineralBox().getFreeSpace());
        if (added.signum() > 0) state.addStatMineralsTotal(added);
    }

    /**
     * Runs on every level change of the mine, also before postInitialize; feeders update first,
     * then the lucky and instant bonus checks, then views hear levelsUpdatedEvent.
     */
    private void onLevelChanged(Level level) {
        Mine mine = state.getMine();
        state.getMineSplitFeeder().update(level);
        state.getSignPostFeeder().update(level);
        // The mineral and chest feeders are null-checked.
        if (state.getMineralFeeder() != null) state.getMineralFeeder().update(mine.getMetaLevel());
        if (state.getChestFeeder() != null) state.getChestFeeder().update();

        checkLuckyBonus();
        checkInstantBonus();
        levelsUpdatedEvent.onNext(null);
    }

    /**
     * Once the configured kilometer is reached the instant gift is offered, until it is taken; as
     * the pets welcome, it waits for the tutorial's end (its alert covers the tutorial's steps).
     */
    private void checkInstantBonus() {
        // Checked on each level change, so the alert comes again on later levels for as long as
        // instantGot stays false.
        InstantBonusData data = GameConfiguration.getInstance().getInstantBonusData();
        if (!initialized || data == null || !data.isEnabled() || state.instantGot ||
                data.getInstantGift() == null || getCurrentKilometer() < data.getActivationKm()
                || !CoreManager.getInstance().getTutorialManager().getState().isMineBoostersCompleted()) {
            return;
        }
        CoreManager.getInstance().getAlertManager().showInstantBonusAlert(data.getInstantGift());
    }

    /**
     * Ignored before postInitialize, so levels restored from the save raise no alerts or
     * analytics.
     */
    private void onGirderLevelStateChanged(Level level) {
        if (!initialized) return;

        // An opened girder has been passed; otherwise one has just been reached.
        if (level.isOpened()) {
            CoreManager.getInstance().getAnalyticsManager().onGirderFinished(partIdentifier(PartKind.Drill), partIdentifier(PartKind.Engine));
            CoreManager.getInstance().getAlertManager().showGirderEndAlert();
        } else {
            CoreManager.getInstance().getAnalyticsManager().onGirderFounded(partIdentifier(PartKind.Drill), partIdentifier(PartKind.Engine));
            CoreManager.getInstance().getAlertManager().showGirderStartAlert();
        }
    }

    /**
     * 0 stands for "no part of this kind installed" in the analytics calls.
     */
    private int partIdentifier(PartKind kind) {
        Part part = state.getDigger().getPartByKind(kind);
        return part == null ? 0 : part.getIdentifier();
    }

    public long getCurrentKilometer() {
        return state.getCurrentKilometer();
    }

    /**
     * Depth of the digger: each level is 1000 meters, of which the dug part is counted.
     */
    public float getCurrentLocationInMeters() {
        // Example: the current level is third in the sorted list (index 2) with 250 meters dug,
        // giving 2250.
        Level level = state.getMine().getCurrentLevel();
        if (level == null) return 0;
        return levelIndex(level.getIdentifier()) * METERS_PER_LEVEL + level.getDiggedMeters();
    }

    /**
     * Meters from the digger down to the next girder (0 while standing at one), or -1 when no
     * girder lies ahead.
     */
    public float getGirderLocation() {
        // Example: on level 5 with 300 meters dug, level 6 plain and level 7 a girder, the result
        // is 700 + 1000 = 1700.
        Level level = state.getMine().getCurrentLevel();
        if (level == null) return -1;
        if (level.getLevelData().isGirder()) return 0;

        float meters = METERS_PER_LEVEL - level.getDiggedMeters();
        // Levels up to the current one are skipped; the walk assumes sortedLevels ascends by
        // identifier, as levelIndex does.
        for (LevelData data : GameState.sortedLevels()) {
            if (data.getIdentifier() <= level.getIdentifier()) continue;
            if (data.isGirder()) return meters;
            meters += METERS_PER_LEVEL;
        }
        return -1;
    }

    /**
     * Counts entries before the first one whose identifier is at least the given one; an
     * identifier past all levels gives the list size.
     */
    private int levelIndex(int levelIdentifier) {
        int index = 0;
        for (LevelData data : GameState.sortedLevels()) {
            if (data.getIdentifier() >= levelIdentifier) break;
            index++;
        }
        return index;
    }

    /**
     * Girder taps dig by hand for a short time, without energy.
     */
    public void tryToManualDig() {
        // Only an unopened girder can be dug by hand; digging goes to the mine directly, not
        // through digger.work, and no minerals are mined.
        Level level = state.getMine().getCurrentLevel();
        if (level == null || !level.getLevelData().isGirder() || level.isOpened()) return;

        state.getMine().dig(state.getMine().getManualDiggingTime(), state.getDigger().getWattSpendingSpeed());
    }

    /**
     * Passes the current girder for its crystal price.
     */
    public void passGirderForCrystal() {
        // The level is passed only in the shop's success callback; the price is read first so the
        // analytics report what was paid.
        Level level = state.getMine().getCurrentLevel();
        if (level == null || !level.getLevelData().isGirder()) return;

        BBNumber price = state.getGirderPassPrice();
        CoreManager.getInstance().getShopManager().spendCrystals(price, () -> {
            CoreManager.getInstance().getAnalyticsManager().onGirderBought(partIdentifier(PartKind.Drill), price);
            state.getMine().passCurrentLevel();
        }, null);
    }

    /**
     * The price of the girder ahead (or of the one being dug) if it were passed now.
     */
    public BBNumber getNextOrCurrentGirderPassPrice() {
        // On a girder the state's own price is used; otherwise the first girder ahead is priced as
        // if dug at the current speed.
        Level level = state.getMine().getCurrentLevel();
        if (level != null && level.getLevelData().isGirder()) return state.getGirderPassPrice();

        GameConfiguration configuration = GameConfiguration.getInstance();
        double speed = state.getDigger().getWattSpendingSpeed() * state.getMine().getTimeMultiplier();
        for (LevelData data : GameState.sortedLevels()) {
            if (level != null && data.getIdentifier() <= level.getIdentifier()) continue;
            if (!data.isGirder()) continue;
            // Zero speed gives zero seconds and thus the minimum price. Example: work 12000 at
            // speed 40 is 300 s; at 0.5 crystals per second that is 150, above a minimum of 20.
            double seconds = speed <= 0 ? 0 : data.getWork() / speed;
            return NumberFactory.fromDouble(Math.max(Math.ceil(seconds * configuration.getGirderPricePerSecond()), configuration.getGirderMinPrice()));
        }
        // No girder ahead leaves only the minimum price.
        return NumberFactory.fromDouble(configuration.getGirderMinPrice());
    }

    /**
     * After a rewarded ad the girder speed-up effect runs; the button waits its interval again.
     */
    public void trySpeedUpGirder(Runnable onComplete) {
        // Without the button on offer the caller just continues.
        if (!state.isShouldShowGirderSpeedUp()) {
            DelegateHelper.run(onComplete);
            return;
        }

        // Each of the four ad outcomes posts to the libGDX main loop and completes the caller;
        // only the first one resets the button timer and applies the speed-up effect.
        CoreManager.getInstance().getAdvertisementManager().showRewardedAd(new AdvertisementCallback(
                () -> Gdx.app.postRunnable(() -> {
                    state.girderSpeedUpTimer = 0;
                    applyEffect(EffectFactory.getInstance().generateEffect(GameConfiguration.getInstance().getGirderSpeedUpEffectId()));
                    DelegateHelper.run(onComplete);
                }),
                () -> Gdx.app.postRunnable(() -> DelegateHelper.run(onComplete)),
                () -> Gdx.app.postRunnable(() -> DelegateHelper.run(onComplete)),
                (code, message) -> Gdx.app.postRunnable(() -> DelegateHelper.run(onComplete))),
                GIRDER_SPEED_UP_AD_SOURCE);
    }

    //endregion

    //region TELEPORT

    public Observable<Float> getTeleportationEvent() {
        // The same subject the feeders received in postInitialize.
        return state.teleportationEvent;
    }

    /**
     * Reports the longest teleport: the meters it reaches (never past the configured maximum or
     * the next girder), the time the digger takes to dig them and the meters it would dig in the
     * configured maximum time.
     */
    public void calculateTeleportTimeInterval(Action3<Float, Integer, Integer> callback) {
        // Example: 2 hours max is 7200 s; at speed 1 that is 7200 work. The current level has 3000
        // of its 10000 work left, giving 300 m; the rest, 4200, covers 840 m of a 5000-work next
        // level, so meterCount is 1140. A 1000 m cap and a girder 700 m ahead leave 700 meters,
        // and the time shrinks to the work for 700 m.
        TeleportData data = GameConfiguration.getInstance().getTeleportData();
        float time = data.getHoursMax() * 3600f;

        // The same effective speed dig() gets from tick: watt speed times the time multiplier.
        double speed = state.getDigger().getWattSpendingSpeed() * state.getMine().getTimeMultiplier();
        float meterCount = 0;
        Level level = state.getMine().getCurrentLevel();
        // With no level or no speed meterCount stays 0; the callback then gets the full time, 0
        // meters and 1.
        if (level != null && speed > 0) {
            double work = time * speed;
            double left = Math.max(0, level.getWorkLeft());
            // The current level's meters are its share of the level's work, taken from the work
            // still left.
            meterCount = (float) Math.min(work, left) / (float) level.getLevelData().getWork() * METERS_PER_LEVEL;
            work -= left;
            for (LevelData levelData : GameState.sortedLevels()) {
                if (work <= 0) break;
                if (levelData.getIdentifier() <= level.getIdentifier()) continue;
                double part = Math.min(work, levelData.getWork());
                // The tiny floor keeps a zero-work level from dividing by zero.
                meterCount += (float) (part / Math.max(levelData.getWork(), 1e-9)) * METERS_PER_LEVEL;
                work -= levelData.getWork();
            }
        }

        // The configured meter cap applies first, then the distance to the next girder.
        float meters = Math.min(meterCount, data.getMetersMax());
        float girder = getGirderLocation();
        if (girder >= 0) meters = Math.min(meters, Math.max(girder, 0));
        // Time is recomputed only when a cap cut the meters below what the full time digs; the
        // cast drops the fraction of a meter before both checks.
        if (level != null && speed > 0 && (int) meters < meterCount) time = (float) (workForMeters(level, (int) meters) / speed);

        // The third value, the meters the full time would dig, is at least 1.
        DelegateHelper.invoke(callback, time, (int) meters, (int) Math.max(meterCount, 1));
    }

    /**
     * The work that digs the given meters down from the digger's place, to the middle of the meter
     * the depth then shows (a level shows its dug part as 0..999 over 999.9 of its work); a girder
     * is reached, not dug.
     */
    private double workForMeters(Level level, double meters) {
        // Aims at the middle of the target meter: the current level's dug meters plus the
        // requested meters plus 0.5.
        double target = level.getDiggedMeters() + meters + 0.5;
        double work = Math.max(0, level.getWorkLeft());
        // Within the current level: the work left minus what would still remain past the target.
        // Example: a 10000-work level with 8000 left, 200 m dug and 300 m asked gives target 500.5
        // and 8000 - 10000 × (1 - 500.5/999.9) ≈ 3005.5.
        if (target < METERS_PER_LEVEL) return Math.max(0, work - level.getLevelData().getWork() * (1 - target / 999.9));
        for (LevelData levelData : GameState.sortedLevels()) {
            if (levelData.getIdentifier() <= level.getIdentifier()) continue;
            target -= METERS_PER_LEVEL;
            // A girder ahead is only reached: a thousandth of work past the levels before it
            // enters it without digging into it.
            if (levelData.isGirder()) return work + 1e-3;
            if (target < METERS_PER_LEVEL) return work + levelData.getWork() * target / 999.9;
            work += levelData.getWork();
        }
        // A target beyond every level returns all the work left in the mine.
        return work;
    }

    /**
     * Pays the price, then the digger digs at once (energy is not spent) the meters the time stands
     * for: its share of the longest teleport's time, of that teleport's meters, as the teleport view
     * shows them; a bumped girder is passed as well. The feeders get the teleport progress, the
     * player the distance.
     */
    public void teleportForInterval(float time, BBNumber price, boolean isGirderBumped, float progress,
                                    Runnable onSuccess, Runnable onFail) {
        // metersWas is read before digging so the alert shows where the teleport started.
        Runnable teleport = () -> {
            long metersWas = (long) getCurrentLocationInMeters();
            Mine mine = state.getMine();
            int[] meters = new int[1];
            // The calculation runs synchronously through the callback, hence the one-element array
            // the lambda can write to. Example: a 3600 s, 700 m teleport asked for 1800 s gives
            // 350 meters.
            calculateTeleportTimeInterval((maxTime, maxMeters, meterCount) -> meters[0] = (int) (maxMeters * (time / maxTime)));
            // Dividing by the bare watt speed matches dig(), which multiplies the time by that
            // same speed, so exactly the work for those meters is dug.
            float minedTime = meters[0] > 0 ? (float) (workForMeters(mine.getCurrentLevel(), meters[0]) / state.getDigger().getWattSpendingSpeed()) : 0;
            dig(minedTime);
            mineMinerals(minedTime);
            if (isGirderBumped && mine.getCurrentLevel() != null && mine.getCurrentLevel().getLevelData().isGirder()) {
                mine.passCurrentLevel();
            }

            // The feeders hear the progress the caller passed, and the alert gets the meters
            // before and after.
            state.teleportationEvent.onNext(progress);
            CoreManager.getInstance().getAlertManager().showTeleportationAlert(metersWas, (long) getCurrentLocationInMeters());
            CoreManager.getInstance().getAnalyticsManager().onTeleportUsed(price == null ? NumberFactory.ZERO : price);
            DelegateHelper.run(onSuccess);
        };

        // A free teleport skips the shop; a paid one runs only after the crystals are spent, and
        // onFail is left to the shop.
        if (price == null || price.signum() <= 0) {
            teleport.run();
            return;
        }

        CoreManager.getInstance().getShopManager().spendCrystals(price, () -> {
            GlobalEventBus.sendEvent(110);
            teleport.run();
        }, onFail);
    }

    //endregion

    //region MINERALS

    public Observable<MineralsPack> getMineralTapEvent() {
        return mineralTapEvent;
    }

    /**
     * What the mine yields of a mineral in the given seconds of digging at the current speed.
     */
    public BBNumber getMineralForTime(int mineralId, float time) {
        // Only sources of the current meta level count. Example: 0.5 per second × digger speed 2 ×
        // multiplier 1.5 × 10 s = 15; a mineral not in the mine gives zero.
        for (MineralSource source : state.getMine().getMetaLevel().getMineralSources()) {
            if (source.getMineralId() == mineralId) {
                return source.getMiningSpeed()
                        .multiply(state.getDigger().getMiningSpeed() * state.getMine().getTimeMultiplier())
                        .multiply((double) time);
            }
        }
        return NumberFactory.ZERO;
    }

    /**
     * Puts minerals into the box when they fit entirely.
     */
    public boolean addMineral(int mineralId, BBNumber amount) {
        // Returns the box's answer, so false means nothing was added.
        return state.getDigger().getMineralBox().tryAddAllAmount(mineralId, amount);
    }

    public boolean canSpendMineral(int mineralId, BBNumber amount) {
        // True when the box holds at least the amount, equal amounts included.
        return state.getDigger().getMineralBox().getAmountOfMineral(mineralId).compareTo(amount) >= 0;
    }

    public void spendMineral(int mineralId, BBNumber amount, Runnable onSuccess, Runnable onFail) {
        // Which callback runs follows the box's spend result alone.
        if (state.getDigger().getMineralBox().spendMineralPack(new MineralsPack(mineralId, amount))) {
            DelegateHelper.run(onSuccess);
        } else {
            DelegateHelper.run(onFail);
        }
    }

    public void throwAwayMineral(int mineralId) {
        // The removed amount is discarded; nothing is paid.
        state.getDigger().getMineralBox().takeoutMineral(mineralId);
    }

    /**
     * Sells all of a licensed mineral in the box for coins.
     */
    public void sellMineral(int mineralId) {
        // An unlicensed mineral stays in the box; a licensed one is taken out first and its value
        // truncated to whole coins, so an amount worth under one coin is removed without pay.
        MineralLicense license = state.getLicenseById(mineralId);
        if (license == null) return;

        BBNumber amount = state.getDigger().getMineralBox().takeoutMineral(mineralId);
        BBNumber coins = amount.multiply(state.getMineralSellPrice(mineralId)).truncate(0);
        if (coins.signum() > 0) {
            CoreManager.getInstance().getShopManager().addCoins(coins);
        }
    }

    /**
     * Sells every licensed mineral of the box.
     */
    public void sellAllMinerals() {
        // Ids are gathered first because selling takes minerals out of the box being iterated.
        List<Integer> ids = new ArrayList<>();
        for (Mineral mineral : state.getDigger().getMineralBox().getAppearedMinerals()) {
            if (state.isLicenseBought(mineral.getIdentifier())) ids.add(mineral.getIdentifier());
        }
        for (Integer id : ids) sellMineral(id);
    }

    /**
     * Coins the licensed minerals of the box would sell for.
     */
    public BBNumber calcMineralsSellPrice() {
        // Sums before truncating: two minerals worth 0.6 each give 1 here, while selling them one
        // by one gives 0 each.
        BBNumber result = NumberFactory.ZERO;
        for (Mineral mineral : state.getDigger().getMineralBox().getAppearedMinerals()) {
            BBNumber amount = state.getDigger().getMineralBox().getAmountOfMineral(mineral.getIdentifier());
            result = result.add(amount.multiply(state.getMineralSellPrice(mineral.getIdentifier())));
        }
        return result.truncate(0);
    }

    /**
     * A null or already owned license fails at once; the shop's failure message is dropped, so
     * onFail gets none.
     */
    public void buyMineralLicence(MineralLicense license, Runnable onSuccess, Runnable onFail) {
        if (license == null || state.isLicenseBought(license.getIdentifier())) {
            DelegateHelper.run(onFail);
            return;
        }
        BBNumber price = license.getData().getCoinsPrice();
        CoreManager.getInstance().getShopManager().spendCoins(price, () -> {
            onLicenseBought(license);
            DelegateHelper.run(onSuccess);
        }, message -> DelegateHelper.run(onFail));
    }

    public void buyMineralLicenceWithCrystals(MineralLicense license, Runnable onSuccess, Runnable onFail) {
        if (license == null || state.isLicenseBought(license.getIdentifier())) {
            DelegateHelper.run(onFail);
            return;
        }
        BBNumber price = license.getData().getCrystalPrice();
        CoreManager.getInstance().getShopManager().spendCrystals(price, () -> {
            GlobalEventBus.sendEvent(109);
            onLicenseBought(license);
            DelegateHelper.run(onSuccess);
        }, onFail);
    }

    /**
     * Shared by the coin and crystal purchases: record, notify, save.
     */
    private void onLicenseBought(MineralLicense license) {
        state.addLicense(license);
        state.licensePurchasedEvent.onNext(license);
        CoreManager.getInstance().save();
    }

    /**
     * A tapped mineral pack from the mine goes into the box (only what fits); when the box is full,
     * a licensed mineral is sold at once and onSuccess gets true (the view shows a coin).
     */
    public void collectFeedersMineralPack(MineralsPack pack, Action<Boolean> onSuccess, Runnable onFail) {
        // A full box turns the pack into coins at the sell prices, truncated to whole coins; if
        // that is zero the tap fails and nothing is recorded.
        if (pack == null) {
            DelegateHelper.run(onFail);
            return;
        }
        boolean sold = state.getDigger().getMineralBox().isFull();
        if (sold) {
            BBNumber coins = NumberFactory.ZERO;
            for (Mineral mineral : pack.getNotEmptyMinerals()) {
                coins = coins.add(mineral.getAmount().multiply(state.getMineralSellPrice(mineral.getIdentifier())));
            }
            coins = coins.truncate(0);
            if (coins.signum() <= 0) {
                DelegateHelper.run(onFail);
                return;
            }
            CoreManager.getInstance().getShopManager().addCoins(coins);
        } else {
            state.getDigger().getMineralBox().addMineralsPack(pack);
        }
        // The tap statistic counts the whole pack, also when the box took only part of it.
        state.addMineralsTapped(pack.getTotalAmount());
        mineralTapEvent.onNext(pack);
        DelegateHelper.invoke(onSuccess, sold);
    }

    //endregion

    //region RECIPES AND PARTS

    public Observable<Recipe> getRecipePurchasedEvent() {
        return recipePurchasedEvent;
    }

    public Observable<Recipe> getRecipeCraftedEvent() {
        return recipeCraftedEvent;
    }

    public Observable<Recipe> getRouletteRecipeEvent() {
        return rouletteRecipeEvent;
    }

    public boolean isRecipeBought(Recipe recipe) {
        return state.isRecipeBought(recipe);
    }

    /**
     * Buys a recipe for coins; during the golden era a free recipe is taken instead.
     */
    public void buyRecipe(Recipe recipe, Runnable onSuccess, Action<String> onFail) {
        // Free recipes from the golden era are used before any coins; that route sends no purchase
        // analytics.
        if (recipe == null || state.isRecipeBought(recipe)) {
            DelegateHelper.invoke(onFail, "Recipe is already bought");
            return;
        }

        if (state.availableFreeRecipes > 0) {
            state.availableFreeRecipes--;
            onRecipeBought(recipe);
            DelegateHelper.run(onSuccess);
            return;
        }

        // The price is read once, so the analytics report what was actually spent.
        BBNumber price = recipe.getActualPrice();
        CoreManager.getInstance().getShopManager().spendCoins(price, () -> {
            CoreManager.getInstance().getAnalyticsManager().onRecipeBoughtForGold(recipe.getPartKind(), recipe.getIdentifier(), price);
            onRecipeBought(recipe);
            DelegateHelper.run(onSuccess);
        }, onFail);
    }

    public void buyRecipeWithCrystal(Recipe recipe, Runnable onSuccess, Runnable onFail) {
        if (recipe == null || state.isRecipeBought(recipe)) {
            DelegateHelper.run(onFail);
            return;
        }

        BBNumber price = recipe.getActualPriceInCrystal();
        CoreManager.getInstance().getShopManager().spendCrystals(price, () -> {
            GlobalEventBus.sendEvent(107);
            CoreManager.getInstance().getAnalyticsManager().onRecipeBoughtForCrystals(recipe.getPartKind(), recipe.getIdentifier(), price);
            onRecipeBought(recipe);
            DelegateHelper.run(onSuccess);
        }, onFail);
    }

    /**
     * Shared by the free, coin and crystal purchases.
     */
    private void onRecipeBought(Recipe recipe) {
        state.addBoughtRecipe(recipe);
        recipePurchasedEvent.onNext(recipe);
        CoreManager.getInstance().save();
    }

    /**
     * Spends the recipe's minerals from the box and starts the timed crafting.
     */
    public void craftRecipe(Recipe recipe, Runnable onSuccess, Action<String> onFail) {
        // The recipe must be bought and neither crafted nor crafting before its minerals are
        // spent.
        if (!canStartCrafting(recipe)) {
            DelegateHelper.invoke(onFail, "Recipe can't be crafted");
            return;
        }
        if (!state.getDigger().getMineralBox().spendMineralPack(recipe.getMineralPack())) {
            DelegateHelper.invoke(onFail, "Not enough minerals");
            return;
        }

        startCrafting(recipe);
        DelegateHelper.run(onSuccess);
    }

    /**
     * Crafts at once for crystals, without minerals.
     */
    public void craftRecipeWithCrystals(Recipe recipe, Runnable onSuccess, Runnable onFail) {
        // Only bought-and-not-crafted is required here, so a recipe still crafting can be finished
        // at once for crystals.
        if (recipe == null || !state.isRecipeBought(recipe) || recipe.isCrafted()) {
            DelegateHelper.run(onFail);
            return;
        }

        BBNumber price = recipe.getActualCraftPriceInCrystal();
        CoreManager.getInstance().getShopManager().spendCrystals(price, () -> {
            GlobalEventBus.sendEvent(107);
            recipe.makeCrafted();
            recipeCraftedEvent.onNext(recipe);
            CoreManager.getInstance().save();
            DelegateHelper.run(onSuccess);
        }, onFail);
    }

    /**
     * Buys the minerals the box lacks for crystals, then crafts as usual.
     */
    public void craftRecipeWithMineralsAndCrystals(Recipe recipe, Runnable onSuccess, Runnable onFail) {
        if (!canStartCrafting(recipe)) {
            DelegateHelper.run(onFail);
            return;
        }

        // The lacking minerals are worked out inside the success callback, from the box as it
        // stands after payment. Example: a recipe needing 10 iron with 4 in the box lacks 6; the
        // box then spends its 4 and crafting starts.
        BBNumber price = recipe.getMineralsPriceInCrystal();
        CoreManager.getInstance().getShopManager().spendCrystals(price, () -> {
            GlobalEventBus.sendEvent(108);
            MineralsPack missing = new MineralsPack();
            for (Mineral mineral : recipe.getMineralPack().getNotEmptyMinerals()) {
                BBNumber has = state.getDigger().getMineralBox().getAmountOfMineral(mineral.getIdentifier());
                BBNumber lack = mineral.getAmount().subtract(has);
                if (lack.signum() > 0) missing.setMineralAmount(mineral.getIdentifier(), lack);
            }
            // What the box holds is spent, the rest was bought.
            MineralsPack fromBox = new MineralsPack(recipe.getMineralPack());
            for (Mineral mineral : missing.getNotEmptyMinerals()) {
                fromBox.setMineralAmount(mineral.getIdentifier(),
                        recipe.getMineralPack().getAmountOfMineral(mineral.getIdentifier()).subtract(mineral.getAmount()));
            }
            // Spends exactly what the box holds of each lacking mineral and the full amount of the
            // others; the result of the spend is not checked.
            state.getDigger().getMineralBox().spendMineralPack(fromBox);

            startCrafting(recipe);
            DelegateHelper.run(onSuccess);
        }, onFail);
    }

    private boolean canStartCrafting(Recipe recipe) {
        return recipe != null && state.isRecipeBought(recipe) && !recipe.isCrafted() && !recipe.isCrafting();
    }

    /**
     * When startCrafting already leaves the recipe crafted, the crafted event is sent here;
     * otherwise tickRecipes sends it when recipe.tick reports the end.
     */
    private void startCrafting(Recipe recipe) {
        recipe.startCrafting();
        if (recipe.isCrafted()) {
            recipeCraftedEvent.onNext(recipe);
        }
        CoreManager.getInstance().save();
    }

    /**
     * Installs the crafted part (the engine's permitted level allowing, containers always) and
     * shows what changed.
     */
    public void installPartFromRecipe(Recipe recipe) {
        // Containers skip the permitted-level check; other parts above the engine's permitted
        // level are silently not installed.
        if (recipe == null || !recipe.isCrafted()) return;

        Digger digger = state.getDigger();
        if (recipe.getPartKind() != PartKind.Container && recipe.getPart().getPartData().getLevel() > digger.getPermittedPartLevel()) return;

        // Parts and statistics are copied before installing, so the alert can compare before and
        // after.
        List<Part> oldParts = new ArrayList<>(digger.getParts());
        com.torromex.digga.model.game.entities.digger.DiggerStatistic before =
                com.torromex.digga.model.game.entities.digger.DiggerStatistic.from(digger);

        installPart(recipe.getPart());

        CoreManager.getInstance().save();
        CoreManager.getInstance().getAlertManager().showDiggerAlert(oldParts, new ArrayList<>(digger.getParts()), before, true);
    }

    /**
     * Stats are recomputed right after the part changes.
     */
    private void installPart(Part part) {
        Digger digger = state.getDigger();
        digger.installPart(part);
        digger.refreshStats();
    }

    /**
     * The cheapest shop recipe of the kind that would improve the digger and is not crafted yet.
     */
    public Recipe findNextRecipeToCraft(PartKind partKind) {
        // Example: installed sorting index 3 and shop recipes at 4 (crafted), 5 and 7 give the
        // recipe at 5; with no part installed any index above 0 qualifies.
        Part installed = state.getDigger().getPartByKind(partKind);
        int installedIndex = installed == null ? 0 : installed.getPartData().getSortingIndex();

        Recipe result = null;
        for (Recipe recipe : state.getAvailableRecipesInShop()) {
            if (recipe.getPartKind() != partKind || state.isRecipeCrafted(recipe) || recipe.isCrafting()) continue;
            int index = recipe.getPart().getPartData().getSortingIndex();
            if (index <= installedIndex) continue;
            if (result == null || index < result.getPart().getPartData().getSortingIndex()) result = recipe;
        }
        return result;
    }

    /**
     * The next recipe of the kind comes bought and crafted.
     */
    private void giveCraftedRecipe(PartKind partKind) {
        // Nothing is saved here; callers such as acceptGift save afterwards.
        Recipe recipe = findNextRecipeToCraft(partKind);
        if (recipe == null) return;

        state.addBoughtRecipe(recipe);
        recipePurchasedEvent.onNext(recipe);
        recipe.makeCrafted();
        recipeCraftedEvent.onNext(recipe);
    }

    /**
     * Only a recipe offered in the shop with the generated identifier is granted; no match grants
     * nothing and saves nothing.
     */
    public void applyDailyBonusRecipe(DailyBonusRecipe dailyBonusRecipe) {
        com.torromex.digga.model.game.entities.recipe.RecipeData data = dailyBonusRecipe.generateRecipe();
        if (data == null) return;

        for (Recipe recipe : state.getAvailableRecipesInShop()) {
            if (recipe.getIdentifier() == data.getIdentifier()) {
                state.addBoughtRecipe(recipe);
                recipePurchasedEvent.onNext(recipe);
                recipe.makeCrafted();
                recipeCraftedEvent.onNext(recipe);
                CoreManager.getInstance().save();
                return;
            }
        }
    }

    /**
     * The golden era gives the configured number of free recipes, once.
     */
    public void acceptGoldenEra() {
        // A missing golden era configuration still marks it passed, with no free recipes.
        if (state.goldenEraPassed) return;

        GoldenEraData data = GameConfiguration.getInstance().getGoldenEraData();
        state.availableFreeRecipes += data == null ? 0 : data.getFreeRecipesCount();
        state.goldenEraPassed = true;
        // A null item tells recipe views to refresh, so their subscribers have to accept null.
        recipePurchasedEvent.onNext(null);
        CoreManager.getInstance().save();
    }

    //endregion

    //region EFFECTS AND BOOSTERS

    public Observable<Effect> getEffectAppliedEvent() {
        return effectAppliedEvent;
    }

    /**
     * Hands the effect to what it acts on: the digger, the mine or the state.
     */
    public void applyEffect(Effect effect) {
        // An effect of none of the three kinds is still published on effectAppliedEvent.
        if (effect == null) return;

        if (effect instanceof DiggerEffect) {
            state.getDigger().addEffect((DiggerEffect) effect);
            state.getDigger().refreshStats();
        } else if (effect instanceof MineEffect) {
            state.getMine().addEffect((MineEffect) effect);
        } else if (effect instanceof StateEffect) {
            state.addStateEffect((StateEffect) effect);
        }
        effectAppliedEvent.onNext(effect);
    }

    /**
     * A tapped mine booster applies its effects; an interactive one starts the interactive
     * booster.
     */
    public void collectFeedersMineBooster(MineBooster booster, Runnable onSuccess, Runnable onFail) {
        // Boosters are refused while the monster is active, and an interactive one while another
        // interactive booster runs.
        if (booster == null || state.isMonsterActive()) {
            DelegateHelper.run(onFail);
            return;
        }

        if (booster.isInteractive()) {
            if (state.isInteractiveBoosterActive()) {
                DelegateHelper.run(onFail);
                return;
            }
            state.getInteractiveBooster().activate();
        } else {
            for (Effect effect : booster.generateEffects()) applyEffect(effect);
        }

        GlobalEventBus.sendEvent(330);
        DelegateHelper.run(onSuccess);
    }

    public void chargeInteractiveBooster() {
        state.getInteractiveBooster().charge();
    }

    /**
     * The instanceof tests also skip an absent effect.
     */
    private void onInteractiveBoosterActivated() {
        InteractiveBooster booster = state.getInteractiveBooster();
        if (booster.getMineEffect() instanceof MineEffect) {
            state.getMine().addEffect((MineEffect) booster.getMineEffect());
        }
        if (booster.getScoopEffect() instanceof DiggerEffect) {
            state.getDigger().addEffect((DiggerEffect) booster.getScoopEffect());
            state.getDigger().refreshStats();
        }
    }

    /**
     * The booster's effects end with it, and the subscription that lengthens it is offered.
     */
    private void onInteractiveBoosterEnded() {
        // The mine effect is removed directly; the scoop effect is left to
        // tryToRemoveRevokedTemporaryEffects, which removes what has run out.
        InteractiveBooster booster = state.getInteractiveBooster();
        if (booster.getMineEffect() != null) state.getMine().removeEffect(booster.getMineEffect());
        state.getDigger().tryToRemoveRevokedTemporaryEffects();
        state.getDigger().refreshStats();
        CoreManager.getInstance().getAlertManager().showSubscriberInteractiveBoosterAlert();
    }

    //endregion

    //region CHESTS, BOXES AND GIFTS

    public Observable<Void> getMapChestTakenEvent() {
        return mapChestTakenEvent;
    }

    /**
     * A chest tapped in the mine opens its alert; a no_ads chest opens free, the others for an ad.
     */
    public void chestFounded(Chest chest) {
        // The second argument asks for an ad to open the chest, except for no_ads chests.
        if (chest == null) return;
        CoreManager.getInstance().getAlertManager().showChestAlert(chest, !chest.getChestData().isNoAds(), null);
    }

    /**
     * Grants the chest's content; a discount chest starts the common recipe discount.
     */
    public void openChest(Chest chest, Runnable onSuccess, Runnable onFail) {
        // Each kind of content is granted on its own; collection items use the chest's inventory
        // amount.
        if (chest == null) {
            DelegateHelper.run(onFail);
            return;
        }

        ShopManager shopManager = CoreManager.getInstance().getShopManager();
        // As its alert shows: the recipe in place of the coins while the recipe is uncrafted.
        boolean paysRecipe = chest.getRecipeData() != null && !state.isRecipeCrafted(chest.getRecipeData().getIdentifier());
        if (!paysRecipe && chest.getCoins().signum() > 0) shopManager.addCoins(chest.getCoins());
        if (chest.getCrystals().signum() > 0) shopManager.addCrystals(chest.getCrystals());
        if (chest.getMineralsPack() != null) state.getDigger().getMineralBox().addMineralsPack(chest.getMineralsPack());
        if (chest.getCollectionItem() != null) {
            CoreManager.getInstance().getCollectionsManager().addItem(chest.getCollectionItem().getId(), chest.getInventoryAmount());
        }
        if (paysRecipe) {
            // Every shop recipe matching the chest's recipe identifier comes bought and crafted.
            for (Recipe recipe : state.getAvailableRecipesInShop()) {
                if (recipe.getIdentifier() != chest.getRecipeData().getIdentifier()) continue;
                state.addBoughtRecipe(recipe);
                recipePurchasedEvent.onNext(recipe);
                recipe.makeCrafted();
                recipeCraftedEvent.onNext(recipe);
            }
        }
        if (chest.getMtgBlockRemovers() > 0) {
            addMtgBlockRemovers(chest.getMtgBlockRemovers());
        }
        if (chest.getChestData().isDiscount()) {
            startRecipeDiscount();
        }

        // The statistic, event and save follow every granted chest.
        state.addStatChestOpened();
        GlobalEventBus.sendEvent(300);
        CoreManager.getInstance().save();
        DelegateHelper.run(onSuccess);
    }

    /**
     * A discount chest is offered only when some shop recipe lacks at most the configured crystals.
     */
    public boolean canApplyChestDiscount() {
        // A recipe the player can already afford does not count. Example: price 120 crystals with
        // 100 held lacks 20, within a limit of 25, so true.
        RecipeDiscountData data = GameConfiguration.getInstance().getRecipeDiscountData();
        if (data == null || data.getCrystalLack() == null) return false;

        BBNumber crystals = CoreManager.getInstance().getShopManager().getState().getCrystals();
        for (Recipe recipe : state.getAvailableRecipesInShop()) {
            if (state.isRecipeBought(recipe)) continue;
            BBNumber lack = recipe.getActualPriceInCrystal().subtract(crystals);
            if (lack.signum() > 0 && lack.compareTo(data.getCrystalLack()) <= 0) return true;
        }
        return false;
    }

    /**
     * Both counters are set together; tickTimers runs the discount first and the cooldown after
     * it.
     */
    private void startRecipeDiscount() {
        RecipeDiscountData data = GameConfiguration.getInstance().getRecipeDiscountData();
        if (data == null) return;
        state.recipeDiscountTimeLeft = data.getDuration();
        state.recipeDiscountCooldown = data.getTimeInterval();
    }

    /**
     * The set holds the kilometers whose chest was taken.
     */
    public boolean mapChestIsTaken(long km) {
        return state.getTakenMapChests().contains(km);
    }

    /**
     * A null Long counts as not taken.
     */
    public boolean mapChestIsTaken(Long km) {
        return km != null && mapChestIsTaken(km.longValue());
    }

    /**
     * Marks the map chest of a kilometer the digger has reached as taken; its gift is granted by
     * the reward alert the checkpoints view queues.
     */
    public void acceptMapChest(long km) {
        // Kilometers not yet reached and chests already taken are refused; nothing is saved here.
        if (mapChestIsTaken(km) || km > getCurrentKilometer()) return;

        state.getTakenMapChests().add(km);
        mapChestTakenEvent.onNext(null);
    }

    /**
     * Grants every kind of content the gift holds.
     */
    public void acceptGift(Gift gift) {
        // Grants each content kind in turn and saves once at the end; a teleport comes last.
        if (gift == null) return;

        CoreManager coreManager = CoreManager.getInstance();
        ShopManager shopManager = coreManager.getShopManager();

        if (gift.hasCrystals()) shopManager.addCrystals(gift.getCrystals());
        if (gift.hasCoins()) shopManager.addCoins(gift.getCoins());
        if (gift.hasMinerals()) state.getDigger().getMineralBox().addMineralsPack(gift.getMinerals());
        if (gift.hasEffect()) {
            // A fresh effect is generated from each identifier, so the gift's own effect objects
            // are not applied.
            for (Effect effect : gift.getEffects()) applyEffect(EffectFactory.getInstance().generateEffect(effect.getIdentifier()));
        }
        if (gift.hasBlockRemovers()) addMtgBlockRemovers(gift.getMtgBlockRemovers());
        if (gift.hasPartToCraft()) {
            for (PartKind kind : gift.getPartsToCraft()) giveCraftedRecipe(kind);
        }
        if (gift.hasPetParts()) {
            for (Map.Entry<Integer, BBNumber> part : gift.getPetParts().entrySet()) {
                coreManager.getPetManager().getState().addPart(part.getKey(), part.getValue());
            }
        }
        if (gift.hasCollectionInventory()) {
            for (Map.Entry<Integer, BBNumber> item : gift.getCollectionParts().entrySet()) {
                coreManager.getCollectionsManager().addItem(item.getKey(), item.getValue());
            }
        }
        if (gift.hasTeleport()) {
            teleportForMeters(gift.getTeleportDistance());
        }

        coreManager.save();
    }

    /**
     * Digs the given meters at once, stopping at a girder.
     */
    private void teleportForMeters(float meters) {
        // Example: 600 m dug on the current level and 900 m to go take 400 m there, then 500 m on
        // the next level. Each part digs the matching work in one second, plus a thousandth so a
        // finished level is left. The loop stops at a girder, an opened level or when the mine
        // digs nothing.
        Mine mine = state.getMine();
        while (meters > 0 && mine.getCurrentLevel() != null && !mine.getCurrentLevel().isOpened()) {
            Level level = mine.getCurrentLevel();
            if (level.getLevelData().isGirder()) break;

            float left = METERS_PER_LEVEL - level.getDiggedMeters();
            float part = Math.min(meters, left);
            double work = level.getLevelData().getWork() * part / METERS_PER_LEVEL;
            meters -= part;
            if (mine.dig(1f, work + 1e-3) == 0) break;
        }
        // Sends 0 as the progress, whatever distance was covered.
        state.teleportationEvent.onNext(0f);
    }

    /**
     * A box grants its gift like any other gift, then sends its event.
     */
    public void acceptBox(MineBox box) {
        if (box == null) return;
        acceptGift(box.getGift());
        GlobalEventBus.sendEvent(340);
    }

    /**
     * Without the tower game's platform or its manager the block removers are not granted.
     */
    private void addMtgBlockRemovers(long amount) {
        com.torromex.mtg.model.MTGPlatform platform = com.torromex.mtg.model.MTGPlatform.getInstance();
        if (platform != null && platform.getGameManager() != null) {
            platform.getGameManager().addBlockRemovers(amount);
        }
    }

    //endregion

    //region FORTUNE WHEEL AND ROCKET

    /**
     * Grants the outcome the wheel stopped on: coins, crystals, an effect, a chest (free, shown over
     * the wheel like its result) or a recipe (crafted and installed when the wheel closes).
     */
    public void acceptFortuneWheelOutcome(Runnable onComplete) {
        // Coins are the coins per second times the multiplier, truncated: 40 per second × 30 gives
        // 1200. The amount also goes to the result alert, and stays zero for other outcomes.
        CoreManager coreManager = CoreManager.getInstance();
        FortuneWheelOutcome outcome = coreManager.getFortuneManager().getState().getCurrentOutcome();
        BBNumber coins = NumberFactory.ZERO;

        if (outcome != null && outcome.getInfo() != null) {
            Map<String, Object> info = outcome.getInfo();
            if (info.containsKey("coins_multiplier")) {
                coins = state.getCoinsPerSecond().multiply(toDouble(info.get("coins_multiplier"))).truncate(0);
                coreManager.getShopManager().addCoins(coins);
                GlobalEventBus.sendEvent(311);
            }
            if (info.containsKey("crystals")) {
                coreManager.getShopManager().addCrystals(NumberFactory.fromDouble(toDouble(info.get("crystals"))));
            }
            if (info.containsKey("effect_id")) {
                // Identifiers in the info map have to be Numbers; the cast does not parse strings.
                applyEffect(EffectFactory.getInstance().generateEffect(((Number) info.get("effect_id")).intValue()));
            }
            if (info.containsKey("chest_id")) {
                Chest chest = com.torromex.digga.model.game.entities.chests.ChestFactory.getInstance()
                        .getChestById(((Number) info.get("chest_id")).intValue());
                if (chest != null) coreManager.getAlertManager().showImportantChestAlert(chest);
            }
            if (info.containsKey("part_kind")) {
                // The recipe is only bought here; rouletteRecipeEvent carries it to the wheel
                // view, which crafts and installs it when closing.
                Recipe recipe = findNextRecipeToCraft(PartKind.fromValue(((Number) info.get("part_kind")).intValue()));
                if (recipe != null) {
                    state.addBoughtRecipe(recipe);
                    recipePurchasedEvent.onNext(recipe);
                    rouletteRecipeEvent.onNext(recipe);
                }
            }
        }

        // The outcome is accepted only after its content has been granted.
        coreManager.getFortuneManager().acceptOutcome();
        GlobalEventBus.sendEvent(310);
        if (outcome != null) {
            coreManager.getAlertManager().showFortuneWheelResultAlert(outcome, coins);
        }
        coreManager.save();
        DelegateHelper.run(onComplete);
    }

    /**
     * The rocket roulette outcome starts its rocket effect.
     */
    public void acceptRocketRouletteOutcome(Runnable onComplete, RocketRouletteOutcome outcome) {
        // The rocket feeder is blocked before the rocket effect is applied.
        if (outcome != null && outcome.getInfo() != null && outcome.getInfo().containsKey("effect_id")) {
            state.getRocketFeeder().setBlocked(true);
            applyEffect(EffectFactory.getInstance().generateEffect(((Number) outcome.getInfo().get("effect_id")).intValue()));
        }
        CoreManager.getInstance().save();
        DelegateHelper.run(onComplete);
    }

    /**
     * Numbers convert directly; anything else is parsed from its text, so a numeric string works
     * as well.
     */
    private static double toDouble(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
    }

    //endregion

    //region ARTIFACTS

    public void buyArtifact(Artifact artifact, Runnable onSuccess, Action<String> onFail) {
        // An unavailable artifact fails at once with a message; the shop passes its own failure to
        // onFail.
        if (artifact == null || !artifact.isAvailable()) {
            DelegateHelper.invoke(onFail, "Artifact is not available");
            return;
        }
        CoreManager.getInstance().getShopManager().spendCoins(artifact.getArtifactData().getCoinsPrice(), () -> {
            onArtifactBought(artifact);
            DelegateHelper.run(onSuccess);
        }, onFail);
    }

    public void buyArtifactWithCrystals(Artifact artifact, Runnable onSuccess, Runnable onFail) {
        if (artifact == null || !artifact.isAvailable()) {
            DelegateHelper.run(onFail);
            return;
        }
        CoreManager.getInstance().getShopManager().spendCrystals(artifact.getArtifactData().getCrystalPrice(), () -> {
            GlobalEventBus.sendEvent(102);
            onArtifactBought(artifact);
            DelegateHelper.run(onSuccess);
        }, onFail);
    }

    /**
     * A permanent artifact is kept and its effect stays; a timed one runs until its revoke date.
     */
    private void onArtifactBought(Artifact artifact) {
        // Time to revoke is in seconds and the timer in milliseconds: 3600 s gives now + 3600000.
        // A null effect goes to the bought list, and applyEffect ignores it.
        Effect effect = artifact.createEffect();
        if (effect != null && !effect.getEffectData().isPermanent()) {
            long now = CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime();
            artifact.setRevokeDate(now + (long) (effect.getEffectData().getTimeToRevoke() * 1000));
            state.addActiveArtifact(artifact);
        } else {
            state.addBoughtArtifact(artifact);
        }
        applyEffect(effect);
        CoreManager.getInstance().save();
    }

    /**
     * Re-applies what the bought artifacts change (license sell multipliers, part powers).
     */
    public void updateArtifacts() {
        // Licenses first, then digger stats, so both show what the bought artifacts change.
        state.recalculateLicenses();
        state.getDigger().refreshStats();
    }

    /**
     * The bordello artifact lowers the engine's drain by a bonus that grows with the player's
     * friends in the game.
     */
    public void updateBordelloFriendsBonus(String[] friendIds, Runnable onSuccess, Runnable onFail) {
        // A null list or missing configuration fails; an empty list sets the bonus to 0.
        BordelloBonusData data = GameConfiguration.getInstance().getBordelloBonusData();
        if (friendIds == null || data == null) {
            DelegateHelper.run(onFail);
            return;
        }

        float bonus = 0;
        if (friendIds.length > 0) {
            // Example: minimum 5, slope 2 and 4 friends give 5 + 2 × 3 = 11, so 0.11; a maximum of
            // 10 would give 0.10.
            long percent = data.getBordelloMin() + data.getBordelloSlope() * (friendIds.length - 1);
            percent = Math.min(percent, data.getBordelloMax());
            bonus = percent / 100f;
        }
        state.getDigger().setFriendBonus(bonus);
        state.getDigger().refreshStats();
        DelegateHelper.run(onSuccess);
    }

    //endregion

    //region LUCKY BONUS

    public Observable<Void> getLuckyBonusUpdatedEvent() {
        return luckyBonusUpdatedEvent;
    }

    /**
     * A kilometer listed in the lucky bonus levels offers its content for its duration.
     */
    private void checkLuckyBonus() {
        // Kilometers are looked up as int keys; the kilometer stored in luckyBonusKm is not
        // offered again on later level changes there.
        LuckyBonusData data = GameConfiguration.getInstance().getLuckyBonusData();
        if (data == null || data.getLevels() == null) return;

        long km = getCurrentKilometer();
        Integer contentId = data.getLevels().get((int) km);
        if (contentId == null || state.luckyBonusKm == km) return;

        // The kilometer and content id are stored before the content is checked, so a missing
        // content still uses up that kilometer.
        state.luckyBonusKm = km;
        state.luckyBonusContentId = contentId;
        LuckyBonusContent content = state.getLuckyBonusContent();
        if (content == null) return;
        // its alert lays out, for each kind of the content, a part above the equipped one
        boolean upgrades = true;
        if (content.getParts() != null)
            for (com.badlogic.gdx.utils.IntIntMap.Entry entry : new com.badlogic.gdx.utils.IntIntMap.Entries(content.getParts()))
                upgrades &= PartFactory.getInstance().generateById(state.getDigger().getPartByKind(PartKind.byValue(entry.key)).getPartData().getIdentifier() + 1) != null;

        // Without an upgrade for every listed kind the offer starts closed, with no time left and
        // no alert.
        state.luckyBonusTimeLeft = upgrades ? content.getDuration() : 0;
        luckyBonusUpdatedEvent.onNext(null);
        if (initialized && upgrades) CoreManager.getInstance().getAlertManager().showLuckyBonusAlert();
    }

    /**
     * Buys the offered content through its shop item: its crystals and parts are granted.
     */
    public void buyLuckyBonus(Runnable onSuccess, Runnable onCancel, Runnable onFail) {
        // Example: an equipped part id 12 and an entry value of 3 try ids 15, 14 and 13 and
        // install the first that exists; a value of 0 or less installs nothing.
        LuckyBonusContent content = state.getLuckyBonusContent();
        if (content == null || !state.isLuckyBonusEnabled()) {
            DelegateHelper.run(onFail);
            return;
        }

        ShopManager shopManager = CoreManager.getInstance().getShopManager();
        shopManager.buy(shopManager.getState().getShopItemById(content.getShopItemId()), () -> {
            if (content.getCrystals().signum() > 0) shopManager.addCrystals(content.getCrystals());
            if (content.getParts() != null) {
                // each entry is a kind and the levels added to its equipped part, up to the highest existing
                for (com.badlogic.gdx.utils.IntIntMap.Entry entry : content.getParts()) {
                    int equipped = state.getDigger().getPartByKind(PartKind.byValue(entry.key)).getPartData().getIdentifier();
                    for (int id = equipped + entry.value; id > equipped; id--) {
                        Part part = PartFactory.getInstance().generateById(id);
                        if (part != null) {
                            installPart(part);
                            break;
                        }
                    }
                }
            }
            // Closes the offer once it is bought.
            state.luckyBonusTimeLeft = 0;
            luckyBonusUpdatedEvent.onNext(null);
            CoreManager.getInstance().save();
            DelegateHelper.run(onSuccess);
        }, onCancel, onFail);
    }

    //endregion

    //region MONSTER

    public void deactivateMonsterForCrystals(Runnable onSuccess, Runnable onFail) {
        // Paying needs an active monster; hiding schedules it like a natural hide, or with 0 if
        // the configuration is gone.
        if (!state.isMonsterActive()) {
            DelegateHelper.run(onFail);
            return;
        }
        CoreManager.getInstance().getShopManager().spendCrystals(state.getMonsterDeactivatePrice(), () -> {
            GlobalEventBus.sendEvent(105);
            MonsterConfiguration monster = GameConfiguration.getInstance().getMonsterConfig();
            hideMonster(monster == null ? 0 : monster.getTimeToReappear());
            DelegateHelper.run(onSuccess);
        }, onFail);
    }

    //endregion

    //region AR

    public Observable<Boolean> getArAvailabilityEvent() {
        return arAvailabilityEvent;
    }

    /**
     * The AR pickaxe shows when AR is enabled and its interval since the last game has passed.
     */
    public boolean isArAvailable() {
        // Has a side effect: the first call with no next time set schedules the first AR game
        // timeToFirst after now, so the pickaxe is hidden until then.
        ARData data = GameConfiguration.getInstance().getARData();
        if (data == null || !data.isEnabled() || CoreManager.getInstance().getAntiCheatManager() == null) return false;

        long now = CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime();
        if (state.nextArTime <= 0) {
            state.nextArTime = now + data.getTimeToFirst();
        }
        return now >= state.nextArTime;
    }

    private void checkArAvailability() {
        arAvailabilityEvent.onNext(isArAvailable());
    }

    public void startARGame(Runnable onStarted, Runnable onFail) {
        ARData data = GameConfiguration.getInstance().getARData();
        if (!isArAvailable()) {
            DelegateHelper.run(onFail);
            return;
        }
        // The configured crystal reward is truncated to an int for the platform; a missing value
        // is passed as 0.
        CoreManager.getInstance().getPlatformConnector().startAR(data.getCrystals() == null ? 0 : (int) data.getCrystals().toDouble());
        DelegateHelper.run(onStarted);
    }

    /**
     * The platform had no AR game: the pickaxe waits for its next interval.
     */
    public void canceledARGame() {
        // The next AR time is set from the app timer; without configuration it is now.
        ARData data = GameConfiguration.getInstance().getARData();
        long now = CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime();
        state.nextArTime = now + (data == null ? 0 : data.getTimeBetween());
        Gdx.app.log(LOG_TAG, "AR game canceled: " + AR_REWARD_SOURCE);
        arAvailabilityEvent.onNext(false);
    }

    //endregion

    public Observable<Void> getLevelsUpdatedEvent() {
        // Sent by onLevelChanged after the feeders and bonus checks.
        return levelsUpdatedEvent;
    }
}
