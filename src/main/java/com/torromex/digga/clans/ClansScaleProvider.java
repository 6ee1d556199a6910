/*
 * Bridges the clan platform's sizing calls to the static ScaleHelper and holds the game width and
 * height it was built with. Scale, folder name, actor sizing and positioning all go to
 * ScaleHelper. Every value passed in is first multiplied by scaleFactor, or by its reciprocal for
 * downscale.
 */
package com.torromex.digga.clans;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.common.ScaleHelper;

public class ClansScaleProvider implements IScaleHelper {

    private float gameWidth;
    private float gameHeight;
    /**
     * Starts at 1, so the multiplications leave values as given: setSize(actor, 100, 50) reaches
     * ScaleHelper as 100 by 50.
     */
    private float scaleFactor = 1F;

    public ClansScaleProvider(float gameWidth, float gameHeight) {
        this.gameHeight = gameHeight;
        this.gameWidth = gameWidth;
    }

    @Override
    public float getGameWidth() {
        return gameWidth;
    }

    @Override
    public float getGameHeight() {
        return gameHeight;
    }

    @Override
    public float getScale() {
        return ScaleHelper.getScale();
    }

    @Override
    public String getFolderName() {
        return ScaleHelper.getScaleType().getFolderName();
    }

    @Override
    public void setSize(Actor actor, float width, float height) {
        ScaleHelper.setSize(actor, width * scaleFactor, height * scaleFactor);
    }

    @Override
    public void setPosition(Actor actor, float x, float y, int align) {
        ScaleHelper.setPosition(actor, x * scaleFactor, y * scaleFactor, align);
    }

    @Override
    public void setPosition(Actor actor, float x, float y) {
        ScaleHelper.setPosition(actor, x * scaleFactor, y * scaleFactor);
    }

    @Override
    public void setActorScaledWidth(Actor actor, float width) {
            ScaleHelper.setActorScaledWidth(actor, width * scaleFactor);
    }

    @Override
    public void setActorScaledHeight(Actor actor, float height) {
        ScaleHelper.setActorScaledHeight(actor, height * scaleFactor);
    }

    @Override
    public int scale(int value) {
        // Here the factor is applied after ScaleHelper scales the int, and the cast truncates the
        // product toward zero, so a product of 2.7 becomes 2.
        return (int)(ScaleHelper.scale(value) * scaleFactor);
    }

    @Override
    public float scale(float value) {
        return ScaleHelper.scale(value * scaleFactor);
    }

    @Override
    public float downscale(float value) {
        // The reciprocal mirrors scale(float), but it is applied to ScaleHelper's result rather
        // than to the input.
        return ScaleHelper.downscale(value) * (1 / scaleFactor);
    }

    @Override
    public float scaleFont(float value) {
        return ScaleHelper.scaleFont(value * scaleFactor);
    }

}
