/*
 * Builds a small square button in a libGDX scene2d group, made of a tinted nine-patch background
 * that fills it and a gear icon centred on top. Both images come from the default sprite atlas,
 * which must already be loaded in the AssetManager. A click opens the settings alert through the
 * CoreManager singleton.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;

public class SettingsButton extends Group {

    private static final float WIDTH = 28;
    private static final float HEIGHT = 28;

    private AssetManager assetManager;

    public SettingsButton(AssetManager assetManager) {
        // The size is set before createViews because the gear is centred using getWidth and
        // getHeight.
        ScaleHelper.setSize(this, WIDTH, HEIGHT);
        this.assetManager = assetManager;

        // Must run after assetManager is assigned; AssetManager.get throws if the atlas has not
        // been loaded.
        createViews();

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Keeps ClickListener's default handling before opening settings.
                super.clicked(event, x, y);
                CoreManager.getInstance().getAlertManager().showSettings();
            }
        });
    }

    private void createViews() {
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        NinePatch buttonBack  = TextureHelper.scaleNinePatch(atlas.createPatch("button_r5"));

        Image backImg = new Image(buttonBack);
        backImg.setFillParent(true);
        // The background tint is built from a packed RGBA8888 int.
        backImg.setColor(new Color(160));
        addActor(backImg);

        Image gear = new Image(atlas.findRegion("settings_gear_button"));
        ScaleHelper.setSize(gear, 16, 16);
        // Align.center places the gear's centre, not its corner, at the group's midpoint.
        gear.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(gear);
    }
}
