package com.torromex.mtg.model.entities;

import com.badlogic.gdx.graphics.Texture;
import com.torromex.utils.delegates.Action;

import java.math.BigDecimal;

/**
 * A player as the host game describes him to the tower game.
 */
public abstract class PlayerProfile {
    public final long id;
    public final String nickname;
    public final BigDecimal score;
    public final int league;
    /**
     * When the player started the game; -1 when unknown.
     */
    public final long timeAdd;

    public PlayerProfile(long id, String nickname, BigDecimal score, int league, long timeAdd) {
        this.id = id;
        this.nickname = nickname;
        this.score = score == null ? BigDecimal.ZERO : score;
        this.league = league;
        this.timeAdd = timeAdd;
    }

    public abstract void getAvatar(Action<Texture> onAvatarLoaded);
}
