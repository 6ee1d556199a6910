/*
 * Sets up the shared engine with every layer turned on: a back image, four bottom pistons, three
 * top pistons, a foreground image and two swapping light bulbs.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;

public class Engine26_3Controller extends Engine26Controller{

	/**
	 * The index order differs from the drawing order: 0 back, 1 bottom piston, 2 top piston, 3
	 * foreground, 4 and 5 bulbs, as the getters below return.
	 */
	private static final String[] TEXTURES_PATHS = {
			"sprites/digger/engine/engine_67/en67_3_el1.png",
			"sprites/digger/engine/engine_67/en67_3_el2.png",
			"sprites/digger/engine/engine_67/en67_3_el4.png",
			"sprites/digger/engine/engine_67/en67_3_el3.png",
			"sprites/digger/engine/engine_67/en67_3_el6.png",
			"sprites/digger/engine/engine_67/en67_3_el5.png"
	};

	private static final Vector2[] BOTTOM_PISTONS_POSITIONS = new Vector2[]{
			new Vector2(31, 6),
			new Vector2(40, 6),
			new Vector2(49, 6),
			new Vector2(58, 6)
	};

	/**
	 * Three top pistons 7 units apart and 9 wide, so neighbours overlap by 2; they sit at y 52,
	 * above the bottom row at y 6.
	 */
	private static final Vector2[] TOP_PISTONS_POSITIONS = new Vector2[]{
			new Vector2(38, 52),
			new Vector2(45, 52),
			new Vector2(52, 52)
	};

	public Engine26_3Controller(AssetManager assetManager) {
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
		return 3;
	}

	@Override
	protected int getLeftLightBulbTextureIndex() {
		return 4;
	}

	@Override
	protected int getRightLightBulbTextureIndex() {
		return 5;
	}

	@Override
	protected int getTopPistonTextureIndex() {
		return 2;
	}

}
