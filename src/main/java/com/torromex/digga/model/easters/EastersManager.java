/*
 * Runs a set of independent hidden game events, each switched on by its own flag in the config
 * data and driven by counters, timers and timestamps kept in one shared state object. UI callbacks
 * for taps and sales update that state and roll random chances through MathUtils. When an event
 * fires, it pushes a notification through an Rx subject that views subscribe to. Gandalf's
 * countdowns advance only through tick. The shelter and monster events listen to game-manager
 * observables subscribed in the constructor and released by dispose.
 */
package com.torromex.digga.model.easters;

import com.annimon.stream.Stream;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.antiCheat.IAppTimer;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.OfflineTickable;
import com.torromex.digga.model.game.GameManager;
import com.torromex.digga.model.game.IGameState;

import rx.Observable;
import rx.Subscription;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class EastersManager implements OfflineTickable, Disposable {

    private static final String LOG_TAG = "EastersManager";
    private IAppTimer appTimer;
    private EastersData configData;
    private EastersState state;

    public EastersManager(EastersState easterState, EastersData easterConfig, IAppTimer timer) {
        configData = easterConfig;
        appTimer = timer;
        // State must be assigned before the two initializers below, because the monster
        // subscription callback writes into it. The subject fields are already set, since Java
        // runs field initializers before the constructor body.
        state = easterState == null ? new EastersState() : easterState;
        initializeShelter();
        initializeMonster();
    }

    /**
     * Fortune spinner Easter.
     *
     * @return need to show?
     */
    public boolean canShowFortuneSpinner() {
        if (!configData.isSpinnerEnabled()) return false;
        return MathUtils.randomBoolean(configData.getSpinnerAppearanceChance());
    }

    /**
     * NukaCola Easter.
     *
     * @param newCap pressed cap
     * @return true if the cap was changed for NukaCola
     */
    public boolean canChangeCapForNukaCola(Actor newCap) {
        if (!configData.isNukaColaEnabled()) return false;

        // after user tap on the another cap, reset tapCounter
        if (state.bottleCap != newCap || state.capTapCounter >= configData.getCapTapToChange()) {
            state.capTapCounter = 0;
        }

        state.bottleCap = newCap;
        state.capTapCounter += 1;

        boolean result = state.capTapCounter >= configData.getCapTapToChange() &&
                MathUtils.randomBoolean(configData.getCapChangeChance());

        if (result) {
            nukaColaRevealed.onNext(null);
        }
        return result;
    }

    /**
     * A BehaviorSubject replays its latest notification to later subscribers, so a view that
     * subscribes after the reveal still receives it.
     */
    private BehaviorSubject<Void> nukaColaRevealed = BehaviorSubject.create();

    /**
     * NukaCola Easter: fired when the cap was changed
     */
    public Observable<Void> getNukaColaRevealedEvent() {
        return nukaColaRevealed;
    }


    private static final int DIAMONDS_MINERAL_ID = 6;

    /**
     * Diamond Pickaxe Easter.
     *
     * @return availability
     */
    public boolean isDiamondPickaxeAvailable() {
        return configData.isPickaxeEnabled() && state.diamondPickaxeAvailable;
    }

    /**
     * Diamond Pickaxe Easter: when user sells a mineral
     *
     * @param mineralId mineralId
     */
    public void soldMineral(int mineralId) {
        // Once the pickaxe is available, further sales no longer change progress.
        if (!configData.isPickaxeEnabled() || state.diamondPickaxeAvailable) return;
        boolean energyIsOver = CoreManager.getInstance().getGameManager().getState().getDigger().getCurrentEnergy() <= 0;
        // Progress counts only while digger energy is at or below zero, and selling the diamond
        // mineral itself cancels it.
        if (mineralId == DIAMONDS_MINERAL_ID || !energyIsOver) {
            resetPickaxe();
            return;
        }

        // A sale after the time window has passed discards earlier sales and starts a new window
        // at the current time.
        if (isSaleTimerExceed()) {
            resetPickaxe();
            state.saleTimer = appTimer.getActualTime();
        }
        //fill state before setting first sold mineral
        for (int mineral : CoreManager
                .getInstance()
                .getGameManager()
                .getState()
                .getBoughtLicenses()
                .keySet()) {
            // Every licensed mineral starts as unsold (false), so the map always covers the full
            // licence set before the sale is recorded.
            if (!state.soldMinerals.containsKey(mineral)) {
                state.soldMinerals.put(mineral, false);
            }
        }
        //sell mineral
        if (state.soldMinerals.containsKey(mineralId) && !state.soldMinerals.get(mineralId))
            state.soldMinerals.put(mineralId, true);

        checkPickaxeAvailability();
    }

    private void checkPickaxeAvailability() {
        if (!configData.isPickaxeEnabled()) return;
        // Counts the map entries still marked unsold. Example with licences 1, 2 and 6: selling 1
        // and then 2 leaves only 6 unsold, giving a count of 1, so the pickaxe becomes available.
        // An empty map counts 0 and stays unavailable.
        long notSoldMinerals = Stream
                .of(state.soldMinerals)
                .filter(item -> !item.getValue()
                        || item.getKey() == DIAMONDS_MINERAL_ID
                        && !item.getValue())
                .count();
        state.diamondPickaxeAvailable = notSoldMinerals <= 1 && notSoldMinerals == 1;
        if (state.diamondPickaxeAvailable) {
            diamondPickaxeRevealedEvent.onNext(null);
        }
    }

    private void resetPickaxe() {
        if (!configData.isPickaxeEnabled()) return;
        state.saleTimer = -1;
        state.soldMinerals.clear();
    }

    private boolean isSaleTimerExceed() {
        if (!configData.isPickaxeEnabled()) return true;
        // The configured time is multiplied by 1000 to match the units of the app timer values.
        return appTimer.getActualTime() - state.saleTimer > configData.getTimeForPickaxe() * 1000L;
    }

    private BehaviorSubject<Void> diamondPickaxeRevealedEvent = BehaviorSubject.create();

    /**
     * Diamond Pickaxe Easter: observable, when pickaxe becomes available
     */
    public Observable<Void> getDiamondPickaxeRevealedEvent() {
        return diamondPickaxeRevealedEvent;
    }

    /**
     * Emits the new alpha each time it rises, and emits 0 when the tap window closes.
     */
    private BehaviorSubject<Float> gandalfAplhaChangeEvent = BehaviorSubject.create();

    /**
     * Gandalf Easter
     */
    public float getGandalfAlpha() {
        if (!configData.isGandalfEnabled()) return 0;
        return state.gandalfAlpha;
    }

    /**
     * Gandalf Easter
     */
    public void onGirderTap() {
        if (!configData.isGandalfEnabled()) return;
        updateTapTimer();
    }

    private void updateGandalf() {
        if (!configData.isGandalfEnabled()) return;
        // A closed tap window (a negative tap timer) makes Gandalf fully invisible again.
        if (state.tapTimer < 0) {
            state.gandalfAlpha = 0;
            gandalfAplhaChangeEvent.onNext(state.gandalfAlpha);
            return;
        }
        // Alpha rises only after enough taps within the window and after the appear timer has run
        // down. Each rise adds the increment, clamped to the cap, and starts the tap count again.
        if (state.girderTapCounter >= configData.getGandalfTapsForChange()) {
            if (state.gandalfTimer > 0) {
                return;
            }
            state.gandalfAlpha = MathUtils.clamp(
                    state.gandalfAlpha + configData.getGandalfAlphaIncrement(),
                    0,
                    configData.getGandalfAlphaCap()
            );
            state.girderTapCounter = 0;
            gandalfAplhaChangeEvent.onNext(state.gandalfAlpha);
        }
    }

    private void updateTapTimer() {
        if (!configData.isGandalfEnabled()) return;
        // The first tap only opens the window and starts the appear timer; it is not counted.
        // Example with three taps for change: the opening tap is followed by counted taps 1, 2 and
        // 3, and the third one may raise alpha.
        if (state.tapTimer < 0) {
            state.gandalfTimer = configData.getGandalfAppearTime();
            state.tapTimer = configData.getGandalfTapTimer();
            state.girderTapCounter = 0;
            return;
        }
        // Each counted tap restarts the window, so taps must keep arriving before the tap timer
        // expires.
        state.tapTimer = configData.getGandalfTapTimer();
        state.girderTapCounter++;
        updateGandalf();
    }

    /**
     * Gandalf Easter:
     * subscribe to change alpha of Gandalf sprite.
     */
    public Observable<Float> getGandalfAlphaChangeEvent() {
        return gandalfAplhaChangeEvent;
    }


    /**
     * Mt4bwu Easter.
     */
    public boolean isMT4BWUSoundAvailable() {
        if (!configData.isMt4bwuEnabled()) return false;
        if (CoreManager
                .getInstance()
                .getGameManager()
                .getState()
                .getDigger()
                .getCurrentEnergy() / CoreManager
                .getInstance()
                .getGameManager()
                .getState()
                .getDigger()
                .getEnergyCapacity() < configData.getMt4bwuRequiredEnergy()) return false;


        boolean randomly = MathUtils.randomBoolean(configData.getMt4bwuChance());

        // Elapsed timer value divided by 1000 is compared with the interval. The timestamp is
        // updated only when the sound is actually allowed.
        boolean byTime = (appTimer.getActualTime() - state.mt4bwuSoundPlayTime) / 1000 > configData.getMt4bwuInterval();

        if (randomly && byTime) {
            state.mt4bwuSoundPlayTime = appTimer.getActualTime();
        }

        return randomly && byTime;
    }

    /**
     * Mineral requirements easter: Button Craft "X" is unavailable now
     */
    public void onUnavailableCraftButtonTap() {
        if (!configData.isMineralRequirementsEnabled()) return;
        state.mineralsRequestTaps++;
    }

    /**
     * Mineral requirements easter: whether the mineral request sound can be played
     */
    public boolean isMineralRequestSoundAvailable() {
        if (!configData.isMineralRequirementsEnabled()) return false;

        // Reaching the tap threshold consumes the taps even if the random roll or the interval
        // check then fails.
        if (state.mineralsRequestTaps < configData.getMineralRequestTaps()) return false;
        state.mineralsRequestTaps = 0;

        boolean randomly = MathUtils.randomBoolean(configData.getMineralRequestChance());

        boolean byTime = (appTimer.getActualTime() - state.mineralsRequestSoundPlayTime) / 1000 > configData.getMineralRequestInterval();

        if (randomly && byTime) {
            state.mineralsRequestSoundPlayTime = appTimer.getActualTime();
        }

        return randomly && byTime;

    }

    /**
     * Devil mole easter.
     */
    public boolean isDevilMoleAvailable() {
        return configData.isDevilMoleEnabled();
    }

    public void onDevilMoleShow() {

    }

    private static final int SHELTER_APPEAR_KM = 111;

    private Subscription shelterLevelSubscription;

    /**
     * Create subscription to level updates if the shelter kilometer is not passed yet.
     */
    public void initializeShelter() {
        if (!configData.isShelterEnabled()) return;
        GameManager gm = CoreManager.getInstance().getGameManager();
        // Beyond the shelter kilometre no subscription is made, so the shelter can no longer
        // appear.
        if (gm.getCurrentKilometer() > SHELTER_APPEAR_KM) return;
        this.shelterLevelSubscription = gm.getLevelsUpdatedEvent().subscribe((levels) -> {
            // Checks every level update but fires only on the exact kilometre.
            if (gm.getCurrentKilometer() == SHELTER_APPEAR_KM) onShelterKilometerReach();
        });

    }

    private void onShelterKilometerReach() {
        if (!configData.isShelterEnabled()) return;
        // The kilometre is checked a second time, so the event is never sent once the player is
        // past it.
        if (CoreManager.getInstance().getGameManager().getCurrentKilometer() > SHELTER_APPEAR_KM) return;
        shelterAppearanceEvent.onNext(null);
    }

    /**
     * Shelter: User can click. Need single reward.
     */
    public void onShelterClick() {
        if (!configData.isShelterEnabled()) return;

        // give player reward only once
        if (!state.shelterRewardWasGrabbed) {
            // The grabbed flag is excluded from JSON, so this once-only rule holds only for the
            // current state object.
            CoreManager.getInstance().getAlertManager().showImportantCrystalAlert(configData.getShelterReward());
            state.shelterRewardWasGrabbed = true;
        }
    }

    /**
     * A PublishSubject does not replay, so only views subscribed when the kilometre is reached see
     * the shelter event.
     */
    private PublishSubject<Void> shelterAppearanceEvent = PublishSubject.create();

    /**
     * Need to show Shelter on the top.
     */
    public Observable<Void> getShelterAppearanceEvent() {
        return shelterAppearanceEvent;
    }


    private Subscription monsterActivationSubscription;

    /**
     * Monster easter.
     * Tracks monster activation: stores activation time, resets the reduce game when monster hides.
     */
    private void initializeMonster() {
        monsterActivationSubscription = CoreManager
                .getInstance()
                .getGameManager()
                .getState()
                .getMonsterActiveValueChangedEvent()
                .subscribe(this::onMonsterChange);
    }

    private void onMonsterChange(boolean isActive) {
        // Activation stamps the start of the finish-him phase. Deactivation resets the reduce
        // game, which also clears the lost flag that blocks taps.
        if (isActive) state.monsterActivationTime = appTimer.getActualTime();
        else resetMonsterReduceGame();
    }

    /**
     * Monster easter.
     * The user has clicked on the Monster
     */
    public void onMonsterTap() {
        // During the finish-him phase, taps count toward the fatality rather than the reduce game.
        // When fatality is disabled the phase check is false, so taps go straight to the reduce
        // game.
        if (isMonsterFinishHimPhase()) {
            fatalityTap();
            return;
        }

        if (state.monsterReduceGameLost) return; // user lost, need to wait up to another monster.

        // user tap on a monster
        state.monsterReduceGameTaps += 1;
        // all taps for reduction
        if (state.monsterReduceGameTaps >= configData.getMonsterReduceGameTaps()) playMonsterReduceGame();
    }

    private void fatalityTap() {
        if (!configData.isMonsterFatalityEnabled()) return;

        state.monsterFinishHimTaps++;
        // Reaching the tap count marks the fatality as earned and restarts the count, so extra
        // taps can fire the event again.
        if (state.monsterFinishHimTaps < configData.getMonsterFatalityTaps()) return;

        state.monsterFatalityAvailable = true;
        state.monsterFinishHimTaps = 0;
        monsterFinishHimEvent.onNext(null);
    }

    private boolean isMonsterFinishHimPhase() {
        if (!configData.isMonsterFatalityEnabled()) return false;
        // The phase lasts while the elapsed timer value divided by 1000 is below the configured
        // fatality time after activation.
        boolean itIsPhase = (appTimer.getActualTime() - state.monsterActivationTime) / 1000 < configData.getMonsterFatalityTime();
        return itIsPhase;
    }

    /**
     * Monster easter.
     * Consumes the fatality if it was earned during the finish-him phase.
     */
    public boolean isMonsterGotFatality() {
        if (!configData.isMonsterFatalityEnabled()) return false;
        // A fatality earned earlier is granted only while the phase is still running. Granting it
        // clears the earned flag, the taps and the activation time.
        boolean isGot = state.monsterFatalityAvailable && isMonsterFinishHimPhase();

        if (isGot) {
            state.monsterFinishHimTaps = 0;
            state.monsterFatalityAvailable = false;
            state.monsterActivationTime = -1;
        }

        return isGot;
    }

    private PublishSubject<Void> monsterFinishHimEvent = PublishSubject.create();

    /**
     * Monster easter.
     * Fired when enough finish-him taps were made.
     */
    public Observable<Void> getMonsterFinishHimEvent() {
        return monsterFinishHimEvent;
    }


    /**
     * Monster easter.
     * Set up monster game properties.
     */
    private void resetMonsterReduceGame() {
        state.monsterReduceGameLoseChance = configData.getMonsterReduceGameInitLoseChance();
        state.monsterReduceGameTaps = 0;
        state.monsterReduceGameLost = false;
    }

    /**
     * Monster easter.
     * Lose or reduce time to hide monster.
     */
    private void playMonsterReduceGame() {
        if (!configData.isMonsterGameEnabled() || this.state.monsterReduceGameLost) return;

        IGameState gameState = CoreManager.getInstance().getGameManager().getState();

        // Each round rolls a loss: a loss lengthens the monster's stay, and a win shortens it. The
        // lose chance grows by the step after every round, win or lose. A loss blocks further
        // rounds until the monster hides.
        state.monsterReduceGameLost = MathUtils.randomBoolean(state.monsterReduceGameLoseChance);
        float timeToHide = gameState.getTimeToMonsterHide();
        if (state.monsterReduceGameLost) {
            gameState.setTimeToMonsterHide(timeToHide + configData.getMonsterReduceGameLostTime());
        } else {
            gameState.setTimeToMonsterHide(timeToHide - configData.getMonsterReduceGameTimeReduction());
        }
        state.monsterReduceGameLoseChance += configData.getMonsterReduceGameLoseChanceStep(); //anyway
        state.monsterReduceGameTaps = 0;
    }

    /**
     * JonSnow easter.
     * If some mineral Renamed.
     */
    public boolean isMineralRenamed(long mineralId) {
        if (!configData.isJonSnowEnabled()) return false;

        return mineralId == state.dragonGlassId;
    }

    /**
     * JonSnow easter.
     * Marks the requested mineral if the player's nick matches the configured caption.
     */
    public void onMineralRequested(long mineralId) {
        if (!configData.isJonSnowEnabled()) return;
        String playerNick;
        boolean requestMineral;
        // A missing core manager, general manager or nick counts as no match rather than throwing
        // an error.
        if (CoreManager.getInstance() != null && CoreManager.getInstance().getGeneralManager() != null
                && (playerNick = CoreManager.getInstance().getGeneralManager().getState().getPlayerNick()) != null) {
            requestMineral = playerNick.equals(configData.getGotMineralCaption());
        } else {
            requestMineral = false;
        }

        // only the first requested mineral gets renamed
        if (requestMineral && state.dragonGlassId < 0) {
            state.dragonGlassId = mineralId;
        }
    }

    /**
     * JonSnow easter.
     * Take a caption of mineral
     */
    public String getMineralCaption(long mineralId) {
        if (!configData.isJonSnowEnabled()) return null;
        // Returns null for every mineral except the one that was marked.
        return state.dragonGlassId == mineralId ? configData.getGotMineralCaption() : null;
    }


    /**
     * Updates Gandalf timers.
     */
    @Override
    public void tick(float delta) {
        // The tap window counts down only while it is positive. Crossing below zero closes it,
        // through updateGandalf, which resets alpha.
        if (state.tapTimer > 0) {
            state.tapTimer -= delta;

            if (state.tapTimer < 0) {
                updateGandalf();
            }
        }
        // The appear timer only counts down here. updateGandalf waits until it reaches zero or
        // below.
        if (state.gandalfTimer > 0) {
            state.gandalfTimer -= delta;
        }
    }

    /**
     * free all
     */
    @Override
    public void dispose() {
        // References are cleared after unsubscribing, so a repeated dispose call does nothing.
        if (shelterLevelSubscription != null) {
            shelterLevelSubscription.unsubscribe();
        }
        shelterLevelSubscription = null;
        if (monsterActivationSubscription != null) {
            monsterActivationSubscription.unsubscribe();
        }
        monsterActivationSubscription = null;
    }

    public EastersState getState() {
        return state;
    }
}
