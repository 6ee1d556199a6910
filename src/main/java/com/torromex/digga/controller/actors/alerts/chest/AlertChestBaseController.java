/*
 * Runs a chest reward alert. It lays out a buy area, a preview of possible rewards and a tappable
 * chest with a rotating shine. The chest opens after a free take, a crystal spend, a shop purchase
 * or a completed rewarded ad. Subclasses supply the chest, the buy area and two lists of reward
 * actors, while the base class builds the buttons and routes their taps into one shared open path.
 * Opening fades the preview and the buy area, swaps in a continue button, reveals the opened
 * rewards one per tap (tracked by currentItem), then lays them all out in a grid with a take
 * button. Taking calls onTake and closes; closing reports to UIStack and, after a rewarded ad,
 * resets the interstitial timer.
 */
package com.torromex.digga.controller.actors.alerts.chest;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.DateUtils;
import com.torromex.common.FontUtils;
import com.torromex.common.PressListener;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.CloseableAlertController;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.view.chestSpine.BaseChestSpine;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.List;

/**
 * Basic class for special chest actors with spine animation,
 * also provide abstract methods for creating buy button
 * and little animated content.
 */

public abstract class AlertChestBaseController extends CloseableAlertController {
    /**
     * Created in updateView. Its position is read by the shine, the reward animations and onOpen,
     * so updateView must run before any open.
     */
    private BaseChestSpine chestSpine;
    /**
     * Rotating shine behind the chest; onOpen stops its rotation and fades it out.
     */
    private Image shining;

    /**
     * Index of the next opened-content actor to reveal. It is pushed one past the list size by a
     * finished exit animation, which makes the next onNextItem call show the full grid instead.
     */
    private int currentItem = 0;

    /**
     * The bottom control: first the subclass buy area, later a countdown replacement or the
     * continue button. It is swapped in place several times, so code reads it through the field
     * each time.
     */
    private Actor button;

    /**
     * Set only when a rewarded ad completes and the chest opens; closeRequest consumes it and
     * clears it.
     */
    private boolean rewarded = false;
    private AssetManager assetManager;

    public AlertChestBaseController(AlertContainerController parent, AssetManager assetManager) {
        super(parent, assetManager);
        this.assetManager = assetManager;
        setBackgroundColor(new Color(0x312c26f2));
    }

    /**
     * Last safe area applied; showAllItems subtracts its top inset when placing the reward grid.
     */
    private SafeArea safeArea = SafeArea.NONE;
    @Override
    public void applySafeArea(SafeArea safeArea) {
        super.applySafeArea(safeArea);
        this.safeArea = safeArea;
    }

