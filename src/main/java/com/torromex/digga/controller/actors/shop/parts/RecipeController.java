/*
 * Builds and refreshes a shop card for one part recipe as a scene2d group: a two-layer tinted
 * background, a minimum-engine-level badge, the part name, a base-stat pill and an energy-use
 * pill. The constructor sizes the card and an inner data group, then creates the shared actors
 * once with empty text. setRecipe stores the recipe and runs updateAllViews, which fills text,
 * colors, visibility and positions from the recipe and the current game state. Subclasses supply
 * the tutorial actor, may override sizes and colors, and reach shared state through the protected
 * getters.
 */
package com.torromex.digga.controller.actors.shop.parts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.DiggerHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.parts.PartData;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.localization.LocalizationManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import static com.torromex.common.ScaleHelper.downscale;
import static com.torromex.common.ScaleHelper.scale;
import static com.torromex.common.ScaleHelper.scaleFont;
import static com.torromex.common.ScaleHelper.setActorScaledHeight;
import static com.torromex.common.helpers.TextureHelper.calculateNinepatchScale;
import static com.torromex.common.helpers.TextureHelper.fromColor;
import static com.torromex.common.helpers.TextureHelper.getDefaultSpritePackPath;
import static com.torromex.common.helpers.TextureHelper.singleWhiteTexture;

/**
 * Abstract base for recipe cards; every view created here lives inside dataGroup, so a subclass
 * can size the data area apart from the outer container.
 */
abstract class RecipeController extends Group {

    /**
     * Card height in unscaled units, returned by getContainerHeight and passed through scale in
     * updateHeight.
     */
    protected static final float BASE_CONTAINER_HEIGHT = 158f;
    protected static final float BASE_CONTAINER_WIDTH = 320f;

    // Views
    private Group dataGroup;

    private Image backgroundFirstLayerImage;
    private Image backgroundSecondLayerImage;

    private Group minimalEngineDataGroup;
    private Label minimumPartLevelLabel;
    private Image currentEngineBackground;
    private Label currentEngineLevel;
    private Label requiredEngineLevel;

    private Label nameLabel;

    private Image levelBackground;
    private Label levelLabel;

    private Image energyConsumptionBackground;
    private Label energyConsumptionLabel;

    // Data
    private Recipe recipe;
    private AssetManager assetManager;

    PartsShopListController parent;

