package com.torromex.digga.model.friends.entity;

import com.badlogic.gdx.graphics.Texture;
import com.torromex.utils.delegates.Action;

/**
 * Loads the avatar of a player by the player's social network id; the texture is null when there
 * is none.
 */
public interface IAvatarSupplier {
    void loadAvatar(String userId, Action<Texture> avatarDrawable);
}
