/*
 * Tab button for the league view; its icons use the tournament region names while its label key
 * and state are the league ones, and it shows the active icon only while the bar state is
 * InfoState.League.
 */
package com.torromex.digga.controller.actors.information.tabBar;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.digga.controller.actors.information.InfoState;

public class LeagueTabBarButton extends InfoTabBarButton {

    public LeagueTabBarButton(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected String getUnselectedImageName() {
        return "stats_tabbar_icon_tournament_inactive";
    }

    @Override
    protected String getSelectedImageName() {
        return "stats_tabbar_icon_tournament";
    }

    @Override
    protected String getDescription() {
        return "INFO_TABBAR_LEAGUE";
    }

    @Override
    protected InfoState getButtonState() {
        return InfoState.League;
    }
}
