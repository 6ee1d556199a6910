/*
 * Controller that keeps all of BannerController's default behaviour.
 */
package com.torromex.clanplatform.ui.banners.controller.banner;

import com.torromex.clanplatform.ui.banners.viewModel.Banner;

class BlackBearsBannerController extends BannerController {
    BlackBearsBannerController(Banner banner) {
        super(banner);
    }
}
