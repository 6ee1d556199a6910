/*
 * Tracks a player's progress through several tutorials as flags in a mutable TutorialState and
 * announces progress on RxJava PublishSubjects that other code subscribes to. Screens call the
 * invoke methods to broadcast a user action without touching state, and the complete methods to
 * set flags, most of which also emit on the general step-finished subject. The constructor reopens
 * a half-done warehouse step and auto-completes the teleport tutorial once the current kilometer
 * reaches a configured threshold, either at once or on a later levels update. postInitialize needs
 * CoreManager and its GameManager to exist. It marks both main tutorial parts done once the player
 * is deep enough, and tick later fires the quest welcome when its scheduled time has passed.
 */
package com.torromex.digga.model.tutorial;

import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.OfflineTickable;
import com.torromex.digga.model.core.PostInitiable;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.GameManager;
import com.torromex.digga.model.game.entities.level.Level;

import rx.Observable;
import rx.subjects.PublishSubject;

public class TutorialManager implements OfflineTickable, PostInitiable {
    /**
     * Depth limit for finishing the main tutorial automatically. postInitialize tests km > 4 but
     * completeTutorial only rejects levels below 4, so a player loading at exactly 4 km is not
     * completed at once and waits for the next level change instead.
     */
    private static final long TUTORIAL_PASS_KM = 4;

    /**
     * Returns the held state object itself, so changes made through this manager show up in it.
     */
    public ITutorialState getState() {
        return state;
    }

    /**
     * Emitted by most complete methods. completeEnginesInstall emits it twice, once inside
     * completeFirstPartTutorial and once directly. Being a PublishSubject, it delivers only to
     * subscribers present at emission time and replays nothing.
     */
    private PublishSubject<Void> tutorialStepFinishedEvent = PublishSubject.create();

    /**
     * UI action subjects like these carry no value (null is emitted) and are fired only by the
     * matching invoke method.
     */
    private PublishSubject<Void> warehouseOpenEvent = PublishSubject.create();
    private PublishSubject<Void> warehouseSellEvent = PublishSubject.create();

    private PublishSubject<Void> levelingOpenEvent = PublishSubject.create();

    private PublishSubject<Void> enginesOpenEvent = PublishSubject.create();
    private PublishSubject<Void> engineBuyEvent = PublishSubject.create();
    private PublishSubject<Void> engineCraftEvent = PublishSubject.create();
    private PublishSubject<Void> engineInstallEvent = PublishSubject.create();

    private PublishSubject<Void> petsOpenEvent = PublishSubject.create();
    private PublishSubject<Void> secondPartFinishedEvent = PublishSubject.create();

    private PublishSubject<Void> checkpointsFinishedEvent = PublishSubject.create();

    private PublishSubject<Void> artifactsOpenEvent = PublishSubject.create();

    private PublishSubject<Void> teleportBuyEvent = PublishSubject.create();
    private PublishSubject<Void> tutorialTeleportFinishedEvent = PublishSubject.create();
    /**
     * Exposed through getTeleportEvent and fired only by invokeTeleportEvent; nothing else here
     * emits on it.
     */
    private PublishSubject<Void> levelUpdatedEvent = PublishSubject.create();

    private PublishSubject<Void> questWelcomeEvent = PublishSubject.create();

    private TutorialState state;

    public Observable<Void> getTutorialStepFinishedEvent() {
        return tutorialStepFinishedEvent;
    }

