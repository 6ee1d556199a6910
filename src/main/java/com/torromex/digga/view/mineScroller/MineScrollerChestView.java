/*
 * Shows a chest icon in the mine scroller and passes taps to ChestFeederSupplier.onChestTap with
 * this view. setChest loads the icon from the default sprite atlas at a random tilt, and the view
 * is hidden whenever no chest is set.
 */
package com.torromex.digga.view.mineScroller;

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

    private Image image;
    private Chest chest;
    private AssetManager assetManager;

    public MineScrollerChestView(float width, float height, final ChestFeederSupplier supplier, AssetManager assetManager){
        ScaleHelper.setSize(this, width, height);

        image = new Image();
        // The image fills the group and ignores touch, so a tap anywhere in the group reaches the
        // group's click listener.
        image.setFillParent(true);
        image.setTouchable(Touchable.disabled);

        this.assetManager = assetManager;

        addActor(image);

        this.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                supplier.onChestTap(MineScrollerChestView.this);
            }
        });
    }

    public void setChest(Chest chest){
        this.chest = chest;

        if (chest == null){
            image.setDrawable(null);
        } else {
            // A new random tilt between -30 and 30 degrees is chosen each time a chest is set, so
            // a reused view changes angle.
            image.setRotation(MathUtils.random(-30f, 30f));

            TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
            image.setDrawable(new TextureRegionDrawable(atlas.findRegion(chest.getIconName())));
        }

        // Visibility depends only on whether a drawable was set, so a null chest hides the view.
        setVisible(!(image.getDrawable() == null));
    }

    public Chest getChest(){
        return chest;
    }

}
