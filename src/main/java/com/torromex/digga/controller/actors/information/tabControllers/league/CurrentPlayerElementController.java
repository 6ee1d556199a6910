/*
 * League row for the current player: it uses a fixed background color and a 26 by 26
 * list_item_settings_icon button, and forwards taps to the parent LeagueTabController's
 * changeNickRequest. The color is a static constant because the base constructor reads it before
 * this class's instance fields are set.
 */
package com.torromex.digga.controller.actors.information.tabControllers.league;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;

final class CurrentPlayerElementController extends BasePlayerElementController
{
    private static final String LOG_TAG = CurrentPlayerElementController.class.getSimpleName();

    private static final Color BACKGROUND_COLOR = new Color(0xf2e6ceff);

    private LeagueTabController parent;

    // Constructors

    CurrentPlayerElementController(LeagueTabController parent, AssetManager assetManager)
    {
        super(assetManager);
        // parent is still null while the base constructor runs; clicked reads it only on a tap,
        // which comes after construction.
        this.parent = parent;
    }

    // Protected methods

    @Override
    protected void clicked()
    {
        parent.changeNickRequest();
    }

    @Override
    protected Color getBackgroundColor()
    {
        return BACKGROUND_COLOR;
    }

    @Override
    protected float getButtonTextureHeight()
    {
        return 26;
    }

    @Override
    protected String getButtonTextureName()
    {
        return "list_item_settings_icon";
    }

    @Override
    protected float getButtonTextureWidth()
    {
        return 26;
    }
}
