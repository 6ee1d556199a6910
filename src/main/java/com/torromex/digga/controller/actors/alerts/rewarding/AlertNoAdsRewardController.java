/*
 * Shows a reward alert whose circle holds only a centred, wrapped text label and no icon. On each
 * update the label gets the localized text for the key stored under the alert's title entry, or a
 * fixed no-ads message when there is no key or the lookup yields null. UIStack is told when the
 * alert opens and closes.
 */
package com.torromex.digga.controller.actors.alerts.rewarding;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.localization.LocalizationManager;

public class AlertNoAdsRewardController extends AlertRewardController {

    /**
     * Has no initializer on purpose: createInCircleLabels assigns it from inside the superclass
     * constructor, and a field initializer would run afterwards and wipe that value.
     */
    private Label label;

    public AlertNoAdsRewardController(AlertContainerController parentController,
                                      AssetManager assetManager) {
        super(parentController, assetManager);
    }

    @Override
    protected void updateView() {
        // The title entry holds a localization key, not display text; a missing key and a key with
        // no translation both end in the default message.
        String titleId = (String) getAlert().alertInfo.get(AlertInfo.title.key);
        String text = (titleId == null) ? null : LocalizationManager.getOrNull(titleId);
        if (text == null) {
            text = LocalizationManager.get("TITLE_NO_ADS_ACTIVATED");
        }
        label.setText(text);
        // Runs after the text is set so the circle pops in already showing the final label.
        animateShowing();
    }

    @Override
    protected void startWork() {
        super.startWork();
        UIStack.onOpen(UIStack.Controller.NoAdsRewardAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.controllerClosed();
    }

    @Override
    protected void createInCircleIconViews(Group parent, TextureAtlas atlas) {
        //no need
    }

    @Override
    protected void createInCircleLabels(Group parent) {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        labelStyle.fontColor = new Color(0xA29DB4FF);

        // The placeholder only gives pack() something to measure, so the height comes from one
        // line of text; updateView replaces it before the alert is shown.
        label = new Label("test", labelStyle);
        label.setFontScale(ScaleHelper.scaleFont(13));
        label.pack();
        label.setWrap(true);
        // Wrapping is switched on before the width is fixed at 120 scaled units, so long titles
        // break into lines inside the circle.
        label.setWidth(ScaleHelper.scale(120));
        label.setAlignment(Align.center);
        // Centred on the circle group, which the base class has already sized to 240 by 240 scaled
        // units before calling this hook.
        label.setPosition(parent.getWidth()/2, parent.getHeight()/2, Align.center);
        parent.addActor(label);
    }
}
