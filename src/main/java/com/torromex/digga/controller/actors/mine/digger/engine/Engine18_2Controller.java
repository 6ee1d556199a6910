/*
 * Sets up a variant that adds a lever arm and a mirrored pair of gears to the back plate, central
 * arrow and covering strip. The top arrow and belts stay off. The lever arm takes texture index 0,
 * so every other index is one higher than in Engine18_1Controller.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;

public class Engine18_2Controller extends Engine18Controller {

	public Engine18_2Controller(AssetManager assetManager) {
		super(assetManager);
	}

	private static final String[] TEXTURES_PATHS = {
			"sprites/digger/engine/engine_42/en42_el1.png",
			"sprites/digger/engine/engine_42/en42_el2.png",
			"sprites/digger/engine/engine_42/en42_el3.png",
			"sprites/digger/engine/engine_42/en42_el4.png",
			"sprites/digger/engine/engine_42/en42_el5.png",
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
		return 2;
	}

	@Override
	protected int getArrowHiderTextureIndex() {
		return 3;
	}

	@Override
	protected int getTopArrowTextureIndex() {
		return -1;
	}

	@Override
	protected int getGearTextureIndex() {
		return 4;
	}

	@Override
	protected int getGearQuantity() {
		// Two gears, so getGearPosition receives 0 and 1.
		return 2;
	}

	@Override
	protected int getLeverArmTextureIndex() {
		return 0;
	}

	@Override
	protected int getBeltTextureIndex() {
		return -1;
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
		// Index 0 goes on the left. Any other index goes on the right at the mirrored x, and both
		// sit 8.8 units up.
		if(number == 0) {
			return new Vector2(-27, 8.8f);
		} else {
			return new Vector2(27, 8.8f);
		}
	}

	@Override
	protected Vector2 getBeltPosition(int number) {
		// Never called, since the belt index is -1.
		return Vector2.Zero;
	}

	@Override
	protected Vector2 getLeverArmPosition() {
		// Right of center and high up. createViews then sends the arm behind the back plate.
		return new Vector2(20, 44);
	}

	@Override
	protected Vector2 getTopArrowPosition() {
		return Vector2.Zero;
	}
}
