/*
 * Builds a fixed-height warehouse banner that tells the player part of a mineral deposit can be
 * sold and offers a button that opens the subscription alert. The constructor creates every child
 * actor once, and the button is built by createButton. Setting the height at the end of the
 * constructor, and any later resize, runs sizeChanged. That method places the pro sign, button and
 * wrapped text on the lower row and a faded icon, label and stripe row near the top.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.ScissorGroup;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

/**
 * View with information about the possibility to sell
 * part of mineral deposit.
 * Shows in warehouse screen.
 */
public class PartedMineralsTipView extends ScissorGroup {

    /**
     * Colours are shared static instances, so tinting an actor with one of them directly (as
     * leftRectangle and the stripes do) shares the object rather than copying it; resourceIcon and
     * resourceLabel wrap FADED_COLOR in new Color instead.
     */
    private static final Color BACKGROUND_COLOR = new Color(0xeddfc3ff);
    private static final Color FONT_COLOR = new Color(0x4a4646ff);
    private static final Color FADED_COLOR = new Color(0xd4c8afff);
    private static final Color SHADE_COLOR = new Color(0x00000033);

    private static final float FONT_SIZE = 12f;
    /**
     * Height and offsets are in unscaled units and go through ScaleHelper before use.
     */
    private static final float HEIGHT = 80f;
    private static final float INFO_LEFT_OFFSET = 17f;
    private static final float SIGN_BOTTOM_OFFSET = 17f;
    private static final float SIGN_WIDTH = 41f;
    private static final float SIGN_HEIGHT = 30f;
    private static final float STRIPE_HEIGHT = 5f;

    private Image resourceIcon;
    private Label resourceLabel;
    private Label info;
    private Image proSign;
    private Button infoButton;

    /**
     * The stripe and rectangle row imitates a line of placeholder text above the info label; it is
     * sized and placed only in sizeChanged.
     */
    private Image leftRectangle;
    private Image leftStripe;
    private Image secondStripe;
    private Image thirdStripe;
    private Image rightStripe;
    private Image rightRectangle;

    private Image topShadow;
    private Image bottomShadow;

