/*
 * Alert-style banner whose header shows a localized statistics title and whose click, after the
 * base handling, opens the statistics alert through the game connector.
 */
package com.torromex.clanplatform.ui.banners.viewController;

import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.banners.controller.banner.BannerController;

class GameStatBannerViewController extends BaseAlertBannerViewController {

    private final static float WIDTH = 140;

    private boolean isInitiated = false;

    private IL10nHelper l10nHelper;

    GameStatBannerViewController(BannerController bannerController) {
        super(bannerController, WIDTH);

        ClansCore core = ClansCore.getInstance();

        l10nHelper = core.getL10nHelper();

        isInitiated = true;

        fullUpdateViews();
    }

    @Override
    protected void onClick() {
        super.onClick();
        ClansCore.getInstance().getGameConnector().openStatisticAlert();
    }

    @Override
    protected void fullUpdateViews() {
        // Skips any call made before the constructor has set l10nHelper, such as one reached while
        // the superclass constructor runs; the constructor calls this again once isInitiated is
        // true.
        if (!isInitiated) return;
        super.fullUpdateViews();

        getHeaderLabel().setText(l10nHelper.get("CLANS_STAT_BANNER"));
    }
}
