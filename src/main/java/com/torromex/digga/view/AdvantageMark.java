/*
 * An 84x41 badge showing a like icon, a large advantage value and a localized title over a
 * background sprite. The public setSize, setWidth and setHeight are overridden to do nothing, so
 * outside code cannot resize it. The class sizes itself through super calls instead. setAdvantage
 * replaces the value text and can widen the badge based on the title's width.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.localization.LocalizationManager;

public class AdvantageMark extends Group {

    private static final float WIDTH = 84;
    private static final float HEIGHT = 41;

    protected Label value;
    protected Label title;

    public AdvantageMark(String advantage, AssetManager assetManager) {
        super();

        Image advantageSign = new Image(assetManager.get(
                TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("advantage_mark"));
        // super.setSize is needed because this class's own setSize ignores every call.
        super.setSize(ScaleHelper.scale(WIDTH), ScaleHelper.scale(HEIGHT));
        advantageSign.setFillParent(true);
        addActor(advantageSign);

        Image likeIcon = new Image(assetManager.get(
                TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("advantage_like"));
        likeIcon.setSize(ScaleHelper.scale(14), ScaleHelper.scale(19));
        // Positions are measured down from the top edge, so they rely on the height set above.
        likeIcon.setPosition(ScaleHelper.scale(16), getHeight() - ScaleHelper.scale(7.5f), Align.topLeft);
        addActor(likeIcon);


        Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits),
                Color.WHITE);
        value = new Label(advantage, style);
        value.setFontScale(ScaleHelper.scaleFont(16));
        value.pack();
        value.setPosition(ScaleHelper.scale(32), getHeight() - ScaleHelper.scale(4), Align.topLeft);
        addActor(value);

        title = new Label(LocalizationManager.get("ADVANTAGE_TITLE"), style);
        title.setFontScale(ScaleHelper.scaleFont(10));
        title.pack();
        // The title's top-left corner is anchored 4 units above the value's bottom edge, so the
        // title sits just beneath the value and overlaps its lowest 4 units.
        title.setPosition(value.getX(), value.getY() + ScaleHelper.scale(4), Align.topLeft);
        addActor(title);
    }

    public void setAdvantage(String advantage) {
        value.setText(advantage);
        value.pack();
        value.setPosition(ScaleHelper.scale(32), getHeight() - ScaleHelper.scale(4), Align.topLeft);
        // The badge widens only when the title width plus 40 units reaches 84. For example, a
        // 50-unit title gives 90, and the width becomes 90. The check uses the title, not the new
        // value, and the width is never reduced here.
        if (title.getWidth() + ScaleHelper.scale(10 + 15 * 2) >= ScaleHelper.scale(WIDTH))
            super.setWidth(title.getWidth() + ScaleHelper.scale(10 + 15 * 2));
    }

    /**
     * Calls are ignored so that external layout cannot resize the badge.
     */
    @Override
    @Deprecated
    public void setSize(float width, float height) {
    }

    @Override
    @Deprecated
    public void setHeight(float height) {
    }

    @Override
    @Deprecated
    public void setWidth(float width) {
    }
}
