/*
 * Shows a full-screen alert with a solid backdrop and a centered card whose height is measured
 * from its text. Views are first created against a card that has a width but no height yet. The
 * description band is built from the bottom up and its height set to the title's top, then
 * resizeRoot sizes the card and repositions every part. Opening registers the alert with UIStack
 * as GirderStartAlert, and closing reports the close to UIStack after the base close logic.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.localization.LocalizationManager;

class AlertGirderStartController extends AlertController {

    /**
     * Unscaled width that both the subtitle and the title wrap within.
     */
    private static final float TEXT_WIDTH = 260f;
    /**
     * Unscaled gap added to the card height on top of the illustration and the description band.
     */
    private static final float IMAGE_PADDING = 6f;

    /**
     * The card parts are kept as fields so resizeRoot can lay them out again after the text has
     * been measured.
     */
    private Group cardContainer;
    private Image cardForeground;
    private Group descriptionRoot;
    private Image cardBG;

    protected AlertGirderStartController(AlertContainerController parent, AssetManager assetManager) {
        super(parent);

        // The size must be set first, since the card is centered using this actor's size.
        setSize(parent.getWidth(), parent.getHeight());

        // Both atlases must already be loaded in the asset manager, because get throws for an
        // asset that is not loaded.
        createViews(
                (TextureAtlas) assetManager.get(TextureHelper.getDefaultSpritePackPath()),
                (TextureAtlas) assetManager.get(TextureHelper.getAlertSpritePackPath()));
    }

    @Override
    protected void updateView() {

    }

    @Override
    protected void startWork() {
        // The base start logic runs before the alert is registered with UIStack.
        super.startWork();
        UIStack.onOpen(UIStack.Controller.GirderStartAlert);
    }

    @Override
    protected void closeRequest() {
        // UIStack learns of the close after the base close logic has run.
        super.closeRequest();
        UIStack.controllerClosed();
    }

    private void createViews(TextureAtlas defaultSprites, TextureAtlas alertSprites) {
        Image bg = new Image(TextureHelper.fromColor(0x534a41ff));
        bg.setFillParent(true);
        addActor(bg);

        createCard(defaultSprites, alertSprites);
    }

    /**
     * Only the width is known here, so the children created next see a card height of zero.
     * resizeRoot must run last, after all three parts exist, to size the card and fix their
     * positions.
     */
    private void createCard(TextureAtlas defaultSprites, TextureAtlas alertSprites) {
        cardContainer = new Group();
        cardContainer.setWidth(ScaleHelper.scale(320));
        addActor(cardContainer);

        createCardBackground(cardContainer, alertSprites);
        createCardForeground(cardContainer, alertSprites);

        createDescriptionInCard(cardContainer, defaultSprites);

        resizeRoot(cardContainer);
    }

    /**
     * Sets the card height to the measured description height plus the illustration height plus
     * the scaled padding; at scale 1, a title top of 200, a 250 illustration and a padding of 6
     * give 456. The description's measured height is read before it is reset to 238 below. Then
     * the card is centered, the background stretched to its full height, the illustration pinned
     * to its top and the description to its bottom.
     */
    private void resizeRoot(Group root) {
        root.setHeight(
                descriptionRoot.getHeight() +
                cardForeground.getHeight() +
                ScaleHelper.scale(IMAGE_PADDING));
        root.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);

        cardBG.setSize(root.getWidth() - ScaleHelper.scale(50), root.getHeight());
        cardBG.setPosition(root.getWidth() / 2f, root.getHeight() / 2f, Align.center);

        cardForeground.setPosition(root.getWidth() / 2f, root.getHeight(), Align.top);

        descriptionRoot.setSize(root.getWidth() - ScaleHelper.scale(50), ScaleHelper.scale(238));
        descriptionRoot.setPosition(root.getWidth() / 2f, 0f, Align.bottom);
    }

    private void createCardBackground(Group parent, TextureAtlas sprites) {
        // A nine-patch with 49-pixel borders, scaled uniformly by a factor computed from a scaled
        // height of 100, so its corners follow the screen scale.
        NinePatch background = new NinePatch(sprites.findRegion("alert_bg"), 49, 49, 49, 49);
        float bgBgScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(100), background.getTotalHeight());
        background.scale(bgBgScale, bgBgScale);

        cardBG = new Image(background);
        // The parent height is still zero here, and resizeRoot sets the final size.
        cardBG.setSize(parent.getWidth() - ScaleHelper.scale(50), parent.getHeight());
        cardBG.setPosition(parent.getWidth() / 2f, parent.getHeight() / 2f, Align.center);
        parent.addActor(cardBG);
    }

    private void createCardForeground(Group parent, TextureAtlas sprites) {
        cardForeground = new Image(sprites.findRegion("alert_girder_start"));
        ScaleHelper.setSize(cardForeground, 320f, 250f);
        cardForeground.setPosition(parent.getWidth() / 2f, parent.getHeight(), Align.top);

        parent.addActor(cardForeground);
    }

    /**
     * Lays the band out from the bottom up so it can be sized to its content: the button sits 6
     * above the band's bottom, the subtitle 20 above the button's top, and the title 6 above the
     * subtitle's top. The band's height is then set to the title's top edge.
     */
    private void createDescriptionInCard(Group parent, TextureAtlas defaultSprites) {

        descriptionRoot = new Group();
        descriptionRoot.setSize(parent.getWidth() - ScaleHelper.scale(50), ScaleHelper.scale(238));
        descriptionRoot.setPosition(parent.getWidth() / 2f, 0f, Align.bottom);
        parent.addActor(descriptionRoot);

        int buttonHeightUnscaled = 57;

        // The 50-pixel left and right borders stay fixed while the middle stretches; there are no
        // top or bottom borders.
        NinePatch buttonInactive = new NinePatch(defaultSprites.findRegion("button_buy_active"), 50, 50, 0, 0);
        float btnBgScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(buttonHeightUnscaled), buttonInactive.getTotalHeight());
        buttonInactive.scale(btnBgScale, btnBgScale);

        TintFixedSizeButton button = new TintFixedSizeButton(new NinePatchDrawable(buttonInactive));
        button.center();

        Label.LabelStyle buttonLabelStyle = new Label.LabelStyle();
        buttonLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        final Label buttonLabel = new Label(LocalizationManager.get("ALERT_GIRDER_START_BUTTON"), buttonLabelStyle);
        buttonLabel.setFontScale(ScaleHelper.scaleFont(16f));
        buttonLabel.pack();

        button.add(buttonLabel)
                .padBottom(ScaleHelper.scale(5))
                .spaceRight(ScaleHelper.scale(10));

        // The button is the label's preferred width plus a scaled 70 wide, and a scaled 57 tall.
        button.setSize(
                buttonLabel.getPrefWidth() + ScaleHelper.scale(70),
                ScaleHelper.scale(buttonHeightUnscaled));

        button.setPosition(descriptionRoot.getWidth() / 2f, ScaleHelper.scale(6), Align.bottom);

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                closeRequest();
            }
        });

        descriptionRoot.addActor(button);

        Label.LabelStyle subtitleLabelStyle = new Label.LabelStyle();
        subtitleLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        subtitleLabelStyle.fontColor = new Color(0x957267ff);

        Label subtitleLabel = new Label(
                LocalizationManager.get("ALERT_GIRDER_START_SUBTITLE"),
                subtitleLabelStyle);
        subtitleLabel.setFontScale(ScaleHelper.scaleFont(13f));
        subtitleLabel.setWrap(true);
        subtitleLabel.setWidth(ScaleHelper.scale(TEXT_WIDTH));
        // pack resizes the label to its preferred size and measures the wrapped height at the
        // width just set, so the width is set again afterwards to keep the text block TEXT_WIDTH
        // wide.
        subtitleLabel.pack();
        subtitleLabel.setAlignment(Align.top);
        subtitleLabel.setWidth(ScaleHelper.scale(TEXT_WIDTH));
        // Anchored by its bottom, the subtitle grows upward as its wrapped text gets taller.
        subtitleLabel.setPosition(descriptionRoot.getWidth() / 2f, button.getTop() + ScaleHelper.scale(20), Align.bottom);
        descriptionRoot.addActor(subtitleLabel);

        Label.LabelStyle titleLabelStyle = new Label.LabelStyle();
        titleLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        titleLabelStyle.fontColor = new Color(0x4a4646ff);
        Label titleLabel = new Label(LocalizationManager.get("ALERT_GIRDER_START_TITLE"), titleLabelStyle);
        titleLabel.setFontScale(ScaleHelper.scaleFont(20f));
        titleLabel.setWrap(true);
        titleLabel.setWidth(ScaleHelper.scale(TEXT_WIDTH));
        // Uses the same wrap, pack and width reset as the subtitle, so a long title wraps within
        // TEXT_WIDTH.
        titleLabel.pack();
        titleLabel.setWidth(ScaleHelper.scale(TEXT_WIDTH));
        titleLabel.setAlignment(Align.center);
        titleLabel.setPosition(descriptionRoot.getWidth() / 2f, subtitleLabel.getTop() + ScaleHelper.scale(6), Align.bottom);
        descriptionRoot.addActor(titleLabel);

        // The band height becomes the title's top edge, and resizeRoot reads it to size the card.
        descriptionRoot.setHeight(titleLabel.getTop());
    }

}
