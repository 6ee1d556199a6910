/*
 * Shows a reward alert on a translucent full-screen tint: a circular panel holding an offer icon,
 * the offer's name and a fixed caption, with a close button below it. The constructor builds all
 * views once, so the asset manager must already hold the default and alert sprite atlases.
 * updateView fills the icon and name from the alert's info map and replays the entrance animation.
 * The back key is swallowed until that animation ends, when the shared canClose flag is set and
 * the button fades in; clicking the button goes through onBackPressed, so both ways out share the
 * same gate.
 */
package com.torromex.digga.controller.actors.alerts.digitalStarReward;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontManager;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.OfferImageData;
import com.torromex.digitalStar.entities.offers.Offer;

public class AlertDigitalStarRewardController extends AlertController {

    private AssetManager assetManager;

    private Group mainPartGroup;

    // Views
    private Button closeButton;
    private Image offerIcon;
    private Label offerNameLabel;

    /**
     * Set to true by the run action at the end of animateShowing.
     */
    private boolean canClose = false; // Should not close on back press for this alert, you should press close button

    /**
     * Sized to the root container so the tint fills it; assetManager must be assigned before
     * createViews, because the atlas lookups read it.
     */
    public AlertDigitalStarRewardController(AlertContainerController rootController, AssetManager assetManager) {
        super(rootController);

        setSize(rootController.getWidth(), rootController.getHeight());

        this.assetManager = assetManager;

        createViews();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true reports the back press as handled, so nothing else reacts and the alert
        // stays open; once canClose is set, the superclass handling runs instead.
        if(canClose) {
            return super.onBackPressed();
        } else {
            return true;
        }
    }

    @Override
    protected void updateView() {
        // The cast expects an Offer under this key; if the key is missing or holds null, the icon
        // and name are cleared.
        Offer offer = (Offer) getAlert().alertInfo.get(AlertInfo.digitalStarReward.key); // The offer is stored under the reward key
        if(offer == null) {
            offerIcon.setDrawable(null);
            offerNameLabel.setText(null);
        } else {
            TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
            OfferImageData data = offer.getImageData();
            // An image entry that has an index looks up the numbered frame of that name; one
            // without looks up the plain name.
            TextureRegion offerRegion = data.hasIndex() // If hasIndex - use findRegion(name, index) instead of findRegion(name)
                                        ? atlas.findRegion(data.name, data.index)
                                        : atlas.findRegion(data.name);
            // findRegion returns null for a missing region, so the icon is left empty rather than
            // wrapping null in a drawable.
            offerIcon.setDrawable(offerRegion != null ? new TextureRegionDrawable(offerRegion) : null);

            offerNameLabel.setText(offer.getName());
        }
        // The animation replays even when no offer was found.
        animateShowing();
    }

    private void animateShowing() {
        // The button stays touchable at alpha zero, but a click then only calls onBackPressed,
        // which returns true without closing while canClose is false.
        closeButton.getColor().a = 0; // Button stays hidden until the circle has appeared

        mainPartGroup.setOrigin(Align.center);
        // Scaling from zero around the centre origin grows the circle outward: a 0.2 s delay, then
        // 0.4 s of bounce, so the button appears and closing is allowed after about 0.6 s.
        mainPartGroup.setScale(0);
        mainPartGroup.addAction(Actions.sequence(Actions.delay(0.2f,
                Actions.scaleTo(1, 1, 0.4f, Interpolation.bounceOut)),
                Actions.run(() -> {
                    closeButton.addAction(Actions.alpha(1, 0.2f));
                    canClose = true;
                })));
    }

    private void createViews() {
        // A solid-colour texture stretched over the whole alert at 70% alpha dims whatever lies
        // behind it.
        Image backgroundBlur = new Image(TextureHelper.fromColor(0x6434BBFF));
        backgroundBlur.getColor().a = 0.7f;
        backgroundBlur.setSize(getWidth(), getHeight());
        addActor(backgroundBlur);

        TextureAtlas atlas_default = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        TextureAtlas atlas_alert   = assetManager.get(TextureHelper.getAlertSpritePackPath());

        createMainPartViews(atlas_default, atlas_alert);
    }

    private void createMainPartViews(TextureAtlas atlas_default, TextureAtlas atlas_alert) {
        mainPartGroup = new Group();
        ScaleHelper.setSize(mainPartGroup, 240, 240);
        // With Align.bottom, the group's bottom-centre sits at the horizontal middle, 179 scaled
        // units above the bottom.
        mainPartGroup.setPosition(getWidth() / 2.0f, ScaleHelper.scale(179), Align.bottom);

        Image bg = new Image(atlas_alert.findRegion("alert_circle_bg"));
        bg.setColor(new Color(0x192C48FF));
        bg.setFillParent(true);

        mainPartGroup.addActor(bg);

        addActor(mainPartGroup);

        createInCircleViews(mainPartGroup, atlas_default);

        createCloseButton(atlas_default);
    }

