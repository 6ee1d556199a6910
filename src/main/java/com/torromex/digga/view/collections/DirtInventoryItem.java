package com.torromex.digga.view.collections;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

/**
 * A collection item as found in the dirt: its picture (a dirt lump until cleaned) fitted into a
 * fixed box.
 */
public class DirtInventoryItem extends Group {

    private final Image image;

    public DirtInventoryItem(float width, float height) {
        this(width, height, null);
    }

    public DirtInventoryItem(float width, float height, Drawable drawable) {
        setSize(width, height);
        image = new Image(drawable);
        image.setScaling(Scaling.fit);
        image.setSize(width, height);
        addActor(image);
    }

    public void setDrawable(Drawable drawable) {
        image.setDrawable(drawable);
    }
}
