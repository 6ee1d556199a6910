/*
 * Draws a horizontal row of small oval dots with a larger selector (a highlight image with an oval
 * centred on it) that sits over one dot. The constructor builds everything once from the default
 * sprite atlas. After that, setPage moves the selector to a dot's centre and highlightPage
 * switches one dot between two fixed colours. Both methods take dot indexes in creation order,
 * left to right.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.pets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class PetCardIndicator extends Group {

    private static final float PADDING = 3f;

    private static final Color DEFAULT_COLOR = new Color(0x736C65FF);
    private static final Color HIGHLIGHT_COLOR = new Color(0xE74D4CFF);

    /**
     * Dots in left-to-right order; index i here is the i passed to setPage and highlightPage.
     */
    private Array<Image> pages;

    private Group selector;

    public PetCardIndicator(int count, AssetManager assetManager) {
        // With a count below one nothing is built, so pages and selector stay null.
        if (count < 1)
            return;

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        createViews(count, atlas);
    }

    private void createViews(int count, TextureAtlas atlas) {
        selector = new Group();
        ScaleHelper.setSize(selector, 14f, 18f);

        Image highlight = new Image(atlas.findRegion("pet_indicator_highlight"));
        ScaleHelper.setSize(highlight, 14f, 18f);

        Image oval = new Image(atlas.findRegion("pet_indicator_oval"));
        ScaleHelper.setSize(oval, 10f, 10f);

        selector.addActor(highlight);
        oval.setPosition(selector.getWidth() / 2f, selector.getHeight() / 2f, Align.center);
        selector.addActor(oval);
        addActor(selector);

        // The group takes the selector's height so the dots and the selector can all be centred on
        // the same half-height line.
        setHeight(selector.getHeight());

        pages = new Array<Image>(count);

        TextureRegionDrawable ovalDrawable = new TextureRegionDrawable(atlas.findRegion("pet_indicator_oval"));
        for (int i = 0; i < count; i++) {
            Image page = new Image(ovalDrawable);
            ScaleHelper.setSize(page, 8f, 8f);
            page.setColor(DEFAULT_COLOR);
            // Each dot's left edge is i times (dot width plus scaled padding); with an 8-unit dot
            // and 3-unit padding, dot 2 starts at 22.
            page.setPosition(i * (page.getWidth() + ScaleHelper.scale(PADDING)), getHeight() / 2f, Align.left);
            addActor(page);
            pages.add(page);
        }

        // Width ends at the right edge of the last dot; for three such dots that is 22 + 8 = 30.
        setWidth(pages.get(pages.size - 1).getRight());
        selector.setPosition(pages.get(0).getX(Align.center), getHeight() / 2f, Align.center);
        // Dots were added after the selector, so it is raised to draw over them.
        selector.toFront();
    }

    public void setPage(int i) {
        selector.setPosition(pages.get(i).getX(Align.center), getHeight() / 2f, Align.center);
    }

    public void highlightPage(int i, boolean enabled) {
        if (enabled) {
            pages.get(i).setColor(HIGHLIGHT_COLOR);
        } else {
            pages.get(i).setColor(DEFAULT_COLOR);
        }
    }
}
