/*
 * Lays separator images across the mine scroller whenever the sign-post feeder publishes an event,
 * instead of spacing them out automatically. It subscribes to the feeder's show-sign-post stream
 * when constructed, and dispose() ends that subscription. For each event it takes a buffered view
 * and turns the event's time difference into a vertical position through the scroller controller.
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
import com.torromex.digga.model.game.entities.feeders.SignPostFeeder;

import rx.Subscription;

class SignPostSupplier extends MineScrollSupplier implements Disposable {

	private static final int BUFFER_SIZE = 20;

	/**
	 * Read by createView, so it has to be assigned before any view is built.
	 */
	private TextureAtlas atlas;

	private Subscription subscription;

	SignPostSupplier(MineScrollerController mineScrollerController, AssetManager assetManager) {
		super(mineScrollerController, false);
		this.atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
		fullInit();
		subscription = CoreManager.getInstance().getGameManager().getState().getSignPostFeeder().getShowSignPostEvent().subscribe(this::onShowSignPost);
	}

	@Override
	public void dispose() {
		if (subscription != null) {
			subscription.unsubscribe();
		}
		subscription = null;
	}

	@Override
	protected int getViewBufferSize() {
		// Up to 20 separator views are buffered.
		return BUFFER_SIZE;
	}

	@Override
	protected boolean isAutoAppearDisabled() {
		return true;
	}

	@Override
	protected Actor createView() {
		Image signPost = new Image();
		signPost.setDrawable(new TextureRegionDrawable(atlas.findRegion("mine_bg_separator")));
		// Each separator is as wide as the game and 44 units tall, scaled for the screen.
		signPost.setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(44));
		return signPost;
	}

	private void onShowSignPost(SignPostFeeder.SignPostData signPostData) {
		Actor signPost = getNextView();
		// If getNextView returns null, the event is dropped and no sign post is drawn.
		if (signPost != null) {
			// The feeder sends a time difference of 0, so this is the height for "now".
			float signPostYPosition = getMineScrollerController().getHeightByTime(signPostData.timeDifference);
			moveViewToScreen(signPost, signPostYPosition);
		}
	}

	@Override
	protected float getHeightToNextAppearance() {
		return 0;
	}
}
