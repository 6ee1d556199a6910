/*
 * Layout and look of the battery tile in the leveling shop: a 153x54 scaled blue tile with all
 * texts centered horizontally. It keeps the base class's default name color.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.leveling;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;

/**
 * Texts stack from the bottom: the parts row is bottom-anchored at 1 and the level at 18, and the
 * name hangs from 6 below the top.
 */
class BatteryViewController extends PartViewController {

    BatteryViewController(LevelingShopController parent, AssetManager manager) {
        super(parent, manager);
    }

    @Override
    protected float getDefinedWidth() {
        return ScaleHelper.scale(153);
    }

    @Override
    protected float getDefinedHeight() {
        return ScaleHelper.scale(54);
    }

    @Override
    protected String getPartImageName() {
        return "powerblock";
    }

    @Override
    protected PartKind getPartKind() {
        return PartKind.Battery;
    }

    @Override
    protected String getPartName() {
        return LocalizationManager.get("PARTS_SHOP_BATTERY_TITLE");
    }

    @Override
    protected float getNameX() {
        return getWidth() / 2;
    }

    @Override
    protected float getNameY() {
        // Top-aligned, so the name's top edge sits 6 scaled units under the tile's top, 48 above
        // its bottom.
        return getHeight() - ScaleHelper.scale(6);
    }

    @Override
    protected Color getBackgroundColor() {
        return new Color(0x609accff);
    }

    @Override
    protected float getLevelX() {
        return getWidth() / 2;
    }

    @Override
    protected float getLevelY() {
        // 17 scaled units above the parts row's bottom edge, keeping the level label above the
        // parts count.
        return ScaleHelper.scale(18);
    }

    @Override
    protected float getPartsX() {
        return getWidth() / 2;
    }

    @Override
    protected float getPartsY() {
        return ScaleHelper.scale(1);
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
