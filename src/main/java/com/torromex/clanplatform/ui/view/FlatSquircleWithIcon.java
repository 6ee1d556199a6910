/*
 * A group with a flat squircle background filling its bounds and an icon image that it re-centres
 * whenever the group is resized.
 */
package com.torromex.clanplatform.ui.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;

public class FlatSquircleWithIcon extends Group {

    private Image squircle;
    private Image icon;

    public FlatSquircleWithIcon(Image icon) {
        // The background is added first so that it draws behind the icon.
        createViews();
        // Detaching the icon first ensures it belongs only to this group.
        icon.remove();
        this.icon = icon;
        addActor(icon);
    }

    private void createViews() {
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider()
                .getTextureHelper();
        squircle = new Image(textureHelper.getDefaultAtlas().findRegion("flat_squircle_bg"));
        squircle.setFillParent(true);
        addActor(squircle);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Only the position changes, so the icon keeps its own size whatever the group's size is.
        icon.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
    }
}
