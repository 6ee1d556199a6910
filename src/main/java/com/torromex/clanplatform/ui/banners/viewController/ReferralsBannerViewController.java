/*
 * Alert-style banner of fixed width whose header and two description lines are set once, in the
 * constructor, to fixed strings instead of localized text.
 */
package com.torromex.clanplatform.ui.banners.viewController;

import com.torromex.clanplatform.ui.banners.controller.banner.BannerController;

class ReferralsBannerViewController extends BaseAlertBannerViewController {

    private final static float WIDTH = 132;

    ReferralsBannerViewController(BannerController bannerController) {
        super(bannerController, WIDTH);
        getHeaderLabel().setText("REFERRAL_REP_IT");
        getDescFirstLine().setText("REPLACE_IT_1");
        getDescSecondLine().setText("REPLACE_IT_2");
    }

    @Override
    protected void onClick() {
        super.onClick();
    }
}