    public TutorialManager(GameManager gameManager, TutorialState state) {
        // A null argument yields a fresh TutorialState. The reset below tests the parameter, so a
        // fresh state skips it.
        this.state = state != null ? state : new TutorialState();

        // Restart the warehouse step if it was left unfinished
        if (state != null && state.isWarehouseOpenCompleted() && !state.isWarehouseSellCompleted()) {
            // Clearing both the open flag and the sell-shown flag makes the warehouse sequence
            // start again from opening.
            state.setWarehouseOpenCompleted(false);
            state.setWarehouseSellShowed(false);
        }

        // Entered unless the tutorial is completed and its reward taken. For example, completed
        // but reward not taken still enters, and autocomplete then sets the reward flag too.
        if (!this.state.isTeleportTutorialCompleted() || !this.state.isTeleportTutorialReawardGot()){
            GameConfiguration gameConfiguration = GameConfiguration.getInstance();
            if (gameManager.getCurrentKilometer() >= gameConfiguration.getTeleportData().getAutocompleteKilometer()){
                autocompleteTeleportTutorial(null);
            } else {
                // Waits for the first levels update at or past the threshold. first() ends the
                // subscription after that single autocomplete.
                gameManager.getLevelsUpdatedEvent()
                        .filter(aVoid -> gameManager.getCurrentKilometer() >= gameConfiguration.getTeleportData().getAutocompleteKilometer())
                        .first()
                        .subscribe(this::autocompleteTeleportTutorial);
            }
        }
    }

    public Observable<Void> getTutorialTeleportFinishedEvent() {
        return tutorialTeleportFinishedEvent;
    }

    public Observable<Void> getTeleportEvent() {
        return levelUpdatedEvent;
    }

    public Observable<Void> getSecondPartFinishedEvent() {
        return secondPartFinishedEvent;
    }

    public Observable<Void> getWarehouseOpenEvent(){
        return warehouseOpenEvent;
    }

    public Observable<Void> getWarehouseSellEvent(){
        return warehouseSellEvent;
    }

    public Observable<Void> getLevelingOpenEvent(){
        return levelingOpenEvent;
    }

    public Observable<Void> getEnginesOpenEvent(){
        return enginesOpenEvent;
    }

    public Observable<Void> getEngineBuyEvent() {
        return engineBuyEvent;
    }

    public Observable<Void> getEngineCraftEvent() {
        return engineCraftEvent;
    }

    public Observable<Void> getEngineInstallEvent() {
        return engineInstallEvent;
    }

    public Observable<Void> getPetsOpenEvent() {
        return petsOpenEvent;
    }

    public Observable<Void> getArtifactsOpenEvent() {return artifactsOpenEvent; }

    public Observable<Void> getTeleportBuyEvent() { return teleportBuyEvent; }

    public Observable<Void> getQuestWelcomeEvent() {
        return questWelcomeEvent;
    }

    public Observable<Void> getCheckpointsFinishedEvent() {
        return checkpointsFinishedEvent;
    }

    /**
     * Takes a Void so it can serve as the subscriber above. It sets all three teleport flags
     * together and announces the end of the teleport tutorial.
     */
    private void autocompleteTeleportTutorial(Void aVoid) {
        state.setTeleportWelcomeCompleted(true);
        state.setTeleportTutorialCompleted(true);
        state.setTeleportTutorialReawardGot(true);
        tutorialTeleportFinishedEvent.onNext(null);
    }

    /**
     * The invoke methods only forward a signal and leave the state unchanged.
     */
    public void invokeWarehouseOpenEvent(){
        warehouseOpenEvent.onNext(null);
    }
    public void invokeWarehouseSellEvent(){
        warehouseSellEvent.onNext(null);
    }
    public void invokeLevelingOpenEvent(){
        levelingOpenEvent.onNext(null);
    }

    public void invokeEnginesOpenEvent(){
        enginesOpenEvent.onNext(null);
    }

    public void invokeEnginesBuyEvent(){
        engineBuyEvent.onNext(null);
    }

    public void invokeEnginesCraftEvent() {
        engineCraftEvent.onNext(null);
    }

    public void invokeEnginesInstallEvent() {
        engineInstallEvent.onNext(null);
    }

    public void invokePetsOpenEvent() {
        petsOpenEvent.onNext(null);
    }

    public void invokeTeleportEvent() {
        levelUpdatedEvent.onNext(null);
    }

    public void invokeArtifactsOpenEvent() {
        artifactsOpenEvent.onNext(null);
    }

    public void invokeTeleportBuyEvent() { teleportBuyEvent.onNext(null); }

