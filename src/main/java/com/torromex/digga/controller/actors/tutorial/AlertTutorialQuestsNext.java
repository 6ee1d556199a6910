/*
 * Shows the quests tutorial step: a dimmed background, a character with a speech cloud, a quest
 * button in the top-left and a looping pointing hand. updateView creates the button and the hand,
 * so it must run before startWork, whose animate call uses the hand. startWork marks the step
 * complete, registers the screen in UIStack and starts the animation. While open, each new in-game
 * popup is held back, and on close the last one is re-queued, analytics and the interstitial timer
 * are updated, and the popup subscription is cancelled. Tapping the quest button is the only way
 * this alert closes itself.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.ingameNotifications.entities.Popup;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.QuestButtonController;

import rx.Subscription;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.torromex.common.ScaleHelper.scale;

public class AlertTutorialQuestsNext extends AlertController implements ISafeAreaSlave {

    /**
     * Stays NONE until applySafeArea; it is read only when updateView places the quest button, so
     * insets applied after that do not move it.
     */
    private SafeArea safeArea = SafeArea.NONE;
    private AssetManager assetManager;
    private Group welcomePage;
    private Image helpHandImage;
    private QuestButtonController questButtonController;
    /**
     * Created in the constructor and cancelled in closeRequest, so popups are only intercepted
     * while the alert is open.
     */
    private Subscription subscription;
    /**
     * Holds only the latest intercepted popup; each new popup event overwrites it, so only the
     * last one is re-queued on close.
     */
    private Popup popup;

    public AlertTutorialQuestsNext(AlertContainerController container, AssetManager assetManager) {
        super(container);
        this.assetManager = assetManager;
        setSize(container.getWidth(), container.getHeight());
        createViews(assetManager);
        subscription = CoreManager.getInstance().getIngameNotificationManager().getNewPopupCameEvent()
                .subscribe(this::pausePopup);
    }

    private void pausePopup(Void value) {
        popup = CoreManager.getInstance().getIngameNotificationManager().getPopup();
        // postRunnable sends the event on the application's render thread, whatever thread emitted
        // the popup event; the same event is sent in startWork.
        Gdx.app.postRunnable(() -> GlobalEventBus.sendEvent(1002));
    }

    @Override
    protected void startWork() {
        super.startWork();
        UIStack.onOpen(UIStack.Controller.QuestsTutorialAlert);
        CoreManager.getInstance().getTutorialManager().completeQuestsNext();
        GlobalEventBus.sendEvent(1002);
        animate();
    }

    @Override
    protected void updateView() {
        // The button is anchored by its top-left corner 8 scaled units from the left and 2 from
        // the top, shifted inward by the safe-area insets.
        addActor(questButtonController = new QuestButtonController(assetManager));
        questButtonController.setPosition(scale(8) + safeArea.left,
                getHeight() - scale(2) - safeArea.top, Align.topLeft);
        questButtonController.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                questButtonController.setVisible(true);
                // Closing runs before event 206 is sent, so the subscription is already cancelled
                // and any held popup re-queued when the event goes out.
                closeRequest();
                GlobalEventBus.sendEvent(206);
            }
        });
        questButtonController.forceCheck();
        addArrowHand();
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        if(popup != null) {
            // Gives back the popup held by pausePopup so it can still be shown after the tutorial.
            CoreManager.getInstance().getIngameNotificationManager().addPopup(popup);
        }
        CoreManager.getInstance().getAnalyticsManager().onTutorialStepPassed("QUESTS_OPENED");
        CoreManager.getInstance().getAnalyticsManager().tutorialStep7Passed();
        CoreManager.getInstance().getAdvertisementManager().resetInterstitialTimer();
        UIStack.controllerClosed();
        // Stops further pausePopup calls once the alert is gone.
        subscription.unsubscribe();
    }

    private void addArrowHand() {
        helpHandImage = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "big_help_hand"));
        ScaleHelper.setSize(helpHandImage, 70, 78.5f);
        addActor(helpHandImage);
        // Brought to the front so it draws above the quest button added just before it.
        helpHandImage.toFront();
        helpHandImage.setOrigin(Align.center);
        helpHandImage.setRotation(20);
        // Taps pass through the hand to the quest button beneath it.
        helpHandImage.setTouchable(Touchable.disabled);
    }

    /**
     * One cycle: fade to full alpha in 0.2 s, move to (x1, y1) while shrinking to 0.9 and tilting
     * to 10° over 0.5 s, return over 0.5 s, wait 1 s, then call itself again. That is about 2.2 s
     * per loop. clearActions keeps the loops from stacking. x1 is 15 scaled units left of x2 and
     * y1 is 10 above y2, so the hand taps toward the top-left button.
     */
    private void animate() {
        helpHandImage.clearActions();
        float x1 = scale(65);
        float y1 = getHeight() - scale(45);
        float x2 = scale(80);
        float y2 = getHeight() - scale(55);
        helpHandImage.setPosition(x2, y2, Align.top);
        helpHandImage.setRotation(0);
        helpHandImage.setScale(1);
        helpHandImage.addAction(sequence(
                alpha(1, 0.2f, Interpolation.smooth2),
                parallel(
                        moveToAligned(x1, y1, Align.top, 0.5f, Interpolation.smoother),
                        scaleTo(0.9f, 0.9f, 0.5f, Interpolation.fade),
                        rotateTo(10, 0.5f, Interpolation.smooth)),
                parallel(
                        moveToAligned(x2, y2, Align.top, 0.5f, Interpolation.smoother),
                        scaleTo(1, 1, 0.5f, Interpolation.fade),
                        rotateTo(0, 0.5f, Interpolation.smooth)),
                delay(1),
                run(this::animate)
        ));
    }

    private void createViews(AssetManager assetManager) {
        createBackground();
        createWelcomePage(assetManager);
    }

    private void createBackground() {
        Group welcomeContainer = new Group();
        welcomeContainer.setSize(getWidth(), getHeight());

        Image background = new Image(TextureHelper.fromColor(new Color(0x9a)));
        background.setFillParent(true);
        welcomeContainer.addActor(background);

        addActor(welcomeContainer);
    }

    private void createWelcomePage(AssetManager assetManager) {
        welcomePage = new Group();
        welcomePage.setSize(getWidth(), getHeight());
        addActor(welcomePage);

        Image element = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "tutorial_man"));
        ScaleHelper.setSize(element, 293, 360);
        // The figure's right edge sits 51 scaled units past the page's right edge, so part of it
        // is cut off; its bottom is 11 units up.
        element.setPosition(
                welcomePage.getWidth() + ScaleHelper.scale(51),
                ScaleHelper.scale(11), Align.bottomRight);
        element.setOrigin(Align.center);
        element.setRotation(-2);
        welcomePage.addActor(element);

        Image shadow = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.ALERTS, "tutorial_shadow"));
        // Left at the default origin, so the shadow covers the bottom 284 scaled units across the
        // full width, in front of the figure.
        shadow.setSize(getWidth(), ScaleHelper.scale(284));
        welcomePage.addActor(shadow);

        TextureAtlas atlas = assetManager.get(TextureHelper.getAlertSpritePackPath());
        Image helpCloud = new Image(atlas.findRegion("big_help_cloud_rightside"));
        ScaleHelper.setSize(helpCloud, 237, 236);
        // The cloud is added to the alert itself rather than welcomePage, so it draws above the
        // page. Its bottom-centre is at 35% of the width and 60 scaled units above the figure's
        // centre.
        helpCloud.setPosition(getWidth() * 0.35f, element.getY(Align.center) + ScaleHelper.scale(60), Align.bottom);
        addActor(helpCloud);

        Group textContainer = new Group();
        ScaleHelper.setSize(textContainer, 207, 114);
        // The text box's top-left sits 16 units right of the cloud's left edge and 35 below its
        // top, and it is tilted -10° about its centre to follow the cloud.
        textContainer.setPosition(helpCloud.getX()+ScaleHelper.scale(16),
                helpCloud.getTop() - ScaleHelper.scale(35), Align.topLeft);
        textContainer.setOrigin(Align.center);
        textContainer.setRotation(-10);
        addActor(textContainer);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        style.fontColor = new Color(Color.BLACK);
        Label richInfo = new Label(LocalizationManager.get("ALERT_TUTORIAL_QUESTS_NEXT"),
                style);

        richInfo.setFontScale(ScaleHelper.scaleFont(16));
        richInfo.pack();
        // After pack the label is stretched to the 207×114 container, and wrapping with centre
        // alignment keeps the text inside the cloud.
        richInfo.setSize(textContainer.getWidth(), textContainer.getHeight());
        richInfo.setAlignment(Align.center);
        richInfo.setWrap(true);
        textContainer.addActor(richInfo);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Only stored; it takes effect if it arrives before updateView positions the quest button.
        this.safeArea = safeArea;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true without calling closeRequest, so the back key never dismisses this step.
        return true;
    }
}
