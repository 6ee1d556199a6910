/*
 * Sets up the shared engine with a back image, a row of four bottom pistons, a foreground image
 * and two swapping light bulbs, which take textures 0 to 4 in that order; the top pistons are
 * switched off.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;

public class Engine26_2Controller extends Engine26Controller {

	private static final String[] TEXTURES_PATHS = {
			"sprites/digger/engine/engine_66/en66_2_el1.png",
			"sprites/digger/engine/engine_66/en66_2_el2.png",
			"sprites/digger/engine/engine_66/en66_2_el3.png",
			"sprites/digger/engine/engine_66/en66_2_el6.png",
			"sprites/digger/engine/engine_66/en66_2_el5.png"
	};

	/**
	 * Four pistons 9 units apart at one height; each is 11 wide in ScaleHelper units, so
	 * neighbours overlap by 2.
	 */
	private static final Vector2[] BOTTOM_PISTONS_POSITIONS = new Vector2[]{
			new Vector2(31, 6),
			new Vector2(40, 6),
			new Vector2(49, 6),
			new Vector2(58, 6)
	};

	/**
	 * Empty because getTopPistonTextureIndex returns -1, so this array is never read.
	 */
	private static final Vector2[] TOP_PISTONS_POSITIONS = new Vector2[0];

	public Engine26_2Controller(AssetManager assetManager) {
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
		return 1;
	}

	@Override
	protected int getForegroundTextureIndex() {
		return 2;
	}

	@Override
	protected int getLeftLightBulbTextureIndex() {
		return 3;
	}

	@Override
	protected int getRightLightBulbTextureIndex() {
		return 4;
	}

	@Override
	protected int getTopPistonTextureIndex() {
		return -1;
	}

}
