/*
 * A scene2d row for one mineral in the warehouse list. The top half shows the icon, the name and a
 * fill bar, plus coloured columns and bar marks for recipes that need this mineral. The bottom
 * half toggles between a sell panel (stock, coin price, sell button) and a buy panel (value
 * selector, crystal price, buy or full-warehouse button). setMineral looks up the license and
 * calls updateAll, which sets the selector step and limits and then calls update to rebuild
 * targetRecipes and the amount views. While the buy panel is visible, act keeps the selector limit
 * and button visibility in step with the warehouse each frame; row taps and sales are passed to
 * the parent list controller.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.warehouse;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.DiggerHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.controller.objectCollecting.CollectableObject;
import com.torromex.digga.controller.objectCollecting.CollectableObjectType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.minerals.MineralLicense;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.BuyValueSelector;
import com.torromex.digga.view.ValueSelector;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.ArrayList;
import java.util.List;

public class LicensedMineralElement extends Group {
    /**
     * Tint applied to the sell button in touchDown; touchUp restores white.
     */
    private static final Color SELL_BUTTON_COLOR_PRESS = new Color(-572662273);

    /**
     * Size of recipeColumns and recipeAmountMarks. Recipes past the tenth in targetRecipes get no
     * column or mark, but switchState and the row tap still use the whole list.
     */
    private static final int MAX_SHOWED_RECIPES_COUNT = 10;

    //region Variables
    //region UI Elements
    private Image mineralImage;
    private Label mineralLabel;
    /**
     * Also the parent of every recipeAmountMarks image, so mark x positions are measured along the
     * bar. In buy state its red percent previews the selector value as a share of capacity.
     */
    private MineralProgressFillController progressFill;
    private Label amountLabel;
    private Label sellPriceLabel;
    private TextButton sellButton;
    /**
     * Value in mineral units. updateAll sets its step, and act keeps its upper limit equal to the
     * warehouse free space.
     */
    private ValueSelector selector;
    private Label buyPriceLabel;
    /**
     * Shown only while fullWarehouseButton is hidden; act flips the pair each frame in buy state.
     */
    private Button buyMineralsButton;
    private TextButton fullWarehouseButton;
    private Image coinImage;
    private ImageButton switchButton;
    private Group sellGroup;
    private Group buyGroup;
    private Image infoButton;
    //endregion

    //region Arrays
    /** Массив колонок, отображающих цвет ближайших N рецептов. Содержит ровно N элементов. **/
    private Image[] recipeColumns = new Image[MAX_SHOWED_RECIPES_COUNT];
    /** Массив меток на полосе заполненности, отображающих позицию требуемого количества минерала. Содержит ровно N элементов. **/
    private Image[] recipeAmountMarks = new Image[MAX_SHOWED_RECIPES_COUNT];
    /** Актуальный список купленных, ещё не созданных рецептов, которым нужен этот минерал. **/
    List<Recipe> targetRecipes = new ArrayList<>();
    //endregion

    //region Services
    private AssetManager assetManager;
    /**
     * Receives the coin collectable from getCollectableCoins after a sell click that passes the
     * stock check.
     */
    private Action<CollectableObject> incomeListener;
    /**
     * Assigned at the end of the constructor. setMineral, act and update all read it, so they must
     * run after construction.
     */
    private Digger digger;
    //endregion

    private CollectableObject collectableCoins;

    private Mineral mineral;
    /**
     * Resolved from the mineral's license identifier in setMineral. updateAmountViews reads its
     * sell multiplier, so it must be non-null whenever mineral is non-null.
     */
    private MineralLicense license;

    /**
     * May be null; the tap and sell handlers check it before calling.
     */
    public MineralListController parent;
    //endregion

    public LicensedMineralElement(AssetManager assetManager, Action<CollectableObject> incomeListener) {
        this.assetManager = assetManager;
        this.incomeListener = incomeListener;

        // Size is set before any create method runs, because every child position is derived from
        // getWidth and getHeight.
        setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(100));

        // A full-size background sits under every other child.
        Image bg = new Image(TextureHelper.singleWhiteTexture());
        bg.setFillParent(true);
        addActor(bg);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        // Added before the halves, so scene2d hit testing gives later children such as buttons
        // priority. Taps on any other part of the row reach this widget and open the recipe sheet
        // for the mineral.
        Widget clickArea = new Widget();
        clickArea.setFillParent(true);
        clickArea.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                if (parent == null) return;
                parent.showRecipesForMineralActionSheet(getMineral(), targetRecipes);
            }
        });
        addActor(clickArea);

        createTopHalf(atlas);
        createBottomHalf(atlas);

        // Fetched only after the UI is built; setMineral needs it, so callers set the mineral
        // after construction, as copy does.
        digger = CoreManager.getInstance().getGameManager().getState().getDigger();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The limit is refreshed every frame, so it follows free space as the warehouse fills or
        // empties.
        if (isOnBuyState()) {
            selector.setupLimits(selector.getStep(), digger.getMineralBox().getFreeSpace());

            // A fill percentage of 1 or more swaps the buy button for the full-warehouse notice.
            fullWarehouseButton.setVisible(digger.getMineralBox().getFillPercentage() >= 1f);
            buyMineralsButton.setVisible(!fullWarehouseButton.isVisible());
        }
    }

    //region Getters / Setters
    Mineral getMineral() {
        return mineral;
    }

    public void setMineral(Mineral mineral) {
        this.mineral = mineral;

        // With a null mineral the license is cleared too, and updateAll then blanks the row.
        if (mineral == null) license = null;
        else license = CoreManager.getInstance().getGameManager().getState().getLicenseById(this.mineral.getData().getLicenseIdentifier());

        updateAll();
    }
    //endregion

    //region State
    public void switchState() {
        // The buy group is always set to the opposite of the sell group, so exactly one is visible
        // after each call.
        sellGroup.setVisible(!sellGroup.isVisible());
        buyGroup.setVisible(!sellGroup.isVisible());

        // Red preview is on only in buy state, and it restarts at zero until the selector changes
        // it.
        progressFill.setEnabledRedPercent(!sellGroup.isVisible());
        progressFill.setRedPercent(0);

        // Defaults to one step before any recipe-based preset below.
        selector.setValue(selector.getStep());

        // Fires a ChangeEvent targeted at this row, so ChangeListeners on this row or its
        // ancestors learn of the toggle.
        ChangeListener.ChangeEvent changeEvent = new ChangeListener.ChangeEvent();
        changeEvent.setTarget(this);
        fire(changeEvent);

        // Presets the buy amount from targetRecipes. It starts from the first recipe's need and
        // lowers it to the need of any recipe whose need is at least the current stock.
        if (isOnBuyState() && mineral != null) {
            if (targetRecipes.size() > 0) {
                BBNumber neededAmount = targetRecipes.get(0).getMineralPack().getAmountOfMineral(mineral.getIdentifier());
                for (Recipe recipe : targetRecipes) {
                    BBNumber thisNeededAmount = recipe.getMineralPack().getAmountOfMineral(mineral.getIdentifier());

                    if (digger.getMineralBox().getAmountOfMineral(mineral.getIdentifier()).compareTo(thisNeededAmount) <= 0) {
                        if (thisNeededAmount.compareTo(neededAmount) < 0) neededAmount = thisNeededAmount;
                    }
                }

                if (selector.getStep().compareTo(NumberFactory.ZERO) > 0) {
                    BBNumber offset = neededAmount.subtract(digger.getMineralBox().getAmountOfMineral(mineral.getIdentifier()));
                    // The shortfall is rounded up to whole steps. Example: need 250, stock 100,
                    // step 40 gives offset 150, 150/40 = 3.75, ceil 4, selector 160. A negative
                    // offset clamps to 0, so the selector becomes zero.
                    int value = (int) Math.ceil(offset.divide(selector.getStep(), 2).toDouble());
                    value = MathUtils.clamp(value, 0, Integer.MAX_VALUE);
                    selector.setValue(selector.getStep().multiply(NumberFactory.fromDouble(value)));
                } else {
                    selector.setValue(selector.getStep());
                }
            }
        }
    }

    /**
     * Ignored unless the buy panel is visible. Example: value 95 with step 40 gives 2.375, ceil 3,
     * selector 120; a negative value clamps to 0.
     */
    public void setNeededValue(BBNumber value) {
        if (!buyGroup.isVisible()) return;
        if (selector.getStep().compareTo(NumberFactory.ZERO) > 0) {
            int valueInt = (int) Math.ceil(value.divide(selector.getStep(), 2).toDouble());
            valueInt = MathUtils.clamp(valueInt, 0, Integer.MAX_VALUE);
            selector.setValue(selector.getStep().multiply(valueInt));
        } else {
            selector.setValue(selector.getStep());
        }
    }

    /** Устанавливает видимость кнопки-инфо. Если false - скрывает кнопку и сдвигает вправо ячейки,
     * показывающие цвета рецептов, которым нужен этот минерал. Если true - возвращает ячейки на
     * место и просто показывает кнопку. **/
    public void setInfoButtonVisible(boolean visible) {
        infoButton.setVisible(visible);
        // Column x positions are recomputed from infoButton visibility, so this must follow
        // setVisible.
        updateRecipeColumns();
    }

    /**
     * Buy state is defined purely by buyGroup visibility, which switchState and createBottomHalf
     * control.
     */
    public boolean isOnBuyState() {
        return buyGroup.isVisible();
    }
    //endregion

    //region Events
    //region Buy Group
    private void onBuyClick() {
        // The crystal cost is truncated to a whole number. The callback reads selector.getValue
        // when it runs, adds that much mineral, resets the selector to zero, refreshes the row,
        // reports analytics and posts event 108.
        BBNumber toBuy = NumberFactory.fromDouble(countCrystalsToBuy()).truncate(0);
        CoreManager.getInstance().getShopManager().spendCrystals(toBuy, () -> {
            CoreManager.getInstance().getGameManager().addMineral(mineral.getIdentifier(), selector.getValue());
            selector.setValue(NumberFactory.ZERO);
            updateAll();
            CoreManager.getInstance().getAnalyticsManager().onMineralsBought(mineral.getIdentifier(), toBuy);
            GlobalEventBus.sendEvent(108);
        }, null);
    }
    //endregion

    //region Sell Group
    private void onSwitchButtonClick() {
        switchState();
    }

    /**
     * Returns early without a mineral, because countCrystalsToBuy dereferences it.
     */
    private void onSelectorChange(BBNumber obj) {
        if (mineral == null) return;

        buyPriceLabel.setText(String.valueOf(countCrystalsToBuy()));

        progressFill.update();
        BBNumber max = digger.getMineralBox().getCapacity();
        // Example: selector 250 with capacity 1000 gives a red percent of 0.25. A capacity of zero
        // or less shows the bar fully red instead of dividing.
        if (max.compareTo(NumberFactory.ZERO) > 0) progressFill.setRedPercent((float) obj.divide(max, 3).toDouble());
        else progressFill.setRedPercent(1);
    }
    //endregion

    private int countCrystalsToBuy() {
        // Cost is the selector value divided by the mineral yield of one crystal's time, rounded
        // up. Example: 40 per crystal and a value of 100 give 2.5, ceil 3. A non-positive yield
        // returns 0 rather than dividing.
        BBNumber baseMineralPerCrystal = CoreManager.getInstance().getGameManager().getMineralForTime(
                mineral.getIdentifier(), mineral.getData().getTimePerCrystal());
        if (baseMineralPerCrystal.compareTo(NumberFactory.ZERO) <= 0) return 0;
        return (int) selector.getValue().divide(baseMineralPerCrystal, 2).ceil().toDouble();
    }

    //endregion

    //region UI
    private void createTopHalf(TextureAtlas atlas) {
        createMineralImage();
        createMineralLabel();
        createProgressFill();
        createRecipeDataViews();
        createInfoButton(atlas);
    }

    private void createMineralImage() {
        mineralImage = new Image(TextureHelper.fromColor(new Color(291958527)));
        ScaleHelper.setSize(mineralImage, 30, 30);
        mineralImage.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(15), Align.topLeft);
        addActor(mineralImage);
    }

    private void createMineralLabel() {
        Label.LabelStyle mineralLabelStyle = new Label.LabelStyle();
        mineralLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        mineralLabelStyle.fontColor = new Color(1549293823);

        mineralLabel = new Label(null, mineralLabelStyle);
        mineralLabel.setFontScale(ScaleHelper.scaleFont(16));
        mineralLabel.pack();
        ScaleHelper.setSize(mineralLabel, 165, 21);
        mineralLabel.setPosition(ScaleHelper.scale(50), getHeight() - ScaleHelper.scale(16), Align.topLeft);
        mineralLabel.setAlignment(Align.left);
        mineralLabel.setEllipsis(true);

        addActor(mineralLabel);
    }

    private void createProgressFill() {
        progressFill = new MineralProgressFillController();
        progressFill.setSize(DiggerGame.getGameWidth() - ScaleHelper.scale(60), ScaleHelper.scale(5));
        progressFill.setPosition(ScaleHelper.scale(50), getHeight() - ScaleHelper.scale(41), Align.topLeft);
        addActor(progressFill);
    }

    /**
     * Columns run right to left, 6 scaled units apart, starting 38 from the right edge to clear
     * the info button. Marks start hidden-agnostic at x 0 and are placed by
     * updateTargetRecipeMark.
     */
    private void createRecipeDataViews() {
        Texture whiteTexture = TextureHelper.fromColor(Color.WHITE);

        for (int i = 0; i < MAX_SHOWED_RECIPES_COUNT; i++) {
            Image column = new Image(whiteTexture);
            ScaleHelper.setSize(column, 5, 15);
            column.setPosition(getWidth() - ScaleHelper.scale(38) - ScaleHelper.scale(i * 6), getHeight() - ScaleHelper.scale(19),
                    Align.topRight);
            addActor(column);

            recipeColumns[i] = column;

            Image mark = new Image(whiteTexture);
            mark.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(mark, 1, 9);
            // Added to the bar before positioning, so the y of half the bar height is in bar
            // coordinates.
            progressFill.addActor(mark);
            mark.setPosition(0, progressFill.getHeight() / 2f, Align.left);

            recipeAmountMarks[i] = mark;
        }
    }

    private void createInfoButton(TextureAtlas atlas) {
        // Touch is disabled, so taps over the icon fall through to the row's click area.
        infoButton = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "warehouse_question_mark"));
        ScaleHelper.setSize(infoButton, 15, 15);
        infoButton.setPosition(getWidth() - ScaleHelper.scale(11), getHeight() - ScaleHelper.scale(19), Align.topRight);
        infoButton.setTouchable(Touchable.disabled);
        addActor(infoButton);
    }

    private void createBottomHalf(TextureAtlas atlas) {
        createSellGroup(atlas);
        createBuyGroup(atlas);
        // Rows start in sell state.
        buyGroup.setVisible(false);
    }

    private void createSellGroup(TextureAtlas atlas) {
        sellGroup = new Group();
        sellGroup.setSize(getWidth(), ScaleHelper.scale(52));

        createSwitchButton();
        createAmountLabels();
        createSellButton(atlas);
        createPriceViews(atlas);
        createSeparator();

        sellGroup.setPosition(getWidth() / 2f, ScaleHelper.scale(0), Align.bottom);
        addActor(sellGroup);
    }

    private void createSwitchButton() {
        ImageButton.ImageButtonStyle switchStyle = new ImageButton.ImageButtonStyle();
        switchStyle.imageUp = new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
                TextureHelper.SpritePack.DEFAULT, "warehouse_embossed_plus"));

        NinePatch upPatch = new NinePatch(
                TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "button_green"),
                20, 20, 20, 20);
        // Both patches share the scale that fits a 50-unit height, so the enabled and disabled
        // looks match in size.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(50), upPatch.getTotalHeight());
        upPatch.scale(scale, scale);
        switchStyle.up = new NinePatchDrawable(upPatch);

        NinePatch disPatch = new NinePatch(
                TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "button_inactive"),
                20, 20, 20, 20);
        disPatch.scale(scale, scale);
        switchStyle.disabled = new NinePatchDrawable(disPatch);

        switchButton = new ImageButton(switchStyle);
        switchButton.pad(
                switchButton.getPadTop() * ScaleHelper.downscale(scale),
                switchButton.getPadLeft() * ScaleHelper.downscale(scale),
                switchButton.getPadBottom() * ScaleHelper.downscale(scale),
                switchButton.getPadRight() * ScaleHelper.downscale(scale));
        switchButton.pack();

        // The height and the 30-unit width override the size computed by pack.
        ScaleHelper.setActorScaledHeight(switchButton, 35);

        switchButton.setWidth(ScaleHelper.scale(30));

        switchButton.setPosition(ScaleHelper.scale(10), sellGroup.getHeight() / 2f, Align.left);
        switchButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onSwitchButtonClick();
            }
        });
        sellGroup.addActor(switchButton);
    }

    private void createAmountLabels() {
        //создаем label-заголовок "шт."
        Label.LabelStyle amountHeaderLabelStyle = new Label.LabelStyle();
        amountHeaderLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        amountHeaderLabelStyle.fontColor = new Color(-976894465);

        Label amountHeaderLabel = new Label(null, amountHeaderLabelStyle);
        amountHeaderLabel.setFontScale(ScaleHelper.scaleFont(10));
        amountHeaderLabel.setText(LocalizationManager.get("WAREHOUSE_MINERAL_COUNT"));
        amountHeaderLabel.pack();
        amountHeaderLabel.setPosition(switchButton.getRight() + ScaleHelper.scale(6), sellGroup.getHeight() - ScaleHelper.scale(11), Align.topLeft);
        sellGroup.addActor(amountHeaderLabel);

        //создаем label-значение количества шт.
        Label.LabelStyle amountLabelStyle = new Label.LabelStyle();
        amountLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        amountLabelStyle.fontColor = new Color(1684301055);

        amountLabel = new Label(null, amountLabelStyle);
        amountLabel.setFontScale(ScaleHelper.scaleFont(15));
        amountLabel.pack();
        amountLabel.setPosition(switchButton.getRight() + ScaleHelper.scale(6), sellGroup.getHeight() - ScaleHelper.scale(22), Align.topLeft);
        sellGroup.addActor(amountLabel);
    }

    private void createSellButton(TextureAtlas atlas) {
        TextButton.TextButtonStyle sellButtonStyle = new TextButton.TextButtonStyle();
        sellButtonStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        sellButtonStyle.fontColor = Color.WHITE;
        sellButtonStyle.disabledFontColor = new Color(-875836417);

        NinePatch upPatch = new NinePatch(atlas.findRegion("button_green"), 20, 20, 20, 20);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(50), upPatch.getTotalHeight());
        upPatch.scale(scale, scale);
        sellButtonStyle.up = new NinePatchDrawable(upPatch);

        NinePatch disPatch = new NinePatch(atlas.findRegion("button_inactive"), 20, 20, 20, 20);
        disPatch.scale(scale, scale);
        sellButtonStyle.disabled = new NinePatchDrawable(disPatch);

        sellButton = new TextButton(null, sellButtonStyle);
        sellButton.getLabel().setFontScale(ScaleHelper.scaleFont(16));
        sellButton.getLabel().pack();
        sellButton.setText(LocalizationManager.get("WAREHOUSE_BUTTON_SELL"));
        sellButton.pad(
                sellButton.getPadTop() * ScaleHelper.downscale(scale),
                sellButton.getPadLeft() * ScaleHelper.downscale(scale),
                sellButton.getPadBottom() * ScaleHelper.downscale(scale),
                sellButton.getPadRight() * ScaleHelper.downscale(scale));
        sellButton.pack();

        ScaleHelper.setActorScaledHeight(sellButton, 37);

        // The width is at least 88 scaled units but grows if the localized text is wider.
        sellButton.setWidth(Math.max(sellButton.getWidth(), ScaleHelper.scale(88)));

        sellButton.setPosition(sellGroup.getWidth() - ScaleHelper.scale(11), sellGroup.getHeight() / 2f, Align.right);
        sellButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Press feedback: tint and a 2-unit downward shift. touchUp undoes both, and super
                // keeps ClickListener press tracking intact.
                sellButton.setColor(SELL_BUTTON_COLOR_PRESS);

                sellButton.setPosition(sellGroup.getWidth() - ScaleHelper.scale(11),
                        sellGroup.getHeight() / 2f - ScaleHelper.scale(2), Align.right);

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                sellButton.setPosition(sellGroup.getWidth() - ScaleHelper.scale(11),
                        sellGroup.getHeight() / 2f, Align.right);
                sellButton.setColor(Color.WHITE);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);

                if (mineral == null) return;

                // compareTo below 1 means a stock of zero or less, so the click does nothing
                // beyond the tap sound.
                if (digger.getMineralBox().getAmountOfMineral(mineral.getIdentifier()).compareTo(NumberFactory.ZERO) < 1) {
                    return;
                }
                // Order matters: the sale request goes first, coins are emitted next, then update
                // redraws the reduced stock.
                if (parent != null) parent.sellMineralRequest(mineral);
                DelegateHelper.invoke(incomeListener, getCollectableCoins());

                update();

                AudioHelper.playSound(SoundType.complete);
            }
        });

        sellGroup.addActor(sellButton);
    }

    private void createPriceViews(TextureAtlas atlas) {
        Label.LabelStyle priceHeaderLabelStyle = new Label.LabelStyle();
        priceHeaderLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        priceHeaderLabelStyle.fontColor = new Color(-976894465);

        Label priceHeaderLabel = new Label(null, priceHeaderLabelStyle);
        priceHeaderLabel.setFontScale(ScaleHelper.scaleFont(10));
        priceHeaderLabel.setText(LocalizationManager.get("WAREHOUSE_MINERAL_PRICE"));
        priceHeaderLabel.setAlignment(Align.right);
        priceHeaderLabel.pack();
        // Header, coin and price sit left of the sell button. The coin's right edge is 18 units
        // from it, and being 19 wide it leaves its left edge at 37. The price label's right edge
        // at 39 therefore leaves a 2-unit gap.
        priceHeaderLabel.setPosition(sellGroup.getWidth() - ScaleHelper.scale(18) - sellButton.getWidth(),
                sellGroup.getHeight() - ScaleHelper.scale(11), Align.topRight);
        sellGroup.addActor(priceHeaderLabel);

        coinImage = new Image(atlas.findRegion("icon_coin_small"));
        ScaleHelper.setSize(coinImage, 19, 19);
        coinImage.setPosition(sellGroup.getWidth() - ScaleHelper.scale(18) - sellButton.getWidth(),
                sellGroup.getHeight() - ScaleHelper.scale(21), Align.topRight);
        sellGroup.addActor(coinImage);

        Label.LabelStyle sellPriceLabelStyle = new Label.LabelStyle();
        sellPriceLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        sellPriceLabelStyle.fontColor = new Color(-1501201665);

        sellPriceLabel = new Label(null, sellPriceLabelStyle);
        sellPriceLabel.setFontScale(ScaleHelper.scaleFont(15));
        sellPriceLabel.pack();
        sellPriceLabel.setPosition(sellGroup.getWidth() - ScaleHelper.scale(39) - sellButton.getWidth(),
                sellGroup.getHeight() - ScaleHelper.scale(22), Align.topRight);
        sellPriceLabel.setAlignment(Align.right);
        sellGroup.addActor(sellPriceLabel);
    }

    private void createBuyGroup(TextureAtlas atlas) {
        buyGroup = new Group();
        buyGroup.setSize(getWidth(), ScaleHelper.scale(52));

        selector = new BuyValueSelector(assetManager);
        selector.setPosition(ScaleHelper.scale(10), buyGroup.getHeight() / 2f, Align.left);
        // Every selector change goes to onSelectorChange, which refreshes the crystal price and
        // the red preview.
        selector.setChangeListener(this::onSelectorChange);
        buyGroup.addActor(selector);

        buyGroup.setPosition(getWidth() / 2f, ScaleHelper.scale(0), Align.bottom);
        addActor(buyGroup);

        Label.LabelStyle buyPriceLabelStyle = new Label.LabelStyle();
        buyPriceLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        Color fontColor = new Color(9568255);
        buyPriceLabelStyle.fontColor = new Color(fontColor);
        buyPriceLabel = new Label("TEST", buyPriceLabelStyle);
        buyPriceLabel.setFontScale(ScaleHelper.scaleFont(15));
        buyPriceLabel.pack();

        NinePatch buyButtonPatch = new NinePatch(atlas.findRegion("button_blue_middle_active"), 25, 25, 0, 0);
        buyButtonPatch = TextureHelper.scaleNinePatch(buyButtonPatch);
        final NinePatchDrawable buyButtonDrawable = new NinePatchDrawable(buyButtonPatch);

        final Image crystalIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "icon_crystal_small"));
        // Content is laid out as the price label followed by the crystal icon.
        buyMineralsButton = new TintFixedSizeButton(buyButtonDrawable);

        buyMineralsButton.add(buyPriceLabel).padRight(ScaleHelper.scale(3));
        buyMineralsButton.add(crystalIcon).size(crystalIcon.getWidth(), crystalIcon.getHeight());

        ScaleHelper.setSize(buyMineralsButton, 90, 42);
        buyMineralsButton.setPosition(buyGroup.getWidth() - ScaleHelper.scale(6), buyGroup.getHeight() / 2f, Align.right);
        buyMineralsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onBuyClick();
            }
        });
        buyGroup.addActor(buyMineralsButton);

        NinePatch fullBtnPatch = TextureHelper.createPatch(assetManager,
                TextureHelper.SpritePack.DEFAULT, "rectangle_r5");
        NinePatchDrawable fullBtnDrawable = new NinePatchDrawable(fullBtnPatch);
        // tint returns a new drawable, so the result is reassigned.
        fullBtnDrawable = fullBtnDrawable.tint(new Color(-414364417));
        fullWarehouseButton = new TextButton(LocalizationManager.get("WAREHOUSE_FULL"),
                new TextButton.TextButtonStyle(fullBtnDrawable, fullBtnDrawable, fullBtnDrawable,
                        FontUtils.getInstance().get(FontUtils.Font.Medium)));
        fullWarehouseButton.getLabel().setFontScale(ScaleHelper.scaleFont(11));
        fullWarehouseButton.getLabel().setWrap(true);
        fullWarehouseButton.getLabel().pack();
        ScaleHelper.setSize(fullWarehouseButton, 85, 35);
        // Shares the buy button's position; act shows only one of the two.
        fullWarehouseButton.setPosition(buyGroup.getWidth() - ScaleHelper.scale(6), buyGroup.getHeight() / 2f, Align.right);
        buyGroup.addActor(fullWarehouseButton);
        fullWarehouseButton.setVisible(false);
    }

    private void createSeparator() {
        Image separator = new Image(TextureHelper.fromColor(new Color(-219754753)));
        ScaleHelper.setSize(separator, 300, 1);
        // The separator is added to this row, not to sellGroup, so it stays visible in both
        // states.
        separator.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(separator);
    }
    //endregion

    //region Updates
    private void updateAll() {
        // Only the visuals are cleared and selling is disabled. The selector, targetRecipes and
        // marks keep their last values.
        if (mineral == null) {
            mineralImage.setDrawable(null);
            mineralLabel.setText(null);
            progressFill.setMineral(null);
            amountLabel.setText(null);
            sellPriceLabel.setText(null);

            sellButton.setDisabled(true);

            return;
        }

        // The mineral identifier is used as the atlas region index alongside the icon name.
        mineralImage.setDrawable(new TextureRegionDrawable(assetManager.get(TextureHelper.getDefaultSpritePackPath(),
                TextureAtlas.class).findRegion(mineral.getIconName(), mineral.getIdentifier())));
        mineralLabel.setText(LocalizationManager.get(mineral.getCaption()));
        progressFill.setMineral(mineral);
        // One step is the yield of one crystal multiplied by the minimum buy price. Example: 40
        // per crystal with a minimum of 5 gives a step of 200, which countCrystalsToBuy prices at
        // 5 crystals.
        selector.setStep(CoreManager.getInstance().getGameManager().getMineralForTime(mineral.getIdentifier(),
                mineral.getData().getTimePerCrystal()).multiply(GameConfiguration.getInstance().getMinMineralBuyPrice()));
        selector.setupLimits(selector.getStep(), digger.getMineralBox().getFreeSpace());
        update();
    }

    private void updateTargetRecipes() {
        // Rebuilt from scratch in shop order, keeping only recipes that are bought, neither
        // crafted nor crafting, and need more than zero of this mineral.
        targetRecipes.clear();

        IGameState state = CoreManager.getInstance().getGameManager().getState();

        for (Recipe recipe : state.getAvailableRecipesInShop()) {
            if (state.isRecipeBought(recipe) && !recipe.isCrafted() && !recipe.isCrafting() &&
                    recipe.getMineralPack().getAmountOfMineral(mineral.getIdentifier()).compareTo(NumberFactory.ZERO) > 0) {
                targetRecipes.add(recipe);
            }
        }

        BBNumber maxAmount = state.getDigger().getMineralBox().getCapacity();

        // Slots past the end of the list are hidden, so a shrinking list leaves no stale columns
        // or marks.
        for (int i = 0; i < MAX_SHOWED_RECIPES_COUNT; i++) {
            Recipe target = null;
            if (i < targetRecipes.size()) target = targetRecipes.get(i);

            updateTargetRecipeColumn(target, recipeColumns[i]);
            updateTargetRecipeMark(target, recipeAmountMarks[i], maxAmount);
        }
    }

    /** Обновляет цвет ячейки данного UI-компонента **/
    private void updateTargetRecipeColumn(Recipe target, Image column) {
        if (target != null) {
            column.setColor(DiggerHelper.getAccentColorForPart(target.getPartKind()));
            column.setVisible(true);
        } else {
            column.setVisible(false);
        }
    }

    /** Обновляет цвет отметки позиции требуемого количества минерала на шкале **/
    private void updateTargetRecipeMark(Recipe target, Image mark, BBNumber maxAmount) {
        if (target != null) {
            mark.setColor(DiggerHelper.getAccentColorForPart(target.getPartKind()));
            mark.setVisible(true);
            // Example: a need of 300 against a capacity of 1000 gives 0.3, placing the mark at 30%
            // of the bar width.
            float percent = (float) target.getMineralPack().getAmountOfMineral(mineral.getIdentifier()).divide(maxAmount, 2).toDouble();
            mark.setX(progressFill.getWidth() * percent);
        } else {
            mark.setVisible(false);
        }
    }

    private void updateAmountViews() {
        BBNumber amount = digger.getMineralBox().getAmountOfMineral(mineral.getIdentifier());

        amountLabel.setText(CurrencyHelper.getLetterFormattedAmount(amount));
        // Sell price is the stock multiplied by the license sell multiplier, so license must be
        // set.
        sellPriceLabel.setText(CurrencyHelper.getLetterFormattedAmount(amount.multiply(license.getSellMultiplier())));

        sellButton.setDisabled(amount.compareTo(NumberFactory.ZERO) <= 0);

        progressFill.update();
    }

    /**
     * Requires a non-null mineral; callers reach it through updateAll or the sell click, both
     * after a null check.
     */
    void update() {
        updateTargetRecipes();
        updateAmountViews();
    }

    /**
     * The sell button is exposed as the actor a tutorial points at.
     */
    Actor getTutorialActor() {
        return sellButton;
    }

    private CollectableObject getCollectableCoins() {
        if (collectableCoins == null) {
            collectableCoins = new CollectableObject() {
                private TextureRegionDrawable drawable = new TextureRegionDrawable(
                        LicensedMineralElement.this.assetManager.get(TextureHelper.getDefaultSpritePackPath(),
                        TextureAtlas.class).findRegion("icon_coin_small"));

                @Override
                public Vector2 getAbsolutePos() {
                    // sellGroup is as wide as this row and bottom-centred at half its width, so
                    // its origin is this row's origin. The coin's sellGroup coordinates can
                    // therefore be converted through this row.
                    return localToStageCoordinates(new Vector2(coinImage.getX(Align.center), coinImage.getY(Align.center)));
                }

                @Override
                public Vector2 getSize() {
                    return new Vector2(ScaleHelper.scale(19), ScaleHelper.scale(19));
                }

                @Override
                public Drawable getDrawable() {
                    return drawable;
                }

                @Override
                public CollectableObjectType getObjectType() {
                    return CollectableObjectType.COIN;
                }

                @Override
                public AnimationKind getAnimationKind() {
                    return AnimationKind.DEFAULT;
                }

                @Override
                public int getQuantity() {
                    // Returns 4 to 8 inclusive, drawn anew on each call.
                    return MathUtils.random(4, 8);
                }
            };
        }
        return collectableCoins;
    }
    //endregion

    //region Clone
    public LicensedMineralElement copy() {
        // The copy gets the same bounds, mineral and parent. If this row is in buy state, the copy
        // switches too, which fires its change event and applies the recipe-based selector preset
        // rather than copying the selector value.
        LicensedMineralElement element = new LicensedMineralElement(assetManager, incomeListener);
        element.setBounds(getX(), getY(), getWidth(), getHeight());

        element.setMineral(mineral);
        if (!sellGroup.isVisible()) element.onSwitchButtonClick();

        element.parent = parent;

        return element;
    }
    //endregion

    //region Other!
    private void updateRecipeColumns() {
        for (int i = 0; i < MAX_SHOWED_RECIPES_COUNT; i++) {
            Image column = recipeColumns[i];
            // The right edge is 38 units in with the info button and 10 without. Example: column 2
            // with the button sits at width minus 38 minus 12.
            column.setPosition(getWidth() - ScaleHelper.scale(infoButton.isVisible() ? 38 : 10) -
                    ScaleHelper.scale(i * 6), getHeight() - ScaleHelper.scale(19), Align.topRight);
        }
    }

    //endregion
}
