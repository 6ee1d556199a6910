/*
 * Builds the fixed-height header bar of the collections tab: a solid background with faint
 * ornament strips along the bottom and top edges, a localized title and subtitle on the left, and
 * a dimmed progress box on the right. The constructor lays out everything once. The two count
 * labels start with no text and get their text and position only when updateCommonProgress is
 * called, so a caller must call it before any counts appear. The header spans the game width, and
 * every size and offset passes through ScaleHelper.
 */
package com.torromex.digga.controller.actors.quest.tabControllers.Collections;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.localization.LocalizationManager;

public class CollectionsHeader extends Group {

    /**
     * Right-hand box, 70 by 44 scaled units, that holds the progress caption and both count
     * labels; its width is the reference the counts are centred against.
     */
    private Group progressGroup;
    private Label currentCollections;
    private Label totalCollections;

    CollectionsHeader(AssetManager assetManager) {
        setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(74));

        Image background = new Image(TextureHelper.fromColor(new Color(0x947a64ff)));
        background.setFillParent(true);
        addActor(background);

        Image bghr1 = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "collections_header_ornament"));
        bghr1.setSize(getWidth() - ScaleHelper.scale(2), ScaleHelper.scale(4));
        // Anchored by its bottom centre at height 2, so the strip, 2 units narrower than the
        // header, sits centred just above the bottom edge; bghr2 mirrors it against the top edge.
        bghr1.setPosition(getWidth()/2, ScaleHelper.scale(2), Align.bottom);
        bghr1.getColor().a = 0.3f;
        addActor(bghr1);

        Image bghr2 = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "collections_header_ornament"));
        bghr2.setSize(getWidth() - ScaleHelper.scale(2), ScaleHelper.scale(4));
        bghr2.setPosition(getWidth()/2, getHeight() - ScaleHelper.scale(2), Align.top);
        bghr2.getColor().a = 0.3f;
        addActor(bghr2);

        Label.LabelStyle titleStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE);
        Label title = new Label(LocalizationManager.get("TAB_COLLECTIONS_HEADER_TITLE"), titleStyle);
        // pack sizes the label to its text first, then the height is forced to 16 scaled units, so
        // the topLeft anchor below uses that forced height.
        title.pack();
        title.setHeight(ScaleHelper.scale(16));
        title.setFontScale(ScaleHelper.scaleFont(16f));
        title.setPosition(ScaleHelper.scale(16), getHeight() - ScaleHelper.scale(17), Align.topLeft);
        addActor(title);

        Label.LabelStyle infoStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xeddfc3ff));
        Label info = new Label(LocalizationManager.get("TAB_COLLECTIONS_HEADER_SUBTITLE"), infoStyle);
        info.pack();
        info.setHeight(ScaleHelper.scale(22));
        info.setFontScale(ScaleHelper.scaleFont(10f));
        info.setPosition(ScaleHelper.scale(16), getHeight() - ScaleHelper.scale(35), Align.topLeft);
        addActor(info);

        progressGroup = new Group();
        progressGroup.setSize(ScaleHelper.scale(70), ScaleHelper.scale(44));
        progressGroup.setPosition(getWidth() - ScaleHelper.scale(15),
                getHeight() / 2, Align.right);
        addActor(progressGroup);

        Image progressBackground = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r4"));
        progressBackground.setColor(new Color(0x0000003d));
        progressBackground.setFillParent(true);
        progressGroup.addActor(progressBackground);

        Label cInfo = new Label(LocalizationManager.get("TAB_COLLECTIONS_HEADER_PROGRESS").toLowerCase(), infoStyle);
        cInfo.setFontScale(ScaleHelper.scaleFont(10f));
        // Here the font scale is set before pack, so the packed size matches the scaled text that
        // the bottom-centre anchor uses.
        cInfo.pack();
        cInfo.setPosition(progressGroup.getWidth() / 2, ScaleHelper.scale(7), Align.bottom);
        progressGroup.addActor(cInfo);

        Label.LabelStyle progressStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), Color.WHITE);
        // Created with no text; updateCommonProgress supplies the text and position.
        currentCollections = new Label(null, progressStyle);
        currentCollections.setFontScale(ScaleHelper.scaleFont(20f));
        progressGroup.addActor(currentCollections);

        Label.LabelStyle totalStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), new Color(0xffffff80));
        totalCollections = new Label(null, totalStyle);
        totalCollections.setFontScale(ScaleHelper.scaleFont(20f));
        progressGroup.addActor(totalCollections);
    }

    /**
     * Both labels share a baseline 16 units up. The current count is anchored by its bottom-right
     * at centre minus 9 and the total by its bottom-left at centre minus 8, so the two meet near
     * the middle with a 1-unit gap. For example, current 3 and total 12 show "3" directly left of
     * "/12". Each label is packed after setText so the anchor uses the width of the new text
     * rather than the old one.
     */
    public void updateCommonProgress(int current, int total) {
        currentCollections.setText(String.valueOf(current));
        currentCollections.pack();
        currentCollections.setPosition(progressGroup.getWidth() / 2 - ScaleHelper.scale(9), ScaleHelper.scale(16), Align.bottomRight);

        totalCollections.setText(String.format("/%s", total));
        totalCollections.pack();
        totalCollections.setPosition(progressGroup.getWidth() / 2 - ScaleHelper.scale(8), ScaleHelper.scale(16), Align.bottomLeft);
    }
}
