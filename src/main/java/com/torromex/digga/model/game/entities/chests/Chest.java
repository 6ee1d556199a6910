/*
 * Reward chest whose content is rolled once, in the ChestData constructor, from the current game
 * state. It may get a recipe and a collection item. It then gets exactly one of these: a minerals
 * pack, crystals, or coins together with block removers. The copy constructors take the rolled
 * content from another chest and can swap its ChestData. Coin and crystal amounts are kept in
 * ProtectedBigInteger holders and turned into BBNumber through strings on each read.
 */
package com.torromex.digga.model.game.entities.chests;

import com.badlogic.gdx.math.MathUtils;
import com.torromex.common.ProtectedBigInteger;
import com.torromex.common.helpers.DiggerHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.collections.InventoryItem;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.minerals.MineralFactory;
import com.torromex.digga.model.game.entities.minerals.MineralLicense;
import com.torromex.digga.model.game.entities.minerals.MineralLicenseFactory;
import com.torromex.digga.model.game.entities.minerals.MineralsPack;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.game.entities.recipe.RecipeData;

import java.util.List;
import java.util.Map;

/**
 * External mine chest entity
 */
public class Chest {
    /**
     * Always taken from the source, even when a copy is given different ChestData.
     */
    private int identifier;
    private ChestData data;

    private RecipeData recipeData;
    private InventoryItem inventoryItem; //Collections

    private MineralsPack mineralsPack;

    /**
     * Filled only if selectContent reaches the crystal or coin branch; otherwise they keep their
     * initial value.
     */
    private ProtectedBigInteger coins = new ProtectedBigInteger();
    private ProtectedBigInteger crystals = new ProtectedBigInteger();
    private long blockRemovers;

    /** To choose chest content depending on its state (along with current game state) */
    public Chest(ChestData data) {
        // Content is fixed here from the game state at construction, so CoreManager's game state
        // and the configuration must already be available.
        this.identifier = data.getIdentifier();
        this.data = data;

        selectContent(data.getBaseCoins(), data.getCoinsDelta(), data.getCrystals(), data.getBlockRemovers(), data.getMineralsProbabilities(), data.isRecipe(), data.isCollection());
    }

    public ChestData getChestData() {
        return data;
    }

    public RecipeData getRecipeData() {
        return recipeData;
    }

    public InventoryItem getCollectionItem() {
        return inventoryItem;
    }

    public MineralsPack getMineralsPack() {
        return mineralsPack;
    }

    /**
     * Builds a new BBNumber from the holder's string form on each call.
     */
    public BBNumber getCoins() {
        return NumberFactory.fromString(coins.toString());
    }

    public BBNumber getCrystals() {
        return NumberFactory.fromString(crystals.toString());
    }

    /**
     * Comes from the data's collection count, whether or not a collection item was rolled.
     */
    public BBNumber getInventoryAmount() {
        return NumberFactory.fromDouble(data.getInventoryAmount());
    }

    public long getMtgBlockRemovers() {
        return blockRemovers;
    }

    public Chest(Chest anotherChest) {
        this(anotherChest, anotherChest.data);
    }

    /**
     * The copy shares the coin and crystal holders and the content references with the source
     * chest, and takes its block removers.
     */
    public Chest(Chest anotherChest, ChestData forcedChestData) {
        // Content is copied as references and selectContent is not run, so the copy does not roll
        // new content.
        this.identifier = anotherChest.identifier;
        this.data = forcedChestData;

        this.recipeData = anotherChest.recipeData;
        this.mineralsPack = anotherChest.mineralsPack;
        this.crystals = anotherChest.crystals;
        this.coins = anotherChest.coins;
        this.inventoryItem = anotherChest.inventoryItem;
        this.blockRemovers = anotherChest.blockRemovers;
    }

