/*
 * Holds one fit-scaled Image that shows a pet part's icon and follows the view's size. setPart
 * stores the part and looks up its indexed region through the asset manager; getPart returns the
 * part last set. sizeChanged stretches the image to the view's bounds after every resize.
 */
package com.torromex.digga.view.pets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.pets.entities.PetPart;

/**
 * The bare icon of a pet part ("pet_part" region of the part's id), filling the view's size.
 */
public class SimplePetPartView extends Group {

    private static final float SIZE = 46f;

    private final AssetManager assetManager;
    private final Image icon;
    private PetPart part;

    public SimplePetPartView(AssetManager assetManager) {
        this.assetManager = assetManager;
        icon = new Image();
        // Scaling.fit keeps the region's aspect ratio inside whatever bounds sizeChanged gives the
        // image.
        icon.setScaling(Scaling.fit);
        addActor(icon);
        // Set after the image is added, so the size change can resize it straight away.
        ScaleHelper.setSize(this, SIZE, SIZE);
    }

    public SimplePetPartView(AssetManager assetManager, PetPart part) {
        this(assetManager);
        setPart(part);
    }

    public PetPart getPart() {
        return part;
    }

    /**
     * A null part clears the icon.
     */
    public void setPart(PetPart part) {
        this.part = part;
        // Builds a new drawable on each call. A null part also leaves getPart returning null.
        icon.setDrawable(part == null ? null : new TextureRegionDrawable(
                TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_part", part.getId())));
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Guards against a size change that comes before the image is assigned.
        if (icon != null) {
            icon.setSize(getWidth(), getHeight());
        }
    }
}
