/*
 * Shows a single leaderboard icon as a banner; a tap tells the controller the banner was selected
 * and then calls openGPlayLeaderBoard on the achievements provider. Active-state changes reach
 * only the empty base hook, so the look never changes with the banner's flag.
 */
package com.torromex.clanplatform.ui.banners.viewController;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.banners.controller.banner.BannerController;
import com.torromex.clanplatform.ui.providers.AchievementsProvider;

class GPlayLeaderBoardBannerViewController extends BannerViewController {

    private static final float WIDTH = 82;
    private static final float HEIGHT = 116;
    private static final float ICON_WIDTH = 82;
    private static final float ICON_HEIGHT = 82;

    /**
     * Taken from ClansCore in the constructor and kept for onClick.
     */
    private AchievementsProvider achievementsProvider;

    GPlayLeaderBoardBannerViewController(BannerController controller) {
        super(controller);

        ClansCore clansCore = ClansCore.getInstance();

        IScaleHelper scaleHelper = clansCore.getScaleHelper();
        achievementsProvider = clansCore.getAchievementsProvider();
        TextureAtlas defaultAtlas = clansCore.getResourceManager()
                .getHelperProvider()
                .getTextureHelper()
                .getDefaultAtlas();
        scaleHelper.setSize(this, WIDTH, HEIGHT);

        createViews(defaultAtlas, scaleHelper);

        // Registered on this group itself, so the whole 82 by 116 area responds to taps.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onClick();
            }
        });
    }

    private void onClick() {
        // The selection is reported before the provider call.
        getBannerController().onBannerSelected();
        achievementsProvider.openGPlayLeaderBoard();
    }


    private void createViews(TextureAtlas defaultAtlas, IScaleHelper helper) {
        Image icon = new Image(defaultAtlas.findRegion("gplay_leaderboard"));
        helper.setSize(icon, ICON_WIDTH, ICON_HEIGHT);
        // Centered, so at scale 1 the 82-square icon leaves 17 units of the banner's 116 height
        // above and below it.
        icon.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(icon);
    }
}
