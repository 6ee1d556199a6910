/*
 * Shows the closing tutorial alert: a speech cloud above the screen center with a localized
 * message. A click anywhere on the alert closes it and then opens the mine boosters tutorial
 * alert. The back key is consumed without closing, so back does not dismiss it. applySafeArea
 * moves the cloud down by the top inset, using the same placement as the constructor.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

public class AlertTutorialCompleteController extends AlertController implements ISafeAreaSlave {
    private Group helpViewGroup;

    public AlertTutorialCompleteController(AlertContainerController alertContainerController, AssetManager assetManager) {
        super(alertContainerController);
        // The alert is sized to the container before the listener is added, which makes the whole
        // alert area clickable.
        setSize(alertContainerController.getWidth(), alertContainerController.getHeight());
        createHelpView(assetManager);
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Closes this alert before asking the alert manager for the next tutorial alert,
                // passing null.
                closeRequest();
                CoreManager.getInstance().getAlertManager().showTutorialMineBoostersAlert(null);
            }
        });
    }

    private void createHelpView(final AssetManager assetManager) {
        helpViewGroup = new Group();
        ScaleHelper.setSize(helpViewGroup, 237, 236);
        // The cloud is anchored at its bottom center, 15 scaled units right of and 60 up from the
        // alert's center. applySafeArea repeats this formula, so the two must change together.
        helpViewGroup.setPosition(getWidth() / 2 + ScaleHelper.scale(15), getHeight() / 2 + ScaleHelper.scale(60), Align.bottom);
        addActor(helpViewGroup);
        final Image cloudImage = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "big_help_cloud_leftside"));
        cloudImage.setSize(helpViewGroup.getWidth(), helpViewGroup.getHeight());
        helpViewGroup.addActor(cloudImage);
        final Group textGroup = new Group();
        ScaleHelper.setSize(textGroup, 207, 114);
        textGroup.setPosition(helpViewGroup.getWidth() / 2, helpViewGroup.getHeight() - ScaleHelper.scale(40), Align.top);
        textGroup.setOrigin(Align.center);
        // The origin is set to the center first, so the 10 degree tilt turns the text box in
        // place.
        textGroup.setRotation(10);
        helpViewGroup.addActor(textGroup);
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        style.fontColor = new Color(Color.BLACK);
        final Label textLabel = new Label(LocalizationManager.get("ALERT_TUTORIAL_COMPLETE_CLOUD"), style);
        textLabel.setFontScale(ScaleHelper.scaleFont(16));
        // Packing measures the text at the new font scale before the label is stretched to the
        // text box, where it wraps and centers.
        textLabel.pack();
        textLabel.setSize(textGroup.getWidth(), textGroup.getHeight());
        textLabel.setAlignment(Align.center);
        textLabel.setWrap(true);
        textGroup.addActor(textLabel);
    }

    @Override
    protected void updateView() {
    }

    @Override
    public void applySafeArea(SafeArea area) {
        // Subtracting area.top lowers the cloud by the top inset, e.g. an inset of 30 puts it 30
        // units lower than the constructor placed it.
        helpViewGroup.setPosition(getWidth() / 2 + ScaleHelper.scale(15), getHeight() / 2 + ScaleHelper.scale(60) - area.top, Align.bottom);
    }

    @Override
    public boolean onBackPressed(){
        // Returning true consumes the back press while the alert stays open.
        return true;
    }
}
