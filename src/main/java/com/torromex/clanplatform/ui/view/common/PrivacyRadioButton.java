/*
 * Draws a radio-style option: a circular marker on the left, a bold title and a wrapped
 * description in a fixed-width column, and a tinted rounded background when selected. The
 * constructor builds every child once. setChecked and toggle only flip visibility through update.
 * setTitle and setDescription change the text, and pack then grows the group to fit and moves the
 * children. Set both texts before calling pack, because neither text setter moves anything.
 */
package com.torromex.clanplatform.ui.view.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.common.Checkable;

public class PrivacyRadioButton extends Group implements Checkable {
    /**
     * In unscaled units the marker starts at 10 and is 24 wide, and an 8-unit gap puts the text at
     * 42. That leaves 42 + 166 = 208, so 8 units of the 216 width stay free on the right.
     */
    private static final float WIDTH = 216;
    private static final float HEIGHT = 64;
    private static final float TEXT_WIDTH = 166;
    private static final Color HIGHLIGHT_COLOR = new Color(0x4EB367FF);
    private static final Color CHECK_COLOR = new Color(0x59CC76FF);
    private static final Color UNCHECK_COLOR = new Color(0x59CC76FF);
    private static final Color TITLE_COLOR = Color.WHITE;
    private static final Color DESCRIPTION_COLOR = Color.WHITE;

    private IScaleHelper scaleHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getScaleHelper();
    /**
     * Starts false, which matches the initial visibility set in createViews.
     */
    private boolean checked;

    private Label title;
    private Label description;

    private Image checkBase;
    private Image checkImage;
    private Image uncheckImage;
    private Image highlightBackground;

    public PrivacyRadioButton() {
        // Size comes first because createViews places children using getHeight().
        scaleHelper.setSize(this, WIDTH, HEIGHT);
        ITextureHelper textureHelper = ClansCore.getInstance()
                .getResourceManager()
                .getHelperProvider()
                .getTextureHelper();
        createViews(textureHelper.getDefaultAtlas());
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        update();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Only this button changes; no other button is unchecked here.
        checked = !checked;
        update();
    }

    public void setTitle(String title) {
        this.title.setText(title);
        // pack sizes the label for the new text, and the width is then set back to the fixed
        // column so wrapped lines keep the same width.
        this.title.pack();
        this.title.setWidth(scaleHelper.scale(TEXT_WIDTH));
    }

    public void setDescription(String description) {
        this.description.setText(description);
        this.description.pack();
        this.description.setWidth(scaleHelper.scale(TEXT_WIDTH));
    }

    public void pack() {
        // The extra 22 covers the 10-unit top margin, the 2-unit gap and 10 units below. Example
        // at unit scale: a title of 15 and a description of 36 give 73, which is above 64, so the
        // height becomes 73. Short texts keep 64.
        float heightCalc = title.getHeight() + description.getHeight() + scaleHelper.scale(22);
        float currentHeight = Math.max(scaleHelper.scale(HEIGHT), heightCalc);
        setHeight(currentHeight);

        // Children are placed again because they were positioned against the old height. The
        // highlight background fills its parent, so it follows the new size when it validates.
        checkBase.setPosition(scaleHelper.scale(10), getHeight() / 2, Align.left);
        checkImage.setPosition(checkBase.getX(Align.center), checkBase.getY(Align.center), Align.center);
        uncheckImage.setPosition(checkBase.getX(Align.center), checkBase.getY(Align.center), Align.center);

        title.setPosition(checkBase.getRight() + scaleHelper.scale(8), getHeight() - scaleHelper.scale(10), Align.topLeft);
        description.setPosition(title.getX(), title.getY() - scaleHelper.scale(2), Align.topLeft);
    }

    private void update() {
        // Checked shows the small 16-unit dot and the highlight; unchecked shows the 20-unit
        // circle.
        checkImage.setVisible(checked);
        uncheckImage.setVisible(!checked);
        highlightBackground.setVisible(checked);
    }

    private void createViews(TextureAtlas atlas) {
        AtlasRegion backgroundRegion = atlas.findRegion("flat_squircle_bg");
        NinePatch ninePatch = new NinePatch(backgroundRegion,
                scaleHelper.scale(10), scaleHelper.scale(10),
                scaleHelper.scale(10), scaleHelper.scale(10));

        Drawable highlightDrawable = new NinePatchDrawable(ninePatch).tint(HIGHLIGHT_COLOR);
        highlightBackground = new Image(highlightDrawable);
        // Added first so it is drawn behind every other child.
        highlightBackground.setFillParent(true);
        highlightBackground.setVisible(false);
        addActor(highlightBackground);

        checkBase = new Image(atlas.findRegion("simple_circle"));
        scaleHelper.setSize(checkBase, 24, 24);
        // At construction getHeight() is the scaled 64, so this centres the marker vertically
        // until pack runs.
        checkBase.setPosition(scaleHelper.scale(10), getHeight() / 2, Align.left);
        addActor(checkBase);

        checkImage = new Image(atlas.findRegion("simple_circle"));
        checkImage.setColor(CHECK_COLOR);
        scaleHelper.setSize(checkImage, 16, 16);
        checkImage.setPosition(checkBase.getX(Align.center), checkBase.getY(Align.center), Align.center);
        checkImage.setVisible(false);
        addActor(checkImage);

        uncheckImage = new Image(atlas.findRegion("simple_circle"));
        uncheckImage.setColor(UNCHECK_COLOR);
        scaleHelper.setSize(uncheckImage, 20, 20);
        uncheckImage.setPosition(checkBase.getX(Align.center), checkBase.getY(Align.center), Align.center);
        addActor(uncheckImage);

        FontManager fontManager = ClansCore.getInstance().getResourceManager().getFontManager();
        title = new Label(null,
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), TITLE_COLOR));
        title.setFontScale(scaleHelper.scaleFont(12f));
        title.setWrap(true);
        title.setWidth(scaleHelper.scale(TEXT_WIDTH));
        title.pack();
        title.setWidth(scaleHelper.scale(TEXT_WIDTH));
        // Text is anchored at the top left of the label, so extra wrapped lines grow downward.
        title.setAlignment(Align.topLeft, Align.left);
        title.setPosition(checkBase.getRight() + scaleHelper.scale(8), getHeight() - scaleHelper.scale(10), Align.topLeft);
        addActor(title);

        description = new Label(null,
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), DESCRIPTION_COLOR));
        description.setFontScale(scaleHelper.scaleFont(12f));
        description.setWrap(true);
        description.setWidth(scaleHelper.scale(TEXT_WIDTH));
        description.pack();
        description.setWidth(scaleHelper.scale(TEXT_WIDTH));
        description.setPosition(title.getX(), title.getY() - scaleHelper.scale(2), Align.topLeft);
        addActor(description);
    }
}