    public PartedMineralsTipView(AssetManager assetManager) {
        Image background = new Image(TextureHelper.singleWhiteTexture());
        background.setColor(BACKGROUND_COLOR);
        background.setFillParent(true);
        addActor(background);

        TextureAtlas textureAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        proSign = new Image(textureAtlas.findRegion("pro_sign_left"));
        ScaleHelper.setSize(proSign, SIGN_WIDTH, SIGN_HEIGHT);
        addActor(proSign);

        createButton(textureAtlas);

        info = new Label(LocalizationManager.get("WAREHOUSE_PARTED_SELL_TIP"),
                new Label.LabelStyle(
                        FontUtils.getInstance().get(FontUtils.Font.Regular),
                        FONT_COLOR));
        info.setFontScale(ScaleHelper.scaleFont(FONT_SIZE));
        info.setWrap(true);
        info.pack();
        addActor(info);

        resourceIcon = new Image(TextureHelper.singleWhiteTexture());
        resourceIcon.setColor(new Color(FADED_COLOR));
        ScaleHelper.setSize(resourceIcon, 30f, 30f);
        addActor(resourceIcon);

        resourceLabel = new Label(LocalizationManager.get("WAREHOUSE_PARTED_SELL_TIP_RESOURCE"),
                new Label.LabelStyle(
                        FontUtils.getInstance().get(FontUtils.Font.Bold),
                        new Color(FADED_COLOR)));
        resourceLabel.setFontScale(ScaleHelper.scaleFont(16f));
        resourceLabel.pack();
        addActor(resourceLabel);

        leftRectangle = new Image(TextureHelper.singleWhiteTexture());
        ScaleHelper.setSize(leftRectangle, 30f, STRIPE_HEIGHT);
        leftRectangle.setColor(FADED_COLOR);
        addActor(leftRectangle);

        // This width is taken before any size is set on the group; the real stripe widths are
        // recomputed in sizeChanged from the final width.
        float stripeWholeWidth = getWidth() - ScaleHelper.scale(64);

        leftStripe = new Image(textureAtlas.createPatch("tip_rectangle"));
        leftStripe.setColor(FADED_COLOR);
        ScaleHelper.setSize(leftStripe, stripeWholeWidth * 0.23f, STRIPE_HEIGHT);
        addActor(leftStripe);

        secondStripe = new Image(textureAtlas.createPatch("tip_rectangle"));
        secondStripe.setColor(FADED_COLOR);
        ScaleHelper.setSize(secondStripe, stripeWholeWidth * 0.16f, STRIPE_HEIGHT);
        addActor(secondStripe);

        thirdStripe = new Image(textureAtlas.createPatch("tip_rectangle"));
        thirdStripe.setColor(FADED_COLOR);
        ScaleHelper.setSize(thirdStripe, stripeWholeWidth * 0.21f, STRIPE_HEIGHT);
        addActor(thirdStripe);

        rightStripe = new Image(textureAtlas.createPatch("tip_rectangle"));
        rightStripe.setColor(FADED_COLOR);
        // The right stripe gets 0.36 of the width scaled down by 0.6, giving 0.216, so it and
        // rightRectangle have the same width.
        ScaleHelper.setSize(rightStripe, stripeWholeWidth * 0.36f * 0.6f, STRIPE_HEIGHT);
        addActor(rightStripe);

        rightRectangle = new Image(TextureHelper.singleWhiteTexture());
        rightRectangle.setColor(FADED_COLOR);
        ScaleHelper.setSize(rightRectangle, stripeWholeWidth * 0.36f * 0.6f, STRIPE_HEIGHT);
        addActor(rightRectangle);

        topShadow = new Image(TextureHelper.singleWhiteTexture());
        topShadow.setColor(SHADE_COLOR);
        topShadow.setHeight(ScaleHelper.scale(2));
        addActor(topShadow);

        bottomShadow = new Image(TextureHelper.singleWhiteTexture());
        bottomShadow.setColor(SHADE_COLOR);
        bottomShadow.setHeight(ScaleHelper.scale(2));
        addActor(bottomShadow);

        // The height is set last so that the sizeChanged it triggers finds every child already
        // created.
        setScissorsEnabled(true);
        setHeight(ScaleHelper.scale(HEIGHT));
    }

