/*
 * Controller whose banner stays active after selection and which initialize removes unless the
 * game connector reports isJb.
 */
package com.torromex.clanplatform.ui.banners.controller.banner;

import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.banners.viewModel.Banner;

public class JBBannerController extends BannerController {

    JBBannerController(Banner banner) {
        super(banner);
    }

    @Override
    public void onBannerSelected() {
        // Selection does not deactivate this banner
    }

    @Override
    public boolean isMustBeIgnored() {
        // Read only when initialize runs, so later changes do not remove the banner.
        return !ClansCore.getInstance().getGameConnector().isJb();
    }
}