    // Getters and setters
    protected float getDataWidth() {
        return getContainerWidth();
    }
    /**
     * Defaults to the container size; an override lets a subclass give the data group its own
     * height, which updateHeight then applies.
     */
    protected float getDataHeight() {
        return getContainerHeight();
    }
    /**
     * The full game width passed through downscale, the counterpart of the scale call that
     * updateHeight applies to the height.
     */
    protected float getContainerWidth() {
        return downscale(DiggerGame.getGameWidth());
    }
    public Recipe getRecipe() {
        return recipe;
    }
    /**
     * Triggers a full refresh, so the recipe must not be null: every update step dereferences it.
     */
    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
        updateAllViews();
    }

    // Initialization
    protected RecipeController(AssetManager assetManager) {
        // This runs before any subclass constructor body, so overrides of the size getters and
        // getHeaderColor called from here must not rely on subclass fields.
        this.assetManager = assetManager;

        ScaleHelper.setSize(this, getContainerWidth(), getContainerHeight());

        dataGroup = new Group();
        ScaleHelper.setSize(dataGroup, getDataWidth(), getDataHeight());
        addActor(dataGroup);

        // The background is added first so it is drawn beneath every later child of dataGroup.
        createBackground();
        // Views start with no text; nothing shows recipe data until setRecipe runs updateAllViews.
        createCommonViews(assetManager.get(getDefaultSpritePackPath(), TextureAtlas.class));
    }

    private void createBackground(){
        // Both layers share one white texture and are tinted later in updateBackground.
        Texture pixel = singleWhiteTexture();

        backgroundFirstLayerImage = new Image(pixel);
        // The first layer is scale(10) smaller and centered, leaving a scale(5) margin on each
        // side; the second is scale(20) smaller, leaving scale(10), so a rim of the first layer
        // shows as a border.
        backgroundFirstLayerImage.setSize(dataGroup.getWidth() - scale(10),
                dataGroup.getHeight() - scale(10));
        backgroundFirstLayerImage.setPosition(dataGroup.getWidth()/2, dataGroup.getHeight()/2,
                Align.center);
        dataGroup.addActor(backgroundFirstLayerImage);

        backgroundSecondLayerImage = new Image(pixel);
        backgroundSecondLayerImage.setSize(dataGroup.getWidth() - scale(20),
                dataGroup.getHeight() - scale(20));
        backgroundSecondLayerImage.setPosition(dataGroup.getWidth()/2, dataGroup.getHeight()/2,
                Align.center);
        dataGroup.addActor(backgroundSecondLayerImage);
    }

    private void createCommonViews(TextureAtlas atlas) {
        createMinimalEnginePart(atlas);
        createHeader();
        createLevelViews(atlas);
        createEnergyConsumptionViews();
    }

    private void createMinimalEnginePart(TextureAtlas atlas) {
        // The group spans the inner background's width and is scale(45) tall, with its top edge
        // scale(10) below the top of the data area.
        minimalEngineDataGroup = new Group();
        minimalEngineDataGroup.setSize(dataGroup.getWidth() - scale(20),
                scale(45));
        minimalEngineDataGroup.setPosition(dataGroup.getWidth()/2,
                dataGroup.getHeight() - scale(10),
                Align.top);
        dataGroup.addActor(minimalEngineDataGroup);

        Label.LabelStyle minimumPartLevelLabelStyle = new Label.LabelStyle();
        minimumPartLevelLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        minimumPartLevelLabel = new Label(
                LocalizationManager.get("PARTS_SHOP_MINIMUM_LEVEL"),
                minimumPartLevelLabelStyle);
        minimumPartLevelLabel.setFontScale(scaleFont(8));
        minimumPartLevelLabel.pack();
        // The label width leaves scale(45) at the right for the engine badges.
        minimumPartLevelLabel.setWidth(minimalEngineDataGroup.getWidth() - scale(45));
        minimumPartLevelLabel.setPosition(0,
                minimalEngineDataGroup.getHeight() - scale(1),
                Align.topLeft);

        minimumPartLevelLabel.setAlignment(16);
        minimalEngineDataGroup.addActor(minimumPartLevelLabel);

        // Anchor point scale(3) in from the group's top-right corner; both badge backgrounds share
        // it, so they overlap exactly.
        float minimumPartBasePositionX = minimalEngineDataGroup.getWidth() - scale(3);
        float minimumPartBasePositionY = minimalEngineDataGroup.getHeight() - scale(3);

        currentEngineBackground = new Image(atlas.findRegion("engine_level"));
        ScaleHelper.setSize(currentEngineBackground, 36, 36);
        currentEngineBackground.setPosition(minimumPartBasePositionX,
                minimumPartBasePositionY, Align.topRight);
        minimalEngineDataGroup.addActor(currentEngineBackground);

        Image requiredEngineLevelBackground = new Image(atlas.findRegion("min_engine_level"));
        ScaleHelper.setSize(requiredEngineLevelBackground, 36, 36);
        requiredEngineLevelBackground.setPosition(minimumPartBasePositionX,
                minimumPartBasePositionY, Align.topRight);
        minimalEngineDataGroup.addActor(requiredEngineLevelBackground);

        Label.LabelStyle currentEngineLevelLabelStyle = new Label.LabelStyle();
        currentEngineLevelLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        currentEngineLevelLabelStyle.fontColor = new Color(0x7d868fff);
        currentEngineLevel = new Label(null, currentEngineLevelLabelStyle);
        currentEngineLevel.setFontScale(scaleFont(10));
        currentEngineLevel.pack();
        ScaleHelper.setSize(currentEngineLevel, 20, 20);
        // The current level text sits scale(15) down and left of the anchor and the required level
        // only scale(1), so the two numbers fall at different corners of the stacked badges.
        currentEngineLevel.setPosition(minimumPartBasePositionX - scale(15),
                minimumPartBasePositionY - scale(15), Align.topRight);
        currentEngineLevel.setAlignment(Align.center);
        minimalEngineDataGroup.addActor(currentEngineLevel);

        Label.LabelStyle requiredEngineLevelLabelStyle = new Label.LabelStyle();
        requiredEngineLevelLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        requiredEngineLevel = new Label(null, requiredEngineLevelLabelStyle);
        requiredEngineLevel.setFontScale(scaleFont(10));
        requiredEngineLevel.pack();
        ScaleHelper.setSize(requiredEngineLevel, 20, 20);
        requiredEngineLevel.setPosition(minimumPartBasePositionX - scale(1),
                minimumPartBasePositionY - scale(1), Align.topRight);
        requiredEngineLevel.setAlignment(Align.center);
        minimalEngineDataGroup.addActor(requiredEngineLevel);
    }

    private void createHeader() {
        Label.LabelStyle nameLabelStyle = new Label.LabelStyle();
        nameLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        nameLabelStyle.fontColor = getHeaderColor();
        nameLabel = new Label(null, nameLabelStyle);
        nameLabel.setFontScale(scaleFont(25));
        nameLabel.pack();
        nameLabel.setSize(nameLabel.getWidth() - scale(70), scale(33));
        nameLabel.setPosition(scale(19), dataGroup.getHeight() - scale(20), Align.topLeft);

        dataGroup.addActor(nameLabel);
    }

    private void createLevelViews(TextureAtlas atlas) {
        NinePatch ninePatch = new NinePatch(atlas.findRegion("stats_bg"), 12, 12, 12, 12);
        // calculateNinepatchScale derives a factor from the target scale(14) and the patch's total
        // height; applying it to both axes keeps the 12-pixel borders in proportion.
        float scale = calculateNinepatchScale(scale(14), ninePatch.getTotalHeight());
        ninePatch.scale(scale, scale);
        levelBackground = new Image(new NinePatchDrawable(ninePatch));
        // Only the height is fixed here; the width and position are set for each recipe in
        // updateLevelViews.
        setActorScaledHeight(levelBackground, 25);
        dataGroup.addActor(levelBackground);

        Label.LabelStyle levelLabelStyle = new Label.LabelStyle();
        levelLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        levelLabelStyle.fontColor = new Color(0xa6857aff);
        levelLabel = new Label(null, levelLabelStyle);
        levelLabel.setFontScale(scaleFont(15));
        levelLabel.pack();

        dataGroup.addActor(levelLabel);
    }

    private void createEnergyConsumptionViews() {
        // The width and position of the pill are set for each recipe in
        // updateEnergyConsumptionViews.
        energyConsumptionBackground = new Image(fromColor(new Color(0xf7856cff)));
        setActorScaledHeight(energyConsumptionBackground, 25);
        dataGroup.addActor(energyConsumptionBackground);

        Label.LabelStyle energyConsumptionLabelStyle = new Label.LabelStyle();
        energyConsumptionLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        energyConsumptionLabel = new Label(null, energyConsumptionLabelStyle);
        energyConsumptionLabel.setFontScale(scaleFont(10));
        energyConsumptionLabel.pack();
        energyConsumptionLabel.setAlignment(Align.center);
        dataGroup.addActor(energyConsumptionLabel);
    }

    // Abstract and overridable methods
    abstract Actor getTutorialActor();

    /**
     * Read once in createHeader during construction, so an override sets the name color for the
     * card's lifetime.
     */
    protected Color getHeaderColor() {
        return Color.WHITE;
    }

    protected float getContainerHeight() {
        return BASE_CONTAINER_HEIGHT;
    }

    // Methods and logic
    protected final void updateHeight() {
        setHeight(scale(getContainerHeight()));
        dataGroup.setHeight(scale(getDataHeight()));
    }

    /**
     * The order matters: updateBackground must run before updateEngineViews, which reads the
     * second layer's color, and updateLevelViews before updateEnergyConsumptionViews, which places
     * the energy pill beside the level background.
     */
    protected void updateAllViews() {
        updateBackground();
        updateEngineViews();
        updateHeader();
        updateLevelViews();
        updateEnergyConsumptionViews();
    }

    private void updateBackground() {
        backgroundFirstLayerImage.setColor(getBackgroundFirstLayerColor());
        backgroundSecondLayerImage.setColor(getBackgroundSecondLayerColor());
    }

    private void updateEngineViews() {
        IGameState state = CoreManager.getInstance().getGameManager().getState();
        PartData partData = recipe.getPart().getPartData();

        // The badge shows only when the part has a nonzero level above the digger's permitted part
        // level and is not a Container; for example, part level 5 with permitted level 3 shows 3
        // and 5, while level 3 with permitted level 3 hides it.
        minimalEngineDataGroup.setVisible(partData.getLevel() != 0
                && partData.getLevel() > state.getDigger().getPermittedPartLevel()
                && recipe.getPartKind() != PartKind.Container);

        requiredEngineLevel.setText(Long.toString(partData.getLevel()));

        // Set visible on every update; whether the badge appears is decided by the group's
        // visibility alone.
        currentEngineBackground.setVisible(true);
        currentEngineLevel.setVisible(true);
        currentEngineLevel.setText(Long.toString(state.getDigger().getPermittedPartLevel()));

        // The label color contrasts with the inner layer: a white second layer gets the colored
        // text, any other tint gets white.
        if (backgroundSecondLayerImage.getColor().equals(Color.WHITE)) {
            minimumPartLevelLabel.setColor(new Color(0xf26f59ff));
        } else {
            minimumPartLevelLabel.setColor(Color.WHITE);
        }
    }

    /**
     * The caption from the part data is used as a localization key.
     */
    private void updateHeader() {
        nameLabel.setText(LocalizationManager.get(recipe.getPart().getPartData().getCaption()));
    }

    private void updateLevelViews() {
        // The text comes from the part's base-stat title for the current digger, so it can change
        // with game state and not only with the recipe.
        final String title = getRecipe().getPart().getBaseStatTitle(
                CoreManager.getInstance().getGameManager().getState().getDigger());

        levelLabel.setText(title);
        // pack resizes the label to the new text before the background is sized from it.
        levelLabel.pack();
        levelLabel.setPosition(scale(29), dataGroup.getHeight() - scale(56), Align.topLeft);

        // The background is scale(16) wider and centered on the label, giving scale(8) padding on
        // each side.
        levelBackground.setWidth(levelLabel.getWidth() + scale(16));
        levelBackground.setPosition(levelLabel.getX(Align.center), levelLabel.getY(Align.center),
                Align.center);
    }

    private void updateEnergyConsumptionViews() {
        // Parts with zero or negative energy per second hide the pill entirely.
        if (recipe.getPart().getEnergyPerSec() > 0){
            energyConsumptionLabel.setVisible(true);
            energyConsumptionBackground.setVisible(true);
            // Locale.US forces a dot separator, and the pattern ".#" keeps at most one fraction
            // digit and no forced integer digit: 0.0001 per second gives 0.36 per hour, shown as
            // ".4", and 0.5 gives 1800.0, shown as "1800".
            DecimalFormat formatter = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US));
            energyConsumptionLabel.setText(String.format("%s %s",
                            formatter.format(recipe.getPart().getEnergyPerSec() * 3600),
                            LocalizationManager.get("JOULE_PER_HOUR")));
            energyConsumptionLabel.pack();
            // This first placement only finds the pill's center: the label sits scale(12) right of
            // the level pill and is vertically centered on it.
            energyConsumptionLabel.setPosition(levelBackground.getX(Align.right) + scale(12),
                    levelBackground.getY(Align.center), Align.left);

            // The background is scale(12) wider than the text and centered on the label's first
            // position.
            energyConsumptionBackground.setWidth(
                    energyConsumptionLabel.getWidth() + scale(12));
            energyConsumptionBackground.setPosition(
                    energyConsumptionLabel.getX(Align.center),
                    energyConsumptionLabel.getY(Align.center),
                    Align.center);

            // The label is then stretched to the background's bounds; with center alignment, the
            // text sits in the middle of the pill.
            energyConsumptionLabel.setSize(
                    energyConsumptionBackground.getWidth(),
                    energyConsumptionBackground.getHeight());
            energyConsumptionLabel.setPosition(
                    energyConsumptionBackground.getX(),
                    energyConsumptionBackground.getY());
        } else {
            energyConsumptionLabel.setVisible(false);
            energyConsumptionBackground.setVisible(false);
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
// Getters for subclasses
//////////////////////////////////////////////////////////////////////////////////////////////////
    protected AssetManager getAssetManager() {
        return assetManager;
    }

    protected Group getDataGroup() {
        return dataGroup;
    }

    protected Color getBackgroundFirstLayerColor() {
        return DiggerHelper.getAccentColorForPart(getRecipe().getPartKind());
    }

    protected Color getBackgroundSecondLayerColor() {
        return DiggerHelper.getSubColorForPart(getRecipe().getPartKind());
    }
}
