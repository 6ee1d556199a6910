/*
 * Sets up the fullest variant, with every part enabled. All seven textures are used in this order:
 * lever arm, back plate, top arrow, central arrow, covering strip, belt, gear. Two gears mirror at
 * x ±27, the two belts stack on the center line, and the top arrow sits highest.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;

public class Engine18_3Controller extends Engine18Controller {

	public Engine18_3Controller(AssetManager assetManager) {
		super(assetManager);
	}

	/**
	 * Each entry is used by exactly one index getter below. Reordering the entries means updating
	 * those getters.
	 */
	private static final String[] TEXTURES_PATHS = {
			"sprites/digger/engine/engine_43/en43_el1.png",
			"sprites/digger/engine/engine_43/en43_el2.png",
			"sprites/digger/engine/engine_43/en43_el3.png",
			"sprites/digger/engine/engine_43/en43_el4.png",
			"sprites/digger/engine/engine_43/en43_el5.png",
			"sprites/digger/engine/engine_43/en43_el6.png",
			"sprites/digger/engine/engine_43/en43_el7.png",
	};

	@Override
	protected String[] getTexturesPaths() {
		return TEXTURES_PATHS;
	}

	@Override
	protected int getBackTextureIndex() {
		return 1;
	}

	@Override
	protected int getCentralArrowTextureIndex() {
		return 3;
	}

	@Override
	protected int getArrowHiderTextureIndex() {
		return 4;
	}

	@Override
	protected int getTopArrowTextureIndex() {
		return 2;
	}

	@Override
	protected int getGearTextureIndex() {
		return 6;
	}

	@Override
	protected int getGearQuantity() {
		return 2;
	}

	@Override
	protected int getLeverArmTextureIndex() {
		return 0;
	}

	/**
	 * One texture, shared by both belts that createViews always makes.
	 */
	@Override
	protected int getBeltTextureIndex() {
		return 5;
	}

	@Override
	protected Vector2 getCentralArrowPosition() {
		return new Vector2(0, 24);
	}

	@Override
	protected Vector2 getArrowHiderPosition() {
		return new Vector2(0, 32);
	}

	@Override
	protected Vector2 getGearPosition(int number) {
		if(number == 0) {
			return new Vector2(-27, 8.8f);
		} else {
			return new Vector2(27, 8.8f);
		}
	}

	@Override
	protected Vector2 getBeltPosition(int number) {
		// Index 0 is the upper belt at 25 units and index 1 the lower at 11. animateBelts moves
		// them in opposite directions.
		if(number == 0) {
			return new Vector2(0, 25);
		} else {
			return new Vector2(0, 11);
		}
	}

	@Override
	protected Vector2 getLeverArmPosition() {
		return new Vector2(20, 44);
	}

	@Override
	protected Vector2 getTopArrowPosition() {
		// 85 units above the bottom edge, near the top of the 103-unit-tall back plate.
		return new Vector2(0, 85);
	}
}
