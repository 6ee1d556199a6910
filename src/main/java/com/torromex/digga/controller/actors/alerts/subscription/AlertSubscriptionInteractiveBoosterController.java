/*
 * A feature alert for the interactive booster: a tilted chest behind a dark band carrying a
 * wrapped title, with a description at the bottom, shown above the subscription offer from
 * AlertSubscriptionFeatureController. createFeatureGroup builds these views during the superclass
 * constructor, and updateView sets the localized title. It registers with UIStack under the same
 * controller id as the booster alert and reports the same feature name.
 */
package com.torromex.digga.controller.actors.alerts.subscription;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.model.localization.LocalizationManager;

public class AlertSubscriptionInteractiveBoosterController extends AlertSubscriptionFeatureController{

    public AlertSubscriptionInteractiveBoosterController(final AlertContainerController parentContainerController,
                                                         final AssetManager assetManager) {
        super(parentContainerController, assetManager);
    }

    @Override
    protected void updateView() {
        super.updateView();

        // The title text is fixed, so each update only looks up the localized string.
        String titleText = LocalizationManager.get("INTERACTIVE_BOOSTER_TITLE");
        title.setText(titleText);
    }

    @Override
    protected void startWork() {
        super.startWork();

        // Uses the SubscriptionBoosterAlert id, so UIStack does not tell this alert apart from the
        // plain booster alert.
        UIStack.onOpen(UIStack.Controller.SubscriptionBoosterAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        UIStack.controllerClosed();
    }

    @Override
    protected String getFeatureName() {
        // Analytics events share the "booster" label with AlertSubscriptionBoosterController.
        return "booster";
    }

    private final static float HEIGHT = 416;
    /**
     * Assigned while the superclass constructor runs. It has no initializer, because one would
     * reset it to null after that constructor and break updateView.
     */
    private Label title;
    @Override
    protected Actor createFeatureGroup() {
        Group featureGroup = new Group();
        featureGroup.setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(HEIGHT));

        Image darkLine = new Image(TextureHelper.fromColor(0xcc));
        // The band spans the controller's width, which is already the game width, and is 130 units
        // high, centered in the 416-unit group.
        darkLine.setSize(getWidth(), ScaleHelper.scale(130));
        darkLine.setPosition(featureGroup.getWidth() / 2, featureGroup.getHeight() / 2, Align.center);
        featureGroup.addActor(darkLine);

        Image chest = new Image(TextureHelper.findRegion(getAssetManager(), TextureHelper.SpritePack.DEFAULT, "sosalo_case"));
        ScaleHelper.setSize(chest, 345, 289);
        // The chest is centered 15 units above the band's middle and turned 20 degrees clockwise
        // around its own center.
        chest.setPosition(featureGroup.getWidth() / 2, darkLine.getY(Align.center) + ScaleHelper.scale(15), Align.center);
        chest.setOrigin(Align.center);
        chest.setRotation(-20);
        featureGroup.addActor(chest);

        // keep the dark line drawn over the chest
        darkLine.toFront();

        Label.LabelStyle labelStyle =
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), Color.WHITE);

        title = new Label(null, labelStyle);
        ScaleHelper.setFontScale(title, 34);
        title.setAlignment(Align.center);
        title.setWrap(true);
        // Width is set before pack so the text wraps at 80% of the screen, and again after,
        // because pack resets the label to its preferred size. The title is then centered on the
        // band.
        title.setWidth(getWidth() * 0.8f);
        title.pack();
        title.setWidth(getWidth() * 0.8f);
        title.setPosition(featureGroup.getWidth() / 2, darkLine.getY(Align.center), Align.center);
        featureGroup.addActor(title);

        Label description = new Label(
                LocalizationManager.get("ALERT_SUBSCRIBER_BOOSTER_DESCRIPTION"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xeddfc3ff)));
        description.setWrap(true);
        ScaleHelper.setFontScale(description, 14);
        // Uses the same bottom-anchored description layout as the plain booster alert, wrapped at
        // 75% of the group width.
        description.setWidth(featureGroup.getWidth() * 0.75f);
        description.pack();
        description.setAlignment(Align.center);
        description.setWidth(featureGroup.getWidth() * 0.75f);
        description.setPosition(featureGroup.getWidth() / 2, 0, Align.bottom);
        featureGroup.addActor(description);

        return featureGroup;
    }

}
