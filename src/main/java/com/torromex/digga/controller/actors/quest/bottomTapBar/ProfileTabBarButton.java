/*
 * Tab button for the profile screen. It keeps its information badge hidden, reapplies that each
 * time the one-second timer in act runs out, and reports ShopState.Profile as its state.
 */
package com.torromex.digga.controller.actors.quest.bottomTapBar;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.digga.controller.actors.shop.ShopState;
import com.torromex.digga.controller.actors.shop.bottomTapBar.InformationTabBarButton;

class ProfileTabBarButton extends InformationTabBarButton {

    private static final float TICK_PERIOD = 1f;

    /**
     * The negative start makes the first act call refresh immediately; after that, refreshes come
     * about once per TICK_PERIOD of accumulated delta.
     */
    private float timer = -1;

    @Override protected ShopState getButtonState() {
        return ShopState.Profile;
    }

    ProfileTabBarButton(AssetManager assetManager) {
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
        return "quest_tabbar_icon_profile";
    }

    @Override protected String getUnselectedImageName() {
        return "quest_tabbar_icon_profile";
    }

    @Override protected String getSelectedImageName() {
        return "quest_tabbar_icon_selected_profile";
    }

    @Override
    protected String getDescription() {
        return "TABBAR_PROFILE";
    }

}