    private void selectContent(BBNumber baseCoins, BBNumber coinsDelta,
                               BBNumber crystals, long removersCount,
                               Map<Integer, Float> minerals,
                               boolean canBeRecipe, boolean canBeCollection) {
        IGameState gameState = CoreManager.getInstance().getGameManager().getState();
        // (int)(random()*2) is 0 or 1, so the factor is base+delta*0 or base+delta*2, minus delta,
        // which is base±delta. For example, base 10 and delta 3 give 7 or 13, times coins per
        // second.
        BBNumber coinsAmount =
                gameState.getCoinsPerSecond().
                        multiply(baseCoins.add(coinsDelta.multiply((int) (MathUtils.random() * 2) * 2)).subtract(coinsDelta));

        Mineral mineral = null;

        // The recipe and collection rolls are independent of the branch below, so a chest can
        // carry a recipe together with coins. Below the configured level the recipe is null, and
        // generateRecipe may also return null.
        if (canBeRecipe) {
            int levelToRecipes = GameConfiguration.getInstance().getChestCommonData().getLevelToRecipes();

            if(gameState.getMine().getCurrentLevel().getIdentifier() >= levelToRecipes)
                recipeData = generateRecipe();
            else
                recipeData = null;
        }

        // Needs both the unlock distance and at least one available collection; otherwise the item
        // is null.
        if (canBeCollection) {
            long unlockKm = GameConfiguration.getInstance().getCollectionSettings().getUnlockKm();

            if(gameState.getMine().getCurrentLevel().getLevelData().getKilometers() >= unlockKm &&
                    !CoreManager.getInstance().getCollectionsManager().getAvailableCollections().isEmpty())
                inventoryItem = generateInventory();
            else
                inventoryItem = null;
        }

        //ищем МП\последний минерал
        if (minerals != null) {
            //Ищем МП присыпки
            int mineralId = DiggerHelper.getRandomKeyForProbabilityMap(minerals);

            //Ищем самый крутой минерал, появившийся в коробках
            List<Mineral> mineralList = gameState.getDigger().getMineralBox().getAppearedMinerals();
            // The highest-identifier mineral seen so far is the base, and the drawn key is added
            // to it. For example, key 2 and top mineral 14 give 16. If that id cannot be created,
            // or no minerals have appeared yet, the roll goes on to crystals.
            if (mineralList != null && mineralList.size() > 0) {
                for (Mineral checkMineral : mineralList)
                    if (mineral == null || mineral.getIdentifier() < checkMineral.getIdentifier())
                        mineral = checkMineral;

                if (mineral != null) {
                    mineralId += mineral.getIdentifier();

                    //Проверяем, можем ли мы создать такой мп?
                    if (MineralFactory.getInstance().canCreateMineral(mineralId)) {
                        this.mineralsPack = createMineralPack(mineralId, coinsAmount);
                        // Returning here leaves coins, crystals and block removers empty for a
                        // mineral-pack chest.
                        return;
                    }
                }
            }
        }

        //Если ничего не выпало, то кристаллы
        if (crystals != null && crystals.compareTo(NumberFactory.ZERO) > 0) {
            // The parameter shadows the field: the config amount is stored into the holder, and
            // positive crystals take priority over coins.
            this.crystals.setValue(crystals);
            return;
        }

        //Если после кристаллов ничему не выпало, то ищем привилегии/золото
        this.blockRemovers = removersCount;
        this.coins.setValue(coinsAmount);
    }

    //Create recipe for reward
    private RecipeData generateRecipe() {
        //Ищем на какую часть мы ей нужны :D
        PartKind partKind = PartKind.byValue(DiggerHelper.getRandomKeyForProbabilityMap(
                GameConfiguration.getInstance().getChestCommonData().getRecipePartKindsPropabilities()));
        IGameState gameState = CoreManager.getInstance().getGameManager().getState();

        //Ищем рецепт такой же части
        for (Recipe recipe : gameState.getAvailableRecipesInShop()) {
            // Returns the first recipe in shop order that matches the drawn part kind and is not
            // crafted yet.
            if (recipe.getPart().getPartKind() == partKind &&
                    !gameState.isRecipeCrafted(recipe))
                return recipe.getRecipeData();
        }

        //Ничего - значит не вышли ни на что
        return null;
    }

    //Create collection for reward
    private InventoryItem generateInventory() {
        return CoreManager.getInstance().getCollectionsManager().getRandomItem();
    }

    //Create mineral pack with valid cost based on ready to create mineral
    private MineralsPack createMineralPack(int mineralId, BBNumber baseCoinsAmount) {
        // The coin value is divided by the license's sell multiplier, e.g. 1000 with multiplier 4
        // gives 250. With no license the full amount is used.
        MineralLicense mineralLicense = MineralLicenseFactory.getInstance().getMineralLicenseById(mineralId);
        BBNumber coinsCost = baseCoinsAmount;

        if (mineralLicense != null)
            coinsCost = coinsCost.divide(mineralLicense.getSellMultiplier(), 0);

        return new MineralsPack(mineralId, coinsCost);
    }

    //Icon drawing fo chest
    public String getIconName() {
        // Suffixes are checked in order and the first match wins; any other caption gets the
        // normal icon.
        if (data.getCaption().endsWith("CRYSTALS"))
            return "mine_chest_crystals";
        else if (data.getCaption().endsWith("MINERALS"))
            return "mine_chest_minerals";
        else if (data.getCaption().endsWith("RECIPES"))
            return "mine_chest_recipe";

        return "mine_chest_normal";
    }

}
