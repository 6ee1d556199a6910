/*
 * Builds the league header panel: a stretched nine-patch background, a league label and a
 * localized definition text centered below it. The constructor measures both labels and then
 * recomputes the group height from them, so the panel grows with the wrapped definition text. The
 * league label starts empty and gets its text only when updateView is called, which the league
 * screen does after each refresh.
 */
package com.torromex.digga.controller.actors.information.league;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

/**
 * Tournament most top information (all mutual users).
 */
class HeaderController extends Group {

    /**
     * Label for store league number.
     */
    private Label leagueLabel;

    /**
     * Controller for show tournament info ("about tournament" and "tournament", for example).
     */
    HeaderController(AssetManager assetManager) {
        // Provisional height; it is replaced at the end of the constructor once the labels have
        // been measured.
        setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(90));

        TextureAtlas textureAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // background
        int lPad = 0;
        int rPad = 0;
        // The 76-pixel top and bottom bands keep their shape while the middle stretches, and the
        // zero side pads let the texture stretch across the full width.
        int tPad = 76;
        int bPad = 76;

        NinePatch backgroundNinePatch = new NinePatch(textureAtlas.findRegion("about_tournament_bg"), lPad, rPad, tPad, bPad);
        // The same factor is applied to both axes, so the scaled corners keep their aspect ratio;
        // it is derived by TextureHelper from the 77-unit target height and the patch's total
        // height.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(77), backgroundNinePatch.getTotalHeight());
        backgroundNinePatch.scale(scale, scale);

        Image backgroundActor = new Image(backgroundNinePatch);
        backgroundActor.setFillParent(true);

        addActor(backgroundActor);

        // labels
        Label.LabelStyle leagueLabelStyle = new Label.LabelStyle();
        leagueLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        leagueLabelStyle.fontColor = new Color(0xF2E6CEFF);

        leagueLabel = new Label(null, leagueLabelStyle);
        leagueLabel.setFontScale(ScaleHelper.scaleFont(18));
        // Packed while the text is empty, so its height is one line of this font. Wrapping is
        // turned on afterwards and the width is fixed, so a long league title wraps inside the
        // margins.
        leagueLabel.pack();
        leagueLabel.setWrap(true);
        leagueLabel.setWidth(getWidth() - ScaleHelper.scale(16));

        leagueLabel.setAlignment(Align.center);

        addActor(leagueLabel);

        Label.LabelStyle definitionLeagueLabelStyle = new Label.LabelStyle();
        definitionLeagueLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        definitionLeagueLabelStyle.fontColor = new Color(0xA6867CFF);

        Label definitionLabel = new Label(LocalizationManager.get("CLANS_LEAGUE_TITLE"), definitionLeagueLabelStyle);
        definitionLabel.setWrap(true);
        definitionLabel.setFontScale(ScaleHelper.scaleFont(10));

        definitionLabel.setAlignment(Align.center);

        // The width is set before pack so the wrapped text is measured at that width. pack can
        // replace the width with the preferred width, so it is set again afterwards.
        definitionLabel.setWidth(getWidth() - ScaleHelper.scale(18));
        definitionLabel.pack();
        definitionLabel.setWidth(getWidth() - ScaleHelper.scale(18));

        addActor(definitionLabel);

        // For example, with an 18-unit league label and a 30-unit definition, the height is 18 +
        // 30 + 46 = 94. The 46 covers the 20-unit top margin, the 6-unit gap and a 20-unit bottom
        // margin.
        setHeight(definitionLabel.getHeight() + leagueLabel.getHeight() + ScaleHelper.scale(46));

        // The labels are placed from the top edge, so this must follow the final setHeight above.
        leagueLabel.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(20), Align.top);
        definitionLabel.setPosition(getWidth() / 2, leagueLabel.getY() - ScaleHelper.scale(6), Align.top);
    }

    /**
     * Only the text changes here; the group height stays as measured in the constructor.
     * Locale.ENGLISH keeps the league number in ASCII digits whatever the default locale is.
     */
    public void updateView(){
        // update league
        leagueLabel.setText(String.format(Locale.ENGLISH, "%d %s", CoreManager.getInstance().getFriendsManager().getState().getCurrentLeague(), LocalizationManager.get("INFO_TABBAR_LEAGUE")));
    }
}
