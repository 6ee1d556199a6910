/*
 * Builds the leaderboard row for the current player: a fixed background colour, a tap that does
 * nothing, and no right-side button, because the base class adds a button only for a non-null,
 * non-empty texture name.
 */
package com.torromex.digga.controller.actors.information.league;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;

/**
 * Container controller for the current player.
 */
final class CurrentPlayerElementController extends BasePlayerElementController{

	private static final String LOG_TAG = "CurrentPlayerElementController";

	/**
	 * Static, so it is already set when the base constructor calls getBackgroundColor() inside
	 * super(), before any instance field of this class is assigned.
	 */
	private static final Color BACKGROUND_COLOR = new Color(0xF2E6CEFF);

	CurrentPlayerElementController(AssetManager assetManager){
		super(assetManager);
	}

	@Override
	protected Color getBackgroundColor(){
		return BACKGROUND_COLOR;
	}

	@Override
	protected void clicked(){}

	@Override
	protected String getButtonTextureName(){
		return null;
	}

	@Override
	protected float getButtonTextureWidth(){
		return 26f;
	}

	@Override
	protected float getButtonTextureHeight(){
		return 26f;
	}
}
