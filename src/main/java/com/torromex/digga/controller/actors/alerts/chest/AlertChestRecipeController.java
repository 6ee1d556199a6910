/*
 * A chest alert variant that presents a recipe reward. At creation it builds a 210-unit group
 * holding the recipe artwork, a level badge and a stats strip, and adds a wrapped subtitle and an
 * ellipsized caption straight onto the alert group. Each updateView rebuilds the recipe from the
 * chest's recipe identifier, then fills and repositions those labels. updateView dereferences the
 * label fields, so createDataInCircle must have run first. startWork and closeRequest register and
 * unregister this alert on the UIStack.
 */
package com.torromex.digga.controller.actors.alerts.chest;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.game.entities.recipe.RecipeFactory;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

public final class AlertChestRecipeController extends AlertChestController {
    private Label recipeSubtitleLabel;
    private Label captionLabel;

    private Table statsTable;
    private Label levelLabel;
    private Label statsLabel;

    public AlertChestRecipeController(AlertContainerController parent, AssetManager assetManager) {
        super(parent, assetManager);
    }

    @Override
    protected void updateView() {
        super.updateView();
        // The Recipe is regenerated from the chest's identifier on every refresh rather than kept
        // in a field, so the view always reflects the current recipe data.
        Recipe recipe = RecipeFactory.getInstance().generateById(getChest().getRecipeData().getIdentifier());

        captionLabel.setText(LocalizationManager.get(recipe.getPart().getPartData().getCaption()));
        // Packing before positioning makes Align.center use the size of the new text; with a stale
        // size the caption would sit off-centre.
        captionLabel.pack();
        // getParent() requires the label to be attached already, which createTitles guarantees by
        // adding it to the alert group.
        captionLabel.setPosition(captionLabel.getParent().getWidth() / 2, ScaleHelper.scale(5), Align.center);

        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so a part kind value
        // of 3 always yields the key CHEST_RECIPE_3.
        String mapPath = String.format(Locale.ENGLISH, "CHEST_RECIPE_%d", recipe.getPartKind().getValue());
        recipeSubtitleLabel.setText(LocalizationManager.get(mapPath));
        // The subtitle wraps at the fixed width set in createTitles, so only its height is
        // refreshed; anchoring with Align.bottom at scaled 28 makes extra wrapped lines grow
        // upward.
        recipeSubtitleLabel.setHeight(recipeSubtitleLabel.getPrefHeight());
        recipeSubtitleLabel.setPosition(recipeSubtitleLabel.getParent().getWidth() / 2, ScaleHelper.scale(28), Align.bottom);

        levelLabel.setText(Long.toString(recipe.getPart().getPartData().getLevel()));
        levelLabel.pack();
        // Re-centred at (25, 25) through ScaleHelper, relative to its parent, the 36x36 level
        // badge group.
        ScaleHelper.setPosition(levelLabel, 25, 25, Align.center);

        // The stats text depends on the digger in the current game state, so it can differ between
        // two openings of the same recipe.
        statsLabel.setText(recipe.getPart().getBaseStatTitle(CoreManager.getInstance().getGameManager().getState().getDigger()));
        // Packing the table resizes its nine-patch background around the new label text before the
        // table is bottom-anchored at scaled 43.
        statsTable.pack();
        statsTable.setPosition(statsTable.getParent().getWidth() / 2, ScaleHelper.scale(43), Align.bottom);
    }

    @Override
    protected void createDataInCircle(Group group) {
        createRecipeActors(group);
    }

