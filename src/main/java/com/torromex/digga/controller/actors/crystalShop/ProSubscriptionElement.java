/*
 * Builds a libGDX scene2d card where the player picks one of three subscription kinds (PRO, MAGIC,
 * MAGIC_PLUS), sees which subscriber features each kind includes, and sends a purchase request for
 * the chosen kind to a listener supplied by the caller. The constructor builds every child actor
 * once in createViews, sizing the group from the player's current subscription, the platform and
 * whether the info text is shown. After that, every change goes through setChosenKind:
 * refreshViews recolors the header, syncs the selector buttons, reflows the feature list, places
 * the advantage and trial badges and updates the info text, then onKindChange rebuilds the
 * subscribe button's contents. When the player already holds MAGIC_PLUS the three-button price
 * selector is never built, so uses of buttonsGroup are null-checked. Selector buttons and feature
 * views call back into setChosenKind, and its equality check ends that loop.
 */
package com.torromex.digga.controller.actors.crystalShop;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.PriceUtils;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.rtl.RtlUtils;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.SubscriptionData;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.IShopState;
import com.torromex.digga.model.shop.entities.ProSubscription;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.model.shop.entities.SubscriberFeature;
import com.torromex.digga.view.AdvantageMark;
import com.torromex.digga.view.FeatureView;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Children are placed at absolute coordinates taken from this group's own scaled size, so the
 * group's size is set before any child is created.
 */
public class ProSubscriptionElement extends Group implements Disposable {

    /**
     * Sizes and offsets in this block are unscaled values that go through ScaleHelper before use.
     */
    private static final float WIDTH = 280;
    private static final float FEATURE_WIDTH = 240;
    private static final float FEATURE_BOTTOM_SPACE = 10;
    private static final float FEATURE_TOP_OFFSET = 46;

    /**
     * createViews picks the total height from whether the selector row exists, whether showInfo is
     * set, and iOS versus other platforms. For example, a non-MAGIC_PLUS player with info shown
     * gets 616 on iOS and 524 elsewhere.
     */
    private static final float HEIGHT_WITHOUT_DESCRIPTION = 428;
    private static final float HEIGHT_WITH_DESCRIPTION = 616;
    private static final float HEIGHT_WITH_DESCRIPTION_WO_SLIDER = 472;
    private static final float HEIGHT_WITHOUT_DESCRIPTION_WO_SLIDER= 368;
    private static final float HEIGHT_WITH_DESCRIPTION_AND= 524;

    private static final float PURCHASE_BUTTON_HEIGHT = 55;
    private static final float PURCHASE_BUTTON_WIDTH = 250;
    private static final float PURCHASE_BUTTON_TOP_OFFSET = 46;

    private static final float BACKGROUND_TOP_OFFSET = 30;
    private static final float BACKGROUND_TOP_HEIGHT = 550;
    private static final float BACKGROUND_WIDTH = 280;
    private static final Color BACKGROUND_TOP_COLOR = Color.WHITE;
    private static final Color BACKGROUND_BOT_COLOR = new Color(0xF4F1EDFF);
    private static final float BOTTOM_BACKGROUND_TOP_OFFSET = 282;

    /**
     * These header tints are reused for the checked selector buttons so the selected button
     * matches the header: LITE goes with PRO, PRO with MAGIC and PRO_PLUS with MAGIC_PLUS.
     */
    private static final Color HEADER_LITE_COLOR = new Color(0x97C7C4FF);
    private static final Color HEADER_PRO_COLOR = new Color(0xE74D4CFF);
    private static final Color HEADER_PRO_PLUS_COLOR = new Color(0x7E46E7FF);
    private static final Color HEADER_FONT_COLOR = Color.WHITE;
    private static final float HEADER_FONT_SIZE = 16;
    private static final float HEADER_WIDTH = 240;
    private static final float HEADER_HEIGHT = 46;
    private static final float HEADER_TEXT_TOP_OFFSET = 6;

    private static final float DESCRIPTION_FONT_SCALE = 9;

    private static final Color ACTIVE_PRICE_COLOR = new Color(0x4A4646FF);

    private static final float PRICE_FONT_SCALE = 13;
    private static final float PRICE_DESC_FONT_SCALE = 10;

    /**
     * Both flags start false, which keeps the advantage mark and the trial badge hidden until a
     * setter turns them on.
     */
    private boolean advantageEnabled;
    private boolean testPeriodEnabled;

    private AssetManager assetManager;
    private Action<ShopItem> buyRequestListener;
    /**
     * Stays null until the first setChosenKind during construction. createPurchaseRegion also sets
     * it back to null so that the later default selection is not skipped by the equality check.
     */
    private ProSubscription.Kind chosenKind;
    /**
     * Read once in the constructor. Its kind decides the layout and which kind is shown as already
     * active.
     */
    private ProSubscription userSubscription;
    /**
     * Holds the PRO, MAGIC and MAGIC_PLUS buttons at indices 0, 1 and 2. It stays null when the
     * player has MAGIC_PLUS, because the selector row is not built then.
     */
    private ButtonGroup<Button> buttonsGroup;
    /**
     * refreshFeatures replaces this list with a re-sorted copy on each refresh.
     */
    private List<FeatureView> featuresList;
    private Image backgroundBot;
    private Image background;
    private Image headerBg;
    private Label headerLabel;

