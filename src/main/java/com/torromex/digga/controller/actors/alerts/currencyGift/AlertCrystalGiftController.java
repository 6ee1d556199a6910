/*
 * Shows a gift alert offering crystals and credits them through the shop manager when its button
 * is tapped. The base constructor builds the layout and calls createDataInCircle to add the
 * localized title and crystal icon. updateView reads the amount from the alert's info map and
 * shows it with plain toString rather than letter formatting. startWork and closeRequest pair
 * UIStack open and close notifications around the base behaviour.
 */
package com.torromex.digga.controller.actors.alerts.currencyGift;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

public class AlertCrystalGiftController extends AlertGiftController {
    /**
     * This initializer runs after the base constructor has already called createDataInCircle.
     * Until updateView assigns it, take would add ZERO.
     */
    private BBNumber crystals = NumberFactory.ZERO;

    public AlertCrystalGiftController(AlertContainerController alertContainerController, AssetManager assetManager) {
        super(alertContainerController, assetManager);
    }

    @Override
    protected void updateView() {
        super.updateView();
        // The value under the crystals key must be a BBNumber or the cast throws. A null value
        // would fail on the toString call below.
        crystals = (BBNumber) getAlert().alertInfo.get(AlertInfo.crystals.key);
        String value = crystals.toString();
        setValue(value);
    }


    @Override
    protected void createDataInCircle(Group magicPart) {
        TextureAtlas alertAtlas = (TextureAtlas) getAssetManager().get(TextureHelper.getAlertSpritePackPath());

        createTitle(LocalizationManager.get("MTG_FLOOR_BONUS_PREMIUM_TITLE"));

        TextureRegion crystalTexture = alertAtlas.findRegion("alert_gift_crystal_icon_big");
        createGiftImage(new TextureRegionDrawable(crystalTexture));
    }

    @Override
    void take() {
        // crystals was captured in updateView before this, so closing first does not affect the
        // amount credited.
        closeRequest();
        CoreManager.getInstance().getShopManager().addCrystals(crystals);
    }

    @Override
    protected void startWork() {
        super.startWork();
        UIStack.onOpen(UIStack.Controller.CrystalGiftAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.controllerClosed();
    }
}
