/*
 * Picks one scale factor from the screen density when the class loads, then multiplies layout
 * sizes, positions and font scales by it. The choice is made in a static initializer that reads
 * Gdx.graphics and Gdx.app, so the class must not be touched before libGDX has set them up. The
 * factor stays fixed after that. ScaleType pairs each factor with its reciprocal and an asset
 * folder name.
 */
package com.torromex.common;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public final class ScaleHelper {

	private static final String LOG_TAG = "ScaleHelper";

	private static ScaleType scaleType;

	static {
		// A density up to 2.5 maps to X2, above 2.5 up to 3.5 to X3, and anything higher to X4. X1
		// is never chosen here, so even a density of 1 gives a factor of 2.
		float density = Gdx.graphics.getDensity();
		Application app = Gdx.app;
		app.log(LOG_TAG, String.format("Device density is: %s", density));

		if (density <= 2.5f) {
			scaleType = ScaleType.X2;
		} else if (density <= 3.5f) {
			scaleType = ScaleType.X3;
		} else {
			scaleType = ScaleType.X4;
		}

		Gdx.app.log(LOG_TAG, String.format("Selected scale type is %s", scaleType.toString()));
	}

	public static ScaleType getScaleType() {
		return scaleType;
	}

	public static float getScale() {
		return scaleType.getScale();
	}

	private ScaleHelper() {}

	public static void setSize(Actor actor, float width, float height) {
		actor.setSize(width * getScale(), height * getScale());
	}

	/**
	 * position is passed through unchanged as the actor's alignment; only x and y are scaled.
	 */
	public static void setPosition(Actor actor, float x, float y, int position) {
		actor.setPosition(x * getScale(), y * getScale(), position);
	}

	public static void setPosition(Actor actor, float x, float y) {
		actor.setPosition(x * getScale(), y * getScale());
	}

	public static void setActorScaledWidth(Actor actor, float width) {
		actor.setWidth(width * getScale());
	}

	public static void setActorScaledHeight(Actor actor, float height) {
		actor.setHeight(height * getScale());
	}

	public static int scale(int value) {
		// The float product is cast back to int, dropping any fraction; with the whole factors 2
		// to 4, ordinary int sizes come back exact.
		return (int) scale((float) value);
	}

	public static float scale(float value) {
		return value * getScale();
	}

	public static float downscale(float value) {
		// Multiplies by the stored reciprocal rather than dividing by the scale.
		return value * scaleType.getDownscale();
	}

	public static void setFontScale(Label label, float scale) {
		// FontUtils.getScale converts the requested size first, and the device factor is applied
		// to its result.
		label.setFontScale(scale(FontUtils.getScale(scale)));
	}

	public static float scaleFont(float fontSize) {
		return scale(FontUtils.getScale(fontSize));
	}

	public enum ScaleType {

		X1(1f, 1f, "1x"),
		/**
		 * Each downscale is the float nearest to one over the scale, e.g. 0.33333334 for 3.
		 */
		X2(2f, 0.5f, "2x"),
		X3(3f, 0.33333334f, "3x"),
		X4(4f, 0.25f, "4x");

		private float scale;
		private float downscale;
		private String folderName;

		ScaleType(float scale, float downscale, String folderName) {
			this.scale = scale;
			this.downscale = downscale;
			this.folderName = folderName;
		}

		public float getScale() {
			return scale;
		}

		public float getDownscale() {
			return downscale;
		}

		public String getFolderName() {
			return folderName;
		}
	}

}
