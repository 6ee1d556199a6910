/*
 * Alert-style banner that shows the player's league number and place and opens the league screen
 * on click. If LeagueProvider reports stale data, fullUpdateViews shows a wait text and requests
 * an update: success runs it again and failure shows an error text. Otherwise it fills the labels
 * from the provider's current data. In both cases it then widens the banner if the header
 * overflows.
 */
package com.torromex.clanplatform.ui.banners.viewController;

import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.banners.controller.banner.BannerController;
import com.torromex.clanplatform.ui.providers.LeagueProvider;

public class LeagueBannerViewController extends BaseAlertBannerViewController {

    private final static float WIDTH = 130;

    private IL10nHelper l10nHelper;
    private LeagueProvider leagueProvider;

    private boolean isInitiated;

    LeagueBannerViewController(BannerController bannerController) {
        super(bannerController, WIDTH);

        ClansCore core = ClansCore.getInstance();

        l10nHelper = core.getL10nHelper();
        leagueProvider = core.getLeagueProvider();

        isInitiated = true;
        fullUpdateViews();
    }

    @Override
    protected void onClick() {
        super.onClick();
        leagueProvider.openLeague();
    }

    @SuppressWarnings("Convert2MethodRef")
    @Override
    protected void fullUpdateViews() {
        // Returns early while the providers are still unset, as when called before the constructor
        // body assigns them.
        if (!isInitiated) return;

        super.fullUpdateViews();

        if(leagueProvider.isNeedUpdate()) {
            getHeaderLabel().setText(l10nHelper.get("CLANS_BANNER_WAIT"));
            getDescFirstLine().setText(null);
            getDescSecondLine().setText(null);
            // The success callback re-enters this method, which reaches updateLabels when
            // isNeedUpdate returns false.
            leagueProvider.update(() -> fullUpdateViews(),
                    () -> onLeagueUpdateFail());
        } else {
            updateLabels();
        }

        getHeaderLabel().pack();

        IScaleHelper scaleHelper =  ClansCore.getInstance().getResourceManager().getHelperProvider().getScaleHelper();

        // The banner only grows here: a header ending at 140 with scale(12) = 12 sets the width to
        // 152, while a header that fits leaves the width as it is.
        if(getHeaderLabel().getRight() > getWidth()) {
            setWidth(getHeaderLabel().getRight() + scaleHelper.scale(12));
        }
    }

    private void onLeagueUpdateFail() {
        // Calls the base version rather than the override, so a failure does not start another
        // update request.
        super.fullUpdateViews();

        getHeaderLabel().setText(l10nHelper.get("CLANS_BANNER_ERROR"));
        getDescFirstLine().setText(null);
        getDescSecondLine().setText(null);
    }

    private void updateLabels() {
        int number = leagueProvider.getLeagueNumber();
        int place = leagueProvider.getPlace();

        getHeaderLabel().setText(l10nHelper.format(
                "CLANS_CLAN_MEMBER_LEAGUE_TEXT", number).toUpperCase());
        getDescFirstLine().setText(l10nHelper.format("CLANS_CLAN_PLACE", place));
        // The second line offers the reward only while the banner is active; otherwise it is set
        // to an empty string.
        if (getBannerController().getBanner().isActive()) {
            getDescSecondLine().setText(l10nHelper.get("CLANS_TAKE_REWARD_BUTTON"));
        } else {
            getDescSecondLine().setText("");
        }
    }
}
