/*
 * Base for full-screen gift alerts: a tinted backdrop, a circle holding a title, icon and amount,
 * and a take button underneath. The constructor builds everything in a fixed order: background,
 * main circle (calling the subclass hook createDataInCircle), value group inside the circle, then
 * the button. It then starts an animation that bounces the circle in and fades the button in
 * afterwards. Subclasses supply the circle content and take(), and call setValue to fill and
 * recentre the amount. applySafeArea lifts both groups by the bottom inset.
 */
package com.torromex.digga.controller.actors.alerts.currencyGift;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.localization.LocalizationManager;

import lombok.AccessLevel;
import lombok.Getter;

abstract class AlertGiftController extends AlertController implements ISafeAreaSlave {
    /**
     * Unscaled base sizes; every use passes them through ScaleHelper.
     */
    private static final float BASE_MAIN_PART_HEIGHT = 240;
    private static final float BASE_MAIN_PART_WIDTH = 240;
    private static final float BASE_MAIN_PART_Y = 179;

    /**
     * Packed RGBA8888. It tints a white image, so the last byte sets how opaque the backdrop is.
     */
    private static final Color BACKGROUND_COLOR = new Color(0x665C52F0);

    private Group mainPartGroup;
    private Group takeGroup;
    private Label title;

    private VerticalGroup valueGroup;
    private Label amountLabel;

    @Getter(AccessLevel.PROTECTED)
    private AssetManager assetManager;

    AlertGiftController(AlertContainerController alertContainerController, AssetManager assetManager) {
        super(alertContainerController);

        this.assetManager = assetManager;

        // Full game size lets the fill-parent backdrop cover the whole screen.
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());
        createBackground();
        TextureAtlas defaultAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        TextureAtlas alertAtlas = assetManager.get(TextureHelper.getAlertSpritePackPath(), TextureAtlas.class);

        // Order matters: createValueGroup and createTitle add to mainPartGroup, so it must exist
        // first. createDataInCircle runs inside generateMainPart before valueGroup and amountLabel
        // exist, so subclasses must not call setValue there.
        generateMainPart(alertAtlas);
        createValueGroup();
        createTake(defaultAtlas);