    /**
     * Sets every first-part flag at once, so it can be used both as the last step and as a skip. A
     * save is requested through CoreManager before listeners are notified.
     */
    private void completeFirstPartTutorial() {
        state.setFirstPartTutorialCompleted(true);
        state.setWelcomeCompleted(true);
        state.setEnergyCompleted(true);
        state.setWarehouseOpenCompleted(true);
        state.setWarehouseSellShowed(true);
        state.setWarehouseSellCompleted(true);
        state.setLevelingOpenCompleted(true);
        state.setEnginesOpenCompleted(true);
        state.setEnginesBuyCompleted(true);

        state.setEnginesCraftCompleted(true);
        state.setEnginesCraftShowed(true);
        state.setEnginesInstallCompleted(true);

        CoreManager.getInstance().tryToSave();

        tutorialStepFinishedEvent.onNext(null);
    }

    public void completeWelcome(){
        state.setWelcomeCompleted(true);
        tutorialStepFinishedEvent.onNext(null);
    }

    public void completeEnergy(){
        state.setEnergyCompleted(true);
        tutorialStepFinishedEvent.onNext(null);
    }

    public void completeWarehouseOpen(){
        state.setWarehouseOpenCompleted(true);
        tutorialStepFinishedEvent.onNext(null);
    }

    /**
     * Records only that the sell hint was shown. completeWarehouseSell marks the step itself.
     */
    public void warehouseSellShowed(){
        state.setWarehouseSellShowed(true);
        tutorialStepFinishedEvent.onNext(null);
    }

    public void completeWarehouseSell(){
        state.setWarehouseSellCompleted(true);
        tutorialStepFinishedEvent.onNext(null);
    }

    public void completeLevelingOpen() {
        state.setLevelingOpenCompleted(true);
        tutorialStepFinishedEvent.onNext(null);
    }

    public void completeEnginesOpen() {
        state.setEnginesOpenCompleted(true);
        tutorialStepFinishedEvent.onNext(null);
    }

    public void completeEnginesBuy() {
        state.setEnginesBuyCompleted(true);
        tutorialStepFinishedEvent.onNext(null);
    }

    public void completeEnginesCraft() {
        state.setEnginesCraftCompleted(true);
        tutorialStepFinishedEvent.onNext(null);
    }

    public void enginesCraftShowed(){
        state.setEnginesCraftShowed(true);
        tutorialStepFinishedEvent.onNext(null);
    }

    /**
     * Installing an engine ends the first part, so the whole first part is marked complete here.
     */
    public void completeEnginesInstall() {
        state.setEnginesInstallCompleted(true);
        completeFirstPartTutorial();
        tutorialStepFinishedEvent.onNext(null);
    }

    public void completeMineBoosters() {
        state.setMineBoostersCompleted(true);
        tutorialStepFinishedEvent.onNext(null);
    }

    /**
     * Emits the general step event first, then the dedicated second-part event.
     */
    public void completeSecondPartTutorial() {
        state.setSecondPartTutorialCompleted(true);
        tutorialStepFinishedEvent.onNext(null);
        secondPartFinishedEvent.onNext(null);
    }

    /**
     * Unlike most steps, this emits only its own subject and not the general step event.
     */
    public void completeCheckpointsTutorial(){
        state.setCheckpointsCompleted(true);
        checkpointsFinishedEvent.onNext(null);
    }

    /**
     * The pet methods set flags only and emit nothing.
     */
    public void completePetsWelcome(){
        state.setPetsWelcomeCompleted(true);
    }
    public void completePetsOpen(){
        state.setPetsOpenCompleted(true);
    }
    public void completePetParts(){
        state.setPetsPartsCompleted(true);
    }
    public void completePetChestOpen(){
        state.setPetsChestCompleted(true);
    }
    public void completePetsWelcomeChest(){
        state.setPetsWelcomeChestCompleted(true);
    }

