package com.torromex.base.interfaces;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Converts design units into screen pixels for the current scale and names the matching asset
 * folder (1x, 2x, ...).
 */
public interface IScaleHelper {
    String getFolderName();

    float getScale();

    float getGameHeight();

    float getGameWidth();

    void setSize(Actor actor, float width, float height);

    void setPosition(Actor actor, float x, float y, int align);

    void setPosition(Actor actor, float x, float y);

    void setActorScaledWidth(Actor actor, float width);

    void setActorScaledHeight(Actor actor, float height);

    int scale(int value);

    float scale(float value);

    float downscale(float value);

    float scaleFont(float value);
}
