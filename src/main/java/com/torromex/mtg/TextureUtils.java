/*
 * Builds sprite paths under sprites/<spriteSet>/ for small and big currency and coin images; for
 * example, spriteSet "gold" gives "sprites/gold/small_coins.png".
 */
package com.torromex.mtg;

public class TextureUtils {

    public static String getSmallCurrencySpritePath(String spriteSet) {
        return String.format("sprites/%s/small_currency.png", spriteSet);
    }

    public static String getBigCurrencySpritePath(String spriteSet) {
        return String.format("sprites/%s/big_currency.png", spriteSet);
    }

    public static String getSmallCoinsSpritePath(String spriteSet) {
        return String.format("sprites/%s/small_coins.png", spriteSet);
    }

    public static String getBigCoinsSpritePath(String spriteSet) {
        return String.format("sprites/%s/big_coins.png", spriteSet);
    }

}
