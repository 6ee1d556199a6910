/*
 * Builds a fixed-size league header: a nine-patch background over the whole group, a wrapped title
 * label near the top and a static localized message centred in the space below it. The constructor
 * leaves the title empty. updateView must be called to fill it with the current league from the
 * friends manager state, and can be called again to refresh it.
 */
package com.torromex.digga.controller.actors.information.tabControllers.league;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontManager;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

class HeaderController extends Group {

    private Label leagueLabel;
    private Label messageLabel;

    HeaderController(AssetManager assets) {
        ScaleHelper.setSize(this, 320, 77);

        TextureAtlas spritePack = assets.get(TextureHelper.getDefaultSpritePackPath());

        NinePatch ninePatch = new NinePatch(spritePack.findRegion("about_tournament_bg"), 0, 0, 76, 76);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(77), ninePatch.getTotalHeight());
        // Both axes get the same factor. The factor is derived from the scaled 77-unit target
        // height and the patch's own total height, so the fixed top and bottom borders keep their
        // proportions.
        ninePatch.scale(scale, scale);

        Image background = new Image(ninePatch);
        background.setFillParent(true);
        addActor(background);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontManager.getBitmapFont(FontManager.FontName.UbuntuMedium, 18);
        style.fontColor = new Color(0xF2E6CEFF);

        leagueLabel = new Label(null, style);
        leagueLabel.setWrap(true);
        // The label is 16 units narrower than the header and centred, leaving 8 units on each
        // side. Wrapping keeps long titles inside that width.
        leagueLabel.setWidth(getWidth() - ScaleHelper.scale(16));
        leagueLabel.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(20), Align.top);
        leagueLabel.setAlignment(Align.center);
        addActor(leagueLabel);

        Label.LabelStyle messageStyle = new Label.LabelStyle();
        messageStyle.font = FontManager.getBitmapFont(FontManager.FontName.UbuntuRegular, 10);
        messageStyle.fontColor = new Color(0xA6867CFF);

        messageLabel = new Label(LocalizationManager.get("LEAGUE_RECALCULATION_DETAILS"), messageStyle);
        messageLabel.setWrap(true);
        messageLabel.setWidth(getWidth() - ScaleHelper.scale(124));
        messageLabel.setHeight(messageLabel.getPrefHeight());
        // The centre is half of the league label's bottom edge, midway between the header bottom
        // and that label. The last term equals scale(20), so with height 77, scale 1 and a 22-unit
        // label it is (77 - 22 - 20) / 2 = 17.5. This is computed once, from the label height at
        // construction, so later title text does not move the message.
        messageLabel.setPosition(getWidth() / 2, (getHeight() - leagueLabel.getHeight() - (getHeight() - leagueLabel.getY(Align.top))) / 2, Align.center);
        messageLabel.setAlignment(Align.center);
        addActor(messageLabel);
    }

    public void updateView() {
        long league = CoreManager.getInstance().getFriendsManager().getState().getCurrentLeague();
        // For league 3 this shows "3 " followed by the localized league word.
        leagueLabel.setText(String.format("%d %s", league, LocalizationManager.get("INFO_TABBAR_LEAGUE")));
    }
}
