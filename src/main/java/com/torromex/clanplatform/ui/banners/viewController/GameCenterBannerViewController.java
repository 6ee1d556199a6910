/*
 * Builds a fixed-size banner that opens the game center when tapped. The constructor takes the
 * scale helper, default atlas and achievements provider from the ClansCore singleton and sizes the
 * banner. It then builds a square root group centred in the banner, holding a coloured background
 * and an icon. A click listener on the whole banner passes each click to onClick, which calls the
 * provider.
 */
package com.torromex.clanplatform.ui.banners.viewController;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.banners.controller.banner.BannerController;
import com.torromex.clanplatform.ui.providers.AchievementsProvider;

class GameCenterBannerViewController extends BannerViewController {

    private final static float WIDTH = 82;
    private final static float HEIGHT = 116;

    private final static float ROOT_WIDTH = 82;
    private final static float ROOT_HEIGHT = 82;

    private AchievementsProvider achievementsProvider;

    GameCenterBannerViewController(BannerController bannerController) {
        super(bannerController);

        ClansCore core = ClansCore.getInstance();

        IScaleHelper scaleHelper = core.getScaleHelper();
        TextureAtlas atlas = core.getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();

        achievementsProvider =  core.getAchievementsProvider();

        // Sizing must come before createViews, because the root group is centred using getWidth
        // and getHeight; at scale 1 that centre is (41, 58).
        scaleHelper.setSize(this, WIDTH, HEIGHT);

        createViews(atlas, scaleHelper);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onClick();
            }
        });

    }

    private void onClick() {
        achievementsProvider.openGameCenter();
    }

    private void createViews(TextureAtlas textureAtlas, IScaleHelper scaleHelper) {
        Group rootGroup = new Group();
        scaleHelper.setSize(rootGroup, ROOT_WIDTH, ROOT_HEIGHT);
        // Centred on the banner, so at scale 1 the 82x82 square spans y 17 to 99 of the 116-high
        // banner, leaving equal margins above and below.
        rootGroup.setPosition(getWidth()/2, getHeight()/2, Align.center);
        addActor(rootGroup);

        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();

        Image bg = new Image(textureHelper.white());
        bg.setColor(new Color(0xEBD677FF));
        // Added to the root group before the icon so it is drawn behind it, and fill-parent makes
        // it cover the whole square.
        bg.setFillParent(true);
        rootGroup.addActor(bg);

        Image icon = new Image(textureAtlas.findRegion("gc_icon"));
        scaleHelper.setSize(icon, 54, 54);
        // Centred in the root square; at scale 1 the 54-wide icon leaves 14 units on each side of
        // the 82-wide square.
        icon.setPosition(rootGroup.getWidth()/2, rootGroup.getHeight()/2, Align.center);
        rootGroup.addActor(icon);
    }

}
