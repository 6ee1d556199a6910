package com.torromex.digga.model.game.entities.recipe;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.GameManager;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.minerals.MineralsPack;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartFactory;
import com.torromex.digga.model.game.entities.parts.PartKind;

import java.util.Map;

/**
 * A recipe the player can buy and craft into a part. Only the identifier and the crafting
 * progress are saved; data and part come from the factories.
 */
public class Recipe {

    @JsonProperty
    private int identifier;

    @JsonProperty
    private boolean crafted;

    /**
     * Seconds of crafting left; above zero while the recipe is being crafted.
     */
    @JsonProperty
    private float remainingCraftingTime;

    private RecipeData recipeData;
    private Part part;
    private MineralsPack mineralPack;

    private Recipe() { }

    Recipe(RecipeData recipeData) {
        this.recipeData = recipeData;
        this.identifier = recipeData.getIdentifier();
        this.part = PartFactory.getInstance().generateById(recipeData.getPartIdentifier());
    }

    /**
     * Rebuilds a saved recipe with the current data, keeping its crafting progress.
     */
    public Recipe(Recipe saved, RecipeData recipeData) {
        this(recipeData);
        this.crafted = saved.crafted;
        this.remainingCraftingTime = saved.remainingCraftingTime;
    }

    @JsonIgnore
    public int getIdentifier() {
        return identifier;
    }

    @JsonIgnore
    public RecipeData getRecipeData() {
        return recipeData;
    }

    @JsonIgnore
    public Part getPart() {
        return part;
    }

    @JsonIgnore
    public PartKind getPartKind() {
        return part == null ? PartKind.None : part.getPartKind();
    }

    /**
     * The minerals the crafting spends, built once from the data.
     */
    @JsonIgnore
    public MineralsPack getMineralPack() {
        if (mineralPack == null) {
            mineralPack = new MineralsPack();
            for (Map.Entry<Integer, BBNumber> entry : recipeData.getMineralPackData().entrySet()) {
                mineralPack.setMineralAmount(entry.getKey(), entry.getValue());
            }
        }
        return mineralPack;
    }

    @JsonIgnore
    public boolean isCrafted() {
        return crafted;
    }

    @JsonIgnore
    public boolean isCrafting() {
        return !crafted && remainingCraftingTime > 0;
    }

    @JsonIgnore
    public float getRemainingCraftingTime() {
        return remainingCraftingTime;
    }

    /**
     * Starts the timed crafting; a recipe with no crafting time is crafted at once.
     */
    public void startCrafting() {
        if (crafted || isCrafting()) return;

        if (recipeData.getCraftingTime() <= 0) {
            makeCrafted();
        } else {
            remainingCraftingTime = recipeData.getCraftingTime();
        }
    }

    public void makeCrafted() {
        crafted = true;
        remainingCraftingTime = 0;
    }

    /**
     * Advances the crafting; returns true on the tick the crafting completes.
     */
    public boolean tick(float delta) {
        if (!isCrafting()) return false;

        remainingCraftingTime -= delta;
        if (remainingCraftingTime <= 0) {
            makeCrafted();
            return true;
        }
        return false;
    }

    //region PRICES

    /**
     * True when a cheaper recipe of the same part kind that would still improve the digger has not
     * been crafted yet: buying over it costs the configured extra charge.
     */
    @JsonIgnore
    public boolean isExtraCharged() {
        GameConfiguration configuration = GameConfiguration.getInstance();
        if (configuration.getRecipeExtraChargeIfPreviousNotCrafted() <= 0 &&
                configuration.getRecipeExtraChargeCrystalsIfPreviousNotCrafted() <= 0) {
            return false;
        }

        IGameState state = getState();
        if (state == null || part == null) return false;

        Part installed = state.getDigger().getPartByKind(getPartKind());
        int installedIndex = installed == null ? 0 : installed.getPartData().getSortingIndex();
        int ownIndex = part.getPartData().getSortingIndex();

        for (Recipe recipe : state.getAvailableRecipesInShop()) {
            if (recipe.equals(this) || recipe.getPartKind() != getPartKind() || recipe.getPart() == null) continue;

            int index = recipe.getPart().getPartData().getSortingIndex();
            if (index < ownIndex && index > installedIndex && !state.isRecipeCrafted(recipe)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Coin price with the extra charge and the common discount applied.
     */
    @JsonIgnore
    public BBNumber getActualPrice() {
        BBNumber price = recipeData.getPrice();
        if (isExtraCharged()) {
            price = price.multiply(1 + GameConfiguration.getInstance().getRecipeExtraChargeIfPreviousNotCrafted());
        }
        return applyDiscount(price);
    }

    /**
     * Crystal price with the extra charge but without the discount (the crossed-out price).
     */
    @JsonIgnore
    public BBNumber getExtraChargedCrystalPrice() {
        return recipeData.getPriceInCrystal()
                .multiply(1 + GameConfiguration.getInstance().getRecipeExtraChargeCrystalsIfPreviousNotCrafted())
                .truncate(0);
    }

    @JsonIgnore
    public BBNumber getActualPriceInCrystal() {
        BBNumber price = isExtraCharged() ? getExtraChargedCrystalPrice() : recipeData.getPriceInCrystal();
        return applyDiscount(price);
    }

    /**
     * Crystals that craft the recipe at once, discounted while the common discount runs.
     */
    @JsonIgnore
    public BBNumber getActualCraftPriceInCrystal() {
        return applyDiscount(recipeData.getCraftingPriceInCrystal());
    }

    /**
     * Crystals that buy the minerals still missing in the box for this recipe; each mineral costs
     * one crystal for what the mine gives of it in the mineral's time per crystal.
     */
    @JsonIgnore
    public BBNumber getMineralsPriceInCrystal() {
        GameManager gameManager = CoreManager.getInstance().getGameManager();
        BBNumber total = NumberFactory.ZERO;

        for (Mineral mineral : getMineralPack().getNotEmptyMinerals()) {
            BBNumber has = gameManager.getState().getDigger().getMineralBox().getAmountOfMineral(mineral.getIdentifier());
            BBNumber missing = mineral.getAmount().subtract(has);
            if (missing.signum() <= 0) continue;

            BBNumber perCrystal = gameManager.getMineralForTime(mineral.getIdentifier(), mineral.getData().getTimePerCrystal());
            if (perCrystal.signum() <= 0) {
                // The mine gives none of this mineral now: one crystal a unit.
                total = total.add(missing.ceil());
            } else {
                total = total.add(missing.divide(perCrystal, 2).ceil());
            }
        }

        return total;
    }

    private BBNumber applyDiscount(BBNumber price) {
        IGameState state = getState();
        if (state != null && state.isCommonRecipeDiscountActive()) {
            // The float's own decimal text (0.3), not its binary value (0.300000012), so 2000 gives 1400.
            float discount = GameConfiguration.getInstance().getRecipeDiscountData().getDiscount();
            price = price.subtract(price.multiply(NumberFactory.fromString(Float.toString(discount))));
        }
        return price.truncate(0);
    }

    private static IGameState getState() {
        CoreManager coreManager = CoreManager.getInstance();
        if (coreManager == null || coreManager.getGameManager() == null) return null;
        return coreManager.getGameManager().getState();
    }

    //endregion

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Recipe && ((Recipe) obj).identifier == identifier;
    }

    @Override
    public int hashCode() {
        return identifier;
    }
}
