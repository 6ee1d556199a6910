/*
 * Shows a full-screen alert with a solid backdrop and a centered card made of a nine-patch
 * background, an illustration along the top, a title, a wrapping subtitle and one button. The card
 * has a fixed 320 by 422 scaled size and is built once in the constructor from two texture atlases
 * taken from the asset manager. Opening the alert registers it with UIStack as GirderEndAlert, and
 * closing reports the close to UIStack after the base class has handled it.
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

class AlertGirderEndController extends AlertController {

    protected AlertGirderEndController(AlertContainerController parent, AssetManager assetManager) {
        super(parent);

        // Sizing to the parent comes first because createViews centers the card using this actor's
        // size.
        setSize(parent.getWidth(), parent.getHeight());

        // assetManager.get throws when an asset is not loaded yet, so both sprite packs must be
        // loaded before this alert is built.
        createViews(
                (TextureAtlas) assetManager.get(TextureHelper.getDefaultSpritePackPath()),
                (TextureAtlas) assetManager.get(TextureHelper.getAlertSpritePackPath()));
    }

    /**
     * No view here depends on the alert info, so there is nothing to refresh.
     */
    @Override
    protected void updateView() {

    }

    @Override
    protected void startWork() {
        // The base start logic runs before the alert is registered with UIStack.
        super.startWork();
        UIStack.onOpen(UIStack.Controller.GirderEndAlert);
    }

    @Override
    protected void closeRequest() {
        // Mirrors startWork: UIStack learns of the close after the base close logic has run.
        super.closeRequest();
        UIStack.controllerClosed();
    }

    private void createViews(TextureAtlas defaultSprites, TextureAtlas alertSprites) {
        Image bg = new Image(TextureHelper.fromColor(0x534a41ff));
        bg.setFillParent(true);
        addActor(bg);

        createCard(defaultSprites, alertSprites);
    }

    private void createCard(TextureAtlas defaultSprites, TextureAtlas alertSprites) {
        Group root = new Group();
        // The card is 320 by 422 scaled units and centered on the alert.
        ScaleHelper.setSize(root, 320f, 422f);
        root.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        addActor(root);

        // Children are added back to front: background, then illustration, then text and button on
        // top.
        createCardBackground(root, alertSprites);
        createCardForeground(root, alertSprites);

        createDescriptionInCard(root, defaultSprites);
    }

    /**
     * Uses a nine-patch with 49-pixel borders on every side, scaled uniformly by a factor computed
     * from a scaled height of 100 and the patch's total height, so its corners follow the screen
     * scale. It spans the full card height and is a scaled 50 narrower, which leaves 25 on each
     * side once centered.
     */
    private void createCardBackground(Group parent, TextureAtlas sprites) {
        NinePatch background = new NinePatch(sprites.findRegion("alert_bg"), 49, 49, 49, 49);
        float bgBgScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(100), background.getTotalHeight());
        background.scale(bgBgScale, bgBgScale);

        Image bgImage = new Image(background);
        bgImage.setSize(parent.getWidth() - ScaleHelper.scale(50), parent.getHeight());
        bgImage.setPosition(parent.getWidth() / 2f, parent.getHeight() / 2f, Align.center);
        parent.addActor(bgImage);
    }

    private void createCardForeground(Group parent, TextureAtlas sprites) {

        Image foreground = new Image(sprites.findRegion("alert_girder_end"));
        ScaleHelper.setSize(foreground, 320f, 250f);
        // The illustration is anchored to the card's top center, overlapping the upper part of the
        // background.
        foreground.setPosition(parent.getWidth() / 2f, parent.getHeight(), Align.top);

        parent.addActor(foreground);
    }

    /**
     * Fills a band 164 scaled units tall at the bottom of the card, as wide as the background.
     * Placement runs top-down: the title sits 8 below the band's top, the subtitle 8 below the
     * title's bottom edge, and the button 8 above the band's bottom.
     */
    private void createDescriptionInCard(Group parent, TextureAtlas defaultSprites) {

        Group descriptionRoot = new Group();
        descriptionRoot.setSize(parent.getWidth() - ScaleHelper.scale(50), ScaleHelper.scale(164));
        descriptionRoot.setPosition(parent.getWidth() / 2f, 0f, Align.bottom);
        parent.addActor(descriptionRoot);

        Label.LabelStyle titleLabelStyle = new Label.LabelStyle();
        titleLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        titleLabelStyle.fontColor = new Color(0x4a4646ff);

        Label titleLabel = new Label(
                LocalizationManager.get("ALERT_GIRDER_END_TITLE"),
                titleLabelStyle
        );
        titleLabel.setFontScale(ScaleHelper.scaleFont(20f));
        titleLabel.pack();
        titleLabel.setPosition(descriptionRoot.getWidth() / 2f, descriptionRoot.getHeight() - ScaleHelper.scale(8), Align.top);
        descriptionRoot.addActor(titleLabel);

        Label.LabelStyle subtitleLabelStyle = new Label.LabelStyle();
        subtitleLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        subtitleLabelStyle.fontColor = new Color(0x957267ff);

        Label subtitleLabel = new Label(
                LocalizationManager.get("ALERT_GIRDER_END_SUBTITLE"),
                subtitleLabelStyle);
        subtitleLabel.setFontScale(ScaleHelper.scaleFont(13f));
        subtitleLabel.pack();
        subtitleLabel.setAlignment(Align.top);
        // The subtitle text wraps within a scaled width of 240.
        subtitleLabel.setWidth(ScaleHelper.scale(240));
        subtitleLabel.setWrap(true);
        // titleLabel.getY is the title's bottom edge, since the title was placed by its top.
        subtitleLabel.setPosition(descriptionRoot.getWidth() / 2f, titleLabel.getY() - ScaleHelper.scale(8), Align.top);
        descriptionRoot.addActor(subtitleLabel);

        int buttonHeightUnscaled = 57;

        // The 50-pixel left and right borders stay fixed while the middle stretches horizontally;
        // there are no top or bottom borders.
        NinePatch buttonInactive = new NinePatch(defaultSprites.findRegion("button_buy_active"), 50, 50, 0, 0);
        float btnBgScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(buttonHeightUnscaled), buttonInactive.getTotalHeight());
        buttonInactive.scale(btnBgScale, btnBgScale);

        TintFixedSizeButton button = new TintFixedSizeButton(new NinePatchDrawable(buttonInactive));
        button.center();

        Label.LabelStyle buttonLabelStyle = new Label.LabelStyle();
        buttonLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        final Label buttonLabel = new Label(LocalizationManager.get("ALERT_GIRDER_END_BUTTON"), buttonLabelStyle);
        buttonLabel.setFontScale(ScaleHelper.scaleFont(16f));
        buttonLabel.pack();

        button.add(buttonLabel)
                .padBottom(ScaleHelper.scale(5))
                .spaceRight(ScaleHelper.scale(10));

        // The button is the label's preferred width plus a scaled 70, which leaves room on both
        // sides; its height is the scaled 57 the patch was scaled for.
        button.setSize(
                buttonLabel.getPrefWidth() + ScaleHelper.scale(70),
                ScaleHelper.scale(buttonHeightUnscaled));

        button.setPosition(descriptionRoot.getWidth() / 2f, ScaleHelper.scale(8), Align.bottom);

        // A click plays the tap sound and closes the alert through closeRequest.
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                closeRequest();
            }
        });

        descriptionRoot.addActor(button);
    }

}
