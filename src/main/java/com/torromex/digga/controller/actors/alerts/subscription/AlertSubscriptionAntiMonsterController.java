/*
 * Builds the body of the subscription alert for the anti-monster feature: a glow image, a big icon
 * centred on it, a localised title and wrapped description, and a countdown badge over the icon.
 * createFeatureGroup builds these and keeps the icon and timer actors in fields. Every act call
 * runs updateTimer, which reads getFeaturedTimeToMonsterAppear from the game manager state,
 * formats it as hours, minutes and seconds, and widens the badge to fit the text. startWork and
 * closeRequest register and release the alert with UIStack.
 */
package com.torromex.digga.controller.actors.alerts.subscription;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.DateUtils;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

public class AlertSubscriptionAntiMonsterController extends AlertSubscriptionFeatureController {

    /**
     * createPopupTimer copies this icon's size and position for the timer group, so the icon has
     * to exist before that call.
     */
    private Image icon;

    private Group timerGroup;
    private Label timerLabel;
    private Image timerBackgroundImage;

    public AlertSubscriptionAntiMonsterController(AlertContainerController controller, AssetManager assetManager) {
        super(controller, assetManager);
    }

    // <editor-fold desc="Overrides">
    @Override
    public void act(float delta) {
        // Runs updateTimer every frame, which only works once createFeatureGroup has created
        // timerGroup and timerLabel.
        super.act(delta);

        updateTimer();
    }

    @Override
    protected void startWork() {
        super.startWork();

        UIStack.onOpen(UIStack.Controller.SubscriptionAntiMonsterAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        UIStack.controllerClosed();
    }

    @Override
    protected String getFeatureName() {
        return "antimonster";
    }

    @Override
    protected Actor createFeatureGroup() {
        TextureAtlas defaultAtlas = getAssetManager().get(TextureHelper.getDefaultSpritePackPath());
        TextureAtlas alertsAtlas = getAssetManager().get(TextureHelper.getAlertSpritePackPath());

        Group ret = new Group();
        ret.setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(420));

        Image glowingCircle = new Image(alertsAtlas.findRegion("shininess"));
        ScaleHelper.setSize(glowingCircle, 490, 490);
        // The glow's top edge sits 50 scaled units above the group's top, so it reaches beyond the
        // group's bounds.
        glowingCircle.setPosition(ret.getWidth() / 2f, ret.getHeight() + ScaleHelper.scale(50), Align.top);
        ret.addActor(glowingCircle);

        icon = new Image(defaultAtlas.findRegion("antiegro_icon_big"));
        ScaleHelper.setSize(icon, 240, 240);
        icon.setPosition(glowingCircle.getX(Align.center), glowingCircle.getY(Align.center), Align.center);
        ret.addActor(icon);

        Label.LabelStyle titleStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE);
        Label titleLabel = new Label(LocalizationManager.get("ALERT_ANTIMONSTER_TITLE"), titleStyle);
        ScaleHelper.setFontScale(titleLabel, 25);
        titleLabel.pack();
        titleLabel.setPosition(icon.getX(Align.center), icon.getY() - ScaleHelper.scale(35), Align.top);
        ret.addActor(titleLabel);

        Label.LabelStyle descriptionStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xEDDFC3FF));
        String description = LocalizationManager.get("ALERT_ANTIMONSTER_DESC");
        Label descriptionLabel = new Label(description, descriptionStyle);
        descriptionLabel.setWrap(true);
        ScaleHelper.setFontScale(descriptionLabel, 14);
        // A wrapped label's preferred height depends on its current width, so the width is set
        // before pack; pack then shrinks the width, which is why it is restored afterwards.
        descriptionLabel.setWidth(ret.getWidth() * 0.75f);
        descriptionLabel.pack();
        descriptionLabel.setAlignment(Align.center);
        descriptionLabel.setWidth(ret.getWidth() * 0.75f);
        descriptionLabel.setPosition(titleLabel.getX(Align.center), titleLabel.getY() - ScaleHelper.scale(10), Align.top);
        ret.addActor(descriptionLabel);

        createPopupTimer(defaultAtlas, ret);

        return ret;
    }
    // </editor-fold>

    // <editor-fold desc="Timer">
    final protected void updateTimer() {
        timerGroup.setVisible(true);

        // The remaining time is multiplied by 1000 and truncated to a long before DateUtils splits
        // it into fields.
        long time = (long) (CoreManager.getInstance()
                .getGameManager()
                .getState()
                .getFeaturedTimeToMonsterAppear() * 1000);
        DateUtils.DateDiff dateDiff = DateUtils.diffFromZero(time);

        // Two-digit padding turns fields of 1, 2 and 5 into 01:02:05. Hours above 99 just make the
        // text longer. Locale.ENGLISH keeps ASCII digits on every device locale.
        String timerText = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                dateDiff.totalHours,
                dateDiff.minutes,
                dateDiff.seconds);

        timerLabel.setText(timerText);
        timerLabel.pack();

        updateTimerPosition();
    }

    private void updateTimerPosition() {
        float minWidth = ScaleHelper.scale(130);
        // Width is the larger of 130 scaled units and the label width plus 8. At unit scale, a
        // 100-wide label gets 130 and a 150-wide label gets 158.
        float timerWidth = Math.max(timerLabel.getWidth() + ScaleHelper.scale(8), minWidth);

        timerBackgroundImage.setWidth(timerWidth);
        // The timer group matches the icon's bounds, so centring in the group puts the badge over
        // the icon's centre.
        timerBackgroundImage.setPosition(timerGroup.getWidth() / 2, timerGroup.getHeight() / 2, Align.center);
        timerLabel.setPosition(timerBackgroundImage.getX(Align.center), timerBackgroundImage.getY(Align.center), Align.center);
    }

    private void createPopupTimer(TextureAtlas defaultAtlas, Group parent) {
        timerGroup = new Group();
        timerGroup.setVisible(true);
        timerGroup.setSize(icon.getWidth(), icon.getHeight());
        timerGroup.setPosition(icon.getX(), icon.getY());
        // Touches are not taken by the badge and reach the actors beneath it.
        timerGroup.setTouchable(Touchable.disabled);

        // Split sizes in left, right, top, bottom order for the nine-patch borders.
        NinePatch ninePatch = new NinePatch(defaultAtlas.findRegion("mb_timer"), 68, 68, 44, 44);

        float smallScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(44), ninePatch.getTotalHeight());
        // One factor for both axes keeps the corners undistorted, and the image height is then set
        // to the same 44 scaled units.
        ninePatch.scale(smallScale, smallScale);

        timerBackgroundImage = new Image(new NinePatchDrawable(ninePatch));
        timerBackgroundImage.setHeight(ScaleHelper.scale(44));

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);

        timerLabel = new Label(null, labelStyle);
        timerLabel.setFontScale(ScaleHelper.scaleFont(24));
        timerLabel.pack();

        // The label is added after the background so it is drawn above it.
        parent.addActor(timerGroup);
        timerGroup.addActor(timerBackgroundImage);
        timerGroup.addActor(timerLabel);
    }
    // </editor-fold>

}
