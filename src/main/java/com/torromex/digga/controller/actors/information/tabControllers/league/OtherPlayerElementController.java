/*
 * Configures the shared player list element for players other than the current one. Tapping opens
 * that friend's digger through the friends manager, the button shows a 12 by 18 "more" icon, and
 * the background is white.
 */
package com.torromex.digga.controller.actors.information.tabControllers.league;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.torromex.digga.model.core.CoreManager;

final class OtherPlayerElementController extends BasePlayerElementController {

    /**
     * A single copy is shared by every instance, so changing it would recolour all of them.
     */
    private final static Color BACKGROUND_COLOR = new Color(Color.WHITE);

    OtherPlayerElementController(AssetManager assets) {
        super(assets);
    }

    @Override
    protected void clicked() {
        CoreManager.getInstance().getFriendsManager().showFriendDigger(getFriend());
    }

    @Override
    protected float getButtonTextureHeight() {
        return 18;
    }

    @Override
    protected String getButtonTextureName() {
        return "list_item_more_icon";
    }

    @Override
    protected float getButtonTextureWidth() {
        return 12;
    }

    @Override
    protected Color getBackgroundColor() {
        return BACKGROUND_COLOR;
    }

}
