package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

/**
 * Leveling icon beside the warehouse level, with a badge counting the warehouse upgrades the
 * player can make now.
 */
public class WarehouseLevelingIcon extends ActorContainerWithNotification<Image> {

    public WarehouseLevelingIcon(AssetManager assetManager) {
        super(assetManager);
        Image icon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "shop_tabbar_icon_leveling"));
        ScaleHelper.setSize(icon, 20, 20);
        setActor(icon);
        // The whole icon takes the tap, not only the image under the badge.
        setTouchable(Touchable.enabled);
    }

    /**
     * A count of zero or less hides the badge.
     */
    public void setNotification(int count) {
        setText(count > 0 ? String.valueOf(count) : null);
    }
}
