/*
 * Base controller pairing one banner with an optional listener; by default it needs no
 * dependencies, is never ignored, and deactivates its banner when selected. Subclasses override
 * these hooks.
 */
package com.torromex.clanplatform.ui.banners.controller.banner;

import com.torromex.clanplatform.ui.banners.viewModel.Banner;

public class BannerController {

    public interface Listener {
        void onRemind();
    }

    private Listener listener;
    private Banner banner;

    public Banner getBanner() {
        return banner;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    BannerController(Banner banner) {
        this.banner = banner;
    }

    /**
     * Deactivates the banner once it has been selected.
     */
    public void onBannerSelected() {
        getBanner().setActive(false);
    }

    /**
     * Called by BannersMetaController.initialize before isMustBeIgnored, so overrides can set up
     * what that check reads.
     */
    public void initializeDependencies() {
    }
    public boolean isMustBeIgnored() {
        return false;
    }
}
