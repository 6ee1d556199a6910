/*
 * Shows a subscription offer built around one active booster effect, on top of the scrolling
 * layout and purchase handling of AlertSubscriptionFeatureController. The superclass constructor
 * calls createFeatureGroup, which builds the icon, dark band and labels and stores them in fields.
 * updateView later fills those views from the EffectData kept in the alert info. startWork and
 * closeRequest keep UIStack in step with the alert being shown and closed.
 */
package com.torromex.digga.controller.actors.alerts.subscription;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.game.entities.effects.EffectData;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

public class AlertSubscriptionBoosterController extends AlertSubscriptionFeatureController{
    /**
     * Holds the group returned to the superclass. Like the other view fields it has no
     * initializer, because it is assigned while the superclass constructor runs and an initializer
     * would run afterwards and overwrite it.
     */
    private Group featureGroup;

    public AlertSubscriptionBoosterController(final AlertContainerController parentContainerController,
                                              final AssetManager assetManager) {
        super(parentContainerController, assetManager);
    }

    @Override
    protected void updateView() {
        super.updateView();

        // The alert must carry an EffectData under the effect key. A missing entry gives null and
        // the caption call below throws.
        EffectData data = (EffectData)getAlert().alertInfo.get(AlertInfo.effect.key);

        // Locale.ENGLISH keeps the lowercase region name independent of the device locale, whose
        // case rules can change letters such as I.
        String iconName = data.getCaption().toLowerCase(Locale.ENGLISH);

        // The default sprite pack must already be loaded, since AssetManager.get does not load
        // assets.
        TextureAtlas atlas = getAssetManager().get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        TextureAtlas.AtlasRegion region = atlas.findRegion(iconName);
        boosterIcon.setDrawable(new TextureRegionDrawable(region));

        // Part-power effects get a per-part title: the part_id integer becomes a PartKind and its
        // name is upper-cased, so a kind named Foo looks up DASHBOARD_EFFECTS_FOO. Every other
        // effect shares the instant title.
        String titleText = data.getCaption().contains("PART_POWER")
                ? LocalizationManager.get(String.format("DASHBOARD_EFFECTS_%s",
                    PartKind.byValue((Integer) data.getInfo().get("part_id")).toString().toUpperCase(Locale.ENGLISH)
                ))
                : LocalizationManager.get("DASHBOARD_EFFECT_INSTANT_TITLE");
        title.setText(titleText);

        // The time to revoke is cut to whole seconds and passed twice, once as the number and once
        // inside the pluralized seconds phrase, so 12.9 shows as 12.
        subTitle.setText(LocalizationManager.format(
                "EFFECT_MINE_DURATION",
                (int)data.getTimeToRevoke(),
                LocalizationManager.format("COUNTED_SECONDS", (int)data.getTimeToRevoke())));

        // Power goes both into the template and into the pluralized times phrase.
        multiplier.setText(LocalizationManager.format(
                "EFFECT_MINE_POWER",
                data.getPower(),
                LocalizationManager.format("PLURAL_TIMES", data.getPower())
        ));
    }

    @Override
    protected void startWork() {
        super.startWork();

        // Registers after the base start so UIStack records this alert as open, and closeRequest
        // below reports the matching close.
        UIStack.onOpen(UIStack.Controller.SubscriptionBoosterAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        UIStack.controllerClosed();
    }

    @Override
    protected String getFeatureName() {
        return "booster";
    }

    /**
     * Unscaled height of the feature block, which the superclass's vertical group stacks above the
     * subscription element.
     */
    private final static float HEIGHT = 416;
    private Image boosterIcon;
    private Label title;
    private Label subTitle;
    private Label multiplier;
    @Override
    protected Actor createFeatureGroup() {
        featureGroup = new Group();
        featureGroup.setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(HEIGHT));

        // The icon is 320 by 568 before scaling and anchored by its bottom 60 units below the
        // group. It therefore hangs past the group's lower edge and rises behind the band.
        boosterIcon = new Image();
        ScaleHelper.setSize(boosterIcon, 320, 568);
        boosterIcon.setPosition(featureGroup.getWidth() / 2, ScaleHelper.scale(-60), Align.bottom);
        featureGroup.addActor(boosterIcon);

        // getWidth() is the controller's width, which the superclass sets to the game width before
        // building views, so the band spans the screen like the group.
        Image darkLine = new Image(TextureHelper.fromColor(0xcc));
        darkLine.setSize(getWidth(), ScaleHelper.scale(116));
        darkLine.setPosition(featureGroup.getWidth() / 2, featureGroup.getHeight() / 2, Align.center);
        featureGroup.addActor(darkLine);

        Label.LabelStyle labelStyle =
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), Color.WHITE);

        title = new Label(null, labelStyle);
        ScaleHelper.setFontScale(title, 39);
        title.setAlignment(Align.bottom);
        title.pack();
        // The title's bottom sits 24 units under the band's top, inside the band. The labels start
        // with no text and are filled in updateView.
        title.setPosition(featureGroup.getWidth() / 2, darkLine.getTop() - ScaleHelper.scale(24), Align.bottom);
        featureGroup.addActor(title);

        subTitle = new Label(null, labelStyle);
        ScaleHelper.setFontScale(subTitle, 39);
        subTitle.setAlignment(Align.center);
        subTitle.pack();
        // The subtitle's bottom is placed 13 units under the band's bottom edge.
        subTitle.setPosition(featureGroup.getWidth() / 2, darkLine.getY() - ScaleHelper.scale(13), Align.bottom);
        featureGroup.addActor(subTitle);

        multiplier = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        ScaleHelper.setFontScale(multiplier, 39);
        multiplier.setAlignment(Align.center);
        multiplier.pack();
        // The bold multiplier is centered on the band's middle.
        multiplier.setPosition(featureGroup.getWidth() / 2, darkLine.getY(Align.center), Align.center);
        featureGroup.addActor(multiplier);

        Label description = new Label(
                LocalizationManager.get("ALERT_SUBSCRIBER_BOOSTER_DESCRIPTION"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xeddfc3ff)));
        description.setWrap(true);
        ScaleHelper.setFontScale(description, 14);
        // Width is set before pack so wrapping measures against 75% of the group. It is set again
        // after pack, because pack resizes the label to its preferred size, and the label is then
        // anchored at the group's bottom.
        description.setWidth(featureGroup.getWidth() * 0.75f);
        description.pack();
        description.setAlignment(Align.center);
        description.setWidth(featureGroup.getWidth() * 0.75f);
        description.setPosition(featureGroup.getWidth() / 2, 0, Align.bottom);
        featureGroup.addActor(description);

        return featureGroup;
    }

}
