/*
 * Controller that keeps BannerController's default behaviour for its banner.
 */
package com.torromex.clanplatform.ui.banners.controller.banner;

import com.torromex.clanplatform.ui.banners.viewModel.Banner;

class GameAchievementsBannerController extends BannerController {
    GameAchievementsBannerController(Banner banner) {
        super(banner);
    }
}
