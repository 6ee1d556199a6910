/*
 * Shows one wrapped warning label whose text is formatted with the day count. The group is as wide
 * as requested and as tall as the wrapped text plus a scaled gap, with the label pinned to the
 * top.
 */
package com.torromex.clanplatform.ui.view.sheets.takeResources;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;

public class OldResourcesWarningItem extends Group{
    private static final float OFFSET = 8;

    public OldResourcesWarningItem(IScaleHelper scaleHelper, IL10nHelper l10nHelper, int daysCount, float width) {
        setWidth(width);

        FontManager fontManager = ClansCore.getInstance().getResourceManager().getFontManager();

        Label.LabelStyle style = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);

        Label label = new Label(l10nHelper.format("CLANS_RESOURCE_DISAPPEAR_INFO", daysCount), style);

        label.setFontScale(scaleHelper.scaleFont(12));
        label.pack();
        label.setWidth(getWidth());
        // Wrap is switched on after the full width is set, so getPrefHeight gives the height of
        // the wrapped lines at that width.
        label.setWrap(true);
        label.setHeight(label.getPrefHeight());
        // The label is top-aligned, so the extra OFFSET scaled units become a gap below the text.
        setHeight(label.getHeight() + scaleHelper.scale(OFFSET));

        label.setPosition(0, getHeight(), Align.topLeft);

        addActor(label);
    }
}
