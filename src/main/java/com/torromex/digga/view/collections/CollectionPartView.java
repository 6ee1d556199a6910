/*
 * Shows a collection item's icon centred on a dark rounded plate, 48 scaled units square, and
 * ignores touches. sizeChanged keeps the plate filling the view and the icon at 85% of it.
 */
package com.torromex.digga.view.collections;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.collections.InventoryItem;

/**
 * A collection item ("collection_part" region of its id) on its plate; children follow the view's
 * size.
 */
public class CollectionPartView extends Group {

    private static final float SIZE = 48f;

    private final Image background;
    private final Image icon;

    public CollectionPartView(AssetManager assetManager, InventoryItem part) {
        setTouchable(Touchable.disabled);

        background = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
        background.setColor(new Color(0x443A2EFF));
        addActor(background);

        icon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "collection_part", part.getId()));
        icon.setScaling(Scaling.fit);
        addActor(icon);

        // Sizing comes last so that sizeChanged lays out children that already exist.
        ScaleHelper.setSize(this, SIZE, SIZE);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // sizeChanged can run before icon is assigned; background is created first, so this one
        // check skips layout until both images exist.
        if (icon == null) {
            return;
        }
        background.setSize(getWidth(), getHeight());
        // For a 48 by 48 view the icon box is 40.8 square, and Scaling.fit keeps the picture's
        // proportions inside it.
        icon.setSize(getWidth() * 0.85f, getHeight() * 0.85f);
        icon.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
    }
}
