/*
 * Shows a full-screen alert while a monster is active, with a countdown until the monster hides,
 * the crystal price to deactivate it, and a close button. A tap area also feeds an easter-egg flow
 * that shows "finish him" and "fatality" overlays. The constructor builds every actor once.
 * updateView subscribes to the game state's monster-active event and the easters manager's
 * finish-him event, fills the labels and turns on the tick in act, which then calls updateTimer
 * about once per second using the time and price in the shared game state. When the monster turns
 * inactive, the alert either plays the fatality animation and then closes, or calls closeRequest
 * at once.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.localization.LocalizationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import rx.Subscription;

class AlertMonsterController extends AlertController implements ISafeAreaSlave {

    /**
     * Card size in design units; ScaleHelper turns these into screen pixels, and the scaled WIDTH
     * also sets the background nine-patch scale.
     */
    private static final float WIDTH = 320f;
    private static final float HEIGHT = 485.0f;
    private static final float MIN_HEIGHT = 485.0f;

    /**
     * Seconds between countdown refreshes in act.
     */
    private static final float TICK_PERIOD = 1;

    private Group root;

    private Button crystalButton;
    private Label crystalPriceLabel;
    private Label timerLabel;

    private Image finishHimImage;
    private Image fatalityImage;

    /**
     * Seconds left until the next refresh; it may dip slightly below zero for one frame before act
     * adds TICK_PERIOD back.
     */
    private float timer;
    private Subscription subscription;
    private Subscription finishHimSubscription;
    /**
     * Stays false until the first updateView, so act does not read game state or touch the empty
     * labels before the alert is set up.
     */
    private boolean updateEnabled;

    private SafeArea safeArea = SafeArea.NONE;

    /**
     * Reused on every refresh. The remaining time is stored as milliseconds since the epoch and
     * formatted in UTC, so 3725 seconds becomes 3,725,000 ms and shows as "01:02:05". Because HH
     * is the hour of the day, a span of 24 hours or more wraps around.
     */
    private Date tickDate = new Date();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    AlertMonsterController(AlertContainerController alertContainerController, AssetManager assetManager) {
        super(alertContainerController);

        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        // UTC keeps the device time zone from shifting the hours of the formatted duration.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        TextureAtlas alertAtlas = assetManager.get(TextureHelper.getAlertSpritePackPath());

        // Arguments are left, right, top and bottom insets. Left and right are 0, so only the
        // middle band between the top 504 and bottom 54 source pixels stretches vertically.
        NinePatch ninePatch = new NinePatch(
                alertAtlas.findRegion("alert_monster_bg"),
                0,
                0,
                504,
                54
        );

        // The factor makes the patch's total width match the scaled card width. The same factor is
        // applied to both axes so the fixed top and bottom parts keep their aspect ratio.
        float ninepatchScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale((int) WIDTH), ninePatch.getTotalWidth());
        ninePatch.scale(ninepatchScale, ninepatchScale);

        root = new Group();
        ScaleHelper.setSize(root, WIDTH, HEIGHT);
        // Centred horizontally and resting 40 scaled units above the bottom; applySafeArea later
        // replaces this Y.
        root.setPosition(getWidth() / 2, ScaleHelper.scale(40), Align.bottom);

        Image bgImage = new Image(new NinePatchDrawable(ninePatch));
        bgImage.setFillParent(true);
        root.addActor(bgImage);

        // Children draw in the order they are added, so everything added after bgImage appears on
        // top of it.
        createDescription(root);

        createTimer(root);

        createCloseButton(root, alertAtlas);

        createBuyDescription(root);

        createCrystalButton(root, atlas);

        addActor(root);

        // These overlays are added to this controller rather than to root, so they are placed
        // against the full screen and drawn above the card.
        createFatalityLabels(atlas);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (!updateEnabled) {
            return;
        }

        // refresh the countdown once per tick period
        if (timer <= 0) {
            // Adding instead of assigning carries any overshoot forward. If timer was -0.02, it
            // becomes 0.98, so the refreshes do not drift later over time.
            timer += TICK_PERIOD;
            updateTimer();
        }

        // The decrement comes after the check. After updateView sets timer to 1, the next refresh
        // happens once about one second of deltas has built up.
        timer -= delta;
    }

    @Override
    protected void updateView() {
        // Drops the previous subscription so that repeated updateView calls do not stack several
        // monster-active handlers.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = CoreManager.getInstance().getGameManager().getState().getMonsterActiveValueChangedEvent()
                .subscribe(this::onMonsterActiveChanged);

        // Refreshes immediately; setting timer to 1 (one TICK_PERIOD) then pushes the next refresh
        // from act one second later.
        updateTimer();

        timer = 1;
        updateEnabled = true;

        // Each finish-him event starts the overlay animation in onFinishHimEvent.
        finishHimSubscription = CoreManager.getInstance().getEastersManager().getMonsterFinishHimEvent()
                .subscribe(this::onFinishHimEvent);
    }

    @Override
    protected void startWork() {
        super.startWork();

        // Registers this alert as open on the UI stack; closeRequest reports it as closed.
        UIStack.onOpen(UIStack.Controller.MonsterAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        UIStack.controllerClosed();
    }

    @Override
    public void dispose() {
        super.dispose();

        // Releases the monster-active subscription so onMonsterActiveChanged no longer runs after
        // dispose.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;

        // Places the card 60 scaled units above the safe-area bottom inset, replacing the Y set in
        // the constructor.
        root.setY(safeArea.bottom + ScaleHelper.scale(60));
    }

    private void updateTimer() {
        IGameState state = CoreManager.getInstance().getGameManager().getState();

        // The remaining time is taken as seconds and converted to milliseconds; the long cast
        // drops any fraction of a millisecond.
        tickDate.setTime((long) (state.getTimeToMonsterHide() * 1000));
        timerLabel.setText(dateFormat.format(tickDate));

        crystalPriceLabel.setText(CurrencyHelper.getSpaceSeparatedAmount(state.getMonsterDeactivatePrice()));
        // The price text changes the button's width, so the button is repacked. pack also resets
        // the height, so the height is set back to 57 and the button is re-centred using its new
        // width.
        crystalButton.pack();
        crystalButton.setHeight(ScaleHelper.scale(57));
        crystalButton.setPosition(crystalButton.getParent().getWidth() / 2, ScaleHelper.scale(17), Align.bottom);
    }

    private void onMonsterActiveChanged(boolean active) {
        // Only deactivation is handled; a true value is ignored.
        if (!active) {
            if (CoreManager.getInstance().getEastersManager().isMonsterGotFatality()) {
                fatality();
            } else {
                closeRequest();
            }
        }
    }

    private void onFinishHimEvent(Void aVoid) {
        // Ignores events while the overlay is still animating, so rapid events do not restart it.
        if (finishHimImage.hasActions()) {
            return;
        }

        // Alpha is zeroed before the image is shown, so the fade starts from fully transparent.
        finishHimImage.getColor().a = 0f;
        finishHimImage.setVisible(true);
        // Bounce fade-in over 1 s, hold for 3 s, fade out over 1 s, then hide: about 5 s in total.
        finishHimImage.addAction(Actions.sequence(
                Actions.alpha(1, 1, new Interpolation.BounceOut(3)),
                Actions.delay(3,
                        Actions.sequence(
                                Actions.alpha(0, 1, Interpolation.circleIn),
                                Actions.run(() -> {
                                    finishHimImage.setVisible(false);
                                })
                        )
                )
        ));
    }

    private void fatality() {
        fatalityImage.getColor().a = 0f;
        fatalityImage.setVisible(true);
        // Fades in over 1 s, waits 1 s more, then closes the alert.
        fatalityImage.addAction(Actions.sequence(
                Actions.alpha(1f, 1f, Interpolation.circle),
                Actions.delay(1,
                        Actions.run(this::closeRequest)
                )
        ));
    }

    private void createFatalityLabels(TextureAtlas atlas) {
        // Invisible 260×200 hit area near the top of the screen; each click is reported to the
        // easters manager.
        Actor tapActor = new Actor();
        ScaleHelper.setSize(tapActor, 260, 200);
        tapActor.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(48), Align.top);
        tapActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                CoreManager.getInstance().getEastersManager().onMonsterTap();
            }
        });
        addActor(tapActor);

        ScaleHelper.setSize(finishHimImage = new Image(atlas.findRegion("finishhim")), 255, 69);
        finishHimImage.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(103), Align.top);
        finishHimImage.setVisible(false);
        finishHimImage.getColor().a = 0f;
        // The overlays sit on top of the tap area, so disabling touch on them keeps them from
        // swallowing its clicks.
        finishHimImage.setTouchable(Touchable.disabled);
        addActor(finishHimImage);


        ScaleHelper.setSize(fatalityImage = new Image(atlas.findRegion("fatality")), 182, 67);
        fatalityImage.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(165), Align.top);
        fatalityImage.setVisible(false);
        fatalityImage.getColor().a = 0f;
        fatalityImage.setTouchable(Touchable.disabled);
        addActor(fatalityImage);
    }

    private void createDescription(Group parent) {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        labelStyle.fontColor = new Color(0xEF804EFF);

        Label titleLabel = new Label(LocalizationManager.get("ALERT_MONSTER_EGRO_TITLE"), labelStyle);
        titleLabel.setFontScale(ScaleHelper.scaleFont(20));
        titleLabel.pack();
        // The label is given a fixed width before wrapping is enabled, so the text wraps inside
        // the card's side margins.
        titleLabel.setWidth(parent.getWidth() - ScaleHelper.scale(70));
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.center);
        titleLabel.setPosition(parent.getWidth() / 2, parent.getHeight() - ScaleHelper.scale(200), Align.top);

        parent.addActor(titleLabel);

        Label.LabelStyle subtitleLabelStyle = new Label.LabelStyle();
        subtitleLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);

        Label subtitleLabel = new Label(LocalizationManager.get("ALERT_MONSTER_EGRO_SUBTITLE"), subtitleLabelStyle);
        subtitleLabel.setFontScale(ScaleHelper.scaleFont(13));
        subtitleLabel.setWrap(true);
        subtitleLabel.setAlignment(Align.center);
        subtitleLabel.pack();
        // Fixed-size box under the title; its height is the card height minus 375 scaled units.
        subtitleLabel.setSize(parent.getWidth() - ScaleHelper.scale(70), parent.getHeight() - ScaleHelper.scale(375));
        subtitleLabel.setPosition(parent.getWidth() / 2, parent.getHeight() - ScaleHelper.scale(229), Align.top);

        parent.addActor(subtitleLabel);
    }

    private void createTimer(Group parent) {
        Group timerGroup = new Group();
        timerGroup.setSize(parent.getWidth() - ScaleHelper.scale(50), ScaleHelper.scale(35));
        timerGroup.setPosition(parent.getWidth() / 2, ScaleHelper.scale(103), Align.bottom);

        Image bgImage = new Image(TextureHelper.fromColor(0xEDC85FFF));
        bgImage.setFillParent(true);
        timerGroup.addActor(bgImage);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = new Color(0xB26A43FF);

        // Starts empty; updateTimer fills in the text.
        timerLabel = new Label(null, labelStyle);
        timerLabel.setFontScale(ScaleHelper.scaleFont(15));
        timerLabel.pack();
        // The label fills the band, so centre alignment centres the digits within the band.
        timerLabel.setSize(timerGroup.getWidth(), timerGroup.getHeight());
        timerLabel.setAlignment(Align.center);

        timerGroup.addActor(timerLabel);

        parent.addActor(timerGroup);
    }

    private void createCloseButton(Group parent, TextureAtlas atlas) {
        Image closeButton = new Image(atlas.findRegion("alert_button_close"));
        closeButton.setSize(ScaleHelper.scale(47), ScaleHelper.scale(47));
        // Design-unit position measured from the card's bottom-left corner, since scene2d's origin
        // is bottom-left.
        ScaleHelper.setPosition(closeButton, 25, 25);
        parent.addActor(closeButton);

        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);

                // Calls this class's closeRequest, which also pops the alert from UIStack.
                closeRequest();
            }
        });
    }

    private void createBuyDescription(Group rootActor) {
        Label.LabelStyle buyLabelStyle = new Label.LabelStyle();
        buyLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        buyLabelStyle.fontColor = new Color(0xEDC85FFF);

        Label buyLabel = new Label(LocalizationManager.get("ALERT_MONSTER_EGRO_GOMES"), buyLabelStyle);
        buyLabel.setFontScale(ScaleHelper.scaleFont(13));
        buyLabel.pack();
        buyLabel.setWidth(rootActor.getWidth() - ScaleHelper.scale(70));
        buyLabel.setWrap(true);
        buyLabel.setAlignment(Align.center);
        buyLabel.setPosition(rootActor.getWidth() / 2, ScaleHelper.scale(77), Align.bottom);

        rootActor.addActor(buyLabel);
    }

    private void createCrystalButton(Group parent, TextureAtlas atlas) {
        // Only the horizontal middle stretches: 50 px caps on the left and right, and no top or
        // bottom caps.
        NinePatch buttonPatch = new NinePatch(
                atlas.findRegion("button_buy_blue_active"),
                50, 50, 0, 0
        );
        // Scaled by height so the button art fits the 57-unit button height.
        float buttonPatchScale = TextureHelper.calculateNinepatchScale(
                ScaleHelper.scale(57),
                buttonPatch.getTotalHeight()
        );
        buttonPatch.scale(buttonPatchScale, buttonPatchScale);
        NinePatchDrawable buttonBg = new NinePatchDrawable(buttonPatch);

        crystalButton = new TintButton(buttonBg);

        crystalButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // The alert does not close here; it closes through onMonsterActiveChanged when the
                // game state reports the monster inactive.
                CoreManager.getInstance().getGameManager().deactivateMonsterForCrystals(null, null);
            }
        });

        crystalButton.center();
        crystalButton.padBottom(ScaleHelper.scale(6));

        Label.LabelStyle crystalPriceLabelStyle = new Label.LabelStyle();
        crystalPriceLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        crystalPriceLabelStyle.fontColor = new Color(0x10C1FBFF);

        // Empty until updateTimer sets the price.
        crystalPriceLabel = new Label(null, crystalPriceLabelStyle);
        crystalPriceLabel.setFontScale(ScaleHelper.scaleFont(20));
        crystalPriceLabel.pack();
        crystalPriceLabel.setAlignment(Align.center);

        crystalButton.add(crystalPriceLabel);

        Image crystalImage = new Image(atlas.findRegion("icon_crystal_big"));

        ScaleHelper.setSize(crystalImage, 25, 25);

        crystalButton.add(crystalImage)
                .size(crystalImage.getWidth(), crystalImage.getHeight());
        // pack sizes the button to the price label and icon, then the height is forced to 57,
        // matching what updateTimer does after each price change.
        crystalButton.pack();
        crystalButton.setHeight(ScaleHelper.scale(57));
        crystalButton.setPosition(parent.getWidth() / 2, ScaleHelper.scale(17), Align.bottom);

        parent.addActor(crystalButton);
    }

}
