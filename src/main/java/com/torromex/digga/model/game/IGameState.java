/*
 * Declares the read-mostly view of the game state. It exposes the digger, mine, progression and
 * stars module, and groups its queries by topic: minerals, recipes, artifacts, girder, interactive
 * booster, lucky bonus, monster, feeders, statistics and timers. Changes are signalled through
 * RxJava Observables, and a few timer setters sit beside their getters. As an interface it holds
 * no state of its own, so every value and event comes from whichever implementation callers are
 * given.
 */
package com.torromex.digga.model.game;

import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.core.configuration.LuckyBonusContent;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.game.entities.artifacts.Artifact;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.feeders.BoxFeeder;
import com.torromex.digga.model.game.entities.feeders.ChestFeeder;
import com.torromex.digga.model.game.entities.feeders.MineBoosterFeeder;
import com.torromex.digga.model.game.entities.feeders.MineSplitFeeder;
import com.torromex.digga.model.game.entities.feeders.MineralFeeder;
import com.torromex.digga.model.game.entities.feeders.RocketFeeder;
import com.torromex.digga.model.game.entities.feeders.SignPostFeeder;
import com.torromex.digga.model.game.entities.minerals.MineralLicense;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.game.entities.progression.IProgressionManager;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.game.entities.stars.IStarsModule;

import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * What the screens and the other modules read of the game state. The few setters are the ones the
 * tutorial, easters and daily bonus change directly.
 */
public interface IGameState {

    Digger getDigger();

    Mine getMine();

    IProgressionManager getProgression();

    IStarsModule getStarsModule();

    long getCurrentKilometer();

    String getKmInterval();

    BBNumber getCoinsPerSecond();

    //region Minerals and licenses

    Map<Integer, MineralLicense> getBoughtLicenses();

    MineralLicense getLicenseById(int identifier);

    boolean isLicenseBought(int identifier);

    /**
     * An RxJava 1 Observable of MineralLicense values, so consumers must subscribe to receive them
     * and should unsubscribe once they stop listening.
     */
    Observable<MineralLicense> getLicensePurchasedEvent();

    long getMineralsTapped();

    BBNumber getGiftForMineralWithId(int identifier);

    BBNumber getGiftForPartWithId(int identifier);

    //endregion

    //region Recipes

    List<Recipe> getRecipes();

    List<Recipe> getAvailableRecipesInShop();

    /**
     * Takes a PartKind, and that enum also contains None and Artifact, so implementations may be
     * asked about those kinds as well.
     */
    int getAvailableRecipesCountInShop(PartKind partKind);

    boolean isRecipeBought(Recipe recipe);

    boolean isRecipeCrafted(Recipe recipe);

    /**
     * Overload of the Recipe form for callers that hold only the recipe identifier.
     */
    boolean isRecipeCrafted(int recipeIdentifier);

    boolean isCommonRecipeDiscountActive();

    boolean isRecipeDiscountAvailable();

    float getRecipeDiscountTimeLeft();

    int getAvailableFreeRecipes();

    boolean isGoldenEraPassed();

    //endregion

    //region Artifacts

    Iterable<Integer> getBoughtArtifacts();

    /**
     * Takes a boxed Integer, unlike the int-based lookups above, so a caller can pass null here.
     */
    boolean isArtifactBought(Integer identifier);

    List<Artifact> getActiveArtifacts();

    List<Artifact> getAvailableArtifacts();

    //endregion

    //region Girder

    BBNumber getGirderPassPrice();

    boolean isShouldShowGirderSpeedUp();

    float getGirderSpeedBtnProgress();

    //endregion

    //region Interactive booster

    boolean isInteractiveBoosterActive();

    float getInteractiveBoosterTime();

    Effect getInteractiveBoosterMineEffect();

    Effect getInteractiveBoosterScoopEffect();

    /**
     * The three Observable<Void> events carry no payload, so an emission only signals that the
     * moment occurred.
     */
    Observable<Void> getInteractiveBoosterAppearanceEvent();

    Observable<Void> getInteractiveBoosterActivationEvent();

    Observable<Void> getInteractiveBoosterEndEvent();

    //endregion

    //region Lucky bonus

    boolean isLuckyBonusEnabled();

    LuckyBonusContent getLuckyBonusContent();

    float getLuckyBonusTimeLeft();

    //endregion

    //region Monster

    boolean isMonsterActive();

    /**
     * Emits a Boolean value, unlike the Void events of the booster region, which carry nothing.
     */
    Observable<Boolean> getMonsterActiveValueChangedEvent();

    float getFeaturedTimeToMonsterAppear();

    /**
     * Paired with the getter above, so outside code can both read and overwrite this timer.
     */
    void setFeaturedTimeToMonsterAppear(float time);

    float getTimeToMonsterHide();

    /**
     * Paired with getTimeToMonsterHide; in this region these are the only setters besides
     * setFeaturedTimeToMonsterAppear.
     */
    void setTimeToMonsterHide(float time);

    BBNumber getMonsterDeactivatePrice();

    //endregion

    //region Feeders

    MineralFeeder getMineralFeeder();

    ChestFeeder getChestFeeder();

    BoxFeeder getBoxFeeder();

    MineBoosterFeeder getMineBoosterFeeder();

    MineSplitFeeder getMineSplitFeeder();

    SignPostFeeder getSignPostFeeder();

    RocketFeeder getRocketFeeder();

    //endregion

    //region Statistics

    BBNumber getStatMineralsTapped();

    BBNumber getStatMineralsTotal();

    BBNumber getStatChestsOpened();

    //endregion

    //region Timers set from outside

    void setTimeToUnlockRoulette(long time);

    long getTimeToUnlockRoulette();

    long getNextPushEnableRequestTime();

    void setNextPushEnableRequestTime(long time);

    /**
     * Takes a boolean and returns nothing, and it is the only member of the timers region without
     * a matching getter.
     */
    void gotInstant(boolean value);

    //endregion
}
