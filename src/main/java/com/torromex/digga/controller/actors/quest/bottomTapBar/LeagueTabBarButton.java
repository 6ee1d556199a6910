/*
 * Tab button for the league screen. It shows a badge with the fixed text 1, visible only while the
 * friends manager reports an available league reward. Visibility is checked once in the
 * constructor and again after bus event 450 or 451, each posted to the libGDX application thread;
 * there is no timer. Calling dispose cancels both bus subscriptions.
 */
package com.torromex.digga.controller.actors.quest.bottomTapBar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.controller.actors.shop.ShopState;
import com.torromex.digga.controller.actors.shop.bottomTapBar.InformationTabBarButton;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.friends.FriendsManager;

import rx.subscriptions.CompositeSubscription;

class LeagueTabBarButton extends InformationTabBarButton {

    @Override
    protected ShopState getButtonState() {
        return ShopState.League;
    }

    private CompositeSubscription subscription;

    @SuppressWarnings("FieldCanBeLocal")
    private FriendsManager friendsManager = CoreManager.getInstance().getFriendsManager();

    LeagueTabBarButton(AssetManager assetManager) {
        super(assetManager);
        // The text never changes after this; only visibility is updated, in updateNotification.
        updateText("1");
        subscription = new CompositeSubscription();
        subscription.addAll(
            GlobalEventBus.subscribeOnEvent(451,
                this::postUpdateNotification),
            GlobalEventBus.subscribeOnEvent(450,
                this::postUpdateNotification)
        );
        updateNotification();
    }

    @Override
    protected String getClosedImageName() {
        return "quest_tabbar_icon_leagues";
    }

    @Override
    protected String getUnselectedImageName() {
        return "quest_tabbar_icon_leagues";
    }

    @Override
    protected String getSelectedImageName() {
        return "quest_tabbar_icon_selected_league";
    }

    @Override
    protected String getDescription() {
        return "TABBAR_LEAGUES";
    }

    @Override
    public void dispose() {
        super.dispose();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Both bus events share this handler, so either one triggers the same refresh on the
     * application thread.
     */
    private void postUpdateNotification() {
        Gdx.app.postRunnable(this::updateNotification);
    }

    private void updateNotification() {
        boolean isVisible = friendsManager.isAvailableLeagueReward();
        setInformationVisible(isVisible);
    }

}
