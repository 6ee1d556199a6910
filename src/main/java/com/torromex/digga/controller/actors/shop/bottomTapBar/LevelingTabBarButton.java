/*
 * Gives the leveling tab a badge. While the common recipe discount runs, the badge shows an mm:ss
 * countdown. Otherwise it shows a count: one for each part kind that has recipes in the shop, plus
 * the free recipes, plus one if pets are unlocked and a pet craft or chest is available. The text
 * is recomputed from the core game state when the button is built, when the app resumes, and when
 * a recipe is bought or the digger changes. It is also recomputed from act, every frame during a
 * discount and every REFRESH_TIME seconds otherwise. dispose cancels the event subscriptions.
 */
package com.torromex.digga.controller.actors.shop.bottomTapBar;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.torromex.common.DateUtils;
import com.torromex.digga.controller.actors.shop.ShopState;
import com.torromex.digga.model.core.AppStateListener;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.pets.PetManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

class LevelingTabBarButton extends InformationTabBarButton implements AppStateListener {

    /**
     * Time in seconds between periodic refreshes when no discount is running.
     */
    private static final float REFRESH_TIME = 3f;

    /**
     * Holds 0 or 1 per part kind, so each kind adds at most one to the badge however many recipes
     * it has.
     */
    private Map<PartKind, Integer> availableShopRecipesDic = new HashMap<>();
    private float timer = 0f;
    /**
     * Collects both event subscriptions so that dispose can cancel them in one call.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    LevelingTabBarButton(AssetManager assets) {
        super(assets);

        // Registers this button as an app state listener so that onGameResume refreshes the badge.
        CoreManager.getInstance().addAppStateListener(this);

        // The refresh is posted with Gdx.app.postRunnable instead of running inside the
        // subscriber, because it changes scene actors.
        subscriptions.add(CoreManager.getInstance().getGameManager().getRecipePurchasedEvent()
                .subscribe((payload) -> Gdx.app.postRunnable(this::updateText)));

        subscriptions.add(CoreManager.getInstance().getGameManager().getState().getDigger().getChangedEvent()
                .subscribe((unused) -> Gdx.app.postRunnable(this::updateText)));

        updateText();
        // The timer starts full after the first refresh, so the next periodic refresh comes
        // REFRESH_TIME seconds later.
        timer = REFRESH_TIME;
    }

    @Override
    protected ShopState getButtonState() {
        return ShopState.Leveling;
    }

    // region Info

    private void updateText() {
        if (CoreManager.getInstance().getGameManager().getState().isCommonRecipeDiscountActive()) {
            setInformationVisible(true);

            // Seconds left are multiplied by 1000 for diffFromZero; for example, 95.4 seconds
            // becomes 95400. The text is built from the minutes and seconds fields of the result.
            DateUtils.DateDiff remainingTime =
                    DateUtils.diffFromZero((long) (CoreManager.getInstance()
                            .getGameManager()
                            .getState().getRecipeDiscountTimeLeft() * 1000.0f));

            updateText(String.format(Locale.ENGLISH, "%02d:%02d",
                    remainingTime.minutes, remainingTime.seconds));
        } else {
            updateAvailableRecipes();
            int availableCount = calculateAvailableRecipesForLeveling() +
                    CoreManager.getInstance().getGameManager().getState().getAvailableFreeRecipes();

            PetManager petManager = CoreManager.getInstance().getPetManager();
            // Stream.ofNullable treats a null pet list as empty. Any number of craftable pets, or
            // either chest, adds exactly one to the count.
            if (isPetsAvailable() && (Stream.ofNullable(petManager.getAvailableForCraftPets()).count() > 0
                    || petManager.getState().isAdsChestAvailable()
                    || petManager.getState().isWelcomeChestAvailable())) {
                availableCount++;
            }

            // A zero count hides the badge and returns without changing the text, so the old text
            // stays in place but is not shown.
            setInformationVisible(availableCount > 0);
            if (!isInformationVisible()) {
                return;
            }

            updateText(Integer.toString(availableCount));
        }
    }

    private boolean isPetsAvailable() {
        Level currentLevel = CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel();
        // Pets count only when there is a current level and its kilometers have reached the
        // configured unlock distance.
        return currentLevel != null && currentLevel.getLevelData().getKilometers() >= GameConfiguration.getInstance().getPetSettings().getUnlockKm();
    }

    private void updateAvailableRecipes() {
        availableShopRecipesDic.clear();

        IGameState state = CoreManager.getInstance().getGameManager().getState();

        // Covers part kind ids 1 through 5. For example, if only kinds 2 and 4 have shop recipes,
        // the sum is 2.
        for (int partKindId = 1; partKindId < 6; partKindId++) {
            PartKind partKind = PartKind.fromValue(partKindId);
            availableShopRecipesDic.put(partKind, state.getAvailableRecipesCountInShop(partKind) > 0 ? 1 : 0);
        }
    }

    private int calculateAvailableRecipesForLeveling() {

        int availableCount = 0;
        for (Integer x : availableShopRecipesDic.values()) {
            availableCount += x;
        }

        return availableCount;
    }

    // endregion

    // region Update

    @Override
    public void act(float delta) {
        super.act(delta);

        timer -= delta;

        // During a discount the text is refreshed every frame so the seconds countdown stays
        // current; otherwise it is refreshed once the timer runs out. Either way the timer is
        // reset.
        if (CoreManager.getInstance().getGameManager().getState().isCommonRecipeDiscountActive() || timer < 0) {
            updateText();
            timer = REFRESH_TIME;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Cancels both event subscriptions so their callbacks no longer post refreshes for this
        // button.
        subscriptions.unsubscribe();
    }

    // endregion

    // region Resources

    @Override
    protected String getClosedImageName() {
        return "landing_tabbar_icon_leveling";
    }

    @Override
    protected String getUnselectedImageName() {
        return "shop_tabbar_icon_leveling";
    }

    @Override
    protected String getSelectedImageName() {
        return "shop_tabbar_icon_selected_leveling";
    }

    @Override
    protected String getDescription() {
        return "TABBAR_LEVELING";
    }

    @Override
    public void onGameResume() {
        updateText();
    }

    @Override
    public void onGamePause() {

    }

    // endregion
}