    @Override
    protected void updateView() {
        // A subclass may return null here, in which case no buy area is added while the preview is
        // still placed.
        button = createButtonsArea();
        if (button != null) {
            button.setPosition(getWidth() / 2, ScaleHelper.scale(25), Align.bottom);
            addActor(button);
        }

        Actor possibleContent = createPossibleItemsView();
        // The preview sits at a fixed height above the buttons. Its container was packed in
        // createPossibleItemsView, so its top is already valid for stacking the chest.
        possibleContent.setPosition(getWidth() / 2, ScaleHelper.scale(114), Align.bottom);
        addActor(possibleContent);

        chestSpine = createChestSpine();
        chestSpine.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                chestSpine.setAnimation(BaseChestSpine.Kind.TAP);
            }
        });
        // The chest is stacked on the preview, with its base 40 scaled units above the preview's
        // top.
        chestSpine.setPosition(getWidth()/2, possibleContent.getTop() + ScaleHelper.scale(40), Align.bottom);
        addActor(chestSpine);

        shining = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,"landing_shine_bg"));
        // The shine ignores touches, so it never catches a tap meant for the chest.
        shining.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(shining, 280, 280);
        shining.getColor().a = .7f;
        // Spins half a turn every five seconds with no end. setOrigin(center) makes the rotation
        // pivot around the middle of the image rather than its lower-left corner.
        shining.addAction(Actions.forever(Actions.rotateBy(-180, 5)));
        shining.setOrigin(Align.center);
        // Centered horizontally on the chest and 110 scaled units above its base.
        shining.setPosition(chestSpine.getX(Align.center), chestSpine.getY() + ScaleHelper.scale(110), Align.center);
        addActor(shining);

        // The shine was added after the chest, so the chest is moved back on top of it for drawing
        // and for hit testing.
        chestSpine.toFront();
    }

    @Override
    protected void startWork() {
        super.startWork();
        // Registers the alert with UIStack under the ChestGoldAlert key; closeRequest reports the
        // matching close.
        UIStack.onOpen(UIStack.Controller.ChestGoldAlert);
    }

    /**
     * updateView adds a tap listener to the returned chest and positions it.
     */
    protected abstract BaseChestSpine createChestSpine();
    /**
     * May return null. It is also called again when a countdown from createDisabledButton runs
     * out.
     */
    protected abstract Actor createButtonsArea();
    /**
     * Preview actors shown before opening. onOpen fetches this list again to fade the same actors
     * out, so repeated calls must yield the actors already on screen.
     */
    protected abstract List<? extends Actor> getPossibleContent();
    /**
     * Rewards revealed after opening. onOpen, onNextItem and showAllItems each call it again and
     * index into the result, so it must return the same actors in the same order on every call.
     */
    protected abstract List<? extends Actor> getOpenedContent();
    /**
     * Called once the player takes the rewards, right before closeRequest.
     */
    protected abstract void onTake();

    @Override
    protected void closeRequest() {
        super.closeRequest();
        // Clearing the flag keeps a later close from resetting the timer a second time.
        if (rewarded) {
            CoreManager.getInstance().getAdvertisementManager().resetInterstitialTimer();
            rewarded = false;
        }
        UIStack.controllerClosed();
    }

    /**
     * Subclasses return true to have onOpen hand its animation to openAsync instead of running it
     * at once.
     */
    protected boolean isOpeningAsync() { return false; }

    /**
     * By default the action runs on the next frame on the libGDX application thread; overrides
     * decide when it runs.
     */
    protected void openAsync(final Runnable action) {
        Gdx.app.postRunnable(() -> DelegateHelper.run(action));
    }

    /**
     * Source tag sent with each rewarded-ad request; subclasses can override it.
     */
    protected String getAdViewSource() {
        return "CHEST";
    }

    protected AssetManager getAssetManager() {
        return assetManager;
    }

    /**
     * Shows the loader while the ad plays. All four callbacks remove this requester, so the loader
     * never stays up. Only a completed view opens the chest; the second callback closes the alert
     * instead. With no ad or an error, onNoView lets the button be tapped again.
     */
    private void onWatchAdClick(Runnable onNoView) {
        Loader.getInstance().addRequester(this);
        CoreManager.getInstance().getAdvertisementManager().showRewardedAd(new AdvertisementCallback(
            () -> {
                Loader.getInstance().removeRequester(this);
                onOpen();
                // rewarded is set after onOpen has started the reveal, and closeRequest reads it
                // later.
                rewarded = true;
            },
            () -> {
                Loader.getInstance().removeRequester(this);
                // This path closes without setting rewarded, so the interstitial timer is not
                // reset.
                closeRequest();
            },
            () -> {
                Loader.getInstance().removeRequester(this);
                onNoView.run();
            },
            (responseCode, description) -> {
                Loader.getInstance().removeRequester(this);
                onNoView.run();
            }
        ), getAdViewSource());
    }

    private void onFreeButtonClick() {
        onOpen();
    }

    private void onCrystalsButtonClick(BBNumber cost) {
        // onOpen runs only from the success callback; the third argument is passed as null.
        CoreManager.getInstance().getShopManager().spendCrystals(cost, () -> onOpen(), null);
    }

    private void onBuyButtonClick(ShopItem item) {
        // The loader stays up for the whole purchase, and each of the three callbacks removes it.
        Loader.getInstance().addRequester(this);
        CoreManager.getInstance().getShopManager().buy(item,
                () -> Gdx.app.postRunnable(() -> {
                    Loader.getInstance().removeRequester(this);
                    onOpen();
                }),
                () -> Gdx.app.postRunnable(() -> Loader.getInstance().removeRequester(this)),
                () -> Gdx.app.postRunnable(() -> Loader.getInstance().removeRequester(this))
        );
    }

    private void onOpen() {
        // The close button stays hidden during the reveal; showAllItems shows it again.
        hideCloseButton();

        Runnable action = () -> {
            shining.clearActions();
            shining.addAction(Actions.alpha(0, .1f));

            // Over 0.3 s the chest shrinks to 85% and slides so its base sits at 112.9 scaled
            // units, leaving room above it for the rewards.
            chestSpine.addAction(Actions.parallel(
                    Actions.scaleTo(.85f, .85f, 0.3f),
                    Actions.moveToAligned(chestSpine.getX(Align.center), ScaleHelper.scale(112.9f), Align.bottom, 0.3f)
            ));
            chestSpine.setAnimation(BaseChestSpine.Kind.OPEN);

            // The buy area fades out in 0.15 s and is then replaced by the continue button from
            // createNextButton, which fades in at 20 scaled units from the bottom.
            button.addAction(Actions.sequence(
                    Actions.alpha(0, .15f),
                    Actions.run(() -> Gdx.app.postRunnable(() -> {
                        button.remove();
                        button = null;
                        button = createNextButton();
                        addActor(button);
                        button.setPosition(getWidth() / 2, ScaleHelper.scale(20), Align.bottom);
                        button.getColor().a = 0;
                        button.addAction(Actions.alpha(1, .15f));

                        // With a single reward the continue button shows the grab label, because
                        // the next tap takes that reward directly.
                        if (getOpenedContent().size() == 1 && button instanceof TextButton) {
                            ((TextButton) button).setText(LocalizationManager.get("MONEYBOX_GRAB_BUTTON"));
                        }
                    }))
            ));
            // Each preview actor fades in 0.1 s and is then removed from its parent.
            for (Actor actor : getPossibleContent()) {
                actor.addAction(Actions.sequence(Actions.alpha(0, .1f), Actions.removeActor()));
            }

            // Reveals the first reward at once, leaving currentItem at 1.
            onNextItem();
        };

        if (isOpeningAsync()) {
            openAsync(action);
        } else action.run();
    }

    /**
     * Plays the chest's tap animation, sends the reward on screen up and off the top, and brings
     * the next one out of the chest. Trace for three rewards: onOpen reveals item 0 and leaves
     * currentItem at 1. The next two taps swap in items 1 and 2, leaving it at 3. Item 1's exit
     * then finishes and raises it to 4, so the following tap finds 4 > 3 and shows the grid with
     * item 2 still in place.
     */
    private void onNextItem() {
        List<? extends Actor> openedContent = getOpenedContent();
        chestSpine.setAnimation(BaseChestSpine.Kind.TAP);

        if (currentItem > openedContent.size()) {
            showAllItems();
            return;
        }

        // Item currentItem - 1 is the reward now on screen. Clearing its actions cuts its entry
        // tween short before it exits.
        if (currentItem != 0) {
            Actor previousItem = openedContent.get(currentItem - 1);
            previousItem.clearActions();
            // It rises to the top edge on an accelerating curve in 0.3 s while fading out in 0.15
            // s.
            previousItem.addAction(Actions.sequence(
                    Actions.parallel(
                            Actions.moveToAligned(getWidth() / 2, getHeight(), Align.bottom, .3f, Interpolation.exp10In),
                            Actions.alpha(0, .15f)
                    ),
                    Actions.run(() -> {
                        // Runs when the exit finishes. With one reward that exit is the take
                        // itself: the rewards are granted and the alert closes without a grid.
                        if (openedContent.size() == 1) {
                            onTake();
                            closeRequest();
                        } else {
                            // By the time this runs the next reward has already been counted. If
                            // that was the last one, currentItem equals the size and moves one
                            // past it. Example with two rewards: item 0's exit finds currentItem 2
                            // and makes it 3, so the next tap shows the grid.
                            if (currentItem == openedContent.size()) {
                                currentItem += 1;
                            }
                        }
                    })
            ));
        }

        // Once every reward has appeared, there is nothing new to bring out.
        if (currentItem >= openedContent.size()) return;

        // Post-increment: currentItem now points at the reward after this one.
        Actor currentActor = openedContent.get(currentItem++);
        // Kept hidden and transparent until its action starts, so it draws nothing before the
        // tween takes over.
        currentActor.setVisible(false);

        addActor(currentActor);
        // Starts at the chest's center, then rises to 320 scaled units on a fast-out curve in 0.5
        // s while fading in over 0.25 s.
        currentActor.setPosition(chestSpine.getX(Align.center), chestSpine.getY(Align.center), Align.center);
        currentActor.getColor().a = 0;
        currentActor.addAction(Actions.sequence(
                Actions.visible(true),
                Actions.parallel(
                        Actions.alpha(1, .25f),
                        Actions.moveToAligned(getWidth() / 2, ScaleHelper.scale(320), Align.bottom, .5f, Interpolation.exp10Out)
                )
        ));
    }

    /**
     * Lays out every opened reward in a centered grid near the top, turns the bottom button into a
     * one-shot grab button, and shows the close button again.
     */
    private void showAllItems() {
        List<? extends Actor> openedContent = getOpenedContent();
        VerticalGroup container = new VerticalGroup();
        ScaleHelper.setSize(container, 300, 180);
        container.space(ScaleHelper.scale(5f));
        container.center();

        HorizontalGroup row = null;
        int itemsPerRow = 5;
        // Up to five rewards fit in one row. Above that they split into two rows with the larger
        // half first: seven rewards give 7 / 2 + 1 = 4 per row, so rows of 4 and 3, and eight give
        // rows of 4 and 4.
        if (openedContent.size() > 5) {
            itemsPerRow = openedContent.size() / 2 + (openedContent.size() % 2 == 0 ? 0 : 1);
        }

        for (int i = 0; i < openedContent.size(); i++) {
            Actor item = openedContent.get(i);
            item.setVisible(true);
            // Clears whatever the reveal left on the actor, including any pending exit runnable,
            // before it is moved into a row.
            item.clearActions();
            item.getColor().a = 1;
            item.setPosition(0, 0);

            // A new row starts at the first item and at each multiple of itemsPerRow.
            if (row == null || (i % itemsPerRow == 0)) {
                row = new HorizontalGroup();
                row.setSize(ScaleHelper.scale(300f), item.getHeight());
                row.space(ScaleHelper.scale(5f));
                row.center();

                container.addActor(row);
            }

            row.addActor(item);
        }

        // Anchored by its top edge 84 scaled units below the alert's top, then lowered further by
        // the safe-area top inset.
        container.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(84) - safeArea.top, Align.top);
        addActor(container);

        // The continue button's listeners are replaced, so the next tap takes the rewards instead
        // of calling onNextItem. The flag lets the take happen once.
        if (button instanceof TextButton) {
            ((TextButton) button).setText(LocalizationManager.get("MONEYBOX_GRAB_BUTTON"));
            button.clearListeners();
            button.addListener(new PressListener() {
                private boolean clicked = false;
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (clicked) return;

                    super.clicked(event, x, y);
                    clicked = true;
                    onTake();
                    closeRequest();
                }
            });
        }

        showCloseButton();
    }

    /**
     * Builds a 280 by 55 row holding two 140-wide buttons anchored to its top corners: crystal
     * price on the left, shop-item price on the right.
     */
    protected Actor createCrystalAndMoneyButtons(final BBNumber cost, final ShopItem item) {
        Group root = new Group();
        ScaleHelper.setSize(root, 280, 55);

        // Only the left and right 50-pixel edges stay fixed when the patch stretches. The patch is
        // then scaled by the factor TextureHelper computes from the scaled target height and the
        // patch's own total height.
        NinePatch normalPatch = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,"button_buy_blue_active"), 50, 50, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), normalPatch.getTotalHeight());
        normalPatch.scale(scale, scale);
        TintFixedSizeButton crystalGoldButton = new TintFixedSizeButton(new NinePatchDrawable(normalPatch));
        ScaleHelper.setSize(crystalGoldButton, 140, 55);
        crystalGoldButton.center();

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = new Color(0x10c1fbff);

        // The crystal cost is shown with its fractional part truncated.
        Label crystalCost = new Label(cost.truncate(0).toString(), labelStyle);
        crystalCost.setFontScale(ScaleHelper.scaleFont(20));
        crystalCost.pack();
        crystalGoldButton.add(crystalCost);

        Image crystalIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,"icon_crystal_big"));
        crystalGoldButton.add(crystalIcon).size(ScaleHelper.scale(25));

        crystalGoldButton.padBottom(ScaleHelper.scale(6));
        crystalGoldButton.pack();

        // Single-use: the flag is never cleared, so later taps on this button do nothing.
        crystalGoldButton.addListener(new PressListener() {
            private boolean clicked = false;
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (clicked) return;

                super.clicked(event, x, y);
                clicked = true;

                onCrystalsButtonClick(cost);
            }
        });
        crystalGoldButton.setPosition(0, root.getHeight(), Align.topLeft);
        root.addActor(crystalGoldButton);


        NinePatch patch = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,"button_buy_active"), 50, 50, 0, 0);
        scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(55), patch.getTotalHeight());
        patch.scale(scale, scale);
        // The up, down and checked states share the patch, with the down state tinted slightly
        // darker.
        Button.ButtonStyle style = new TextButton.TextButtonStyle(
                new NinePatchDrawable(patch),
                new NinePatchDrawable(patch).tint(new Color(0.95F, 0.95F, 0.95F, 1.0F)),
                new NinePatchDrawable(patch),
                FontUtils.getInstance().get(FontUtils.Font.Bold)
        );

        // The disabled state uses the inactive patch, tinted, with a matching disabled font color.
        NinePatch inactivePatch = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,"button_buy_inactive"), 50, 50, 0, 0);
        float  inactiveScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(55), inactivePatch.getTotalHeight());
        inactivePatch.scale(inactiveScale, inactiveScale);

        ((TextButton.TextButtonStyle) style).disabled = new NinePatchDrawable(inactivePatch).tint(new Color(0x948777ff));
        ((TextButton.TextButtonStyle) style).disabledFontColor = new Color(0x948777ff);
        ((TextButton.TextButtonStyle) style).fontColor = Color.WHITE;

        // The button's label is the shop item's price text.
        final TextButton shopItemButton = new TextButton(item.getPrice(), (TextButton.TextButtonStyle) style);
        ScaleHelper.setSize(shopItemButton,140, 55);
        shopItemButton.center();
        shopItemButton.getLabelCell().padBottom(ScaleHelper.scale(4));
        shopItemButton.addListener(new PressListener() {
            private boolean clicked = false;
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (clicked) return;

                super.clicked(event, x, y);
                clicked = true;

                if (shopItemButton.isDisabled()) return;

                onBuyButtonClick(item);
            }
        });
        shopItemButton.setPosition(root.getWidth(), root.getHeight(), Align.topRight);
        root.addActor(shopItemButton);

        return root;
    }

    /**
     * The same crystal button as in the two-button row, but 200 wide and returned on its own.
     */
    protected Actor createCrystalButton(final BBNumber cost) {
        NinePatch normalPatch = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,"button_buy_blue_active"), 50, 50, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), normalPatch.getTotalHeight());
        normalPatch.scale(scale, scale);
        TintFixedSizeButton crystalGoldButton = new TintFixedSizeButton(new NinePatchDrawable(normalPatch));
        ScaleHelper.setSize(crystalGoldButton, 200, 55);
        crystalGoldButton.center();

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = new Color(0x10c1fbff);

        Label crystalCost = new Label(cost.truncate(0).toString(), labelStyle);
        crystalCost.setFontScale(ScaleHelper.scaleFont(20));
        crystalCost.pack();
        crystalGoldButton.add(crystalCost);

        Image crystalIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,"icon_crystal_big"));
        crystalGoldButton.add(crystalIcon).size(ScaleHelper.scale(25));

        crystalGoldButton.padBottom(ScaleHelper.scale(6));
        crystalGoldButton.pack();

        crystalGoldButton.addListener(new PressListener() {
            private boolean clicked = false;
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (clicked) return;

                super.clicked(event, x, y);
                clicked = true;

                onCrystalsButtonClick(cost);
            }
        });

        return crystalGoldButton;
    }

    /**
     * Single-use take button; a tap opens the chest at no cost unless the button is disabled.
     */
    protected Actor createFreeButton() {
        NinePatch patch = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,"button_buy_active"), 50, 50, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(55), patch.getTotalHeight());
        patch.scale(scale, scale);
        Button.ButtonStyle style = new TextButton.TextButtonStyle(
                new NinePatchDrawable(patch),
                new NinePatchDrawable(patch).tint(new Color(0.95F, 0.95F, 0.95F, 1.0F)),
                new NinePatchDrawable(patch),
                FontUtils.getInstance().get(FontUtils.Font.Bold)
        );

        NinePatch inactivePatch = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,"button_buy_inactive"), 50, 50, 0, 0);
        float  inactiveScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(55), inactivePatch.getTotalHeight());
        inactivePatch.scale(inactiveScale, inactiveScale);

        ((TextButton.TextButtonStyle) style).disabled = new NinePatchDrawable(inactivePatch).tint(new Color(0x948777ff));
        ((TextButton.TextButtonStyle) style).disabledFontColor = new Color(0x948777ff);
        ((TextButton.TextButtonStyle) style).fontColor = Color.WHITE;

        final TextButton freeButton = new TextButton(LocalizationManager.get("ALERT_CHEST_BUTTON_TAKE"), (TextButton.TextButtonStyle) style);
        ScaleHelper.setSize(freeButton, 200, 55);
        freeButton.center();
        freeButton.getLabelCell().padBottom(ScaleHelper.scale(4));
        freeButton.addListener(new PressListener() {
            private boolean clicked = false;

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (clicked) return;

                super.clicked(event, x, y);
                clicked = true;

                if (freeButton.isDisabled()) return;

                onFreeButtonClick();
            }
        });

        return freeButton;
    }

    /**
     * Ad button. Its flag is cleared through onWatchAdClick when no ad was shown, so the player
     * can tap again.
     */
    protected Actor createAdButton() {
        NinePatch normalPatch = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "button_buy_active"), 50, 50, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), normalPatch.getTotalHeight());
        normalPatch.scale(scale, scale);
        TintFixedSizeButton adButton = new TintFixedSizeButton(new NinePatchDrawable(normalPatch));
        adButton.center();
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);

        Label adsCost = new Label(LocalizationManager.get("ALERT_CHEST_BUTTON_WATCH_AD"), labelStyle);
        adsCost.setFontScale(ScaleHelper.scaleFont(16));
        adsCost.pack();
        adButton.add(adsCost).padBottom(ScaleHelper.scale(5)).spaceRight(ScaleHelper.scale(10));

        Image adButtonIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS,"chest_video_icon"));
        ScaleHelper.setSize(adButtonIcon, 29, 23);
        adButton.add(adButtonIcon).padBottom(ScaleHelper.scale(2));
        ScaleHelper.setSize(adButton, 200, 55);

        adButton.addListener(new PressListener() {
            private boolean clicked = false;
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (clicked) return;

                super.clicked(event, x, y);
                clicked = true;

                onWatchAdClick(() -> clicked = false);
            }
        });

        return adButton;
    }

    /**
     * Disabled take button that counts down from milis milliseconds, then asks the subclass for a
     * fresh buy area.
     */
    protected Actor createDisabledButton(double milis) {
        NinePatch patch = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,"button_buy_active"), 50, 50, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(55), patch.getTotalHeight());
        patch.scale(scale, scale);
        Button.ButtonStyle style = new TextButton.TextButtonStyle(
                new NinePatchDrawable(patch),
                new NinePatchDrawable(patch).tint(new Color(0.95F, 0.95F, 0.95F, 1.0F)),
                new NinePatchDrawable(patch),
                FontUtils.getInstance().get(FontUtils.Font.Bold)
        );

        NinePatch inactivePatch = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,"button_buy_inactive"), 50, 50, 0, 0);
        float  inactiveScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(55), inactivePatch.getTotalHeight());
        inactivePatch.scale(inactiveScale, inactiveScale);

        ((TextButton.TextButtonStyle) style).disabled = new NinePatchDrawable(inactivePatch).tint(new Color(0x948777ff));
        ((TextButton.TextButtonStyle) style).disabledFontColor = new Color(0x948777ff);
        ((TextButton.TextButtonStyle) style).fontColor = Color.WHITE;

        final TextButton freeButton = new TextButton(LocalizationManager.get("ALERT_CHEST_BUTTON_TAKE"), (TextButton.TextButtonStyle) style) {
            double time = milis;
            @Override
            public void act(float delta) {
                super.act(delta);
                // delta is in seconds, so it is converted to milliseconds before subtracting.
                time -= delta * 1000;

                DateUtils.DateDiff diff = DateUtils.diffFromZero((long) time);
                // The countdown text stays up until one second past zero. For example, milis =
                // 5000 keeps it showing for about 6 s before the else branch runs.
                if (time + 1000 >= 0) {
                    setText(diff.toHMSString());
                } else {
                    // Removes whatever the button field holds and rebuilds the area from
                    // createButtonsArea. A null result leaves no bottom control.
                    button.remove();
                    button = null;
                    button = createButtonsArea();
                    if (button == null) return;

                    // Uses the alert's own width and addActor, because inside this anonymous
                    // TextButton a plain call would reach the button.
                    button.setPosition(AlertChestBaseController.this.getWidth() / 2, ScaleHelper.scale(25), Align.bottom);
                    AlertChestBaseController.this.addActor(button);
                }
            }
        };
        ScaleHelper.setSize(freeButton, 200, 55);
        freeButton.center();
        freeButton.getLabelCell().padBottom(ScaleHelper.scale(4));
        // Disabled and given no listener, so taps do nothing during the countdown.
        freeButton.setDisabled(true);

        return freeButton;
    }

    /**
     * Uses the same row split as showAllItems, but without clearing actions or fixing the
     * container's size.
     */
    protected Actor createPossibleItemsView() {
        List<? extends Actor> items = getPossibleContent();

        VerticalGroup container = new VerticalGroup();
        container.space(ScaleHelper.scale(5f));
        container.center();

        HorizontalGroup row = null;
        int itemsPerRow = 5;
        if (items.size() > 5) {
            itemsPerRow = items.size() / 2 + (items.size() % 2 == 0 ? 0 : 1);
        }

        for (int i = 0; i < items.size(); i++) {
            Actor item = items.get(i);
            item.setVisible(true);
            item.getColor().a = 1;
            item.setPosition(0, 0);

            if (row == null || (i % itemsPerRow == 0)) {
                row = new HorizontalGroup();
                row.setSize(ScaleHelper.scale(300f), item.getHeight());
                row.space(ScaleHelper.scale(5f));
                row.center();

                container.addActor(row);
            }

            row.addActor(item);
        }

        // Packing gives the container its real size, which updateView needs when it stacks the
        // chest on the preview's top.
        container.pack();
        return container;
    }

    /**
     * Continue button with no one-shot flag. Every tap advances the reveal through onNextItem
     * until showAllItems replaces its listeners.
     */
    private Actor createNextButton() {
        NinePatch patch = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,"button_buy_active"), 50, 50, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(55), patch.getTotalHeight());
        patch.scale(scale, scale);
        Button.ButtonStyle style = new TextButton.TextButtonStyle(
                new NinePatchDrawable(patch),
                new NinePatchDrawable(patch).tint(new Color(0.95F, 0.95F, 0.95F, 1.0F)),
                new NinePatchDrawable(patch),
                FontUtils.getInstance().get(FontUtils.Font.Bold)
        );
        ((TextButton.TextButtonStyle) style).fontColor = Color.WHITE;

        final TextButton nextButton = new TextButton(LocalizationManager.get("PET_CHEST_ALERT_CONTINUE"), (TextButton.TextButtonStyle) style);
        ScaleHelper.setSize(nextButton, 200, 55);
        nextButton.center();
        nextButton.getLabelCell().padBottom(ScaleHelper.scale(4));
        nextButton.addListener(new PressListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onNextItem();
            }
        });

        return nextButton;
    }
}
