/*
 * Binds the leveling tile to the scoop part: the "bucket" image (and so the "bucket_current_bg"
 * level badge), PartKind.Scoop and the localized scoop title. Because its kind is Scoop, pressing
 * the tile flips both the extra scoop and the scoop detail on the parent. The layout overrides
 * give bottom-aligned name, level and parts positions 35 scaled units in from the right edge, at
 * heights 68, 47 and 30.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.leveling;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;

class ScoopViewController extends PartViewController {
    ScoopViewController(LevelingShopController parent, AssetManager assetManager) {
        super(parent, assetManager);
    }

    @Override
    protected float getDefinedWidth() {
        return ScaleHelper.scale(254);
    }

    @Override
    protected float getDefinedHeight() {
        return ScaleHelper.scale(128);
    }

    @Override
    protected String getPartImageName() {
        return "bucket";
    }

    @Override
    protected PartKind getPartKind() {
        return PartKind.Scoop;
    }

    @Override
    protected String getPartName() {
        return LocalizationManager.get("PARTS_SHOP_SCOOP_TITLE");
    }

    /**
     * getWidth() is the 54-unit width set by the base constructor, so this gives 54 - 35 = 19
     * scaled units.
     */
    @Override
    protected float getNameX() {
        return getWidth() - ScaleHelper.scale(35);
    }

    @Override
    protected float getNameY() {
        return ScaleHelper.scale(68);
    }


    @Override
    protected Color getBackgroundColor() {
        return new Color(0xB17A65FF);
    }

    @Override
    protected float getLevelX() {
        return getWidth() - ScaleHelper.scale(35);
    }

    @Override
    protected float getLevelY() {
        return ScaleHelper.scale(47);
    }

    @Override
    protected float getPartsX() {
        return getWidth() - ScaleHelper.scale(35);
    }

    @Override
    protected float getPartsY() {
        return ScaleHelper.scale(30);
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
