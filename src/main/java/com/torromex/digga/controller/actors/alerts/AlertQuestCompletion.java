/*
 * Shows a modal alert for a completed quest, which it reads from the alert's info map. The alert
 * holds the quest description, an optional full progress bar, the reward amount and quest stars,
 * and a take button. The constructor builds the static views and subscribes to new in-game popup
 * events. Each updateView call then fills in the quest-specific parts, lays them out and starts
 * the entry animations. Taking the reward asks the quest module to grant it, swaps the reward row
 * for a confirmation label and hands a flying coin or crystal effect to the root controller, while
 * crystal rewards also slide in a shop offer. closeRequest reports the closure to UIStack, gives
 * back any popup held while the alert was open, ends the subscription and may request an
 * interstitial ad.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.controller.objectCollecting.CollectableObject;
import com.torromex.digga.controller.objectCollecting.CollectableObjectType;
import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.game.entities.progression.Quest;
import com.torromex.digga.model.ingameNotifications.entities.Popup;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.view.AdvancedProgressBar;
import com.torromex.digga.view.AdvantageMark;
import com.torromex.digga.view.ButtonWithText;
import com.torromex.digga.view.CurrencyPlateView;

import rx.Subscription;

/**
 * Alert screen that also receives safe-area insets; the insets move the close button at once and
 * are stored for the layout done later in updateView and createOffer.
 */
public class AlertQuestCompletion extends AlertController implements ISafeAreaSlave {

    /**
     * Rounded panel whose height updateView computes from the title, description and optional
     * progress bar; its width sets the width of the description, progress bar, price plate and
     * offer.
     */
    private Image alert;
    private Group alertGroup;
    private Image icon;
    private Label completionLabel;
    private Label description;
    /**
     * Light strip near the bottom of the panel; the reward row and the later confirmation label
     * are both centered on it.
     */
    private Image pricePlate;
    /**
     * Rebuilt on every updateView call and removed from its parent once the reward is claimed.
     */
    private Group rewardGroup;
    private TextButton takeButton;
    private TintFixedSizeButton closeButton;

    /**
     * Set in updateView and passed to the quest module when the take button claims the reward.
     */
    private Quest quest;

    private boolean gotReward = false;
    /**
     * Gift of the current quest; when it is null the take button does nothing.
     */
    private Gift reward;

    private AssetManager assetManager;

    /**
     * Made in the constructor and ended in closeRequest.
     */
    private Subscription subscription;
    /**
     * Latest popup taken while this alert is open; it is handed back to the notification manager
     * on close.
     */
    private Popup popup;

    /**
     * Stays NONE until applySafeArea is called; a layout built before that uses no insets.
     */
    private SafeArea safeArea = SafeArea.NONE;

    public AlertQuestCompletion(AlertContainerController rootController, AssetManager assetManager) {
        super(rootController);

        // Must run before createViews, because the panel width and the close button position are
        // read from this actor's size.
        setSize(rootController.getWidth(), rootController.getHeight());

        this.assetManager = assetManager;

        createViews();

        // Every new popup event calls pausePopup for as long as this alert is open.
        subscription = CoreManager
                .getInstance()
                .getIngameNotificationManager()
                .getNewPopupCameEvent()
                .subscribe(this::pausePopup);
    }

