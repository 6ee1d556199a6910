package com.torromex.digga.controller.currencyAppearance;

/** Interface gives ability to set different currency holder source */
public interface CurrencySource {

    /**
     * Returns type of currency
     */
    CurrencyType getCurrencyType();

    /**
     * Animations kind for currency animation
     */
    AnimationKind getAnimationKind();

    /**
     * Returns X from where currency particles supposed to flow
     */
    float getCurrencyX();

    /**
     * Returns Y from where currency particles supposed to flow
     */
    float getCurrencyY();


    /**
     * NONE only refreshes the holder; DEFAULT reuses the pooled icons; INFINITE_STREAM spawns new
     * coins on every call.
     */
    enum AnimationKind {NONE, DEFAULT, INFINITE_STREAM}
}