    private Label proPrice;
    private Label magicPrice;
    private Label magicPlusPrice;
    private Label proPricePeriod;
    private Label magicPricePeriod;
    private Label magicPlusPricePeriod;
    /**
     * On Android with MAGIC_PLUS chosen, onKindChange shows this price-and-period text as a second
     * row inside the subscribe button.
     */
    private Label magicPlusSubscribeText;
    private Label infoLabel;

    private AdvantageMark advantageMark;
    private Group trialPeriodGroup;
    private Label trialPeriodDays;
    private Label trialPeriodText;

    private TextButton subscribeButton;


    /**
     * buyRequestListener receives the ShopItem of the chosen kind. showInfo adds the info label
     * and selects the taller layout heights.
     */
    public ProSubscriptionElement(final AssetManager assetManager, Action<ShopItem> buyRequestListener, final boolean showInfo) {
        this.assetManager = assetManager;
        this.buyRequestListener = buyRequestListener;
        this.userSubscription = CoreManager.getInstance().getShopManager().getState().getSubscription();

        createViews(showInfo);

        // createViews has already selected the configured default kind. If the player owns a
        // subscription, that kind replaces the default, so the card opens on the active plan with
        // the subscribe button disabled.
        if (userSubscription.getKind() != ProSubscription.Kind.NONE) {
            setChosenKind(userSubscription.getKind());
        }
    }

    public void setChosenKind(ProSubscription.Kind chosenKind) {
        // Without this check there would be endless recursion: refreshViews checks a selector
        // button, and that button's ChangeListener calls back here with the same kind.
        if (this.chosenKind == chosenKind)
            return;

        this.chosenKind = chosenKind;

        // refreshViews sets the button's text and color first; onKindChange then lays the label
        // back out inside the button.
        refreshViews();
        onKindChange();
    }

    public void setAdvantageEnabled(boolean advantageEnabled) {
        this.advantageEnabled = advantageEnabled;
        // Re-runs the full refresh so the advantage mark's visibility and the info label's gap
        // under the button are recomputed.
        refreshViews();
    }

    public void setTestPeriodEnabled(boolean testPeriodEnabled) {
        this.testPeriodEnabled = testPeriodEnabled;
        refreshViews();
    }

    public ProSubscription.Kind getChosenKind() {
        return chosenKind;
    }

    /**
     * Rebuilds the subscribe button's table. reset drops every cell, the label is re-added as the
     * only row, and on Android with MAGIC_PLUS a second row holds magicPlusSubscribeText. It
     * returns early while the button does not exist yet during construction.
     */
    public void onKindChange() {
        if (subscribeButton == null)
            return;

        subscribeButton.reset();
        subscribeButton.add(subscribeButton.getLabel()).center().spaceBottom(0);

        //separate line for magic plus relative subscription period
        if (Gdx.app.getType() == Application.ApplicationType.Android && chosenKind == ProSubscription.Kind.MAGIC_PLUS) {
            subscribeButton.row();
            subscribeButton.add(magicPlusSubscribeText).center().spaceTop(0);
        }
    }

    private void onSubscribeButtonClick() {
        // Looks up the shop item for the chosen kind through its shopItemId and hands it to the
        // buy listener.
        ShopItem subscriptionItem = CoreManager.getInstance().getShopManager().getState().getShopItemById(chosenKind.shopItemId);
        DelegateHelper.invoke(buyRequestListener, subscriptionItem);
    }

    private void refreshViews() {
        // This return matters while createPurchaseRegion is still running. There, checking the
        // MAGIC button calls setChosenKind before the subscribe button and header label exist.
        if (subscribeButton == null)
            return;

        // If the chosen kind is the player's own, the button shows the active text in a grey tone
        // and ignores touches. Any other kind re-enables it with the normal subscribe text.
        if (chosenKind == userSubscription.getKind()) {
            subscribeButton.setDisabled(true);
            subscribeButton.setTouchable(Touchable.disabled);
            subscribeButton.setText(LocalizationManager.get("SUB_ACTIVE_BUTTON"));
            subscribeButton.getLabel().setColor(new Color(0xBDB4ACFF));
        } else {
            subscribeButton.setDisabled(false);
            subscribeButton.setTouchable(Touchable.enabled);
            subscribeButton.setText(LocalizationManager.get("SUB_BUTTON"));
            subscribeButton.getLabel().setColor(Color.WHITE);
        }

        // Checking the matching selector button fires its ChangeListener, which calls
        // setChosenKind with the same kind and returns at once. The ButtonGroup unchecks the other
        // buttons, which dims their labels.
        if (chosenKind == ProSubscription.Kind.PRO) {
            headerBg.setColor(HEADER_LITE_COLOR);

            if (buttonsGroup != null)
                buttonsGroup.getButtons().get(0).setChecked(true);
        } else if (chosenKind == ProSubscription.Kind.MAGIC) {
            headerBg.setColor(HEADER_PRO_COLOR);

            if (buttonsGroup != null)
                buttonsGroup.getButtons().get(1).setChecked(true);
        } else if (chosenKind == ProSubscription.Kind.MAGIC_PLUS) {
            headerBg.setColor(HEADER_PRO_PLUS_COLOR);

            if (buttonsGroup != null)
                buttonsGroup.getButtons().get(2).setChecked(true);
        }

        // This must run before refreshInfo, which reads the advantage mark's visibility to choose
        // the info label's gap.
        refreshAdvantageAndTrial();

        ShopItem subscriptionItem = CoreManager.getInstance().getShopManager().getState().getShopItemById(chosenKind.shopItemId);
        // The header text comes from the localization key SUBSCRIPTION_<caption>_NAME. The label
        // is packed and centered again because its width changes with the text.
        headerLabel.setText(LocalizationManager.get(String.format("SUBSCRIPTION_%s_NAME", subscriptionItem.getData().getCaption())));
        headerLabel.pack();
        headerLabel.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(HEADER_TEXT_TOP_OFFSET), Align.top);

