/*
 * Fills in the base player row's hooks with a white background, a 12 by 18 icon texture named for
 * a "more" icon, and a click action that hands the row's friend to the friends manager to show
 * that friend's digger.
 */
package com.torromex.digga.controller.actors.information.league;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.torromex.digga.model.core.CoreManager;

final class OtherPlayerElementController extends BasePlayerElementController {
	
	/**
	 * A copy of Color.WHITE rather than the library constant itself, so any change made through
	 * this shared instance leaves the global white untouched.
	 */
	private static final Color BACKGROUND_COLOR = new Color(Color.WHITE);
	
	OtherPlayerElementController(AssetManager assetManager) {
		super(assetManager);
	}
	
	@Override
	protected Color getBackgroundColor() {
		return BACKGROUND_COLOR;
	}
	
	@Override
	protected float getButtonTextureWidth() {
		return 12;
	}
	
	@Override
	protected float getButtonTextureHeight() {
		return 18;
	}
	
	@Override
	protected String getButtonTextureName() {
		return "list_item_more_icon";
	}
	
	@Override
	protected void clicked() {
		//open friend digger
		CoreManager.getInstance().getFriendsManager().showFriendDigger(this.getFriend());
	}
}
