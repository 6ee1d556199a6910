/*
 * Shows a tutorial alert with a speech cloud near the lower right that holds a localized hint
 * about opening artifact details. All views are built once in the constructor from the alert
 * sprite pack. updateView does nothing, so the alert's data does not change what is shown.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.model.localization.LocalizationManager;

public class AlertTutorialArtifactsController extends AlertController {
    public AlertTutorialArtifactsController(AlertContainerController alertsContainerController, AssetManager assetManager) {
        super(alertsContainerController);
        setSize(alertsContainerController.getWidth(), alertsContainerController.getHeight());
        createViews(assetManager);
    }

    private void createViews(AssetManager assetManager) {
        // The atlas must already be loaded in the asset manager, because get does not load it.
        final TextureAtlas atlas = assetManager.get(TextureHelper.getAlertSpritePackPath());
        createHelp(atlas);
    }

    private void createHelp(final TextureAtlas atlas) {
        Group group = new Group();
        ScaleHelper.setSize(group, 237, 236);
        // The x is near the right edge and the group anchors at its lower right, so the cloud
        // stays inside the alert's right side.
        group.setPosition(getWidth() - ScaleHelper.scale(14), ScaleHelper.scale(26), Align.bottomRight);
        addActor(group);
        Image cloudImage = new Image(atlas.findRegion("big_help_cloud_leftside"));
        // Fills the group, so the cloud takes the group's full 237 by 236 scaled size.
        cloudImage.setFillParent(true);
        group.addActor(cloudImage);
        Group textGroup = new Group();
        ScaleHelper.setSize(textGroup, 191, 114);
        textGroup.setPosition(group.getWidth() / 2, group.getHeight() - ScaleHelper.scale(37), Align.top);
        // No origin is set, so the 10 degree tilt turns the text box around its lower left corner.
        textGroup.setRotation(10);
        group.addActor(textGroup);
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        style.fontColor = new Color(Color.BLACK);
        Label textLabel = new Label(LocalizationManager.get("T_ARTIFACTS_OPEN_DETAILS"), style);
        textLabel.setFontScale(ScaleHelper.scaleFont(16));
        // Packing first measures the text at the new font scale; the label is then stretched to
        // the text box size.
        textLabel.pack();
        textLabel.setSize(textGroup.getWidth(), textGroup.getHeight());
        textGroup.addActor(textLabel);
    }

    @Override
    protected void updateView() {

    }
}
