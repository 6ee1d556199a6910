package com.torromex.mtg.game;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.math.BigDecimal;

/**
 * A clan in the clan tower top.
 */
public interface ITowerClan {
    Actor createIcon();

    String getTitle();

    BigDecimal getTowerScore();

    int getTowerLevel();

    long getPlace();
}
