/*
 * Shows the general subscription offer: a dimming backdrop that closes the alert when tapped, and
 * a ProSubscriptionElement near the bottom edge. When the alert info carries a crystal amount,
 * onAlertSet draws a bonus marker under the element and remembers the amount. onBuyRequest then
 * credits those crystals, logs the subscription and closes. applySafeArea lifts the element by the
 * bottom inset, and startWork and closeRequest report opening and closing to UIStack.
 */
package com.torromex.digga.controller.actors.alerts.subscription;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CastHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.actors.crystalShop.ProSubscriptionElement;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.entities.ShopItem;

import java.util.Map;

public class AlertSubscriptionController extends AlertController implements ISafeAreaSlave {
    private final static Color BROWN_COLOR = new Color(0x4a4646ff);
    private final static Color GREEN_COLOR = new Color(0x47bc52ff);
    private final static Color PRICE_COLOR = new Color(0xeddfc3ff);
    private final static Color DARK_COLOR = new Color(0x957369ff);
    private final static Color SUBSCRIBE_COLOR = Color.WHITE;

    private AssetManager assetManager;

    /**
     * Positioned in createViews and moved again by applySafeArea. addBonus reads its position to
     * place the bonus actors.
     */
    private ProSubscriptionElement subscriptionController;
    private TextureAtlas atlas;

    /**
     * Stays zero unless addBonus receives a non-null amount, so crystals are credited only for
     * alerts that carried one.
     */
    private BBNumber bonus = NumberFactory.ZERO;

    public AlertSubscriptionController(
        final AlertContainerController alertContainerController,
        final AssetManager assetManager
    ) {
        super(alertContainerController);
        this.assetManager = assetManager;
        // Uses the full game size so the backdrop, which fills its parent, covers the whole
        // screen.
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());
        createViews();
    }

    /**
     * Content is fixed at construction and in onAlertSet, so there is nothing to refresh here.
     */
    @Override
    protected void updateView() {}

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Keeps the element 80 scaled units above the bottom inset: with an inset of 34, the
        // element's bottom sits at scale(80) + 34.
        subscriptionController.setPosition(
                getWidth() / 2,
                ScaleHelper.scale(80) + safeArea.bottom,
                Align.bottom
        );
    }

    @Override
    protected void startWork() {
        super.startWork();
        UIStack.onOpen(UIStack.Controller.SubscriptionAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.controllerClosed();
    }

    private void createViews() {
        // The sprite pack must already be loaded. The atlas is stored for onAlertSet.
        atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        Image black = new Image(TextureHelper.fromColor(0xb3));
        black.setFillParent(true);
        // Closes the alert on taps that the subscription element does not take; the element is
        // added later and so sits above the backdrop.
        black.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                closeRequest();
            }
        });
        addActor(black);

        // this::onBuyRequest receives the chosen shop item, and the advantage and test-period
        // sections are switched on.
        subscriptionController = new ProSubscriptionElement(assetManager, this::onBuyRequest, true);
        subscriptionController.setPosition(getWidth() / 2, ScaleHelper.scale(80), Align.bottom);
        subscriptionController.setAdvantageEnabled(true);
        subscriptionController.setTestPeriodEnabled(true);
        addActor(subscriptionController);
    }

    private void onBuyRequest(final ShopItem shopItem) {
        // The lambda passed to buy credits the bonus, logs analytics and closes the alert. The
        // last two arguments are null.
        CoreManager.getInstance().getShopManager().buy(shopItem, () -> {
            // Only a positive bonus is credited, and the amount is rebuilt from its string form
            // before addCrystals.
            if(bonus.compareTo(NumberFactory.ZERO) > 0) {
                CoreManager.getInstance().getShopManager().addCrystals(NumberFactory.fromString(bonus.toString()));
            }

            CoreManager.getInstance()
                .getAnalyticsManager()
                .onSubscribedOnAlert(shopItem.getData().getSubscriptionKind());

            closeRequest();
        }, null,
                null
        );
    }

    /**
     * Records the bonus and draws an arrow, a crystal icon, a "+amount" label and a description
     * below the element. A null amount returns early, leaving the bonus at zero and drawing
     * nothing. Positions use where the element is at call time, and applySafeArea does not move
     * these actors.
     */
    private void addBonus(final TextureAtlas atlas, final BBNumber bonus) {
        if(bonus == null) {
            return;
        }

        this.bonus = bonus;

        Image arrow = new Image(atlas.findRegion("subscription_ext_arrow"));
        ScaleHelper.setSize(arrow, 66, 8);
        // The arrow's top hangs 18 units below the element's bottom, centered under it.
        arrow.setPosition(
            subscriptionController.getX(Align.center),
            subscriptionController.getY() - ScaleHelper.scale(18),
            Align.top
        );
        addActor(arrow);

        Image crystal = new Image(atlas.findRegion("icon_crystal_small"));
        ScaleHelper.setSize(crystal, 25, 25);
        // The crystal's top-right corner sits at the arrow's right end, 2 units under the arrow.
        crystal.setPosition(arrow.getRight(), arrow.getY() - ScaleHelper.scale(2), Align.topRight);
        addActor(crystal);

        // cpy gives the label its own Color, so later tinting cannot change the shared constant.
        Label.LabelStyle style = new Label.LabelStyle(
            FontUtils.getInstance().get(FontUtils.Font.Regular),
            SUBSCRIBE_COLOR.cpy()
        );

        // The amount is shown through its string form, so a bonus of 50 reads "+50". The label's
        // right edge stops 2 units left of the crystal, centered on it vertically.
        Label bonusValue = new Label(String.format("+%s", bonus), style);
        bonusValue.setFontScale(ScaleHelper.scaleFont(20));
        bonusValue.pack();
        bonusValue.setPosition(
            crystal.getX() - ScaleHelper.scale(2),
            crystal.getY(Align.center),
            Align.right
        );
        addActor(bonusValue);

        Label.LabelStyle descStyle = new Label.LabelStyle(
            FontUtils.getInstance().get(FontUtils.Font.Regular),
            PRICE_COLOR.cpy()
        );

        Label bonusDesc = new Label(LocalizationManager.get("SUB_ALERT_BONUS_DESC"), descStyle);
        bonusDesc.setFontScale(ScaleHelper.scaleFont(9));
        bonusDesc.pack();

        // The description is centered under the arrow, with its top 2 units below the crystal.
        bonusDesc.setPosition(
            arrow.getX(Align.center),
            crystal.getY() - ScaleHelper.scale(2),
            Align.top
        );
        addActor(bonusDesc);
    }

    @Override
    protected void onAlertSet() {
        super.onAlertSet();
        Map<String, Object> info = getAlert().alertInfo;
        // An alert without info gets no bonus.
        if(info == null) {
            return;
        }

        if(info.containsKey(AlertInfo.crystals.key)) {
            // The CastHelper.as result goes to addBonus, which ignores null.
            addBonus(atlas, CastHelper.as(info.get(AlertInfo.crystals.key), BBNumber.class));
        }
    }
}
