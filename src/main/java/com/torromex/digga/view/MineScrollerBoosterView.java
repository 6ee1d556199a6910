/*
 * Shows one mine booster's icon centred in a fixed-size cell, hides itself when no booster is set,
 * and reports taps to the supplier by passing itself. The icon comes from the default sprite
 * atlas. Which icon it uses depends on the game state's monster-active flag, and the view redraws
 * it whenever that flag's change event fires, through a subscription made in the constructor.
 * animateCollecting plays a pop-and-fade and then restores scale, alpha, origin and touchability
 * so the same view can take the next booster.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.mine.scrollControllers.MineBoosterSupplier;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.boosters.MineBooster;

public class MineScrollerBoosterView extends Group {
    private MineBooster mineBooster;

    private Image image;
    private AssetManager assetManager;

    public MineBooster getMineBooster() {
        return mineBooster;
    }

    /**
     * A null booster clears the drawable. Otherwise the image is sized from the icon's region:
     * pack sets the region's own size, which is then halved, so a 128x96 region becomes 64x48
     * before ScaleHelper.setSize. The image is then centred in the group. Visibility follows
     * whether a drawable is set, so passing null hides the view.
     */
    public void setMineBooster(MineBooster mineBooster) {
        this.mineBooster = mineBooster;
        if (mineBooster == null) {
            image.setDrawable(null);
        } else {
            updateImage();
            image.pack();
            image.setSize(image.getWidth() / 2, image.getHeight() / 2);
            ScaleHelper.setSize(image, image.getWidth(), image.getHeight());
            // Centring uses the group size fixed in the constructor.
            image.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        }

        setVisible(image.getDrawable() != null);
    }

    public MineScrollerBoosterView(float w, float h, MineBoosterSupplier supplier, AssetManager assetManager) {
        setSize(w, h);
        this.assetManager = assetManager;
        image = new Image();
        // Hits pass through the image to the group, where the ClickListener is attached.
        image.setTouchable(Touchable.disabled);
        addActor(image);
        // Inside the anonymous listener, this would be the listener, so the view is captured here.
        final MineScrollerBoosterView my = this;

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                supplier.onBoostTap(my);
            }
        });


        CoreManager.getInstance().getGameManager().getState().getMonsterActiveValueChangedEvent().subscribe(active -> onMonsterActiveValueChanged(active));
    }

    /**
     * Plays the collect animation, then hides the view and resets its state
     */
    public void animateCollecting() {
        // Blocks repeat taps while the 0.5 second animation runs, and sets the centre as origin so
        // the 1.5x scale grows around the middle.
        setTouchable(Touchable.disabled);
        setOrigin(Align.center);
        // Scaling ends after 0.1 seconds, while the 75-unit rise and the fade take 0.5 seconds.
        // Only after the whole parallel step finishes does the run step reset the view.
        Action action = Actions.sequence(Actions.parallel(
                Actions.scaleTo(1.5f, 1.5f, 0.1f),
                Actions.moveBy(0, 75, 0.5f),
                Actions.alpha(0, 0.5f)), Actions.run(() -> {
            setVisible(false);
            setScale(1);
            getColor().a = 1;
            setOrigin(0, 0);
            setTouchable(Touchable.enabled);
        }));
        addAction(action);
    }

    /**
     * Picks the monstered icon name while the monster flag is set and the normal one otherwise.
     * Only the drawable changes, and the size set in setMineBooster is kept.
     */
    private void updateImage() {
        if (mineBooster == null) {
            image.setDrawable(null);
        } else {
            boolean isMonsterActive = CoreManager.getInstance().getGameManager().getState().isMonsterActive();
            image.setDrawable(new TextureRegionDrawable(assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion(isMonsterActive ? mineBooster.getMonsteredIconName() : mineBooster.getIconName())));
        }
    }

    final void onMonsterActiveValueChanged(boolean active) {
        updateImage();
    }
}
