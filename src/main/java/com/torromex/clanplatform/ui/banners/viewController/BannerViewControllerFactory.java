/*
 * Maps a banner controller to the view subclass that matches its banner's type, so callers get a
 * BannerViewController without knowing the subclasses. The static method is the only entry point,
 * and each branch hands the same controller to the chosen constructor, which registers the banner
 * listener.
 */
package com.torromex.clanplatform.ui.banners.viewController;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.torromex.clanplatform.ui.banners.controller.banner.BannerController;
import com.torromex.clanplatform.ui.banners.viewModel.Banner;

public class BannerViewControllerFactory extends Group {

    /**
     * Returns null when the controller or its banner is null, or when the type matches no case; a
     * null type would instead throw NullPointerException from the enum switch.
     */
    public static BannerViewController createViewControllerByBanner(BannerController bannerController) {
        if (bannerController != null) {
            Banner banner = bannerController.getBanner();
            if (banner != null) {
                switch (banner.getType()) {
                    case vk:
                        return new VkBannerViewController(bannerController);
                    case gc:
                        return new GameCenterBannerViewController(bannerController);
                    case gPlayLeaderBoard:
                        return new GPlayLeaderBoardBannerViewController(bannerController);
                    case gPlayAchievements:
                        return new GPlayAchievementsBannerViewController(bannerController);
                    case jb:
                        return new JBBannerViewController(bannerController);
                    case gameStat:
                        return new GameStatBannerViewController(bannerController);
                    case topClans:
                        return new TopClansBannerViewController(bannerController);
                    case league:
                        return new LeagueBannerViewController(bannerController);
                    case blackbears:
                        return new BlackBearsBannerViewController(bannerController);
                    case referrals:
                        return new ReferralsBannerViewController(bannerController);
                    case gameAchievements:
                        return new GameAchievementsBannerViewController(bannerController);
                }
            }
        }
        // Reached for every unmatched input, so callers must handle a null result.
        return null;
    }
}
