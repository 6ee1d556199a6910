/*
 * Tab button for the statistics view, supplying both icon region names, the label key and
 * InfoState.Statistic; because the base constructor calls these getters, they return constants and
 * touch no fields of this class.
 */
package com.torromex.digga.controller.actors.information.tabBar;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.digga.controller.actors.information.InfoState;

public class StatisticTabBarButton extends InfoTabBarButton {

    public StatisticTabBarButton(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected String getUnselectedImageName() {
        return "stats_tabbar_icon_statistics_inactive";
    }

    @Override
    protected String getSelectedImageName() {
        return "stats_tabbar_icon_statistics";
    }

    @Override
    protected String getDescription() {
         return "INFO_TABBAR_STATISTICS";
    }

    @Override
    protected InfoState getButtonState() {
        return InfoState.Statistic;
    }
}
