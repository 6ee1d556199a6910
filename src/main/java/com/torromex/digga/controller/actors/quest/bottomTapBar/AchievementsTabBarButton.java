/*
 * Tab button for the achievements screen. It keeps its information badge hidden, reapplies that on
 * a one-second timer, and reports ShopState.Achievements as its state.
 */
package com.torromex.digga.controller.actors.quest.bottomTapBar;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.digga.controller.actors.shop.ShopState;
import com.torromex.digga.controller.actors.shop.bottomTapBar.InformationTabBarButton;

class AchievementsTabBarButton extends InformationTabBarButton {

    private static final float TICK_PERIOD = 1f;

    /**
     * Starts below zero so the first act call refreshes at once. With a steady delta the second
     * call refreshes too, because the timer then sits at minus delta; after that it refreshes
     * about once per TICK_PERIOD.
     */
    private float timer = -1;

    @Override
    protected ShopState getButtonState() {
        return ShopState.Achievements;
    }

    AchievementsTabBarButton(AssetManager assetManager) {
        super(assetManager);

        updateText();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (timer <= 0) {
            timer += TICK_PERIOD;
            updateText();
        }
        timer -= delta;
    }

    private void updateText() {
        setInformationVisible(false);
    }


    @Override protected String getClosedImageName() {
        return "quest_tabbar_icon_achievements";
    }

    @Override protected String getUnselectedImageName() {
        return "quest_tabbar_icon_achievements";
    }

    @Override protected String getSelectedImageName() {
        return "quest_tabbar_icon_selected_achievements";
    }

    @Override
    protected String getDescription() {
        return "TABBAR_ACHIEVEMENTS";
    }

}
