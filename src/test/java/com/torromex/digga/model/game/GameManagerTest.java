package com.torromex.digga.model.game;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.clans.ClansGameAdapter;
import com.torromex.digga.model.alerts.AlertManager;
import com.torromex.digga.model.alerts.entities.Alert;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.CoreTestGame;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.MonsterConfiguration;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.game.entities.artifacts.ArtifactFactory;
import com.torromex.digga.model.game.entities.boosters.MineBoosterFactory;
import com.torromex.digga.model.game.entities.boxes.MineBox;
import com.torromex.digga.model.game.entities.boxes.MineBoxFactory;
import com.torromex.digga.model.game.entities.chests.Chest;
import com.torromex.digga.model.game.entities.chests.ChestData;
import com.torromex.digga.model.game.entities.chests.ChestFactory;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.EffectData;
import com.torromex.digga.model.game.entities.effects.EffectFactory;
import com.torromex.digga.model.game.entities.effects.IFancyEffect;
import com.torromex.digga.model.game.entities.feeders.MineralFeeder;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.minerals.MineralBox;
import com.torromex.digga.model.game.entities.minerals.MineralLicense;
import com.torromex.digga.model.game.entities.minerals.MineralLicenseFactory;
import com.torromex.digga.model.game.entities.minerals.MineralsPack;
import com.torromex.digga.model.game.entities.minerals.MineralSource;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartFactory;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.game.entities.progression.IQuestModule;
import com.torromex.digga.model.game.entities.progression.ProgressionManager;
import com.torromex.digga.model.game.entities.progression.Quest;
import com.torromex.digga.model.game.entities.progression.tasks.GameTask;
import com.torromex.digga.model.game.entities.progression.tasks.GameTaskFactory;
import com.torromex.digga.model.game.entities.progression.tasks.IQuest;
import com.torromex.digga.model.game.entities.progression.tasks.TaskData;
import com.torromex.digga.model.game.entities.progression.tasks.TaskDigTime;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.entities.PetData;
import com.torromex.digga.model.pets.entities.kinds.Pet;
import com.torromex.digga.model.shop.ShopManager;
import com.torromex.digga.model.shop.entities.dailyBonus.DailyBonusAntiMonster;
import com.torromex.digga.model.tutorial.TutorialState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The digging game as the core joins it: a new game is built from the shipped configuration, then
 * the digger digs, minerals are sold at the price the warehouse shows, a recipe is bought, crafted
 * and installed (a container whatever the engine's level), a mine chest asks for an ad unless it is
 * a no_ads chest, the fortune wheel's chest comes free over the wheel, a chest is opened, a map
 * chest is taken, the teleport digs the meters chosen and shows them, quests are replaced and
 * set goals ahead, the any-pet quest reads and completes when a pet is activated, the cheetah doubles
 * the boosts running when it starts and the mineral feeder's rate follows it, a cheetah configured
 * without extra data starts and ends, a mineral chest
 * at the first girder packs whole minerals, coin chests in a row at km 2 (after taps on the mine's
 * minerals) pay the packs their alerts show, a passed girder is told opened with the mine on the
 * next level, a lucky bonus is offered only while every part kind has a part above the equipped
 * one, the instant gift waits for the tutorial's end, a timed artifact says its time once, an
 * anti-monster bonus keeps its hour, the achievements' rows read in words, and the state survives
 * a save.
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

    /** Time away (one long tick) digs at x2 while a speed x2 runs and at x1 after it: 10 s of it left in 20 s of work dig 30 s; it ends on time. */
    @Test
    public void longTickDigsAtTheSpeedThatRanInEachStretch() throws Exception {
        onGdxThread(() -> {
            IGameState state = game().getState();
            Mine mine = state.getMine();
            Level level = mine.getCurrentLevel();
            level.setWorkLeft(1e6);
            state.getDigger().fillInEnergy();
            Effect speed = EffectFactory.getInstance().generateEffect(1);
            game().applyEffect(speed);
            speed.tick(50);
            game().tick(20);
            assertEquals(1e6 - 30 * state.getDigger().getWattSpendingSpeed(), level.getWorkLeft(), 1e-2);
            assertFalse(mine.getTemporaryEffects().contains(speed));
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

            // The iron licence's warehouse row shows the amount times its sell multiplier.
            MineralLicense iron = MineralLicenseFactory.getInstance().getMineralLicenseById(3);
            shop.addCoins(iron.getData().getCoinsPrice());
            game().buyMineralLicence(iron, null, null);
            game().addMineral(3, NumberFactory.fromDouble(10));
            BBNumber shown = NumberFactory.fromDouble(10).multiply(state.getLicenseById(3).getSellMultiplier());
            coins = shop.getState().getCoins();
            game().sellMineral(3);
            assertEquals(0, coins.add(shown).compareTo(shop.getState().getCoins()));
        });
    }

    @Test
    public void aMineralFromAClanMateArrivesAsThatMineral() throws Exception {
        onGdxThread(() -> {
            ClansGameAdapter clans = new ClansGameAdapter(null, () -> { });
            MineralBox box = game().getState().getDigger().getMineralBox();
            BBNumber coal = box.getAmountOfMineral(1);

            assertTrue(clans.addResource(1, BigDecimal.ONE));
            assertEquals(0, coal.add(NumberFactory.ONE).compareTo(box.getAmountOfMineral(1)));
            // Only licensed minerals may be asked for.
            assertFalse(clans.isResourceAvailable(6));
        });
    }

    /** AlertMineBoxController shows one reward of a box: one kind, and of a map its first entry. */
    @Test
    public void eachMineBoxPaysOnlyTheRewardItsAlertShows() throws Exception {
        onGdxThread(() -> {
            // The digger's stats give the box its parts' capacity back (a test above shrinks it).
            game().getState().getDigger().refreshStats();
            MineralBox minerals = game().getState().getDigger().getMineralBox();
            for (MineBox data : MineBoxFactory.getInstance().getAllMineBoxes()) {
                MineBox box = MineBoxFactory.getInstance().getBoxById(data.getId());
                Gift gift = box.getGift();
                int rewards = (gift.hasCoins() ? 1 : 0) + (gift.hasCrystals() ? 1 : 0)
                        + (gift.hasPetParts() ? gift.getPetParts().size() : 0)
                        + (gift.hasCollectionInventory() ? gift.getCollectionParts().size() : 0)
                        + (gift.hasMinerals() ? gift.getMinerals().getNotEmptyMinerals().size() : 0)
                        + (gift.hasTeleport() ? 1 : 0) + (gift.hasBlockRemovers() ? 1 : 0)
                        + (gift.hasEffect() ? gift.getEffects().size() : 0)
                        + (gift.hasPartToCraft() ? gift.getPartsToCraft().size() : 0);
                assertEquals("box " + data.getId(), 1, rewards);
                if (!gift.hasMinerals()) continue;

                // The mineral the alert shows is all that the box adds to the digger's minerals.
                Mineral shown = gift.getMinerals().getNotEmptyMinerals().get(0);
                BBNumber before = minerals.getAmountOfMineral(shown.getIdentifier());
                BBNumber free = minerals.getFreeSpace();
                game().acceptBox(box);
                assertEquals(0, before.add(shown.getAmount()).compareTo(minerals.getAmountOfMineral(shown.getIdentifier())));
                assertEquals(0, free.subtract(shown.getAmount()).compareTo(minerals.getFreeSpace()));
            }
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

    /** A box whose capacity drops below its stock keeps what the new capacity holds, and frees what is taken out. */
    @Test
    public void boxCutToALowerCapacityHoldsItExactly() throws Exception {
        onGdxThread(() -> {
            MineralBox box = new MineralBox();
            box.setCapacity(10);
            assertTrue(box.tryAddAllAmount(1, NumberFactory.fromDouble(5)));
            assertTrue(box.tryAddAllAmount(2, NumberFactory.fromDouble(5)));

            box.setCapacity(7);
            assertEquals(0, box.getAmountOfMineral(1).add(box.getAmountOfMineral(2)).compareTo(NumberFactory.fromDouble(7)));
            BBNumber taken = box.takeoutMineral(1);
            assertEquals(0, taken.compareTo(box.getFreeSpace()));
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
            buyCraftAndInstall(recipe);

            // A container is offered for install whatever the engine permits.
            for (Recipe candidate : state.getAvailableRecipesInShop()) {
                if (candidate.getPartKind() == PartKind.Container
                        && candidate.getPart().getPartData().getLevel() > state.getDigger().getPermittedPartLevel()) {
                    buyCraftAndInstall(candidate);
                    return;
                }
            }
            throw new AssertionError("no container above the engine's level");
        });
    }

    private static void buyCraftAndInstall(Recipe bought) {
        IGameState state = game().getState();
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

    /** A discount chest's alert shows only the discount, so opening it pays nothing else; recipes cost 30 % less, to the unit. */
    @Test
    public void discountChestPaysTheDiscountAlone() throws Exception {
        onGdxThread(() -> {
            GameState state = (GameState) game().getState();
            int discountChests = 0;
            for (ChestData data : ChestFactory.getInstance().getAllChests()) {
                if (!data.isDiscount()) continue;
                discountChests++;
                assertFalse(data.isRecipe() || data.isCollection() || data.getMineralsProbabilities() != null);
                Chest chest = ChestFactory.getInstance().getChestById(data.getIdentifier());
                BBNumber coins = core.getShopManager().getState().getCoins();

                game().openChest(chest, null, null);

                assertEquals(0, coins.compareTo(core.getShopManager().getState().getCoins()));
                assertTrue(chest.getCrystals().isZero() && chest.getMtgBlockRemovers() == 0);
                assertTrue(state.isCommonRecipeDiscountActive());
                // 30 % off to the unit: 200 coins cost 140, not 139.
                for (Recipe recipe : state.getAvailableRecipesInShop()) {
                    if (recipe.isExtraCharged()) continue;
                    BBNumber price = recipe.getRecipeData().getPrice();
                    assertEquals(price.multiply(7).divide(NumberFactory.TEN, 0).toString(), recipe.getActualPrice().toString());
                }
                state.recipeDiscountTimeLeft = 0;
                state.recipeDiscountCooldown = 0;
            }
            assertTrue(discountChests > 0);
        });
    }

    /** Named to run last here (JUnit orders by name hash): the levels it passes would move the other tests' mine. */
    @Test
    public void recipeChestPaysItsRecipeAloneUntilItIsCraftedThenItsCoins() throws Exception {
        onGdxThread(() -> {
            IGameState state = game().getState();
            Mine mine = state.getMine();
            while (mine.getCurrentLevel().getIdentifier() < GameConfiguration.getInstance().getChestCommonData().getLevelToRecipes()) {
                assertTrue(mine.passCurrentLevel());
            }
            int recipeChest = 0;
            for (ChestData data : ChestFactory.getInstance().getAllChests()) {
                if (data.isRecipe()) recipeChest = data.getIdentifier();
            }
            // The recipe's part kind is drawn at random; a kind with no uncrafted recipe left draws none.
            Chest chest = ChestFactory.getInstance().getChestById(recipeChest);
            for (int i = 0; i < 20 && chest.getRecipeData() == null; i++) {
                chest = ChestFactory.getInstance().getChestById(recipeChest);
            }
            assertNotNull(chest.getRecipeData());
            assertTrue(chest.getCoins().signum() > 0);
            BBNumber coins = core.getShopManager().getState().getCoins();

            // The alert shows the recipe in place of the coins while the recipe is uncrafted.
            game().openChest(chest, null, null);
            assertTrue(state.isRecipeCrafted(chest.getRecipeData().getIdentifier()));
            assertEquals(0, coins.compareTo(core.getShopManager().getState().getCoins()));

            // Once it is crafted, the alert and the chest show and pay the coins.
            game().openChest(chest, null, null);
            assertEquals(0, coins.add(chest.getCoins()).compareTo(core.getShopManager().getState().getCoins()));
        });
    }

    @Test
    public void mineralChestAtTheFirstGirderPacksWholeMinerals() throws Exception {
        onGdxThread(() -> {
            Mine mine = game().getState().getMine();
            while (!mine.getCurrentLevel().getLevelData().isGirder()) assertTrue(mine.passCurrentLevel());
            // The mine yields coal to silver here; once gold has come up, a chest packs gold, worth
            // some seconds of the mine's yield.
            assertTrue(game().addMineral(5, NumberFactory.ONE));
            for (ChestData data : ChestFactory.getInstance().getAllChests()) {
                if (data.getMineralsProbabilities() == null) continue;
                for (int i = 0; i < 20; i++) {
                    MineralsPack pack = ChestFactory.getInstance().getChestById(data.getIdentifier()).getMineralsPack();
                    assertFalse(pack.getNotEmptyMinerals().isEmpty());
                }
            }
        });
    }

    /**
     * At km 2, once the minerals floating in the mine have been tapped, coin chests one after another
     * each pay the pack their alert shows (its first mineral).
     */
    @Test
    public void coinChestsOneAfterAnotherAtKm2PayThePackTheirAlertShows() throws Exception {
        onGdxThread(() -> {
            Mine mine = game().getState().getMine();
            while (mine.getCurrentLevel().getLevelData().getKilometers() < 2) assertTrue(mine.passCurrentLevel());
            MineralBox box = game().getState().getDigger().getMineralBox();
            for (int i = 0; i < 30; i++) {
                game().collectFeedersMineralPack(game().getState().getMineralFeeder().getNextMineralsPack(), sold -> { }, null);
            }
            for (int i = 0; i < 30; i++) {
                Chest chest = ChestFactory.getInstance().getChestById(1);
                Mineral shown = chest.getMineralsPack().getNotEmptyMinerals().get(0);
                BBNumber before = box.getAmountOfMineral(shown.getIdentifier());
                game().openChest(chest, null, null);
                assertEquals(0, before.add(shown.getAmount()).compareTo(box.getAmountOfMineral(shown.getIdentifier())));
            }
        });
    }

    @Test
    public void mineChestAsksForAnAdUnlessItIsANoAdsChest() throws Exception {
        onGdxThread(() -> {
            AlertManager alerts = core.getAlertManager();
            for (ChestData data : ChestFactory.getInstance().getAllChests()) {
                if (data.isDiscount()) continue;
                while (alerts.installNextAlert(AlertManager.QueueType.Standard) != null) { }
                alerts.discardCurrentAlert(AlertManager.QueueType.Standard);

                game().chestFounded(ChestFactory.getInstance().getChestById(data.getIdentifier()));

                Alert alert = alerts.installNextAlert(AlertManager.QueueType.Standard);
                assertEquals(!data.isNoAds(), alert.alertInfo.get(AlertInfo.needAds.key));
            }
        });
    }

    @Test
    public void fortuneWheelChestComesFreeOverTheWheel() throws Exception {
        onGdxThread(() -> {
            AlertManager alerts = core.getAlertManager();
            while (alerts.installNextAlert(AlertManager.QueueType.Important) != null) { }
            alerts.discardCurrentAlert(AlertManager.QueueType.Important);
            // Spins for crystals until the wheel lands on its chest outcome.
            boolean[] chest = {false};
            for (int i = 0; i < 300 && !chest[0]; i++) {
                core.getShopManager().addCrystals(NumberFactory.fromDouble(100000));
                core.getFortuneManager().spinForCrystal(
                        o -> chest[0] = o.getInfo() != null && o.getInfo().containsKey("chest_id"), null);
            }
            assertTrue(chest[0]);

            game().acceptFortuneWheelOutcome(null);

            Alert alert = alerts.installNextAlert(AlertManager.QueueType.Important);
            assertEquals(Alert.Kind.Chest, alert.kind);
            assertEquals(null, alert.alertInfo.get(AlertInfo.needAds.key));
        });
    }

    @Test
    public void mapChestIsMarkedTakenAndLeftToItsRewardAlertToPay() throws Exception {
        onGdxThread(() -> {
            long km = GameConfiguration.getInstance().getMapChests().keySet().iterator().next();
            while (game().getCurrentKilometer() < km && game().getState().getMine().passCurrentLevel()) { }
            BBNumber coins = core.getShopManager().getState().getCoins();
            BBNumber crystals = core.getShopManager().getState().getCrystals();

            // The checkpoints view queues the reward alert, which pays when closed.
            game().acceptMapChest(km);

            assertTrue(game().mapChestIsTaken(km));
            assertEquals(0, coins.compareTo(core.getShopManager().getState().getCoins()));
            assertEquals(0, crystals.compareTo(core.getShopManager().getState().getCrystals()));
        });
    }

    @Test
    public void teleportDigsTheMetersChosenAndShowsThem() throws Exception {
        onGdxThread(() -> {
            Mine mine = game().getState().getMine();
            while (mine.getCurrentLevel().getLevelData().isGirder()) mine.passCurrentLevel();
            // Halfway down a level, so the teleport reaches into the next one, whose work differs.
            mine.getCurrentLevel().setPartOfWork(0.5f);
            float[] offer = new float[2];
            game().calculateTeleportTimeInterval((time, meters, meterCount) -> {
                offer[0] = time;
                offer[1] = meters;
            });
            // The teleport view scales the time and the meters it shows by the share chosen.
            float share = 0.75f;
            long chosen = (int) (offer[1] * share);
            long before = (long) game().getCurrentLocationInMeters();

            game().teleportForInterval(offer[0] * share, null, false, share, null, null);

            assertTrue(chosen > 0);
            assertEquals(before + chosen, (long) game().getCurrentLocationInMeters());
            Alert alert;
            do {
                alert = core.getAlertManager().installNextAlert(AlertManager.QueueType.Important);
            } while (alert != null && alert.kind != Alert.Kind.Teleportation);
            assertNotNull(alert);
            assertEquals(before, alert.alertInfo.get(AlertInfo.metersWas.key));
            assertEquals(before + chosen, alert.alertInfo.get(AlertInfo.meters.key));
        });
    }

    @Test
    public void replacedQuestMakesWayForAnother() throws Exception {
        onGdxThread(() -> {
            IQuestModule quests = game().getState().getProgression().questModule();
            Quest replaced = quests.getCurrentQuests().iterator().next();
            int count = quests.currentQuestsCount();
            core.getShopManager().addCrystals(quests.replaceQuestPrice());

            quests.replaceQuest(replaced, null, null);

            assertEquals(count, quests.currentQuestsCount());
            for (Quest quest : quests.getCurrentQuests()) assertNotEquals(replaced.id(), quest.id());
        });
    }

    /** The pet quest (28, any pet) reads as the quest list shows it, and a pet's activation completes it. */
    @Test
    public void petQuestReadsAndCompletesWhenAPetIsActivated() throws Exception {
        onGdxThread(() -> {
            GameTask task = GameTaskFactory.getInstance().generateGameTask(28);
            boolean[] completed = {false};
            task.setListener(() -> completed[0] = true);
            task.activate();
            assertEquals("Activate pet", ((IQuest) task).getLocalizedDescription());
            core.getPetManager().activatePetById(5);
            assertTrue(completed[0]);
            core.getPetManager().tick(3601);
        });
    }

    /** Quest 30's count, read while the quest is not active (as the quest list's left-over rows read a taken quest), leaves it inactive. */
    @Test
    public void mineralsQuestReadWhileInactiveStaysInactive() throws Exception {
        onGdxThread(() -> {
            GameTask task = GameTaskFactory.getInstance().generateGameTask(30);
            assertEquals(-1, task.getNeededCount(), 0);
            assertFalse(((IQuest) task).isActive());
        });
    }

    /** An achievement level whose reward holds pet parts grants them, as a gift is granted. */
    @Test
    public void achievementLevelGrantsItsWholeReward() throws Exception {
        onGdxThread(() -> assertEquals(2, rewardedPetParts("{\"id\": 90, \"name\": \"ACHIEVEMENT_TOTAL_KILOMETERS\", \"base_count\": 0,"
                + " \"multiplier\": 1, \"max_level\": 1, \"reward\": {\"pet_parts\": {\"13\": \"2\"}}}", null), 0));
    }

    /** A quest's reward taken gives the pet parts it holds beside its stars. */
    @Test
    public void questRewardTakenGivesItsWholeReward() throws Exception {
        onGdxThread(() -> assertEquals(2, rewardedPetParts("{\"id\": 91, \"name\": \"ACHIEVEMENT_TOTAL_KILOMETERS\", \"base_count\": 1000,"
                + " \"multiplier\": 1, \"max_level\": 1, \"quest\": true, \"reward\": {\"quest_stars\": 1, \"pet_parts\": {\"13\": \"2\"}}}",
                progression -> assertTrue(progression.questModule().takeReward(progression.questModule().getCurrentQuests().iterator().next()))), 0));
    }

    /** Pet parts 13 gained by a progression of the one task given, built and started as the game state does, then the action run. */
    private static double rewardedPetParts(String task, java.util.function.Consumer<ProgressionManager> action) {
        BBNumber parts = core.getPetManager().getState().getPartAmount(13);
        try {
            GameTaskFactory.init(DiggerGame.getObjectMapper().readValue("[" + task + "]", new TypeReference<java.util.List<TaskData>>() { }));
            ProgressionManager progression = new ProgressionManager(null);
            progression.postInitialize();
            if (action != null) action.accept(progression);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        } finally {
            GameTaskFactory.init(GameConfiguration.getInstance().getAchievementDataCollection());
        }
        return core.getPetManager().getState().getPartAmount(13).subtract(parts).toDouble();
    }

    /** The cheetah's card ("Boosts x2") holds: started over a speed x2 and a drill boost, it doubles both. */
    @Test
    public void cheetahDoublesTheBoostsAsItsCardSays() throws Exception {
        onGdxThread(() -> {
            assertEquals("Boosts x2", LocalizationManager.get("PET_CHEETAH_EXTRA_INFO"));
            Mine mine = game().getState().getMine();
            Part drill = game().getState().getDigger().getPartByKind(PartKind.Drill);
            double power = drill.getAdditionalPower();
            Effect speed = EffectFactory.getInstance().generateEffect(1), boost = EffectFactory.getInstance().generateEffect(111);
            game().applyEffect(speed);
            game().applyEffect(boost);
            float times = mine.getTimeMultiplier();
            double added = drill.getAdditionalPower() - power;
            core.getPetManager().activatePetById(6);
            assertEquals(2 * times, mine.getTimeMultiplier(), 1e-6);
            assertEquals(2 * added, drill.getAdditionalPower() - power, 1e-9);
            core.getPetManager().tick(3601);
            assertEquals(times, mine.getTimeMultiplier(), 1e-6);
            assertEquals(added, drill.getAdditionalPower() - power, 1e-9);
            mine.removeEffect(speed);
            boost.tick(3601);
            game().getState().getDigger().tryToRemoveRevokedTemporaryEffects();
            game().getState().getDigger().refreshStats();
        });
    }

    /** The mineral feeder's rate follows the cheetah's start and end, a minerals booster (effect 3) ending before it or after. */
    @Test
    public void mineralFeederFollowsTheCheetah() throws Exception {
        onGdxThread(() -> {
            Mine mine = game().getState().getMine();
            float rate = feederRate();
            Effect minerals = EffectFactory.getInstance().generateEffect(3);
            core.getPetManager().activatePetById(6);
            assertEquals(rate + 1, feederRate(), 1e-6);
            game().applyEffect(minerals);
            assertEquals(rate + 3, feederRate(), 1e-6);
            mine.removeEffect(minerals);
            assertEquals(rate + 1, feederRate(), 1e-6);
            core.getPetManager().tick(3601);
            assertEquals(rate, feederRate(), 1e-6);
            game().applyEffect(minerals = EffectFactory.getInstance().generateEffect(3));
            core.getPetManager().activatePetById(6);
            assertEquals(rate + 3, feederRate(), 1e-6);
            core.getPetManager().tick(3601);
            assertEquals(rate + 2, feederRate(), 1e-6);
            mine.removeEffect(minerals);
            assertEquals(rate, feederRate(), 1e-6);
        });
    }

    /** A cheetah configured without extra data (the shipped one, less its boosts) starts over the running game and ends. */
    @Test
    public void cheetahWithoutExtraDataStartsAndEnds() throws Exception {
        onGdxThread(() -> {
            try {
                PetData data = DiggerGame.getObjectMapper().readValue("{\"id\": 6, \"index\": 5, \"kind\": \"CHEETAH\","
                        + " \"duration\": 3600.0, \"unlock_km\": 4, \"parts\": {\"13\": \"10\", \"16\": \"2\"}}", PetData.class);
                Pet cheetah = Pet.create(data);
                cheetah.activate();
                assertTrue(cheetah.isActive());
                cheetah.tick(3601);
                assertFalse(cheetah.isActive());
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static float feederRate() {
        try {
            Field field = MineralFeeder.class.getDeclaredField("spawnTimeMultiplier");
            field.setAccessible(true);
            return field.getFloat(game().getState().getMineralFeeder());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Quest 27's card says what completes it: it counts every pet open at its start, not one. */
    @Test
    public void petCreateQuestReadsAsWhatCompletesIt() throws Exception {
        onGdxThread(() -> {
            GameTask task = GameTaskFactory.getInstance().generateGameTask(27);
            assertEquals("Craft every unlocked pet", ((IQuest) task).getLocalizedDescription());
        });
    }

    /**
     * The achievements screen's rows (caption, and the description as GameTask.getDetails fills it)
     * read in words: no key words, and no count of 1 before a plural.
     */
    @Test
    public void achievementRowsReadInWords() throws Exception {
        onGdxThread(() -> {
            for (int id : GameTaskFactory.getInstance().getAllAchievementsIdentifiers()) {
                GameTask task = GameTaskFactory.getInstance().generateGameTask(id);
                if (task.getData().isQuest()) continue;
                String row = LocalizationManager.get(task.getCaption()) + " / " + task.getDetails(false);
                assertFalse(row, row.matches("(?i).*(achievement|about:|\\b1 [a-z]+s\\b|\\bpart \\d).*"));
            }
        });
    }

    @Test
    public void digTimeQuestSetOnAGirderAsksForMetersAhead() throws Exception {
        onGdxThread(() -> {
            Mine mine = game().getState().getMine();
            while (!mine.getCurrentLevel().getLevelData().isGirder()) assertTrue(mine.passCurrentLevel());
            for (int id : GameTaskFactory.getInstance().getAllAchievementsIdentifiers()) {
                GameTask task = GameTaskFactory.getInstance().generateGameTask(id);
                if (!(task instanceof TaskDigTime)) continue;
                task.setListener(() -> { });
                task.activate();
                assertTrue(task.getNeededCount() > 0);
                assertEquals(0, ((TaskDigTime) task).getProgress(), 0);
                return;
            }
            throw new AssertionError("no dig-time quest");
        });
    }

    /** The mine view reads the level on a girder's opened event: by then, dug or passed for crystals, it is the next one. */
    @Test
    public void anOpenedGirderIsToldWithTheMineOnTheNextLevel() throws Exception {
        onGdxThread(() -> {
            Mine mine = new GameManager(null).getState().getMine();
            java.util.List<Boolean> onGirder = new java.util.ArrayList<>();
            mine.getGirderLevelStateChangedEvent().filter(Level::isOpened)
                    .subscribe(level -> onGirder.add(mine.getCurrentLevel().getLevelData().isGirder()));
            while (onGirder.isEmpty()) mine.dig(1f, mine.getCurrentLevel().getWorkLeft() + 1);
            while (onGirder.size() < 2 && mine.passCurrentLevel()) { }
            assertEquals(java.util.Arrays.asList(false, false), onGirder);
        });
    }

    @Test
    public void luckyBonusIsOfferedOnlyWithAPartAboveEachEquippedOne() throws Exception {
        onGdxThread(() -> {
            GameState state = (GameState) game().getState();
            java.util.List<Part> parts = new java.util.ArrayList<>(state.getDigger().getParts());
            for (Integer id : GameConfiguration.getInstance().getInitialPartIds()) state.getDigger().installPart(PartFactory.getInstance().generateById(id));
            reachLuckyKilometer(state);
            assertTrue(state.isLuckyBonusEnabled());

            // With the top engine its alert would have no engine to show.
            int top = state.getDigger().getPartByKind(PartKind.Engine).getIdentifier();
            while (PartFactory.getInstance().generateById(top + 1) != null) top++;
            state.getDigger().installPart(PartFactory.getInstance().generateById(top));
            reachLuckyKilometer(state);
            assertFalse(state.isLuckyBonusEnabled());
            for (Part part : parts) state.getDigger().installPart(part);
        });
    }

    /**
     * The instant gift's alert would cover the tutorial's steps and take the top of the UI stack
     * from the shop tabs the tutorial switches: past its kilometer it comes only once the tutorial
     * has ended.
     */
    @Test
    public void instantGiftWaitsForTheTutorialsEnd() throws Exception {
        onGdxThread(() -> {
            TutorialState tutorial = (TutorialState) core.getTutorialManager().getState();
            AlertManager alerts = core.getAlertManager();
            game().getState().gotInstant(false);
            for (boolean ended : new boolean[]{false, true}) {
                tutorial.setMineBoostersCompleted(ended);
                while (alerts.installNextAlert(AlertManager.QueueType.Standard) != null) { }
                alerts.discardCurrentAlert(AlertManager.QueueType.Standard);
                do game().getState().getMine().passCurrentLevel();
                while (game().getCurrentKilometer() < GameConfiguration.getInstance().getInstantBonusData().getActivationKm());

                boolean offered = false;
                for (Alert alert; (alert = alerts.installNextAlert(AlertManager.QueueType.Standard)) != null; ) {
                    offered |= alert.kind == Alert.Kind.InstantGift;
                }
                assertEquals(ended, offered);
            }
        });
    }

    /** The extra-minerals booster's notice names what its effect does: a tapped mineral gives twice as many (MineScrollerMineralView). */
    @Test
    public void extraMineralsNoticeSaysTheTapsGiveTwice() throws Exception {
        onGdxThread(() -> assertEquals("2 times more", ((IFancyEffect) MineBoosterFactory.getInstance().getDataById(3).generateEffects().get(0)).getApplianceTitle()));
    }

    /** The speed booster's effect, run out, offers the subscription with the time it ran (it was never raised: no effect of a booster was a subscriber one). */
    @Test
    public void speedBoosterRunOutOffersTheSubscriptionWithItsTime() throws Exception {
        onGdxThread(() -> {
            AlertManager alerts = core.getAlertManager();
            while (alerts.installNextAlert(AlertManager.QueueType.Standard) != null) { }
            alerts.discardCurrentAlert(AlertManager.QueueType.Standard);
            for (Effect effect : MineBoosterFactory.getInstance().getDataById(1).generateEffects()) game().applyEffect(effect);
            Mine mine = game().getState().getMine();
            mine.tickEffects(61);
            mine.tryToRemoveRevokedTemporaryEffects();
            EffectData shown = null;
            for (Alert alert; (alert = alerts.installNextAlert(AlertManager.QueueType.Standard)) != null; ) {
                if (alert.kind == Alert.Kind.SubscriptionFeatureBooster) shown = (EffectData) alert.alertInfo.get(AlertInfo.effect.key);
            }
            assertEquals(60, (int) shown.getTimeToRevoke());
        });
    }

    /** A timed artifact's time text (the shipped one lasts 3600 s) says its count once, beside the counted unit word. */
    @Test
    public void timedArtifactSaysItsTimeOnce() throws Exception {
        onGdxThread(() -> assertEquals("1 hour", ArtifactFactory.getInstance().generateArtifact(111).getDuration()));
    }

    /**
     * The daily bonus's anti-monster hour (shipped day 3: 3600 s) taken while the monster is out
     * keeps it away for that hour after it leaves; taken while it is away, it adds to the wait.
     * The monster's level_min is 0 for the test, so the mine stays where the other tests left it.
     */
    @Test
    public void antiMonsterBonusKeepsItsHourWhetherTheMonsterIsOutOrAway() throws Exception {
        onGdxThread(() -> {
            IGameState state = game().getState();
            MonsterConfiguration monster = GameConfiguration.getInstance().getMonsterConfig();
            DailyBonusAntiMonster bonus = new DailyBonusAntiMonster(3600);
            int minLevel = monster.getMinLevel();
            try {
                setMonsterMinLevel(monster, 0);
                state.getDigger().rechargeEnergy(-state.getDigger().getEnergyCapacity());
                game().tick(Math.max(0, state.getFeaturedTimeToMonsterAppear()) + 700);
                assertTrue(state.isMonsterActive());
                bonus.apply();
                game().tick(monster.getTimeToHide());
                assertFalse(state.isMonsterActive());
                assertEquals(monster.getTimeToReappear() + 3600, state.getFeaturedTimeToMonsterAppear(), 1);

                bonus.apply();
                assertEquals(monster.getTimeToReappear() + 7200, state.getFeaturedTimeToMonsterAppear(), 1);
            } finally {
                setMonsterMinLevel(monster, minLevel);
                state.getDigger().fillInEnergy();
            }
        });
    }

    private static void setMonsterMinLevel(MonsterConfiguration monster, int level) {
        try {
            DiggerGame.getObjectMapper().readerForUpdating(monster).readValue("{\"level_min\": " + level + "}");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void reachLuckyKilometer(GameState state) {
        state.luckyBonusKm = -1;
        do state.getMine().passCurrentLevel();
        while (!GameConfiguration.getInstance().getLuckyBonusData().getLevels().containsKey((int) state.getCurrentKilometer()));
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
