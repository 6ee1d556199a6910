/*
 * Shows a gift alert offering a coin amount and credits it through the shop manager when its
 * button is tapped. The base constructor builds the layout and calls createDataInCircle to add the
 * localized title and coin icon. updateView then reads the amount from the alert's info map,
 * formats it with CurrencyHelper and hands it to setValue. startWork and closeRequest wrap the
 * base behaviour with UIStack open and close calls.
 */
package com.torromex.digga.controller.actors.alerts.currencyGift;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

public class AlertCoinsGiftController extends AlertGiftController {
    /**
     * This initializer runs only after the base constructor returns, so coins is still unset while
     * createDataInCircle runs. It remains ZERO until updateView reads the alert, so a take before
     * that adds zero.
     */
    private BBNumber coins = NumberFactory.ZERO;

    public AlertCoinsGiftController(AlertContainerController alertContainerController, AssetManager assetManager) {
        super(alertContainerController, assetManager);
    }

    @Override
    protected void updateView() {
        super.updateView();
        // The value stored under the coins key must be a BBNumber, or this cast throws
        // ClassCastException.
        coins = (BBNumber) getAlert().alertInfo.get(AlertInfo.coins.key);
        String value = CurrencyHelper.getLetterFormattedAmount(coins);
        setValue(value);
    }


    @Override
    protected void createDataInCircle(Group magicPart) {
        // getAssetManager works here even though this runs inside the base constructor, because
        // that constructor stores the manager before it calls generateMainPart.
        TextureAtlas alertAtlas = (TextureAtlas) getAssetManager().get(TextureHelper.getAlertSpritePackPath());

        createTitle(LocalizationManager.get("MTG_FLOOR_BONUS_COINS_TITLE"));

        TextureRegion coinsTexture = alertAtlas.findRegion("fw_outcome_coins_large");
        createGiftImage(new TextureRegionDrawable(coinsTexture));
    }

    @Override
    void take() {
        // coins was already captured by updateView, so closing first does not change the amount
        // added next.
        closeRequest();
        CoreManager.getInstance().getShopManager().addCoins(coins);
    }

    @Override
    protected void startWork() {
        super.startWork();
        UIStack.onOpen(UIStack.Controller.CoinsGiftAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.controllerClosed();
    }
}