    @Override
    protected void startWork() {
        super.startWork();
        // Pairs with UIStack.controllerClosed in closeRequest; the referral alert logic only fires
        // when MainScreen is on top of this stack.
        UIStack.onOpen(UIStack.Controller.ChestRecipeAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.controllerClosed();
    }

    private void createRecipeActors(Group alertGroup) {
        Group resultGroup = new Group();
        ScaleHelper.setSize(resultGroup, 210f, 210f);
        // Anchored by its top-centre point at the top edge of the alert group, so it hangs down
        // from the top.
        resultGroup.setPosition(alertGroup.getWidth() / 2,
                alertGroup.getHeight(),
                Align.top);

        TextureAtlas atlas = getAssetManager().get(TextureHelper.getAlertSpritePackPath(), TextureAtlas.class);
        TextureAtlas defaultPack = getAssetManager().get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        // setFillParent makes the artwork follow the 210x210 group's size.
        Image mainImage = new Image(atlas.findRegion("chest_recipe"));
        mainImage.setFillParent(true);
        resultGroup.addActor(mainImage);

        //Level
        createLevelGroup(defaultPack, resultGroup);

        //Stats
        createStatsGroup(defaultPack, resultGroup);

        //Labels
        createTitles(alertGroup);

        // Added after createTitles, so this group draws above the subtitle and caption wherever
        // they overlap.
        alertGroup.addActor(resultGroup);
    }

    private void createLevelGroup(TextureAtlas defaultPack, Group mainGroup) {
        Group levelGroup = new Group();
        ScaleHelper.setSize(levelGroup, 36f, 36f);
        // Top-right corner inset by scaled 18 horizontally and scaled 14 vertically from the
        // recipe group's top-right corner.
        levelGroup.setPosition(mainGroup.getWidth() - ScaleHelper.scale(18),
                mainGroup.getHeight() - ScaleHelper.scale(14),
                Align.topRight);

        Image levelImage = new Image(defaultPack.findRegion("min_engine_level"));
        levelImage.setFillParent(true);
        levelGroup.addActor(levelImage);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);

        // Created with no text; updateView supplies the level string later.
        levelLabel = new Label(null, labelStyle);
        levelLabel.setFontScale(ScaleHelper.scaleFont(10f));
        levelLabel.pack();
        levelGroup.addActor(levelLabel);

        mainGroup.addActor(levelGroup);
    }

    private void createStatsGroup(TextureAtlas defaultPack, Group mainGroup) {
        statsTable = new Table();
        // The 12-pixel borders on each side stay unstretched while the centre stretches.
        NinePatch statsBg = new NinePatch(defaultPack.findRegion("stats_bg"), 12, 12, 12, 12);
        // The scale factor comes from a target height of scaled 25 and the patch's total height;
        // applying it on both axes keeps the corners in proportion.
        final float scaleNinepatch = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(25), statsBg.getTotalHeight());
        statsBg.scale(scaleNinepatch, scaleNinepatch);
        statsTable.setBackground(new NinePatchDrawable(statsBg));
        statsTable.center();

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        // Color(int) reads the value as RGBA8888.
        labelStyle.fontColor = new Color(0xA6857AFF);
        statsLabel = new Label(null, labelStyle);
        statsLabel.setFontScale(ScaleHelper.scaleFont(15f));
        statsLabel.pack();
        statsTable.add(statsLabel);

        mainGroup.addActor(statsTable);
    }

    private void createTitles(Group alertGroup) {
        //Subtitle
        Label.LabelStyle styleSub = new Label.LabelStyle();
        styleSub.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        styleSub.fontColor = new Color(0xCBC4C1FF);

        recipeSubtitleLabel = new Label(null, styleSub);
        recipeSubtitleLabel.setFontScale(ScaleHelper.scaleFont(13f));
        recipeSubtitleLabel.pack();
        // Wrapping is switched on after pack, so the initial pack measures the text unwrapped; the
        // width is then fixed at the alert width minus scaled 16.
        recipeSubtitleLabel.setWrap(true);
        recipeSubtitleLabel.setWidth(alertGroup.getWidth() - ScaleHelper.scale(16));
        recipeSubtitleLabel.setAlignment(Align.center);
        alertGroup.addActor(recipeSubtitleLabel);

        //Caption
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);

        captionLabel = new Label(null, labelStyle);
        captionLabel.setFontScale(ScaleHelper.scaleFont(25f));
        captionLabel.pack();
        // With ellipsis on, a caption wider than the fixed width is truncated rather than
        // overflowing.
        captionLabel.setEllipsis(true);
        captionLabel.setAlignment(Align.center);
        captionLabel.setWidth(alertGroup.getWidth() - ScaleHelper.scale(16));
        alertGroup.addActor(captionLabel);
    }

    @Override
    protected float getMainPartHeight() {
        return 249f;
    }

    @Override
    protected float getMainPartWidth() {
        return 285f;
    }

    @Override
    public float getMainPartYPosition() {
        return 196f;
    }

    /**
     * Returning false tells the superclass to skip the white circle behind the content.
     */
    @Override
    protected boolean isNeedWhiteCircle() {
        return false;
    }
}