    /**
     * Used by postInitialize to skip the pets tutorial once the unlock kilometer is reached.
     */
    public void completePetsTutorial(){
        state.setPetsWelcomeCompleted(true);
        state.setPetsOpenCompleted(true);
        state.setPetsPartsCompleted(true);
        state.setPetsWelcomeChestCompleted(true);
        state.setPetsChestCompleted(true);
        state.setPetsTutorialCompleted(true);
    }

    /**
     * Fires the teleport-finished event even though only the welcome is marked. Listeners must
     * check the state flags to tell the cases apart.
     */
    public void completeTeleportWelcome(){
        state.setTeleportWelcomeCompleted(true);
        tutorialTeleportFinishedEvent.onNext(null);
    }

    public void completeTeleportTutorial(){
        this.state.setTeleportWelcomeCompleted(true);
        this.state.setTeleportTutorialCompleted(true);
        tutorialTeleportFinishedEvent.onNext(null);
    }

    /**
     * Both this flag and the completion flag must be set for the constructor to skip its
     * autocomplete check on the next load.
     */
    public void gotTeleportTutorialReward(){
        state.setTeleportTutorialReawardGot(true);
    }

    public void questsTabShowed() {
        state.setQuestsTabShowed(true);
    }

    public void completeQuestsWelcome() {
        state.setQuestWelcomeCompleted(true);
        questWelcomeEvent.onNext(null);
    }

    public void completeQuestsNext() {
        state.setQuestNextCompleted(true);
    }

    /**
     * Value is an epoch time in milliseconds, compared with System.currentTimeMillis in
     * isQuestAlertReady.
     */
    public void setTimeToQuests(long value) {
        state.setTimeToQuests(value);
    }

    /**
     * Ready once the stored time is now or earlier. A stored 0 is ready immediately.
     */
    public boolean isQuestAlertReady() {
        return state.getTimeToQuests() <= System.currentTimeMillis();
    }

    @Override
    public void postInitialize() {
        // Either manager may still be missing. In that case nothing is done and no subscription is
        // made.
        CoreManager coreManager = CoreManager.getInstance();
        if (coreManager != null) {
            GameManager gameManager = coreManager.getGameManager();
            if (gameManager != null) {
                long km = gameManager.getCurrentKilometer();

                // Once the second part is complete, neither the auto-complete nor the level
                // subscription is set up.
                if (!state.isSecondPartTutorialCompleted()) {
                    if (km > TUTORIAL_PASS_KM) {
                        completeTutorial(gameManager.getState().getMine().getCurrentLevel());
                    } else {
                        // The subscription is kept for every later level change and never
                        // disposed. completeTutorial's own checks make calls after completion do
                        // nothing.
                        coreManager.getGameManager().getState().getMine().getLevelChangedEvent()
                                .subscribe(this::completeTutorial);
                    }
                }

                // Runs whether or not the main tutorial branch above did anything.
                if (km >= GameConfiguration.getInstance().getPetSettings().getUnlockKm()) {
                    completePetsTutorial();
                }
            }
        }
    }

    /**
     * Receives the mine's current level either directly or from the level-changed event.
     */
    private void completeTutorial(Level level) {
        // Example: a level at 3 km returns here, while one at 4 km or deeper goes on to complete.
        if (level.getLevelData().getKilometers() < TUTORIAL_PASS_KM) return;
        if (state.isSecondPartTutorialCompleted()) return;
        // Order matters: completeFirstPartTutorial saves and emits, then the second part, then
        // mine boosters, which in turn lets tick start the quest welcome.
        completeFirstPartTutorial();
        completeSecondPartTutorial();
        completeMineBoosters();
        // Marks that the next alerts should start. No code shown here reads this flag.
        state.setNeedStartNextAlerts(true);
    }

    @Override
    public void tick(float deltaSeconds) {
        // deltaSeconds is not used. The check stops for good once the quest welcome has fired.
        if (state.isQuestWelcomeCompleted()) return;

        // The quest welcome waits for mine boosters, which are set either by completeMineBoosters
        // or by the auto-complete path.
        if (state.isMineBoostersCompleted()) {
            if (isQuestAlertReady()) {
                completeQuestsWelcome();
            }
        }
    }
}