    private void createInCircleViews(Group root, TextureAtlas atlas_default) {
        createInCircleIconViews(root, atlas_default);

        createInCircleLabels(root);
    }

    private void createInCircleIconViews(Group root, TextureAtlas atlas_default) {
        Image iconFrame = new Image(atlas_default.findRegion("digitalstar_border"));
        ScaleHelper.setSize(iconFrame, 84, 84);

        // The frame's bottom edge rests on the circle's centre, so the icon fills the upper half.
        iconFrame.setPosition(root.getWidth() / 2.0f, root.getHeight() / 2.0f, Align.bottom);

        Image iconBG = new Image(atlas_default.findRegion("digitalstar_cell_bg"));
        ScaleHelper.setSize(iconBG, 81, 81.5f);

        // The 81 by 81.5 background is centred on the 84 by 84 frame, so the frame's border
        // overlaps its edges.
        iconBG.setPosition(iconFrame.getX(Align.center), iconFrame.getY(Align.center), Align.center);

        offerIcon = new Image();
        offerIcon.setSize(iconBG.getWidth(), iconBG.getHeight());
        offerIcon.setPosition(iconBG.getX(), iconBG.getY());

        // Adding order sets drawing order: background, then the offer icon, then the frame on top.
        root.addActor(iconBG);
        root.addActor(offerIcon);
        root.addActor(iconFrame);
    }

    private void createInCircleLabels(Group root) {

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontManager.getBitmapFont(FontManager.FontName.UbuntuRegular, 13);
        labelStyle.fontColor = new Color(0xA29DB4FF);

        // The initial text is replaced by updateView before the alert is seen.
        offerNameLabel = new Label("test", labelStyle);
        offerNameLabel.setWrap(true);
        offerNameLabel.setWidth(ScaleHelper.scale(120));
        offerNameLabel.setAlignment(Align.center);
        // Wraps inside 120 scaled units and is centred 31 scaled units below the circle's centre,
        // beneath the icon.
        offerNameLabel.setPosition(root.getWidth() / 2.0f, root.getHeight() / 2.0f - ScaleHelper.scale(31), Align.center);
        root.addActor(offerNameLabel);

        Label.LabelStyle labelStyle1 = new Label.LabelStyle();
        labelStyle1.font = FontManager.getBitmapFont(FontManager.FontName.UbuntuMedium, 12);

        Label label = new Label(LocalizationManager.get("DS_CARDS_GOT"), labelStyle1);
        // Align.top puts the caption's top edge 61 scaled units below the centre, under the name
        // label.
        label.setPosition(root.getWidth() / 2.0f, root.getHeight() / 2.0f - ScaleHelper.scale(61), Align.top);
        root.addActor(label);

    }

    private void createCloseButton(TextureAtlas atlas_default) {
        // The 50-pixel left and right edges are kept from stretching, and the scale factor is
        // meant to bring the patch's total height to the scaled 57-unit button height.
        NinePatch buttonCloseBg = new NinePatch(atlas_default.findRegion("button_buy_active"), 50, 50, 0, 0);
        float ninePatchScaleFactor = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), buttonCloseBg.getTotalHeight());
        buttonCloseBg.scale(ninePatchScaleFactor, ninePatchScaleFactor);
        closeButton = new TintFixedSizeButton(new NinePatchDrawable(buttonCloseBg));
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Routing the click through onBackPressed makes it obey the canClose gate.
                AlertDigitalStarRewardController.this.onBackPressed();
            }
        });

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontManager.getBitmapFont(FontManager.FontName.UbuntuBold, 16);
        Label label = new Label(LocalizationManager.get("RESET_ALERT_BUTTON"), labelStyle);
        // The width is at least 172 scaled units and grows with the text: a 200-unit label gives
        // 212.
        closeButton.setSize(Math.max(ScaleHelper.scale(172), label.getWidth() + ScaleHelper.scale(12)), ScaleHelper.scale(57));

        closeButton.setPosition(getWidth() / 2.0f, ScaleHelper.scale(96), Align.bottom);
        // The label is centred in the button and raised 3 scaled units.
        label.setPosition(closeButton.getWidth() / 2.0f, closeButton.getHeight() / 2.0f + ScaleHelper.scale(3), Align.center);
        closeButton.addActor(label);

        addActor(closeButton);
    }
}
