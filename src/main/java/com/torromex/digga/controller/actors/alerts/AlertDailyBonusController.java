/*
 * Shows a full-screen alert with a stack of daily bonus cards that the player collects one at a
 * time. updateView reads the bonus list, a can-grab flag and a close action from the alert's info
 * map. It builds one card view per bonus and keeps them in a queue whose first element is the
 * front card. Pressing the grab button either collects the front card, by animating it away,
 * telling the shop manager and then shifting the remaining cards forward in popBonus, or opens the
 * subscription alert when the bonus needs a subscription the player lacks. Closing runs the stored
 * action and reports to UIStack, and safe-area insets move the close and grab buttons through
 * pack.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Queue;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.PressListener;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.StringUtils;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.Alert;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.entities.SubscriberFeature;
import com.torromex.digga.model.shop.entities.dailyBonus.DailyBonus;
import com.torromex.digga.view.dailyBonus.DailyBonusView;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.List;

public class AlertDailyBonusController extends AlertController implements ISafeAreaSlave {

    private final AssetManager assetManager;
    private TintFixedSizeButton closeButton;
    private TextButton grabButton;
    private Queue<DailyBonusView> bonusViews;
    private Label dayLabel;
    private Label description;
    private List<DailyBonus> dailyBonuses;
    private Label subtitle;
    /**
     * Starts as SafeArea.NONE so that createGrabButton and createCloseButton can read insets
     * before applySafeArea has been called.
     */
    private SafeArea safeArea = SafeArea.NONE;
    /**
     * Taken from the alert info in updateView and run in closeRequest through DelegateHelper.
     */
    private Runnable onCloseAction;

    /**
     * The size is set before createViews because the labels and buttons are placed from getWidth
     * and getHeight.
     */
    AlertDailyBonusController(AlertContainerController parent, AssetManager assetManager) {
        super(parent);
        this.assetManager = assetManager;
        this.bonusViews = new Queue<>();
        setSize(parent.getWidth(), parent.getHeight());
        createViews();
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;
        // pack moves only the close and grab buttons to the new insets; cards and labels keep
        // their positions.
        pack();
    }

    @Override
    protected void updateView() {
        // The unchecked cast expects the dailyBonus entry to hold a List<DailyBonus>, and the
        // get(0) calls below need it to be non-empty.
        dailyBonuses = (List<DailyBonus>) getAlert().alertInfo.get(AlertInfo.dailyBonus.key);
        // Cards are stacked back to front, each further one shifted and dimmed
        for (int i = dailyBonuses.size() - 1; i >= 0; i--) {
            DailyBonusView bonus = new DailyBonusView(assetManager);
            ScaleHelper.setSize(bonus, 170, 240);
            // Each index adds a scaled step of 33 right and 24 up: index 0 is centred with its top
            // 110 below the top edge, and index 2 sits 66 right and 48 higher.
            bonus.setPosition(getWidth() / 2 + ScaleHelper.scale(i * 33),
                    getHeight() - ScaleHelper.scale(110) + ScaleHelper.scale(i * 24),
                    Align.top);
            bonus.setData(dailyBonuses.get(i));
            // Scales every colour channel, alpha included, by 1/1.2^i: index 0 keeps 1.0, index 1
            // gets about 0.83, and index 2 about 0.69.
            bonus.getColor().mul((float) (1 / Math.pow(1.2f, i)));
            addActor(bonus);
            bonus.setOrigin(Align.center);
            // Because the loop runs from the end, addFirst leaves the queue in list order. first()
            // is bonus 0, which was added to the stage last and so draws on top.
            bonusViews.addFirst(bonus);
        }
        // The cards were added after the button and would otherwise draw over it.
        grabButton.toFront();
        // getY is the card's bottom edge, so the day label hangs 18 scaled units below the front
        // card.
        dayLabel.setPosition(getWidth() / 2, bonusViews.first().getY() - ScaleHelper.scale(18), Align.top);
        description.setPosition(getWidth() / 2, dayLabel.getY() - ScaleHelper.scale(10), Align.top);
        // Built once from the first bonus's index; popBonus changes only the description.
        dayLabel.setText(String.format("%s %s",
                StringUtils.capitalizeFirstLetter(LocalizationManager.format("COUNTED_DAYS", 1)),
                dailyBonuses.get(0).getIndex()));
        description.setText(dailyBonuses.get(0).getContent().getDescription());
        // The subscription subtitle is not added here. prepareButton runs for later cards in
        // popBonus and after a subscription alert closes.
        grabButton.setVisible((boolean) getAlert().alertInfo.get(AlertInfo.canGrab.key));
        onCloseAction = (Runnable) getAlert().alertInfo.get(AlertInfo.action.key);
    }

    @Override
    protected void closeRequest() {
        // The parent close runs first, then the stored action, and finally UIStack is told the
        // alert has closed.
        super.closeRequest();
        DelegateHelper.run(onCloseAction);
        UIStack.closed(UIStack.Controller.DailyBonusAlert);
    }

    @Override
    protected void startWork() {
        super.startWork();
        // Pairs with UIStack.closed in closeRequest.
        UIStack.onOpen(UIStack.Controller.DailyBonusAlert);
    }

    /**
     * Called when the collect animation ends. The collected card leaves the queue, but its actor
     * stays added, off-screen and transparent.
     */
    private void popBonus() {
        bonusViews.removeFirst();
        // When the last card has been collected, the button is hidden and the alert closes itself.
        if (bonusViews.size < 1) {
            grabButton.setVisible(false);
            closeRequest();
            return;
        }
        // This also re-enables touch, which onButtonClick disabled while the card was moving.
        prepareButton(bonusViews.first().getData().isNeedSub());
        description.setText(bonusViews.first().getData().getContent().getDescription());
        description.addAction(Actions.alpha(1f, 0.2f));
        int i = 0;
        for (DailyBonusView bonus : bonusViews) {
            // Each remaining card moves back by the same step used in updateView, and its tint is
            // recomputed from its new index so the new front card returns to full white.
            bonus.addAction(Actions.parallel(
                    Actions.moveBy(-ScaleHelper.scale(33), -ScaleHelper.scale(24), 0.3f, Interpolation.swingOut),
                    Actions.color(Color.WHITE.cpy().mul((float) (1 / Math.pow(1.2f, i))), 0.3f)
                    ));
            i++;
        }
    }

    /**
     * In both branches the button is made touchable again.
     */
    private void prepareButton(boolean isNeedSub) {
        if (checkAvailability(isNeedSub)) {
            grabButton.setTouchable(Touchable.enabled);
            Label oldLabel = grabButton.getLabel();
            // clearChildren drops every cell, including any subtitle row, and the label is then
            // re-added as the only cell.
            grabButton.clearChildren();
            grabButton.add(oldLabel).expand().fill();
        } else {
            // A subtitle from an earlier call is removed before a new one is added.
            if (subtitle != null) {
                grabButton.removeActor(subtitle);
            }
            grabButton.row();
            grabButton.setTouchable(Touchable.enabled);
            subtitle = new Label(LocalizationManager.get("DAILY_BONUS_NEED_SUBS"),
                    new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0x397B16FF)));
            subtitle.setAlignment(Align.top);
            ScaleHelper.setFontScale(subtitle, 10);
            grabButton.getLabelCell().expand(true, false).fill(true, false);
            grabButton.getLabelCell().padBottom(0);
            grabButton.getLabelCell().spaceBottom(0);
            grabButton.add(subtitle).top().spaceTop(0);
        }
    }

    private boolean checkAvailability(boolean isNeedSub) {
        // True when the bonus needs no subscription or the current subscription covers
        // DAILY_BONUS. With the non-short-circuit |, both sides are always evaluated.
        return !isNeedSub | CoreManager.getInstance().getShopManager().getState().getSubscription().isAvailable(SubscriberFeature.DAILY_BONUS);
    }

    private void showSubscriptionAlert() {
        CoreManager.getInstance().getAlertManager().showSubscriptionAlertDaily();
    }

    /**
     * Uses the same positioning formulas as createCloseButton and createGrabButton, now with the
     * current insets.
     */
    public void pack() {
        closeButton.setPosition(ScaleHelper.scale(10) + safeArea.left, getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.topLeft);
        grabButton.setPosition(getWidth() / 2, ScaleHelper.scale(20) + safeArea.bottom, Align.bottom);
    }

    private void onButtonClick() {
        if (checkAvailability(bonusViews.first().getData().isNeedSub())) {
            // Touch stays off until popBonus calls prepareButton for the next card, which stops a
            // second press during the animation.
            grabButton.setTouchable(Touchable.disabled);
            bonusViews.first().addAction(createCollectAnimation());
            description.addAction(Actions.alpha(0, 0.3f));
            // The shop manager is told as the animation starts, and popBonus runs when the
            // animation ends.
            CoreManager.getInstance().getShopManager().takeDailyBonus(bonusViews.first().getData());
        } else {
            // The handler reacts only when the closed alert is of kind Subscription; a new
            // subscription is made on every such press.
            CoreManager.getInstance().getAlertManager().getAlertWithKindClosedEvent().subscribe(this::checkSubscriptionStatus);
            showSubscriptionAlert();
        }
    }

    private void checkSubscriptionStatus(Alert.Kind kind) {
        if (kind == Alert.Kind.Subscription) {
            // Passing true makes prepareButton check the subscription again, so the subtitle is
            // dropped if the feature is now available.
            prepareButton(true);
        }
    }

    private Action createCollectAnimation() {
        // Drops the front card to 150 scaled units below the bottom edge over 0.6 s and fades it
        // during the last 0.3 s; only then does popBonus shift the stack.
        return Actions.sequence(
                Actions.parallel(
                        Actions.moveToAligned(getWidth() / 2, -ScaleHelper.scale(150), Align.top, 0.6f, Interpolation.exp10In),
                        Actions.delay(0.3f, Actions.alpha(0, 0.3f))
                ),
                Actions.run(this::popBonus));
    }

    private void createViews() {
        // Creation order sets draw order: the background goes beneath everything and the close
        // button goes on top.
        createBackground();
        createLabels();
        createGrabButton();
        createCloseButton();
    }

    private void createLabels() {
        dayLabel = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        ScaleHelper.setFontScale(dayLabel, 25);
        dayLabel.setAlignment(Align.center);
        dayLabel.pack();
        addActor(dayLabel);

        description = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xEDDFC3FF)));
        ScaleHelper.setFontScale(description, 14);
        description.setAlignment(Align.top);
        description.setWrap(true);
        description.pack();
        // The label wraps at 75% of the alert width; its height is small because it is placed by
        // its top edge.
        description.setSize(getWidth() * 0.75f, ScaleHelper.scale(7));
        addActor(description);
    }

    private void createGrabButton() {
        TextureRegion buttonRegion = TextureHelper.findRegion(assetManager,
                TextureHelper.SpritePack.DEFAULT, "button_buy_active");
        // Only the 50-pixel left and right borders are fixed, while the whole height stretches.
        NinePatch buttonActive = TextureHelper.scaleNinePatch(new NinePatch(buttonRegion, 50, 50, 0, 0));
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(
                new NinePatchDrawable(buttonActive),
                new NinePatchDrawable(buttonActive).tint(new Color(0.95f, 0.95f, 0.95f, 1)),
                new NinePatchDrawable(buttonActive),
                FontUtils.getInstance().get(FontUtils.Font.Bold));

        TextureRegion buttonInactiveRegion = TextureHelper.findRegion(assetManager,
                TextureHelper.SpritePack.DEFAULT, "button_buy_inactive");
        NinePatch buttonInactive = TextureHelper.scaleNinePatch(new NinePatch(buttonInactiveRegion, 50, 50, 0, 0));
        // The disabled background and text share one muted tint.
        style.disabled = new NinePatchDrawable(buttonInactive).tint(new Color(0x948777FF));
        style.disabledFontColor = new Color(0x948777FF);
        style.fontColor = Color.WHITE;

        grabButton = new TextButton(LocalizationManager.get("MONEYBOX_GRAB_BUTTON"), style);
        ScaleHelper.setSize(grabButton, 200, 55);
        grabButton.center();
        Label buttonLabel = grabButton.getLabel();
        ScaleHelper.setFontScale(buttonLabel, 16);
        buttonLabel.pack();
        grabButton.getLabelCell().padBottom(ScaleHelper.scale(4));
        // The same formula as in pack; at this point the insets are still NONE.
        grabButton.setPosition(getWidth() / 2, ScaleHelper.scale(20) + safeArea.bottom, Align.bottom);
        // PressListener is used here, whereas the close button uses a plain ClickListener and
        // plays the tap sound itself.
        grabButton.addListener(new PressListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AlertDailyBonusController.this.onButtonClick();
            }
        });
        addActor(grabButton);
    }

    private void createBackground() {
        Image overlay = new Image(TextureHelper.singleWhiteTexture());
        overlay.setFillParent(true);
        overlay.setColor(new Color(0x312C26FF));
        // The overlay fills the alert at 95% opacity, which nearly hides what lies behind it.
        overlay.getColor().a = 0.95f;
        addActor(overlay);
    }

    private void createCloseButton() {
        closeButton = new TintFixedSizeButton(
                new TextureRegionDrawable(
                        TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                                "navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55, 55);
        closeButton.setPosition(
                ScaleHelper.scale(10) + safeArea.left,
                getHeight() - ScaleHelper.scale(10) - safeArea.top,
                Align.topLeft);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The sound plays before closeRequest starts closing the alert.
                AudioHelper.playSound(SoundType.tap);
                AlertDailyBonusController.this.closeRequest();
            }
        });
        addActor(closeButton);
    }
}
