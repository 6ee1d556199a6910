/*
 * Builds a fixed-size scene2d row for one achievement, with a two-line name and description table
 * on the right and a thin divider along the bottom. Both are laid out once in the constructor from
 * the group's own size. Subclasses add icons in their own constructors and extend updateView.
 * setAchievement is the one entry point: it stores a new achievement and calls updateView, which
 * fills the labels and resizes the table cells to fit. getDetailsAchievement is the hook that
 * picks which detail text the description shows.
 */
package com.torromex.digga.controller.actors.information.tabControllers.achievements;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontManager;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.game.entities.achievements.Achievement;
import com.torromex.digga.model.localization.LocalizationManager;

abstract class BaseAchievementElementController extends Group
{
    /**
     * Achievement currently shown; null means an empty row. It changes only through
     * setAchievement.
     */
    private Achievement achievement;

    private Label nameLabel;
    private Label descriptionLabel;

    private Table labelTable;

    private AssetManager assetManager;

    // Constructors

    BaseAchievementElementController(AssetManager assetManager)
    {
        // Size must be set first, because createLabels and createDivider read getWidth and
        // getHeight, which would still be zero otherwise.
        ScaleHelper.setSize(this, 320, 99);

        this.assetManager = assetManager;

        createLabels();
        createDivider();
    }

    // Private methods

    private void createDivider()
    {
        Image image = new Image(TextureHelper.fromColor(0xeee0c3ff));
        // Width is the row width less 15 scaled units, and the line is anchored at the
        // bottom-right corner, so the 15-unit gap appears on the left only.
        image.setSize(getWidth() - ScaleHelper.scale(15), ScaleHelper.scale(1));
        image.setPosition(getWidth(), 0, Align.bottom | Align.right);
        this.addActor(image);
    }

    private void createLabels()
    {
        Label.LabelStyle nameLabelStyle = new Label.LabelStyle();
        nameLabelStyle.font = FontManager.getBitmapFont(FontManager.FontName.UbuntuMedium, 16);
        nameLabelStyle.fontColor = new Color(0x5C5858FF);
        nameLabel = new Label(null, nameLabelStyle);
        nameLabel.setWrap(true);
        nameLabel.setAlignment(Align.left);

        Label.LabelStyle descriptionLabelStyle = new Label.LabelStyle();
        descriptionLabelStyle.font = FontManager.getBitmapFont(FontManager.FontName.UbuntuRegular, 13);
        descriptionLabelStyle.fontColor = new Color(0xA6857AFF);
        descriptionLabel = new Label(null, descriptionLabelStyle);
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.left);

        labelTable = new Table();
        // The table starts 95 scaled units from the left and is 103 narrower than the row, which
        // leaves 8 units of right margin (103 - 95 = 8). Its height fills the row, so center()
        // stacks the two labels in the vertical middle.
        labelTable.setSize(getWidth() - ScaleHelper.scale(103), getHeight());
        ScaleHelper.setPosition(labelTable, 95, 0);
        labelTable.center();
        this.addActor(labelTable);

        nameLabel.setWidth(labelTable.getWidth());
        // Each cell gets a fixed size copied from its label while the label's text is still null;
        // updateView recomputes these sizes once text is set.
        labelTable.add(nameLabel).size(nameLabel.getWidth(), nameLabel.getHeight()).padBottom(ScaleHelper.scale(2)).row();

        descriptionLabel.setWidth(labelTable.getWidth());
        labelTable.add(descriptionLabel).size(descriptionLabel.getWidth(), descriptionLabel.getHeight()).row();
    }

    // Getters

    public final Achievement getAchievement()
    {
        return achievement;
    }

    protected final AssetManager getAssetManager()
    {
        return assetManager;
    }

    /**
     * Base rows ask the achievement for details with false; WithIconAchievementElementController
     * overrides this to pass true.
     */
    protected String getDetailsAchievement(Achievement info)
    {
        return info.getDetails(false);
    }

    // Setters

    public final void setAchievement(Achievement achievement)
    {
        // The comparison is by reference, so passing the same instance again skips updateView even
        // if its data changed; passing null clears both labels.
        if (this.achievement != achievement)
        {
            this.achievement = achievement;
            updateView();
        }
    }

    // Protected methods

    protected void updateView()
    {
        if (getAchievement() == null) {
            nameLabel.setText(null);
            descriptionLabel.setText(null);
        } else {
            nameLabel.setText(LocalizationManager.get(getAchievement().getData().getCaption()));
            // pack sizes the label to its new text, then the width is reset to the table width so
            // the text wraps inside the text column.
            nameLabel.pack();
            nameLabel.setWidth(labelTable.getWidth());
            nameLabel.setWrap(true);

            descriptionLabel.setText(getDetailsAchievement(getAchievement()));
            descriptionLabel.pack();
            descriptionLabel.setWidth(labelTable.getWidth());
            descriptionLabel.setWrap(true);
        }

        // Cells keep the fixed sizes they were given at construction, so each is resized to its
        // actor's current size; without this the table would lay out with the old label sizes.
        for (Cell cell : labelTable.getCells()) {
            cell.size(cell.getActor().getWidth(), cell.getActor().getHeight());
        }
    }
}
