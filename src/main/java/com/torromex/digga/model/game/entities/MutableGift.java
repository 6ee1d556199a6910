package com.torromex.digga.model.game.entities;

import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;

/**
 * A gift built in code rather than read from the configuration; subclasses may override the
 * getters to supply content computed elsewhere (for example the parts of an opened pet chest).
 */
public class MutableGift extends Gift {

    public MutableGift(BBNumber crystals, long coins, int identifier, long mtgBlockRemovers) {
        this.crystals = crystals;
        this.coins = NumberFactory.fromDouble(coins);
        this.identifier = identifier;
        this.mtgBlockRemovers = mtgBlockRemovers;
    }
}
