/*
 * Wraps the static ScaleHelper behind the IScaleHelper interface. It keeps the game width and
 * height given at construction, and multiplies incoming sizes, positions and values by scaleFactor
 * before or after delegating. scaleFactor starts at 1 and nothing in this class changes it, so
 * every multiplication currently passes values through unchanged.
 */
package com.torromex.digga.mtg;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.common.ScaleHelper;

public class MTGScaleProvider implements IScaleHelper
{
    private float gameHeight;
    private float gameWidth;
    /**
     * Private and never reassigned here, so it acts as the identity factor 1.
     */
    private float scaleFactor = 1;

    public MTGScaleProvider(float gameWidth, float gameHeight)
    {
        this.gameHeight = gameHeight;
        this.gameWidth = gameWidth;
    }

    @Override
    public String getFolderName()
    {
        return ScaleHelper.getScaleType().getFolderName();
    }

    @Override
    public float getScale()
    {
        return ScaleHelper.getScale();
    }

    @Override
    public float getGameHeight()
    {
        return gameHeight;
    }

    @Override
    public float getGameWidth()
    {
        return gameWidth;
    }

    @Override
    public void setSize(Actor actor, float width, float height)
    {
        float scale = scaleFactor;
        ScaleHelper.setSize(actor, width * scale, height * scale);
    }

    @Override
    public void setPosition(Actor actor, float x, float y, int alignment)
    {
        float scale = scaleFactor;
        ScaleHelper.setPosition(actor, x * scale, y * scale, alignment);
    }

    @Override
    public void setPosition(Actor actor, float x, float y)
    {
        float scale = scaleFactor;
        ScaleHelper.setPosition(actor, x * scale, y * scale);
    }

    @Override
    public void setActorScaledWidth(Actor actor, float width)
    {
        ScaleHelper.setActorScaledWidth(actor, width * scaleFactor);
    }

    @Override
    public void setActorScaledHeight(Actor actor, float height)
    {
        ScaleHelper.setActorScaledHeight(actor, height * scaleFactor);
    }

    @Override
    public int scale(int value)
    {
        // The factor is applied after ScaleHelper.scale, and the cast truncates toward zero. For
        // example, a scaled result of 2.7 returns 2.
        return (int) (ScaleHelper.scale(value) * scaleFactor);
    }

    @Override
    public float scale(float value)
    {
        // Here the factor is applied to the input before delegating, the opposite order to the int
        // overload.
        return ScaleHelper.scale(value * scaleFactor);
    }

    @Override
    public float downscale(float value)
    {
        // Multiplying by the reciprocal divides out scaleFactor, undoing the multiplication done
        // in scale(float).
        return ScaleHelper.downscale(value) * (1.0f / scaleFactor);
    }

    @Override
    public float scaleFont(float value)
    {
        return ScaleHelper.scaleFont(value * scaleFactor);
    }
}
