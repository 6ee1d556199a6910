/*
 * Read-only queries over the game and shop state count or measure how close each digger part kind
 * is to an upgrade. They cover recipes that can be bought or crafted, artifacts affordable for
 * coins or crystals, and recipe progress in coins or minerals. Display helpers round this out:
 * part colors, a weighted random key pick, and time and digit-count formatting. Every method is
 * static and stateless and reads the managers it is passed, so calls can come in any order. Most
 * part queries first look up the installed part of the kind and answer zero or false when there is
 * none.
 */
package com.torromex.common.helpers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.torromex.digga.model.game.GameManager;
import com.torromex.digga.model.game.entities.artifacts.Artifact;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.minerals.MineralBox;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.ShopManager;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public final class DiggerHelper{

    /**
     * Evaluates to 86,400,000; the final long operand makes the whole product long.
     */
    public static final long MILLISECONDS_IN_DAY = 1000*60*60*24L;

    /**
     * Private constructor blocks instantiation because every member is static.
     */
    private DiggerHelper() {}


    /**
     * @param partKind part to check
     * @return number of better recipes for this part that can be bought or crafted now
     */
    public static int getAvailableRecipesCount(GameManager manager, ShopManager shopManager, PartKind partKind) {
        int count = 0;

        // Upgrades are judged against the part of this kind that is currently installed.
        Part part = manager.getState().getDigger().getPartByKind(partKind);

        if (part == null)
            return 0;

        for (Recipe recipe : manager.getState().getAvailableRecipesInShop()) {
            // Only recipes for this kind whose result has a higher identifier than the installed
            // part pass, so identifiers serve as the upgrade order here.
            if (recipe.getPartKind() != partKind ||
                    recipe.getPart().getIdentifier() <= part.getIdentifier())
                continue;

            boolean canSpendMinerals = false;
            // A bought recipe still has to be crafted, so it counts when its mineral pack can be
            // spent. An unbought one counts when its actual coin price is affordable, so the total
            // mixes both cases.
            if (manager.isRecipeBought(recipe)) {
                if (manager.getState().getDigger().getMineralBox().canSpendMineralsPack(recipe.getRecipeData().getMineralPackData()))
                    canSpendMinerals = true;
            } else {
                if (shopManager.canSpendCoins(recipe.getActualPrice()))
                    canSpendMinerals = true;
            }

            if (!canSpendMinerals)
                continue;

            count++;
        }

        return count;
    }

    /**
     * @return number of available artifacts that can be bought for the current coins
     */
    public static int getAvailableArtifactsForGold(GameManager manager, ShopManager shopManager) {
        int count = 0;

        for (Artifact artifact : manager.getState().getAvailableArtifacts()) {
            // A price of zero or less means the artifact is not sold for coins. Example: a price
            // of 500 with 499 coins is not counted.
            double artifactPrice = artifact.getArtifactData().getCoinsPrice().toDouble();
            if (artifactPrice > 0 && artifactPrice <= shopManager.getState().getCoins().toDouble())
                count++;
        }

        return count;
    }

    /**
     * @return number of available artifacts that can be bought for the current crystals
     */
    public static int getAvailableArtifactsForCrystal(GameManager manager, ShopManager shopManager) {
        int count = 0;

        for (Artifact artifact : manager.getState().getAvailableArtifacts()) {
            // Same test as the coin version, against crystal price and crystal balance.
            double artifactPrice = artifact.getArtifactData().getCrystalPrice().toDouble();
            if (artifactPrice > 0 && artifactPrice <= shopManager.getState().getCrystals().toDouble())
                count++;
        }

        return count;
    }

    /**
     * @return percents of the progress
     */
    public static float getProgressToBuyRecipe(GameManager manager, ShopManager shopManager, PartKind partKind) {
        float percents = 0;

        Part part = manager.getState().getDigger().getPartByKind(partKind);

        if (part == null)
            return 0;

        // Each matching recipe overwrites the result, so the value returned is the ratio for the
        // last recipe of this kind in list order.
        for (Recipe recipe : manager.getState().getAvailableRecipesInShop()) {
            if (recipe.getPartKind() != partKind)
                continue;

            double targetPrice = recipe.getActualPrice().toDouble();

            double actualPrice = shopManager.getState().getCoins().toDouble();

            // This is a ratio, not a percentage, and it is not clamped. Example: 150 coins against
            // a price of 100 gives 1.5.
            percents = (float)(actualPrice / targetPrice);
        }

        return percents;
    }

    /**
     * @return percents of the progress
     */
    public static float getProgressInMineralsForRecipe(GameManager manager, PartKind partKind) {
        Part part = manager.getState().getDigger().getPartByKind(partKind);

        if (part == null)
            return 0;

        Recipe targetRecipe = null;
        for (Recipe recipe : manager.getState().getAvailableRecipesInShop()) {
            if (recipe.getPartKind() != partKind)
                continue;

            // The target is the last recipe of this kind that is bought but not yet crafted.
            if (manager.getState().isRecipeBought(recipe) && !manager.getState().isRecipeCrafted(recipe))
                targetRecipe = recipe;
        }

        if (targetRecipe != null) {
            MineralBox mineralBox = manager.getState().getDigger().getMineralBox();

            double progressPercents = 0;

            for (Mineral mineral : targetRecipe.getMineralPack().getNotEmptyMinerals()) {
                // Each mineral's owned-to-required ratio is capped at 1 and weighted equally.
                // Example: owning 5 of 10 and 20 of 10 gives 0.5 and 1.0, averaging 0.75.
                Double mineralProgress = mineralBox.getAmountOfMineral(mineral.getIdentifier()).divide(mineral.getAmount(), 2).toDouble();
                if (mineralProgress >= 1)
                    mineralProgress = 1.0;
                progressPercents += mineralProgress / targetRecipe.getMineralPack().getNotEmptyMinerals().size();
            }

            return (float)progressPercents;
        }

        return 0;
    }

    public static boolean isAvailableRecipeCraft(GameManager manager, PartKind partKind) {
        Part part = manager.getState().getDigger().getPartByKind(partKind);

        if (part == null)
            return false;

        for (Recipe recipe : manager.getState().getAvailableRecipesInShop()) {
            if (recipe.getPartKind() != partKind)
                continue;

            // True as soon as any recipe of this kind is bought but not crafted.
            if (manager.getState().isRecipeBought(recipe) && !manager.getState().isRecipeCrafted(recipe))
                return true;
        }

        return false;
    }

    public static boolean isAvailableRecipeCraftetButNotInstall(GameManager manager, PartKind partKind) {
        Part part = manager.getState().getDigger().getPartByKind(partKind);

        if (part == null)
            return false;

        for (Recipe recipe : manager.getState().getAvailableRecipesInShop()) {
            if (recipe.getPartKind() != partKind)
                continue;

            // Only checks that a recipe of this kind is both bought and crafted; the installed
            // part is not compared.
            if (manager.getState().isRecipeBought(recipe) && manager.getState().isRecipeCrafted(recipe))
                return true;
        }

        return false;
    }

    public static boolean isAvailableRecipeCraftetButNotEnoughLevel(GameManager manager, PartKind partKind) {
        Part part = manager.getState().getDigger().getPartByKind(partKind);

        if (part == null)
            return false;

        for (Recipe recipe : manager.getState().getAvailableRecipesInShop()) {
            if (recipe.getPartKind() != partKind)
                continue;

            // Crafting state is not checked: a bought recipe whose resulting part level exceeds
            // the digger's permitted level is enough.
            if (manager.getState().isRecipeBought(recipe) && recipe.getPart().getPartData().getLevel() > manager.getState().getDigger().getPermittedPartLevel())
                return true;
        }

        return false;
    }

    public static int getAvailableRecipesForCraftInShop(GameManager manager, PartKind partKind) {
        int countOfRecipesForCrafting = 0;

        // Like the sibling helpers, a missing part of this kind yields zero.
        Part part = manager.getState().getDigger().getPartByKind(partKind);

        if (part == null)
            return 0;

        for (Recipe recipe : manager.getState().getAvailableRecipesInShop()) {
            Part upgradedPart = recipe.getPart();

            if (upgradedPart.getPartKind() != partKind)
                continue;

            // Unlike getAvailableRecipesCount, this compares sorting indexes rather than
            // identifiers. It counts only bought recipes whose mineral pack can be spent now.
            if (upgradedPart.getPartData().getSortingIndex() > part.getPartData().getSortingIndex()) {
                if (manager.getState().isRecipeBought(recipe) && manager.getState().getDigger().getMineralBox().canSpendMineralsPack(recipe.getRecipeData().getMineralPackData())) {
                    countOfRecipesForCrafting++;
                }
            }
        }

        return countOfRecipesForCrafting;
    }

    public static Color getAccentColorForPart(PartKind partKind) {
        // Each channel is a 0–255 value scaled by 255 and fully opaque; kinds not listed fall back
        // to white.
        switch (partKind) {
            case Battery:
                return new Color(90f/255f, 170f/255f, 237f/255f, 1);
            case Container:
                return new Color(145f/255f, 197f/255f, 122f/255f, 1);
            case Drill:
                return new Color(133f/255f, 108f/255f, 121f/255f, 1);
            case Engine:
                return new Color(101f/255f, 203f/255f, 139f/255f, 1);
            case Scoop:
                return new Color(205f/255f, 132f/255f, 104f/255f, 1);

            default:
                return Color.WHITE;
        }
    }

    public static Color getSubColorForPart(PartKind partKind) {
        // Every channel here is slightly lower than its counterpart in getAccentColorForPart,
        // giving a darker shade of the same hue.
        switch (partKind) {
            case Battery:
                return new Color(83f/255f, 157f/255f, 218f/255f, 1);
            case Container:
                return new Color(134f/255f, 182f/255f, 112f/255f, 1);
            case Drill:
                return new Color(123f/255f, 100f/255f, 112f/255f, 1);
            case Engine:
                return new Color(93f/255f, 187f/255f, 128f/255f, 1);
            case Scoop:
                return new Color(189f/255f, 122f/255f, 96f/255f, 1);

            default:
                return Color.WHITE;
        }
    }

    /**
     * Weighted pick: the weights are summed and a draw in [0, total) has each weight subtracted in
     * the map's iteration order until it goes negative. Example: {1: 0.2, 2: 0.8} with a draw of
     * 0.5 goes to 0.3, then -0.5, and returns 2.
     */
    public static int getRandomKeyForProbabilityMap(Map<Integer, Float> probabilityMap) {
        float maxValue = 0;

        for (float value : probabilityMap.values())
            maxValue += value;

        float random = maxValue * MathUtils.random();

        for (Map.Entry<Integer, Float> entry : probabilityMap.entrySet()) {
            random -= entry.getValue();
            if (random < 0)
                return entry.getKey();
        }

        // Reached when the draw never goes negative, for example when all weights are zero; the
        // first key is returned. An empty map gives -1.
        Iterator<Integer> iterator = probabilityMap.keySet().iterator();

        if (iterator.hasNext())
            return iterator.next();

        return -1;
    }

    public static String generateHMSTimeFromMilliseconds(long milliseconds) {
        if (milliseconds < 0)
            return "";

        // Hours do not wrap at 24. Example: 90,061,000 ms gives 25:01:01.
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds / 1000) % 60;

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes ,seconds);
    }

    /**
     * Uses the largest unit below its rollover and truncates. Example: 5,400,000 ms is 90 minutes,
     * so it prints 1 with the localized hours text for a count of 1.
     */
    public static String generateWordStyleTime(long milliseconds) {
        long seconds = milliseconds / 1000;

        if (seconds < 60) {
            return String.format(Locale.ENGLISH, "%d %s", seconds, LocalizationManager.format("COUNTED_SECONDS", seconds));
        }

        long minutes = seconds / 60;

        if (minutes < 60) {
            return String.format(Locale.ENGLISH, "%d %s", minutes, LocalizationManager.format("COUNTED_MINUTES", minutes));
        }

        long hours = minutes / 60;

        if (hours < 24) {
            return String.format(Locale.ENGLISH, "%d %s", hours, LocalizationManager.format("COUNTED_HOURS", hours));
        }

        long days = hours / 24;

        return String.format(Locale.ENGLISH, "%d %s", days, LocalizationManager.format("COUNTED_DAYS", days));
    }

    public static int getNumberOfNumericForCounter(long number) {
        // The digit count is capped at 3, so 1000 also gives 3; negative numbers give 1.
        if (number < 10)
            return 1;
        if (number < 100)
            return 2;
        else
            return 3;
    }
}
