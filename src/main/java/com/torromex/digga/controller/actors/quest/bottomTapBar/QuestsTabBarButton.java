/*
 * Tab button for the quests screen. Its badge counts waiting rewards: completed quests, plus one
 * for enabled ads and one for an available star gift. The number is recomputed in the constructor
 * and after any of five bus events, each posted to the libGDX application thread; there is no
 * periodic timer. Calling dispose cancels the subscriptions.
 */
package com.torromex.digga.controller.actors.quest.bottomTapBar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.torromex.base.GlobalEventBus;
import com.torromex.digga.controller.actors.shop.ShopState;
import com.torromex.digga.controller.actors.shop.bottomTapBar.InformationTabBarButton;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.progression.IQuestModule;
import com.torromex.digga.model.game.entities.stars.IStarsModule;

import rx.subscriptions.CompositeSubscription;

class QuestsTabBarButton extends InformationTabBarButton {

    /**
     * Both modules are fetched from the game state once, when the button is created, and kept for
     * its lifetime.
     */
    private IQuestModule questModule = CoreManager.getInstance().getGameManager().getState().getProgression().questModule();
    private IStarsModule starsModule = CoreManager.getInstance().getGameManager().getState().getStarsModule();

    private CompositeSubscription subscription;

    @Override protected ShopState getButtonState() {
        return ShopState.Quests;
    }

    QuestsTabBarButton(AssetManager assetManager) {
        super(assetManager);
        subscription = new CompositeSubscription();
        subscription.addAll(
            GlobalEventBus.subscribeOnEvent(203, () -> {
                Gdx.app.postRunnable(this::updateNotification);
            }),
            GlobalEventBus.subscribeOnEvent(201, () -> {
                Gdx.app.postRunnable(this::updateNotification);
            }),
            GlobalEventBus.subscribeOnEvent(204, () -> {
                Gdx.app.postRunnable(this::updateNotification);
            }),
            GlobalEventBus.subscribeOnEvent(205, () -> {
                Gdx.app.postRunnable(this::updateNotification);
            }),
            GlobalEventBus.subscribeOnEvent(250, () -> {
                Gdx.app.postRunnable(this::updateNotification);
            })
        );

        updateNotification();
    }

    @Override protected String getClosedImageName() {
        return "quest_tabbar_icon_quests";
    }

    @Override protected String getUnselectedImageName() {
        return "quest_tabbar_icon_quests";
    }

    @Override protected String getSelectedImageName() {
        return "quest_tabbar_icon_selected_quests";
    }

    @Override
    protected String getDescription() {
        return "TABBAR_QUESTS";
    }

    @Override
    public void dispose() {
        super.dispose();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private void updateNotification() {
        int numOfSuccessfulQuests = 0;
        // When the quest module is not activated the count stays 0 and the badge hides. Otherwise,
        // 2 completed quests with ads enabled and no gift give 3.
        if (questModule.isActivated()) {
            numOfSuccessfulQuests = questModule.getCompletedQuestCount();
            // The ads check goes through the quest module's own stars module, while the gift check
            // below uses the separately fetched starsModule field.
            if (questModule.getStarsModule().getAds().isEnabled()) {
                numOfSuccessfulQuests++;
            }
            if (starsModule.canGiveGift()) {
                numOfSuccessfulQuests++;
            }
        }
        setInformationVisible(numOfSuccessfulQuests > 0);
        // The text is set even when the badge is hidden, so in that case it holds 0.
        updateText(Integer.toString(numOfSuccessfulQuests));
    }
}
