/*
 * Controller for banners that only apply on Android: on any other platform isMustBeIgnored returns
 * true, so initialize removes it and its banner.
 */
package com.torromex.clanplatform.ui.banners.controller.banner;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.torromex.clanplatform.ui.banners.viewModel.Banner;

public class AndroidBannerController extends BannerController {
    AndroidBannerController(Banner banner) {
        super(banner);
    }

    @Override
    public boolean isMustBeIgnored() {
        return Gdx.app.getType() != Application.ApplicationType.Android;
    }
}