    private void createButton(TextureAtlas textureAtlas) {
        // Only the 25-pixel left and right edges are fixed, so the patch stretches horizontally
        // and not vertically.
        NinePatch back = new NinePatch(textureAtlas.findRegion("button_middle_inactive"), 25, 25, 0, 0);
        // The scale factor is computed from the scaled target height of 52 and the patch's natural
        // height, and it is applied to both axes so the caps keep their proportions.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(52), back.getTotalHeight());
        back.scale(scale, scale);
        NinePatchDrawable btnBg = new NinePatchDrawable(back).tint(new Color(0xa59b88ff));

        Button.ButtonStyle style = new Button.ButtonStyle();
        // One drawable serves up, down and disabled, so pressing the button does not change its
        // look.
        style.up = btnBg;
        style.down = btnBg;
        style.disabled = btnBg;

        infoButton = new Button(style);
        ScaleHelper.setSize(infoButton, 97f, 42f);
        infoButton.center();
        infoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // super.clicked runs first so ClickListener keeps its own state before the alert
                // is shown.
                super.clicked(event, x, y);
                onButtonClick();
            }
        });

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font= FontUtils.getInstance().get(FontUtils.Font.Medium);
        labelStyle.fontColor = new Color(0xa59b88ff);

        Label btnLabel = new Label(LocalizationManager.get("WAREHOUSE_PARTED_SELL_TIP_BUTTON"), labelStyle);
        btnLabel.setFontScale(ScaleHelper.scaleFont(16f));
        btnLabel.pack();
        infoButton.add(btnLabel);

        addActor(infoButton);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // With a top-left anchor at height plus 10, the 30-unit icon's top sits 10 units above the
        // group's top edge and its bottom 20 units below it, so part of the icon lies outside the
        // group's height.
        resourceIcon.setPosition(ScaleHelper.scale(10), getHeight() + ScaleHelper.scale(10), Align.topLeft);
        // The label starts 10 units right of the icon and 10 units above the icon's bottom.
        resourceLabel.setPosition(resourceIcon.getRight() + ScaleHelper.scale(10), resourceIcon.getY() + ScaleHelper.scale(10));

        proSign.setPosition(0f, ScaleHelper.scale(SIGN_BOTTOM_OFFSET));
        // The button's right edge sits 6 units from the view's right side, and it is centred
        // vertically on the pro sign.
        infoButton.setPosition(getWidth() - ScaleHelper.scale(6), proSign.getY(Align.center), Align.right);

        // The text gets the gap between 11 units past the sign and 4 units before the button; the
        // label itself is then placed 17 units past the sign, which is 6 units further right than
        // this width allows.
        float infoWidth = infoButton.getX() - ScaleHelper.scale(4) - (proSign.getRight() + ScaleHelper.scale(11));
        info.setWidth(infoWidth);
        // pack recomputes the wrapped height for this width, and the second setWidth restores the
        // width in case pack replaced it with the preferred width.
        info.pack();
        info.setWidth(infoWidth);
        info.setPosition(proSign.getRight() + ScaleHelper.scale(INFO_LEFT_OFFSET), proSign.getY(Align.center), Align.left);

        // The stripe width is worked in unscaled units because ScaleHelper.setSize scales again.
        // For example, a downscaled width of 376 gives 300, and the stripes become 69, 48, 63 and
        // 64.8 units.
        float stripeWidth = ScaleHelper.downscale(getWidth()) - 76;

        ScaleHelper.setSize(leftStripe, stripeWidth * 0.23f, STRIPE_HEIGHT);
        ScaleHelper.setSize(secondStripe, stripeWidth * 0.16f, STRIPE_HEIGHT);
        ScaleHelper.setSize(thirdStripe, stripeWidth * 0.21f, STRIPE_HEIGHT);
        ScaleHelper.setSize(rightStripe, stripeWidth * 0.36f * 0.6f, STRIPE_HEIGHT);
        ScaleHelper.setSize(rightRectangle, stripeWidth * 0.36f * 0.6f, STRIPE_HEIGHT);

        // leftStripe is placed on top of leftRectangle, so the rectangle shows only where it is
        // wider than the stripe.
        leftRectangle.setPosition(info.getX(), resourceIcon.getY());
        leftStripe.setPosition(leftRectangle.getX(), leftRectangle.getY());
        secondStripe.setPosition(leftStripe.getRight() + ScaleHelper.scale(4), leftStripe.getY());
        thirdStripe.setPosition(secondStripe.getRight() + ScaleHelper.scale(4), secondStripe.getY());
        rightStripe.setPosition(thirdStripe.getRight() + ScaleHelper.scale(4), thirdStripe.getY());
        // rightRectangle is anchored at its bottom-right, 12 units from the right edge,
        // independently of where rightStripe ends.
        rightRectangle.setPosition(getWidth() - ScaleHelper.scale(12), rightStripe.getY(), Align.bottomRight);

        topShadow.setWidth(getWidth());
        topShadow.setPosition(getWidth() / 2f, getHeight(), Align.top);

        bottomShadow.setWidth(getWidth());
        bottomShadow.setPosition(getWidth() / 2f, 0f, Align.bottom);
    }

    /**
     * Called when button is clicked.
     * Shows subscription alert.
     */
    private void onButtonClick() {
        CoreManager.getInstance().getAlertManager().showSubscriptionAlert();
    }
}
