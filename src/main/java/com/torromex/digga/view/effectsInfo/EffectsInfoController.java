/*
 * Base for effect panels. createViews adds a header band with a title and, below it, a top-aligned
 * table, and subclasses then append one row per effect with addElementToTable. The panel size must
 * be set before createViews because every placement reads getWidth and getHeight, and rows can be
 * added only after createViews has created the table.
 */
package com.torromex.digga.view.effectsInfo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public abstract class EffectsInfoController extends Group{

    private Label headerLabel;
    private Table table;

    public void createViews(String title) {
        Image header = new Image(TextureHelper.fromColor(new Color(0x4D)));
        header.setSize(getWidth(), ScaleHelper.scale(36));
        header.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(20), Align.top);
        addActor(header);

        headerLabel = new Label(title, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE));
        headerLabel.setAlignment(Align.center);
        headerLabel.setFontScale(ScaleHelper.scaleFont(13));
        headerLabel.pack();
        headerLabel.setPosition(ScaleHelper.scale(12), getHeight() - ScaleHelper.scale(31), Align.topLeft);
        addActor(headerLabel);

        table = new Table();
        table.setWidth(getWidth());
        table.top();
        // The table's top starts right under the header band, whose top is 20 scaled units below
        // the panel top.
        table.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(20) - header.getHeight(), Align.top);
        addActor(table);
    }

    public void addElementToTable(Group group) {
        // Each cell takes the row group's own height, so rows stack one under another at the size
        // they were built with.
        table.add(group).height(group.getHeight()).row();
    }
}
