/*
 * Maps a banner's type to the controller subclass that handles it. A null banner or a type with no
 * case gives null, and BannersMetaController.createControllers skips such banners, leaving them
 * without a controller. Several types may share one controller class.
 */
package com.torromex.clanplatform.ui.banners.controller.banner;

import com.torromex.clanplatform.ui.banners.viewModel.Banner;

public class BannerControllerFactory {
    public static BannerController createControllerByBanner(Banner banner) {
        if (banner == null) {
            return null;
        }
        // The switch is on the banner's type, so a banner whose getType returns null makes this
        // throw NullPointerException instead of reaching the default.
        switch (banner.getType()) {
            case topClans:
                return new TopClansBannerController(banner);
            case league:
                return new LeagueBannerController(banner);
            case referrals:
                return new ReferralsBannerController(banner);
            case vk:
                return new VkBannerController(banner);
            // Both Google Play types use the same Android-only controller.
            case gPlayAchievements:
                return new AndroidBannerController(banner);
            case gPlayLeaderBoard:
                return new AndroidBannerController(banner);
            case blackbears:
                return new BlackBearsBannerController(banner);
            case gc:
                return new iOSBannerController(banner);
            case gameStat:
                return new GameStatBannerController(banner);
            case gameAchievements:
                return new GameAchievementsBannerController(banner);
            case jb:
                return new JBBannerController(banner);
            default:
                return null;
        }
    }
}
