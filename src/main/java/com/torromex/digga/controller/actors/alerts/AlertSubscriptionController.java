/*
 * Builds a full-screen subscription offer: a dimmed backdrop, a red header badge, a main frame
 * listing selling points with check marks, and a dark bottom frame with the price and a green
 * subscribe button. The constructor looks up the PRO shop item and lays out every view once, in a
 * fixed order. `onAlertSet` can then add a crystal bonus from the alert's info map. Tapping the
 * button buys the item; on success it grants the stored bonus, reports to analytics and closes.
 * Tapping the backdrop outside the frames closes the alert without buying.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CastHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.entities.ProSubscription;
import com.torromex.digga.model.shop.entities.ShopItem;

import java.math.BigInteger;
import java.util.Map;

public class AlertSubscriptionController extends AlertController {

    // title and description text colors
    private static final Color BROWN_COLOR = new Color(0x4A4646FF);

    // price colors
    private static final Color PRICE_COLOR = new Color(0xEDDFC3FF);
    private static final Color DARK_COLOR = new Color(0x957369FF);

    // subscribe button colors
    private static final Color GREEN_COLOR = new Color(0x47BC52FF);
    private static final Color SUBSCRIBE_COLOR = Color.WHITE;

    private TextureAtlas atlas;
    private AssetManager assetManager;
    private Runnable requestPermissionRunnable;
    /**
     * Starts at zero, so a purchase grants crystals only after `addBonus` has stored a positive
     * amount.
     */
    private BigInteger bonus = BigInteger.ZERO;
    /**
     * Looked up by the PRO subscription's shop item id; the price labels are built only when this
     * is non-null.
     */
    private ShopItem shopItem;
    private Image mainFrame;
    private Image bottomFrame;



    public AlertSubscriptionController(AlertContainerController rootController, AssetManager assetManager) {
        super(rootController);
        this.assetManager = assetManager;

        // Covers the whole game area so the backdrop fills the screen.
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());
        shopItem = CoreManager.getInstance().getShopManager().getState().getShopItemById(ProSubscription.Kind.PRO.shopItemId);
        // Order matters: `createFrames` sets `mainFrame` and `bottomFrame`, which the two
        // description methods and `addBonus` position against.
        createViews();
    }

    private void createViews() {
        atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // Added first, so it sits below the frames; taps that land on a frame hit that actor
        // instead and do not reach this close listener.
        Image background = new Image(TextureHelper.fromColor(0xB3));
        background.setFillParent(true);
        background.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                closeRequest();
            }
        });
        addActor(background);

        createFrames(atlas);
        addMainFrameDescription(atlas);
        addBottomDescription(atlas);
    }

    /**
     * All content is fixed at construction or added in `onAlertSet`, so there is nothing to
     * refresh.
     */
    @Override
    protected void updateView() {

    }

    private void onSubscribeButtonClick() {
        // The closing steps run only in the success callback; the two null arguments give no
        // further callbacks to the buy call.
        CoreManager.getInstance().getShopManager().buy(shopItem, () -> {
            // The bonus is granted only if positive, so the default zero or a zero entry in the
            // alert info adds nothing.
            if (bonus.compareTo(BigInteger.ZERO) > 0) {
                CoreManager.getInstance().getShopManager().addCrystals(bonus);
            }
            CoreManager.getInstance().getAnalyticsManager().onSubscribedOnAlert(shopItem.getData().getSubscriptionKind());
            closeRequest();
        }, null, null);
    }

    private void addBonus(TextureAtlas atlas, BigInteger bonus) {
        // A null bonus leaves the field at zero and adds no views.
        if (bonus != null) {
            this.bonus = bonus;
            Image extArrow = new Image(atlas.findRegion("subscription_ext_arrow"));
            ScaleHelper.setSize(extArrow, 66, 5);
            // The arrow hangs just below the bottom frame, its top-right corner 44 scaled units in
            // from the frame's right edge.
            extArrow.setPosition(bottomFrame.getRight() - ScaleHelper.scale(44),
                    bottomFrame.getY() - ScaleHelper.scale(6), Align.topRight);
            addActor(extArrow);

            Image crystal = new Image(atlas.findRegion("icon_crystal_small"));
            ScaleHelper.setSize(crystal, 25, 25);
            // The crystal icon's top-right corner sits at the arrow's right end, 2 scaled units
            // lower.
            crystal.setPosition(extArrow.getRight(), extArrow.getY() - ScaleHelper.scale(2), Align.topRight);
            addActor(crystal);

            Label.LabelStyle bonusStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular),
                    SUBSCRIBE_COLOR.cpy());
            Label bonusLabel = new Label(String.format("+%s", bonus), bonusStyle);
            bonusLabel.setFontScale(ScaleHelper.scaleFont(20));
            bonusLabel.pack();
            // The "+amount" label ends 2 scaled units left of the icon, vertically centred on it.
            bonusLabel.setPosition(crystal.getX() - ScaleHelper.scale(2), crystal.getY(Align.center), Align.right);
            addActor(bonusLabel);

            Label.LabelStyle bonusDescriptionStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular),
                    PRICE_COLOR.cpy());
            Label bonusDescription = new Label(LocalizationManager.get("SUB_ALERT_BONUS_DESC"), bonusDescriptionStyle);
            bonusDescription.setFontScale(ScaleHelper.scaleFont(9));
            bonusDescription.pack();
            // The small caption is centred under the arrow, its top 2 scaled units below the
            // icon's bottom.
            bonusDescription.setPosition(extArrow.getX(Align.center), crystal.getY() - ScaleHelper.scale(2), Align.top);
            addActor(bonusDescription);
        }
    }

    private void createFrames(TextureAtlas atlas) {
        // top square for icon
        Image topFrame = new Image(atlas.createPatch("rounded_square"));
        // All three frames reuse one nine-patch, tinted differently.
        ScaleHelper.setSize(topFrame, 240, 60);
        topFrame.setColor(new Color(0xE74D4CFF));
        topFrame.setPosition(getWidth() / 2f, getHeight() - ScaleHelper.scale(73), Align.top);
        addActor(topFrame);

        // subscriber icon
        Image subscriberIcon = new Image(atlas.findRegion("pro_sign"));
        ScaleHelper.setSize(subscriberIcon, 56, 30);
        subscriberIcon.setPosition(getWidth() / 2f, topFrame.getTop(), Align.top);
        addActor(subscriberIcon);

        // main frame
        mainFrame = new Image(atlas.createPatch("rounded_square"));
        ScaleHelper.setSize(mainFrame, 256, 322);
        mainFrame.setPosition(getWidth() / 2f, getHeight() - ScaleHelper.scale(103), Align.top);
        addActor(mainFrame);

        // bottom frame
        bottomFrame = new Image(atlas.createPatch("rounded_square"));
        ScaleHelper.setSize(bottomFrame, 240, 150);
        bottomFrame.setColor(new Color(0x353232FF));
        // The frame's bottom is 69 scaled units below the main frame's bottom, but it is 150 tall,
        // so it overlaps the main frame's lower part.
        bottomFrame.setPosition(getWidth() / 2f, mainFrame.getY() - ScaleHelper.scale(69), Align.bottom);
        addActor(bottomFrame);

        // Added before the bottom frame, the main frame is brought forward so it draws over the
        // overlapping part.
        mainFrame.toFront();
    }

    private void addMainFrameDescription(TextureAtlas atlas) {
        // subscribe title
        Label.LabelStyle titleStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold),
                BROWN_COLOR.cpy());
        Label title = new Label(LocalizationManager.get("SUB_ALERT_TITLE"), titleStyle);
        title.setFontScale(ScaleHelper.scaleFont(20));
        title.setAlignment(Align.center);
        title.pack();
        title.setPosition(getWidth() / 2f, mainFrame.getTop() - ScaleHelper.scale(18), Align.top);
        addActor(title);

        float lineYPos = title.getY() - ScaleHelper.scale(24);

        // description
        Label.LabelStyle descriptionStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular),
                BROWN_COLOR.cpy());
        // Iteration 0 places the first banner image under the title. Iterations 1 to 4 each add a
        // wrapped line with key "SUB_SELL_i" and a check mark. Iteration 2 first inserts a second,
        // taller banner. `lineYPos` carries the next top edge: 12 scaled units under a banner, 8
        // under a line, plus an extra 20 above the second banner.
        for (int i = 0; i <= 4; i++) {
            if (i < 1) {
                Image subscriptionPro = new Image(atlas.findRegion("subscription_pro", 1));
                ScaleHelper.setSize(subscriptionPro, 184, 24);
                subscriptionPro.setPosition(getWidth() / 2f, title.getY() - ScaleHelper.scale(24), Align.top);
                addActor(subscriptionPro);
                lineYPos = subscriptionPro.getY() - ScaleHelper.scale(12);
            } else {
                if (i == 2) {
                    Image subscriptionPro = new Image(atlas.findRegion("subscription_pro", 2));
                    ScaleHelper.setSize(subscriptionPro, 184, 48);
                    subscriptionPro.setPosition(getWidth() / 2f, lineYPos - ScaleHelper.scale(20), Align.top);
                    addActor(subscriptionPro);
                    lineYPos = subscriptionPro.getY() - ScaleHelper.scale(12);
                }

                Label descriptionLine = new Label(LocalizationManager.get(String.format("SUB_SELL_%s", i)),
                        descriptionStyle);

                // Width is set before packing so the wrapped height is measured at 180 scaled
                // units; packing resizes the label, so the width is set again afterwards.
                descriptionLine.setWrap(true);
                descriptionLine.setAlignment(Align.topLeft);
                descriptionLine.setWidth(ScaleHelper.scale(180));
                descriptionLine.setFontScale(ScaleHelper.scaleFont(13));
                descriptionLine.pack();
                descriptionLine.setWidth(ScaleHelper.scale(180));
                // Lines share a left edge 70 scaled units in from the main frame, leaving room for
                // the check marks on their left.
                descriptionLine.setPosition(mainFrame.getX() + ScaleHelper.scale(70), lineYPos, Align.topLeft);
                addActor(descriptionLine);

                Image checkMark = new Image(atlas.findRegion("check_sign"));
                ScaleHelper.setSize(checkMark, 19, 19);
                // Each check mark ends 15 scaled units left of its line and is centred on the
                // line's height, so multi-line entries get a centred mark.
                checkMark.setPosition(descriptionLine.getX() - ScaleHelper.scale(15),
                        descriptionLine.getY(Align.center), Align.right);
                addActor(checkMark);

                lineYPos = descriptionLine.getY() - ScaleHelper.scale(8);
            }
        }
    }

    private void addBottomDescription(TextureAtlas atlas) {
        // subscribe button
        NinePatch ninePatch = atlas.createPatch("round_blank_btn");
        Image subscribeBtn = new Image(ninePatch);
        // The button tint is a copy, so the shared green constant is never changed through this
        // image.
        subscribeBtn.setColor(GREEN_COLOR.cpy());
        ScaleHelper.setSize(subscribeBtn, 126, 50);
        // The button's bottom-right corner sits 14 scaled units in from the bottom frame's right
        // and 10 up from its bottom.
        subscribeBtn.setPosition(bottomFrame.getRight() - ScaleHelper.scale(14),
                bottomFrame.getY() + ScaleHelper.scale(10), Align.bottomRight);
        subscribeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onSubscribeButtonClick();
            }
        });
        addActor(subscribeBtn);

        Label.LabelStyle subscribeStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold),
                SUBSCRIBE_COLOR.cpy());
        Label subscribeLabel = new Label(LocalizationManager.get("SUB_BUTTON"), subscribeStyle);
        subscribeLabel.setFontScale(ScaleHelper.scaleFont(14));
        subscribeLabel.pack();
        // The label lies over the button, so it is made untouchable to let taps fall through to
        // the button's listener.
        subscribeLabel.setTouchable(Touchable.disabled);
        subscribeLabel.setPosition(subscribeBtn.getX(Align.center), subscribeBtn.getY(Align.center), Align.center);
        addActor(subscribeLabel);

        // subscribe price
        if (shopItem != null) {
            Label.LabelStyle priceStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular),
                    PRICE_COLOR.cpy());
            Label price = new Label(shopItem.getPrice(), priceStyle);
            price.setFontScale(ScaleHelper.scaleFont(16));
            price.pack();
            price.setTouchable(Touchable.disabled);
            // The price ends 14 scaled units left of the button, its top 6 units below the
            // button's top, with the period caption centred beneath it.
            price.setPosition(subscribeBtn.getX() - ScaleHelper.scale(14),
                    subscribeBtn.getTop() - ScaleHelper.scale(6),
                    Align.topRight);
            addActor(price);

            Label.LabelStyle subscriptionPeriodStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular),
                    DARK_COLOR.cpy());
            Label subscriptionPeriod = new Label(LocalizationManager.get("SUB_MONTH"), subscriptionPeriodStyle);
            subscriptionPeriod.setFontScale(ScaleHelper.scaleFont(9));
            subscriptionPeriod.pack();
            subscriptionPeriod.setTouchable(Touchable.disabled);
            subscriptionPeriod.setPosition(price.getX(Align.center),
                    price.getY() - ScaleHelper.scale(3), Align.top);
            addActor(subscriptionPeriod);
        }
    }

    @Override
    protected void onAlertSet() {
        super.onAlertSet();
        // The bonus is read from the alert's info map only when the map exists and holds the
        // crystals key. The value is cast to `BigInteger` before being passed to `addBonus`, which
        // skips a null.
        Map<String, Object> info = getAlert().alertInfo;
        if (info != null) {
            if (info.containsKey(AlertInfo.crystals.key)) {
                addBonus(atlas, CastHelper.as(info.get(AlertInfo.crystals.key), BigInteger.class));
            }
        }
    }
}
