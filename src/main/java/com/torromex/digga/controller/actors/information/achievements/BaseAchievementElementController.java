/*
 * Forms the shared base for one achievement row: a fixed-size group with a wrapped name and
 * description column on the right and a thin divider along the bottom. Subclasses add an icon at
 * the left and may extend updateView or change which details text is shown. The constructor only
 * builds empty widgets. Text appears once setAchievement is called, which triggers updateView, so
 * subclass fields already exist when the overridable view code runs.
 */
package com.torromex.digga.controller.actors.information.achievements;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.game.entities.progression.Achievement;
import com.torromex.digga.model.localization.LocalizationManager;

abstract class BaseAchievementElementController extends Group {
    /*******FIELDS*******/
    private AssetManager assetManager;
    private Achievement achievement;

    private Label nameLabel;
    private Label descriptionLabel;
    private Table labelTable;

    /*******PROPERTIES*******/

    protected final AssetManager getAssetManager() { return assetManager; }

    public final Achievement getAchievement() {
        return achievement;
    }

    public final void setAchievement(Achievement achievement) {
        // Setting the same instance again is a no-op, so changes made inside an already assigned
        // Achievement are not shown until a different instance, or null, is assigned.
        if (this.achievement == achievement) return;
        this.achievement = achievement;

        updateView();
    }

    /*******METHODS*******/

    BaseAchievementElementController(AssetManager assetManager){
        // This runs before createLabels and createDivider because both size their widgets from
        // getWidth and getHeight.
        ScaleHelper.setSize(this, 320, 99);

        this.assetManager = assetManager;
        createLabels();
        createDivider();
    }

    private void createLabels() {
        Label.LabelStyle nameStyle = new Label.LabelStyle();
        nameStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        nameStyle.fontColor = new Color(0x5C5858FF);
        nameLabel = new Label(null, nameStyle);
        nameLabel.setFontScale(ScaleHelper.scaleFont(16));
        nameLabel.pack();
        nameLabel.setWrap(true);
        nameLabel.setAlignment(Align.left);

        Label.LabelStyle descriptionStyle = new Label.LabelStyle();
        descriptionStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        descriptionStyle.fontColor = new Color(0xA6857AFF);
        descriptionLabel = new Label(null, descriptionStyle);
        descriptionLabel.setFontScale(ScaleHelper.scaleFont(13));
        descriptionLabel.pack();
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.left);

        labelTable = new Table();
        // The column starts 95 scaled units from the left, leaving room for the icon, and ends 8
        // units before the right edge, since 103 minus 95 is 8.
        labelTable.setSize(getWidth() - ScaleHelper.scale(103), getHeight());
        ScaleHelper.setPosition(labelTable, 95, 0);
        labelTable.center();
        addActor(labelTable);

        nameLabel.setWidth(labelTable.getWidth());
        // Each cell gets a fixed size taken from the label at this moment, so updateView has to
        // resize the cells whenever the text changes.
        labelTable.add(nameLabel).size(nameLabel.getWidth(), nameLabel.getHeight()).padBottom(ScaleHelper.scale(2)).row();

        descriptionLabel.setWidth(labelTable.getWidth());
        labelTable.add(descriptionLabel).size(descriptionLabel.getWidth(), descriptionLabel.getHeight()).row();
    }

    private void createDivider(){
        Image divider = new Image(TextureHelper.fromColor(0xEEE0C3FF));
        // The divider is anchored at its bottom-right corner on the row's right edge, so it starts
        // 15 scaled units in from the left.
        divider.setSize(getWidth() - ScaleHelper.scale(15), ScaleHelper.scale(1));
        divider.setPosition(getWidth(), 0, Align.bottomRight);
        addActor(divider);
    }

    protected void updateView(){
        if(getAchievement() == null){
            nameLabel.setText(null);
            descriptionLabel.setText(null);
        } else {
            nameLabel.setText(LocalizationManager.get(getAchievement().getCaption()));
            // Packing measures the new text, then the width is reset to the column width so long
            // text wraps inside it.
            nameLabel.pack();
            nameLabel.setWidth(labelTable.getWidth());
            nameLabel.setWrap(true);

            descriptionLabel.setText(getDetailsAchievement(getAchievement()));
            descriptionLabel.pack();
            descriptionLabel.setWidth(labelTable.getWidth());
            descriptionLabel.setWrap(true);
        }

        // Copies each label's new size into its cell; without this the cells would keep the sizes
        // they were given in createLabels.
        for(Cell cell : labelTable.getCells()){
            cell.size(cell.getActor().getWidth(), cell.getActor().getHeight());
        }
    }

    protected String getDetailsAchievement(Achievement achievement) {
        return achievement.getDetails(false);
    }
}
