/*
 * Ties the banner's active flag to the player's status instead of selection.
 * initializeDependencies subscribes to player updates, and each update activates the banner only
 * while the player's access level is below that of a member.
 */
package com.torromex.clanplatform.ui.banners.controller.banner;

import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.banners.viewModel.Banner;
import com.torromex.clanplatform.ui.model.entities.Player;

public class TopClansBannerController extends BannerController {
    TopClansBannerController(Banner banner) {
        super(banner);
    }

    @Override
    public void initializeDependencies() {
        super.initializeDependencies();
        // Until this subscription exists, the banner keeps whatever active flag it had.
        ClansCore.getInstance().getRequestsManager()
                .getPlayerUpdateEvent()
                    .subscribe(this::onPlayerUpdated);
    }

    private void onPlayerUpdated(Player player) {
        // For example, an access level lower than member's sets active to true; equal or higher
        // sets it to false.
        getBanner().setActive(player.getStatus().getAccessLevel() < UserStatus.member.getAccessLevel());
    }

    @Override
    public void onBannerSelected() {
        // Activity is driven by the player's status, not by selection
    }
}
