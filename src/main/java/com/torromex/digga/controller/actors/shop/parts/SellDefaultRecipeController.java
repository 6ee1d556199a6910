/*
 * Drives one shop cell for a standard recipe that can be bought for coins or for crystals, with an
 * optional extra-charge notice. The constructor builds the extra-charge actors and a button group
 * inside the data group. updateAllViews, called by the base class, resizes the cell, shows or
 * hides the extra-charge actors and refreshes both prices and coin affordability. act repeats the
 * affordability check about once a second, so the coin button follows balance changes while the
 * cell is open. When the game state reports free recipe slots, the coin button becomes a wide
 * free-claim button and the golden-era button replaces the crystal button.
 */
package com.torromex.digga.controller.actors.shop.parts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.CrystalButtonWithDiscount;
import com.torromex.digga.view.GoldenEraButton;
import com.torromex.digga.view.currencyLabels.CoinsCurrencyLabel;

import java.util.Locale;

class SellDefaultRecipeController extends RecipeController {

    private GoldenEraButton goldenEraButton;

    private Button buyCoinsButton;
    private Image coinIcon;
    private CoinsCurrencyLabel buyCoinsPriceLabel;
    /**
     * Built in createCoinsBuyButton but added to the coin button's table only by
     * updateBuyAvailability, when the coin check fails.
     */
    private Label buyGoldLabel;

    private Actor extraChargeBackground;
    private Label extraChargeLabel;
    /**
     * Holds the background, the arrow and the label of the extra-charge notice, so updateAllViews
     * can toggle their visibility together in one loop.
     */
    private Actor[] extraChargeActors;

    private CrystalButtonWithDiscount buyCrystalButton;
    private static final float UPDATE_TICK = 1f;
    private Group buttonsGroup;
    /**
     * Counts down to the next affordability check. Starting at UPDATE_TICK delays the first timed
     * check by one tick; updateAllViews already runs its own check.
     */
    private float updateTimer = UPDATE_TICK;

    SellDefaultRecipeController(AssetManager assetManager) {
        super(assetManager);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        createExtraChargeActors(atlas);

        createButtons(atlas);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Without a bound recipe there is no price to compare against, so neither the timer nor
        // the check advances.
        if (getRecipe() == null)
            return;

        // Re-check whether the player can afford the recipe once per tick
        if (updateTimer <= 0f) {
            updateBuyAvailability();

            // Adding the tick instead of resetting to it keeps a steady cadence. After one
            // 2.5-second frame the timer sits at -1.5, so checks then fire on consecutive frames
            // until the timer climbs back above zero.
            updateTimer += UPDATE_TICK;
        }
        updateTimer -= delta;
    }

    private void createExtraChargeActors(TextureAtlas atlas) {
        extraChargeActors = new Actor[3];
        this.extraChargeBackground = new Image(TextureHelper.fromColor(Color.WHITE));
        extraChargeBackground.setColor(new Color(0xeee0c3ff));
        addActor(extraChargeBackground);
        // toBack keeps the tinted background behind every other child of the cell.
        extraChargeBackground.toBack();
        extraChargeActors[0] = extraChargeBackground;

        Image arrowImage = new Image(atlas.findRegion("shop_recipe_cell_extra_charge_arrow"));
        ScaleHelper.setSize(arrowImage, 18f, 6f);
        // The arrow lives in the data group, so it moves with that group when updateAllViews pins
        // it to the top of the cell.
        arrowImage.setPosition(getDataGroup().getWidth() / 2f, ScaleHelper.scale(5), Align.bottom);
        getDataGroup().addActor(arrowImage);

        extraChargeActors[1] = arrowImage;

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        labelStyle.fontColor = new Color(0x4a4646ff);

        // The text stays empty here and is filled in by updateAllViews from the configured
        // extra-charge fractions.
        extraChargeLabel = new Label(null, labelStyle);
        extraChargeLabel.setFontScale(ScaleHelper.scaleFont(9));
        extraChargeLabel.setAlignment(Align.center);
        addActor(extraChargeLabel);

        extraChargeActors[2] = extraChargeLabel;
    }

    private void createButtons(TextureAtlas atlas) {
        buttonsGroup = new Group();
        // Sized like the data area, so the buttons can be anchored against its width.
        ScaleHelper.setSize(buttonsGroup, getDataWidth(), getDataHeight());
        getDataGroup().addActor(buttonsGroup);

        createCoinsBuyButton(atlas);
        createCrystalBuyButton(atlas);
        createGoldenEraButton();
    }

