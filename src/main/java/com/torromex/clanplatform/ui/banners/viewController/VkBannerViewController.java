/*
 * Alert-style VK banner that shows the player's VK friend count, or a not-logged-in text, and
 * opens VK on click. The constructor subscribes to the provider's login-change event, so each
 * login change runs fullUpdateViews again and refreshes the description line.
 */
package com.torromex.clanplatform.ui.banners.viewController;

import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.banners.controller.banner.BannerController;
import com.torromex.clanplatform.ui.providers.VKProvider;

import java.util.Locale;

class VkBannerViewController extends BaseAlertBannerViewController {

    private final static float WIDTH = 140;

    private IL10nHelper l10nHelper;
    private VKProvider vkProvider;

    private boolean canUpdateLabels;

    VkBannerViewController(BannerController bannerController) {
        super(bannerController, WIDTH);

        ClansCore core = ClansCore.getInstance();

        l10nHelper = core.getL10nHelper();
        vkProvider = core.getVkProvider();

        VkBannerViewController that = this;

        vkProvider.getLogInChangeEvent().subscribe(logInChangeEventArgs -> that.fullUpdateViews());

        getHeaderLabel().setText(l10nHelper.get("CLANS_BANNER_VK_HEADER"));

        // updateLabels does nothing until this flag is set, so a fullUpdateViews call made while
        // the fields are still unassigned only runs the base update.
        canUpdateLabels = true;
        updateLabels();
    }

    @Override
    protected void onClick() {
        super.onClick();
        getBannerController().onBannerSelected();
        vkProvider.openVK();
    }

    @Override
    public void fullUpdateViews() {
        super.fullUpdateViews();
        updateLabels();
    }

    private void updateLabels() {
        if (!canUpdateLabels) return;

        if (vkProvider.isLoggedIn()) {
            int count = vkProvider.getFriendsCount();
            // The count is printed with Locale.ENGLISH and also passed to the localized format,
            // e.g. 3 gives "3 " followed by CLANS_COUNTED_FRIEND formatted with 3.
            getDescFirstLine().setText(String.format(Locale.ENGLISH, "%d %s", count, l10nHelper.format("CLANS_COUNTED_FRIEND", count)));
        } else
            getDescFirstLine().setText(l10nHelper.get("CLANS_BANNER_VK_NOT_LOGGED_IN"));
    }
}
