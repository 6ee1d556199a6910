/*
 * A 50-by-50 design-unit group showing a tinted 16-by-16 gear icon that stays centered through any
 * resize.
 */
package com.torromex.clanplatform.ui.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;

public class SettingsButton extends Group {

    private static final float WIDTH = 50;
    private static final float HEIGHT = 50;
    private static final float ICON_WIDTH = 16;
    private static final float ICON_HEIGHT = 16;

    private Image icon;

    public SettingsButton() {
        // The tint defaults to black.
        this(Color.BLACK);
    }

    public SettingsButton(Color color) {
        super();

        IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();
        TextureAtlas atlas = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();

        icon = new Image(atlas.findRegion("settings_gear"));
        scaleHelper.setSize(icon, ICON_WIDTH, ICON_HEIGHT);
        icon.setColor(color);
        addActor(icon);

        // Sizing comes after the icon exists, because it triggers sizeChanged, which positions the
        // icon.
        scaleHelper.setSize(this, WIDTH, HEIGHT);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        icon.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
    }
}
