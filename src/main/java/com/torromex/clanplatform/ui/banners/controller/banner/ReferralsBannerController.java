/*
 * Controller whose isMustBeIgnored always returns true, so initialize always removes it and its
 * banner.
 */
package com.torromex.clanplatform.ui.banners.controller.banner;

import com.torromex.clanplatform.ui.banners.viewModel.Banner;

class ReferralsBannerController extends BannerController {
    ReferralsBannerController(Banner banner) {
        super(banner);
    }

    @Override
    public boolean isMustBeIgnored() {
        return true;
    }
}
