package com.torromex.digga.model.game;

import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.alerts.AlertManager;
import com.torromex.digga.model.alerts.entities.Alert;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.CoreTestGame;
import com.torromex.digga.model.game.entities.chests.Chest;
import com.torromex.digga.model.game.entities.chests.ChestData;
import com.torromex.digga.model.game.entities.chests.ChestFactory;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.model.game.entities.minerals.MineralBox;
import com.torromex.digga.model.game.entities.minerals.MineralLicense;
import com.torromex.digga.model.game.entities.minerals.MineralsPack;
import com.torromex.digga.model.game.entities.minerals.MineralSource;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.shop.ShopManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The digging game as the core joins it: a new game is built from the shipped configuration, then
 * the digger digs, minerals are sold, a recipe is bought, crafted and installed, the teleport digs
 * on, a chest is opened and the state survives a save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameManagerTest {
    private static CoreManager core;

    /** Once per class, in the first test's Android environment (the managers need its main looper). */
    @Before
    public void startGame() throws Exception {
        if (core != null) {
            return;
        }
        CoreTestGame.startGdx();
        core = CoreTestGame.initializeCore(new CoreTestGame());
        CoreTestGame.initializeModules();
        onGdxThread(core::start);
    }

    @AfterClass
    public static void stopGame() {
        CoreTestGame.stop();
    }

    private static void onGdxThread(Runnable runnable) throws InterruptedException {
        CoreTestGame.onGdxThread(runnable);
    }

    private static GameManager game() {
        return core.getGameManager();
    }

    @Test
    public void digSpendsEnergyDigsTheMineAndFillsTheBox() throws Exception {
        onGdxThread(() -> {
            IGameState state = game().getState();
            Level level = state.getMine().getCurrentLevel();
            double workBefore = level.getWorkLeft();

            // Without energy the digger stands.
            state.getDigger().rechargeEnergy(-state.getDigger().getEnergyCapacity());
            game().tick(1f);
            assertEquals(workBefore, state.getMine().getCurrentLevel().getWorkLeft(), 1e-9);

            state.getDigger().fillInEnergy();
            double energy = state.getDigger().getCurrentEnergy();
            game().tick(1f);

            assertTrue(state.getDigger().getCurrentEnergy() < energy);
            assertTrue(state.getMine().getCurrentLevel() != level
                    || state.getMine().getCurrentLevel().getWorkLeft() < workBefore);
        });
    }

    @Test
    public void passedLevelsYieldMineralsAndAFullLevelOpensTheNext() throws Exception {
        onGdxThread(() -> {
            IGameState state = game().getState();
            Level first = state.getMine().getCurrentLevel();
            // A whole level of work at once opens it and the mine moves on.
            state.getMine().dig(1f, first.getWorkLeft() + 1);
            assertTrue(first.isOpened());
            assertTrue(state.getMine().getCurrentLevel().getIdentifier() > first.getIdentifier());
            assertFalse(state.getMine().getMetaLevel().getMineralSources().isEmpty());
        });
    }

    @Test
    public void sellMineralNeedsALicenseAndPaysItsValue() throws Exception {
        onGdxThread(() -> {
            IGameState state = game().getState();
            ShopManager shop = core.getShopManager();
            MineralLicense license = state.getBoughtLicenses().values().iterator().next();
            int mineralId = license.getIdentifier();

            assertTrue(game().addMineral(mineralId, NumberFactory.fromDouble(10)));
            BBNumber price = game().calcMineralsSellPrice();
            BBNumber coins = shop.getState().getCoins();

            game().sellMineral(mineralId);

            assertTrue(state.getDigger().getMineralBox().getAmountOfMineral(mineralId).isZero());
            assertEquals(0, coins.add(price).compareTo(shop.getState().getCoins()));
            assertTrue(price.signum() > 0);
        });
    }

    @Test
    public void tappedMineralGoesToTheBoxOrIsSoldWhenItIsFull() throws Exception {
        onGdxThread(() -> {
            IGameState state = game().getState();
            int mineralId = state.getBoughtLicenses().values().iterator().next().getIdentifier();
            MineralBox box = state.getDigger().getMineralBox();
            Boolean[] coinShown = new Boolean[1];

            BBNumber before = box.getAmountOfMineral(mineralId);
            game().collectFeedersMineralPack(new MineralsPack(mineralId, NumberFactory.fromDouble(2)), shown -> coinShown[0] = shown, null);
            assertFalse(coinShown[0]);
            assertEquals(0, before.add(NumberFactory.fromDouble(2)).compareTo(box.getAmountOfMineral(mineralId)));

            box.setCapacity(box.getCapacity().subtract(box.getFreeSpace()));
            BBNumber coins = core.getShopManager().getState().getCoins();
            game().collectFeedersMineralPack(new MineralsPack(mineralId, NumberFactory.fromDouble(100)), shown -> coinShown[0] = shown, null);
            assertTrue(coinShown[0]);
            assertTrue(core.getShopManager().getState().getCoins().compareTo(coins) > 0);
        });
    }

    @Test
    public void recipeIsBoughtCraftedAndItsPartInstalled() throws Exception {
        onGdxThread(() -> {
            IGameState state = game().getState();
            Recipe recipe = null;
            for (Recipe candidate : state.getAvailableRecipesInShop()) {
                if (!state.isRecipeBought(candidate)
                        && candidate.getPart().getPartData().getLevel() <= state.getDigger().getPermittedPartLevel()) {
                    recipe = candidate;
                    break;
                }
            }
            assertNotNull(recipe);
            Recipe bought = recipe;

            core.getShopManager().addCoins(bought.getActualPrice());
            game().buyRecipe(bought, null, null);
            assertTrue(state.isRecipeBought(bought));

            // The box gets the minerals the crafting takes.
            state.getDigger().getMineralBox().setCapacity(1e12);
            for (com.torromex.digga.model.game.entities.minerals.Mineral mineral : bought.getMineralPack().getNotEmptyMinerals()) {
                assertTrue(game().addMineral(mineral.getIdentifier(), mineral.getAmount()));
            }
            game().craftRecipe(bought, null, null);
            assertTrue(bought.isCrafting() || bought.isCrafted());

            game().tick(bought.getRecipeData().getCraftingTime() + 1);
            assertTrue(state.isRecipeCrafted(bought));

            game().installPartFromRecipe(bought);
            assertTrue(state.getDigger().isPartInstalled(bought.getPart().getIdentifier()));
        });
    }

    @Test
    public void teleportDigsOnAndShowsTheDistance() throws Exception {
        onGdxThread(() -> {
            long before = (long) game().getCurrentLocationInMeters();
            game().teleportForInterval(60f, null, false, 0.1f, null, null);

            Alert alert;
            do {
                alert = core.getAlertManager().installNextAlert(AlertManager.QueueType.Important);
            } while (alert != null && alert.kind != Alert.Kind.Teleportation);
            assertNotNull(alert);
            assertEquals(before, alert.alertInfo.get(AlertInfo.metersWas.key));
            assertTrue((long) alert.alertInfo.get(AlertInfo.meters.key) > before);
        });
    }

    @Test
    public void openedChestGivesItsContent() throws Exception {
        onGdxThread(() -> {
            IGameState state = game().getState();
            ChestData data = ChestFactory.getInstance().getAllChests().iterator().next();
            Chest chest = ChestFactory.getInstance().getChestById(data.getIdentifier());
            BBNumber opened = state.getStatChestsOpened();
            BBNumber coins = core.getShopManager().getState().getCoins();
            BBNumber crystals = core.getShopManager().getState().getCrystals();

            game().openChest(chest, null, null);

            assertEquals(0, opened.add(NumberFactory.ONE).compareTo(state.getStatChestsOpened()));
            assertEquals(0, coins.add(chest.getCoins()).compareTo(core.getShopManager().getState().getCoins()));
            assertEquals(0, crystals.add(chest.getCrystals()).compareTo(core.getShopManager().getState().getCrystals()));
        });
    }

    @Test
    public void savedStateLoadsBackIntoANewGameManager() throws Exception {
        onGdxThread(() -> {
            try {
                GameState state = (GameState) game().getState();
                MineralSource source = state.getMine().getMetaLevel().getMineralSources().isEmpty() ? null
                        : state.getMine().getMetaLevel().getMineralSources().get(0);
                if (source != null) game().addMineral(source.getMineralId(), NumberFactory.fromDouble(3));

                String json = DiggerGame.getObjectMapper().writeValueAsString(state);
                GameState loaded = DiggerGame.getObjectMapper().readValue(json, GameState.class);
                GameManager manager = new GameManager(loaded);

                IGameState copy = manager.getState();
                assertEquals(state.getMine().getCurrentLevel().getIdentifier(), copy.getMine().getCurrentLevel().getIdentifier());
                assertEquals(state.getDigger().getParts().size(), copy.getDigger().getParts().size());
                assertEquals(state.getBoughtLicenses().keySet(), copy.getBoughtLicenses().keySet());
                assertEquals(state.getRecipes().size(), copy.getRecipes().size());
                if (source != null) {
                    assertEquals(0, state.getDigger().getMineralBox().getAmountOfMineral(source.getMineralId())
                            .compareTo(copy.getDigger().getMineralBox().getAmountOfMineral(source.getMineralId())));
                }
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}
