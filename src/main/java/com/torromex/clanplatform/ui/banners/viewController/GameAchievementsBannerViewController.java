/*
 * Fills the alert banner layout with a localized header and keeps it 140 units wide unless the
 * header needs more room; a tap asks the game connector to open the game achievements alert.
 */
package com.torromex.clanplatform.ui.banners.viewController;

import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.banners.controller.banner.BannerController;

class GameAchievementsBannerViewController extends BaseAlertBannerViewController {

    private static final float WIDTH = 140;

    private IL10nHelper l10nHelper;

    /**
     * Stays false while the super constructor runs, because this class's fields are assigned only
     * after it returns.
     */
    private boolean isInitiated = false;

    GameAchievementsBannerViewController(BannerController controller) {
        super(controller, WIDTH);

        ClansCore clansCore = ClansCore.getInstance();
        l10nHelper = clansCore.getL10nHelper();

        isInitiated = true;

        // This second call, made once l10nHelper is set, does the update that the super
        // constructor's call skipped.
        fullUpdateViews();
    }

    @Override
    protected void onClick() {
        super.onClick();

        ClansCore clansCore = ClansCore.getInstance();
        clansCore.getGameConnector().openGameAchievementsAlert();
    }

    @Override
    protected void fullUpdateViews() {
        // The super constructor calls this before the fields here are set
        if (!isInitiated) {
            return;
        }

        super.fullUpdateViews();

        getHeaderLabel().setText(l10nHelper.get("CLANS_GAME_ACHIEVEMENTS_BANNER"));
        getHeaderLabel().pack();

        ClansCore clansCore = ClansCore.getInstance();

        IScaleHelper scaleHelper = clansCore
                .getResourceManager()
                .getHelperProvider()
                .getScaleHelper();

        // Widens the banner to the header's right edge plus 12 units; for example, a right edge of
        // 150 in a 140-wide banner gives 162 at scale 1, and the base sizeChanged then widens the
        // card.
        if (getHeaderLabel().getRight() > getWidth()) {
            setWidth(getHeaderLabel().getRight() + scaleHelper.scale(12));
        }
    }
}
