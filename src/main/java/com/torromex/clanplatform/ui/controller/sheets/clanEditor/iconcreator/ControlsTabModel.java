/*
 * Supplies the tab bar's fixed styling: a 32 scaled unit bar and 12 point scaled titles. Its two
 * label styles share the MuseoSansCyrl_900 font, with active titles in a fixed RGBA colour and
 * inactive ones in white.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.torromex.base.FontManager;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.tabcontroller.ITabBarControllerModel;

public class ControlsTabModel implements ITabBarControllerModel {
    private Label.LabelStyle activeStyle;
    private Label.LabelStyle noneActiveStyle;

    /**
     * Both styles are built once and the same instances are returned on every call, so changing
     * one changes every tab that uses it.
     */
    ControlsTabModel() {
        BitmapFont middleFont = ClansCore.getInstance().getResourceManager().getFontManager()
                .get(FontManager.Font.MuseoSansCyrl_900);
        activeStyle = new Label.LabelStyle(middleFont, new Color(0x8D2109ff));
        noneActiveStyle = new Label.LabelStyle(middleFont, Color.WHITE);
    }

    @Override
    public float getBarHeight() {
        // Read from the ClansCore scale helper on each call rather than cached.
        return ClansCore.getInstance().getScaleHelper().scale(32);
    }

    @Override
    public float getTitleFontSize() {
        return ClansCore.getInstance().getScaleHelper().scaleFont(12f);
    }

    @Override
    public Label.LabelStyle getActiveTitleStyle() {
        return activeStyle;
    }

    @Override
    public Label.LabelStyle getNoneActiveTitleStyle() {
        return noneActiveStyle;
    }

    @Override
    public boolean isEqualsTitleWidth() {
        return true;
    }
}
