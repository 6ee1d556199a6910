/*
 * Turns reminders for its banner off while the user is logged in to VK and back on when logged
 * out, rechecking on each login change. isMustBeIgnored reads the provider that
 * initializeDependencies stores, so it must be called after that step, as
 * BannersMetaController.initialize does; called earlier it would throw NullPointerException.
 */
package com.torromex.clanplatform.ui.banners.controller.banner;

import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.banners.viewModel.Banner;
import com.torromex.clanplatform.ui.providers.VKProvider;

final class VkBannerController extends BannerController {

    private VKProvider provider;

    VkBannerController(Banner banner) {
        super(banner);
    }

    @Override
    public void initializeDependencies() {
        super.initializeDependencies();
        provider = ClansCore.getInstance().getVkProvider();
        // Checked once here because the change event only reports later changes.
        checkLogin();
        provider.getLogInChangeEvent()
                .subscribe(this::onLogInChange);
    }

    // the banner is dropped when VK is not allowed
    @Override
    public boolean isMustBeIgnored() {
        return !provider.isAllowed();
    }

    private void onLogInChange(Void aVoid) {
        checkLogin();
    }

    private void checkLogin() {
        final boolean loggedIn = provider.isLoggedIn();
        // Logged in gives setRemindEnabled(false); logged out gives true.
        getBanner().setRemindEnabled(!loggedIn);
    }
}
