/*
 * Runs the map checkpoints tutorial alert: a speech cloud below the map button and an invisible
 * click area over that button that opens the map alert. While the alert is open it listens for new
 * in-game popups and keeps the latest one, which it re-queues on close. It closes itself when the
 * back key is pressed or when the current mine level becomes a girder level. The constructor
 * registers the alert with UIStack and subscribes; closeRequest undoes both and marks the tutorial
 * step done. The cloud and the click area are built in updateView because they need the map button
 * from the alert's data.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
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
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.ingameNotifications.entities.Popup;
import com.torromex.digga.model.localization.LocalizationManager;

import rx.Subscription;

public class AlertTutorialCheckpointsController extends AlertController implements ISafeAreaSlave {
    private Group helpViewGroup;
    /**
     * Latest popup taken from the notification manager while this alert is open; closeRequest adds
     * it back.
     */
    private Popup popup;
    private Actor buttonMap;
    private AssetManager assetManager;
    /**
     * Held so that closeRequest can stop the popup listener.
     */
    private Subscription subscription;

    public AlertTutorialCheckpointsController(AlertContainerController alertsContainerController, AssetManager assetManager) {
        super(alertsContainerController);
        setSize(alertsContainerController.getWidth(), alertsContainerController.getHeight());
        this.assetManager = assetManager;

        subscription = CoreManager.getInstance().getIngameNotificationManager().getNewPopupCameEvent()
        .subscribe(this::pausePopup);

        createViews();
        UIStack.onOpen(UIStack.Controller.MapTutorialAlert);
    }

    @Override
    protected void updateView() {
        // The map button must be read first, because the cloud and the click area are placed from
        // its position and size.
        buttonMap = (Actor) getAlert().alertInfo.get(AlertInfo.actor.key);
        createHelpViewCloud(assetManager);

        Actor clickableActor = new Actor();
        addActor(clickableActor);
        // The click area is 20 percent larger than the button in each dimension, e.g. a 100 by 40
        // button gives 120 by 48, centered on the button's center.
        clickableActor.setSize(buttonMap.getWidth() * 1.2f, buttonMap.getHeight()*1.2f);
        clickableActor.setPosition(buttonMap.getX(Align.center), buttonMap.getY(Align.center), Align.center);
        clickableActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the map alert before closing this one; closing also completes the tutorial
                // step.
                CoreManager.getInstance().getAlertManager().openMapAlert();
                closeRequest();
            }
        });

    }

    /**
     * Only the last popup is kept. The bus event is sent on the render thread through
     * postRunnable.
     */
    private void pausePopup(Void v){
        popup = CoreManager.getInstance().getIngameNotificationManager().getPopup();
        Gdx.app.postRunnable( () -> {
            GlobalEventBus.sendEvent(1002);
        });
    }

    @Override
    public boolean onBackPressed(){
        // Returns true so the back press is consumed after the alert closes.
        closeRequest();
        return true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Checked every frame: once the current level is a girder level, the alert closes itself.
        if(CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel().getLevelData().isGirder()){
            closeRequest();
        }
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        CoreManager.getInstance().getTutorialManager().completeCheckpointsTutorial();
        CoreManager.getInstance().getAnalyticsManager().onTutorialStepPassed("CHECKPOINTS_MAP");
        CoreManager.getInstance().getAdvertisementManager().resetInterstitialTimer();
        UIStack.closed(UIStack.Controller.MapTutorialAlert);
        // Re-queues the popup caught while the tutorial was open so that it still gets shown.
        if(popup != null) CoreManager.getInstance().getIngameNotificationManager().addPopup(popup);

        subscription.unsubscribe();
    }

    private void createHelpViewCloud(AssetManager assetManager) {
        helpViewGroup = new Group();
        ScaleHelper.setSize(helpViewGroup, 237, 236);
        // Anchored at its top center, a little left of the button's left edge and at the button's
        // vertical center, so the cloud hangs below the button.
        helpViewGroup.setPosition(buttonMap.getX() - ScaleHelper.scale(20), buttonMap.getY(Align.center), Align.top);
        addActor(helpViewGroup);
        Image cloudImage = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "big_help_cloud_leftside"));
        cloudImage.setSize(helpViewGroup.getWidth(), helpViewGroup.getHeight());
        helpViewGroup.addActor(cloudImage);
        Group textGroup = new Group();
        ScaleHelper.setSize(textGroup, 207, 114);
        textGroup.setPosition(helpViewGroup.getWidth() / 2, helpViewGroup.getHeight() - ScaleHelper.scale(90), Align.top);
        textGroup.setOrigin(Align.center);
        helpViewGroup.addActor(textGroup);
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        style.fontColor = new Color(Color.BLACK);
        Label textLabel = new Label(LocalizationManager.get("ALERT_TUTORIAL_CHECKPOINT_TEXT"), style);
        textLabel.setFontScale(ScaleHelper.scaleFont(16));
        textLabel.pack();
        textLabel.setSize(textGroup.getWidth(), textGroup.getHeight());
        textLabel.setAlignment(Align.center);
        textLabel.setWrap(true);
        textGroup.addActor(textLabel);

        // The cloud ignores touches, so it does not take clicks meant for actors under it. Turning
        // it 180 degrees about its center flips only the cloud image, while the text box stays
        // upright.
        helpViewGroup.setTouchable(Touchable.disabled);
        cloudImage.setOrigin(Align.center);
        cloudImage.setRotation(180);
    }

    private void createViews() {

    }

    @Override
    public void applySafeArea(SafeArea area) {

    }
}