        animateShowing();
    }

    @Override
    protected void updateView() {
        // Only visibility is set here; the button's opacity comes from the fade started in
        // animateShowing.
        takeGroup.setVisible(true);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Same scaled base Y used at construction, plus the bottom inset. The take group likewise
        // keeps its scaled 40 offset.
        mainPartGroup.setY(ScaleHelper.scale(getMainPartYPosition()) + safeArea.bottom);
        takeGroup.setY(ScaleHelper.scale(40) + safeArea.bottom);
    }

    private void animateShowing() {
        // The button starts fully transparent and is only faded in once the circle has finished
        // scaling.
        takeGroup.getColor().a = 0;
        mainPartGroup.setOrigin(Align.center);
        mainPartGroup.setScale(0);

        // Timeline: 0.2s wait, 0.4s bounce from scale 0 to 1 about the centre, then a 0.2s fade-in
        // of the button. The whole sequence takes about 0.8s.
        mainPartGroup.addAction(Actions.sequence(
                Actions.delay(0.2f, Actions.scaleTo(1f, 1f, 0.4f, Interpolation.bounceOut)),
                Actions.run(() -> {
                    takeGroup.addAction(Actions.alpha(1f, 0.2f));
                })));
    }

    private void createBackground() {
        Image background = new Image(TextureHelper.fromColor(Color.WHITE));
        background.setFillParent(true);
        background.setColor(BACKGROUND_COLOR);
        addActor(background);
    }

    private void generateMainPart(TextureAtlas alertAtlas) {
        mainPartGroup = new Group();
        ScaleHelper.setSize(mainPartGroup, getMainPartWidth(), getMainPartHeight());
        // Align.bottom makes the given point the bottom-centre, so the circle is centred
        // horizontally.
        mainPartGroup.setPosition(getWidth() / 2, ScaleHelper.scale(getMainPartYPosition()), Align.bottom);

        // Subclasses can override isNeedWhiteCircle to drop the circle. When present it is added
        // first, so it draws beneath all later content.
        if (isNeedWhiteCircle()) {
            Image circleBackground = new Image(alertAtlas.findRegion("alert_circle_bg"));
            circleBackground.setFillParent(true);
            mainPartGroup.addActor(circleBackground);
        }

        addActor(mainPartGroup);

        createDataInCircle(mainPartGroup);
    }

    private void createTake(TextureAtlas defaultAtlas) {
        takeGroup = new Group();
        ScaleHelper.setSize(takeGroup, 280, 130);
        takeGroup.setPosition(getWidth() / 2, ScaleHelper.scale(40), Align.bottom);

        // Only left and right margins of 50 are fixed, so the patch stretches horizontally and
        // keeps its full height.
        NinePatch btnBackground = new NinePatch(defaultAtlas.findRegion("button_buy_active"), 50, 50, 0, 0);

        // The scale factor comes from TextureHelper using the 57-unit target height and the
        // patch's natural height, so the button art fits the height set below.
        float width = ScaleHelper.scale(57);
        float height = btnBackground.getTotalHeight();
        float scale = TextureHelper.calculateNinepatchScale(width, height);
        btnBackground.scale(scale, scale);

        TintFixedSizeButton takeBtn = new TintFixedSizeButton(new NinePatchDrawable(btnBackground));
        takeBtn.center();

        Label.LabelStyle perfectLabelStyle = new Label.LabelStyle();
        perfectLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);

        Label perfectLabel = new Label(LocalizationManager.get("MTG_PERFECT_BUTTON_TITLE"), perfectLabelStyle);
        perfectLabel.setFontScale(ScaleHelper.scaleFont(16.0f));
        perfectLabel.pack();

        takeBtn.add(perfectLabel).padBottom(ScaleHelper.scale(5));

        // Width is the label width plus 120 scaled units of margin. A label 80 wide gives a button
        // 200 wide, leaving about 60 on each side of the centred label.
        takeBtn.setSize(perfectLabel.getPrefWidth() + ScaleHelper.scale(120), ScaleHelper.scale(57));
        takeBtn.setPosition(takeGroup.getWidth() / 2, takeGroup.getHeight() / 2, Align.center);
        takeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);

                // The click plays the tap sound, then hands over to the subclass.
                take();
            }
        });
        takeGroup.addActor(takeBtn);

        addActor(takeGroup);
    }

    void createTitle(String titleText) {
        Label.LabelStyle titleStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0x4A4646FF));

        title = new Label(titleText, titleStyle);
        title.setFontScale(ScaleHelper.scaleFont(16));
        title.pack();
        // Width leaves 8 scaled units per side inside the circle. Wrapping is enabled after pack,
        // so the explicit size, not the packed one, governs layout.
        title.setSize(mainPartGroup.getWidth() - ScaleHelper.scale(16), ScaleHelper.scale(122));
        title.setWrap(true);
        // Top edge sits 62 scaled units below the circle's top, centred horizontally. With the
        // base 240 height that is 178 from the bottom.
        title.setPosition(mainPartGroup.getWidth() / 2, mainPartGroup.getHeight() - ScaleHelper.scale(62), Align.top);
        title.setAlignment(Align.top);
        mainPartGroup.addActor(title);
    }

    private void createValueGroup() {
        valueGroup = new VerticalGroup();
        mainPartGroup.addActor(valueGroup);

        Label.LabelStyle valueTextStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold),
                new Color(0xB5B5B5FF));
        Label valueText = new Label(LocalizationManager.get("MTG_FLOOR_BONUS_VALUE_COUNT"), valueTextStyle);
        valueText.setAlignment(Align.center);
        valueText.setFontScale(ScaleHelper.scaleFont(10f));
        valueText.pack();
        valueGroup.addActor(valueText);

        Label.LabelStyle valueStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold),
                new Color(0x4A4646FF));
        // The amount label starts without text; setValue supplies it.
        amountLabel = new Label(null, valueStyle);
        amountLabel.setFontScale(ScaleHelper.scaleFont(16));
        amountLabel.pack();

        valueGroup.addActor(amountLabel);
        // Only the top edge at 50 scaled units matters here. setValue later recentres horizontally
        // and keeps the resulting bottom edge.
        valueGroup.setPosition(0, ScaleHelper.scale(50), Align.top);
        valueText.setPosition(valueText.getX(), valueGroup.getHeight() / 2, Align.left);
        // Hidden until setValue receives non-empty text.
        valueGroup.setVisible(false);
    }

    void setValue(String valueText) {
        amountLabel.setText(valueText);
        amountLabel.pack();

        valueGroup.pack();
        // pack may change the group's size, so it is recentred in the circle while keeping its
        // current bottom edge fixed.
        valueGroup.setPosition(valueGroup.getParent().getWidth() / 2, valueGroup.getY(Align.bottom), Align.bottom);
        // An empty string hides the amount block. The argument must not be null, since isEmpty is
        // called on it.
        valueGroup.setVisible(!valueText.isEmpty());
    }

    protected void createGiftImage(Drawable image) {
        Image giftImage = new Image(image);
        // A 70 by 70 scaled icon centred in the circle, over the background circle added earlier.
        ScaleHelper.setSize(giftImage, 70, 70);
        giftImage.setPosition(mainPartGroup.getWidth() / 2, mainPartGroup.getHeight() / 2, Align.center);
        mainPartGroup.addActor(giftImage);
    }

    /**
     * Overridable hooks. Base values give a 240 by 240 circle whose bottom sits at 179, all before
     * scaling.
     */
    protected float getMainPartHeight() {
        return BASE_MAIN_PART_HEIGHT;
    }

    protected float getMainPartWidth() {
        return BASE_MAIN_PART_WIDTH;
    }

    public float getMainPartYPosition() {
        return BASE_MAIN_PART_Y;
    }

    protected boolean isNeedWhiteCircle() {
        return true;
    }

    /**
     * Called from the base constructor, before subclass field initializers run. mainPartGroup
     * exists at that point, but valueGroup does not.
     */
    protected abstract void createDataInCircle(Group magicPart);

    /**
     * Invoked by the take button's click listener after the tap sound.
     */
    abstract void take();

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
