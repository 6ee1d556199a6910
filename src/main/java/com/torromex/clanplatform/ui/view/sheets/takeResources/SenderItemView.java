/*
 * Shows one donated resource as a row: an inner strip holds the user info (a hidden avatar and the
 * resource name), a hidden error notice, the amount and the resource icon. setInfo stores the
 * resource and donation, then rebuilds the text and icon and lays them out again.
 * showErrorAnimation cross-fades the user info into the error notice. showTakeAnimation slides the
 * strip out and collapses the row's height to zero. The constructor builds every view before the
 * first updatePositions, because that call needs both labels.
 */
package com.torromex.clanplatform.ui.view.sheets.takeResources;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.ResourceDonation;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.entities.Resource;

public class SenderItemView extends Group {
    /**
     * The row is 40 units tall and the inner strip 32; the strip is pinned to the top, leaving an
     * 8-unit gap below.
     */
    private static final float HEIGHT = 40;
    private static final float HEIGHT_AVAILABLE = 32;
    private static final float AVATAR_SIZE = 16;

    private static final Color COLOR_COUNT_LABEL = new Color(0xEBD677FF);
    private static final Color COLOR_ERROR_LABEL = new Color(0x8D2109FF);

    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private FontManager fontManager;

    private TextureAtlas atlas;

    private Group storingErrorGroup;
    private Group userInfoGroup;
    private Group innerGroup;

    private Label resourceNameLabel;
    private Label resourceCountLabel;
    /**
     * The icon actor is removed and replaced on every updateView.
     */
    private Actor resourceImage;
    private Image userDefaultAvatar;

    /**
     * When this is null, updateView clears both labels and adds no icon.
     */
    private ResourceDonation donation;
    private Resource resource;

    public ResourceDonation getDonation() {
        return donation;
    }

    public void setInfo(Resource resource, ResourceDonation donation) {
        this.resource = resource;
        this.donation = donation;

        updateView();
    }

    public SenderItemView(IScaleHelper scaleHelper, IL10nHelper l10nHelper, TextureAtlas atlas, float width) {
        this.scaleHelper = scaleHelper;
        this.l10nHelper = l10nHelper;
        this.fontManager = ClansCore.getInstance().getResourceManager().getFontManager();

        this.atlas = atlas;

        // The width is used as given, while the height goes through the scale helper.
        setSize(width, this.scaleHelper.scale(HEIGHT));

        createViews();

        updatePositions();
    }

    public void showErrorAnimation(float delay) {
        // Alpha is set to zero before the group is made visible, so it fades in instead of
        // flashing at full opacity.
        storingErrorGroup.getColor().a = 0;
        storingErrorGroup.setVisible(true);

        // Nothing changes until the delay passes, so callers can stagger the animation across
        // rows.
        addAction(Actions.delay(
                delay,
                Actions.run(() -> {
                    userInfoGroup.addAction(Actions.alpha(0, 0.2f));
                    storingErrorGroup.addAction(Actions.alpha(1, 0.2f));
                })
        ));
    }

    public void showTakeAnimation(float delay) {
        addAction(Actions.delay(
                delay,
                Actions.run(() -> {
                    // Parallel runs the three actions together. The run action fires at the start,
                    // so the row shrinks to zero height over 0.3 s while the strip fades over 0.3
                    // s and slides 1.5 widths right over 0.5 s. The moveTo also sets the strip's y
                    // to 0, lowering it by the 8-unit gap as it slides.
                    innerGroup.addAction(Actions.parallel(
                            Actions.moveTo(innerGroup.getWidth() * 1.5f, 0, 0.5f, Interpolation.circleIn),
                            Actions.alpha(0, 0.3f),
                            Actions.run(() -> addAction(Actions.sizeTo(getWidth(), 0, 0.3f)))
                    ));
                })
        ));
    }

    private void updateView() {
        // The previous icon is removed, so repeated setInfo calls do not stack icons in the strip.
        if (resourceImage != null) {
            resourceImage.remove();
            resourceImage = null;
        }

        if(donation != null) {
            // A non-null donation needs a non-null resource, because its name key and icon are
            // read here.
            resourceNameLabel.setText(l10nHelper.get(resource.nameKey));
            resourceCountLabel.setText(
                    ClansCore.getInstance().getGameConnector().getPrettyFormattedAmount(donation.getValue()));

            resourceImage = resource.getIcon();

            if (resourceImage != null) {
                // The icon is a 32-unit square whose right edge sits on the strip's right edge,
                // centred vertically.
                scaleHelper.setSize(resourceImage, HEIGHT_AVAILABLE, HEIGHT_AVAILABLE);
                resourceImage.setPosition(innerGroup.getWidth(), innerGroup.getHeight() / 2, Align.right);
                innerGroup.addActor(resourceImage);
            }
        } else {
            resourceNameLabel.setText(null);
            resourceCountLabel.setText(null);
        }

        // Pack runs before updatePositions because the alignment-based positions depend on the new
        // label sizes.
        resourceNameLabel.pack();
        resourceCountLabel.pack();

        updatePositions();
    }

