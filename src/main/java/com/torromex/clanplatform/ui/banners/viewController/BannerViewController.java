/*
 * Base scene2d group for a banner view: the constructor subscribes to the controller's banner, so
 * active-state changes reach the overridable onBannerActiveChanged hook that subclasses use to
 * restyle themselves.
 */
package com.torromex.clanplatform.ui.banners.viewController;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.torromex.clanplatform.ui.banners.controller.banner.BannerController;
import com.torromex.clanplatform.ui.banners.viewModel.Banner;

public class BannerViewController extends Group {

    private BannerController bannerController;

    public BannerController getBannerController() {
        return bannerController;
    }

    /**
     * Package-private, so instances come from the factory or subclasses here; the banner must be
     * non-null or the setListener call throws.
     */
    BannerViewController(BannerController bannerController) {
        this.bannerController = bannerController;

        bannerController.getBanner().setListener(new BannerListener());
    }

    protected void onBannerActiveChanged(boolean active) {

    }

    private class BannerListener implements Banner.Listener {
        @Override
        public void onActiveChanged(boolean active) {
            BannerViewController.this.onBannerActiveChanged(active);
        }
    }
}
