/*
 * Binds the leveling tile to the container part: the "storage" image, PartKind.Container and the
 * localized warehouse title. Because its kind is Container, pressing the tile flips no detail on
 * the parent and only shows the hover overlays. The layout overrides place the level, parts count
 * and name at the tile's horizontal centre, at and above its top edge. The parts count uses centre
 * alignment and the others use bottom alignment.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.leveling;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;

class StorageViewController extends PartViewController {
    StorageViewController(LevelingShopController parent, AssetManager assetManager) {
        super(parent, assetManager);
    }

    @Override
    protected float getDefinedWidth() {
        return ScaleHelper.scale(68);
    }

    @Override
    protected float getDefinedHeight() {
        return ScaleHelper.scale(52);
    }

    @Override
    protected String getPartImageName() {
        return "storage";
    }

    @Override
    protected PartKind getPartKind() {
        return PartKind.Container;
    }

    @Override
    protected String getPartName() {
        return LocalizationManager.get("PARTS_SHOP_WAREHOUSE_TITLE");
    }

    /**
     * With the base tile size of 54 by 94 scaled units, this gives x = 27 and, below, a level y of
     * 94 + 10 = 104, just above the tile.
     */
    @Override
    protected float getLevelX() {
        return getWidth() / 2;
    }

    @Override
    protected float getLevelY() {
        return getHeight() + ScaleHelper.scale(10);
    }

    @Override
    protected Color getBackgroundColor() {
        return new Color(0x9BBA89FF);
    }

    @Override
    protected float getPartsX() {
        return getWidth() / 2;
    }

    @Override
    protected float getPartsY() {
        return getHeight();
    }

    @Override
    protected float getNameX() {
        return getWidth() / 2;
    }

    /**
     * The name sits 28 scaled units above the top edge, which puts it above the level position at
     * 10.
     */
    @Override
    protected float getNameY() {
        return getHeight() + ScaleHelper.scale(28);
    }

    @Override
    protected Color getPartNameColor() {
        return new Color(0x91C57AFF);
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
        return Align.center;
    }
}
