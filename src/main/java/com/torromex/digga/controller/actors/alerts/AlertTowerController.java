/*
 * Hosts a tower minigame controller created by MTGPlatform at the alert's full size, and puts a
 * coin and crystal panel inside it. The constructor builds the game, builds the panel, subscribes
 * to shop currency changes and subscribes to the game's rewarded-ad requests.
 * MTGControllerListener maps game callbacks to closing the alert and showing or hiding the panel.
 * startWork and closeRequest report the alert to UIStack, and dispose releases the game and the ad
 * subscription.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.mtg.controller.MTGController;
import com.torromex.mtg.model.MTGPlatform;

import rx.Subscription;

public class AlertTowerController extends AlertController implements ISafeAreaSlave {
    private MTGController mtgController;
    /**
     * Kept so dispose can unsubscribe from the game's ad requests.
     */
    private Subscription adSubdscription;

    private Group currencyGroup;
    private Label coinLabel;
    private Image coinImage;
    private Label crystalLabel;
    private Image crystalImage;

    /**
     * Mirrors the panel's visibility and is applied when the panel is created.
     */
    private boolean isInfoVisible = true;

    private static final String AD_VIEW_SOURCE = "Tower game";

    AlertTowerController(AlertContainerController parent, AssetManager assetManager) {
        super(parent);
        setSize(parent.getWidth(), parent.getHeight());

        // The game controller must exist before createCurrencyGroup, which hands the panel to it
        // through putActor.
        mtgController = MTGPlatform.getInstance().createController(getWidth(), getHeight());
        mtgController.setMTGControllerListener(new MTGControllerListener());
        addActor(mtgController);

        createCurrencyGroup((TextureAtlas) assetManager.get(TextureHelper.getDefaultSpritePackPath()));

        // Updates are posted to the application thread, so label changes happen there whatever
        // thread raises the currency event.
        CoreManager.getInstance().getShopManager().getState().getCoinsValueChangedEvent().subscribe((one) -> Gdx.app.postRunnable(this::updateCurrencyGroup));
        CoreManager.getInstance().getShopManager().getState().getCrystalsValueChangedEvent().subscribe((two) -> Gdx.app.postRunnable(this::updateCurrencyGroup));

        initSubscriptions();
    }

    private void initSubscriptions(){
        // For each ad request, this adds the alert to the Loader requesters and shows a rewarded
        // ad. All four callbacks remove the requester again. Only the first callback runs the
        // game's runnable, and the error callback also logs the message.
        adSubdscription = MTGPlatform.getInstance().getGameManager().getAdsRequestedEvent().subscribe((runnable) -> {
            Loader.getInstance().addRequester(AlertTowerController.this);
            CoreManager.getInstance().getAdvertisementManager().showRewardedAd(
                    new AdvertisementCallback(
                            () -> {
                                Loader.getInstance().removeRequester(AlertTowerController.this);
                                runnable.run();
                            },
                            () -> Loader.getInstance().removeRequester(AlertTowerController.this),
                            () -> Loader.getInstance().removeRequester(AlertTowerController.this),
                            (code, msg) -> {
                                Loader.getInstance().removeRequester(AlertTowerController.this);
                                Gdx.app.log(this.getClass().getCanonicalName(), msg);
                            }
                    ),
                    AD_VIEW_SOURCE
            );
        });
    }

    /**
     * Lays the panel out left to right: coin label at 10, coin icon 2 after it, crystal label 8
     * after that, then the crystal icon. The panel width is that span plus 20, and the panel is
     * anchored top-right 18 in from the corner (all scaled).
     */
    private void createCurrencyGroup(TextureAtlas packAtlas) {
        crystalImage = new Image(
                packAtlas.findRegion("icon_crystal_big")
        );

        ScaleHelper.setSize(crystalImage, 25.0f, 25.0f);

        Label.LabelStyle crystalLabelStyle = new Label.LabelStyle();
        crystalLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        crystalLabelStyle.fontColor = new Color(933885951);

        crystalLabel = new Label("", crystalLabelStyle);
        crystalLabel.setFontScale(
                ScaleHelper.scaleFont(20.0f)
        );
        crystalLabel.setText(
                CurrencyHelper.getLetterFormattedAmount(
                        CoreManager.getInstance().getShopManager().getState().getCrystals()));
        crystalLabel.pack();
        // Right alignment applies within the packed label bounds.
        crystalLabel.setAlignment(Align.right);

        // coins

        coinImage = new Image(
                packAtlas.findRegion("icon_coin_big")
        );

        ScaleHelper.setSize(coinImage, 25.0f, 25.0f);

        Label.LabelStyle coinLabelStyle = new Label.LabelStyle();
        coinLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        coinLabelStyle.fontColor = new Color(1246119679);

        coinLabel = new Label("", coinLabelStyle);
        coinLabel.setFontScale(
                ScaleHelper.scaleFont(20.0f)
        );
        coinLabel.setText(
                CurrencyHelper.getLetterFormattedAmount(
                        CoreManager.getInstance().getShopManager().getState().getCoins()));
        coinLabel.pack();
        coinLabel.setAlignment(Align.right);

        currencyGroup = new Group();
        currencyGroup.setHeight(ScaleHelper.scale(40));

        coinLabel.setPosition(
                ScaleHelper.scale(10),
                currencyGroup.getHeight() / 2.0f,
                Align.left);
        coinImage.setPosition(
                coinLabel.getRight() + ScaleHelper.scale(2),
                coinLabel.getY(Align.center),
                Align.left);

        crystalLabel.setPosition(
                coinImage.getRight() + ScaleHelper.scale(8),
                coinImage.getY(Align.center),
                Align.left
        );

        crystalImage.setPosition(
                crystalLabel.getRight(),
                crystalLabel.getY(Align.center) - ScaleHelper.scale(1),
                Align.left
        );

        // Example with scaled units: if the coin label starts at 10 and the crystal icon ends at
        // 150, the width is 150-10+20 = 160.
        currencyGroup.setWidth(
                crystalImage.getRight() - coinLabel.getX() + ScaleHelper.scale(20)
        );

        currencyGroup.setPosition(
                getWidth() - ScaleHelper.scale(18),
                getHeight() - ScaleHelper.scale(18),
                Align.topRight);

        currencyGroup.addActor(coinLabel);
        currencyGroup.addActor(coinImage);

        currencyGroup.addActor(crystalLabel);
        currencyGroup.addActor(crystalImage);

        // The nine-patch fills the group and is sent to the back so labels and icons draw over it.
        Image currencyBackground = new Image(packAtlas.createPatch("light_blue_bg_r8"));
        currencyBackground.setFillParent(true);

        currencyGroup.addActor(currencyBackground);
        currencyBackground.toBack();

        // The panel goes into the game controller rather than this alert, so it draws as part of
        // the game.
        mtgController.putActor(currencyGroup);

        currencyGroup.setVisible(isInfoVisible);
    }

    /**
     * Re-packs both labels for their new text and repeats the constructor layout so wider amounts
     * push the icons right.
     */
    private void updateCurrencyGroup() {
        crystalLabel.setText(CurrencyHelper.getLetterFormattedAmount(
                CoreManager.getInstance().getShopManager().getState().getCrystals()));
        crystalLabel.pack();

        coinLabel.setText(CurrencyHelper.getLetterFormattedAmount(
                CoreManager.getInstance().getShopManager().getState().getCoins()));
        coinLabel.pack();

        coinLabel.setPosition(
                ScaleHelper.scale(10),
                currencyGroup.getHeight() / 2.0f,
                Align.left);
        coinImage.setPosition(
                coinLabel.getRight() + ScaleHelper.scale(2),
                coinLabel.getY(Align.center),
                Align.left);

        crystalLabel.setPosition(
                coinImage.getRight() + ScaleHelper.scale(8),
                coinImage.getY(Align.center),
                Align.left
        );

        crystalImage.setPosition(
                crystalLabel.getRight(),
                crystalLabel.getY(Align.center) - ScaleHelper.scale(1),
                Align.left
        );

        currencyGroup.setWidth(
                crystalImage.getRight() - coinLabel.getX() + ScaleHelper.scale(20)
        );
        // Keeps the current top instead of recomputing it, so any safe-area offset from
        // applySafeArea survives; the right edge stays fixed while the width changes.
        currencyGroup.setPosition(getWidth() - ScaleHelper.scale(18), currencyGroup.getTop(), Align.topRight);
    }

    @Override
    public void applySafeArea(SafeArea area) {
        // Moves the panel down by the top safe-area inset, then passes the area on to the game.
        currencyGroup.setPosition(
                getWidth() - ScaleHelper.scale(18),
                getHeight() - ScaleHelper.scale(18) - area.top,
                Align.topRight
        );

        mtgController.applySafeArea(area);
    }

    @Override
    protected void onAlertSet() {
        super.onAlertSet();
    }

    @Override
    protected void updateView() {
        // Showing the alert shows the game.
        mtgController.show();
    }

    @Override
    protected void startWork() {
        super.startWork();
        // Registers the alert with UIStack when it opens; closeRequest unregisters it.
        UIStack.onOpen(UIStack.Controller.TowerAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.closed(UIStack.Controller.TowerAlert);
    }

    @Override
    public void dispose() {
        super.dispose();
        mtgController.dispose();

        // Clearing the field after unsubscribing means a repeated dispose skips the unsubscribe.
        if (adSubdscription != null) {
            adSubdscription.unsubscribe();
            adSubdscription = null;
        }
    }

    /**
     * Relays game callbacks to this alert: a close request closes the alert, and the panel
     * callbacks update both the panel and isInfoVisible.
     */
    private class MTGControllerListener implements MTGController.MTGControllerListener {
        @Override
        public void onCloseRequest() {
            closeRequest();
        }

        @Override
        public void showInfoPanel() {
            currencyGroup.setVisible(true);
            isInfoVisible = true;
        }

        @Override
        public void hideInfoPanel() {
            currencyGroup.setVisible(false);
            isInfoVisible = false;
        }
    }
}
