/*
 * Tab button for the achievements view: it hands the base class its inactive and active atlas
 * region names, its label localization key and InfoState.Achievements, which decides when its icon
 * is shown as selected.
 */
package com.torromex.digga.controller.actors.information.tabBar;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.digga.controller.actors.information.InfoState;

public class AchievementsTabBarButton extends InfoTabBarButton {

    public AchievementsTabBarButton(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected String getUnselectedImageName() {
        return "stats_tabbar_icon_achievements_inactive";
    }

    @Override
    protected String getSelectedImageName() {
        return "stats_tabbar_icon_achievements";
    }

    @Override
    protected String getDescription() {
        return "INFO_TABBAR_ACHIEVEMENTS";
    }

    @Override
    protected InfoState getButtonState() {
        return InfoState.Achievements;
    }
}