        refreshFeatures();
        refreshInfo();
    }

    /**
     * Reposition text info
     */
    private void refreshInfo() {
        // infoLabel exists only when showInfo was true at construction.
        if (infoLabel == null)
            return;

        // iOS always uses one text. On other platforms MAGIC_PLUS gets its own variant and the
        // other kinds share the default.
        String infoText = Gdx.app.getType() == Application.ApplicationType.iOS
                ? LocalizationManager.get("SUB_ABOUT_IOS")
                : (chosenKind == ProSubscription.Kind.MAGIC_PLUS
                ? LocalizationManager.get("SUB_ABOUT_AND_3_MONTHS")
                : LocalizationManager.get("SUB_ABOUT_AND"));

        infoLabel.setText(infoText);
        // pack shrinks a label to its text, so the width is set back to the group width minus 40
        // to keep line wrapping inside the card.
        infoLabel.pack();
        infoLabel.setWidth(getWidth() - ScaleHelper.scale(40));
        // The gap under the subscribe button is 6 scaled units, or 36 when the advantage mark is
        // visible, leaving room for the mark that hangs below the button.
        float scale = 6;
        if (advantageMark.isVisible()) {
            scale = 36;
        }
        infoLabel.setPosition(getWidth() / 2, subscribeButton.getY() - ScaleHelper.scale(scale), Align.top);
    }

    private void refreshAdvantageAndTrial() {
        // Both badges are hidden first, so a kind with no configured value, or with a disabled
        // flag, shows nothing.
        advantageMark.setVisible(false);
        trialPeriodGroup.setVisible(false);

        SubscriptionData data = GameConfiguration.getInstance().getSubscriptionData();

        if (advantageEnabled) {
            if (data.getAdvantage().containsKey(chosenKind)) {
                // The configured fraction becomes a whole percentage by truncation: 0.25 gives
                // "25%", and 0.333 gives "33%".
                advantageMark.setAdvantage(String.format("%s%%", (int) (data.getAdvantage().get(chosenKind) * 100)));
                advantageMark.setVisible(true);
            } else {
                advantageMark.setVisible(false);
            }
        }

        if (testPeriodEnabled) {
            if (data.getTrialDays().containsKey(chosenKind)) {
                int testDays = data.getTrialDays().get(chosenKind);
                // The day count is drawn large, for example "+7". Next to it is a two-line text:
                // the localized count of days above the bonus wording.
                trialPeriodDays.setText(String.format("+%s", testDays));
                trialPeriodDays.pack();
                // The days label is packed and repositioned each time because its width changes
                // with the number, and the text is placed from its right edge.
                trialPeriodDays.setPosition(ScaleHelper.scale(10), trialPeriodGroup.getHeight() / 2f + ScaleHelper.scale(2), Align.left);

                trialPeriodText.setText(String.format("%s\n%s", LocalizationManager.format("COUNTED_DAYS", testDays), LocalizationManager.get("SUB_FREE_DAY_BONUS")));
                trialPeriodText.setPosition(trialPeriodDays.getRight() + ScaleHelper.scale(4), trialPeriodDays.getY(Align.center), Align.left);

                trialPeriodGroup.setVisible(true);
            } else {
                trialPeriodGroup.setVisible(false);
            }
        }

        // With both badges visible, the advantage mark's top-right corner sits 1 unit left of the
        // button's center and the trial badge's top-left corner 1 unit right, so they sit side by
        // side. With only one visible, it is centered. Both tops sit 9 units above the button's
        // bottom edge.
        if (trialPeriodGroup.isVisible()) {
            advantageMark.setPosition(subscribeButton.getX(Align.center) - ScaleHelper.scale(1), (float) (subscribeButton.getY() + ScaleHelper.scale(9)), Align.topRight);
        } else {
            advantageMark.setPosition(subscribeButton.getX(Align.center), (float) (subscribeButton.getY() + ScaleHelper.scale(9)), Align.top);
        }

        if (advantageMark.isVisible()) {
            trialPeriodGroup.setPosition(subscribeButton.getX(Align.center) + ScaleHelper.scale(1), (float) (subscribeButton.getY() + ScaleHelper.scale(9)), Align.topLeft);
        } else {
            trialPeriodGroup.setPosition(subscribeButton.getX(Align.center), (float) (subscribeButton.getY() + ScaleHelper.scale(9)), Align.top);
        }
    }

    private void refreshFeatures() {
        // Every feature view is disabled unless the chosen kind includes its feature, and gets a
        // fixed width. Its listeners are cleared so handlers from earlier refreshes don't build
        // up.
        featuresList = Stream.of(featuresList)
                .map(f -> {
                    f.setDisabled(!ProSubscription.isAvailableFor(f.getFeature(), chosenKind));
                    f.setWidth(ScaleHelper.scale(FEATURE_WIDTH));
                    f.clearListeners();
                    return f;
                })
                .sortBy(f -> !ProSubscription.isAvailableFor(f.getFeature(), chosenKind))
                .toList();

        // Views are stacked top-down from 46 units below the group top. In unscaled terms, with a
        // group height H and a view 30 high, the first view spans H-46 to H-76, and the next
        // view's top is at H-86.
        float curY = getHeight() - ScaleHelper.scale(FEATURE_TOP_OFFSET);

        for (FeatureView featureView : featuresList) {
            featureView.setPosition(getWidth() / 2, curY, Align.top);
            curY = featureView.getY() - ScaleHelper.scale(FEATURE_BOTTOM_SPACE);

            // Clicking a feature checks the selector button of the first kind, in PRO, MAGIC,
            // MAGIC_PLUS order, that includes it. That switches the card to that kind through the
            // button's ChangeListener.
            if (ProSubscription.isAvailableFor(featureView.getFeature(), ProSubscription.Kind.PRO)) {
                featureView.addListener(new ClickListener() {
                    // Stage Y of the touch-down, compared on touch-up to tell a tap from a
                    // vertical drag.
                    float touchY;
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        touchY = localToStageCoordinates(new Vector2(x, y)).y;
                        return super.touchDown(event, x, y, pointer, button);
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        // If the finger moved more than 10 scaled units vertically, cancel() stops
                        // clicked from firing, so a scroll gesture over the feature does not
                        // change the selection.
                        if (Math.abs(touchY - localToStageCoordinates(new Vector2(x, y)).y) > ScaleHelper.scale(10)) {
                            cancel();
                            touchY = -1;
                        }
                        super.touchUp(event, x, y, pointer, button);
                    }

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        if (buttonsGroup != null)
                            buttonsGroup.getButtons().get(0).setChecked(true);
                    }
                });

            } else if (ProSubscription.isAvailableFor(featureView.getFeature(), ProSubscription.Kind.MAGIC)) {
                featureView.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        if (buttonsGroup != null)
                            buttonsGroup.getButtons().get(1).setChecked(true);
                    }
                });

            } else if (ProSubscription.isAvailableFor(featureView.getFeature(), ProSubscription.Kind.MAGIC_PLUS)) {
                featureView.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        if (buttonsGroup != null)
                            buttonsGroup.getButtons().get(2).setChecked(true);
                    }
                });
            }
        }
    }

    private void createViews(boolean showInfo) {
        // MAGIC_PLUS owners get the shorter heights because createPurchaseRegion skips the
        // selector row for them.
        if (userSubscription.getKind() == ProSubscription.Kind.MAGIC_PLUS)
            ScaleHelper.setSize(this, WIDTH, showInfo ? HEIGHT_WITH_DESCRIPTION_WO_SLIDER : HEIGHT_WITHOUT_DESCRIPTION_WO_SLIDER);
        else
            ScaleHelper.setSize(this, WIDTH, showInfo ? (Gdx.app.getType() == Application.ApplicationType.iOS ? HEIGHT_WITH_DESCRIPTION : HEIGHT_WITH_DESCRIPTION_AND) : HEIGHT_WITHOUT_DESCRIPTION);
        // The default sprite atlas must already be loaded in the AssetManager; get does not load
        // it.
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // Order matters: createPurchaseRegion positions itself from backgroundBot, and createInfo
        // positions itself from subscribeButton.
        createBackground(atlas);
        createHeader(atlas);
        createFeatureList();
        createPurchaseRegion(atlas);

        if (showInfo)
            createInfo();

        // The advantage mark and trial group are created before the default kind is chosen,
        // because refreshAdvantageAndTrial and refreshInfo use them.
        createAdvantagePopup();
        createTestPeriodPopup(atlas);

        // This first selection triggers the initial full refresh. The constructor may then
        // override it with the player's own kind.
        setChosenKind(GameConfiguration.getInstance().getSubscriptionData().getDefaultChosen());
    }

    private void createInfo() {
        // chosenKind is still null here, so non-iOS platforms start with the default text.
        // refreshInfo replaces it once a kind is chosen.
        String infoText = Gdx.app.getType() == Application.ApplicationType.iOS
                ? LocalizationManager.get("SUB_ABOUT_IOS")
                : (chosenKind == ProSubscription.Kind.MAGIC_PLUS
                ? LocalizationManager.get("SUB_ABOUT_AND_3_MONTHS")
                : LocalizationManager.get("SUB_ABOUT_AND"));

        infoLabel = new Label(
                infoText,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xBDB4ACFF)));

        if (RtlUtils.isRTL(Locale.getDefault())) {
            infoLabel.setAlignment(Align.right);
        }
        infoLabel.setFontScale(ScaleHelper.scaleFont(DESCRIPTION_FONT_SCALE));
        // The width is set before pack so the wrapped text flows at the card width, and set again
        // afterwards because pack resizes the label.
        infoLabel.setWidth(getWidth() - ScaleHelper.scale(40));
        infoLabel.setWrap(true);
        infoLabel.pack();
        infoLabel.setWidth(getWidth() - ScaleHelper.scale(40));
        // The label hangs 6 units under the subscribe button, which is why createPurchaseRegion
        // has to run first.
        infoLabel.setPosition(getWidth() / 2, subscribeButton.getY() - ScaleHelper.scale(6), Align.top);
        addActor(infoLabel);
        infoLabel.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only on Android does a tap on the info text open the store's subscription
                // management page through Gdx.net.openURI.
                if (Gdx.app.getType() == Application.ApplicationType.Android) {
                    Gdx.net.openURI("https://play.google.com/store/account/subscriptions");
                }
            }
        });

        // If the label's bottom falls below 20 scaled units, every child moves up by the
        // shortfall, and the group and the bottom background grow by the same amount. For example,
        // a bottom at 5 lifts everything by 15.
        float lowPoint = infoLabel.getY();
        if (lowPoint < ScaleHelper.scale(20)) {
            float addition = Math.abs(lowPoint - ScaleHelper.scale(20));
            for (Actor actor : getChildren()) {
                actor.setY(actor.getY() + addition);
            }
            setHeight(getHeight() + addition);
            backgroundBot.setHeight(backgroundBot.getHeight() + addition);
        }
    }

    private void createPurchaseRegion(TextureAtlas atlas) {

        // The price selector row is only built when the player doesn't already have MAGIC_PLUS.
        if (userSubscription.getKind() != ProSubscription.Kind.MAGIC_PLUS) {
            Label.LabelStyle priceTitleStyle = new Label.LabelStyle(
                    FontUtils.getInstance().get(FontUtils.Font.Digits), Color.WHITE);

            Label.LabelStyle descriptionStyle = new Label.LabelStyle(
                    FontUtils.getInstance().get(FontUtils.Font.Regular), Color.WHITE);

            IShopState shopState = CoreManager.getInstance().getShopManager().getState();

            // Each kind gets a price label drawn with the digits font and a smaller period label
            // whose text comes from the key SUB_<caption>_PERIOD.
            ShopItem proShopItem = shopState.getShopItemById(ProSubscription.Kind.PRO.shopItemId);
            String proPriceText = proShopItem.getPrice();
            proPrice = new Label(proPriceText, priceTitleStyle);
            proPrice.setFontScale(ScaleHelper.scaleFont(PRICE_FONT_SCALE));
            proPrice.pack();

            String proPricePeriodText = LocalizationManager.get(String.format("SUB_%s_PERIOD", proShopItem.getData().getCaption()));
            proPricePeriod = new Label(proPricePeriodText, descriptionStyle);
            proPricePeriod.setFontScale(ScaleHelper.scaleFont(PRICE_DESC_FONT_SCALE));
            proPricePeriod.pack();

            ShopItem magicShopItem = shopState.getShopItemById(ProSubscription.Kind.MAGIC.shopItemId);
            String magicPriceText = magicShopItem.getPrice();
            magicPrice = new Label(magicPriceText, priceTitleStyle);
            magicPrice.setFontScale(ScaleHelper.scaleFont(PRICE_FONT_SCALE));
            magicPrice.pack();

            String magicPricePeriodText = LocalizationManager.get(String.format("SUB_%s_PERIOD", magicShopItem.getData().getCaption()));
            magicPricePeriod = new Label(magicPricePeriodText, descriptionStyle);
            magicPricePeriod.setFontScale(ScaleHelper.scaleFont(PRICE_DESC_FONT_SCALE));
            magicPricePeriod.pack();

            ShopItem magicPlusShopItem = shopState.getShopItemById(ProSubscription.Kind.MAGIC_PLUS.shopItemId);

            Label.LabelStyle periodTextStyle = new Label.LabelStyle(
                    FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x397B16FF));

            // getPeriod supplies the same _PERIOD suffix, so this key matches the period labels,
            // prefixed here with the item's price.
            String magicPlusPeriodText = String.format("%s %s", magicPlusShopItem.getPrice(),
                    LocalizationManager.get(String.format("SUB_%s" + ProSubscriptionElement.getPeriod(), magicPlusShopItem.getData().getCaption())));
            magicPlusSubscribeText = new Label(magicPlusPeriodText, periodTextStyle);
            magicPlusSubscribeText.setFontScale(ScaleHelper.scaleFont(PRICE_DESC_FONT_SCALE));
            magicPlusSubscribeText.pack();


            String plustPurchasePrice;
            // check for purchased
            if (magicPlusShopItem.getPrice() != null && magicPlusShopItem.getPrice().equals("Purchased")) {
                plustPurchasePrice = magicPlusShopItem.getPrice();
            } else if (Gdx.app.getType() == Application.ApplicationType.Android) {
                float price = PriceUtils.getValueFromPriceString(magicPlusShopItem.getPrice());
                plustPurchasePrice = PriceUtils.replacePrice(magicPlusShopItem.getPrice(), price);
            } else {
                plustPurchasePrice = magicPlusShopItem.getPrice();
            }

            String magicPlusPriceText = plustPurchasePrice;
            magicPlusPrice = new Label(magicPlusPriceText, priceTitleStyle);
            magicPlusPrice.setFontScale(ScaleHelper.scaleFont(PRICE_FONT_SCALE));
            magicPlusPrice.pack();

            String magicPlustPricePeriodText = LocalizationManager.get(String.format("SUB_%s_PERIOD", magicPlusShopItem.getData().getCaption()));
            magicPlusPricePeriod = new Label(magicPlustPricePeriodText, descriptionStyle);
            magicPlusPricePeriod.setFontScale(ScaleHelper.scaleFont(PRICE_DESC_FONT_SCALE));
            magicPlusPricePeriod.pack();

            HorizontalGroup buttonsGroupUI = new HorizontalGroup();
            buttonsGroup = new ButtonGroup<>();

            // Every selector button shares the same tinted border for its up state. Pressed and
            // checked use the filled patch tinted with the matching header color.
            NinePatchDrawable buttonUpBg = new NinePatchDrawable(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "border_rectangle_r3"))
                    .tint(new Color(0x33));
            NinePatch activePatch = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r3");
            NinePatchDrawable buttonCheckedLiteBg = new NinePatchDrawable(activePatch)
                    .tint(HEADER_LITE_COLOR);
            NinePatchDrawable buttonCheckedProBg = new NinePatchDrawable(activePatch)
                    .tint(HEADER_PRO_COLOR);
            NinePatchDrawable buttonCheckedProPlusBg = new NinePatchDrawable(activePatch)
                    .tint(HEADER_PRO_PLUS_COLOR);

            Button.ButtonStyle proButtonStyle = new Button.ButtonStyle(buttonUpBg, buttonCheckedLiteBg, buttonCheckedLiteBg);
            Button proButton = new Button(proButtonStyle);
            ScaleHelper.setSize(proButton, 76, 46);
            proButton.center();
            proButton.add(proPrice).row();
            proButton.add(proPricePeriod);
            // On check, the labels turn to the active colors and the card switches to PRO. On
            // uncheck, both labels fade to a dimmed color.
            proButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (proButton.isChecked()) {
                        proPrice.setColor(Color.WHITE);
                        proPricePeriod.setColor(new Color(0x80));
                        setChosenKind(ProSubscription.Kind.PRO);
                    } else {
                        proPrice.setColor(new Color(0x4A46464C));
                        proPricePeriod.setColor(new Color(0x4A46464C));
                    }
                }
            });

            // Each button is wrapped in a Container with its scaled size as preferred size, so the
            // HorizontalGroup lays it out at 76x46 instead of the button's own preferred size.
            buttonsGroupUI.addActor(new Container<Button>(proButton)
                    .prefSize(proButton.getWidth(), proButton.getHeight()));
            buttonsGroup.add(proButton);

            Button.ButtonStyle magicButtonStyle = new Button.ButtonStyle(buttonUpBg, buttonCheckedProBg, buttonCheckedProBg);
            Button magicButton = new Button(magicButtonStyle);
            ScaleHelper.setSize(magicButton, 76, 46);
            magicButton.center();
            magicButton.add(magicPrice).row();
            magicButton.add(magicPricePeriod);
            magicButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (magicButton.isChecked()) {
                        magicPrice.setColor(Color.WHITE);
                        magicPricePeriod.setColor(new Color(0x80));
                        setChosenKind(ProSubscription.Kind.MAGIC);
                    } else {
                        magicPrice.setColor(new Color(0x4A46464C));
                        magicPricePeriod.setColor(new Color(0x4A46464C));
                    }
                }
            });
            // This fires the ChangeListener and calls setChosenKind(MAGIC). refreshViews and
            // onKindChange return early because subscribeButton is still null, so only chosenKind
            // changes.
            magicButton.setChecked(true);

            buttonsGroupUI.addActor(new Container<Button>(magicButton)
                    .prefSize(magicButton.getWidth(), magicButton.getHeight()));
            buttonsGroup.add(magicButton);

            Button.ButtonStyle magicPlusButtonStyle = new Button.ButtonStyle(buttonUpBg, buttonCheckedProPlusBg, buttonCheckedProPlusBg);
            Button magicPlusButton = new Button(magicPlusButtonStyle);
            ScaleHelper.setSize(magicPlusButton, 76, 46);
            magicPlusButton.center();
            magicPlusButton.add(magicPlusPrice).row();
            magicPlusButton.add(magicPlusPricePeriod);

            magicPlusButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (magicPlusButton.isChecked()) {
                        magicPlusPrice.setColor(Color.WHITE);
                        magicPlusPricePeriod.setColor(new Color(0x80));
                        setChosenKind(ProSubscription.Kind.MAGIC_PLUS);
                    } else {
                        magicPlusPrice.setColor(new Color(0x4A46464C));
                        magicPlusPricePeriod.setColor(new Color(0x4A46464C));
                    }
                }
            });

            buttonsGroupUI.addActor(new Container<Button>(magicPlusButton)
                    .prefSize(magicPlusButton.getWidth(), magicPlusButton.getHeight()));
            buttonsGroup.add(magicPlusButton);

            // Setting both counts to 1 lets the group hold exactly one checked button once a
            // selection is made.
            buttonsGroup.setMaxCheckCount(1);
            buttonsGroup.setMinCheckCount(1);
            // uncheckAll clears all three buttons despite the minimum count, firing the dimming
            // branch of each listener. chosenKind is then reset so the upcoming default selection
            // is not taken for a repeat.
            buttonsGroup.uncheckAll();
            chosenKind = null;

            // The row spans the card width and sits 15 units below the top of the bottom
            // background, with 6 units between buttons.
            buttonsGroupUI.setSize(getWidth(), ScaleHelper.scale(46));
            buttonsGroupUI.center().space(ScaleHelper.scale(6)).grow();
            buttonsGroupUI.pack();
            buttonsGroupUI.setPosition(backgroundBot.getX(Align.center), backgroundBot.getTop() - ScaleHelper.scale(15), Align.top);

            addActor(buttonsGroupUI);
        }

        TextureAtlas.AtlasRegion activeButton = atlas.findRegion("button_buy_active");
        // The 50-pixel left and right borders stay fixed while the middle stretches. The patch is
        // then scaled so its total height fits 57 scaled units.
        NinePatch activeNinePatch = new NinePatch(activeButton, 50, 50, 0, 0);
        float scaleActive = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), activeNinePatch.getTotalHeight());
        activeNinePatch.scale(scaleActive, scaleActive);

        NinePatchDrawable buttonEnabled = new NinePatchDrawable(activeNinePatch);
        NinePatchDrawable buttonPressed = new NinePatchDrawable(activeNinePatch).tint(new Color(0.95f, 0.95f, 0.95f, 1));
        NinePatchDrawable buttonDisabled = new NinePatchDrawable(activeNinePatch);
        TextButton.TextButtonStyle buttonTextButtonStyle;
        buttonTextButtonStyle = new TextButton.TextButtonStyle(buttonEnabled, buttonPressed, buttonDisabled,
                FontUtils.getInstance().get(FontUtils.Font.Bold));

        TextureAtlas.AtlasRegion disabledButton = atlas.findRegion("button_buy_inactive");
        NinePatch disabledNinePatch = new NinePatch(disabledButton, 50, 50, 0, 0);
        float scaleDisabled = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), disabledNinePatch.getTotalHeight());
        disabledNinePatch.scale(scaleDisabled, scaleDisabled);
        NinePatchDrawable disabled = new NinePatchDrawable(disabledNinePatch);
        // The disabled drawable is swapped for the inactive artwork, scaled the same way as the
        // active one.
        buttonTextButtonStyle.disabled = disabled;

        String buyButtonText = LocalizationManager.get("SUB_BUTTON");
        subscribeButton = new TextButton(buyButtonText, buttonTextButtonStyle);
        ScaleHelper.setSize(subscribeButton, PURCHASE_BUTTON_WIDTH, PURCHASE_BUTTON_HEIGHT);
        subscribeButton.center();
        subscribeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onSubscribeButtonClick();
            }
        });
        // Without MAGIC_PLUS the button sits 68 units below the top of the bottom background,
        // under the 46-unit selector row that starts 15 down. For MAGIC_PLUS owners it takes the
        // row's place at 15.
        subscribeButton.setPosition(backgroundBot.getX(Align.center),
                userSubscription.getKind() != ProSubscription.Kind.MAGIC_PLUS ? backgroundBot.getTop() - ScaleHelper.scale(68) : backgroundBot.getTop() - ScaleHelper.scale(15), Align.top);
        addActor(subscribeButton);
        subscribeButton.getLabel().setFontScale(ScaleHelper.scaleFont(16));
        subscribeButton.getLabel().pack();
        // The label is nudged up 2 units and its cell gets 4 units of bottom padding to move the
        // text up within the button art.
        subscribeButton.getLabel().setY(subscribeButton.getLabel().getY() + ScaleHelper.scale(2));
        subscribeButton.getLabelCell().padBottom(ScaleHelper.scale(4));

        // This initial disabled state holds only until refreshViews, which sets it again by
        // comparing the chosen kind with the player's own.
        subscribeButton.setDisabled(userSubscription.getKind() == ProSubscription.Kind.MAGIC_PLUS);
    }

    private static String getPeriod() {
        return "_PERIOD";
    }

    private void createBackground(TextureAtlas atlas) {
        NinePatch backgroundNinePatch = atlas.createPatch("subs_bg");
        // The patch is scaled so its total height is 31 scaled units. The same patch backs both
        // background images.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(31), backgroundNinePatch.getTotalHeight());
        backgroundNinePatch.scale(scale, scale);

        background = new Image(new NinePatchDrawable(backgroundNinePatch));
        // The top background leaves 30 units above it for the header and 30 below, so its height
        // is the group height minus 60.
        background.setSize(ScaleHelper.scale(BACKGROUND_WIDTH), getHeight() - ScaleHelper.scale(30 + 30));
        background.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(BACKGROUND_TOP_OFFSET), Align.top);
        background.setColor(BACKGROUND_TOP_COLOR);
        addActor(background);

        backgroundBot = new Image(new NinePatchDrawable(backgroundNinePatch));
        // The bottom background is anchored at the group's bottom with its top 282 units below the
        // group top. It is rotated 180 degrees about its center, which draws the patch upside down
        // in the same box.
        backgroundBot.setSize(ScaleHelper.scale(BACKGROUND_WIDTH), getHeight() - ScaleHelper.scale(BOTTOM_BACKGROUND_TOP_OFFSET));
        backgroundBot.setPosition(getWidth() / 2, 0, Align.bottom);
        backgroundBot.setOrigin(Align.center);
        backgroundBot.setColor(BACKGROUND_BOT_COLOR);
        backgroundBot.setRotation(180);
        addActor(backgroundBot);
    }

    private void createHeader(TextureAtlas atlas) {
        NinePatch bgNP = atlas.createPatch("subs_header");
        // The header patch is scaled to a total height of 23 scaled units before being sized to
        // 240x46.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(23), bgNP.getTotalHeight());
        bgNP.scale(scale, scale);

        headerBg = new Image((new NinePatchDrawable(bgNP)));
        ScaleHelper.setSize(headerBg, HEADER_WIDTH, HEADER_HEIGHT);
        headerBg.setColor(HEADER_LITE_COLOR);
        headerBg.setPosition(getWidth() / 2, getHeight(), Align.top);
        addActor(headerBg);
        // toBack draws the header behind the top background, which starts 30 units below the group
        // top, so the header's lower 16 units are covered.
        headerBg.toBack();
        // The label starts with no text. refreshViews fills it in from the chosen kind's caption.
        headerLabel = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), HEADER_FONT_COLOR));
        headerLabel.setFontScale(ScaleHelper.scaleFont(HEADER_FONT_SIZE));
        headerLabel.pack();
        headerLabel.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(HEADER_TEXT_TOP_OFFSET), Align.top);
        addActor(headerLabel);
    }

    private void createFeatureList() {
        featuresList = new ArrayList<>();

        // One view is made per SubscriberFeature value except UNKNOWN and ANTI_MONSTER. Their
        // positions and enabled state are set by refreshFeatures.
        for (SubscriberFeature feature : SubscriberFeature.values()) {
            if (feature == SubscriberFeature.UNKNOWN || feature == SubscriberFeature.ANTI_MONSTER)
                continue;

            FeatureView view = new FeatureView(assetManager, feature);
            addActor(view);
            featuresList.add(view);
        }
    }

    private void createAdvantagePopup() {
        // The mark starts hidden. refreshAdvantageAndTrial sets its percentage and shows it only
        // when advantageEnabled is set and a value is configured for the chosen kind.
        advantageMark = new AdvantageMark(LocalizationManager.get("SUB_ADVANTAGE_POPUP"), assetManager);
        advantageMark.setVisible(false);
        addActor(advantageMark);
    }

    private void createTestPeriodPopup(TextureAtlas atlas) {
        trialPeriodGroup = new Group();
        trialPeriodGroup.setVisible(false);

        // A fixed 94x41 badge whose background image fills the group. The day count and the text
        // inside it are laid out here and again whenever the kind changes.
        ScaleHelper.setSize(trialPeriodGroup, 94, 41);
        addActor(trialPeriodGroup);

        Image bg = new Image(atlas.findRegion("blue_advantage"));
        bg.setFillParent(true);
        trialPeriodGroup.addActor(bg);

        Label.LabelStyle titleStyle = new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Digits), Color.WHITE);

        trialPeriodDays = new Label(null, titleStyle);
        trialPeriodDays.setFontScale(ScaleHelper.scaleFont(20));
        trialPeriodDays.pack();
        // The day count sits 10 units from the left edge, with its vertical center 2 units above
        // the badge's middle.
        trialPeriodDays.setPosition(ScaleHelper.scale(10), trialPeriodGroup.getHeight() / 2 + ScaleHelper.scale(2), Align.left);
        trialPeriodGroup.addActor(trialPeriodDays);

        Label.LabelStyle descStyle = new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Regular), Color.WHITE);

        trialPeriodText = new Label(null, descStyle);
        trialPeriodText.setFontScale(ScaleHelper.scaleFont(9));
        trialPeriodText.setWrap(true);
        // The text wraps at 48 units. The width is set again after pack, which would otherwise
        // shrink it, and the text is placed 4 units right of the day count.
        trialPeriodText.setWidth(ScaleHelper.scale(48));
        trialPeriodText.pack();
        trialPeriodText.setWidth(ScaleHelper.scale(48));
        trialPeriodText.setPosition(trialPeriodDays.getRight() + ScaleHelper.scale(4), trialPeriodDays.getY(Align.center), Align.left);
        trialPeriodGroup.addActor(trialPeriodText);
    }

    @Override
    public void dispose() {

    }
}