    @Override
    protected void updateView() {
        // The cast throws ClassCastException if the value stored under the quest key is not a
        // Quest.
        quest = (Quest) getAlert().alertInfo.get(AlertInfo.quest.key);

        // Without a quest the alert closes at once, and no reward views or animations are built.
        if (quest == null) {
            closeRequest();
            return;
        }

        // Base height is 134 scaled units plus the title; the description and progress bar add to
        // it. With scale 1, a 30-unit title, a 40-unit description and a progress bar, the total
        // is 134 + 30 + 40 + 15 + 16 + 10 = 245.
        float alertHeight = ScaleHelper.scale(134) + completionLabel.getHeight();

        description.setText(quest.getLocalizedDescription());
        // Width is set before pack so the wrap uses the panel width minus a 40-unit margin; pack
        // can change the width, so it is set again afterwards while the wrapped height is kept.
        description.setWidth(alert.getWidth() - ScaleHelper.scale(40));
        description.pack();
        description.setWidth(alert.getWidth() - ScaleHelper.scale(40));
        alertHeight += description.getHeight() + ScaleHelper.scale(15);

        AdvancedProgressBar progressBar = null;
        if (quest.isShowProgress()) {
            ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
            style.background = new NinePatchDrawable(
                    TextureHelper.createPatch(
                            assetManager,
                            TextureHelper.SpritePack.DEFAULT,
                            "progress_quest_bg"
                    )
            );
            // Zero side insets on the background let the knob range span the full width of the
            // bar.
            style.background.setLeftWidth(0);
            style.background.setRightWidth(0);
            style.knobBefore = new NinePatchDrawable(
                    TextureHelper.createPatch(
                            assetManager,
                            TextureHelper.SpritePack.DEFAULT,
                            "progress_knob_before"
                    )
            );
            style.knobAfter = new NinePatchDrawable(
                    TextureHelper.createPatch(
                            assetManager,
                            TextureHelper.SpritePack.DEFAULT,
                            "progress_knob_after"
                    )
            );
            style.knob = new NinePatchDrawable(
                    TextureHelper.createPatch(
                            assetManager,
                            TextureHelper.SpritePack.DEFAULT,
                            "progress_knob"
                    )
            );

            // Horizontal bar running from 0 to the quest's maximum progress in steps of 1.
            progressBar = new AdvancedProgressBar(
                    0,
                    quest.getMaxProgress(),
                    1,
                    false,
                    style
            );
            progressBar.setTextValueProcessor(CurrencyHelper::getLetterFormattedAmount);
            // The quest is complete, so the bar is set to its maximum and shows as full.
            progressBar.setValue(quest.getMaxProgress());
            progressBar.setSize(alert.getWidth() - ScaleHelper.scale(40), ScaleHelper.scale(16));
            alertHeight += progressBar.getHeight() + ScaleHelper.scale(10);
            progressBar.hideLines();

            // A new bar is added to alertGroup on each updateView call when progress is shown.
            alertGroup.addActor(progressBar);
        }

        alert.setHeight(alertHeight);


        reward = quest.getReward();

        rewardGroup = new Group();
        rewardGroup.setHeight(ScaleHelper.scale(55));

        // Nine-patch with 50-pixel fixed left and right edges and no fixed top or bottom, scaled
        // so its total height matches 57 scaled units.
        NinePatch bg = new NinePatch(
                TextureHelper.findRegion(
                        assetManager,
                        TextureHelper.SpritePack.DEFAULT,
                        "button_buy_active"),
                50,50,0,0);
        float sc = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), bg.getTotalHeight());
        bg.scale(sc,sc);

        // Up and checked use the plain patch, and the pressed state is tinted to 95% brightness.
        TextButton.TextButtonStyle takeButtonStyle = new TextButton.TextButtonStyle(
                new NinePatchDrawable(bg),
                new NinePatchDrawable(bg).tint(new Color(0.95f,0.95f,0.95f, 1f)),
                new NinePatchDrawable(bg),
                FontUtils.getInstance().get(FontUtils.Font.Bold));
        takeButtonStyle.fontColor = Color.WHITE;

        takeButton = new TextButton(
                LocalizationManager.get("MONEYBOX_GRAB_BUTTON"),
                takeButtonStyle
        );
        ScaleHelper.setSize(takeButton, 160, 57);
        takeButton.center();
        takeButton.getLabelCell().padBottom(ScaleHelper.scale(4));
        // The listener reads the reward field when the click happens, not when the listener is
        // created.
        takeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                onTakeButtonClick(reward);
            }
        });

        // Only the first matching reward kind is shown, checked in the order crystals, coins,
        // part, pet parts, collection, teleport, block removers; a gift with both crystals and
        // coins shows only the crystals.
        if (reward != null) {
            TextureRegion iconRegion;
            // Starts at zero so the pet and collection branches can add up counts, and an
            // unmatched kind keeps zero.
            BBNumber amount = NumberFactory.ZERO;
            float iconWidth = 16, iconHeight = 16;

            if (reward.hasCrystals()) {
                iconRegion = TextureHelper.findRegion(
                        assetManager,
                        TextureHelper.SpritePack.DEFAULT,
                        "crystal",
                        72);
                amount = reward.getCrystals();
                // Only crystal rewards bring up the shop offer panel.
                createOffer();
            } else if (reward.hasCoins()) {
                iconRegion = TextureHelper.findRegion(
                        assetManager,
                        TextureHelper.SpritePack.DEFAULT,
                        "icon_coin_big");
                amount = reward.getCoins();
            } else if(reward.hasPart()) {
                iconRegion = TextureHelper.findRegion(
                        assetManager,
                        TextureHelper.SpritePack.DEFAULT,
                        "blueprint_gift");
                // A blueprint part is always shown as +1.
                amount = NumberFactory.ONE;
            } else if(reward.hasPetParts()) {
                iconRegion = TextureHelper.findRegion(
                        assetManager,
                        TextureHelper.SpritePack.DEFAULT,
                        "landing_tabbar_icon_pet"
                );
                // Adds up all pet part counts; parts {a: 2, b: 3} show as +5.
                for (BBNumber value : reward.getPetParts().values()) {
                    amount = amount.add(value);
                }


            } else if(reward.hasCollectionInventory()) {
                iconRegion = TextureHelper.findRegion(
                        assetManager,
                        TextureHelper.SpritePack.DEFAULT,
                        "landing_tabbar_icon_collections"
                );
                for (BBNumber value : reward.getCollectionParts().values()) {
                    amount = amount.add(value);
                }
            } else if(reward.hasTeleport()) {
                iconRegion = TextureHelper.findRegion(
                        assetManager,
                        TextureHelper.SpritePack.DEFAULT,
                        "teleport_icon");
                // Shows the teleport distance as the amount; the icon is 20x15 instead of the
                // default 16x16.
                amount = NumberFactory.fromDouble(reward.getTeleportDistance());
                iconWidth = 20;
                iconHeight = 15;
            } else if(reward.hasBlockRemovers()) {
                iconRegion = TextureHelper.findRegion(
                        assetManager,
                        TextureHelper.SpritePack.DEFAULT,
                        "hammer_remover");
                amount = NumberFactory.fromDouble(reward.getMtgBlockRemovers());
            } else {
                // No matching kind leaves the icon region null and the amount at zero.
                iconRegion = null;
            }

            Label.LabelStyle style = new Label.LabelStyle(
                    FontUtils.getInstance().get(FontUtils.Font.Digits),
                    new Color(0x4A4646FF));

            Label amountLabel = new Label(
                    String.format("+%s",
                    CurrencyHelper.getLetterFormattedAmount(amount)),
                    style);

            ScaleHelper.setFontScale(amountLabel, 12);
            amountLabel.pack();

            // This local icon hides the quest icon field only inside this block; the later icon
            // layout below the block refers to the field again.
            Image icon = new Image(iconRegion);

            ScaleHelper.setSize(icon, iconWidth, iconHeight);

            Label starsAmount = new Label(
                    "+" + reward.getQuestStars(),
                    style
            );

            ScaleHelper.setFontScale(starsAmount, 12);
            starsAmount.pack();

            Image starIcon = new Image(
                    TextureHelper.findRegion(
                            assetManager,
                            TextureHelper.SpritePack.DEFAULT,
                            "star_icon"
                    )
            );
            starIcon.setColor(new Color(0xFFC51DFF));
            ScaleHelper.setSize(starIcon, 16, 16);



            // Arrow image rotated 90 degrees around its center and placed between the amount icon
            // and the take button.
            Image black = new Image(TextureHelper.findRegion(
                    assetManager,
                    TextureHelper.SpritePack.DEFAULT,
                    "mb_ext_arrow"));

            ScaleHelper.setSize(black, 44, 7);
            black.setOrigin(Align.center);
            black.setRotation(90);

            rewardGroup.addActor(starsAmount);
            rewardGroup.addActor(starIcon);
            rewardGroup.addActor(amountLabel);
            rewardGroup.addActor(icon);
            rewardGroup.addActor(black);
            rewardGroup.addActor(takeButton);

            // Amount label sits 10 units above the row bottom, with its icon just to its right and
            // centered on it vertically. The star icon sits above that icon, 10 units below the
            // row top, and the star count ends 2 units left of the amount label's right edge.
            amountLabel.setPosition(0, ScaleHelper.scale(10), Align.bottomLeft);
            icon.setPosition(amountLabel.getRight(), amountLabel.getY(Align.center), Align.left);
            starIcon.setPosition(icon.getX(), rewardGroup.getHeight() - ScaleHelper.scale(10), Align.topLeft);
            starsAmount.setPosition(amountLabel.getX(Align.right) - ScaleHelper.scale(2),
                    rewardGroup.getHeight() - ScaleHelper.scale(10),
                    Align.topRight);
            // Arrow's left edge is half its width left of the icon's right edge, shifted 6 units
            // right; the button starts 12 units right of the icon.
            black.setPosition(icon.getRight() - black.getWidth() / 2 + ScaleHelper.scale(6),
                    rewardGroup.getHeight() / 2,
                    Align.left);
            takeButton.setPosition(icon.getRight() + ScaleHelper.scale(12), rewardGroup.getHeight() / 2 - ScaleHelper.scale(2),  Align.left);

            // Row width ends at the button's right edge, so centering the group on the plate
            // centers the whole row.
            rewardGroup.setWidth(takeButton.getRight());
        } else {
            // Without a reward the row holds only the take button, and clicking it does nothing.
            rewardGroup.setSize(takeButton.getWidth(), takeButton.getHeight());
            rewardGroup.addActor(takeButton);
        }

        // Panel bottom sits 150 scaled units above the bottom safe-area inset, centered
        // horizontally.
        alert.setPosition(getWidth() / 2, ScaleHelper.scale(150) + safeArea.bottom, Align.bottom);
        // Quest icon is centered on the panel's top edge, so it sits across the border.
        icon.setPosition(getWidth() / 2, alert.getTop(), Align.center);
        // Title is 40 units below the panel top and the description 15 units below the title.
        completionLabel.setPosition(getWidth() / 2, alert.getTop() - ScaleHelper.scale(40), Align.top);
        description.setPosition(getWidth() / 2, completionLabel.getY() - ScaleHelper.scale(15), Align.top);

        if (progressBar != null) {
            progressBar.setPosition(getWidth() / 2,  description.getY() - ScaleHelper.scale(10), Align.top);
        }

        // Plate bottom sits 20 units above the panel bottom.
        pricePlate.setPosition(getWidth() / 2, alert.getY() + ScaleHelper.scale(20), Align.bottom);

        rewardGroup.setPosition(pricePlate.getX(Align.center), pricePlate.getY(Align.center), Align.center);
        alertGroup.addActor(rewardGroup);

        // Confetti starts with its bottom at the screen top, so it is off screen. After 0.2 s it
        // swings down over 0.4 s until its top meets the screen top.
        Image confetti = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "confetti_big"));
        // Not touchable, so the confetti never blocks clicks on the views beneath it.
        confetti.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(confetti, 327, 318);
        confetti.setPosition(getWidth() / 2, getHeight(), Align.bottom);
        confetti.addAction(
                Actions.delay(
                        0.2f,
                        Actions.moveToAligned(
                                getWidth() / 2,
                                getHeight(),
                                Align.top,
                                0.4f,
                                Interpolation.swingOut)
                )
        );
        addActor(confetti);

        // With zero size and Align.top, this puts alertGroup's origin at half the screen width.
        // The move to (0,0) then slides the whole panel in from the right by half a screen.
        alertGroup.setPosition(getWidth() / 2, 0, Align.top);

        // Icon starts scaled to 0 and turned 135 degrees. Once the slide ends, it grows to full
        // size with an elastic ease and turns back to 0 at the same time.
        icon.setOrigin(Align.center);
        icon.setScale(0);
        icon.setRotation(135);
        alertGroup.addAction(
                Actions.sequence(
                        Actions.moveTo(0,0,0.4f, Interpolation.swingOut),
                        Actions.run(() -> {
                    icon.addAction(
                            Actions.parallel(
                                    Actions.scaleTo(1,1,0.6f,Interpolation.elasticOut),
                                    Actions.rotateTo(0,0.4f,Interpolation.swingOut)
                            )
                    );
                })
                )
        );
    }

    @Override
    protected void startWork() {
        super.startWork();
        // Paired with UIStack.closed in closeRequest.
        UIStack.onOpen(UIStack.Controller.QuestCompleteAlert);
        Gdx.input.setOnscreenKeyboardVisible(false);

        // Posts global event 1002; pausePopup posts the same event when a popup arrives while the
        // alert is open.
        GlobalEventBus.sendEvent(1002);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Hides the on-screen keyboard every frame, both now and again in a runnable posted to the
        // next frame.
        Gdx.app.postRunnable(() -> Gdx.input.setOnscreenKeyboardVisible(false));
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;

        // Recomputes the close button position with the left and top insets added to the 10-unit
        // margin set in createCloseButton.
        closeButton.setPosition(ScaleHelper.scale(10) + safeArea.left, getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.topLeft);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        UIStack.closed(UIStack.Controller.QuestCompleteAlert);
        // Gives back the popup held while the alert was open so the notification manager holds it
        // again.
        if(popup != null) {
            CoreManager.getInstance().getIngameNotificationManager().addPopup(popup);
        }
        subscription.unsubscribe();

        // Called on every close, including the early close when the quest is missing.
        showInterstitial();
    }

    /**
     * Keeps only the popup the manager returns now, so a later popup overwrites an earlier one.
     * The event is then posted on the render thread.
     */
    private void pausePopup(Void arg) {
        popup = CoreManager.getInstance().getIngameNotificationManager().getPopup();

        Gdx.app.postRunnable(() -> GlobalEventBus.sendEvent(1002));
    }

    private void onTakeButtonClick(Gift reward) {
        // A null reward is ignored, and a false result from takeReward leaves the view unchanged.
        if (reward == null) return;

        if(CoreManager.getInstance().getGameManager().getState().getProgression().questModule().takeReward(quest)) {

            // Removing the row also removes the take button, so the reward cannot be claimed twice
            // from this view.
            if(rewardGroup != null)
                rewardGroup.remove();

            Label needSubscription = new Label(LocalizationManager.get("QUEST_COMPLETION_REWARD_GOT"), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0xBDB4ACFF)));

            ScaleHelper.setFontScale(needSubscription, 16);
            needSubscription.pack();

            // Plate coordinates are in alertGroup space; they match this actor's space once
            // alertGroup has slid to (0,0).
            needSubscription.setPosition(pricePlate.getX(Align.center), pricePlate.getY(Align.center), Align.center);
            addActor(needSubscription);

            // Flying objects start at the reward row's center, converted to stage coordinates.
            // Crystal rewards fly crystals, and every other kind flies coins.
            getRootController().collect(new CollectableObject() {

                private TextureRegionDrawable coinDrawable = new TextureRegionDrawable(TextureHelper.findRegion(
                        assetManager,
                        TextureHelper.SpritePack.DEFAULT,
                        "icon_coin_big")
                        );

                private TextureRegionDrawable crystalDrawable = new TextureRegionDrawable(TextureHelper.findRegion(
                        assetManager,
                        TextureHelper.SpritePack.DEFAULT,
                        "icon_crystal_big")
                );

                @Override
                public Vector2 getAbsolutePos() {
                    // The removed row still keeps its position, so this is computed from its last
                    // layout.
                    return alertGroup.localToStageCoordinates(new Vector2(rewardGroup.getX(Align.center), rewardGroup.getY(Align.center)));
                }

                @Override
                public Vector2 getSize() {
                    return new Vector2(ScaleHelper.scale(25), ScaleHelper.scale(25));
                }

                @Override
                public Drawable getDrawable() {

                    if (reward.hasCrystals()) {
                        return crystalDrawable;
                    } else {
                        return coinDrawable;
                    }
                }

                @Override
                public CollectableObjectType getObjectType() {
                    if (reward.hasCrystals()) {
                        return CollectableObjectType.CRYSTAL;
                    } else {
                        return CollectableObjectType.COIN;
                    }
                }

                @Override
                public AnimationKind getAnimationKind() {
                    return AnimationKind.COIN;
                }

                @Override
                public int getQuantity() {
                    // Random count between 4 and 10 inclusive, drawn anew on each call.
                    return MathUtils.random(4, 10);
                }
            });

            // Posted only after takeReward succeeds.
            GlobalEventBus.sendEvent(207);
        }
    }

    private void showInterstitial() {
        // Interstitials are requested only after the tutorial has marked the quests tab as shown.
        if (!CoreManager.getInstance().getTutorialManager().getState().isQuestsTabShowed()) {
            return;
        }

        // Each outcome of the ad, the three callbacks and the error handler alike, removes this
        // alert from the loader's requesters.
        Runnable close = () -> Loader.getInstance().removeRequester(this);
        CoreManager.getInstance().getAdvertisementManager().showInterstitialAd(
                new AdvertisementCallback(
                        close,
                        close,
                        close,
                        (i, message) -> {
                            Loader.getInstance().removeRequester(this);
                        }
            ), getClass().getSimpleName()
        );

    }

    /**
     * Builds a 136-unit-tall offer panel on this actor, above alertGroup, and slides it up from
     * below the screen to the bottom safe-area inset.
     */
    private void createOffer() {
        Group offer = new Group();
        offer.setSize(alert.getWidth(), ScaleHelper.scale(136));
        addActor(offer);

        Image back = new Image(TextureHelper.createPatch(
                assetManager,
                TextureHelper.SpritePack.DEFAULT,
                "rectangle_r8"
        ));
        back.setSize(alert.getWidth(), ScaleHelper.scale(118));
        back.setColor(new Color(0xEDDFC3FF));
        // Background is 118 units tall and aligned to the top of the offer, leaving 18 units free
        // below it.
        back.setPosition(offer.getWidth() / 2, offer.getHeight(), Align.top);
        offer.addActor(back);

        Image item = new Image(TextureHelper.findRegion(
                assetManager,
                TextureHelper.SpritePack.DEFAULT,
                "shop_item",
                5
        ));
        ScaleHelper.setSize(item, 64, 64);
        item.setPosition(back.getX() + ScaleHelper.scale(16), back.getTop() - ScaleHelper.scale(15), Align.topLeft);

        offer.addActor(item);

        CurrencyPlateView plateView = new CurrencyPlateView(assetManager);
        plateView.setDiscountEnabled(true);

        offer.addActor(plateView);

        ButtonWithText button = new ButtonWithText(
                LocalizationManager.get("BUTTON_BUY_NOW"),
                null,
                assetManager
        );

        ScaleHelper.setSize(button, 170, 55);
        button.setPosition(back.getRight() - ScaleHelper.scale(20), back.getY() + ScaleHelper.scale(14), Align.bottomRight);
        offer.addActor(button);

        Label offerLabel =  new Label(
                LocalizationManager.get("SPECIAL_OFFER_TITLE"),
                new Label.LabelStyle(
                        FontUtils.getInstance().get(FontUtils.Font.Medium),
                        new Color(0x4A4646FF)
                ));
        ScaleHelper.setFontScale(offerLabel, 14);
        offerLabel.setAlignment(Align.center);
        offerLabel.setWrap(true);
        offerLabel.setWidth(ScaleHelper.scale(160));
        // Same wrap-then-restore-width sequence as the description, with a fixed width of 160
        // units.
        offerLabel.pack();
        offerLabel.setWidth(ScaleHelper.scale(160));

        offerLabel.setPosition(
                button.getX(Align.center),
                button.getTop() + ScaleHelper.scale(6),
                Align.bottom
        );

        offer.addActor(offerLabel);

        // If the configured shop item is missing, the method returns before the values, price,
        // advantage mark, click handler and slide-in are set.
        int productId = GameConfiguration.getInstance().getQuestShopItemId();

        ShopItem shopItem = CoreManager
                .getInstance()
                .getShopManager()
                .getState()
                .getShopItemById(productId);

        if (shopItem == null) {
            return;
        }

        // Sale crystals are shown as the current value and regular crystals as the old value, both
        // truncated to whole numbers.
        plateView.setValue(shopItem.getData().getSaleCrystals().truncate(0).toString());
        plateView.setOldValue(shopItem.getData().getCrystals().truncate(0).toString());
        plateView.setDiscountEnabled(true);
        plateView.setPosition(item.getX(Align.center), item.getY(), Align.center);
        button.setMainText(shopItem.getPrice());

        // Advantage text comes from the item's extra data under the key advantage and is cast to
        // String.
        AdvantageMark mark = new AdvantageMark((String) shopItem.getData().getExtraData().get("advantage"), assetManager);
        mark.setPosition(button.getX(Align.center), button.getY() + ScaleHelper.scale(9), Align.top);
        offer.addActor(mark);

        button.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Removes the requester on the render thread, since purchase callbacks may run
                // elsewhere.
                Runnable closeOfferRunnable = () -> {
                    Gdx.app.postRunnable(() -> Loader.getInstance().removeRequester(AlertQuestCompletion.this));
                };

                // This alert stays registered with the loader until the purchase ends, and each
                // outcome removes it. Success also removes the offer panel on the render thread.
                Loader.getInstance().addRequester(AlertQuestCompletion.this);

                CoreManager.getInstance().getShopManager().buy(
                        shopItem,
                        () -> {
                            Gdx.app.postRunnable(offer::remove);
                            closeOfferRunnable.run();
                        },
                        closeOfferRunnable,
                        closeOfferRunnable
                );
            }
        });

        // Offer starts with its top at y 0, below the screen, and rises over 0.4 s until its
        // bottom is at the safe-area inset.
        offer.setPosition(getWidth() / 2, 0, Align.top);
        offer.addAction(
                Actions.moveToAligned(getWidth() / 2,
                        safeArea.bottom,
                        Align.bottom,
                        0.4f,
                        Interpolation.swingOut)
        );
    }

    /**
     * Background is added first so it stays behind everything, and the close button is added last
     * so it stays on top.
     */
    private void createViews() {
        createBg();

        alertGroup = new Group();
        // Zero size makes the aligned positioning in updateView act on the group's origin alone.
        alertGroup.setSize(0, 0);
        addActor(alertGroup);

        alert = new Image(TextureHelper.createPatch(
                assetManager,
                TextureHelper.SpritePack.DEFAULT,
                "rectangle_r8"
        ));
        // Panel is 40 scaled units narrower than the screen, so this needs the size set in the
        // constructor.
        alert.setWidth(getWidth() - ScaleHelper.scale(40));
        alertGroup.addActor(alert);

        icon = new Image(
                TextureHelper.findRegion(
                        assetManager,
                        TextureHelper.SpritePack.DEFAULT,
                        "quest_progress_done"
                )
        );
        ScaleHelper.setSize(icon, 64, 64);
        alertGroup.addActor(icon);

        Color fontColor = new Color(0x4A4646FF);

        completionLabel = new Label(
                LocalizationManager.get("QUEST_COMPLETION_TITLE"),
                new Label.LabelStyle(
                        FontUtils.getInstance().get(FontUtils.Font.Bold),
                        fontColor
                )
        );

        ScaleHelper.setFontScale(completionLabel, 25);
        completionLabel.pack();
        alertGroup.addActor(completionLabel);

        // Text stays empty until updateView sets the quest description.
        description = new Label(
                null,
                new Label.LabelStyle(
                        FontUtils.getInstance().get(FontUtils.Font.Medium),
                        fontColor
                )
        );

        description.setAlignment(Align.center);
        description.setWrap(true);
        ScaleHelper.setFontScale(description, 14);
        alertGroup.addActor(description);

        pricePlate = new Image(
                TextureHelper.fromColor(
                        new Color(0xF0F0F0FF)
                )
        );
        pricePlate.setSize(alert.getWidth(), ScaleHelper.scale(55));
        alertGroup.addActor(pricePlate);

        createCloseButton();
    }

    private void createCloseButton() {
        closeButton = new TintFixedSizeButton(
                new TextureRegionDrawable(
                        TextureHelper.findRegion(
                                assetManager,
                                TextureHelper.SpritePack.DEFAULT,
                                "navigation_button_close"
                        )
                )
        );

        ScaleHelper.setSize(closeButton, 55, 55);
        // Placed without insets here; applySafeArea recomputes it with them.
        closeButton.setPosition(
                ScaleHelper.scale(10),
                getHeight() - ScaleHelper.scale(10),
                Align.topLeft
        );
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                closeRequest();
            }
        });
        addActor(closeButton);
    }

    private void createBg() {
        Image background = new Image(TextureHelper.fromColor(new Color(0x312C26FF)));
        // Background starts fully transparent and fades to 95% opacity over 0.2 s. A click
        // anywhere on it closes the alert like the close button.
        background.getColor().a = 0;
        background.setFillParent(true);
        addActor(background);
        background.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                closeRequest();
            }
        });

        background.addAction(Actions.alpha(0.95f, 0.2f));
    }
}
