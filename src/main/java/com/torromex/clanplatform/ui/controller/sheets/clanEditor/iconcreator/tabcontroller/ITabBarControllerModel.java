/*
 * Supplies the tab bar's look: title styles for the selected and other tabs, bar height and title
 * sizing options.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.tabcontroller;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

public interface ITabBarControllerModel {
    Label.LabelStyle getActiveTitleStyle();
    Label.LabelStyle getNoneActiveTitleStyle();
    float getBarHeight();
    boolean isEqualsTitleWidth();
    float getTitleFontSize();
}
