/*
 * Tab button for the apps view, giving the base class the region names for its two icons, the
 * label key and InfoState.Apps; the icon switches to active only while the bar state is Apps.
 */
package com.torromex.digga.controller.actors.information.tabBar;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.digga.controller.actors.information.InfoState;

public class AppsTabBarButton extends InfoTabBarButton {

    public AppsTabBarButton(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected String getUnselectedImageName() {
        return "stats_tabbar_icon_apps_inactive";
    }

    @Override
    protected String getSelectedImageName() {
        return "stats_tabbar_icon_apps";
    }

    @Override
    protected String getDescription() {
        return "INFO_TABBAR_APPS";
    }

    @Override
    protected InfoState getButtonState() {
        return InfoState.Apps;
    }
}
