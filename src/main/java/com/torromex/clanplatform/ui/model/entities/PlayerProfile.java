package com.torromex.clanplatform.ui.model.entities;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.torromex.utils.delegates.Action;

import java.math.BigDecimal;

/**
 * A player as the game describes him to the clan screens: the game adapter builds it (for the
 * current player and for the ids the clans server names) and supplies avatar and digger views.
 */
public abstract class PlayerProfile {
    public final long id;
    public final String nickname;
    /**
     * The player's score in kilometers.
     */
    public final BigDecimal score;
    public final int league;
    /**
     * When the player started the game, in milliseconds; -1 when unknown.
     */
    public final long inGame;

    private BigDecimal towerScore;
    private BigDecimal activity = BigDecimal.ZERO;
    private Drawable subscriberDrawable;
    private Object userObject;

    public PlayerProfile(long id, String nickname, BigDecimal score, int league, long inGame) {
        this.id = id;
        this.nickname = nickname;
        this.score = score == null ? BigDecimal.ZERO : score;
        this.league = league;
        this.inGame = inGame;
    }

    public abstract void getAvatar(Action<Texture> onAvatarLoaded);

    public abstract void getDrillaInfoActor(Action<Actor> onActorLoaded);

    /**
     * @return the part of the score earned in the tower, or null when the player has no tower
     */
    public BigDecimal getTowerScore() {
        return towerScore;
    }

    public void setTowerScore(BigDecimal towerScore) {
        this.towerScore = towerScore;
    }

    /**
     * @return how much the score grew lately (never null)
     */
    public BigDecimal getActivity() {
        return activity;
    }

    public void setActivity(BigDecimal activity) {
        this.activity = activity == null ? BigDecimal.ZERO : activity;
    }

    /**
     * @return the subscriber badge, or null for players without one
     */
    public Drawable getSubscriberDrawable() {
        return subscriberDrawable;
    }

    public void setSubscriberDrawable(Drawable subscriberDrawable) {
        this.subscriberDrawable = subscriberDrawable;
    }

    /**
     * @return whatever the game attached to this profile (its own server data)
     */
    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }
}
