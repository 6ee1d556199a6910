/*
 * Sets up the single-gear variant. Four textures supply the back plate, the swinging central
 * arrow, the strip drawn over it and one gear. The top arrow, lever arm and belts are switched off
 * with index -1, so their position getters are never read.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;

public class Engine18_1Controller extends Engine18Controller {

	public Engine18_1Controller(AssetManager assetManager) {
		super(assetManager);
	}

	/**
	 * The index getters below refer to these entries by position, so reordering them changes which
	 * image each part gets.
	 */
	private static final String[] TEXTURES_PATHS = {
			"sprites/digger/engine/engine_41/en41_el1.png",
			"sprites/digger/engine/engine_41/en41_el2.png",
			"sprites/digger/engine/engine_41/en41_el3.png",
			"sprites/digger/engine/engine_41/en41_el4.png",
	};

	@Override
	protected String[] getTexturesPaths() {
		return TEXTURES_PATHS;
	}

	@Override
	protected int getBackTextureIndex() {
		return 0;
	}

	@Override
	protected int getCentralArrowTextureIndex() {
		return 1;
	}

	@Override
	protected int getArrowHiderTextureIndex() {
		return 2;
	}

	@Override
	protected int getTopArrowTextureIndex() {
		return -1;
	}

	@Override
	protected int getGearTextureIndex() {
		return 3;
	}

	@Override
	protected int getGearQuantity() {
		return 1;
	}

	@Override
	protected int getLeverArmTextureIndex() {
		return -1;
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
		// number is ignored because getGearQuantity() is 1, so only index 0 is requested.
		return new Vector2(-27, 8.8f);
	}

	@Override
	protected Vector2 getBeltPosition(int number) {
		// Never called, since the belt index is -1.
		return Vector2.Zero;
	}

	@Override
	protected Vector2 getLeverArmPosition() {
		return Vector2.Zero;
	}

	@Override
	protected Vector2 getTopArrowPosition() {
		return Vector2.Zero;
	}
}
