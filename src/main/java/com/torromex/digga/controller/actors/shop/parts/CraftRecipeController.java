/*
 * Renders a shop recipe card for crafting a part: a main craft button, a crystal craft button, a
 * row of five mineral slots, a pop-up offering to buy the missing minerals and craft, and a
 * progress bar shown while crafting. The constructor builds every actor once, with no recipe;
 * after setRecipe, updateAllViews fills them from the recipe and game state. Each frame act calls
 * tick, which either moves the progress bar or recomputes button states and slot info from the
 * digger's mineral box. Taps are not handled here but forwarded to the inherited parent through
 * craftRequest, craftForCrystalRequest, buyMinerals and buyMineralsAndCraftRequest.
 */
package com.torromex.digga.controller.actors.shop.parts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.easters.EastersManager;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.CrystalButtonWithDiscount;
import com.torromex.digga.view.SmoothFillingView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class CraftRecipeController extends RecipeController {
    /**
     * Fixed number of mineral slots: updateResources fills only this many, so a recipe with more
     * non-empty minerals shows just the first five, and unused slots get a null mineral.
     */
    private static final int RESOURCE_CHECK_CONTROLLERS_COUNT = 5;

    private Button timeCraftButton;
    private Label timeCraftButtonLabel;
    private CrystalButtonWithDiscount crystalCraftButton;
    private Group resourceCheckGroup, buyMineralsPlate, buyMineralsButtonGroup, craftProcessGroup;
    private List<RecipeResourceCheckController> checkControllers = new ArrayList<>();
    private SmoothFillingView fillingView;
    private CrystalButtonWithDiscount buyMineralsAndCraftButton;

    /**
     * Holds the recipe's crafting time converted to milliseconds; it is written by
     * updateCoinsCraftButton.
     */
    private Date tickDate = new Date();


    /**
     * The default sprite pack atlas must already be loaded in the asset manager. Creation order is
     * also the draw order of the children, and createCoinsCraftButton must run before any touch on
     * the main button because it creates buyMineralsPlate, which the button's listener changes.
     */
    CraftRecipeController(AssetManager assetManager) {
        super(assetManager);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        createCoinsCraftButton(atlas);
        createCrystalCraftButton(assetManager);
        createBuyMineralsButton();
        createResourceCheckControllers(assetManager);
        createCraftProcess();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Runs after the base class has acted, so tick sees the state left by this frame's
        // actions.
        tick();
    }

    //region public

    public CraftRecipeController copy() {
        // Builds a fresh card on the same asset manager and recipe, then copies only the visual
        // state that updateAllViews cannot derive: the plate's visibility and each slot's
        // highlight. The index loop relies on both cards having the same fixed slot count.
        CraftRecipeController controller = new CraftRecipeController(getAssetManager());
        controller.setRecipe(getRecipe());
        controller.updateAllViews();
        controller.buyMineralsPlate.setVisible(buyMineralsPlate.isVisible());
        for (int i = 0; i < checkControllers.size(); i++) {
            controller.checkControllers.get(i).setHighlighted(checkControllers.get(i).isHighlighted());
        }
        return controller;
    }

    //endregion

    //region Private

    private void tick() {
        // act can run before a recipe is set, so nothing is updated until one exists.
        if (getRecipe() == null) {
            return;
        }

        if (getRecipe().isCrafting()) {
            // Progress in 0..1 with remaining time shifted by one: when remaining time equals one
            // the bar reaches 1, and when it equals crafting time plus one the bar is at 0.
            float craftingProgress = 1 - (getRecipe().getRemainingCraftingTime() - 1) / getRecipe().getRecipeData().getCraftingTime();
            fillingView.setCurrentValue(craftingProgress);
        } else {
            // While not crafting, button states are recomputed every frame so they follow mineral
            // box changes; slot info is refreshed only while the buy pop-up is hidden.
            updateViewsStates();
            if (!buyMineralsButtonGroup.isVisible()) {
                for (RecipeResourceCheckController checkController : checkControllers) {
                    checkController.updateInfo();
                }
            }
        }
    }

    private void createBuyMineralsButton() {
        buyMineralsButtonGroup = new Group();
        // The pop-up spans the card width minus a 10-unit margin on each side and sits 10 units
        // above the card's bottom-left corner.
        buyMineralsButtonGroup.setSize(getWidth() - ScaleHelper.scale(20), ScaleHelper.scale(54));
        buyMineralsButtonGroup.setPosition(ScaleHelper.scale(10), ScaleHelper.scale(10));

        Image background = new Image(TextureHelper.singleWhiteTexture());
        background.setFillParent(true);
        buyMineralsButtonGroup.addActor(background);

        final Image closeButton = new Image(TextureHelper.createPatch(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "rectangle_r5"));
        closeButton.setColor(new Color(0xD6D7D680));
        ScaleHelper.setSize(closeButton, 30, 40);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                buyMineralsButtonGroup.setVisible(false);
            }
        });
        closeButton.setPosition(ScaleHelper.scale(10), buyMineralsButtonGroup.getHeight() - ScaleHelper.scale(3),
                Align.topLeft);
        buyMineralsButtonGroup.addActor(closeButton);

        // Two thin bars centred on the close button and rotated by +45 and -45 degrees draw its
        // cross; both ignore touches so taps on them reach the close button below.
        Image line1 = new Image(TextureHelper.singleWhiteTexture());
        ScaleHelper.setSize(line1, 2, 7);
        line1.setColor(new Color(0x9FA0A2FF));
        line1.setOrigin(Align.center);
        line1.setRotation(45f);
        line1.setPosition(closeButton.getX(Align.center), closeButton.getY(Align.center), Align.center);
        line1.setTouchable(Touchable.disabled);
        buyMineralsButtonGroup.addActor(line1);

        Image line2 = new Image(TextureHelper.singleWhiteTexture());
        ScaleHelper.setSize(line2, 2, 7);
        line2.setColor(new Color(0x9FA0A2FF));
        line2.setOrigin(Align.center);
        line2.setRotation(-45f);
        line2.setPosition(closeButton.getX(Align.center), closeButton.getY(Align.center), Align.center);
        line2.setTouchable(Touchable.disabled);
        buyMineralsButtonGroup.addActor(line2);

        Label buyText = new Label(LocalizationManager.get("RECIPE_BUY_MINERALS_TEXT"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4A4646FF)));
        ScaleHelper.setFontScale(buyText, 10);
        buyText.setWrap(true);
        // With wrapping on, pack computes the height of the text wrapped at this width but also
        // replaces the width, so the width is set again after it.
        buyText.setWidth(buyMineralsButtonGroup.getWidth() * 0.42f);
        buyText.pack();
        buyText.setWidth(buyMineralsButtonGroup.getWidth() * 0.42f);
        // Placed just right of the close button and vertically centred on it.
        buyText.setPosition(closeButton.getRight() + ScaleHelper.scale(5), closeButton.getY(Align.center), Align.left);
        buyMineralsButtonGroup.addActor(buyText);

        buyMineralsAndCraftButton = new CrystalButtonWithDiscount(getAssetManager()) {
            @Override
            public long getLeftTime() {
                // Converts the game state's discount time left from seconds to milliseconds, e.g.
                // 90.5 becomes 90500.
                return (long) (CoreManager.getInstance().getGameManager().getState().getRecipeDiscountTimeLeft() * 1000f);
            }
        };
        buyMineralsAndCraftButton.setWidth(117f);
        buyMineralsAndCraftButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                // The pop-up is hidden right after the request is forwarded, whatever the
                // request's outcome.
                parent.buyMineralsAndCraftRequest(getRecipe());
                buyMineralsButtonGroup.setVisible(false);
            }
        });
        buyMineralsAndCraftButton.setDiscountEnabled(false);
        buyMineralsButtonGroup.addActor(buyMineralsAndCraftButton);

        // Stays hidden until a tap on the disabled main craft button opens it.
        buyMineralsButtonGroup.setVisible(false);
        addActor(buyMineralsButtonGroup);
    }

    private void createResourceCheckControllers(AssetManager assetManager) {
        resourceCheckGroup = new Group();
        ScaleHelper.setSize(resourceCheckGroup, 290, 75);
        // Centred horizontally on the card with its bottom 61 scaled units up, above the buttons.
        resourceCheckGroup.setPosition(getWidth() / 2f, ScaleHelper.scale(61), Align.bottom);
        addActor(resourceCheckGroup);

        for (int i = 0; i < RESOURCE_CHECK_CONTROLLERS_COUNT; i++) {
            final RecipeResourceCheckController controller = new RecipeResourceCheckController(assetManager);
            // Slots sit 58 scaled units apart, so five of them span the group's 290-unit width
            // exactly.
            controller.setPosition(ScaleHelper.scale(i * 58f), 0);
            resourceCheckGroup.addActor(controller);
            controller.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    onResourceClick(controller);
                }
            });
            checkControllers.add(controller);

            // A divider goes on the left edge of every slot but the first, giving four dividers;
            // each is 56 units tall with its top 10 units below the slot's top.
            if (i > 0) {
                Image divider = new Image(TextureHelper.fromColor(new Color(0xEFEFF2FF)));
                divider.setSize(ScaleHelper.scale(1), ScaleHelper.scale(56));
                divider.setPosition(controller.getX(), controller.getTop() - ScaleHelper.scale(10),
                        Align.topLeft);
                resourceCheckGroup.addActor(divider);
            }
        }
    }

    private void onResourceClick(RecipeResourceCheckController controller) {
        // Only a slot whose mineral is not ready and is unlocked reacts; it is highlighted, and
        // this card and the slot are passed on so the parent knows which mineral to buy.
        if (!controller.isReady() && controller.isUnlocked()) {
            controller.setHighlighted(true);
            parent.buyMinerals(this, controller);
        }
    }

    private void createCoinsCraftButton(TextureAtlas atlas) {
        NinePatch container = new NinePatch(atlas.findRegion("button_green"), 20, 20, 24, 24);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(21), container.getTotalHeight());
        container.scale(scale, scale);
        NinePatchDrawable drawable = new NinePatchDrawable(container);
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = drawable;
        // The pressed look reuses the normal drawable tinted to 90 percent brightness.
        style.down = drawable.tint(new Color(0.9f, 0.9f, 0.9f, 1f));
        // The disabled look is a bordered rectangle; touchDown and touchUp below replace it with a
        // lower-alpha and a full-alpha tint of the same colour.
        style.disabled = new NinePatchDrawable(TextureHelper.createPatch(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "border_rectangle_r5"))
                .tint(new Color(0x4A4646FF));

        timeCraftButton = new Button(style);
        ScaleHelper.setSize(timeCraftButton, 135, 44);

        timeCraftButtonLabel = new Label(LocalizationManager.get("PART_CRAFT_BUTTON"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE));
        timeCraftButtonLabel.setFontScale(ScaleHelper.scaleFont(16f));
        timeCraftButtonLabel.setAlignment(Align.center);
        timeCraftButtonLabel.pack();

        timeCraftButton.add(timeCraftButtonLabel).row();

        timeCraftButton.addListener(new ClickListener() {
            // Position of the button at press time; touchUp restores y after the press offset.
            float x, y;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // This listener also gets touches while the button is disabled, which is how a tap
                // on the disabled button opens the buy pop-up. On press the disabled look, the
                // plate and the label are faded, and touchUp undoes each of these.
                timeCraftButton.getStyle().disabled = new NinePatchDrawable(TextureHelper.createPatch(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "border_rectangle_r5"))
                        .tint(new Color(0x4A46464A));

                buyMineralsPlate.getColor().a = 0.5f;
                timeCraftButtonLabel.getColor().a = 0.5f;

                this.x = timeCraftButton.getX();
                this.y = timeCraftButton.getY();
                // Moves the button down 2 scaled units as press feedback.
                timeCraftButton.setY(this.y - ScaleHelper.scale(2));

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                timeCraftButton.getStyle().disabled = new NinePatchDrawable(TextureHelper.createPatch(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "border_rectangle_r5"))
                        .tint(new Color(0x4A4646FF));

                buyMineralsPlate.getColor().a = 1f;
                timeCraftButtonLabel.getColor().a = 1f;
                timeCraftButton.setY(this.y);

                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                EastersManager eastersManager = CoreManager.getInstance().getEastersManager();
                // When the easter sound is available, the locale's country picks the Russian or
                // English clip; otherwise the normal tap sound plays.
                if (eastersManager.isMineralRequestSoundAvailable()) {
                    if (Locale.getDefault().getCountry().equalsIgnoreCase("ru")) {
                        AudioHelper.playSound(SoundType.mineralsRequestRu);
                    } else {
                        AudioHelper.playSound(SoundType.mineralsRequestEn);
                    }
                } else {
                    AudioHelper.playSound(SoundType.tap);
                }

                // Disabled means the mineral box cannot pay: the tap is reported, the pop-up price
                // is refreshed, the pop-up opens only once the second tutorial part is completed,
                // and every slot refreshes and animates its filling. An enabled button asks to
                // craft.
                if (timeCraftButton.isDisabled()) {
                    eastersManager.onUnavailableCraftButtonTap();
                    updateMineralsAndCraftButton();
                    if (CoreManager.getInstance().getTutorialManager().getState().isSecondPartTutorialCompleted()) {
                        buyMineralsButtonGroup.setVisible(true);
                    }
                    for (RecipeResourceCheckController checkController : checkControllers) {
                        checkController.updateInfo();
                        checkController.animateFilling();
                    }
                } else {
                    parent.craftRequest(getRecipe());
                }
            }
        });
        // buyMineralsPlate is not added to the card; updateViewsStates puts it into the button's
        // table as a second row.
        addActor(timeCraftButton);

        buyMineralsPlate = new Group();
        Image background = new Image(TextureHelper.createPatch(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "rectangle_r2"));
        background.setColor(new Color(0x6FC663FF));
        background.setFillParent(true);
        buyMineralsPlate.addActor(background);

        Label buyMineralsLabel = new Label(LocalizationManager.get("RECIPE_BUY_MINERALS"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), Color.WHITE));
        ScaleHelper.setFontScale(buyMineralsLabel, 9);
        buyMineralsLabel.pack();
        // The plate fits the label with 3 scaled units of padding on each side horizontally and 2
        // vertically.
        buyMineralsPlate.setSize(buyMineralsLabel.getWidth() + ScaleHelper.scale(6), buyMineralsLabel.getHeight() + ScaleHelper.scale(4));
        buyMineralsLabel.setPosition(buyMineralsPlate.getWidth() / 2f, buyMineralsPlate.getHeight() / 2f, Align.center);
        buyMineralsPlate.addActor(buyMineralsLabel);
    }

    private void createCraftProcess() {
        craftProcessGroup = new Group();
        // The width follows the game width rather than the card width; the group is centred on the
        // card 10 units above its bottom.
        craftProcessGroup.setSize(DiggerGame.getGameWidth() - ScaleHelper.scale(20), ScaleHelper.scale(60));
        craftProcessGroup.setPosition(getWidth() / 2f, ScaleHelper.scale(10), Align.bottom);
        addActor(craftProcessGroup);

        Image background = new Image(TextureHelper.fromColor(0xF6F5F0FF));
        background.setSize(craftProcessGroup.getWidth(), craftProcessGroup.getHeight());
        craftProcessGroup.addActor(background);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        labelStyle.fontColor = new Color(0xB6B2ABFF);
        Label label = new Label(LocalizationManager.get("PART_CRAFT_PROCESS"), labelStyle);
        label.setFontScale(ScaleHelper.scaleFont(16));
        label.pack();
        label.setAlignment(Align.center);
        // After pack the label is widened to 280 scaled units so its centre alignment spans the
        // same width as the progress bar.
        ScaleHelper.setActorScaledWidth(label, 280);
        label.setPosition(craftProcessGroup.getWidth() / 2, ScaleHelper.scale(25), Align.bottom);
        craftProcessGroup.addActor(label);

        // A 280 by 5 bar with a white track and green fill, placed under the label.
        fillingView = new SmoothFillingView(ScaleHelper.scale(280), ScaleHelper.scale(5), Color.WHITE, new Color(0x75D29DFF));
        fillingView.setPosition(craftProcessGroup.getWidth() / 2, ScaleHelper.scale(16), Align.bottom);
        craftProcessGroup.addActor(fillingView);
    }

    private void createCrystalCraftButton(AssetManager assetManager) {
        crystalCraftButton = new CrystalButtonWithDiscount(assetManager) {
            @Override
            public long getLeftTime() {
                return (long) (CoreManager.getInstance().getGameManager().getState().getRecipeDiscountTimeLeft() * 1000f);
            }
        };
        crystalCraftButton.setMinWidth(ScaleHelper.scale(137));
        crystalCraftButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                // The recipe goes to the parent, which handles paying in crystals.
                parent.craftForCrystalRequest(getRecipe());
            }
        });
        addActor(crystalCraftButton);
    }

    //endregion

    //region Protected

    @Override
    protected float getContainerHeight() {
        // The card is a fixed 60 unscaled units taller than the base container.
        return super.getContainerHeight() + 60f;
    }

    @Override
    protected void updateAllViews() {
        // Views are refreshed in this order after the base. updateResources runs last, so on a
        // fresh card the lock check in updateViewsStates sees empty slots; tick repeats that check
        // on the next frame.
        super.updateAllViews();
        updateViewsStates();
        updateCoinsCraftButton();
        updateCrystalCraftButton();
        updateMineralsAndCraftButton();
        updateCraft();
        updateResources();
    }

    //endregion Protected

    //region Update views

    private void updateCoinsCraftButton() {
        // Crafting time in seconds becomes milliseconds, e.g. 12.5 becomes 12500.
        tickDate.setTime((long) (getRecipe().getRecipeData().getCraftingTime() * 1000));
        ScaleHelper.setPosition(timeCraftButton, 20, 17);
    }

    private void updateCrystalCraftButton() {
        // The actual price is the one charged, and the recipe data's price is shown as the old
        // price when the common recipe discount is active.
        crystalCraftButton.setPrice(getRecipe().getActualCraftPriceInCrystal().toString());
        crystalCraftButton.setOldPrice(getRecipe().getRecipeData().getCraftingPriceInCrystal().toString());
        crystalCraftButton.setDiscountEnabled(CoreManager.getInstance().getGameManager().getState()
                .isCommonRecipeDiscountActive());
        crystalCraftButton.setPosition(getWidth() - ScaleHelper.scale(15), ScaleHelper.scale(14),
                Align.bottomRight);
    }

    private void updateMineralsAndCraftButton() {
        buyMineralsAndCraftButton.setPrice(getRecipe().getMineralsPriceInCrystal().toString());
        // Anchored top-right, 4 units in from the pop-up's right edge and 2 units above its top.
        buyMineralsAndCraftButton.setPosition(buyMineralsButtonGroup.getWidth() - ScaleHelper.scale(4),
                buyMineralsButtonGroup.getHeight() + ScaleHelper.scale(2), Align.topRight);
    }

    private void updateCraft() {
        if (!getRecipe().isCrafting()) return;

        // The bar is first set back to zero, then to the current progress, computed the same way
        // as in tick.
        fillingView.setCurrentValue(0, true);
        float craftingProgress = 1 - (getRecipe().getRemainingCraftingTime() - 1) / getRecipe().getRecipeData().getCraftingTime();
        fillingView.setCurrentValue(craftingProgress);
    }

    private void updateViewsStates() {
        Digger digger = CoreManager.getInstance().getGameManager().getState().getDigger();

        // The previous disabled state is kept so the button's table is rebuilt only when it flips.
        // The button is disabled when the mineral box cannot spend the recipe's mineral pack.
        boolean needCraftForMineral = timeCraftButton.isDisabled();
        timeCraftButton.setDisabled(!digger.getMineralBox().canSpendMineralsPack(getRecipe().getRecipeData().getMineralPackData()));
        // Touchability and alpha are reset each call because the lock loop below may have lowered
        // them on an earlier call.
        timeCraftButton.setTouchable(Touchable.enabled);
        timeCraftButton.getColor().a = 1f;

        // The buy plate is offered only when the engine's sorting index reaches the configured
        // minimum; e.g. with a minimum of 3 an engine at index 2 gets no plate, and a disabled
        // button is drawn at 0.2 alpha.
        boolean hasPlate = CoreManager.getInstance().getGameManager().getState().getDigger()
                .getPartByKind(PartKind.Engine).getPartData().getSortingIndex() >= GameConfiguration.getInstance().getRecipeShowMineralPlateMinLevel();

        timeCraftButton.getColor().a = timeCraftButton.isDisabled() && !hasPlate ? 0.2f : 1f;

        // Rebuilt only when the disabled state changes: a newly disabled button with the plate
        // allowed shows the label above the plate, otherwise only the label. A change in hasPlate
        // alone leaves the children as they are.
        if (needCraftForMineral != timeCraftButton.isDisabled()) {
            timeCraftButton.clearChildren();
            if (needCraftForMineral || !hasPlate) {
                timeCraftButton.add(timeCraftButtonLabel).row();
            } else {
                timeCraftButton.add(timeCraftButtonLabel).row();
                timeCraftButton.add(buyMineralsPlate).center();
            }
        }

        // Any slot holding a locked mineral makes the main button ignore touches, drops the plate
        // and dims it to 0.2, overriding the values set above, so the buy pop-up cannot open.
        for (RecipeResourceCheckController checkController : checkControllers) {
            if (checkController.getMineral() != null) {
                if (!checkController.isUnlocked()) {
                    timeCraftButton.setTouchable(Touchable.disabled);
                    timeCraftButton.removeActor(buyMineralsPlate);
                    timeCraftButton.getColor().a = 0.2f;
                }
            }
        }

        // Dark text on the disabled look, white text on the green one.
        timeCraftButtonLabel.setColor(timeCraftButton.isDisabled() ? new Color(0x4A4646FF) : Color.WHITE);

        // While crafting, the buttons and slots give way to the progress group; when crafting ends
        // they come back.
        timeCraftButton.setVisible(!getRecipe().isCrafting());
        crystalCraftButton.setVisible(!getRecipe().isCrafting());
        resourceCheckGroup.setVisible(!getRecipe().isCrafting());
        craftProcessGroup.setVisible(getRecipe().isCrafting());
    }

    private void updateResources() {
        // Non-empty minerals fill the slots in iteration order; slots left over after the iterator
        // runs out get null.
        Iterator<Mineral> minerals = getRecipe().getMineralPack().getNotEmptyMinerals().iterator();

        for (int i = 0; i < checkControllers.size(); i++) {
            if (!minerals.hasNext()) {
                checkControllers.get(i).setMineral(null);
            } else {
                checkControllers.get(i).setMineral(minerals.next());
            }
        }
    }

    //endregion


    @Override
    protected Color getBackgroundSecondLayerColor() {
        return Color.WHITE;
    }

    @Override
    protected Color getHeaderColor() {
        // A new Color is built on each call.
        return new Color(0x5C5858FF);
    }

    @Override
    Actor getTutorialActor() {
        // The tutorial points at the main craft button.
        return timeCraftButton;
    }
}
