package com.torromex.clanplatform.ui.banners.controller.banner;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.torromex.clanplatform.ui.banners.viewModel.Banner;

/**
 * Banner of an iOS-only service (Game Center): kept only when running on iOS.
 */
public class iOSBannerController extends BannerController {
    iOSBannerController(Banner banner) {
        super(banner);
    }

    @Override
    public boolean isMustBeIgnored() {
        return Gdx.app.getType() != Application.ApplicationType.iOS;
    }
}
