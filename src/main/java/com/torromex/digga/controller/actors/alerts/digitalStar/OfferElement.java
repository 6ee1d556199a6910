/*
 * Renders one offer row: a bordered icon on the left, a wrapped description at the top-right, and
 * either a get button or a used badge in the same bottom-right slot. setOffer refreshes the row
 * only when it receives a different offer reference. updateView then picks the icon, text and
 * which control shows from isAvailable. For unavailable offers whose frequency is neither OneTime
 * nor Unlimited, act refreshes a countdown to the next activation once per second and switches to
 * the get button when the offer becomes available.
 */
package com.torromex.digga.controller.actors.alerts.digitalStar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.OfferImageData;
import com.torromex.digitalStar.entities.offers.Offer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class OfferElement extends Group {
    /**
     * Seconds between countdown refreshes in act.
     */
    private static final float TICK_PERIOD = 1f;

    /**
     * Reused to hold a remaining duration in milliseconds, not a moment in time. Formatted in UTC,
     * 3,725,000 ms prints as 01:02:05, while 25 hours (90,000,000 ms) wraps to 01:00:00 because HH
     * shows only the hour of the day.
     */
    private Date tickDate = new Date();
    private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    private Button getButton;
    private Image offerIcon;
    private Label descriptionLabel;
    private Group usedButton;
    private Label usedButtonLabel;

    private Offer offer;
    private boolean available;
    private float timer;

    private TextureAtlas atlas;
    private AlertDigitalStarController alertController;


    OfferElement(AlertDigitalStarController alertController, Group parent, TextureAtlas atlas) {
        // UTC stops a local offset being added to the duration being formatted.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.atlas = atlas;
        this.alertController = alertController;
        // Width comes from the parent, so the parent must already be sized; the row height is a
        // fixed scaled 82.
        setSize(parent.getWidth(), ScaleHelper.scale(82));

        // The row adds itself to the parent, so callers must not add it again.
        parent.addActor(this);
        createViews();
    }


    private void createButtons() {
        createUsedButton();
        createGetButton();
    }

    private void createDescription() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        labelStyle.fontColor = new Color(0xa29db4ff);
        // Placeholder text that updateView replaces; pack runs before wrapping is turned on and
        // the width is fixed at 125.
        descriptionLabel = new Label("Test", labelStyle);
        descriptionLabel.setFontScale(ScaleHelper.scaleFont(13f));
        descriptionLabel.pack();

        descriptionLabel.setWrap(true);
        descriptionLabel.setWidth(ScaleHelper.scale(125));
        descriptionLabel.setPosition(getWidth(), getHeight() - ScaleHelper.scale(10), Align.topRight);

        addActor(descriptionLabel);
    }

    private void createGetButton() {
        NinePatch buttonPatch = new NinePatch(atlas.findRegion("button_green"), 20, 20, 36, 36);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(33), buttonPatch.getTotalHeight());
        buttonPatch.scale(scale, scale);

        getButton = new TintFixedSizeButton(new NinePatchDrawable(buttonPatch));
        getButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                alertController.offerSelected(OfferElement.this);
            }
        });
        ScaleHelper.setSize(getButton, 125, 33);
        // Placed in the same bottom-right spot as usedButton, so exactly one of the two is shown
        // at a time.
        getButton.setPosition(getWidth(), 2, Align.bottomRight);

        addActor(getButton);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);

        Label getLabel = new Label(LocalizationManager.get("DS_CARDS_GET"), style);
        getLabel.setFontScale(ScaleHelper.scaleFont(16));
        getLabel.pack();
        getLabel.setPosition(getButton.getWidth() / 2f, getButton.getHeight() / 2f, Align.center);
        getLabel.setAlignment(Align.center);
        getButton.addActor(getLabel);
    }

    private void createIconViews() {
        Image borderView = new Image(atlas.findRegion("digitalstar_border"));
        ScaleHelper.setSize(borderView, 84, 84);

        Image cellBgView = new Image(atlas.findRegion("digitalstar_cell_bg"));
        ScaleHelper.setSize(cellBgView, 81, 81.5f);
        cellBgView.setPosition(borderView.getWidth() / 2f, borderView.getHeight() / 2f, Align.center);

        offerIcon = new Image();
        offerIcon.setSize(cellBgView.getWidth(), cellBgView.getHeight());
        // The icon copies the cell background's bounds. The add order of background, icon, then
        // border draws the border on top.
        offerIcon.setPosition(cellBgView.getX(), cellBgView.getY());

        addActor(cellBgView);
        addActor(offerIcon);
        addActor(borderView);
    }

    private void createUsedButton() {
        this.usedButton = new Group();
        ScaleHelper.setSize(usedButton, 125, 33);
        usedButton.setPosition(getWidth(), 2, Align.bottomRight);

        addActor(usedButton);

        NinePatch activatedButtonPatch = new NinePatch(
                atlas.findRegion("digitalstar_button_activated_bg"), 21, 21, 32, 32);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(33), activatedButtonPatch.getTotalHeight());
        activatedButtonPatch.scale(scale, scale);
        Image bgView = new Image(activatedButtonPatch);
        bgView.setFillParent(true);
        usedButton.addActor(bgView);

        Label.LabelStyle usedLabelStyle = new Label.LabelStyle();
        usedLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);

        // Starts with no text; updateUsedButtonText sets it and recenters it.
        usedButtonLabel = new Label(null, usedLabelStyle);
        usedButtonLabel.setFontScale(ScaleHelper.scaleFont(16));
        usedButtonLabel.pack();
        usedButtonLabel.setPosition(usedButton.getWidth() / 2f, usedButton.getHeight() / 2f, Align.center);
        usedButtonLabel.setAlignment(Align.center);
        usedButtonLabel.getColor().a = 0.5f;
        usedButton.addActor(usedButtonLabel);
    }

    private void createViews() {
        createIconViews();
        createDescription();
        createButtons();
    }


    /**
     * The text width changes with the content, so the label is repacked and recentered on every
     * update.
     */
    private void updateUsedButtonText(String text) {
        usedButtonLabel.setText(text);
        usedButtonLabel.pack();
        usedButtonLabel.setPosition(usedButton.getWidth() / 2f, usedButton.getHeight() / 2f, Align.center);
    }

    private void updateView() {
        // With no offer the row is blanked and shows only the used badge, with its last text.
        if (offer == null) {
            offerIcon.setDrawable(null);
            descriptionLabel.setText(null);
            usedButton.setVisible(true);
            getButton.setVisible(false);
        }
        else {
            OfferImageData imageData = offer.getImageData();
            TextureAtlas.AtlasRegion iconRegion;
            if (imageData.hasIndex()) {
                iconRegion = atlas.findRegion(imageData.name, imageData.index);
            }
            else {
                iconRegion = atlas.findRegion(imageData.name);
            }

            // A name with no matching atlas region leaves the icon empty instead of failing.
            offerIcon.setDrawable((iconRegion == null) ? null : new TextureRegionDrawable(iconRegion));
            descriptionLabel.setText(offer.getName());

            available = offer.isAvailable();
            usedButton.setVisible(!available);
            // For countdown offers, the act(0) below replaces this text with the timer straight
            // away.
            updateUsedButtonText(LocalizationManager.get("DS_OFFER_ACCEPTED"));

            getButton.setVisible(available);

            // A zero timer makes act(0) tick at once, so the countdown appears without waiting a
            // frame.
            timer = 0;
            act(0);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (offer != null
                && !available
                && offer.getFrequencyType() != Offer.FrequencyType.OneTime
                && offer.getFrequencyType() != Offer.FrequencyType.Unlimited) {
            // Adding TICK_PERIOD instead of setting it carries over any overshoot. At 60 fps this
            // gives roughly one refresh per 60 frames.
            if (timer <= 0) {
                timer += TICK_PERIOD;

                // Availability is rechecked each tick; once it is true, the outer condition fails
                // and the countdown stops.
                if (offer.isAvailable()) {
                    available = true;
                    usedButton.setVisible(false);
                    getButton.setVisible(true);
                }

                // Remaining time equals the next activation time minus the current wall-clock
                // time, both in milliseconds.
                tickDate.setTime(offer.getNextActivationDate().getTime() - System.currentTimeMillis());
                updateUsedButtonText(formatter.format(tickDate));
            }

            timer -= delta;
        }
    }


    Offer getOffer() {
        return offer;
    }

    void setOffer(Offer offer) {
        // The check compares references, so passing the same object again does not refresh the
        // view even if its fields have changed.
        if (this.offer != offer) {
            this.offer = offer;
            updateView();
        }
    }
}
