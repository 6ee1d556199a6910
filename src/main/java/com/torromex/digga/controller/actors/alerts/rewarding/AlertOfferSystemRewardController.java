/*
 * Shows the reward alert for an offer: an icon in a bordered cell in the upper half of the circle,
 * the offer name below it and a fixed localized caption under that. updateView reads an
 * OfferReward from the alert info, looks up its image in the default sprite atlas by name and
 * optional index, and fills the icon and name; with no reward both are cleared. The views are
 * built once by the base constructor through the two final hooks. UIStack is told when the alert
 * opens and closes.
 */
package com.torromex.digga.controller.actors.alerts.rewarding;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.OfferImageData;
import com.torromex.digga.model.shop.OfferReward;

public class AlertOfferSystemRewardController extends AlertRewardController {

    /**
     * Both fields are assigned from inside the superclass constructor, so they must not get field
     * initializers, which would overwrite them afterwards.
     */
    private Image offerIcon;
    private Label offerNameLabel;

    public AlertOfferSystemRewardController(AlertContainerController parentController,
                                            AssetManager assetManager) {
        super(parentController, assetManager);
    }

    @Override
    protected void updateView() {
        OfferReward reward = (OfferReward) getAlert().alertInfo.get(AlertInfo.OfferSystemReward.key);

        if (reward != null) {
            TextureAtlas defaultAtlas = getAssetManager().get(TextureHelper.getDefaultSpritePackPath());
            final OfferImageData imageData = reward.getImageData();
            final TextureAtlas.AtlasRegion icon;

            // With an index, only the atlas region with both this name and this index matches;
            // without one, findRegion returns the first region with the name.
            if (imageData.hasIndex()) {
                icon = defaultAtlas.findRegion(imageData.name, imageData.index);
            } else {
                icon = defaultAtlas.findRegion(imageData.name);
            }

            // A name that is not in the atlas gives null, which leaves the icon empty instead of
            // failing.
            offerIcon.setDrawable((icon != null) ? new TextureRegionDrawable(icon) : null);

            offerNameLabel.setText(reward.getName());
        } else {
            // Both views are cleared so nothing from an earlier update stays visible when the
            // alert carries no reward.
            offerIcon.setDrawable(null);
            offerNameLabel.setText(null);
        }

        animateShowing();
    }

    @Override
    protected void startWork() {
        super.startWork();
        UIStack.onOpen(UIStack.Controller.OfferSystemRewardAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.controllerClosed();
    }

    @Override
    protected final void createInCircleIconViews(Group parent, TextureAtlas atlas) {
        Image border = new Image(atlas.findRegion("digitalstar_border"));
        ScaleHelper.setSize(border, 84, 84);
        // The border's bottom edge sits on the circle's centre, putting the icon in the upper
        // half; the background and icon are then centred on the border.
        border.setPosition(parent.getWidth()/2, parent.getHeight()/2, Align.bottom);

        Image bg = new Image(atlas.findRegion("digitalstar_cell_bg"));
        ScaleHelper.setSize(bg, 81, 81.5f);
        bg.setPosition(border.getX(Align.center), border.getY(Align.center), Align.center);

        offerIcon = new Image();
        // The icon takes the cell background's exact bounds, so any offer image is stretched to
        // fill the cell.
        offerIcon.setSize(bg.getWidth(), bg.getHeight());
        offerIcon.setPosition(bg.getX(), bg.getY());

        // Add order is draw order: cell background first, then the icon, then the border on top so
        // it frames the image.
        parent.addActor(bg);
        parent.addActor(offerIcon);
        parent.addActor(border);
    }

    @Override
    protected final void createInCircleLabels(Group parent) {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        labelStyle.fontColor = new Color(0xA29DB4FF);
        offerNameLabel = new Label("test",  labelStyle);
        offerNameLabel.setFontScale(ScaleHelper.scaleFont(13));
        offerNameLabel.pack();
        offerNameLabel.setWrap(true);
        offerNameLabel.setWidth(ScaleHelper.scale(180));
        offerNameLabel.setAlignment(Align.center);
        // The name is centred 31 scaled units below the circle's centre, just under the icon cell.
        offerNameLabel.setPosition(parent.getWidth()/2,
                parent.getHeight()/2 - ScaleHelper.scale(31), Align.center);
        parent.addActor(offerNameLabel);

        Label.LabelStyle cardsLabelStyle = new Label.LabelStyle();
        cardsLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        // The caption is not kept in a field, so its text is fixed when the views are built and
        // never changes on update.
        final Label cardsLabel = new Label(LocalizationManager.get("DS_CARDS_GOT"), cardsLabelStyle);
        cardsLabel.setFontScale(ScaleHelper.scaleFont(12));
        cardsLabel.pack();
        // The caption's top edge is 61 scaled units below the centre, which places it under the
        // offer name.
        cardsLabel.setPosition(parent.getWidth()/2,
                parent.getHeight()/2 - ScaleHelper.scale(61), Align.top);
        parent.addActor(cardsLabel);
    }
}
