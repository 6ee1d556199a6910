/*
 * Shows a chest icon stretched over the whole view at a random tilt, and passes taps to the
 * supplier along with the view itself. The view hides itself when no chest is set. It has no
 * monster-state handling, so the icon only changes when setChest is called.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.mine.scrollControllers.ChestFeederSupplier;
import com.torromex.digga.model.game.entities.chests.Chest;

public class MineScrollerChestView extends Group {
    private static final String LOG_TAG = MineScrollerChestView.class.getSimpleName();

    private Chest chest;
    private Image image;
    private AssetManager assetManager;

    public MineScrollerChestView(float width, float height, ChestFeederSupplier supplier, AssetManager assetManager) {
        // Sizing goes through ScaleHelper rather than setSize directly.
        ScaleHelper.setSize(this, width, height);

        image = new Image();
        // Fill-parent makes the image take the group's size, so the atlas region is stretched
        // rather than packed.
        image.setFillParent(true);
        image.setTouchable(Touchable.disabled);

        this.assetManager = assetManager;

        addActor(image);

        // Captures the view for the anonymous listener, where this would refer to the listener.
        final MineScrollerChestView my = this;
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                supplier.OnChestTap(my);
            }
        });
    }

    public void setChest(Chest chest) {
        this.chest = chest;

        if (chest == null) {
            image.setDrawable(null);
        } else {
            // Each non-null chest gets a new angle between -30 and 30 degrees.
            image.setRotation(MathUtils.random(-30f, 30f));
            image.setDrawable(new TextureRegionDrawable(assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion(chest.getIconName())));
        }
        // Visibility follows whether a drawable is set, so a null chest hides the view.
        setVisible(image.getDrawable() != null);
    }

    public Chest getChest() {
        return chest;
    }
}
