package com.torromex.digga.controller.currencyAppearance;

/** Interface gives ability to set currency holder and update it through externally defined UI components */
public interface CurrencyHolder {

    /**
     * Returns coin's X supposed to have icon of currency holder as target or destination of gathered currency animation.
     */
    float getCoinStageX();

    /**
     * Returns coin's Y supposed to have icon of currency holder as target or destination of gathered currency animation.
     */
    float getCoinStageY();

    /**
     * Returns crystal's X supposed to have icon of currency holder as target or destination of gathered currency animation.
     */
    float getCrystalStageX();

    /**
     * Returns crystal's Y supposed to have icon of currency holder as target or destination of gathered currency animation.
     */
    float getCrystalStageY();

    /**
     * Updates currency holder to keep up with real amount.
     */
    void updateValues();
}
