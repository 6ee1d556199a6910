/*
 * Layout and look of the drill tile in the leveling shop: the largest tile at 203x151 scaled, with
 * a mauve background, a custom name color and all texts centered horizontally.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.leveling;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;

/**
 * The name hangs from 55 below the top, at 96 from the bottom; below it the level sits
 * bottom-anchored at 68 and the parts row at 50, so all three texts sit in the middle band of the
 * tile.
 */
class DrillViewController extends PartViewController {

    DrillViewController(LevelingShopController parent, AssetManager manager) {
        super(parent, manager);
    }

    @Override
    protected float getDefinedWidth() {
        return ScaleHelper.scale(203);
    }

    @Override
    protected float getDefinedHeight() {
        return ScaleHelper.scale(151);
    }

    @Override
    protected String getPartImageName() {
        return "drill";
    }

    @Override
    protected PartKind getPartKind() {
        return PartKind.Drill;
    }

    @Override
    protected String getPartName() {
        return LocalizationManager.get("PARTS_SHOP_DRILL_TITLE");
    }

    @Override
    protected Color getPartNameColor() {
        // Overrides the base name color.
        return new Color(0x7b6871ff);
    }

    @Override
    protected float getNameX() {
        return getWidth() / 2;
    }

    @Override
    protected float getNameY() {
        // Top-aligned: with a 151 height the name's top edge lands at 96 scaled units from the
        // bottom, above the level label at 68.
        return getHeight() - ScaleHelper.scale(55);
    }

    @Override
    protected Color getBackgroundColor() {
        return new Color(0x9c7f8eff);
    }

    @Override
    protected float getLevelX() {
        return getWidth() / 2;
    }

    @Override
    protected float getLevelY() {
        return ScaleHelper.scale(68);
    }

    @Override
    protected float getPartsX() {
        return getWidth() / 2;
    }

    @Override
    protected float getPartsY() {
        // 18 scaled units below the level label's bottom edge.
        return ScaleHelper.scale(50);
    }

    @Override
    protected int getLevelAlign() {
        return Align.bottom;
    }

    @Override
    protected int getNameAlign() {
        return Align.top;
    }

    @Override
    protected int getPartsAlign() {
        return Align.bottom;
    }
}