    private void updatePositions() {
        resourceNameLabel.setPosition(
                userDefaultAvatar.isVisible() ? userDefaultAvatar.getX(Align.right) + scaleHelper.scale(4) : userDefaultAvatar.getX(),
                innerGroup.getHeight() / 2,
                Align.left
        );

        // The amount's right edge sits 40 scaled units from the strip's right edge: room for the
        // 32-unit icon plus an 8-unit gap.
        resourceCountLabel.setPosition(innerGroup.getWidth() - scaleHelper.scale(40), innerGroup.getHeight() / 2, Align.right);
    }

    private void createViews() {
        innerGroup = new Group();
        // The strip spans the full row width and is pinned to the row's top edge.
        innerGroup.setSize(getWidth(), scaleHelper.scale(HEIGHT_AVAILABLE));
        innerGroup.setPosition(0, getHeight(), Align.topLeft);

        addActor(innerGroup);

        // Children added later draw on top, so the amount label and the icon sit above both the
        // user info and the error groups.
        createUserInfoViews();
        createStoringErrorViews();
        createResourceInfoViews();
    }

    private void createUserInfoViews() {
        userInfoGroup = new Group();
        // The user info and error groups cover the same area, so the alpha cross-fade swaps one
        // for the other in place.
        userInfoGroup.setSize(innerGroup.getWidth(), innerGroup.getHeight());

        innerGroup.addActor(userInfoGroup);

        userDefaultAvatar = new Image();

        scaleHelper.setSize(userDefaultAvatar, AVATAR_SIZE, AVATAR_SIZE);
        userDefaultAvatar.setPosition(0, userInfoGroup.getHeight() / 2, Align.left);

        userInfoGroup.addActor(userDefaultAvatar);
        userDefaultAvatar.setVisible(false);

        Label.LabelStyle labelStyle =
                new Label.LabelStyle(
                        fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                        Color.WHITE
                );

        // The name starts empty and is filled by setInfo.
        resourceNameLabel = new Label("", labelStyle);
        resourceNameLabel.setFontScale(scaleHelper.scaleFont(12));
        resourceNameLabel.pack();

        resourceNameLabel.setPosition(
                userDefaultAvatar.isVisible() ? userDefaultAvatar.getX(Align.right) + scaleHelper.scale(4) : userDefaultAvatar.getX(),
                innerGroup.getHeight() / 2,
                Align.left
        );

        userInfoGroup.addActor(resourceNameLabel);
    }

    private void createStoringErrorViews() {
        storingErrorGroup = new Group();
        storingErrorGroup.setSize(innerGroup.getWidth(), innerGroup.getHeight());

        storingErrorGroup.setVisible(false);

        innerGroup.addActor(storingErrorGroup);

        // The icon region is looked up by name in the atlas passed to the constructor.
        Image icon = new Image(atlas.findRegion("error_icon_rounded"));
        scaleHelper.setSize(icon, AVATAR_SIZE, AVATAR_SIZE);

        storingErrorGroup.addActor(icon);

        icon.setPosition(0, storingErrorGroup.getHeight() / 2, Align.left);

        storingErrorGroup.addActor(icon);

        Label.LabelStyle resourceCountStyle =
                new Label.LabelStyle(
                        fontManager.get(FontManager.Font.MuseoSansCyrl_500),
                        Color.WHITE
                );

        Label errorInfoLabel = new Label(l10nHelper.get("CLANS_STORAGE_ADD_ERROR"), resourceCountStyle);
        errorInfoLabel.setColor(COLOR_ERROR_LABEL);

        errorInfoLabel.setFontScale(scaleHelper.scaleFont(12));
        errorInfoLabel.pack();

        // With a fixed width of 100 scaled units and wrapping on, a long localised message breaks
        // onto several lines next to the icon.
        errorInfoLabel.setWidth(scaleHelper.scale(100));
        errorInfoLabel.setWrap(true);
        errorInfoLabel.setAlignment(Align.left);

        errorInfoLabel.setPosition(
                icon.getX(Align.right) + scaleHelper.scale(4),
                storingErrorGroup.getHeight() / 2,
                Align.left
        );

        storingErrorGroup.addActor(errorInfoLabel);
    }

    private void createResourceInfoViews() {
        Label.LabelStyle labelStyle =
                new Label.LabelStyle(
                        fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                        Color.WHITE
                );

        // The "+123" placeholder only gives the label a size before the first setInfo replaces the
        // text.
        resourceCountLabel = new Label("+123", labelStyle);
        resourceCountLabel.setFontScale(scaleHelper.scaleFont(12));
        resourceCountLabel.pack();
        resourceCountLabel.setAlignment(Align.right);
        resourceCountLabel.setColor(COLOR_COUNT_LABEL);

        innerGroup.addActor(resourceCountLabel);
    }
}
