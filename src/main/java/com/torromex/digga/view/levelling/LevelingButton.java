/*
 * Draws a small fixed-size green button with a centered icon and a tinted overlay that callers
 * show or hide with setHover. All three images are created once in the constructor, and later only
 * the overlay's visibility changes.
 */
package com.torromex.digga.view.levelling;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class LevelingButton extends Group {

    private Image buttonHover;
    private AssetManager assetManager;

    public LevelingButton(AssetManager assetManager) {
        this.assetManager = assetManager;
        setSize(ScaleHelper.scale(54), ScaleHelper.scale(26));
        createViews();
    }

    private void createViews() {
        NinePatch patch = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "green_button_leveling");
        Image button = new Image(patch);
        button.setSize(getWidth(), getHeight());
        button.setOrigin(Align.topLeft);
        // The button is as tall as the group, so placing its top edge at getHeight puts its bottom
        // at zero and it fills the group.
        button.setY(getHeight(), Align.topLeft);
        addActor(button);

        NinePatch ninePatch = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r2");
        buttonHover = new Image(ninePatch);
        // Color reads the int as a packed RGBA8888 value. The overlay matches the button's size
        // and position and stays hidden until setHover(true).
        buttonHover.setColor(new Color(41));
        buttonHover.setSize(button.getWidth(), button.getHeight());
        buttonHover.setPosition(button.getX(), button.getY(), Align.bottomLeft);
        buttonHover.setVisible(false);
        addActor(buttonHover);

        // The atlas is fetched straight from the AssetManager, which throws if the default sprite
        // pack has not been loaded.
        AtlasRegion atlasRegion = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("progress_crafting_icon");
        Image icon = new Image(atlasRegion);
        ScaleHelper.setSize(icon, 10, 10);
        // The icon is centered horizontally and nudged up two scaled units from the button's
        // vertical center.
        icon.setPosition(button.getWidth() / 2, button.getY(Align.center) + ScaleHelper.scale(2), Align.center);
        addActor(icon);
    }

    public void setHover(boolean visible) {
        buttonHover.setVisible(visible);
    }
}
