/*
 * Renders one in-game notification card: a tinted rounded background filling the group, and a
 * centred inner group that lays out an optional icon, wrapped title and description labels, an
 * optional progress bar and an optional gift badge on the right edge. setContent clears the
 * previous card through reset and rebuilds every child from the Popup, then sets the group's
 * height from the measured content. While a progress model is present, act polls its getter each
 * frame and pushes the value into the bar. When the Popup has an action, the first click runs it
 * and then reports a ChangeEvent to this group's listeners.
 */
package com.torromex.digga.controller.actors.ingameNotifications;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.views.ScissorGroup;
import com.torromex.digga.model.ingameNotifications.entities.Popup;
import com.torromex.digga.view.AdvancedProgressBar;

import static com.torromex.common.helpers.TextureHelper.SpritePack.DEFAULT;
import static com.torromex.common.helpers.TextureHelper.createPatch;
import static com.torromex.common.helpers.TextureHelper.findRegion;

public class PopupController extends Group {
    private static final float TITLE_SIZE = ScaleHelper.scaleFont(14);
    private static final float DESCRIPTION_SIZE = ScaleHelper.scaleFont(9);

    /**
     * Both styles share one font; the description uses the title's color at about half opacity
     * (alpha 0x80).
     */
    private static final Label.LabelStyle TITLE_STYLE = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4a4646ff));
    private static final Label.LabelStyle DESC_STYLE = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4a464680));

    /**
     * Created once in the constructor and reused for every content; reset adds it back after
     * clearChildren removes it.
     */
    private Image background;
    /**
     * Set only while the current Popup has a progress model; act reads it to push new values.
     */
    private AdvancedProgressBar progressBar;
    private Popup popup;
    /**
     * Kept in a field so the listener can remove itself after its first click and so reset can
     * detach it.
     */
    private ClickListener clickListener;
    private AssetManager assetManager;

    public PopupController(AssetManager assetManager, float width) {
        this.assetManager = assetManager;
        background = new Image(createPatch(assetManager, DEFAULT, "rectangle_r8"));
        background.setFillParent(true);
        addActor(background);

        // Only the width is fixed here; createViews sets the height from the measured content.
        setWidth(width);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Runs every frame, so the progress getter is called often and always receives null; the
        // bar animates toward each new value over 0.2 seconds.
        if (popup != null && popup.getProgressModel() != null) {
            if (progressBar != null) {
                double value = popup.getProgressModel().progressGetter.invoke(null);
                progressBar.setValue(value);
            }
        }
    }

    /**
     * reset runs first so the children, click listener, bar reference and tint of the previous
     * Popup do not carry over into the new card.
     */
    public void setContent(Popup popup) {
        reset();
        this.popup = popup;

        createViews();
    }

    private void createViews() {
        Group popupGroup = new Group();
        // Leaves scale(10) on each side once the inner group is centred, matching the scale(20)
        // added to the outer height later.
        popupGroup.setWidth(getWidth() - ScaleHelper.scale(20));

        if (popup.getBackground() != null) {
            background.setColor(popup.getBackground());
        }

        Image iconImage = popup.getIcon();

        Label titleLabel = new Label(popup.getTitle(), TITLE_STYLE);
        titleLabel.setFontScale(TITLE_SIZE);
        titleLabel.setWrap(true);
        titleLabel.pack();

        Label descriptionLabel = new Label(popup.getDescription(), DESC_STYLE);
        descriptionLabel.setFontScale(DESCRIPTION_SIZE);
        descriptionLabel.setWrap(true);
        descriptionLabel.pack();

        // Text gets whatever width remains after the icon plus a scale(7) gap and the scale(31)
        // gift strip; for example an inner width of 260, an icon 40 wide and a gift give 260 - 47
        // - 31 = 182 when scale returns its input.
        float labelWidth = popupGroup.getWidth();

        if (iconImage != null) {
            labelWidth -= iconImage.getWidth() + ScaleHelper.scale(7);
        }

        if (popup.getGift() != null) {
            labelWidth -= ScaleHelper.scale(31);
        }

        // With wrapping on, pack measures the wrapped height for the width just set but can leave
        // a different width, so the width is set again after each pack.
        titleLabel.setWidth(labelWidth);
        titleLabel.pack();
        titleLabel.setWidth(labelWidth);

        descriptionLabel.setWidth(labelWidth);
        descriptionLabel.pack();
        descriptionLabel.setWidth(labelWidth);

        // The content height is the taller of the icon and the text block, which includes a small
        // gap: a title of 20 and a description of 30 give 20 + 30 + scale(5), so with a 40-high
        // icon and scale(5) = 5 the height is 55.
        float height = 0;
        if (iconImage != null) {
            height = Math.max(0, iconImage.getHeight());
        }

        if (titleLabel.getText().length() > 0) {
            if (descriptionLabel.getText().length() > 0) {
                height = Math.max(height, titleLabel.getHeight() + descriptionLabel.getHeight() + ScaleHelper.scale(5));
            } else {
                height = Math.max(height, titleLabel.getHeight() + ScaleHelper.scale(3));
            }
        } else if (descriptionLabel.getText().length() > 0) {
            height = Math.max(height, descriptionLabel.getHeight() + ScaleHelper.scale(3));
        }

        // Extra room below the text for the progress bar, which is scale(16) high and sits at the
        // bottom of the inner group.
        if (popup.getProgressModel() != null) {
            height += ScaleHelper.scale(26);
        }

        popupGroup.setHeight(height);

        if (iconImage != null) {
            iconImage.setPosition(0, popupGroup.getHeight(), Align.topLeft);
            popupGroup.addActor(iconImage);
        }

        // labelsGroup is sized to exactly the labels that have text, plus a scale(2) gap when both
        // do, so it can be aligned as one block.
        float actorsHeight = 0;
        Group labelsGroup = new Group();

        if (titleLabel.getText().length() > 0) {
            actorsHeight += titleLabel.getHeight();
        }
        if (descriptionLabel.getText().length() > 0) {
            actorsHeight += descriptionLabel.getHeight();
        }

        if (titleLabel.getText().length() > 0 && descriptionLabel.getText().length() > 0) {
            actorsHeight += ScaleHelper.scale(2);
        }

        labelsGroup.setSize(labelWidth, actorsHeight);
        if (titleLabel.getText().length() > 0) {
            // The title is pinned to the top and the description to the bottom of labelsGroup; a
            // description on its own keeps its default origin position, which fills the group
            // because the group's height equals the description's.
            titleLabel.setPosition(0, labelsGroup.getHeight(), Align.topLeft);
            labelsGroup.addActor(titleLabel);

            if (descriptionLabel.getText().length() > 0) {
                descriptionLabel.setPosition(0, 0);
                labelsGroup.addActor(descriptionLabel);
            }
        } else if (descriptionLabel.getText().length() > 0) {
            labelsGroup.addActor(descriptionLabel);
        }

        if (popup.getProgressModel() != null) {
            ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
            style.background = new NinePatchDrawable(createPatch(assetManager, DEFAULT, "progress_quest_bg"));
            // Zeroing the side widths keeps the background's nine-patch borders from being counted
            // as padding around the knob's travel.
            style.background.setLeftWidth(0);
            style.background.setRightWidth(0);
            style.knobBefore = new NinePatchDrawable(createPatch(assetManager, DEFAULT, "progress_knob_before"));
            style.knobAfter = new NinePatchDrawable(createPatch(assetManager, DEFAULT, "progress_knob_after"));
            style.knob = new NinePatchDrawable(createPatch(assetManager, DEFAULT, "progress_knob"));

            Popup.ProgressModel progressModel = popup.getProgressModel();
            progressBar = new AdvancedProgressBar(progressModel.minValue, progressModel.maxValue, progressModel.step, false, style);
            progressBar.setTextValueProcessor(CurrencyHelper::getLetterFormattedAmount);
            progressBar.setRound(true);
            progressBar.setSize(labelWidth, ScaleHelper.scale(16));
            progressBar.setPosition(labelsGroup.getX(), 0);
            // The bar's own change events, which its value updates can fire, are handled and
            // stopped here so they do not bubble to ancestors; this group uses a ChangeEvent of
            // its own to report clicks.
            progressBar.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    event.setCapture(true);
                    event.handle();
                    event.stop();
                }
            });
            progressBar.setAnimateDuration(0.2f);
            progressBar.setAnimateInterpolation(Interpolation.smoother);

            popupGroup.addActor(progressBar);
        }

        // Without a bar the labels are centred vertically beside the icon; with a bar they are
        // top-aligned so the bar fits underneath, and the bar is moved to the labels' new x.
        if (iconImage != null) {
            if (progressBar == null) {
                labelsGroup.setPosition(iconImage.getRight() + ScaleHelper.scale(7), popupGroup.getHeight() / 2, Align.left);
            } else {
                labelsGroup.setPosition(iconImage.getRight() + ScaleHelper.scale(7), popupGroup.getHeight(), Align.topLeft);
                progressBar.setPosition(labelsGroup.getX(), 0);
            }
        } else {
            if (progressBar != null) {
                labelsGroup.setPosition(0, popupGroup.getHeight(), Align.topLeft);
                progressBar.setPosition(labelsGroup.getX(), 0);
            } else {
                labelsGroup.setPosition(0, popupGroup.getHeight() / 2, Align.left);
            }
        }

        popupGroup.addActor(labelsGroup);

        // The outer height adds scale(20), giving scale(10) above and below the inner group once
        // it is centred.
        setHeight(popupGroup.getHeight() + ScaleHelper.scale(20));

        if (popup.getOnClickAction() != null) {
            // Added only when the Popup has an action, so a card without one gets no click
            // handling here.
            addListener(clickListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    // Removed before the action runs, so further clicks on the same card do
                    // nothing.
                    removeListener(clickListener);

                    popup.getOnClickAction().run();

                    // notify with capture false delivers the event only to this controller's own
                    // listeners, with the parent recorded as the target.
                    ChangeListener.ChangeEvent changeEvent = new ChangeListener.ChangeEvent();
                    changeEvent.setTarget(getParent());
                    PopupController.this.notify(changeEvent, false);
                }
            });
        }

        if (popup.getGift() != null) {
            // The gift strip is a scale(42)-wide rounded rectangle clipped by a scale(31)-wide
            // ScissorGroup with their right edges aligned, so only its right part shows; it sits
            // at the bottom-right and uses the outer height, so it must come after setHeight.
            ScissorGroup scissorGroup = new ScissorGroup();

            Image gradientImage = new Image(createPatch(assetManager, DEFAULT, "rectangle_r8"));
            gradientImage.setSize(ScaleHelper.scale(42), getHeight());

            scissorGroup.setSize(ScaleHelper.scale(31), gradientImage.getHeight());

            gradientImage.setX(scissorGroup.getWidth(), Align.right);
            scissorGroup.addActor(gradientImage);

            gradientImage.setColor(new Color(0xf0f0f0ff));

            scissorGroup.setPosition(getWidth(), 0,  Align.bottomRight);

            Image giftImage = new Image();
            // Only the first matching reward in this order gets an icon; if none matches, the
            // image has no drawable.
            if (popup.getGift().hasCrystals()) {
                giftImage.setDrawable(new TextureRegionDrawable(findRegion(assetManager, DEFAULT, "icon_crystal_big")));
                ScaleHelper.setSize(giftImage, 15, 17);
            } else if (popup.getGift().hasCoins()) {
                giftImage.setDrawable(new TextureRegionDrawable(findRegion(assetManager, DEFAULT, "icon_coin_big")));
                ScaleHelper.setSize(giftImage, 18, 18);
            } else if (popup.getGift().hasPart()) {
                giftImage.setDrawable(new TextureRegionDrawable(findRegion(assetManager, DEFAULT, "blueprint_gift")));
                ScaleHelper.setSize(giftImage, 19, 19);
            } else if (popup.getGift().hasPetParts()) {
                giftImage.setDrawable(new TextureRegionDrawable(findRegion(assetManager, DEFAULT, "landing_tabbar_icon_pet")));
                ScaleHelper.setSize(giftImage, 19, 18);
            } else if (popup.getGift().hasCollectionInventory()) {
                giftImage.setDrawable(new TextureRegionDrawable(findRegion(assetManager, DEFAULT, "quest_tabbar_icon_collections")));
                ScaleHelper.setSize(giftImage, 19, 18);
            } else if (popup.getGift().hasTeleport()) {
                giftImage.setDrawable(new TextureRegionDrawable(findRegion(assetManager, DEFAULT, "teleport_icon")));
                ScaleHelper.setSize(giftImage, 20, 15);
            } else if (popup.getGift().hasBlockRemovers()) {
                giftImage.setDrawable(new TextureRegionDrawable(findRegion(assetManager, DEFAULT, "hammer_remover")));
                ScaleHelper.setSize(giftImage, 19, 19);
            }
            scissorGroup.addActor(giftImage);
            giftImage.setPosition(scissorGroup.getWidth() / 2, scissorGroup.getHeight() / 2, Align.center);

            addActor(scissorGroup);
        }

        // Centring after setHeight gives the inner group equal margins on every side.
        popupGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(popupGroup);
    }

    public void reset() {
        // clearChildren also removes the background, so it is added back below; its tint goes back
        // to white because createViews tints only when the Popup sets a background color.
        clearChildren();
        this.popup = null;
        this.progressBar = null;
        // Detaching the listener keeps a previous card's action from firing on the next content.
        if (clickListener != null) {
            removeListener(clickListener);
        }

        background.setColor(Color.WHITE);

        addActor(background);
    }
}
