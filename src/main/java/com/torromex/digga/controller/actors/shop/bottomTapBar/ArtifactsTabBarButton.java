/*
 * Shows a badge on the artifacts tab with how many artifacts can be bought, preferring gold over
 * crystals. The count is checked once at construction and then again about once a second from act.
 */
package com.torromex.digga.controller.actors.shop.bottomTapBar;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.torromex.common.helpers.DiggerHelper;
import com.torromex.digga.controller.actors.shop.ShopState;
import com.torromex.digga.model.core.CoreManager;

class ArtifactsTabBarButton extends InformationTabBarButton {
    /**
     * Seconds between badge refreshes; act counts timer down by each frame's delta.
     */
    private static final float REFRESH_TIME = 1;

    private float timer = REFRESH_TIME;

    ArtifactsTabBarButton(final AssetManager assetManager) {
        super(assetManager);
        updateText();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        timer -= delta;
        // The check is strict, so the refresh fires on the first frame that pushes timer below
        // zero. Any overshoot is dropped when timer resets to a full second.
        if (timer < 0){
            updateText();
            timer = REFRESH_TIME;
        }
    }

    @Override
    protected ShopState getButtonState() {
        return ShopState.Artifacts;
    }

    @Override
    protected String getClosedImageName() {
        return "landing_tabbar_icon_powerup";
    }

    @Override
    protected String getUnselectedImageName() {
        return "shop_tabbar_icon_powerup";
    }

    @Override
    protected String getSelectedImageName() {
        return "shop_tabbar_icon_selected_powerup";
    }

    @Override
    protected String getDescription() {
        return "TABBAR_POWERUPS";
    }

    /**
     * Gold takes priority, and the crystal count is only queried when nothing is available for
     * gold. For example, gold 0 and crystal 3 give a blue badge reading 3, gold 2 gives a red
     * badge reading 2 whatever the crystal count, and both 0 hide the badge.
     */
    private void updateText(){
        int availableArtifactsForGold = DiggerHelper.getAvailableArtifactsForGold(CoreManager.getInstance().getGameManager(),
                CoreManager.getInstance().getShopManager());
        if (availableArtifactsForGold == 0){
            int availableArtifactsForCrystal = DiggerHelper.getAvailableArtifactsForCrystal(CoreManager.getInstance().getGameManager(),
                    CoreManager.getInstance().getShopManager());
            if (availableArtifactsForCrystal == 0){
                setInformationVisible(false);
            }
            else {
                setInformationVisible(true);
                setInformationColor(new Color(0x0c92fcff));
                updateText(String.valueOf(availableArtifactsForCrystal));
            }
        }
        else {
            setInformationVisible(true);
            setInformationColor(new Color(0xe74c4cff));
            updateText(String.valueOf(availableArtifactsForGold));
        }
    }
}
