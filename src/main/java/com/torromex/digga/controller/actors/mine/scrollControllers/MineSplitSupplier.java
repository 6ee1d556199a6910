/*
 * Supplies separator images that appear only when the mine split feeder fires its sign post event.
 * Automatic appearance is off, so each event takes the next view and places it at the height its
 * time difference scrolls. Up to 20 views are buffered, and dispose ends the event subscription.
 */
package com.torromex.digga.controller.actors.mine.scrollControllers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.feeders.MineSplitFeeder;

import rx.Subscription;

/**
 * Only for sign post's views, they are shown by displaying only (see MineSplitFeeder)
 */
class MineSplitSupplier extends MineScrollSupplier implements Disposable {

    private TextureAtlas atlas;
    private Subscription subscription;

    private static final int BUFFER_SIZE = 20;

    MineSplitSupplier(MineScrollerController mineScrollerController, AssetManager assetManager) {
        super(mineScrollerController, false);

        // createView reads atlas, so it is assigned before fullInit.
        atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        fullInit();

        // Sign posts are made from events
        subscription = CoreManager.getInstance().getGameManager().getState().getMineSplitFeeder()
                .getShowSignPostEvent().subscribe(this::onShowSignPost);
    }

    @Override
    public void dispose() {
        // The field is nulled afterwards, so a second dispose does nothing.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        subscription = null;
    }

    @Override
    protected Actor createView() {
        Image view = new Image();
        view.setDrawable(new TextureRegionDrawable(atlas.findRegion("mine_bg_separator")));
        // Spans the full game width at a scaled height of 44.
        view.setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(44));

        return view;
    }

    private void onShowSignPost(MineSplitFeeder.SignPostData signPostData) {
        Actor nextView = getNextView();

        // With no free view the sign post is skipped. Otherwise a time difference of 2 seconds
        // becomes a scaled 40-pixel height.
        if (nextView != null) {
            moveViewToScreen(nextView, getMineScrollerController().getHeightByTime(signPostData.timeDifference));
        }
    }

    // Does not apply, appearing from outside(when show sign post comes)
    @Override
    protected float getHeightToNextAppearance() {
        return 0;
    }

    @Override
    protected boolean isAutoAppearDisabled() {
        return true;
    }

    @Override
    protected int getViewBufferSize() {
        return BUFFER_SIZE;
    }
}
