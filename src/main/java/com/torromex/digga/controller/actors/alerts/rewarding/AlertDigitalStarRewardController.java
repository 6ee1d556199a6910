/*
 * Fills the circle of a reward alert with a digital-star offer: an icon framed by a cell
 * background and border, the offer's name, and a localized caption beneath it. The two create
 * methods build the actors and keep the icon and name label in fields. updateView later reads the
 * offer from the alert's info map, swaps in its sprite and name, and starts the show animation, so
 * it needs both create methods to have run first.
 */
package com.torromex.digga.controller.actors.alerts.rewarding;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontManager;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digitalStar.entities.offers.Offer;

public class AlertDigitalStarRewardController extends AlertRewardController {

    private Image offerIcon;
    private Label offerNameLabel;

    public AlertDigitalStarRewardController(AlertContainerController rootController, AssetManager assetManager) {
        super(rootController, assetManager);
    }

    @Override
    protected void updateView() {
        // The entry under the digitalStarReward key is cast to Offer; a null entry clears the icon
        // and name instead of failing.
        Offer offer = (Offer) getAlert().alertInfo.get(AlertInfo.digitalStarReward.key);

        if (offer == null) {
            offerIcon.setDrawable(null);
            offerNameLabel.setText(null);
        } else {
            TextureAtlas defaultSpritePack = getAssetManager().get(TextureHelper.getDefaultSpritePackPath());

            Offer.OfferImageData imageData = offer.getImageData();
            // Indexed sprites are looked up by name and index, others by name alone; findRegion
            // returns null when no region matches, which leaves the icon empty below.
            TextureRegion offerImage = imageData.hasIndex() ?
                    defaultSpritePack.findRegion(imageData.name, imageData.index) :
                    defaultSpritePack.findRegion(imageData.name);

            offerIcon.setDrawable(offerImage != null
                    ? new TextureRegionDrawable(offerImage)
                    : null);
            offerNameLabel.setText(offer.getName());
        }

        // The alert animates in whether or not an offer was found.
        animateShowing();
    }

    @Override
    protected final void createInCircleIconViews(Group inCircleGroup, TextureAtlas textureAtlas) {
        Image coinCellBorder = new Image(textureAtlas.findRegion("digitalstar_border"));
        ScaleHelper.setSize(coinCellBorder, 84.f, 84.f);
        // Align.bottom puts the border's bottom centre at the group's centre, so the cell sits in
        // the upper half of the circle.
        coinCellBorder.setPosition(inCircleGroup.getWidth() / 2, inCircleGroup.getHeight() / 2, Align.bottom);

        Image coinCellBackground = new Image(textureAtlas.findRegion("digitalstar_cell_bg"));
        ScaleHelper.setSize(coinCellBackground, 81.f, 81.5f);
        coinCellBackground.setPosition(coinCellBorder.getX(Align.center), coinCellBorder.getY(Align.center), Align.center);

        offerIcon = new Image();
        offerIcon.setSize(coinCellBackground.getWidth(), coinCellBackground.getHeight());
        // The icon copies the background's already scaled bounds, so it fills the cell exactly.
        offerIcon.setPosition(coinCellBackground.getX(), coinCellBackground.getY());

        // Actors draw in the order added: background, then icon, then the border on top of both.
        inCircleGroup.addActor(coinCellBackground);
        inCircleGroup.addActor(offerIcon);
        inCircleGroup.addActor(coinCellBorder);
    }

    @Override
    protected final void createInCircleLabels(Group inCircleGroup) {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontManager.getBitmapFont(FontManager.FontName.UbuntuRegular, 13);
        labelStyle.fontColor = new Color(0xA29DB4FF);

        // updateView overwrites this text with the offer name, or clears it.
        offerNameLabel = new Label("test", labelStyle);
        offerNameLabel.setWrap(true);
        offerNameLabel.setWidth(ScaleHelper.scale(120.f));
        offerNameLabel.setAlignment(Align.center);
        // Wrapping within 120 scaled units keeps long names centred, 31 scaled units below the
        // group centre.
        offerNameLabel.setPosition(inCircleGroup.getWidth() / 2, inCircleGroup.getHeight() / 2 - ScaleHelper.scale(31.f), Align.center);

        inCircleGroup.addActor(offerNameLabel);

        Label.LabelStyle gotLabelStyle = new Label.LabelStyle();
        gotLabelStyle.font = FontManager.getBitmapFont(FontManager.FontName.UbuntuMedium, 12);

        Label gotLabel = new Label(LocalizationManager.get("DS_CARDS_GOT"), gotLabelStyle);
        // Align.top hangs this caption with its top edge 61 scaled units below the group centre,
        // beneath the name label.
        gotLabel.setPosition(inCircleGroup.getWidth() / 2, inCircleGroup.getHeight() / 2 - ScaleHelper.scale(61.f), Align.top);

        inCircleGroup.addActor(gotLabel);
    }

}
