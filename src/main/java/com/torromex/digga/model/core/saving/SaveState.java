/*
 * Gathers each game subsystem's saved data in one object, which SaveManager turns into JSON with
 * Jackson and later reads back. Properties in the JSON with no match here are skipped rather than
 * failing the read. The setters and both time fields are package-private, so only code in this
 * package, such as SaveManager, assigns sections or stamps save times. Readers elsewhere get each
 * section through its public getter.
 */
package com.torromex.digga.model.core.saving;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torromex.clanplatform.ui.IClansSaveState;
import com.torromex.digga.controller.music.MetaAudioState;
import com.torromex.digga.model.AB.ABState;
import com.torromex.digga.model.advertisement.AdvertisementManagerState;
import com.torromex.digga.model.analytics.AnalyticsState;
import com.torromex.digga.model.collections.CollectionsState;
import com.torromex.digga.model.easters.EastersState;
import com.torromex.digga.model.fortune.FortuneManagerState;
import com.torromex.digga.model.friends.FriendState;
import com.torromex.digga.model.game.GameState;
import com.torromex.digga.model.game.entities.general.GeneralState;
import com.torromex.digga.model.gdpr.GdprManagerState;
import com.torromex.digga.model.pets.PetState;
import com.torromex.digga.model.rating.RatingState;
import com.torromex.digga.model.shop.ShopState;
import com.torromex.digga.model.social.SocialState;
import com.torromex.digga.model.tutorial.TutorialState;
import com.torromex.mtg.model.IMTGSaveState;
import com.torromex.referals.ReferralsState;

/**
 * Skipping unknown properties lets a file with fields this class lacks still load instead of
 * failing in SaveManager's readValue calls.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaveState {

    /**
     * SaveManager assigns this directly before each write, using the anti-cheat clock when one is
     * available; canSave and canAutoSave measure elapsed time against it.
     */
    long lastSaveTime;
    /**
     * Always taken from the device clock, so it can differ from lastSaveTime when the app timer is
     * in use.
     */
    long lastSaveLocalTime;

    private GameState gameState;

    private ShopState shopState;

    private FortuneManagerState fortuneState;

    private GeneralState generalState;

    private MetaAudioState audioState;

    private TutorialState tutorialState;

    private RatingState ratingState;

    private AdvertisementManagerState advertisementState;

    private GdprManagerState gdprState;

    private IClansSaveState clansState;

    private IMTGSaveState mtgState;

    private ReferralsState referalsState;

    private FriendState friendState;

    private AnalyticsState analyticsState;

    private EastersState eastersState;

    private SocialState socialState;

    private PetState petState;

    private ABState abState;

    private CollectionsState collectionsState;

    public long getLastSaveTime() {
        return lastSaveTime;
    }

    public long getLastSaveLocalTime() {
        return lastSaveLocalTime;
    }

    /**
     * Only the general and analytics sections get a prepareSave call, each skipped when null;
     * SaveManager calls this right before serialization.
     */
    public void prepareSave() {
        if (generalState != null) {
            generalState.prepareSave();
        }

        if (analyticsState != null) {
            analyticsState.prepareSave();
        }
    }

    public GameState getGameState() {
        return gameState;
    }

    /**
     * Package-private, so sections are assigned through SaveManager's matching setters rather than
     * by other packages.
     */
    void setGameState(GameState gameState) {
        this.gameState = gameState;
    }

    public ShopState getShopState() {
        return shopState;
    }

    void setShopState(ShopState shopState) {
        this.shopState = shopState;
    }

    public FortuneManagerState getFortuneState() {
        return fortuneState;
    }

    void setFortuneState(FortuneManagerState fortuneState) {
        this.fortuneState = fortuneState;
    }

    public GeneralState getGeneralState() {
        return generalState;
    }

    void setGeneralState(GeneralState generalState) {
        this.generalState = generalState;
    }

    /**
     * The accessors are named audioControllerState, while the field is audioState.
     */
    public MetaAudioState getAudioControllerState() {
        return audioState;
    }

    void setAudioControllerState(MetaAudioState state) {
        audioState = state;
    }

    public TutorialState getTutorialState() {
        return tutorialState;
    }

    void setTutorialState(TutorialState tutorialState) {
        this.tutorialState = tutorialState;
    }

    public RatingState getRatingState() {
        return ratingState;
    }

    void setRatingState(RatingState ratingState) {
        this.ratingState = ratingState;
    }

    public AdvertisementManagerState getAdvertisementState() {
        return advertisementState;
    }

    void setAdvertisementState(AdvertisementManagerState advertisementState) {
        this.advertisementState = advertisementState;
    }

    public GdprManagerState getGdprState() {
        return gdprState;
    }

    void setGdprState(GdprManagerState gdprState) {
        this.gdprState = gdprState;
    }

    public IClansSaveState getClansState() {
        return clansState;
    }

    void setClansState(IClansSaveState clansState) {
        this.clansState = clansState;
    }

    public IMTGSaveState getMtgState() {
        return mtgState;
    }

    void setMtgState(IMTGSaveState state) {
        this.mtgState = state;
    }

    public ReferralsState getReferalsState() {
        return referalsState;
    }

    void setReferalsState(ReferralsState state) {
        this.referalsState = state;
    }

    public FriendState getFriendState() {
        return friendState;
    }

    void setFriendState(FriendState state) {
        this.friendState = state;
    }

    public AnalyticsState getAnalyticsState() {
        return analyticsState;
    }

    void setAnalyticsState(AnalyticsState state) {
        this.analyticsState = state;
    }

    /**
     * Like the other setters, this one is reachable only from this package.
     */
    void setSocialState(SocialState state) {
        this.socialState = state;
    }
    public SocialState getSocialState() { return socialState; }

    void setEastersState(EastersState eastersState) {
        this.eastersState = eastersState;
    }

    public EastersState getEastersState() {
        return eastersState;
    }

    void setPetState(PetState petState) {
        this.petState = petState;
    }

    public PetState getPetState() {
        return petState;
    }

    /**
     * A null collections section is stored as is and returned as null by the getter.
     */
    void setCollectionsState(CollectionsState collectionsState) {this.collectionsState = collectionsState;}
    public CollectionsState getCollectionsState() {
        return this.collectionsState;
    }

    /**
     * A null A/B section is stored as is and returned as null by the getter.
     */
    void setABState(ABState abState) { this.abState = abState;}
    public ABState getABState() {
        return this.abState;
    }
}
