package com.torromex.clanplatform.ui.providers;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Game art the clan screens borrow: the battle reward chests.
 */
public interface AssetsProvider {
    Drawable getTieChest();

    Drawable getLoseChest();

    Drawable getWinChest();
}