    private void createCoinsBuyButton(TextureAtlas atlas) {
        // Only the 50-pixel left and right edges stay fixed. The patch is then scaled so its total
        // height matches the 57-unit button.
        NinePatch patch = new NinePatch(atlas.findRegion("button_buy_active"), 50, 50, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), patch.getTotalHeight());
        patch.scale(scale, scale);
        buyCoinsButton = new TintFixedSizeButton(new NinePatchDrawable(patch));

        ScaleHelper.setPosition(buyCoinsButton, 20, 16);
        ScaleHelper.setSize(buyCoinsButton, 160, 57);
        buyCoinsButton.center();

        Label.LabelStyle priceStlyle = new Label.LabelStyle();
        priceStlyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        buyCoinsPriceLabel = new CoinsCurrencyLabel(priceStlyle);
        buyCoinsPriceLabel.setFontScale(ScaleHelper.scaleFont(20));
        buyCoinsPriceLabel.pack();
        buyCoinsButton.add(buyCoinsPriceLabel);

        coinIcon = new Image(atlas.findRegion("icon_coin_big"));

        buyCoinsButton.add(coinIcon).size(ScaleHelper.scale(25));
        buyCoinsButton.padBottom(ScaleHelper.scale(6));

        buyCoinsButton.pack();

        buyCoinsButton.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A new touch that arrives while the button is already pressed cancels the earlier
                // press before the feedback restarts.
                if (isPressed())
                    this.cancel();
                // Greys the button and drops it 2 units (y 16 to 14) as pressed feedback. touchUp
                // restores both.
                buyCoinsButton.setColor(new Color(0xdddddeff));
                ScaleHelper.setPosition(buyCoinsButton, 20, 14);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                buyCoinsButton.setColor(Color.WHITE);
                ScaleHelper.setPosition(buyCoinsButton, 20, 16);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The tap sound for this path plays in onBuyForCoinsPressed, not in the listener.
                onBuyForCoinsPressed();
            }
        });

        buttonsGroup.addActor(buyCoinsButton);

        buyGoldLabel = new Label(LocalizationManager.get("RECIPE_BUY_GOLD_LACK"), new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Medium),
                new Color(0x397b16ff)
        ));
        ScaleHelper.setFontScale(buyGoldLabel, 10);
        buyGoldLabel.pack();
    }

    private void createCrystalBuyButton(TextureAtlas atlas) {
        NinePatch patch = new NinePatch(atlas.findRegion("button_buy_blue_active"), 50, 50, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), patch.getTotalHeight());
        patch.scale(scale, scale);
        NinePatchDrawable drawable = new NinePatchDrawable(patch);
        buyCrystalButton = new CrystalButtonWithDiscount(getAssetManager()) {
            @Override
            public long getLeftTime() {
                // Multiplies the state's discount time by 1000 and truncates it, so 1.5 becomes
                // 1500.
                return (long)(
                        CoreManager.getInstance()
                                .getGameManager().getState()
                                .getRecipeDiscountTimeLeft() * 1000f
                );
            }
        };
        // Only the pressed state uses the greyed, semi-transparent tint. The other two states
        // share the plain drawable.
        buyCrystalButton.setDrawables(drawable, drawable.tint(new Color(0.9f, 0.9f, 0.9f, 0.9f)), drawable);
        ScaleHelper.setSize(buyCrystalButton, 120, 57);
        buyCrystalButton.setMinWidth(ScaleHelper.scale(120));
        buyCrystalButton.setPriceBottomPad(ScaleHelper.scale(2));
        // Anchored by its bottom-right corner, 18 units from the group's right edge.
        // updateCrystalPrice repeats this anchoring.
        buyCrystalButton.setPosition(buttonsGroup.getWidth() - ScaleHelper.scale(18), ScaleHelper.scale(16), Align.bottomRight);
        buyCrystalButton.addListener(new ClickListener() {

            // Holds the position from before the press. touchUp restores it, so repeated presses
            // never accumulate the offset.
            private float x, y;
            private final float OFFSET = -ScaleHelper.scale(2);

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (isPressed())
                    this.cancel();

                buyCoinsButton.setColor(new Color(0xdddddeff));
                Actor b = buyCrystalButton;

                this.x = b.getX();
                this.y = b.getY();

                // Drops the button by 2 scaled units while it is held.
                b.setPosition(this.x, this.y + OFFSET);

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                buyCoinsButton.setColor(Color.WHITE);
                buyCrystalButton.setPosition(this.x, this.y);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                onBuyForCrystalPressed();
            }
        });

        buttonsGroup.addActor(buyCrystalButton);
    }

    private void createGoldenEraButton() {
        goldenEraButton = new GoldenEraButton(getAssetManager());
        // Right-aligned 24 units from the group edge and 4 units above the coin button's centre
        // line, so the coin button must already be placed when this runs.
        goldenEraButton.setPosition(buttonsGroup.getWidth() - ScaleHelper.scale(24),
                buyCoinsButton.getY(Align.center) + ScaleHelper.scale(4), Align.right);
        buttonsGroup.addActor(goldenEraButton);
    }

    @Override
    protected float getDataHeight() {
        // Calls the base container height directly, not the override below. That override itself
        // calls this method, so going through it would recurse.
        return super.getContainerHeight() + 10f;
    }

    @Override
    protected float getContainerHeight() {
        // An extra-charged recipe gets base + 35 instead of base + 10, which leaves 25 more units
        // than the data area for the notice beneath it.
        return getRecipe() == null || !getRecipe().isExtraCharged()
                ? getDataHeight()
                : super.getContainerHeight() + 35f;
    }

    @Override
    protected void updateAllViews() {
        super.updateAllViews();

        // The height must be updated first, because the data group and the background are
        // positioned from getHeight.
        updateHeight();

        getDataGroup().setPosition(getWidth() / 2, getHeight(), Align.top);

        // Insets the background 2 units on each side and 3 units from the top.
        extraChargeBackground.setSize(getWidth() - ScaleHelper.scale(4), getHeight() - ScaleHelper.scale(3));
        extraChargeBackground.setPosition(getWidth() / 2f, getHeight() - ScaleHelper.scale(3), Align.top);

        // Unlike act, this path does not check for a null recipe, so a recipe must be bound before
        // it runs.
        boolean extraCharged = getRecipe().isExtraCharged();

        for (int i = 0; i < extraChargeActors.length; i++)
            extraChargeActors[i].setVisible(extraCharged);

        if (extraCharged) {
            GameConfiguration configuration = GameConfiguration.getInstance();
            float coinsPercent = configuration.getRecipeExtraChargeIfPreviousNotCrafted() * 100f;
            float crystalPercent = configuration.getRecipeExtraChargeCrystalsIfPreviousNotCrafted() * 100f;

            // Both fractions are turned into percentages and halved for display. For example, 0.5
            // and 0.5 give "25%", while 0.6 and 0.4 give "20% - 30%", lower bound first.
            String rangeString = coinsPercent == crystalPercent
                    ? String.format(Locale.ENGLISH, "%d%%", (long)(coinsPercent / 2f))
                    : String.format(Locale.ENGLISH, "%d%% - %d%%",
                            (long)(Math.min(coinsPercent, crystalPercent) / 2f),
                            (long)(Math.max(coinsPercent, crystalPercent) / 2f)
                        );

            extraChargeLabel.setText(LocalizationManager.format("RECIPE_EXTRA_CHARGE_PRICE_DESC", rangeString));
            extraChargeLabel.pack();
            // Wrapping is switched on after pack and the width is then set explicitly, so the text
            // wraps to the cell width minus 15 units.
            extraChargeLabel.setWrap(true);
            extraChargeLabel.setWidth(getWidth() - ScaleHelper.scale(15));
            extraChargeLabel.setPosition(getWidth() / 2f, ScaleHelper.scale(22), Align.top);
        }

        updateCoinsPrice();
        updateCrystalPrice();
        updateBuyAvailability();
    }

    private void updateCoinsPrice() {
        boolean isHavingFreeSlots =
                CoreManager.getInstance().getGameManager().getState().getAvailableFreeRecipes() > 0;

        if (isHavingFreeSlots) {
            buyCoinsPriceLabel.setText(LocalizationManager.get("GOLDEN_ERA_RECIPE_PRICE"));

            // Removing both the icon actor and its cell keeps the table from laying out an empty
            // column where the icon was.
            Cell c = buyCoinsButton.getCell(coinIcon);
            coinIcon.remove();
            buyCoinsButton.getCells().removeValue(c, true);
            buyCoinsButton.invalidate();
            buyCoinsButton.setWidth(ScaleHelper.scale(228));
            buyCoinsButton.setPosition(ScaleHelper.scale(14), ScaleHelper.scale(16));

            buyCrystalButton.setVisible(false);
            goldenEraButton.setVisible(true);
        } else {
            buyCoinsPriceLabel.setText(
                    CurrencyHelper.getLetterFormattedAmount(
                            getRecipe().getActualPrice().toBigDecimal().toBigInteger()
                    )
            );

            // A detached icon means the free-slot layout ran earlier, so the icon is put back once
            // and the button repacked.
            if (!coinIcon.hasParent()) {
                buyCoinsButton.add(coinIcon).size(ScaleHelper.scale(25));
                buyCoinsButton.pack();
            }

            buyCrystalButton.setVisible(true);
            buyCoinsButton.setWidth(ScaleHelper.scale(160));
            // Restores the default width and position set at construction.
            ScaleHelper.setPosition(buyCoinsButton, 20, 16);

            goldenEraButton.setVisible(false);
        }
    }

    private void updateCrystalPrice() {
        buyCrystalButton.setPrice(
                getRecipe().getActualPriceInCrystal().toString()
        );

        // The struck-out price is the extra-charged crystal price when one applies, otherwise the
        // base crystal price from the recipe data.
        buyCrystalButton.setOldPrice(
                getRecipe().isExtraCharged()
                        ? getRecipe().getExtraChargedCrystalPrice().toString()
                        : getRecipe().getRecipeData().getPriceInCrystal().toString()
        );

        buyCrystalButton.setDiscountEnabled(
                CoreManager.getInstance().getGameManager().getState().isCommonRecipeDiscountActive()
        );

        // The button is re-anchored by its bottom-right corner, which keeps its right edge 18
        // units from the group's edge.
        buyCrystalButton.setPosition(
                buttonsGroup.getWidth() - ScaleHelper.scale(18), ScaleHelper.scale(16), Align.bottomRight);
    }

    private void updateBuyAvailability() {
        BBNumber currency = CoreManager.getInstance().getShopManager().getState().getCoins();
        boolean isHavingFreeSlots =
                CoreManager.getInstance().getGameManager().getState().getAvailableFreeRecipes() > 0;

        // Resets the price's availability on every check. Only the low-level branch below turns it
        // off again.
        buyCoinsPriceLabel.setAvailable(true);

        if (currency.compareTo(getRecipe().getActualPrice()) < 1 && !isHavingFreeSlots) {
            // The gold label's cell also serves as a flag that the short-of-coins layout is
            // already in place, so repeated ticks leave the table alone.
            if (buyCoinsButton.getCell(buyGoldLabel) != null)
                return;

            // Once the engine part's sorting index reaches the configured level, the gold label is
            // shown. Below that level, only the price is marked unavailable.
            if (CoreManager.getInstance().getGameManager().getState().getDigger().getPartByKind(PartKind.Engine).getPartData().getSortingIndex() >=
                GameConfiguration.getInstance().getRecipeShowMineralPlateMinLevel()) {
                // The new row spans both columns, price and icon, so the label sits centred
                // beneath them.
                buyCoinsButton.row().colspan(2);
                buyCoinsButton.add(buyGoldLabel).center();
            } else {
                buyCoinsPriceLabel.setAvailable(false);
            }
        } else {
            // Without the gold label there is no short-of-coins layout to undo.
            if (buyCoinsButton.getCell(buyGoldLabel) == null)
                return;
            // Rebuilds the table with only the price and the icon, in their original order, which
            // drops the gold label's row.
            buyCoinsButton.clearChildren();
            buyCoinsButton.add(buyCoinsPriceLabel);
            buyCoinsButton.add(coinIcon).size(ScaleHelper.scale(25));
        }
        buyCoinsButton.pack();
    }

    private void onBuyForCoinsPressed() {
        Recipe recipe = getRecipe();
        AudioHelper.playSound(SoundType.tap);
        parent.buyRecipeForCoinsRequest(recipe);
    }

    private void onBuyForCrystalPressed() {
        parent.buyRecipeForCrystalRequest(getRecipe());
    }

    @Override
    Actor getTutorialActor() {
        // The coin button is the actor that tutorials point at for this cell.
        return buyCoinsButton;
    }
}
