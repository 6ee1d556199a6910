/*
 * Sets up the shared engine with four textures: back image (0), foreground (1) and the two light
 * bulbs (2 and 3), which swap on a timer; both piston rows are switched off with index -1.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;

public class Engine26_1Controller extends Engine26Controller{

	private static final String[] TEXTURES_PATHS = {
			"sprites/digger/engine/engine_65/en65_1_el1.png",
			"sprites/digger/engine/engine_65/en65_1_el3.png",
			"sprites/digger/engine/engine_65/en65_1_el6.png",
			"sprites/digger/engine/engine_65/en65_1_el5.png"
	};

	/**
	 * These arrays are empty because both piston indices are -1, so the base class never reads
	 * them.
	 */
	private static final Vector2[] BOTTOM_PISTONS_POSITIONS = new Vector2[0];

	private static final Vector2[] TOP_PISTONS_POSITIONS = new Vector2[0];

	public Engine26_1Controller(AssetManager assetManager) {
		super(assetManager);
	}

	@Override
	protected Vector2[] getBottomPistonsPositions() {
		return BOTTOM_PISTONS_POSITIONS;
	}

	@Override
	protected Vector2[] getTopPistonsPositions() {
		return TOP_PISTONS_POSITIONS;
	}

	@Override
	protected String[] getTexturesPaths() {
		return TEXTURES_PATHS;
	}

	@Override
	protected int getBackTextureIndex() {
		return 0;
	}

	@Override
	protected int getBottomPistonTextureIndex() {
		// -1 turns the bottom piston row off, and the top row is turned off the same way below.
		return -1;
	}

	@Override
	protected int getForegroundTextureIndex() {
		return 1;
	}

	@Override
	protected int getLeftLightBulbTextureIndex() {
		return 2;
	}

	@Override
	protected int getRightLightBulbTextureIndex() {
		return 3;
	}

	@Override
	protected int getTopPistonTextureIndex() {
		return -1;
	}

}
