/*
 * Tab button for the collections screen. Its badge shows a countdown while cleaning is active, or
 * otherwise a small count of pending categories. The badge is refreshed from the constructor, from
 * act each time the one-second timer runs out, and whenever bus event 220 fires; that last path is
 * posted to the libGDX application thread. Calling dispose drops the bus subscription.
 */
package com.torromex.digga.controller.actors.quest.bottomTapBar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.controller.actors.shop.ShopState;
import com.torromex.digga.controller.actors.shop.bottomTapBar.InformationTabBarButton;
import com.torromex.digga.model.collections.CollectionsManager;
import com.torromex.digga.model.core.CoreManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import rx.subscriptions.CompositeSubscription;

class CollectionsTabBarButton extends InformationTabBarButton {

    private static final float TICK_PERIOD = 1f;

    private float timer = -1;

    private Date tickDate = new Date();
    private SimpleDateFormat dateFormat;
    private CompositeSubscription subscription;

    @Override protected ShopState getButtonState() {
        return ShopState.Collections;
    }

    CollectionsTabBarButton(AssetManager assetManager) {
        super(assetManager);
        // Whatever value is set on tickDate is formatted as milliseconds in UTC, so 3723000
        // renders as 01:02:03 with no local time zone shift.
        dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        subscription = new CompositeSubscription();
        subscription.addAll(
            GlobalEventBus.subscribeOnEvent(220,
                () -> {
                    // Posted with postRunnable so the badge is changed on the application thread,
                    // whichever thread delivers the event.
                    Gdx.app.postRunnable(this::updateNotification);
                })
        );
        updateNotification();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (timer <= 0) {
            timer += TICK_PERIOD;
            updateNotification();
        }
        timer -= delta;
    }

    @Override protected String getClosedImageName() {
        return "quest_tabbar_icon_collections";
    }

    @Override protected String getUnselectedImageName() {
        return "quest_tabbar_icon_collections";
    }

    @Override protected String getSelectedImageName() {
        return "quest_tabbar_icon_selected_collections";
    }

    @Override
    protected String getDescription() {
        return "TABBAR_COLLECTIONS";
    }

    @Override
    public void dispose() {
        super.dispose();
        if (subscription != null) {
            subscription.unsubscribe();
            // Nulling the field lets a second dispose call pass without touching the subscription
            // that is already cancelled.
            subscription = null;
        }
    }

    private void updateNotification() {
        CollectionsManager collectionsManager = CoreManager.getInstance().getCollectionsManager();
        boolean isActive = collectionsManager.isCleaningActive();
        if (isActive) {
            setInformationVisible(true);
            tickDate.setTime(collectionsManager.getTimeToFinishClean());
            updateText(dateFormat.format(tickDate));
        } else {
            // Counts categories, not items, so the result is at most 2: one for any completed
            // collection and one for any cleaned item not yet taken. Three finished collections
            // and no cleaned items give 1.
            int count = 0;
            if (collectionsManager.getCompleteCollections().size() > 0) {
                count++;
            }
            if (collectionsManager.getCleanedNotTakenItems().size() > 0) {
                count++;
            }
            setInformationVisible(count > 0);
            updateText(String.valueOf(count));
        }
    }

}
