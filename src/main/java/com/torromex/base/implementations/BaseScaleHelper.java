/*
 * Turns design-size values into screen values by multiplying with a whole-number factor picked
 * from the display density, and names the asset folder for that factor. It also stores the game
 * width and height it was given, unscaled.
 */
package com.torromex.base.implementations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torromex.base.helpers.HelpersConfiguration;
import com.torromex.base.interfaces.IScaleHelper;

public final class BaseScaleHelper implements IScaleHelper {
    private static final String LOG_TAG = "BaseScaleHelper";

    private ScaleType scaleType;

    private float gameWidth;
    private float gameHeight;

    public BaseScaleHelper() {
        // Density up to 2.5 gives X2, up to 3.5 gives X3, anything higher gives X4; for example
        // 3.0 gives factor 3 and folder 3x. X1 and X5 are not chosen here.
        float density = Gdx.graphics.getDensity();

        if (density <= 2.5) {
            scaleType = ScaleType.X2;
        } else if (density <= 3.5) {
            scaleType = ScaleType.X3;
        } else {
            scaleType = ScaleType.X4;
        }
    }

    /**
     * Game size stays 0 when the no-argument constructor is used alone.
     */
    public BaseScaleHelper(float gameWidth, float gameHeight) {
        this();

        this.gameWidth = gameWidth;
        this.gameHeight = gameHeight;
    }

    @Override
    public String getFolderName() {
        return scaleType.getFolderName();
    }

    @Override
    public float getScale() {
        return scaleType.getScale();
    }

    @Override
    public float getGameHeight() {
        return gameHeight;
    }

    @Override
    public float getGameWidth() {
        return gameWidth;
    }

    @Override
    public void setSize(Actor actor, float width, float height) {
        actor.setSize(width * getScale(), height * getScale());
    }

    @Override
    public void setPosition(Actor actor, float x, float y, int align) {
        actor.setPosition(x * getScale(), y * getScale(), align);
    }

    @Override
    public void setPosition(Actor actor, float x, float y) {
        actor.setPosition(x * getScale(), y * getScale());
    }

    @Override
    public void setActorScaledWidth(Actor actor, float width) {
        actor.setWidth(width * getScale());
    }

    @Override
    public void setActorScaledHeight(Actor actor, float height) {
        actor.setHeight(height * getScale());
    }

    /**
     * Goes through the float version and casts back, so any fraction is truncated toward zero.
     */
    @Override
    public int scale(int value) {
        return (int) scale((float)value);
    }

    @Override
    public float scale(float value) {
        return value * getScale();
    }

    /**
     * Inverse of scale: with X3, downscale(30) gives 10.
     */
    @Override
    public float downscale(float value) {
        return value * scaleType.getDownscale();
    }

    /**
     * Treats 32 as the base font size, so at X2 scaleFont(64) is 64 / 32 * 2 = 4.
     */
    @Override
    public float scaleFont(float value) {
        return scale(value / HelpersConfiguration.defaultFontScale);
    }

    /**
     * Each entry pairs a factor, its reciprocal for downscale, and the asset folder name.
     */
    public enum ScaleType {
        X1(1.0f, 1.0f, "1x"),
        X2(2.0f, 1.0f / 2.0f,"2x"),
        X3(3.0f, 1.0f / 3.0f,"3x"),
        X4(4.0f, 1.0f / 4.0f, "4x"),
        X5(5.0f, 1.0f / 5.0f, "5x");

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
