/*
 * Layout and look of the engine tile in the leveling shop: 115x97 scaled with a green background
 * and a custom name color. Every text is bottom-anchored and centered horizontally.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.leveling;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;

/**
 * All three texts stack upward from the bottom: the parts row at 6, the level at 22, the name at
 * 39 scaled units.
 */
class EngineViewController extends PartViewController {

    EngineViewController(LevelingShopController parent, AssetManager manager) {
        super(parent, manager);
    }

    @Override
    protected float getDefinedWidth() {
        return ScaleHelper.scale(115);
    }

    @Override
    protected float getDefinedHeight() {
        return ScaleHelper.scale(97);
    }

    @Override
    protected String getPartImageName() {
        return "engine";
    }

    @Override
    protected PartKind getPartKind() {
        return PartKind.Engine;
    }

    @Override
    protected String getPartName() {
        return LocalizationManager.get("PARTS_SHOP_ENGINE_TITLE");
    }

    @Override
    protected Color getPartNameColor() {
        // Overrides the base name color for this tile.
        return new Color(0x58b982ff);
    }

    @Override
    protected float getNameX() {
        return getWidth() / 2;
    }

    @Override
    protected float getNameY() {
        // Unlike the battery and drill tiles, the name is bottom-aligned here, so it sits 17
        // scaled units above the level label.
        return ScaleHelper.scale(39);
    }

    @Override
    protected Color getBackgroundColor() {
        return new Color(0x59bf7fff);
    }

    @Override
    protected float getLevelX() {
        return getWidth() / 2;
    }

    @Override
    protected float getLevelY() {
        return ScaleHelper.scale(22);
    }

    @Override
    protected float getPartsX() {
        return getWidth() / 2;
    }

    @Override
    protected float getPartsY() {
        return ScaleHelper.scale(6);
    }

    @Override
    protected int getLevelAlign() {
        return Align.bottom;
    }

    @Override
    protected int getNameAlign() {
        return Align.bottom;
    }

    @Override
    protected int getPartsAlign() {
        return Align.bottom;
    }
}
