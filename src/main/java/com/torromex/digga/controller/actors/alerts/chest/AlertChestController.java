/*
 * Base for chest reward alerts. onAlertSet stores the alert's Chest before the parent handles the
 * alert, and updateView then shows either a direct take group or a watch-ad group, depending on
 * the chest's no-ads flag. Taking opens the chest through the game manager and closes the alert.
 * Watching an ad registers this alert with the loader, and each of the four ad callbacks removes
 * it again.
 */
package com.torromex.digga.controller.actors.alerts.chest;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertRewardController;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.chests.Chest;

abstract class AlertChestController extends AlertRewardController {

    private static final String AD_VIEW_SOURCE = "CHEST";

    private Chest chest;

    protected boolean rewarded = false;

    AlertChestController(AlertContainerController alertContainer, AssetManager assetManager) {
        super(alertContainer, assetManager);
    }

    protected Chest getChest() {
        return chest;
    }

    @Override
    protected void onAlertSet() {
        // Stored before super.onAlertSet so anything the parent runs during that call already sees
        // this alert's chest.
        chest = (Chest) getAlert().alertInfo.get(AlertInfo.chest.key);
        super.onAlertSet();
    }

    @Override
    protected void updateView() {
        Group takeGroup = getTakeGroup();
        Group adsGroup = getAdsGroup();

        // Exactly one of the two groups is visible; a null chest falls back to the take group.
        takeGroup.setVisible(chest == null || chest.getChestData().isNoAds());
        adsGroup.setVisible(!takeGroup.isVisible());
    }

    @Override
    protected void onTake() {
        if (getChest() != null) {
            CoreManager.getInstance().getGameManager().openChest(getChest(), null, null);
        }
        closeRequest();
    }

    @Override
    protected final void onWatchAd() {
        Loader.getInstance().addRequester(this);
        // The first callback marks the reward and hides the ad offer, the second closes the alert,
        // and the last two only release the loader.
        CoreManager.getInstance().getAdvertisementManager().showRewardedAd(new AdvertisementCallback(() -> {
            Loader.getInstance().removeRequester(this);
            hideAdvertisement();
            rewarded = true;
        }, () -> {
            Loader.getInstance().removeRequester(this);
            closeRequest();
        }, () -> {
            Loader.getInstance().removeRequester(this);
        }, (error, message) -> {
            Loader.getInstance().removeRequester(this);
        }), AD_VIEW_SOURCE);
    }

    @Override
    public boolean onBackPressed() {
        // Back presses always return true here without closing the alert.
        return true;
    }
}
